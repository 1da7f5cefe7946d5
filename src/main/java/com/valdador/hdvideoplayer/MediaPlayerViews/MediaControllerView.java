/*
 * Builds the on-screen playback overlay that sits over a video inside an anchor view group, and
 * routes every button, seek-bar drag and gesture to a MediaPlayerControlListener. The top and
 * bottom bars slide in through show() and slide out through hide(), and ControllerViewHandler
 * drives both the hide after 6000 of idle time and a progress refresh that runs while the bars
 * show and the player plays. onTouchEvent settles each stroke once: a horizontal swipe seeks, a
 * vertical swipe changes music volume on the right half of the screen or window brightness on the
 * left, two fingers zoom, and a plain tap toggles the bars. Lock mode hides most controls and
 * makes onTouchEvent ignore touches.
 */
package com.valdador.hdvideoplayer.MediaPlayerViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdador.hdvideoplayer.Activities.PlayerActivity;
import com.valdador.hdvideoplayer.R;
import com.valdador.hdvideoplayer.Utils.ScreenUtility;
import com.valdador.hdvideoplayer.Utils.SharedPreferencesUtility;
import com.valdador.hdvideoplayer.Utils.TimeAndDateUtility;
import com.valdador.hdvideoplayer.Utils.ViewAnimator;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Formatter;
import java.util.Locale;

/**
 * A view containing media playback controls.
 */
@SuppressLint("ViewConstructor")
public class MediaControllerView extends FrameLayout {
	private static final String TAG = "HD_VIDEO_CONTROLLER";
	/**
	 * Length passed to every slide-in and slide-out animation of the top and bottom bars.
	 */
	private static final long ANIMATE_TIME = 300;
	/**
	 * Message codes handled by ControllerViewHandler: one hides the bars, the other refreshes the
	 * seek bar and reschedules itself.
	 */
	private static final int HANDLER_ANIMATE_OUT = 1;
	private static final int HANDLER_UPDATE_PROGRESS = 2;
	/**
	 * Gesture a stroke has been settled as; it stays TOUCH_NONE until a move passes
	 * SWIPE_THRESHOLD or a second finger lands, and ACTION_UP resets it.
	 */
	private static final int TOUCH_SEEK = 0;
	private static final int TOUCH_VOLUME = 1;
	private static final int TOUCH_BRIGHTNESS = 2;
	private static final int TOUCH_ZOOM = 3;
	private static final int TOUCH_NONE = -1;
	/**
	 * Pixels a finger must travel along one axis from the down point before the stroke counts as a
	 * swipe; the horizontal axis is tested first.
	 */
	private static final int SWIPE_THRESHOLD = 100;
	/**
	 * Sign for the seek, volume and brightness helpers; the distances passed with these are never
	 * negative, so the direction alone decides whether the value rises or falls.
	 */
	private static final int DIRECTION_RIGHT = 1;
	private static final int DIRECTION_LEFT = 2;
	private static final int DIRECTION_UP = 3;
	private static final int DIRECTION_DOWN = 4;
	/**
	 * Preference key that stores the checked state of the minimize item in the overflow menu.
	 */
	public static final String PLAY_IN_BACKGROUND = "play_in_background";

	private boolean mCanControlBrightness;
	private boolean mCanControlVolume;
	private boolean mCanMinimize;
	private boolean mCanSeekVideo;
	private boolean mIsDragging;
	/**
	 * While true, doLockScreen has hidden the controls and onTouchEvent returns false for every
	 * touch.
	 */
	private boolean mIsLocked = false;
	/**
	 * Set only by the pause button; the ends of seek-bar drags and swipe seeks resume playback
	 * only while this is false.
	 */
	private boolean mIsManualPaused = false;
	private boolean mIsShowing;
	/**
	 * Set by each swipe-seek step, which pauses the player, so that ACTION_UP knows to resume it.
	 */
	private boolean mScrolling=false;
	@DrawableRes
	private int mExitIcon;
	private float mCurBrightness;
	/**
	 * Reference point once a stroke is settled; later moves are measured from here and not from
	 * the down point.
	 */
	private float mDecidedX = -1;
	private float mDecidedY = -1;
	@DrawableRes
	private int mLockIcon;
	/**
	 * Last clamped target position of a swipe seek.
	 */
	private float mFinalTime = -1;
	private float mDiffTime = -1;
	private float mInitialX = -1;
	private float mInitialY = -1;
	/**
	 * Distance between the first two pointers at the last zoom step; each step measures against
	 * it.
	 */
	private float mPrimSecStartTouchDistance;
	@DrawableRes
	private int mNextIcon;
	@DrawableRes
	private int mPauseIcon;
	@DrawableRes
	private int mPlayIcon;
	@DrawableRes
	private int mPreviousIcon;
	/**
	 * The first tap on the size button applies SCREEN_SIZES[1], and the taps then cycle 1, 2, 3,
	 * 0.
	 */
	private int mScreenSizeIndex = 1;
	@DrawableRes
	private int mShrinkIcon;
	@DrawableRes
	private int mStretchIcon;
	private int mCurVolume;
	private int mMaxBrightness;
	private int mMaxVolume;
	private int mTouchFlag;
	@DrawableRes
	private int mUnlockIcon;
	private Formatter mFormatter;
	private PlayerActivity mContext;
	private StringBuilder mFormatBuilder;
	private SurfaceView mSurfaceView;
	private String mVideoTitle;
	/**
	 * Both arrays are read with the same index, so the icon set with a size is named for the size
	 * one step later in the cycle.
	 */
	private String[] SCREEN_SIZES = {"Fit Screen", "Crop", "Stretch", "100%"};
	private int[] SCREEN_SIZE_ICONS = {R.drawable.ic_crop, R.drawable.ic_stretch, R.drawable.ic_100, R.drawable.ic_fit_screen};

