/*
 * Lays out a title, a TimelinePlayer that is screen-wide and as tall as the space left below it,
 * and, after the first layout pass, a progress bar, a save tip and a play button placed from the
 * player's surface position. titleView and player stay null until setVideoBeans runs, and the
 * other three children stay null until the layout callback after it. onInterceptTouchEvent and
 * onTouchEvent share downX, lastX and dragging. Crossing the touch slop pauses video and music and
 * reports scrolling, and each further move then seeks. The playing flag holds the user's choice,
 * and the release handler and the seek-complete listener use it to restart playback.
 */
package com.elnenor.video.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.GradientProgressBar;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.video.bean.VideoBean;

import app.theme.ThemeColors;
import image.zoom.TimelinePlayer;
import image.zoom.ZoomListeners;
import image.zoom.ZoomMatrix;

import java.io.IOException;
import java.util.List;

/**
 * Full-screen video preview: a TimelinePlayer plays the clip list while an optional MediaPlayer
 * keeps the music aligned with the timeline. Horizontal drags scrub the timeline. Child views are
 * built in setVideoBeans, not in the constructor.
 */
public class VideoPreviewContainer extends RelativeLayout implements View.OnClickListener
{
	private int lastX;
	private int downX;
	private int downY;
	private int touchSlop;
	private boolean dragging;
	private boolean uiEnabled;
	/**
	 * Read once from ShareData. viewHeight starts equal to it, but initHandler replaces it in the
	 * constructor.
	 */
	private int screenWidth = ShareData.m_screenWidth;
	private int viewHeight  = screenWidth;
	/**
	 * Set in the layout callback to a square of side screenWidth starting at the player's top. A
	 * tap outside it does not toggle playback.
	 */
	private RectF touchArea = new RectF();
	private TextView      saveTipView;
	private ImageView     playButton;
	/**
	 * Starts true because the player is set to autoplay. It tracks the user's choice and stays
	 * true during a drag, so lifting the finger resumes.
	 */
	private boolean       playing = true;
	/**
	 * Read from the player in the layout callback. seekByRatio clamps positions to the range 0 to
	 * this value.
	 */
	private long          totalDuration;
	private TimelinePlayer           player;
	private MediaPlayer              mediaPlayer;
	private String                   musicPath;
	private TextView                 titleView;
	private GradientProgressBar      progressBar;
	private List<VideoBean>          videoBeans;
	private ContainerListener        listener;
	/**
	 * The last alpha the fade animator reached. A new fade starts from here, so an interrupted
	 * fade-in reverses smoothly instead of jumping.
	 */
	private float                    animatedAlpha = 0;
	private Handler                  handler;
	/**
	 * Makes onVideoStart start the music only once. Later restarts go through onVideoEnd and the
	 * seek-complete listener.
	 */
	private boolean                  playStarted;
	/**
	 * Filled in by onPrepared and 0 before that. onPositionChanged clamps music seeks to it.
	 */
	private int musicDuration;
	private ObjectAnimator      alphaAnimator;
	/**
	 * Set just before a running fade is cancelled. cancel() runs the end listener, which then
	 * skips scheduling the hide and clears this flag again.
	 */
	private boolean animationCancelled;
	private boolean animating;

	public VideoPreviewContainer(@NonNull Context context)
	{
		this(context, null);
	}

	public Bitmap getCurFrame()
	{
		if(player != null)
			return player.getFrame();
		return null;
	}

	public int getGLViewHeight()
	{
		if(player != null)
			return player.getViewHeight();
		return viewHeight;
	}

	public int getGLViewWidth()
	{
		if (player != null)
			return player.getViewWidth();
		return screenWidth;
	}

	public float getLeftRatio()
	{
		if(player != null)
			return player.getLeftRatio();
		return 0;
	}

