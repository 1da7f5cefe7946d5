package com.valdador.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.valdador.hdvideoplayer.Fragments.MediaItemsFragment;

import org.junit.Test;

import java.util.Arrays;

public class LibraryTest extends AppFixture {

    @Test
    public void startShowsEachFolderWithItsCount() {
        assertEquals("Folders", activity.getActionBar().getTitle());
        assertEquals(Arrays.asList("Movies", "Music"), rows(list(R.id.rv_folders)));
    }

    @Test
    public void tapOnFolderListsItsMediaByTitle() {
        tap(list(R.id.rv_folders), 0);
        assertEquals("Movies", activity.getActionBar().getTitle());
        assertEquals(Arrays.asList("Alpha", "beta"), rows(list(R.id.rv_videos)));
    }
}
