/*
 * Tests the player activity through the helpers of AppFixture: playing an item from the list or a
 * URI from another app, the bottom buttons, the touch gestures of the MediaControllerView overlay,
 * screen size modes, rotation, lock and the hand-over to MusicService. Gestures go straight into
 * the controller's onTouchEvent as synthetic MotionEvents, and each step idles the looper so
 * posted work runs before the assertions. The helpers find the controller as a fixed child of the
 * surface container and build one-finger swipes and two-finger pinches.
 */
package com.valdador.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.valdador.hdvideoplayer.MediaPlayerViews.MediaControllerView;
import com.valdador.hdvideoplayer.Services.MusicService;
import com.valdador.hdvideoplayer.Utils.HistoryUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

public class PlayerTest extends AppFixture {

    private void click(int id) {
        // Idles after the click so the player's posted work, such as loading the next item, is
        // done before any assertion.
        player.findViewById(id).performClick();
        idle();
    }

    private MediaControllerView controller() {
        ViewGroup anchor = (ViewGroup) player.findViewById(R.id.lyt_media_surface_container);
        // The controller is taken as the fourth child of the surface container, so changing that
        // layout's children breaks every gesture test.
        return (MediaControllerView) anchor.getChildAt(3);
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        swipe(controller(), fromX, fromY, toX, toY);
    }