	public float getTopRatio()
	{
		if(player != null)
			return player.getTopRatio();
		return 0;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// uiEnabled becomes true only once the player's surface exists, so the code below can use
		// player without a null check.
		if(!uiEnabled)
			return super.onInterceptTouchEvent(event);
		boolean eventHandled = false;
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				downX = (int) event.getX();
				lastX = downX;
				downY = (int) event.getY();
				dragging = false;
			}
			break;
			// Reached only when no drag was intercepted, because once this method returns true the
			// later events go straight to onTouchEvent.
			case MotionEvent.ACTION_UP:
			{
				lastX = 0;
				downY = downX = 0;
				dragging = false;
				if(listener != null)
					listener.onScrollingChanged(true);
			}
			break;
			case MotionEvent.ACTION_MOVE:
			{
				int x = (int) event.getX();
				int y = (int) event.getY();
				// This measures total travel from the down point, as onTouchEvent does.
				if(Math.abs(x - downX) > touchSlop)//是否可以拖拽
				{
					dragging = true;
					player.pause();
					if(mediaPlayer != null && mediaPlayer.isPlaying())
						mediaPlayer.pause();
					if(listener != null)
					{
						listener.onScrollingChanged(false);
					}
				}
				lastX = x;
			}
			break;
		}
		// Returning true after the slop is crossed takes the gesture away from children such as
		// the play button, and onTouchEvent carries on the drag.
		if(dragging || super.onInterceptTouchEvent(event))
			eventHandled = true;
		return eventHandled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!uiEnabled)
			return super.onTouchEvent(event);
		boolean eventHandled = false;
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				downX = (int) event.getX();
				lastX = downX;
				downY = (int) event.getY();
				dragging = false;
			}
			break;
			case MotionEvent.ACTION_UP:
			{
				// An up event without a drag is a tap, and it toggles playback only inside
				// touchArea.
				if (!dragging)
				{
					if (touchArea.contains(event.getX(), event.getY()))
					{
						togglePlayback();
					}
				}
				else
				{
					// After a drag, video and music restart only if the user had not paused before
					// the drag. The bar then fades out.
					if (playing)
					{
						if(!player.isPlaying())
							player.play();
						if(mediaPlayer != null && !mediaPlayer.isPlaying())
							mediaPlayer.start();
					}
					animateProgressAlpha(false);
				}
				if (listener != null)
				{
					listener.onScrollingChanged(true);
				}
				lastX = 0;
				downY = downX = 0;
				dragging = false;
			}
			break;
			case MotionEvent.ACTION_MOVE:
			{
				int x = (int) event.getX();
				int y = (int) event.getY();
				// The movement since the previous move event, not since the down event, so each
				// event seeks only by its own step.
				int disX = x - lastX;
				// This check runs on every move, so every move beyond the slop repeats the pause,
				// the fade-in and the scrolling report.
				if (Math.abs(x - downX) > touchSlop)
				{
					dragging = true;
					player.pause();
					if(progressBar != null)
						animateProgressAlpha(true);
					if(mediaPlayer != null && mediaPlayer.isPlaying())
						mediaPlayer.pause();
					if (listener != null)
					{
						listener.onScrollingChanged(false);
					}
				}
				if (dragging)
				{
					// Dragging half the view width moves by the whole duration. With width 1080,
					// disX 54 gives ratio 54/540 = 0.1, so 30000 ms of content moves forward 3000
					// ms.
					seekByRatio(disX * 1.0F / (getWidth() / 2));
				}
				lastX = x;
			}
			break;
		}
		if (dragging || super.onTouchEvent(event))
			eventHandled = true;
		return eventHandled;
	}

	public void setSaveTipVisibility(boolean visibility)
	{
		if (visibility)
		{
			saveTipView.setVisibility(View.VISIBLE);
		}
		else
		{
			saveTipView.setVisibility(View.GONE);
		}
	}

	public void setTitleTip(String title)
	{
		titleView.setText(title);
	}

	public void setUIEnable(boolean enable)
	{
		uiEnabled = enable;
	}

	public void setVideoBeans(List<VideoBean> videoBeans)
	{
		// Null or empty input does nothing. Music is used only when the first bean has both a path
		// and a non-zero musicDuration.
		if(videoBeans == null || videoBeans.size() <= 0)
			return;
		this.videoBeans = videoBeans;
		VideoBean videoBean = videoBeans.get(0);
		if(!TextUtils.isEmpty(videoBean.musicPath) && videoBean.musicDuration != 0)
			this.musicPath = videoBean.musicPath;
		// initViews must run first, because initPlayer configures the player that initViews
		// creates.
		initViews();
		initPlayer();
	}

	public void setVideoContainerListener(ContainerListener listener)
	{
		this.listener = listener;
	}

	public VideoPreviewContainer(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public VideoPreviewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initHandler();
	}

	private void cancelAnimator()
	{
		if(alphaAnimator != null)
		{
			alphaAnimator.removeAllListeners();
			alphaAnimator.removeAllUpdateListeners();
			alphaAnimator = null;
		}
		animating = false;
	}

	private void cancelHideTip()
	{
		handler.removeMessages(1);
	}

	private void initHandler()
	{
		int statusBarHeight = 0;
		if(ShareData.m_HasNotch)
			statusBarHeight = ShareData.m_realStatusBarHeight;
		// Usable height is the real screen height, minus the status bar only on notched screens,
		// minus a scaled 707 for the title and the controls.
		viewHeight = ShareData.m_screenRealHeight - statusBarHeight - ScreenScaleUtils.scaleByWidth1920Ratio(707);
		setClickable(true);
		handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// Message 1 comes from scheduleHideTip. It fades the bar out unless a drag is
				// showing it.
				if(msg.what == 1)
				{
					if(!dragging)
						animateProgressAlpha(false);
				}
				return true;
			}
		});
	}

	private void initPlayer()
	{
		if(videoBeans == null || videoBeans.size() <= 0)
			return ;
		player.setPlayCallBack(new TimelinePlayer.PlayCallBack()
		{
			@Override
			public void onVideoStart(int id)
			{
				// Starts the music at the first valid clip start only. Later starts are handled by
				// playStarted and the seek-complete listener.
				if(id >= 0 && id < videoBeans.size() && mediaPlayer != null && !playStarted)
				{
					playStarted = true;
					mediaPlayer.start();
				}
			}

			@Override
			public void onVideoEnd(int id)
			{
				// At the end of the last clip the music is rewound to 0, so music and timeline
				// loop together.
				if(id == videoBeans.size() - 1 && mediaPlayer != null)
				{
					if(!mediaPlayer.isPlaying())
						mediaPlayer.start();
					mediaPlayer.seekTo(0);
				}
			}

			@Override
			public void onPositionChanged(int id, long currentPosition)
			{
				if(id >= 0 && id < videoBeans.size() && mediaPlayer != null)
				{
					// Follows the timeline position with a music seek, clamped to the track. With
					// musicDuration 20000 and position 25000 this seeks to 19998, and a negative
					// position seeks to 0.
					if (currentPosition > musicDuration)
						mediaPlayer.seekTo(musicDuration - 2);
					else if(currentPosition < 0)
						mediaPlayer.seekTo(0);
					else
						mediaPlayer.seekTo((int) currentPosition);
				}
			}
		});
		player.setPlayRatio(videoBeans.get(0).video_ratio);
		player.setAutoPlay(true);
		player.setVideoInfoList(videoBeans.toArray(new VideoBean[videoBeans.size()]));
		// Indexed in parallel with videoBeans, so the player's list must hold one entry per bean
		// in the same order.
		List<ZoomMatrix> modelInfos = player.getVideoInfos();
		for(int i = 0; i < videoBeans.size(); i++)
		{
			VideoBean videoBean = videoBeans.get(i);
			if(videoBean.texMatrix != null)
				modelInfos.get(i).baseMatrix = videoBean.texMatrix;
			if(videoBean.mvpMatrix != null)
				modelInfos.get(i).matrix = videoBean.mvpMatrix;
			// Filter and beauty data are copied only for beans whose isFinish is false. The
			// matrices above are copied for every bean.
			if(!videoBean.isFinish)
			{
				modelInfos.get(i).colorFilterRes = videoBean.filterRes;
				modelInfos.get(i).beautyData = videoBean.mBeautyData;

			}
		}
		player.setValueListener(new ZoomListeners.ValueListener()
		{
			@Override
			public void onValueChanged(float value, boolean isUser)
			{
				progressBar.setRate(value);
				if(listener != null)
					listener.onProgress(value);
			}
		});
		// Touch handling stays off until the surface exists, unless setUIEnable turns it on
		// earlier.
		player.setonCreateSurfaceListener(new TimelinePlayer.OnCreateSurfaceListener() {
			@Override
			public void onSurfaceCreated()
			{
				uiEnabled = true;
			}
		});
		if(!TextUtils.isEmpty(musicPath))
			prepareMediaPlayer();
	}

	/**
	 * Listeners are attached only when the MediaPlayer is created. reset() lets an existing
	 * instance take a new source. prepare() blocks the caller. An IOException is logged, and the
	 * player is released and set to null.
	 */
	private void prepareMediaPlayer()
	{
		if(TextUtils.isEmpty(musicPath))
			return;
		if(mediaPlayer == null)
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setVolume(1, 1);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mediaPlayer)
				{
					// seekTo(0) also fires onSeekComplete, which restarts the music if playing is
					// still true.
					mediaPlayer.seekTo(0);
					if(!mediaPlayer.isPlaying())
					{
						mediaPlayer.start();
						mediaPlayer.pause();
					}
				}
			});
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
			{
				@Override
				public void onSeekComplete(MediaPlayer mp)
				{
					// Runs after every finished seek, including those from onPositionChanged, and
					// keeps the music going while the user wants playback.
					if(playing && !mediaPlayer.isPlaying())
						mediaPlayer.start();
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mediaPlayer)
				{
					musicDuration = mediaPlayer.getDuration();
				}
			});
		}
		try
		{
			mediaPlayer.reset();
			mediaPlayer.setDataSource(musicPath);
			mediaPlayer.prepare();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void initViews()
	{
		ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
		touchSlop = viewConfiguration.getScaledTouchSlop();
		titleView = new TextView(getContext());
		titleView.setId(R.id.video_preview_title);
		titleView.setText(R.string.video_preview_title);
		titleView.setTextColor(ThemeColors.getBlack());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		titleView.setGravity(Gravity.CENTER);
		LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenScaleUtils.scaleByWidth1920Ratio(132));
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(titleView, titleParams);
		player = new TimelinePlayer(getContext(), true);
		player.setBackgroundColor(ThemeColors.getWhite());
		player.setViewSize(screenWidth, viewHeight);
		LayoutParams playerParams = new LayoutParams(screenWidth, viewHeight);
		playerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		playerParams.addRule(RelativeLayout.BELOW, R.id.video_preview_title);
		addView(player, playerParams);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The listener removes itself so this runs only once. It must run after layout
				// because the positions depend on the player's top and its surface.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				progressBar = new GradientProgressBar(getContext());
				LayoutParams progressParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(6));
				// Puts the bar right under the surface: the player's top plus the surface's offset
				// and height.
				progressParams.topMargin = player.getSurfaceTop() + player.getSurfaceHeight() + player.getTop();
				progressBar.setAlpha(0);
				addView(progressBar, progressParams);
				saveTipView = new TextView(getContext());
				saveTipView.setText(R.string.video_preview_save_tip);
				saveTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				saveTipView.setTextColor(0xff535353);
				LayoutParams saveParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				saveParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				saveParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				saveParams.bottomMargin = ShareData.getRealPixel_720P(328);
				addView(saveTipView, saveParams);
				saveTipView.setVisibility(GONE);
				playButton = new ImageView(getContext());
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_play);
				playButton.setImageBitmap(bitmap);
				playButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						togglePlayback();
					}
				});
				LayoutParams playParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				playParams.addRule(CENTER_HORIZONTAL);
				// Centres the button on the surface. With top 132, surfaceTop 100, surfaceHeight
				// 800 and a 120 px bitmap, this gives 132 + 100 + 400 - 60 = 572.
				playParams.topMargin = player.getTop() + player.getSurfaceTop() + (player.getSurfaceHeight() / 2) - (bitmap.getHeight() / 2);
				addView(playButton, playParams);
				playButton.setVisibility(GONE);
				totalDuration = player.getTotalDuration();
				touchArea.set(0, player.getTop(), screenWidth, player.getTop() + screenWidth);
			}
		});
	}

	private void pauseMusic()
	{
		if(mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	private void pausePlayer()
	{
		if(player != null && player.isPlaying())
			player.pause();
	}

	private void resumeMusic()
	{
		if (mediaPlayer != null && !mediaPlayer.isPlaying())
			mediaPlayer.start();
	}

	private void resumePlayer()
	{
		if (player != null && !player.isPlaying())
			player.play();
	}

	private void scheduleHideTip()
	{
		handler.sendEmptyMessageDelayed(1, 1500);
	}

	private void togglePlayback()
	{
		// The listener can veto a toggle. With no listener the toggle always goes ahead. The new
		// state is reported after the change.
		boolean canToggle = listener != null ? listener.canToggle() : true;
		if(!canToggle)
			return;
		if(playing)
			pause();
		else
			play();
		if(listener != null)
			listener.onPlayStateChanged(playing);
	}

	@Override
	public void onClick(View view)
	{

	}

	public void pause()
	{
		// The playing guard makes repeat calls do nothing. Pausing shows the play button and fades
		// the bar in, and the finished fade-in schedules the hide.
		if(playing)
		{
			playing = false;
			if(playButton != null && playButton.getVisibility() != View.VISIBLE)
				playButton.setVisibility(View.VISIBLE);
			if(progressBar != null)
				animateProgressAlpha(true);
			pauseMusic();
			pausePlayer();
		}
	}

	public void play()
	{
		// The mirror of pause: it hides the play button, fades the bar out, then resumes music and
		// video.
		if(!playing)
		{
			playing = true;
			if(playButton != null && playButton.getVisibility() != View.GONE)
				playButton.setVisibility(View.GONE);
			if(progressBar != null)
				animateProgressAlpha(false);
			resumeMusic();
			resumePlayer();
		}
	}

	public void setTitleDelayed(final String title)
	{
		// Runs 1500 ms later on the view's queue. Each call posts its own runnable, so the last
		// one posted sets the text.
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				titleView.setText(title);
			}
		}, 1500);
	}

	public void release()
	{
		if(mediaPlayer != null)
		{
			// stop and reset run only while the music is playing. release runs in every case, and
			// the field is cleared so later calls skip the music.
			if(mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(player != null)
		{
			player.stopPlay();
			player.release();
			player = null;
		}
		// Clearing the listener stops callbacks such as onProgress from reaching the owner after
		// release.
		listener = null;
	}

	private void seekByRatio(float ratio)
	{
		// Adds the offset and clamps it. With totalDuration 30000, position 28000 and ratio 0.2,
		// 28000 + 6000 = 34000 becomes 30000, and the bar rate is 1.0.
		long sub = (long) (ratio * totalDuration);
		long curPos = player.getCurrentPosition() + sub;
		if(curPos < 0)
			curPos = 0;
		else if(curPos > totalDuration)
			curPos = totalDuration;
		player.seekTo(curPos);
		progressBar.setRate(1.0F * curPos / totalDuration);
	}

	/**
	 *
	 * @param anim 动画参数，true为展开动画,false为隐藏动画
	 */
	private void animateProgressAlpha(final boolean anim)
	{
		// Interrupts a running fade so the new one starts from animatedAlpha, and drops any
		// pending hide message.
		if (animating && alphaAnimator != null)
		{
			animationCancelled = true;
			alphaAnimator.cancel();
			cancelAnimator();
			cancelHideTip();
		}
		if(anim)
		{
			// A fade-in takes 200 ms and a fade-out 350 ms. When a fade-in ends with no drag and
			// no cancel, the bar hides again 1500 ms later.
			alphaAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", new float[]{animatedAlpha, 1});
			alphaAnimator.setDuration(200);
		}
		else
		{
			alphaAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", new float[]{animatedAlpha, 0});
			alphaAnimator.setDuration(350);
		}
		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				animatedAlpha = ((float)valueAnimator.getAnimatedValue());
				progressBar.setAlpha(animatedAlpha);
			}
		});
		alphaAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The fields are cleared here so the next call creates a new animator instead of
				// reusing this one.
				animating = false;
				cancelAnimator();
				if (anim && !dragging && !animationCancelled)
				{
					scheduleHideTip();
				}
				animationCancelled = false;
			}
		});
		alphaAnimator.start();
	}

	public interface ContainerListener
	{
		public void onProgress(float ratio);
		public void onPlayStateChanged(boolean playing);
		public boolean canToggle();
		/**
		 * Called with false when a drag starts and with true when the finger lifts.
		 */
		public void onScrollingChanged(boolean started);
	}
}
