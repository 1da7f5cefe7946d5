/*
 * Checks that media items are equal by their data path whatever their kind: a Video and an Audio
 * on the same path count once in a HashSet, as do two thumbs built from the same path.
 */
package com.valdador.hdvideoplayer.Models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class MediaItemTest {

    @Test
    public void itemsAndThumbsOfTheSameFileAreOneInASet() {
        Video video = new Video();
        video.setData("/media/clip.mp4");
        Audio audio = new Audio();
        audio.setData("/media/clip.mp4");
        assertEquals(1, new HashSet<MediaItem>(Arrays.asList(video, audio)).size());
        assertEquals(1, new HashSet<>(Arrays.asList(new MediaItemThumb("/media/clip.mp4", null),
                new MediaItemThumb("/media/clip.mp4", null))).size());
    }
}
