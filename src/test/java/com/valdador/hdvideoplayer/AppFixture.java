/*
 * Base for Robolectric tests that drive the whole app: before each test it writes files of set
 * sizes into a temporary disk, registers a provider for the "media" authority, scans the disk into
 * it and launches the library. The helpers act as a user would, through drawer choices, taps, long
 * presses, dialog clicks and action mode items, and the acting ones idle the main looper so posted
 * work has run before the test checks; player helpers reach private fields by reflection.
 */
package com.valdador.hdvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdador.hdvideoplayer.Activities.MainActivity;
import com.valdador.hdvideoplayer.Activities.PlayerActivity;
import com.valdador.hdvideoplayer.MediaPlayerViews.ResizeableSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;

import host.MediaScannerStandIn;
import host.MediaStoreProvider;
import host.Start;

/**
 * The program as its host starts it: a media store filled by a scan of Movies (beta.mp4,
 * Alpha.mp4) and Music (song.mp3), media that plays for 100 s, and MainActivity launched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerStandIn.class)
public abstract class AppFixture {

    /**
     * A fresh directory for each test, removed afterwards, so files written in one test never
     * reach the next.
     */
    @Rule
    public TemporaryFolder disk = new TemporaryFolder();

    protected File movies;
    protected File music;
    protected ActivityController<MainActivity> library;
    protected MainActivity activity;
    protected PlayerActivity player;
    private MediaStoreProvider mediaStore;

    @Before
    public void startProgram() throws IOException {
        movies = disk.newFolder("Movies");
        music = disk.newFolder("Music");
        // setLength gives files of exactly that many bytes, so size totals are known: Movies holds
        // 4000 bytes, Music 500.
        write(new File(movies, "beta.mp4"), 3000);
        write(new File(movies, "Alpha.mp4"), 1000);
        write(new File(music, "song.mp3"), 500);
        // The provider is registered and scanned before the activity is built, since MainActivity
        // loads its lists in onCreate.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.scan(resolver(), disk.getRoot());
        // The second argument, 0, makes preparation finish with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        // AsyncTasks run on the calling thread, so work done in background tasks is finished when
        // execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        library = Robolectric.buildActivity(MainActivity.class).setup();
        activity = library.get();
        idle();
    }

    @After
    public void closeMediaStore() {
        mediaStore.shutdown();
    }

    /** The drawer's entry at the position chosen. */
    protected void drawer(int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        // commit() only schedules the transaction, so idling is what puts the new fragment in
        // place.
        idle();
    }

    /** All media shown, the item at the position tapped, and the player started as Android would. */
    protected PlayerActivity play(int position) {
        drawer(1);
        tap(list(R.id.rv_videos), position);
        // Robolectric records the started intent but starts nothing, so getNextStartedActivity
        // fetches the intent the tap sent and launch builds the player from it.
        return launch(shadowOf(activity).getNextStartedActivity());
    }

    /** The player launched with the intent, once its surface exists; the video is 1600x900. */
    protected PlayerActivity launch(Intent intent) {
        player = Robolectric.buildActivity(PlayerActivity.class, delivered(intent)).setup().get();
        ResizeableSurfaceView surface = (ResizeableSurfaceView) player.findViewById(R.id.sv_video);
        // Robolectric does not fire surface callbacks on its own; calling surfaceCreated on each
        // registered one makes code waiting for the surface run.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Written into the shadow's fields by reflection after the surface is created, so later
        // size queries see them.
        ReflectionHelpers.setField(shadowOf(mediaPlayer(player)), "videoWidth", 1600);
        ReflectionHelpers.setField(shadowOf(mediaPlayer(player)), "videoHeight", 900);
        idle();
        return player;
    }

    /** The media player that the player activity or the service holds. */
    protected static MediaPlayer mediaPlayer(Object owner) {
        // Reads the private field by name, so the owner must declare mMediaPlayer; the result is
        // cast to whatever the caller expects.
        return ReflectionHelpers.getField(owner, "mMediaPlayer");
    }

    protected String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    protected static void write(File file, int bytes) throws IOException {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
    }

    protected static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the clock by millis and runs tasks that fall due, which is what lets the tap and
        // long-press timeouts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** The texts of each row shown, joined by " | ", as the start command prints them. */
    protected static List<String> rows(RecyclerView list) {
        return Start.rows(list);
    }

    protected Fragment shownFragment() {
        return activity.getFragmentManager().findFragmentById(R.id.flyt_show_frag);
    }

    /** The selection's action mode, as the shown fragment keeps it. */
    protected ActionMode actionMode() {
        // Reads the fragment's private actionMode field, so chooseAction needs a mode already
        // started, e.g. by a long press.
        return ReflectionHelpers.getField(shownFragment(), "actionMode");
    }

    protected void chooseAction(int id) {
        actionMode().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    protected static String dialogText(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    protected static void clickInDialog(int id) {
        dialogView(id).performClick();
        idle();
    }

    /** A finger on the row, lifted after the given time. */
    protected static void touch(RecyclerView list, int position, long holdMillis) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 50 ms stays under the platform's long-press timeout and 1000 ms passes it, so the same
        // gesture gives a tap or a long press.
        idleFor(holdMillis);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The extra second lets callbacks posted with a delay after the release run.
        idleFor(1000);
    }

    protected static void tap(RecyclerView list, int position) {
        touch(list, position, 50);
    }

    protected static void longPress(RecyclerView list, int position) {
        touch(list, position, 1000);
    }

    /** The intent as the platform hands it on: parcelled, so its lists are copies. */
    protected static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