	private ImageButton mBackButton;
	private ImageButton mChangeScreenSizeButton;
	private ImageButton mLockScreen;
	private ImageButton mMoreMenu;
	private ImageButton mNextButton;
	private ImageButton mPauseButton;
	private ImageButton mPreviousButton;
	private ImageButton mIbRotation;
	private AudioManager mAudioManager;
	private SharedPreferencesUtility sharedPreefrence;
	private ImageView mIvVolumeBrightness;
	private ProgressBar mPrgVolumeBrightness;
	private SeekBar mSeekBar;
	private TextView mCurrentTime,mTitleText;
	ViewConfiguration viewConfiguration;
	/**
	 * System touch slop in pixels, used as the smallest move that counts as one seek step or one
	 * zoom step.
	 */
	int touchSlop;
	private TextView mEndTime;
	private TextView mTvInfo;
	private TextView mTvVolumeBrightness;
	private View mBottomLayout;
	private View mCenterLayout;
	private View mRootView;
	private View mTopLayout;
	private ViewGroup mAnchorView;
	/**
	 * Carries the auto-hide and progress messages; see ControllerViewHandler.
	 */
	private Handler mHandler = new ControllerViewHandler(this);
	/**
	 * Kept apart from mHandler so that showInfo can clear all of its callbacks without cancelling
	 * the auto-hide or the progress loop.
	 */
	private Handler mInfoHandler=new Handler();
	private MediaControllerView.MediaPlayerControlListener mMediaPlayerControlListener;

	/**
	 * While the user drags the thumb, the player is paused and the progress loop is stopped, so
	 * periodic refreshes don't move the thumb under the finger.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar){
			show();
			mIsDragging = true;
			// Runs after show(), so it also drops the progress message that show() has just
			// queued.
			mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);
			mMediaPlayerControlListener.pause();
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser){
			if (mMediaPlayerControlListener == null)
				return;

			if (fromUser) {
				// The bar runs from 0 to 1000, so progress is in thousandths of the duration; with
				// a duration of 200000 and progress 250, the target is 200000 * 250 / 1000 =
				// 50000. The long product avoids int overflow on long videos.
				long newPosition = (long) mMediaPlayerControlListener.getDuration() * progress / 1000L;
				// Seeks on each change during the drag, not only on release.
				mMediaPlayerControlListener.seek((int) newPosition);
				if (mCurrentTime != null)
					mCurrentTime.setText(stringToTime((int) newPosition));
			}
		}


		@Override
		public void onStopTrackingTouch(SeekBar bar){
			mIsDragging = false;
			if (mIsManualPaused == false)
				mMediaPlayerControlListener.start();
			show();

			// Restarts the progress loop that onStartTrackingTouch stopped.
			mHandler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS);
		}
	};

	/**
	 * Builder.context must be a PlayerActivity, because it is cast here and later receives the
	 * next and previous calls.
	 */
	public MediaControllerView(Builder builder){
		super(builder.context);
		
		mContext = (PlayerActivity)builder.context;
		mMediaPlayerControlListener = builder.mediaPlayerControlListener;
		mVideoTitle = builder.videoTitle;

		mCanSeekVideo = builder.canSeekVideo;
		mCanControlVolume = builder.canControlVolume;
		mCanControlBrightness = builder.canControlBrightness;
		mCanMinimize = builder.canMinimize;

		mExitIcon = builder.exitIcon;
		mPauseIcon = builder.pauseIcon;
		mPlayIcon = builder.playIcon;
		mLockIcon = builder.lockIcon;
		mUnlockIcon = builder.unlockIcon;
		mNextIcon = builder.nextVideoIcon;
		mPreviousIcon = builder.previousVideoIcon;

		mSurfaceView = builder.surfaceView;

		// The window starts at full brightness, and the brightness gesture reads this value back
		// as its starting level (1f read as 100).
		WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
		params.screenBrightness=1f;
		mContext.getWindow().setAttributes(params);
		viewConfiguration = ViewConfiguration.get(mContext);
		touchSlop = viewConfiguration.getScaledTouchSlop();
		// Writes a system setting, so the app must hold permission to write system settings or
		// this call throws.
		Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// Must come before show(), because show() animates views that only exist once the layout
		// has been inflated here.
		setAnchorView(builder.anchorView);
		show();
	}

  /**
   * Formats "current / total" for the info text shown during swipe seeks.
   */
  private String currentTimeString(int currentProgress, int totalDuration)
  {
   return TimeAndDateUtility.parseTimeFromMilliseconds("" + currentProgress) + " / " + TimeAndDateUtility.parseTimeFromMilliseconds("" + totalDuration);
  }

