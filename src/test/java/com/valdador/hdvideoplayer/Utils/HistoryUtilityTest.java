/*
 * Tests the played-media history kept through HistoryUtility in the Robolectric application
 * context. A stored item must read back with every field and as its own Video or Audio class, and
 * text outside ASCII must survive the round trip. The list keeps at most the ten newest items,
 * newest first, with no item twice.
 */
package com.valdador.hdvideoplayer.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.valdador.hdvideoplayer.Models.Audio;
import com.valdador.hdvideoplayer.Models.MediaItem;
import com.valdador.hdvideoplayer.Models.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryUtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets every field a history entry stores, all derived from the id and title so each item
     * differs, e.g. id 7 gives size 1507; the media type follows the item's class.
     */
    private static <T extends MediaItem> T fill(T item, long id, String title) {
        item.set_ID(id);
        item.setName(title + ".file");
        item.setTitle(title);
        item.setDateAdded("Jul 14, 2017");
        item.setDuration("01:02");
        item.setSize(1500 + id);
        item.setSizeReadable("1.5 KiB");
        item.setData("/media/" + title);
        item.setMime("mime/" + title);
        item.setMediaType(item instanceof Video ? "video" : "audio");
        return item;
    }

    @Test
    public void roundTripKeepsEveryStoredFieldOfBothKinds() {
        Video video = fill(new Video(), 7, "clip");
        video.setResolution("1920x1080");
        Audio audio = fill(new Audio(), 8, "song");
        audio.setArtist("Artist");
        audio.setAlbum("Album");
        HistoryUtility.addItem(context, video);
        HistoryUtility.addItem(context, audio);

        // Newest comes first, so the audio added second is at 0 and the video at 1; the casts
        // check that each kind comes back as its own class.
        List<MediaItem> history = HistoryUtility.getHistory(context);
        Audio readAudio = (Audio) history.get(0);
        Video readVideo = (Video) history.get(1);
        assertEquals("1920x1080", readVideo.getResolution());
        assertEquals("Artist", readAudio.getArtist());
        assertEquals("Album", readAudio.getAlbum());
        for (MediaItem[] pair : new MediaItem[][]{{video, readVideo}, {audio, readAudio}}) {
            assertEquals(pair[0].get_ID(), pair[1].get_ID());
            assertEquals(pair[0].getName(), pair[1].getName());
            assertEquals(pair[0].getTitle(), pair[1].getTitle());
            assertEquals(pair[0].getDateAdded(), pair[1].getDateAdded());
            assertEquals(pair[0].getDuration(), pair[1].getDuration());
            assertEquals(pair[0].getSize(), pair[1].getSize());
            assertEquals(pair[0].getSizeReadable(), pair[1].getSizeReadable());
            assertEquals(pair[0].getData(), pair[1].getData());
            assertEquals(pair[0].getMime(), pair[1].getMime());
            assertEquals(pair[0].getMediaType(), pair[1].getMediaType());
        }
    }

    @Test
    public void namesOutsideAsciiComeBackWhole() {
        HistoryUtility.addItem(context, fill(new Audio(), 3, "Canción über 歌"));
        // The path holds accented and CJK characters, which must come back unchanged.
        assertEquals("/media/Canción über 歌", HistoryUtility.getHistory(context).get(0).getData());
    }

    @Test
    public void itemWithoutResolutionStaysReadable() {
        // The video has no resolution set; the list holding it must still read back with both
        // entries.
        HistoryUtility.addItem(context, fill(new Video(), 1, "first"));
        HistoryUtility.addItem(context, fill(new Audio(), 2, "second"));
        assertEquals(2, HistoryUtility.getHistory(context).size());
    }

    @Test
    public void keepsTheNewestTenOnceEach() {
        // Before any add, getHistory returns null, not an empty list.
        assertNull(HistoryUtility.getHistory(context));
        // Adding item0 to item10, eleven items, drops item0 as the oldest.
        for (int i = 0; i < 11; i++) {
            HistoryUtility.addItem(context, fill(new Video(), i, "item" + i));
        }
        // item5 is already held, so adding it again neither adds a second entry nor moves it to
        // the front: item10 stays first and item1 last, with ten entries.
        HistoryUtility.addItem(context, fill(new Video(), 5, "item5"));

        List<MediaItem> history = HistoryUtility.getHistory(context);
        assertEquals(10, history.size());
        assertEquals("item10", history.get(0).getTitle());
        assertEquals("item1", history.get(9).getTitle());
    }
}
