/*
 * Plays a list of local audio or video items, or a single URI, in the background with one
 * MediaPlayer, and is driven by start-command intents, a bound LocalBinder, a media session on
 * Lollipop and later, and the buttons of its own notification. ACTION_START_FOREGROUND loads the
 * list or URI from a bundle, and setupMediaPlayer prepares asynchronously. onPrepared applies any
 * pending seek and calls start, which takes audio focus and moves the notification to foreground
 * mode, and onCompletion advances to the next item. A pause arms a five-minute alarm that sends
 * ACTION_SHUTDOWN back, and tapping the notification hands the list, index and position to
 * PlayerActivity through PendingPauseReceiver.
 */
package com.valdador.hdvideoplayer.Services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.valdador.hdvideoplayer.Activities.PlayerActivity;
import com.valdador.hdvideoplayer.DataLoaders.MediaItemThumbLoader;
import com.valdador.hdvideoplayer.Models.Audio;
import com.valdador.hdvideoplayer.Models.MediaItem;
import com.valdador.hdvideoplayer.R;
import com.valdador.hdvideoplayer.Utils.APIVersionUtility;
import com.valdador.hdvideoplayer.Utils.HistoryUtility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * Registers itself as the prepared, completion and error listener on each player that
 * setupMediaPlayer creates, so every player callback lands in the methods below.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Intent actions sent to this service by callers and, through retrievePlaybackAction, by the
     * notification buttons; onStartCommand dispatches on them.
     */
    public static final String ACTION_TOGGLE_PLAY_PAUSE =
            "com.kingplayer.hdvideoplayer.action_toggle_play_pause";
    public static final String ACTION_STOP =
            "com.kingplayer.hdvideoplayer.action_stop";
    public static final String ACTION_SHUTDOWN =
            "com.kingplayer.hdvideoplayer.action_shutdown";
    public static final String ACTION_NEXT =
            "com.kingplayer.hdvideoplayer.action_next";
    public static final String ACTION_PREVIOUS =
            "com.kingplayer.hdvideoplayer.action_previous";
    public static final String ACTION_START_FOREGROUND =
            "com.kingplayer.hdvideoplayer.action_start_foreground";
    public static final String ACTION_STOP_FOREGROUND =
            "com.kingplayer.hdvideoplayer.action_stop_foreground";
    public static final String ACTION_SEEK =
            "com.kingplayer.hdvideoplayer.action_seek";

    /**
     * Broadcast sent when the notification body is tapped; PendingPauseReceiver, registered in
     * onCreate, is the receiver for it.
     */
    private static final String START_PLAYER_ACTIVITY =
            "com.kingplayer.hdvideoplayer.start_player_activity";

    /**
     * Keys of the bundle stored under BUNDLE_EXTRA: onStartCommand reads it on the way in, and
     * PendingPauseReceiver writes it for PlayerActivity on the way out.
     */
    public static final String PLAY_LIST = "play_list";
    public static final String CURRENT_INDEX = "current_position";
    public static final String BUNDLE_EXTRA = "bundle_extras";
    public static final String SEEK_TO = "seek_to";
    public static final String CURRENT_URI = "current_uri";
    public static final String PLAY_STATE = "play_state";

    /**
     * Broadcast action that forceMusicStop sends with CMD_NAME set to CMD_STOP, asking a listening
     * music player to pause; the static block swaps the action below Jelly Bean.
     */
    private static String SERVICE_CMD = "com.sec.android.app.music.musicservicecommand";

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            SERVICE_CMD = "com.android.music.musicservicecommand";
    }

    private static final String CMD_NAME = "command";
    private static final String CMD_STOP = "pause";

    /**
     * 5 * 60 * 1000 = 300000 ms, the idle time after a pause before the shutdown alarm fires.
     */
    private static final long IDLE_DELAY = 5 * 60 * 1000;
    /**
     * Sentinel values for mNotificationMode; NONE means nothing is posted and is restored by
     * cancelNotification.
     */
    private static final int NOTIFICATION_MODE_FOREGROUND = -1;
    private static final int NOTIFICATION_MODE_BACKGROUND = -2;
    private static final int NOTIFICATION_MODE_NONE = -3;

    private AlarmManager mAlarmManager;
    private NotificationManager mNotificationManager;
    private RemoteViews mNotificationContent;

    /**
     * Delivers ACTION_SHUTDOWN to this service when the alarm fires; the flag lets cancelShutdown
     * skip the cancel call when no alarm is set.
     */
    private PendingIntent mShutdownIntent;
    private boolean mShutdownScheduled;

    private MediaPlayer mMediaPlayer;
    private String mCurrentTitle;
    private Uri mCurrentUri;
    private String mCurrentPath;
    /**
     * Current playlist; it is null when the service was started with a single CURRENT_URI, and
     * loadNextVideo and loadVideo then do nothing.
     */
    private List<MediaItem> mediaItems;
    private int mCurrentIndex;
    private MediaSessionCompat mSession;

    private ComponentName mMediaButtonReceiverComponent;

    /**
     * Latest start id; stopSelf(int) stops the service only when it matches the newest start
     * request, so a later command keeps it alive.
     */
    private int mServiceStartId = -1;
    private boolean mIsServiceRunning = false;

    private int mNotificationMode = NOTIFICATION_MODE_NONE;
    private long mNotificationPostTime;

    /**
     * True between onBind/onRebind and onUnbind; while set, releaseServiceUiAndStop leaves the
     * service running.
     */
    private boolean mServiceInUse = false;
    private boolean mIsComplete;
    /**
     * Set by pause and cleared by start; a focus gain resumes playback only while it is false.
     */
    private boolean mIsManualPaused = false;
    /**
     * A position carried from the start bundle to onPrepared, applied once and then cleared.
     */
    private boolean mSeekRequired = false;
    private int mSeekTo = 0;

    /**
     * Caches a granted focus request; pause clears it so the next start asks the AudioManager
     * again.
     */
    private boolean mAudioFocusGranted = false;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mIsServiceRunning && !isComplete() && !mIsManualPaused) {
                        start();
                        Log.d(">>>>>>>>>>>>>>>>>>>", "onAudioFocusChange: gain");
                    }
                    break;
                // A permanent loss goes through pause, which marks it as manual, so a later gain
                // does not resume.
                case AudioManager.AUDIOFOCUS_LOSS:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A short loss is no manual pause, so the gain above resumes what it paused.
                    if (isPlaying()) {
                        pause();
                        mIsManualPaused = false;
                    }
                    break;
            }
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    PendingPauseReceiver pendingPauseReceiver;

    public MusicService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder, whose getServiceInstance exposes the public methods
        // such as loadNextVideo and getCurrentPosition to the bound client.
        mServiceInUse = true;
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public MusicService getServiceInstance() {
            return MusicService.this;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Marked complete before updating, so the focus listener will not restart a finished item;
        // loadNextVideo then loads the next item, or nothing at the end of the list, and the
        // notification stays in background mode.
        mIsComplete = true;
        updateNotification();
        loadNextVideo();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIsServiceRunning = true;
        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationContent =
                new RemoteViews(getPackageName(), R.layout.notification_media_player);

        Intent shutdownIntent = new Intent(this, MusicService.class);
        shutdownIntent.setAction(ACTION_SHUTDOWN);

        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with an explicit component and the ACTION_SHUTDOWN action;
        // scheduleDelayedShutdown and cancelShutdown both use this same object.
        mShutdownIntent = PendingIntent.getService(this, 0, shutdownIntent, 0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(START_PLAYER_ACTIVITY);
        pendingPauseReceiver = new
                PendingPauseReceiver();
        registerReceiver(pendingPauseReceiver, intentFilter);

        // The session exists only from Lollipop on, and every later use of mSession sits behind
        // the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            setUpMediaSession();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first so a late focus-gain callback cannot restart playback while the player and
        // receiver are being torn down.
        mIsServiceRunning = false;
        cancelNotification();

        resetMediaPlayer();

        unregisterReceiver(pendingPauseReceiver);

        abandonAudioFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSession.release();
        }

        if (mediaItems != null) {
            mediaItems.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Returning false makes MediaPlayer call onCompletion after an error, so a failed item is
        // skipped like a finished one.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // Any pending seek is applied before start, so playback begins at the carried position;
        // for example, SEEK_TO 12000 starts the item 12 seconds in.
        mIsComplete = false;

        if (mSeekRequired) {
            Log.d(">>>>>>>>>>>>", "onPrepared Service: " + mSeekTo);
            mp.seekTo(mSeekTo);
            mSeekRequired = false;
            mSeekTo = 0;
        }

        start();
    }

    @Override
    public void onRebind(Intent intent) {
        mServiceInUse = true;
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mServiceStartId = startId;

        if (intent != null) {
            final String action = intent.getAction();
            // The alarm has fired by the time this arrives, so the scheduled flag is cleared
            // before the release is attempted.
            if (ACTION_SHUTDOWN.equals(action)) {
                mShutdownScheduled = false;
                releaseServiceUiAndStop();
                return START_NOT_STICKY;
            }

            // An action not listed does nothing.
            switch (action) {

                case ACTION_START_FOREGROUND:
                    Bundle bundle = intent.getBundleExtra(BUNDLE_EXTRA);
                    if (bundle != null) {
                        // With a list, the index picks the item and its path becomes a content URI
                        // chosen by media type; without one, the CURRENT_URI string is parsed
                        // directly as the source.
                        mediaItems = (List<MediaItem>) bundle.getSerializable(PLAY_LIST);
                        if (mediaItems != null) {
                            mCurrentIndex = bundle.getInt(CURRENT_INDEX);
                            mCurrentPath = mediaItems.get(mCurrentIndex).getData();
                            if (mediaItems.get(mCurrentIndex).getMediaType().equals("video")) {
                                mCurrentUri = MediaItemThumbLoader.getVideoContentUri(this, mCurrentPath);
                            } else {
                                mCurrentUri = MediaItemThumbLoader.getAudioContentUri(this, mCurrentPath);
                            }
                        } else {
                            mCurrentPath = bundle.getString(CURRENT_URI);
                            Log.d(">>>>>>>>>", "onStartCommand: Out Side Media Path " + mCurrentPath);
                            mCurrentUri = Uri.parse(mCurrentPath);
                        }

                        // Bundle.getInt returns 0 for a missing key, so a bundle without SEEK_TO
                        // seeks to the start.
                        mSeekTo = bundle.getInt(SEEK_TO);
                        mSeekRequired = true;
                    }

                    // Runs even without a bundle and then reuses the previous mCurrentUri; the
                    // service does not enter foreground here, but later in start through
                    // updateNotification.
                    setupMediaPlayer();
                    break;

                case ACTION_TOGGLE_PLAY_PAUSE:
                    if (isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                    break;
                case ACTION_PREVIOUS:
                    loadPreviousVideo();
                    break;
                case ACTION_NEXT:
                    loadNextVideo();
                    break;
                // Sent by the notification's close button and its delete intent; a bound client
                // still keeps the service alive after stopSelf.
                case ACTION_STOP_FOREGROUND:
                    stopSelf(startId);
                    break;
            }
        }
        // The system does not recreate the service after killing it, and no intent is redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // super.onUnbind returns false, so a later bind arrives in onBind rather than onRebind.
        mServiceInUse = false;
        return super.onUnbind(intent);
    }

    /**
     * Does nothing while playing, so a shutdown alarm left over from an earlier pause cannot stop
     * active playback. It stops the service only when no client is bound.
     */
    private void releaseServiceUiAndStop() {
        if (isPlaying()) {
            return;
        }

        cancelNotification();
        //Close audio focus and notification

        abandonAudioFocus();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSession.setActive(false);
        }

        if (!mServiceInUse) {
            stopSelf(mServiceStartId);
        }
    }

    /**
     * Removes the foreground notification and the plain one, which share the hashCode id, and
     * resets the post time so the next notification gets a fresh timestamp.
     */
    private void cancelNotification() {
        stopForeground(true);
        mNotificationManager.cancel(hashCode());
        mNotificationPostTime = 0;
        mNotificationMode = NOTIFICATION_MODE_NONE;
    }

    private void cancelShutdown() {
        if (mShutdownScheduled) {
            mAlarmManager.cancel(mShutdownIntent);
            mShutdownScheduled = false;
        }
    }

    /**
     * AlarmManager.set with an equal PendingIntent replaces the earlier alarm, so each pause
     * pushes the shutdown another five minutes out and wakes the device when it fires.
     */
    private void scheduleDelayedShutdown() {
        mAlarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + IDLE_DELAY,
                mShutdownIntent);
        mShutdownScheduled = true;
    }

    /**
     * Every button uses request code 0, but PendingIntents differ by action, so each action gets
     * its own intent instead of overwriting the others.
     */
    private PendingIntent retrievePlaybackAction(final String action) {
        final ComponentName serviceName = new ComponentName(this, MusicService.class);
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        return PendingIntent.getService(this, 0, intent, 0);
    }

    /**
     * Builds the notification from the item at mCurrentIndex; the play/pause icon reflects the
     * state at build time, which is why updateNotification rebuilds after every start and pause.
     */
    private Notification buildNotification() {
        final int playButtonResId = isPlaying()
                ? R.drawable.ic_pause
                : R.drawable.ic_play;

        PendingIntent clickIntent = PendingIntent
                .getBroadcast(this, 0, new Intent(START_PLAYER_ACTIVITY), PendingIntent.FLAG_UPDATE_CURRENT);

        if (mNotificationPostTime == 0) {
            mNotificationPostTime = System.currentTimeMillis();
        }

        Uri albumArt;
        // Video items use a thumbnail file path when one exists; any other item is cast to Audio
        // to look up album art, so non-video items must be Audio instances.
        if (mediaItems.get(mCurrentIndex).getMediaType().equals("video")) {
            String thumbnailPathForLocalFile = MediaItemThumbLoader.getThumbnailPathForLocalFile(this, mCurrentUri);
            albumArt = null;
            if (thumbnailPathForLocalFile != null) {
                File file = new File(thumbnailPathForLocalFile);
                albumArt = Uri.fromFile(file);
            }
        } else {
            albumArt = MediaItemThumbLoader.getAudioAlbumArtContentUri(((Audio) mediaItems.get(mCurrentIndex)).getAlbumId());
        }

        // Falls back to the bundled drawable when no album art URI or thumbnail is found.
        if (albumArt == null) {
            mNotificationContent.setImageViewResource(R.id.iv_thumb, R.drawable.default_audio);
        } else {
            mNotificationContent.setImageViewUri(R.id.iv_thumb, albumArt);
        }

        mNotificationContent.setImageViewResource(R.id.ib_play_pause, playButtonResId);
        mNotificationContent.setTextViewText(R.id.tv_title, mediaItems.get(mCurrentIndex).getTitle());
        mNotificationContent.setTextViewText(R.id.tv_description, mediaItems.get(mCurrentIndex).getName());

        mNotificationContent.setOnClickPendingIntent(R.id.ib_previous,
                retrievePlaybackAction(ACTION_PREVIOUS));
        mNotificationContent.setOnClickPendingIntent(R.id.ib_play_pause,
                retrievePlaybackAction(ACTION_TOGGLE_PLAY_PAUSE));
        mNotificationContent.setOnClickPendingIntent(R.id.ib_next,
                retrievePlaybackAction(ACTION_NEXT));
        mNotificationContent.setOnClickPendingIntent(R.id.ib_close,
                retrievePlaybackAction(ACTION_STOP_FOREGROUND));

        // The custom layout goes in as the expanded view, and swiping the notification away sends
        // ACTION_STOP_FOREGROUND like the close button.
        final Notification notification = new NotificationCompat
                .Builder(this)
                .setSmallIcon(R.drawable.ic_play)
                .setContentIntent(clickIntent)
                .setContentTitle(mediaItems.get(mCurrentIndex).getTitle())
                .setContentText(mediaItems.get(mCurrentIndex).getName())
                .setAutoCancel(false)
                .setCustomBigContentView(mNotificationContent)
                .setWhen(mNotificationPostTime)
                .setDeleteIntent(retrievePlaybackAction(ACTION_STOP_FOREGROUND))
                .setStyle(null)
                .build();

        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    /**
     * Broadcasts the pause command only while some music stream is active.
     */
    private void forceMusicStop() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am.isMusicActive()) {
            Intent intent = new Intent(SERVICE_CMD);
            intent.putExtra(CMD_NAME, CMD_STOP);
            sendBroadcast(intent);
        }
    }

    /**
     * Always discards the current player first. If setDataSource throws, the error is printed and
     * no listener is set, so onPrepared never runs and nothing starts.
     */
    private void setupMediaPlayer() {
        resetMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(this, mCurrentUri);
            try {
                mMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | IllegalStateException illegalException) {
                illegalException.printStackTrace();
            }
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the field makes isPlaying, getCurrentPosition and seek treat the service as having
     * no player.
     */
    private void resetMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Playback starts whether or not focus was granted. It then cancels any pending shutdown,
     * activates the session and posts the notification in foreground mode.
     */
    private void start() {
        if (mMediaPlayer != null) {
            if (requestAudioFocus()) {
                if (!mAudioFocusGranted) {
                    forceMusicStop();
                }
            }
            mMediaPlayer.start();
            mIsManualPaused = false;
            mIsComplete = false;
            cancelShutdown();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mSession.setActive(true);
            }
            updateNotification();

        }
    }

    /**
     * Acts only on a playing player, so a repeated pause neither reschedules the shutdown nor
     * changes the manual-pause flag.
     */
    private void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mIsManualPaused = true;
            mAudioFocusGranted = false;
            scheduleDelayedShutdown();
            updateNotification();
            Log.d(">>>>>>>>>>>>>>>", "pause service: Current Position " + mMediaPlayer.getCurrentPosition());
        }
    }

    /**
     * Stops at the last item: with 3 items and index 2, 2 + 1 < 3 is false, so nothing loads.
     */
    public void loadNextVideo() {
        if (mediaItems != null) {
            if (mCurrentIndex + 1 < mediaItems.size()) {
                mCurrentIndex++;
                loadVideo();
            }
        }
    }

    /**
     * At index 0, 0 - 1 >= 0 is false, so nothing loads.
     */
    public void loadPreviousVideo() {
        if (mCurrentIndex - 1 >= 0) {
            mCurrentIndex--;
            loadVideo();
        }
    }

    public int getCurrentPosition() {
        return mMediaPlayer != null
                ? mMediaPlayer.getCurrentPosition() : 0;
    }

    private void seek(int whereto) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(whereto);
        }
    }

    /**
     * Routes session transport callbacks to the same methods the notification buttons reach.
     */
    private void setUpMediaSession() {
        mSession = new MediaSessionCompat(this, "Timber");
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onPlay() {
                start();
            }

            @Override
            public void onSeekTo(long pos) {
                seek((int) pos);
            }

            @Override
            public void onSkipToNext() {
                loadNextVideo();
            }

            @Override
            public void onSkipToPrevious() {
                loadPreviousVideo();
            }

            @Override
            public void onStop() {
                // Pausing and rewinding first lets releaseServiceUiAndStop pass its not-playing
                // check.
                pause();
                seek(0);
                releaseServiceUiAndStop();
            }
        });
        // Asks the session to deliver transport controls to the callback above.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    /**
     * The mode follows isPlaying: foreground with startForeground while playing, a plain notify
     * otherwise, both under the hashCode id.
     */
    private void updateNotification() {
        try {
            final int newNotificationMode;

            if (isPlaying()) {
                newNotificationMode = NOTIFICATION_MODE_FOREGROUND;
            } else {
                newNotificationMode = NOTIFICATION_MODE_BACKGROUND;
            }

            final int notificationId = hashCode();

            if (mNotificationMode != newNotificationMode) {
                if (mNotificationMode == NOTIFICATION_MODE_FOREGROUND) {

                    // When leaving foreground on Lollipop and later, this calls
                    // stopForeground(false), so the service becomes stoppable while its
                    // notification is reposted below under the same id.
                    if (APIVersionUtility.isLollipop() || newNotificationMode == NOTIFICATION_MODE_NONE) {
                        stopForeground(newNotificationMode == NOTIFICATION_MODE_NONE);
                    }
                }
            }

            if (newNotificationMode == NOTIFICATION_MODE_FOREGROUND) {
                startForeground(notificationId, buildNotification());
            } else {
                mNotificationManager.notify(notificationId, buildNotification());
            }
            mNotificationMode = newNotificationMode;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the item in history before rebuilding the player; playback then starts from
     * onPrepared.
     */
    private void loadVideo() {
        if (mediaItems != null) {
            HistoryUtility.addItem(this, mediaItems.get(mCurrentIndex));
            mCurrentPath = mediaItems.get(mCurrentIndex).getData();
            mCurrentTitle = mediaItems.get(mCurrentIndex).getTitle();
            if (mediaItems.get(mCurrentIndex).getMediaType().equals("video")) {
                mCurrentUri = MediaItemThumbLoader.getVideoContentUri(this, mCurrentPath);
            } else {
                mCurrentUri = MediaItemThumbLoader.getAudioContentUri(this, mCurrentPath);
            }
            setupMediaPlayer();
        }
    }

    /**
     * Requests focus only when none is cached and returns the cached result.
     */
    private boolean requestAudioFocus() {
        if (!mAudioFocusGranted) {
            final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            final int result = am.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocusGranted = true;
            }
        }
        return mAudioFocusGranted;
    }

    /**
     * Clears the grant flag only when the AudioManager reports that the abandon succeeded.
     */
    private void abandonAudioFocus() {
        final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am.abandonAudioFocus(mAudioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocusGranted = false;

        }
        mAudioFocusListener = null;
    }

    private boolean isComplete() {
        return mIsComplete;
    }

    private boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    private int getDuration() {
        return mMediaPlayer != null
                ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * Pauses and then opens PlayerActivity in a new task with the list, index, position and play
     * state; the position is shifted forward by 200 ms, so 45000 is sent as 45200.
     */
    private class PendingPauseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            pause();

            Intent playerIntent = new Intent(context, PlayerActivity.class);
            playerIntent.setAction(PlayerActivity.START_FROM_SERVICE);
            playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable(PLAY_LIST, (Serializable) mediaItems);
            bundle.putInt(CURRENT_INDEX, mCurrentIndex);
            bundle.putInt(SEEK_TO, getCurrentPosition() + 200);
            bundle.putBoolean(PLAY_STATE, isPlaying());
            playerIntent.putExtra(BUNDLE_EXTRA, bundle);
            startActivity(playerIntent);
        }
    }
}