	/**
	 * Uses INVISIBLE rather than GONE so the lock button keeps its place; the lock button itself
	 * is never hidden, so the user can always unlock. mUnlockIcon shows while locked and mLockIcon
	 * while unlocked.
	 */
	private void doLockScreen(boolean flag) {
		mBottomLayout.setBackgroundColor(getResources().getColor(flag ? R.color.colorTransparent : R.color.colorTranslucentBlack));
		mLockScreen.setImageResource(flag ? mUnlockIcon : mLockIcon);
		mPauseButton.setVisibility(flag ? INVISIBLE : VISIBLE);
		mChangeScreenSizeButton.setVisibility(flag ? INVISIBLE : VISIBLE);
		mTopLayout.setVisibility(flag ? INVISIBLE : VISIBLE);
		mNextButton.setVisibility(flag ? INVISIBLE : VISIBLE);
		mPreviousButton.setVisibility(flag ? INVISIBLE : VISIBLE);
		mSeekBar.setVisibility(flag ? INVISIBLE : VISIBLE);
		mCurrentTime.setVisibility(flag ? INVISIBLE : VISIBLE);
		mEndTime.setVisibility(flag ?INVISIBLE: VISIBLE);
	}

	/**
	 * Flips play state from what the player reports, and records a pause by the user so that seek
	 * gestures don't restart playback.
	 */
	private void doPauseResume(){
		if (mMediaPlayerControlListener != null){
			if (mMediaPlayerControlListener.isPlaying()){
				mMediaPlayerControlListener.pause();
				mIsManualPaused = true;
			} else{
				mMediaPlayerControlListener.start();
				mIsManualPaused = false;
			}
			togglePausePlay();
		}
	}

	private void doToggleScreenRotate() {
		if (mMediaPlayerControlListener != null)
			mMediaPlayerControlListener.toggleRotateScreen();
	}

