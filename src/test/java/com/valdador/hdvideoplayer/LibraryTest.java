/*
 * Drives the library screen of MainActivity through the helpers inherited from AppFixture, whose
 * start state the assertions show as a Movies folder holding Alpha and beta and a Music folder
 * holding song. Drawer taps switch between the Folders, All media and History screens. Long
 * presses open an action mode whose details, delete, share and play actions each get a test.
 * Several tests read the static MainActivity.mediaItems list, which the All media screen orders by
 * title. The delete tests check the disk, the media store and the history together, including
 * deletions whose reload finishes after the user has moved to another screen or left the app.
 */
package com.valdador.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.valdador.hdvideoplayer.Activities.MainActivity;
import com.valdador.hdvideoplayer.Activities.PlayerActivity;
import com.valdador.hdvideoplayer.Fragments.FoldersFragment;
import com.valdador.hdvideoplayer.Models.MediaItem;
import com.valdador.hdvideoplayer.Utils.HistoryUtility;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class LibraryTest extends AppFixture {

    /**
     * The drawer keeps its chosen row checked, so this position tells which screen it marks as
     * current.
     */
    private int checkedDrawerEntry() {
        return ((ListView) activity.findViewById(R.id.lv_drawer)).getCheckedItemPosition();
    }

    /**
     * Each media row reads as "title | duration | size"; split takes a regex, so the pipe is
     * escaped, and only the first field is kept, e.g. "Alpha | 00:00 | 1000 B" gives "Alpha".
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (String row : rows(list(R.id.rv_videos))) {
            titles.add(row.split(" \\| ")[0]);
        }
        return titles;
    }

    /**
     * Counts every row under the external Files URI, which covers videos and audio alike, so the
     * deletion tests see rows leave the store whatever their kind.
     */
    private int storeRows() {
        Cursor cursor = resolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The delete confirmed, and another screen chosen before the deletion's reload has run. */
    private void confirmDeleteThenLeaveFor(int drawerPosition) {
        // Clicking the button directly, without idling, leaves the delete's background work
        // pending while the drawer switches screens.
        dialogView(R.id.btn_ok).performClick();
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer);
        drawer.performItemClick(drawer.getChildAt(drawerPosition), drawerPosition, drawerPosition);
        // Commits the fragment switch before idle() so the new screen is already in place when the
        // pending reload finishes.
        activity.getFragmentManager().executePendingTransactions();
        idle();
    }

    @Test
    public void startShowsEachFolderWithItsCount() {
        assertEquals("Folders", activity.getActionBar().getTitle());
        // Movies counts its two files and Music its one, with the singular word for a single item.
        assertEquals(Arrays.asList("Movies | 2 items", "Music | 1 item"), rows(list(R.id.rv_folders)));
        // Drawer row 0 is Folders, the screen shown at launch.
        assertEquals(0, checkedDrawerEntry());
    }

    @Test
    public void drawerShowsTheChosenScreenUnderItsTitle() {
        // Rows 1 and 2 are All media and History; All media lists every item sorted by title.
        drawer(1);
        assertEquals("All media", activity.getActionBar().getTitle());
        assertEquals(1, checkedDrawerEntry());
        assertEquals(Arrays.asList("Alpha", "beta", "song"), titles());

        drawer(2);
        assertEquals("History", activity.getActionBar().getTitle());
        assertEquals(2, checkedDrawerEntry());

        drawer(0);
        assertEquals("Folders", activity.getActionBar().getTitle());
        // Returning to row 0 must bring back a FoldersFragment, not just the title.
        assertTrue(shownFragment() instanceof FoldersFragment);
    }

    @Test
    public void tapOnFolderListsItsOwnMediaByTitle() throws Exception {
        // A subfolder with its own scanned file must stay out of the Movies listing, which keeps
        // only Alpha and beta with their durations and sizes.
        File nested = new File(movies, "Clips");
        nested.mkdir();
        write(new File(nested, "clip.mp4"), 10);
        host.MediaStoreProvider.scan(resolver(), nested);

        tap(list(R.id.rv_folders), 0);
        assertEquals("Movies", activity.getActionBar().getTitle());
        assertEquals(Arrays.asList("Alpha | 00:00 | 1000 B", "beta | 00:00 | 2.9 KiB"), rows(list(R.id.rv_videos)));
    }

    @Test
    public void folderGoneFromTheDiskStillOpens() {
        // Only the files and the folder leave the disk; the store rows stay, and the folder still
        // opens and lists both titles from them.
        new File(movies, "beta.mp4").delete();
        new File(movies, "Alpha.mp4").delete();
        movies.delete();
        tap(list(R.id.rv_folders), 0);
        assertEquals("Movies", activity.getActionBar().getTitle());
        assertEquals(Arrays.asList("Alpha", "beta"), titles());
    }

    @Test
    public void itemWithoutSizeDateOrDurationIsListed() {
        // A store row with only a path, display name and title, and no size, date or duration.
        ContentValues values = new ContentValues();
        values.put("_data", new File(music, "tag.mp3").getPath());
        values.put("_display_name", "tag.mp3");
        values.put("title", "tag");
        resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Reloads the lists from the store so the new row is counted, making Music "2 items".
        activity.loadVideosAndFoldersList(true);
        idle();
        assertEquals(Arrays.asList("Movies | 2 items", "Music | 2 items"), rows(list(R.id.rv_folders)));
        tap(list(R.id.rv_folders), 1);
        assertEquals(Arrays.asList("song", "tag"), titles());
    }

    @Test
    public void historyShowsTheItemsPlayed() {
        // Compared as sets, so the order the history keeps is not checked here.
        HistoryUtility.addItem(activity, MainActivity.mediaItems.get(2));
        HistoryUtility.addItem(activity, MainActivity.mediaItems.get(0));
        drawer(2);
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "song")), new HashSet<>(titles()));
    }

    @Test
    public void selectedFoldersShowTheirDetails() {
        // A long press starts selection; details for one folder show its name, path, file count
        // and total size, Alpha's 1000 B plus beta's 2.9 KiB shown as 3.9 KiB.
        longPress(list(R.id.rv_folders), 0);
        assertEquals("1 selected", actionMode().getTitle());
        chooseAction(R.id.menu_details);
        assertEquals("Movies", dialogText(R.id.folder_name));
        assertEquals(movies.getPath(), dialogText(R.id.folder_path));
        assertEquals("2", dialogText(R.id.total_videos));
        assertEquals("3.9 KiB", dialogText(R.id.size));
        clickInDialog(R.id.btn_ok);

        // While selecting, a plain tap adds to the selection; both folders together give 3.9 KiB
        // plus song's 500 B, shown as 4.4 KiB.
        tap(list(R.id.rv_folders), 1);
        assertEquals("2 selected", actionMode().getTitle());
        chooseAction(R.id.menu_details);
        assertEquals("2", dialogText(R.id.total_selected));
        assertEquals("4.4 KiB", dialogText(R.id.item_size));

        // Tapping both again empties the selection, which ends the action mode.
        tap(list(R.id.rv_folders), 0);
        tap(list(R.id.rv_folders), 1);
        assertNull(actionMode());
    }

    @Test
    public void deletedFolderLeavesStoreAndDisk() {
        longPress(list(R.id.rv_folders), 0);
        chooseAction(R.id.menu_delete);
        clickInDialog(R.id.btn_ok);

        // Deleting Movies removes its directory but leaves song on disk, and only song's row stays
        // in the store.
        assertFalse(movies.exists());
        assertTrue(new File(music, "song.mp3").exists());
        assertEquals(1, storeRows());
        assertEquals(Arrays.asList("Music | 1 item"), rows(list(R.id.rv_folders)));
    }

    @Test
    public void folderDeleteEndingOnAnotherScreenReloadsIt() {
        longPress(list(R.id.rv_folders), 0);
        chooseAction(R.id.menu_delete);
        // The deletion's reload lands on All media, which must then list only song.
        confirmDeleteThenLeaveFor(1);
        assertEquals(Arrays.asList("song"), titles());
    }

    @Test
    public void folderDeleteEndingWhileTheAppIsLeftShowsOnReturn() {
        longPress(list(R.id.rv_folders), 0);
        chooseAction(R.id.menu_delete);
        dialogView(R.id.btn_ok).performClick();
        // Pausing and stopping before idle() lets the deletion finish while the activity is
        // stopped; after resuming, the folder list must no longer hold Movies.
        library.pause().saveInstanceState(new Bundle()).stop();
        idle();
        library.start().resume();
        idle();
        assertEquals(Arrays.asList("Music | 1 item"), rows(list(R.id.rv_folders)));
    }

    @Test
    public void severalSelectedMediaHidePlayAndShare() {
        drawer(1);
        longPress(list(R.id.rv_videos), 0);
        Menu menu = actionMode().getMenu();
        // One selected item shows Play and Share; adding a second hides both but keeps Delete.
        assertTrue(menu.findItem(R.id.menu_play).isVisible() && menu.findItem(R.id.menu_share).isVisible());
        tap(list(R.id.rv_videos), 2);
        assertEquals("2 selected", actionMode().getTitle());
        assertFalse(menu.findItem(R.id.menu_play).isVisible() || menu.findItem(R.id.menu_share).isVisible());
        assertTrue(menu.findItem(R.id.menu_delete).isVisible());
    }

    @Test
    public void mediaDetailsTellTheKindsOwnFields() {
        drawer(1);
        longPress(list(R.id.rv_videos), 0);
        chooseAction(R.id.menu_details);
        // Alpha is a video, so the dialog shows its name and mime type and hides the artist row.
        assertEquals("Video Details", dialogText(R.id.title_text));
        assertEquals("Alpha.mp4", dialogText(R.id.item_name));
        assertEquals("video/mp4", dialogText(R.id.item_mime));
        assertEquals(View.GONE, dialogView(R.id.lyt_artist).getVisibility());
        clickInDialog(R.id.btn_ok);

        // Adding song and dropping Alpha leaves one audio item, whose dialog hides the resolution
        // row.
        tap(list(R.id.rv_videos), 2);
        tap(list(R.id.rv_videos), 0);
        chooseAction(R.id.menu_details);
        assertEquals("Audio Details", dialogText(R.id.title_text));
        assertEquals("500 B", dialogText(R.id.item_size));
        assertEquals(View.GONE, dialogView(R.id.lyt_resolution).getVisibility());
        clickInDialog(R.id.btn_ok);

        // Adding beta gives two items, beta's 2.9 KiB plus song's 500 B shown as 3.4 KiB.
        tap(list(R.id.rv_videos), 1);
        chooseAction(R.id.menu_details);
        assertEquals("2", dialogText(R.id.total_selected));
        assertEquals("3.4 KiB", dialogText(R.id.item_size));
    }

    @Test
    public void deletedMediaLeaveStoreDiskAndOnlyTheirOwnHistory() {
        List<MediaItem> media = MainActivity.mediaItems;
        HistoryUtility.addItem(activity, media.get(2));
        HistoryUtility.addItem(activity, media.get(0));
        HistoryUtility.addItem(activity, media.get(1));
        drawer(1);
        // sorted by title: Alpha, beta, song; the history holds beta, Alpha, song in that order
        String kept = MainActivity.mediaItems.get(1).getTitle();
        // Selects Alpha and song, leaving beta as the one kept item.
        longPress(list(R.id.rv_videos), 0);
        tap(list(R.id.rv_videos), 2);
        chooseAction(R.id.menu_delete);
        clickInDialog(R.id.btn_ok);

        // Both files leave the disk, only beta's row stays in the store, and the history drops the
        // two deleted entries while keeping beta.
        assertFalse(new File(movies, "Alpha.mp4").exists());
        assertFalse(new File(music, "song.mp3").exists());
        assertEquals(1, storeRows());
        assertEquals(Arrays.asList(kept), titles());
        List<MediaItem> history = HistoryUtility.getHistory(activity);
        assertEquals(1, history.size());
        assertEquals(kept, history.get(0).getTitle());
    }

    @Test
    public void mediaDeleteEndingOnAnotherScreenReloadsIt() {
        drawer(1);
        // Deletes Alpha and then switches to Folders, where Movies must count one item.
        longPress(list(R.id.rv_videos), 0);
        chooseAction(R.id.menu_delete);
        confirmDeleteThenLeaveFor(0);
        assertEquals(Arrays.asList("Movies | 1 item", "Music | 1 item"), rows(list(R.id.rv_folders)));
    }

    @Test
    public void sharedItemGoesToTheScannerThenTheChooser() {
        drawer(1);
        // Item 2 is song, so the shared stream must be a content URI under the audio table.
        longPress(list(R.id.rv_videos), 2);
        chooseAction(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is the audio table's URI with the item's id appended, so cutting at the
        // last slash leaves the table URI.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString(), stream.toString().substring(0, stream.toString().lastIndexOf('/')));
    }

    @Test
    public void tapOrPlayActionStartsThePlayerWithTheList() {
        drawer(1);
        // A plain tap plays beta at index 1; then selecting song and choosing Play starts the
        // player again at index 2.
        tap(list(R.id.rv_videos), 1);
        longPress(list(R.id.rv_videos), 2);
        chooseAction(R.id.menu_play);
        for (int index : new int[]{2, 1}) { // the newest start first
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(index, intent.getBundleExtra("video_info").getInt("video_index"));
            // Both launches carry the whole three-item list in the video_info bundle, not only the
            // chosen item.
            assertEquals(3, ((List<?>) intent.getBundleExtra("video_info").getSerializable("video_list")).size());
        }
    }
}
