/*
 * Plays one video or audio item, or a playlist of them, full screen, using a MediaPlayer drawn on
 * a resizable surface and driven through a MediaControllerView. onCreate works out what to play
 * from one of three launch intents: a relaunch from MusicService carrying a seek position, a
 * playlist bundle, or a bare data URI. Playback is built only once the surface exists:
 * surfaceCreated calls setupMediaPlayer, which prepares asynchronously, and onPrepared then seeks,
 * sets orientation and starts. Completion advances through the playlist. Minimizing hands the
 * list, index and position to MusicService and finishes, while start stops that service again.
 */
package com.valdador.hdvideoplayer.Activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdador.hdvideoplayer.DataLoaders.MediaItemThumbLoader;
import com.valdador.hdvideoplayer.MediaPlayerViews.MediaControllerView;
import com.valdador.hdvideoplayer.MediaPlayerViews.ResizeableSurfaceView;
import com.valdador.hdvideoplayer.Models.Audio;
import com.valdador.hdvideoplayer.Models.MediaItem;
import com.valdador.hdvideoplayer.R;
import com.valdador.hdvideoplayer.Services.MusicService;
import com.valdador.hdvideoplayer.Utils.HistoryUtility;
import com.valdador.hdvideoplayer.Utils.ScreenUtility;
import com.valdador.hdvideoplayer.Utils.SharedPreferencesUtility;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        MediaControllerView.MediaPlayerControlListener {

    /**
     * Broadcast action that forceMusicStop sends with CMD_NAME set to CMD_STOP to ask another
     * music player to pause; the static block swaps it on platforms below Jelly Bean.
     */
    private static String SERVICE_CMD = "com.sec.android.app.music.musicservicecommand";
    private static final String CMD_STOP = "pause";
    private static final String CMD_NAME = "command";
    /**
     * Intent action that onCreate checks to tell a relaunch from MusicService apart from a normal
     * launch; only that path restores a seek position.
     */
    public static String START_FROM_SERVICE = "start_from_service";

    static {
        // older platforms use the stock music service command
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            SERVICE_CMD = "com.android.music.musicservicecommand";
        }
    }

    private MediaPlayer mMediaPlayer;
    /**
     * False from prepareAsync until onPrepared; start, pause, seek and the position and duration
     * queries all check it, because the player cannot be started or queried before preparation
     * ends.
     */
    private boolean mIsMediaPrepared = false;
    /**
     * Set in onCompletion and cleared in onPrepared and start; onUserLeaveHint and onBackPressed
     * combine it with isPlaying to decide whether there is anything worth moving to the
     * background.
     */
    private boolean mIsComplete;

    private View mContentView, mLoadingView;
    private ResizeableSurfaceView mVideoSurface;
    private ImageView mIvAlbumArt;

    private Target mTarget;

    private int mVideoHeight;
    private int mVideoWidth;

    /**
     * Position handed over by MusicService; onPrepared applies it once and then zeroes both
     * fields, so later playlist items start from the beginning.
     */
    private int mSeekTo = 0;
    private boolean mSeekRequired = false;

    private MediaControllerView mController;
    /**
     * Scaling mode passed to adjustSize on rotation and on changeScreenSize; onVideoSizeChanged
     * ignores it and always uses "Fit Screen".
     */
    private String mScreenSize = "Fit Screen";

    private Uri mCurrentUri;
    private int mCurrentIndex;
    private String mCurrentPath, mCurrentTitle;
    private List<MediaItem> mediaItems;
    /**
     * True from onCreate/onResume until onPause, so that regaining audio focus restarts playback
     * only while the activity is in front.
     */
    private boolean activityRunning;

    private SharedPreferencesUtility sharedPreference;

    /**
     * Caches a granted focus request so requestAudioFocus asks the AudioManager only while it is
     * false; pause clears it, making the next start ask again.
     */
    private boolean mAudioFocusGranted = false;
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Gaining focus resumes only when the user has not paused by hand; permanent and
            // transient loss both pause, and any other change, such as a ducking request, is
            // ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    if(mController != null && !mController.isManualPaused() && activityRunning) {
                        start();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause();
                    break;
            }

        }
    };

    private MusicService mMusicService;
    private boolean mIsServiceBound = false;

    /**
     * Keeps the MusicService instance from its local binder; a disconnect only clears the bound
     * flag and leaves mMusicService as it was last set.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            mMusicService =  binder.getServiceInstance();
            mIsServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIsServiceBound = false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        sharedPreference = new SharedPreferencesUtility(this);
        activityRunning = true;

        // Three launch paths fill the playback fields: a service relaunch, a playlist bundle, or a
        // plain data URI with no list.
        Bundle bundle;
        Intent intent = getIntent();
        if (intent.getAction() != null && intent.getAction().equals(START_FROM_SERVICE)) {
            bundle = intent.getBundleExtra(MusicService.BUNDLE_EXTRA);
            if (bundle != null) {
                // The stored index must be within the list, otherwise the get calls below throw.
                mediaItems = (List<MediaItem>) bundle.getSerializable(MusicService.PLAY_LIST);
                mCurrentIndex = bundle.getInt(MusicService.CURRENT_INDEX);

                mCurrentPath = mediaItems.get(mCurrentIndex).getData();
                mCurrentTitle = mediaItems.get(mCurrentIndex).getTitle();
                // Only the exact type string "video" selects a video content URI; every other type
                // is resolved as audio.
                if (mediaItems.get(mCurrentIndex).getMediaType().equals("video")) {
                    mCurrentUri = MediaItemThumbLoader.getVideoContentUri(this, mCurrentPath);
                } else {
                    mCurrentUri = MediaItemThumbLoader.getAudioContentUri(this, mCurrentPath);
                }

                mSeekTo = bundle.getInt(MusicService.SEEK_TO);
                mSeekRequired = true;
            }
        } else {
            bundle = intent.getBundleExtra("video_info");
            if (bundle != null) {
                mediaItems = (List<MediaItem>) bundle.getSerializable("video_list");
                mCurrentIndex = bundle.getInt("video_index");
                // Only a launch from a list records the item in history; a relaunch from the
                // service does not add it again.
                HistoryUtility.addItem(this, mediaItems.get(mCurrentIndex));

                mCurrentPath = mediaItems.get(mCurrentIndex).getData();
                mCurrentTitle = mediaItems.get(mCurrentIndex).getTitle();

                // An empty or null path finishes the activity, but finish does not return from
                // onCreate, so the view lookups below still run.
                if (mCurrentPath != null && !mCurrentPath.equals("")) {
                    if (mediaItems.get(mCurrentIndex).getMediaType().equals("video")) {
                        mCurrentUri = MediaItemThumbLoader.getVideoContentUri(this, mCurrentPath);
                    } else {
                        mCurrentUri = MediaItemThumbLoader.getAudioContentUri(this, mCurrentPath);
                    }

                } else {
                    finish();
                }
            } else {
                // With no bundle, mediaItems stays null, which hides the minimize button, skips
                // album art and makes next/previous do nothing.
                mCurrentUri = intent.getData();
            }
        }

        mVideoSurface = (ResizeableSurfaceView) findViewById(R.id.sv_video);
        mIvAlbumArt = (ImageView) findViewById(R.id.iv_album_art);
        mContentView = findViewById(R.id.lyt_media_container);
        mLoadingView = findViewById(R.id.loading);
        // Playback setup waits for surfaceCreated, since the player needs a display holder.
        mVideoSurface.getHolder().addCallback(this);

        // Taps anywhere on the media container show or hide the controller built in
        // setupMediaPlayer.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.toggleControllerView();
            }
        });
    }

    /**
     * Returns the cached grant, or asks for permanent music-stream focus; a denial returns false
     * and leaves the flag false, although start still begins playback afterwards.
     */
    private boolean requestAudioFocus() {
        if (!mAudioFocusGranted) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int result = am.requestAudioFocus(mOnAudioFocusChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // Audio focus request completed

                mAudioFocusGranted = true;
            }
        }
        return mAudioFocusGranted;
    }

    /**
     * This is called from exit(), just before the activity finishes, and again from onDestroy, so
     * that leaving with back or minimize gives focus up too.
     */
    private void abandonAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = am.abandonAudioFocus(mOnAudioFocusChangeListener);
        if (result ==  AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Audio focus request completed
            mAudioFocusGranted = false;
        }
        mOnAudioFocusChangeListener = null;
    }

    /**
     * Sends the pause broadcast only while some music is reported active.
     */
    private void forceMusicStop() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am.isMusicActive()) {
            Intent i= new Intent(SERVICE_CMD);
            i.putExtra(CMD_NAME, CMD_STOP);
            sendBroadcast(i);
        }
    }

    /**
     * Resets then releases, and nulls the field so every later null check sees no player; a second
     * call does nothing.
     */
    private void resetMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Builds the controller on the first call and only resets it on later ones, then replaces the
     * player with a fresh one for mCurrentUri and begins asynchronous preparation.
     */
    private void setupMediaPlayer() {

        if (mController == null) {
            MediaControllerView.Builder builder = new MediaControllerView.Builder(this)
                    .withVideoTitle(mCurrentTitle)
                    .withVideoSurfaceView(mVideoSurface)
                    .withMediaControlListener(this)
                    .canControlBrightness(true)
                    .canControlVolume(true)
                    .canSeekVideo(true);

            // The minimize control is offered only when playing from a list.
            if(mediaItems != null) {
                builder.canMinimize(true);
            } else {
                builder.canMinimize(false);
            }
            mController = builder.build((FrameLayout) findViewById(R.id.lyt_media_surface_container));
        } else {
            mController.resetMediaController();
        }
        // Any previous player is released before the new one is created, so loadVideo can call
        // this for each track.
        resetMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mMediaPlayer.setDataSource(this, mCurrentUri);
            try {
                // Cleared before prepareAsync so that start and seek calls are ignored until
                // onPrepared sets it again.
                mIsMediaPrepared = false;
                mMediaPlayer.prepareAsync();
            } catch(IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException | NullPointerException e) {
            e.printStackTrace();
        }
        // The loading indicator stays visible until onPrepared hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        try {
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
        } catch ( Exception e) {
            e.printStackTrace();
        }

        // With a list, the item type picks the video surface or album art; non-video items are
        // cast to Audio to get their album id.
        if(mediaItems != null) {
            if (mediaItems.get(mCurrentIndex).getMediaType().equals("video")) {
                mVideoSurface.setVisibility(View.VISIBLE);
                mIvAlbumArt.setVisibility(View.GONE);
            } else {
                mIvAlbumArt.setVisibility(View.VISIBLE);
                mVideoSurface.setVisibility(View.GONE);
                Uri uri = MediaItemThumbLoader.getAudioAlbumArtContentUri(
                        ((Audio) mediaItems.get(mCurrentIndex)).getAlbumId());
                mIvAlbumArt.setImageURI(uri);
            }
        }
    }

    /**
     * New intents are ignored; the activity keeps playing what onCreate loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    /**
     * Releases the player and focus, then empties the shared list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetMediaPlayer();
        abandonAudioFocus();
        if (mediaItems != null) {
            mediaItems.clear();
        }
    }

    /**
     * Runs when the user leaves, for example with Home. A locked controller blocks everything,
     * including the super call; otherwise, with background play enabled and something left to
     * play, the player is paused and handed to the service.
     */
    @Override
    protected void onUserLeaveHint() {
        if (mController != null && !mController.isLocked()) {
            // Example: a finished item that is not playing (mIsComplete true, isPlaying false)
            // fails this test, so nothing is minimized.
            if (sharedPreference.getBoolean(MediaControllerView.PLAY_IN_BACKGROUND) && (!mIsComplete || isPlaying())) {
                mMediaPlayer.pause();
                minimize();
            }
            super.onUserLeaveHint();
        }
    }

    /**
     * A locked controller swallows Back completely.
     */
    @Override
    public void onBackPressed() {
        if (mController != null && !mController.isLocked()) {
            if (sharedPreference.getBoolean(MediaControllerView.PLAY_IN_BACKGROUND) && (!mIsComplete || isPlaying())) {
                minimize();
            } else {
                // Nulling the controller before release makes surfaceDestroyed release rather than
                // pause.
                mController = null;
                resetMediaPlayer();
                super.onBackPressed();
            }
        }
    }

    /**
     * At the last item loadNextVideo does nothing, so the controller is reset and mIsComplete
     * stays true.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mIsComplete = true;
        mController.resetMediaController();
        loadNextVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rescales only once onPrepared has stored real dimensions, using device pixels and the
        // current mode.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            mVideoSurface.adjustSize(
                    ScreenUtility.getDeviceWidth(this, ScreenUtility.PIXEL),
                    ScreenUtility.getDeviceHeight(this, ScreenUtility.PIXEL),
                    mVideoWidth, mVideoHeight, mScreenSize);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsMediaPrepared = true;
        mController.initialSeekProgressUpdateHandler();
        mLoadingView.setVisibility(View.GONE);
        mVideoSurface.setVisibility(View.VISIBLE);
        mIsComplete = false;
        mVideoHeight = mp.getVideoHeight();
        mVideoWidth = mp.getVideoWidth();
        // Example: 1920x1080 requests landscape, while 1080x1920 and a square 720x720 both request
        // portrait.
        if (mVideoWidth > mVideoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The service's position is applied once, before starting, and then cleared.
        if (mSeekRequired) {
            Log.d(">>>>>>>>>>>>", "onPrepared Activity: " + mSeekTo);
            mMediaPlayer.seekTo(mSeekTo);
            mSeekRequired = false;
            mSeekTo = 0;
        }

        // Playback starts unless the user paused by hand, and the controller then toggles its
        // play/pause state.
        if(!mController.isManualPaused()) {
            start();
            mController.togglePausePlay();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Uses the stored sizes only as a guard, so a size change reported before onPrepared is
        // skipped; the new size comes from the player and the container.
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            mVideoSurface.adjustSize(mContentView.getWidth(), mContentView.getHeight(),
                    mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), "Fit Screen");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first surface sets up playback; a recreated surface, for example after returning,
        // reattaches the existing player and resumes unless paused by hand.
        if (mMediaPlayer == null) {
            setupMediaPlayer();
        } else {
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            if(!mController.isManualPaused()) {
                start();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A null controller means Back already tore things down, so the player is released;
        // otherwise it is only paused so surfaceCreated can resume it.
        if (mController == null) {
            resetMediaPlayer();
        } else {
            if (mMediaPlayer != null) {
                pause();
            }
        }
    }

    @Override
    public void changeScreenSize(String size) {
        mScreenSize = size;
        // Rescales using the full device size in pixels with the newly chosen mode.
        mVideoSurface.adjustSize(
                ScreenUtility.getDeviceWidth(this, ScreenUtility.PIXEL),
                ScreenUtility.getDeviceHeight(this, ScreenUtility.PIXEL),
                this.mVideoWidth, this.mVideoHeight, mScreenSize);

    }

    @Override
    public void zoomVideo(String size) {

        // Zooms relative to the current screen mode, then shows the resulting percentage through
        // the controller.
        mVideoSurface.zoomVideo(
                ScreenUtility.getDeviceWidth(this, ScreenUtility.PIXEL),
                ScreenUtility.getDeviceHeight(this, ScreenUtility.PIXEL),
                mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mScreenSize, size);
        mController.showInfo(mVideoSurface.getZoomPercentage() +"%");
    }

    @Override
    public void exit() {
        abandonAudioFocus();
        resetMediaPlayer();
        finish();
    }

    /**
     * Does nothing until prepared. A running MusicService is stopped first so the two do not play
     * at once.
     */
    @Override
    public void start() {
        if (mMediaPlayer != null && mIsMediaPrepared) {
            if(requestAudioFocus()) {
                if(!mAudioFocusGranted) {
                    forceMusicStop();
                }
            }
            if(isMyServiceRunning(MusicService.class)) {
                Intent intent = new Intent(PlayerActivity.this, MusicService.class);
                intent.setAction(MusicService.ACTION_STOP_FOREGROUND);
                stopService(intent);
            }

            mMediaPlayer.start();
            mIsComplete = false;
        }
    }

    @Override
    public void pause() {
        // Pausing only when playing; clearing the focus flag forces a new focus request on the
        // next start.
        if (mMediaPlayer != null && mIsMediaPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            Log.d(">>>>>>>>>>>>>>>", "pause activity: Current Position "+ mMediaPlayer.getCurrentPosition());
            mAudioFocusGranted = false;
        }
    }

    /**
     * Zero while no prepared player exists; getCurrentPosition below follows the same rule.
     */
    @Override
    public int getDuration() {
        if (mMediaPlayer != null && mIsMediaPrepared) {
            return mMediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mMediaPlayer != null && mIsMediaPrepared) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public void seek(int i) {
        if (mMediaPlayer != null && mIsMediaPrepared) {
            mMediaPlayer.seekTo(i);
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mIsMediaPrepared && mMediaPlayer.isPlaying();
    }

    /**
     * Always reports zero; no buffering progress is tracked.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    /**
     * Reads the requested orientation, not the current device orientation.
     */
    @Override
    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleRotateScreen() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Pauses, packs the list (or the URI string when there is none), index and position into a
     * bundle for MusicService, starts it and finishes.
     */
    @Override
    public void minimize() {
        pause();
        Intent intent = new Intent(PlayerActivity.this, MusicService.class);
        intent.setAction(MusicService.ACTION_START_FOREGROUND);
        Bundle bundle = new Bundle();
        if(mediaItems != null) {
            bundle.putSerializable(MusicService.PLAY_LIST, (Serializable) mediaItems);
        } else {
            bundle.putString(MusicService.CURRENT_URI, mCurrentUri.toString());
        }
        bundle.putInt(MusicService.CURRENT_INDEX, mCurrentIndex);
        // Example: at 5000 ms the service gets 5200; with an unprepared player it gets 200.
        bundle.putInt(MusicService.SEEK_TO, getCurrentPosition()+200);
        bundle.putBoolean(MusicService.PLAY_STATE, isPlaying());

        intent.putExtra(MusicService.BUNDLE_EXTRA, bundle);
        startService(intent);
        finish();
    }

    /**
     * Scans every running service and matches by fully qualified class name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: with 3 items at index 2, 3 < 3 fails and the index stays at the last item.
     */
    public void loadNextVideo() {
        if(mediaItems != null) {
            if (mCurrentIndex + 1 < mediaItems.size()) {
                mCurrentIndex++;
                loadVideo();
            }
        }
    }

    /**
     * Keeps the index at zero or above; without a list loadVideo ignores the change.
     */
    public void loadPreviousVideo() {
        if (mCurrentIndex - 1 >= 0) {
            mCurrentIndex--;
            loadVideo();
        }
    }

    /**
     * Recomputes path, title and URI for the new index, updates the controller title and rebuilds
     * the player directly, since the surface already exists.
     */
    private void loadVideo() {
        if (mediaItems != null) {
            mCurrentPath = mediaItems.get(mCurrentIndex).getData();
            mCurrentTitle = mediaItems.get(mCurrentIndex).getTitle();

            if (mediaItems.get(mCurrentIndex).getMediaType().equals("video")) {
                mCurrentUri = MediaItemThumbLoader.getVideoContentUri(this, mCurrentPath);
            } else {
                mCurrentUri = MediaItemThumbLoader.getAudioContentUri(this, mCurrentPath);
            }
            mController.setVideoTitle(mCurrentTitle);
            setupMediaPlayer();
        }
    }

    @Override
    protected void onResume() {
        // Lets focus regain restart playback again.
        activityRunning = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops focus regain from restarting playback while the activity is not in front.
        activityRunning = false;
        super.onPause();
    }
}