    /** One finger moved from one point to another. */
    private void swipe(MediaControllerView view, float fromX, float fromY, float toX, float toY) {
        // Four moves at quarter steps reach the end point before the lift; a swipe from x 100 to
        // 220 passes 130, 160, 190 and 220.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    private static MotionEvent twoFingers(int action, float spread) {
        // Two pointers with ids 0 and 1 at the same height, the second spread to the right of the
        // first; spread 100 puts them at x 100 and 200.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            coords[i].x = 100 + i * spread;
            coords[i].y = 200;
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void itemFromTheListPlaysWithTitleTimeAndHistory() {
        // beta lasts 01:40; once it plays, its title shows, it becomes the newest history entry
        // and the loading indicator is hidden.
        play(1);
        assertTrue(mediaPlayer(player).isPlaying());
        assertEquals("beta", text(R.id.tv_video_title));
        assertEquals("01:40", text(R.id.bottom_time));
        assertEquals("beta", HistoryUtility.getHistory(player).get(0).getTitle());
        assertEquals(View.GONE, player.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void audioShowsItsAlbumArt() {
        // song is audio, so the album art view is made visible.
        play(2);
        assertTrue(mediaPlayer(player).isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_album_art).getVisibility());
    }

    @Test
    public void uriSentByAnotherAppPlays() {
        // A file URI from a VIEW intent must become the player's data source as given; the more
        // button stays hidden for this launch.
        Uri uri = Uri.fromFile(new File(movies, "beta.mp4"));
        launch(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4"));
        assertTrue(mediaPlayer(player).isPlaying());
        assertEquals(DataSource.toDataSource(player, uri), shadowOf(mediaPlayer(player)).getDataSource());
        assertTrue(player.findViewById(R.id.ib_more).getVisibility() == View.GONE);
    }

    @Test
    public void uriSentByAnotherAppPlaysOnInTheServiceFromItsPosition() {
        // The same hand-over as in MusicServiceTest, but starting from a VIEW intent: the service
        // must play the same URI on from past the 3 s already played.
        RuntimeEnvironment.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE).edit()
                .putBoolean(MediaControllerView.PLAY_IN_BACKGROUND, true).commit();
        Uri uri = Uri.fromFile(new File(movies, "beta.mp4"));
        launch(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4"));
        idleFor(3000);
        player.onBackPressed();
        Intent intent = delivered(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1).get();
        idle();
        assertEquals(DataSource.toDataSource(service, uri), shadowOf(mediaPlayer(service)).getDataSource());
        assertTrue(mediaPlayer(service).isPlaying());
        assertTrue(mediaPlayer(service).getCurrentPosition() >= 3200);
    }

    @Test
    public void pauseNextPreviousAndCompletionMoveThroughTheList() {
        play(0);
        // The pause button toggles between paused and playing.
        click(R.id.bottom_pause);
        assertFalse(mediaPlayer(player).isPlaying());
        click(R.id.bottom_pause);
        assertTrue(mediaPlayer(player).isPlaying());

        // Next moves from Alpha to beta and keeps playing; previous returns to Alpha.
        click(R.id.bottom_next);
        assertEquals("beta", text(R.id.tv_video_title));
        assertTrue(mediaPlayer(player).isPlaying());
        click(R.id.bottom_previous);
        assertEquals("Alpha", text(R.id.tv_video_title));

        // 100 s of clock runs Alpha to completion, after which beta starts on its own.
        idleFor(100000);
        assertEquals("beta", text(R.id.tv_video_title));
        assertTrue(mediaPlayer(player).isPlaying());
    }

    @Test
    public void seekBarAndSwipesSeek() {
        play(0);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.bottom_seekbar);
        // Calls the seek listener as if the user dragged the bar to 500; the player must land at
        // 50000 ms.
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(controller(), "mSeekListener").onProgressChanged(seekBar, 500, true);
        idle();
        assertEquals(50000, mediaPlayer(player).getCurrentPosition());

        // A 120 px swipe to the right seeks forward without pausing.
        swipe(100, 200, 220, 200);
        assertTrue(mediaPlayer(player).getCurrentPosition() > 50000);
        assertTrue(mediaPlayer(player).isPlaying());
    }

    @Test
    public void verticalSwipesSetVolumeOnTheRightAndBrightnessOnTheLeft() {
        play(0);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at zero so any rise shows; swiping up near the right edge raises it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        float right = player.getResources().getDisplayMetrics().widthPixels - 10;
        swipe(right, 400, right, 100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        // Swiping down near the left edge lowers the window brightness below full.
        swipe(10, 100, 10, 400);
        assertTrue(player.getWindow().getAttributes().screenBrightness < 1f);
    }

    @Test
    public void swipesThatTheControllerIsBuiltWithoutDoNothing() {
        play(0);
        // A controller built with seeking, volume and brightness all turned off, on a detached
        // FrameLayout, so only its own flags decide what the swipes do.
        MediaControllerView view = new MediaControllerView.Builder(player).withMediaControlListener(player)
                .canSeekVideo(false).canControlVolume(false).canControlBrightness(false).build(new FrameLayout(player));
        int position = mediaPlayer(player).getCurrentPosition();
        // A 300 px horizontal swipe leaves the position where it was.
        swipe(view, 100, 200, 400, 200);
        assertEquals(position, mediaPlayer(player).getCurrentPosition());
        float right = player.getResources().getDisplayMetrics().widthPixels - 10;
        // Vertical swipes on both edges must leave the brightness at full.
        swipe(view, right, 400, right, 0);
        swipe(view, 10, 0, 10, 400);
        assertEquals(1f, player.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void pinchZoomsAndShowsThePercentage() {
        play(0);
        MediaControllerView view = controller();
        // First finger down, second finger down at index 1 with a 100 px spread, then a move to a
        // 300 px spread; that pinch gives one zoom step, shown as 110%.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 300));
        assertEquals("110%", text(R.id.tv_info));
    }

    @Test
    public void screenSizesCycleAndResizeTheSurface() {
        play(0);
        View surface = player.findViewById(R.id.sv_video);
        // Starting from Fit Screen, each click moves to the next mode: Crop, Stretch, 100%, then
        // back to Fit Screen.
        click(R.id.bottom_fullscreen);
        assertEquals("Crop", text(R.id.tv_info));
        int cropWidth = surface.getLayoutParams().width;
        click(R.id.bottom_fullscreen);
        assertEquals("Stretch", text(R.id.tv_info));
        click(R.id.bottom_fullscreen);
        assertEquals("100%", text(R.id.tv_info));
        // At 100% the surface takes the video's own 1600 px width, which differs from the cropped
        // width.
        assertEquals(1600, surface.getLayoutParams().width);
        assertNotEquals(cropWidth, 1600);
        click(R.id.bottom_fullscreen);
        assertEquals("Fit Screen", text(R.id.tv_info));
    }

    @Test
    public void turnedScreenKeepsTheVideosShape() {
        play(0);
        // Turning to landscape must keep the surface at the video's 1600:900 shape, within 0.01.
        RuntimeEnvironment.setQualifiers("+land");
        player.onConfigurationChanged(player.getResources().getConfiguration());
        ViewGroup.LayoutParams surface = player.findViewById(R.id.sv_video).getLayoutParams();
        assertEquals(1600f / 900, (float) surface.width / surface.height, 0.01f);
    }

    @Test
    public void rotationLockAndBack() {
        play(0);
        int orientation = player.getRequestedOrientation();
        // The rotation button requests a different orientation from the current one.
        click(R.id.ib_rotation);
        assertNotEquals(orientation, player.getRequestedOrientation());

        // Lock hides the controls and makes the controller refuse touches; a second click unlocks
        // and shows them again.
        click(R.id.bottom_lock);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.bottom_pause).getVisibility());
        assertFalse(controller().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        click(R.id.bottom_lock);
        assertEquals(View.VISIBLE, player.findViewById(R.id.bottom_pause).getVisibility());

        // The back button finishes the activity.
        click(R.id.ib_back);
        assertTrue(player.isFinishing());
    }

    @Test
    public void playInBackgroundHandsTheListToTheService() {
        play(1);
        click(R.id.ib_more);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the list itself or a group holding it as its first child;
        // the list's first entry turns on play in background.
        AbsListView menu = content instanceof AbsListView ? (AbsListView) content : (AbsListView) ((ViewGroup) content).getChildAt(0);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE)
                .getBoolean(MediaControllerView.PLAY_IN_BACKGROUND, false));

        // With play in background on, leaving starts MusicService in the foreground with beta's
        // index 1 and the whole three-item list, and the activity finishes.
        player.onBackPressed();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
        assertEquals(MusicService.ACTION_START_FOREGROUND, service.getAction());
        assertEquals(1, service.getBundleExtra(MusicService.BUNDLE_EXTRA).getInt(MusicService.CURRENT_INDEX));
        assertEquals(3, ((List<?>) service.getBundleExtra(MusicService.BUNDLE_EXTRA).getSerializable(MusicService.PLAY_LIST)).size());
        assertTrue(player.isFinishing());
    }
}
