/*
 * Tests the background playback service after the player hands over to it: each test starts from
 * beta playing in a service built by Robolectric from the intent the player started. Actions reach
 * the service as new start commands, through its audio focus listener, or through the platform
 * media session callback. The results are read from the shadow MediaPlayer, the big view of the
 * foreground notification and the alarm manager. The fields hold one controller and service per
 * test, with a start id that rises for each command.
 */
package com.valdador.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import com.valdador.hdvideoplayer.Activities.PlayerActivity;
import com.valdador.hdvideoplayer.Services.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

public class MusicServiceTest extends AppFixture {

    private ServiceController<MusicService> controller;
    private MusicService service;
    /**
     * Each command sent gets the next id after the one used to create the service.
     */
    private int startId = 1;

    /** beta played for 3 s, then the player left with Play in background on. */
    @Before
    public void handOver() {
        // Turns on play in background so that leaving the player starts the service instead of
        // ending playback.
        RuntimeEnvironment.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE).edit()
                .putBoolean("play_in_background", true).commit();
        play(1);
        idleFor(3000);
        player.onBackPressed();
        // The intent the player started goes to buildService, so the service receives the same
        // playlist and position.
        Intent intent = delivered(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        controller = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, startId);
        service = controller.get();
        idle();
    }

    private void send(String action) {
        // Reuses the controller with a fresh action intent, as a notification button would deliver
        // it.
        controller.withIntent(new Intent(action)).startCommand(0, ++startId);
        idle();
    }

    private String shown(int id) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification carries RemoteViews; applying its big view into a FrameLayout inflates
        // it so a TextView's text can be read.
        View content = notification.bigContentView.apply(service, new FrameLayout(service));
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    private ShadowAlarmManager.ScheduledAlarm shutdownAlarm() {
        // Null while no alarm is pending.
        return shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void playsOnFromTheHandedPositionWithItsNotification() {
        assertTrue(mediaPlayer(service).isPlaying());
        // Playback goes on from the handed position instead of restarting, past the 3 s already
        // played in the player.
        assertTrue(mediaPlayer(service).getCurrentPosition() >= 3200);
        assertEquals("beta", shown(R.id.tv_title));
        assertEquals("beta.mp4", shown(R.id.tv_description));
        // The session is read by reflection and must be active while the service plays.
        assertTrue(((MediaSessionCompat) ReflectionHelpers.getField(service, "mSession")).isActive());
    }

    @Test
    public void notificationActionsAndCompletionMoveThroughTheList() {
        send(MusicService.ACTION_NEXT);
        assertEquals("song", shown(R.id.tv_title));
        send(MusicService.ACTION_PREVIOUS);
        assertEquals("beta", shown(R.id.tv_title));
        // beta lasts 01:40, so 100 s of clock runs it to completion, and the service moves on to
        // song and keeps playing.
        idleFor(100000);
        assertEquals("song", shown(R.id.tv_title));
        assertTrue(mediaPlayer(service).isPlaying());

        send(MusicService.ACTION_TOGGLE_PLAY_PAUSE);
        assertFalse(mediaPlayer(service).isPlaying());
        send(MusicService.ACTION_TOGGLE_PLAY_PAUSE);
        assertTrue(mediaPlayer(service).isPlaying());
        // Stopping the foreground makes the service stop itself.
        send(MusicService.ACTION_STOP_FOREGROUND);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void videoWithoutThumbnailStillGetsItsNotification() {
        // With every video thumbnail row removed, next then previous makes the service rebuild
        // beta's notification without a thumbnail.
        resolver().delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null, null);
        send(MusicService.ACTION_NEXT);
        send(MusicService.ACTION_PREVIOUS);
        assertEquals("beta", shown(R.id.tv_title));
    }

    @Test
    public void shortFocusLossPausesUntilFocusComesBack() {
        AudioManager.OnAudioFocusChangeListener focus = ReflectionHelpers.getField(service, "mAudioFocusListener");
        // A transient loss pauses and the following gain resumes playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(mediaPlayer(service).isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(mediaPlayer(service).isPlaying());

        // After the user pauses, a later gain must not resume playback.
        send(MusicService.ACTION_TOGGLE_PLAY_PAUSE);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(mediaPlayer(service).isPlaying());
    }

    @Test
    public void notificationTapReopensThePlayerAtTheSameItemAndPosition() throws Exception {
        // Tapping the notification pauses the service and starts the player with
        // START_FROM_SERVICE.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        idle();
        assertFalse(mediaPlayer(service).isPlaying());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.START_FROM_SERVICE, intent.getAction());
        // Launching that intent must open beta at or past the position the service had reached.
        launch(intent);
        assertEquals("beta", text(R.id.tv_video_title));
        assertTrue(mediaPlayer(player).getCurrentPosition() >= 3400);
    }

    @Test
    public void pauseSchedulesTheShutdownThatStopsTheService() {
        // No shutdown alarm is pending while playing.
        assertNull(shutdownAlarm());
        send(MusicService.ACTION_TOGGLE_PLAY_PAUSE);
        // Pausing schedules an alarm whose PendingIntent carries ACTION_SHUTDOWN; resuming cancels
        // it.
        Intent shutdown = shadowOf(shutdownAlarm().operation).getSavedIntent();
        assertEquals(MusicService.ACTION_SHUTDOWN, shutdown.getAction());
        send(MusicService.ACTION_TOGGLE_PLAY_PAUSE);
        assertNull(shutdownAlarm());

        // Pausing again and then delivering the shutdown action stops the service.
        send(MusicService.ACTION_TOGGLE_PLAY_PAUSE);
        send(MusicService.ACTION_SHUTDOWN);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sessionTransportControlsActOnThePlayer() {
        // The platform's session, as the system hands it a transport control (Robolectric's
        // session manager routes no controller to it)
        MediaSession session = (MediaSession) ((MediaSessionCompat) ReflectionHelpers.getField(service, "mSession")).getMediaSession();
        // The transport callback sits behind two nested mCallback fields, each read by reflection.
        MediaSession.Callback controls = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCallback"), "mCallback");
        controls.onPause();
        idle();
        assertFalse(mediaPlayer(service).isPlaying());
        controls.onPlay();
        idle();
        assertTrue(mediaPlayer(service).isPlaying());
        // Seeking to 20000 ms must leave the position at or beyond it.
        controls.onSeekTo(20000);
        idle();
        assertTrue(mediaPlayer(service).getCurrentPosition() >= 20000);
        controls.onSkipToNext();
        idle();
        assertEquals("song", shown(R.id.tv_title));
        controls.onSkipToPrevious();
        idle();
        assertEquals("beta", shown(R.id.tv_title));
        // Stop ends the service just as the notification's stop action does.
        controls.onStop();
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