	/**
	 * Slides the top bar up and the bottom bar down by their own heights; the view stays attached.
	 * Only once the animation ends does the progress loop stop and mIsShowing clear.
	 */
	private void hide(){

		if (mAnchorView == null)
			return;

		// control layout
      ViewAnimator.putOn(mTopLayout).animate().translationY(-mTopLayout.getHeight()).duration(ANIMATE_TIME).andAnimate(mBottomLayout).translationY(mBottomLayout.getHeight()).duration(ANIMATE_TIME).end(new ViewAnimator.Listeners.End() {
            public void onEnd()
            {
              mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);
              mIsShowing = false;
            }
          });
	}


	/**
	 * Needs mRootView to be inflated first; it binds every child view and its listener and sets up
	 * the shared formatter.
	 */
	private void initControllerView() {
		sharedPreefrence = new SharedPreferencesUtility(mContext);
		mTopLayout = mRootView.findViewById(R.id.layout_top);
		mBackButton = (ImageButton) mRootView.findViewById(R.id.ib_back);
		mBackButton.setImageResource(mExitIcon);
		mMoreMenu = (ImageButton) mRootView.findViewById(R.id.ib_more);
		mTitleText = (TextView) mRootView.findViewById(R.id.tv_video_title);
		mIbRotation = (ImageButton) mRootView.findViewById(R.id.ib_rotation);

		mCenterLayout = mRootView.findViewById(R.id.layout_center);
		mCenterLayout.setVisibility(GONE);
		mTvVolumeBrightness = (TextView) mRootView.findViewById(R.id.tv_volume_brightness);
		mPrgVolumeBrightness = (ProgressBar) mRootView.findViewById(R.id.prg_volume_brightness);
		mIvVolumeBrightness = (ImageView) mRootView.findViewById(R.id.iv_volume_brightness);
		mTvInfo=(TextView)mRootView.findViewById(R.id.tv_info);
		mBottomLayout = mRootView.findViewById(R.id.layout_bottom);
		mPauseButton = (ImageButton) mRootView.findViewById(R.id.bottom_pause);
		mLockScreen = (ImageButton) mRootView.findViewById(R.id.bottom_lock);
		mNextButton = (ImageButton) mRootView.findViewById(R.id.bottom_next);
		mPreviousButton = (ImageButton) mRootView.findViewById(R.id.bottom_previous);
		mChangeScreenSizeButton = (ImageButton) mRootView.findViewById(R.id.bottom_fullscreen);
		mSeekBar = (SeekBar) mRootView.findViewById(R.id.bottom_seekbar);

		if (mBackButton != null)
			mBackButton.setOnClickListener(mBackListener);
		if (mMoreMenu != null)
			mMoreMenu.setOnClickListener(mMoreListener);
		if (mIbRotation !=null)
			mIbRotation.setOnClickListener(mRotateScreenListener);
		if (mPauseButton != null)
			mPauseButton.setOnClickListener(mPauseListener);
		if (mNextButton != null)
			mNextButton.setOnClickListener(mNextButtonListener);
		if (mPreviousButton != null)
			mPreviousButton.setOnClickListener(mPreviousButtonListener);
		if (mLockScreen != null)
			mLockScreen.setOnClickListener(mLockScreenListener);
		if (mChangeScreenSizeButton != null)
			mChangeScreenSizeButton.setOnClickListener(mChangeScreenSizeListener);
		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarChangeListener(mSeekListener);
			// A maximum of 1000 gives per-mille resolution, which onProgressChanged and
			// setSeekProgress both rely on.
			mSeekBar.setMax(1000);
		}
		if(!mCanMinimize)
			mMoreMenu.setVisibility(GONE);

		mEndTime = (TextView) mRootView.findViewById(R.id.bottom_time);
		mCurrentTime = (TextView) mRootView.findViewById(R.id.bottom_time_current);
		mFormatBuilder = new StringBuilder();
		// stringToTime reuses this formatter and clears the builder before each call.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}

	/**
	 * Inflates with no parent, so the layout params come from the addView call in setAnchorView.
	 */
	private View makeControllerView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.media_controller, null);
		initControllerView();
		return mRootView;
	}

	private View.OnClickListener mBackListener = new View.OnClickListener(){
		public void onClick(View v){
			mMediaPlayerControlListener.exit();
		}
	};
	private View.OnClickListener mMoreListener = new View.OnClickListener(){
		public void onClick(View v){
			Context wrapper = new ContextThemeWrapper(mContext, R.style.myPopupMenuStyle);
			PopupMenu popup = new PopupMenu(wrapper, v);
			popup.inflate(R.menu.menu_video_activity);
			// The checkmark reflects the stored PLAY_IN_BACKGROUND value each time the menu opens.
			popup.getMenu().findItem(R.id.action_minimize).setChecked(sharedPreefrence.getBoolean(PLAY_IN_BACKGROUND));
			popup.show();
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.action_minimize:
							// Flips the check first, then stores the new state under
							// PLAY_IN_BACKGROUND.
							item.setChecked(!item.isChecked());
							sharedPreefrence.setBoolean(PLAY_IN_BACKGROUND, item.isChecked());
							item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
							item.setActionView(new View(mContext));
							return false;
						default:
							return false;
					}
				}
			});
		}
	};
	/**
	 * Each button listener ends with show(), which keeps the bars visible and restarts the 6000
	 * hide delay.
	 */
	private View.OnClickListener mPauseListener = new View.OnClickListener(){
		public void onClick(View v){
			doPauseResume();
			show();
		}
	};

	private View.OnClickListener mLockScreenListener = new View.OnClickListener(){
		public void onClick(View v){
			toggleLock();
			show();
		}
	};

	private View.OnClickListener mNextButtonListener = new View.OnClickListener(){
		public void onClick(View v){
			mContext.loadNextVideo();
			show();
		}
	};

	private View.OnClickListener mPreviousButtonListener = new View.OnClickListener(){
		public void onClick(View v){
			mContext.loadPreviousVideo();
			show();
		}
	};
	
	private View.OnClickListener mRotateScreenListener = new View.OnClickListener(){
		public void onClick(View v){
			doToggleScreenRotate();
			show();
		}
	};

	/**
	 * mScreenSizeIndex stays within 0 to 3. From 1, a tap applies "Crop", sets the ic_stretch icon
	 * and moves to 2; from 3 it applies "100%" and wraps to 0.
	 */
	private View.OnClickListener mChangeScreenSizeListener = new View.OnClickListener(){
		public void onClick(View v){
			if (mScreenSizeIndex < 4){
				mMediaPlayerControlListener.changeScreenSize(SCREEN_SIZES[mScreenSizeIndex]);
				mChangeScreenSizeButton.setImageResource(SCREEN_SIZE_ICONS[mScreenSizeIndex]);
				showInfo(SCREEN_SIZES[mScreenSizeIndex]);
			}
			if(mScreenSizeIndex==3)
				mScreenSizeIndex = 0;
			else
				mScreenSizeIndex++;

			show();
		}
	};

	/**
	 * Each step is relative to the current position, because onTouchEvent moves mDecidedX after
	 * every step. For videos longer than 60, a drag across the full screen width moves 80000; on a
	 * 1080-pixel-wide screen, a diffX of 27 gives 80000 * 27 / 1080 = 2000 forward. The result is
	 * clamped to the range 0 to duration.
	 */
	private void seekPlayer(float diffX,int seekDirection){
		mScrolling=true;
		// Pauses for the whole swipe and sets mScrolling so ACTION_UP can resume.
		mMediaPlayerControlListener.pause();
		if (mMediaPlayerControlListener.getDuration() <= 60)
			mDiffTime = mMediaPlayerControlListener.getDuration() * diffX / ScreenUtility.getDeviceWidth(mContext,ScreenUtility.PIXEL);
		else
			mDiffTime = 80000.0f * diffX / ScreenUtility.getDeviceWidth(mContext,ScreenUtility.PIXEL);
		
		if(seekDirection==DIRECTION_LEFT)
		      mDiffTime=mDiffTime*-1;
		
		mFinalTime = mDiffTime + mMediaPlayerControlListener.getCurrentPosition();

		if (mFinalTime<0)
			mFinalTime=0;
		else if (mFinalTime > mMediaPlayerControlListener.getDuration())
			mFinalTime=mMediaPlayerControlListener.getDuration();

		mMediaPlayerControlListener.seek((int) mFinalTime);

		setSeekProgress();
		showInfo(currentTimeString((int)mFinalTime,mMediaPlayerControlListener.getDuration()));
	}

	/**
	 * Replaces any earlier controller content with a freshly inflated one. The AudioManager is
	 * fetched only when volume control is allowed, and the touch code checks mCanControlVolume
	 * before it uses the manager.
	 */
	private void setAnchorView(ViewGroup anchor){
		mAnchorView = anchor;
		FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
		removeAllViews();
		View v = makeControllerView();
		addView(v, params);
		if (mCanControlVolume){
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
	}

	private void show(){
		if (!mIsShowing && mAnchorView != null){
			FrameLayout.LayoutParams tParams =
					new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT
					);

			// The controller is added only while the anchor holds exactly three children; once
			// added, the anchor holds four, so later calls skip this.
			if (mAnchorView.getChildCount() == 3)
				mAnchorView.addView(this, tParams);

			// The slide-in waits for layout so the heights are known. mIsShowing becomes true only
			// when the animation starts.
			ViewAnimator.putOn(mTopLayout).waitForSize(new ViewAnimator.Listeners.Size()
                {
                  public void onSize(ViewAnimator animator)
                  {
                    animator.animate().translationY(-mTopLayout.getHeight(), 0).duration(ANIMATE_TIME).andAnimate(mBottomLayout).translationY(mBottomLayout.getHeight(), 0).duration(ANIMATE_TIME).start(new ViewAnimator.Listeners.Start()
                    {
                      public void onStart() {
                        mIsShowing = true;
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS);
                      }
                    });
                  }
                });
		}
		// These run on every call, even when the bars already show, so the time, icon and title
		// are current.
		setSeekProgress();
		togglePausePlay();
		if (mPauseButton != null)
			mPauseButton.requestFocus();

		// Removing any pending hide before queueing the new one leaves a single hide, due 6000
		// after the latest call.
		Message msg = mHandler.obtainMessage(HANDLER_ANIMATE_OUT);
		mHandler.removeMessages(HANDLER_ANIMATE_OUT);
		mHandler.sendMessageDelayed(msg, 6000);

		mHandler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS);
	}

	/**
	 * Converts a position in milliseconds to "H:MM:SS", or to "MM:SS" under an hour. For example,
	 * 3725000 gives 3725 s, 1 h, 2 min and 5 s, so "1:02:05"; 65000 gives "01:05".
	 */
	private String stringToTime(int position) {
		int totalSeconds = position / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The formatter appends to the shared builder, so it is emptied first.
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

	private void toggleLock() {
		if (mRootView != null // If mediacontroller is not created, return.
				&& mChangeScreenSizeButton != null // If mediacontroller is not created, return.
				&& mMediaPlayerControlListener != null){// If there is no MediaController, return.
			if (mIsLocked){
				mIsLocked = false;
				doLockScreen(false);
			}else{
				mIsLocked = true;
				doLockScreen(true);
			}
		}
	}

	/**
	 * Brightness uses a 0 to 100 scale, and a drag of half the screen height spans the whole
	 * range. The distance is counted from the settle point and added to mCurBrightness captured
	 * there: on a 1920-pixel-tall screen starting at 100, a drag of 480 down gives 100 * 480 / 960
	 * = 50, so the level becomes 50 and screenBrightness 0.5.
	 */
	private void updateBrightness(float distance,int updateDirection) {
		mCenterLayout.setVisibility(View.VISIBLE);
		float change=mMaxBrightness*distance/(ScreenUtility.getDeviceHeight(mContext,ScreenUtility.PIXEL)/2f);
		if(updateDirection==DIRECTION_DOWN){
			change=change*-1;
		}
		int progress = (int) (change + mCurBrightness);

		if (progress < 0)
			progress = 0;
		else if (progress > mMaxBrightness)
			progress = mMaxBrightness;

		WindowManager.LayoutParams layout = mContext.getWindow().getAttributes();
		layout.screenBrightness = progress / 100f;
		mContext.getWindow().setAttributes(layout);

		// The label shows the value read back from the window attributes.
		progress = (int) (layout.screenBrightness * 100);
		mPrgVolumeBrightness.setProgress(progress);
		mTvVolumeBrightness.setText(MessageFormat.format("{0}%", progress));
	}

	/**
	 * Works like updateBrightness, on the music stream. The change is truncated to whole volume
	 * steps before it is added: with a maximum of 15, a 1920-pixel screen and 320 up, the change
	 * is 15 * 320 / 960 = 5. Flags 0 set the volume without the system volume UI.
	 */
	private void updateVolume(float distance,int updateDirection) {
		mCenterLayout.setVisibility(View.VISIBLE);

		int change=(int) (mMaxVolume * distance / (ScreenUtility.getDeviceHeight(mContext,ScreenUtility.PIXEL) / 2f));

		if(updateDirection==DIRECTION_DOWN){
			change=change*-1;
		}

		int progress = change + mCurVolume;

		if (progress < 0)
			progress = 0;
		else if (progress > mMaxVolume)
			progress = mMaxVolume;

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

		// Converts to a percentage for display; level 10 of 15 shows 66.
		progress = progress * 100 / mMaxVolume;
		mPrgVolumeBrightness.setProgress(progress);
		mTvVolumeBrightness.setText(MessageFormat.format("{0}%", progress));
	}

	/**
	 * Euclidean distance between two pointer indices; returns 0 when fewer than two pointers are
	 * down.
	 */
	public float distanceBetweenTwoTouch(MotionEvent event,int point1,int point2) {
		float distance = 0;
		if (event.getPointerCount() >= 2) {
				float x = event.getX(point1) - event.getX(point2);
				float y = event.getY(point1) - event.getY(point2);
				distance = (float) Math.sqrt((x * x) + (y * y));
		}
		return distance;
	}

  public void initialSeekProgressUpdateHandler()
  {
    show();
  }

	public boolean isLocked(){
		return mIsLocked;
	}

	public boolean isManualPaused(){
		return mIsManualPaused;
	}

	public boolean isShowing() {
		return mIsShowing;
	}

	/**
	 * Returning false while locked means the view stops receiving the rest of that stroke.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if (isLocked())
			return false;

		// Masking removes the pointer index bits, so ACTION_POINTER_DOWN for any finger matches
		// its case.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				mInitialX = event.getX();
				mInitialY = event.getY();
				mTouchFlag = TOUCH_NONE;
				break;

			case MotionEvent.ACTION_MOVE:
				float diffX, diffY;

				// Before the stroke is settled, distance is counted from the down point; after
				// that, from the settle point.
				if (mTouchFlag == TOUCH_NONE) {
					diffX = event.getX() - mInitialX;
					diffY = event.getY() - mInitialY;
				}else{
					diffX = event.getX() - mDecidedX;
					diffY = event.getY() - mDecidedY;
				}

				// When one move passes the threshold on both axes, the horizontal seek wins.
				if (mTouchFlag == TOUCH_NONE && Math.abs(diffX) > SWIPE_THRESHOLD){
					mTouchFlag = TOUCH_SEEK;
					if (!mCanSeekVideo)
						return false;

					mDecidedX = event.getX();
					mDecidedY = event.getY();
				}else if (mTouchFlag == TOUCH_NONE && Math.abs(diffY) > SWIPE_THRESHOLD){
					mDecidedX = event.getX();
					mDecidedY = event.getY();
					// Raw screen X decides the side: the right half controls volume and the left
					// half brightness.
					if (event.getRawX() >= ScreenUtility.getDeviceWidth(mContext,ScreenUtility.PIXEL) / 2f){
						mTouchFlag=TOUCH_VOLUME;
						if (!mCanControlVolume)
							return false;
						mIvVolumeBrightness.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_volume));
						// Captures the starting volume; later moves add to this base instead of to
						// the running value.
						mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					}
					if (event.getRawX() < ScreenUtility.getDeviceWidth(mContext,ScreenUtility.PIXEL) / 2f){
						mTouchFlag = TOUCH_BRIGHTNESS;
						if (!mCanControlBrightness){
							return false;
						}
						mIvVolumeBrightness.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_brightness));

						// Brightness is handled on a 0 to 100 scale, starting from the window's
						// current level.
						mMaxBrightness=100;
						mCurBrightness = mContext.getWindow().getAttributes().screenBrightness * 100;
					}

				}

				// A gesture the controller is built without is still decided for the stroke, so it
				// is no tap, but does nothing.
				if (mTouchFlag == TOUCH_SEEK && mCanSeekVideo){
					// A seek step fires only past the touch slop. Moving mDecidedX to half a slop
					// behind the finger means each later step needs only about half a slop more
					// travel; with a slop of 16, the next step fires once the finger moves past 8
					// pixels more, and diffX then exceeds 16.
					if(diffX>touchSlop){
						seekPlayer(diffX,DIRECTION_RIGHT);
						mDecidedX = event.getX()-(touchSlop/2);
					}else if (diffX<-touchSlop){
						 seekPlayer(-diffX,DIRECTION_LEFT);
						 mDecidedX = event.getX()+(touchSlop / 2);
					}
				}else if (mTouchFlag == TOUCH_VOLUME || mTouchFlag == TOUCH_BRIGHTNESS) {
					// Clears the last seek target, since this stroke is not a seek.
					mFinalTime = -1;
					if (mTouchFlag == TOUCH_VOLUME && mCanControlVolume) {
							if (diffY > 0)
								updateVolume(diffY,DIRECTION_DOWN);
							else
								updateVolume(-diffY,DIRECTION_UP);

					}
					else if (mTouchFlag == TOUCH_BRIGHTNESS && mCanControlBrightness) {
							if (diffY > 0)
								updateBrightness(diffY,DIRECTION_DOWN);
							else
								updateBrightness(-diffY,DIRECTION_UP);
					}
				} else if (event.getPointerCount() == 2 && mTouchFlag == TOUCH_ZOOM) {
          if (isLocked())
            return false;
					float twoFingerDistance=distanceBetweenTwoTouch(event,0,1);

					// Each change of one slop in finger spread sends one zoom step and resets the
					// baseline, so steps chain; with a slop of 16, going from 300 to 320 sends
					// "z_in" and the new baseline is 320.
					if ((twoFingerDistance - mPrimSecStartTouchDistance) > touchSlop){
							mMediaPlayerControlListener.zoomVideo("z_in");
							mPrimSecStartTouchDistance = twoFingerDistance;
					} else if((twoFingerDistance - mPrimSecStartTouchDistance) < -touchSlop){
							mMediaPlayerControlListener.zoomVideo("z_out");
							mPrimSecStartTouchDistance = twoFingerDistance;
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN://Two finger down
        		// A second finger starts a zoom only if no swipe has been settled yet.
        		if(mTouchFlag==TOUCH_NONE){
					mTouchFlag=TOUCH_ZOOM;
					mPrimSecStartTouchDistance = distanceBetweenTwoTouch(event,0,1);
        		}
				break;

			case MotionEvent.ACTION_UP:
				// A stroke that was never settled counts as a tap.
				if (mTouchFlag == TOUCH_NONE){ // Mean user taped without scrolling/swiping/pinching
					toggleControllerView();
				}
				mTouchFlag = TOUCH_NONE;
				// -1 marks that no base is captured; the next settled stroke captures a fresh one.
				mCurVolume = -1;
				mCurBrightness = -1f;
				mCenterLayout.setVisibility(View.GONE);
				// Resumes after a swipe seek unless the user paused playback with the button.
				if (mScrolling) {
					mScrolling=false;
					if (!mIsManualPaused)
						mMediaPlayerControlListener.start();
				}
				break;
		}

		return true;
	}

	/**
	 * Returns the bar, icon and player to the start.
	 */
	public void resetMediaController() {
		mSeekBar.setProgress(0);
		mPauseButton.setImageResource(mPlayIcon);
		mMediaPlayerControlListener.seek(0);
	}

	/**
	 * Also enables or disables the pause button and the seek bar, which carry their own enabled
	 * state.
	 */
	@Override
	public void setEnabled(boolean enabled){
		if (mPauseButton != null)
			mPauseButton.setEnabled(enabled);
		if (mSeekBar != null)
			mSeekBar.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Refreshes the icon so it matches the new listener's play state.
	 */
	public void setMediaPlayerControlListener(MediaControllerView.MediaPlayerControlListener listener){
		mMediaPlayerControlListener = listener;
		togglePausePlay();
	}

	/**
	 * Returns the current position, which the progress loop uses to time its next tick, or 0 when
	 * there is no listener or a drag is in progress. A position of 30000 in a duration of 120000
	 * gives progress 1000 * 30000 / 120000 = 250.
	 */
	public int setSeekProgress(){
		if (mMediaPlayerControlListener == null || mIsDragging)
			return 0;

		int position = mMediaPlayerControlListener.getCurrentPosition();
		int duration = mMediaPlayerControlListener.getDuration();
		if (mSeekBar != null){
			if (duration > 0){
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mSeekBar.setProgress((int) pos);
			}
			int percent = mMediaPlayerControlListener.getBufferPercentage();
			// Scales the buffer percentage by 10 onto the 1000-step bar, so 0 to 100 fills it.
			mSeekBar.setSecondaryProgress(percent * 10);
		}

		if (mEndTime != null)
			mEndTime.setText(stringToTime(duration));
		if (mCurrentTime != null){
			mCurrentTime.setText(stringToTime(position));
			// Once playback is complete, the current time shows zero.
			if(mMediaPlayerControlListener.isComplete())
				mCurrentTime.setText(stringToTime(0));
		}
		mTitleText.setText(mVideoTitle);

		return position;
	}

	public void setVideoTitle(String videoTitle){
		mVideoTitle = videoTitle;
	}

	/**
	 * Shows the text fully opaque and cancels any pending fade, so quick repeated calls keep it
	 * visible. After 500 it fades over 200 and is then set to GONE.
	 */
	public void showInfo(String info){
		mTvInfo.setVisibility(VISIBLE);
		mTvInfo.setAlpha(1f);
		mTvInfo.setText(info);
		mInfoHandler.removeCallbacksAndMessages(null);
		mInfoHandler.postDelayed(new Runnable() {
			public void run() {
				ViewAnimator.putOn(mTvInfo).animate().alpha(0).duration(200).end(new ViewAnimator.Listeners.End() {
					public void onEnd() {
						mTvInfo.setVisibility(GONE);
					}
				});
			}
		},500);
	}

	/**
	 * When the bars already show, this replaces the pending 6000 hide with one due after 100,
	 * through the same message code.
	 */
	public void toggleControllerView(){
		if (!isShowing())
			show();
		else{
			Message msg = mHandler.obtainMessage(HANDLER_ANIMATE_OUT);
			mHandler.removeMessages(HANDLER_ANIMATE_OUT);
			mHandler.sendMessageDelayed(msg, 100);
		}
	}

	/**
	 * Sets the icon from the player's actual state: the pause icon while playing, otherwise the
	 * play icon.
	 */
	public void togglePausePlay(){
		if (mRootView == null || mPauseButton == null || mMediaPlayerControlListener == null)
			return;

		if (mMediaPlayerControlListener.isPlaying())
			mPauseButton.setImageResource(mPauseIcon);
		else
			mPauseButton.setImageResource(mPlayIcon);
	}

	/**
	 * Holds the view weakly, so queued delayed messages don't keep it alive; messages are dropped
	 * once the view is gone or has no listener.
	 */
	private static class ControllerViewHandler extends Handler{
		private final WeakReference<MediaControllerView> mView;

		ControllerViewHandler(MediaControllerView view){
			mView = new WeakReference<MediaControllerView>(view);
		}

		@Override
		public void handleMessage(Message msg){
			MediaControllerView view = mView.get();
			if (view == null || view.mMediaPlayerControlListener == null) return;

			switch (msg.what){
				case HANDLER_ANIMATE_OUT:
					view.hide();
					break;
				case HANDLER_UPDATE_PROGRESS:
					int pos = view.setSeekProgress();
					// Reschedules only while the user is not dragging, the bars show and the
					// player plays; otherwise the loop stops until show() or the end of a drag
					// sends a new message.
					if (!view.mIsDragging && view.mIsShowing && view.mMediaPlayerControlListener.isPlaying()){
						msg = obtainMessage(HANDLER_UPDATE_PROGRESS);
						// Aligns the next tick with the next whole second of playback: at position
						// 12345 the delay is 1000 - 345 = 655.
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
				break;
			}
		}
	}

	/**
	 * Collects options for the controller; all capabilities default to true, the title to empty
	 * and the icons to app drawables. build() stores the anchor and constructs the view, which
	 * casts the context to PlayerActivity and changes its window.
	 */
	public static class Builder{

		private Activity context;
		private ViewGroup anchorView;
		private MediaControllerView.MediaPlayerControlListener mediaPlayerControlListener;
		private SurfaceView surfaceView;

		private boolean canSeekVideo = true;
		private boolean canControlVolume = true;
		private boolean canControlBrightness = true;
		private boolean canMinimize = true;
		private String videoTitle = "";
		@DrawableRes
		private int exitIcon = R.drawable.ic_back;
		@DrawableRes
		private int pauseIcon = R.drawable.ic_pause;
		@DrawableRes
		private int playIcon = R.drawable.ic_play;
		@DrawableRes
		private int lockIcon = R.drawable.ic_lock_open;
		@DrawableRes
		private int unlockIcon = R.drawable.ic_lock;
		@DrawableRes
		private int nextVideoIcon = R.drawable.ic_next;
		@DrawableRes
		private int previousVideoIcon = R.drawable.ic_previous;

		public Builder(@Nullable Activity context){
			this.context = context;
		}

		/**
		 * The controller inflates and shows itself during this call.
		 */
		public MediaControllerView build(@Nullable ViewGroup anchorView){
			this.anchorView = anchorView;
			return new MediaControllerView(this);
		}

		public Builder canControlBrightness(boolean controlBrightness){
			canControlBrightness = controlBrightness;
			return this;
		}

		public Builder canControlVolume(boolean controlVolume){
			canControlVolume = controlVolume;
			return this;
		}

		public Builder canMinimize(boolean canMinimize){
			this.canMinimize = canMinimize;
			return this;
		}

		public Builder canSeekVideo(boolean seekVideo){
			canSeekVideo = seekVideo;
			return this;
		}

		public Builder exitIcon(@DrawableRes int exitIcon){
			this.exitIcon = exitIcon;
			return this;
		}

		public Builder lockIcon(@DrawableRes int lockIcon){
			this.lockIcon = lockIcon;
			return this;
		}

		public Builder nextVideoIcon(@DrawableRes int nextVideoIcon){
			this.nextVideoIcon = nextVideoIcon;
			return this;
		}

		public Builder pauseIcon(@DrawableRes int pauseIcon){
			this.pauseIcon = pauseIcon;
			return this;
		}

		public Builder playIcon(@DrawableRes int playIcon){
			this.playIcon = playIcon;
			return this;
		}

		public Builder previousVideoIcon(@DrawableRes int previousVideoIcon){
			this.previousVideoIcon = previousVideoIcon;
			return this;
		}

		public Builder unlockIcon(@DrawableRes int unlockIcon){
			this.unlockIcon = unlockIcon;
			return this;
		}

		public Builder with(@Nullable Activity context){
			this.context = context;
			return this;
		}

		public Builder withMediaControlListener(@Nullable MediaControllerView.MediaPlayerControlListener mediaPlayerControlListener){
			this.mediaPlayerControlListener = mediaPlayerControlListener;
			return this;
		}

		public Builder withVideoSurfaceView(@Nullable SurfaceView surfaceView){
			this.surfaceView = surfaceView;
			return this;
		}

		public Builder withVideoTitle(String videoTitle){
			this.videoTitle = videoTitle;
			return this;
		}

	}

	/**
	 * An interface that other objects can implement and pass a reference of this
	 * object to allow other objects access MediaControllerView's methods. An example
	 * is a MediaPlayer/VideoView whose MediaPlayer can interact with MediaControllerView
	 * using this interface.
	 */
	public interface MediaPlayerControlListener{

		/**
		 * Receives one of the SCREEN_SIZES strings.
		 */
		void changeScreenSize(String screenSize);

		void exit();

		/**
		 * Called after seek-bar drags and swipe seeks unless playback was paused with the button.
		 */
		void start();

		/**
		 * Pause the MediaPlayer.
		 */
		void pause();

		/**
		 * Positions and durations share one unit; stringToTime formats them as milliseconds.
		 */
		int getDuration();

		/**
		 * Get the current progress of the MediaPlayer.
		 *
		 * @return The current elapsed time of your MediaPlayer
		 */
		int getCurrentPosition();

		/**
		 * Called continuously during seek-bar drags and swipe seeks.
		 */
		void seek(int position);

		boolean isPlaying();

		int getBufferPercentage();

		/**
		 * While this returns true, the current time shows zero.
		 */
		boolean isComplete();

		void minimize();

		void toggleRotateScreen();

		/**
		 * Receives "z_in" when the fingers spread by more than one touch slop and "z_out" when
		 * they close by more than one.
		 */
		void zoomVideo(String type);

		boolean isLandscape();

	}

}
