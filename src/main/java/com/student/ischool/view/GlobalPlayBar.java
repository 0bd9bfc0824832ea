/*
 * A floating audio play bar, kept as one shared instance, that shows the current track's title
 * with play/pause, previous, next and close controls and follows the state of MediaPlayerManager.
 * Callers set the title and the list of track URLs with title and playbuffer, then call show. show
 * registers the bar as the player's listener, finds the playing URL in the list and adds the view
 * through FloatingView. Player callbacks copy the player's status into mPlaystate and refresh the
 * widgets, while button taps turn mPlayIndex into player calls. The collapsed and expanded panels
 * swap through slide animations guarded by mAnimationing.
 */
package com.student.ischool.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.view.FloatingView;
import com.student.ischool.media.MediaPlayerManager;
import com.student.ischool.media.WeikePlayManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GlobalPlayBar implements View.OnClickListener,MediaPlayerManager.MediaPlayerListener{
	private final String TAG = GlobalPlayBar.class.getSimpleName();

	private static  GlobalPlayBar mPlayBar;
	private Context mContext;
	/**
	 * Track URLs in play order; mPlayIndex points into it, and -1 means the player's current URL
	 * is not in the list.
	 */
	private CopyOnWriteArrayList<String> mPlayBuffer;
	private TextView mTitleView;
	private ImageButton mMediaBtn;
	private View mMediaNextBtn;
	private View mMediaPreBtn;
	private View mCloseBtn;
	private View view;
	/**
	 * Last status copied from MediaPlayerManager; it decides the main button's icon and what a tap
	 * on that button does.
	 */
	private MediaPlayerManager.Status mPlaystate;
	private String mTitle;
	private int mPlayIndex;
	FrameLayout.LayoutParams params;
	
	private View mZhankaiView;
	private View mShouqiView;
	private GifImageView mPlayGif;
	/** 是否显示 */
	private boolean mIsShow;
	/**
	 * Set when next is requested while already at the final item; autonextcheck reads it.
	 */
	private boolean mIsLastItem;
	/** 是否正在执行动画 */
	private boolean mAnimationing;
	
	private GlobalPlayBar(Context context){
		mContext=context;
		mPlayBuffer = new CopyOnWriteArrayList<>();
		initFloatView();
	}

	/**
	 * Builds the instance on the first call only, so a Context passed later is ignored; title and
	 * playbuffer return this same instance for chaining.
	 */
	public  static GlobalPlayBar with(Context context){
		if(mPlayBar==null){
			mPlayBar=new GlobalPlayBar(context);
		}
		return mPlayBar;
	};
	
	private void initFloatView() {
		view = LayoutInflater.from(mContext).inflate(R.layout.playbar, null);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.BOTTOM | Gravity.RIGHT;
		params.bottomMargin=UItools.dip2px(mContext, 83);
		view.setBackgroundColor(0x00000000);
		view.setVisibility(View.VISIBLE);
		
		mShouqiView = view.findViewById(R.id.shouqi);
		mZhankaiView = view.findViewById(R.id.zhankai);
		mTitleView = (TextView) view.findViewById(R.id.title);

		mMediaPreBtn=view.findViewById(R.id.mediapre);
		mMediaNextBtn=view.findViewById(R.id.medianext);
		mCloseBtn=view.findViewById(R.id.close);
		mMediaBtn=(ImageButton)view.findViewById(R.id.mediabtn);
		mPlayGif = (GifImageView) view.findViewById(R.id.playgif);

		mMediaBtn.setOnClickListener(this);
		mMediaNextBtn.setOnClickListener(this);
		mMediaPreBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		// The collapsed panel is clickable as a whole, and tapping it expands the bar.
		mShouqiView.setOnClickListener(this);
	}
	
	public GlobalPlayBar title(String title) {
		mTitle = title;
		return mPlayBar;
	}
	
	public GlobalPlayBar playbuffer(List<String> playBuffer) {
		// The entries are copied in, but mPlayIndex is recomputed only on the next show.
		mPlayBuffer.clear();
		mPlayBuffer.addAll(playBuffer);
		return mPlayBar;
	}
	
	/**
	 * Once the end of the list has been reached and playback has completed, this asks for the next
	 * track again; a track starts only if mPlayIndex is now below the last index, for example
	 * after playbuffer supplied a longer list.
	 */
	public void autonextcheck(){
		if(mIsLastItem&&mPlaystate==MediaPlayerManager.Status.COMPLETED){
			this.onClick(mMediaNextBtn);
		}
	}

	/**
	 * 展示floatingView
	 */
	public void show(){
		if(mIsShow)return;//防止多次触发
		MediaPlayerManager.getInstance(mContext).setListener(this);//只应该有一个播放监听者
		mPlaystate = MediaPlayerManager.getInstance(mContext).getPlayState();
		// indexOf gives -1 when the playing URL is not in the list; previous then does nothing and
		// next starts item 0. Example: in [a,b,c] with b playing this gives 1, so both arrows are
		// enabled.
		mPlayIndex = mPlayBuffer.indexOf(MediaPlayerManager.getInstance(mContext).getPlayUrl());
		updateView();
		FloatingView.get().add(view).layoutParams(params);
		mIsShow = true;
	}
	
	/**
	 * 隐藏floatingView
	 */
	public void hide(){
		AspLog.v(TAG, "globalplaybar hide");
		// From here the bar gets no player callbacks until show registers it again.
		MediaPlayerManager.getInstance(mContext).removeListener(this);
		FloatingView.get().remove();
		mIsShow = false;
	}
	
	private void updateView(){
		// The widget changes run from the view's message queue, and the fields are read when the
		// runnable runs, not when it is posted.
		view.post(new Runnable() {
			@Override
			public void run() {
				mTitleView.setText(mTitle);
				mMediaPreBtn.setEnabled(mPlayIndex != 0);//第一首，上一首不能用
				// With an empty list both sides are -1, so next is disabled; with three items next
				// is disabled only at index 2.
				mMediaNextBtn.setEnabled(mPlayIndex != mPlayBuffer.size()-1);//最后一首，下一首不能用
				// Statuses not listed leave the icon and the GIF as they are.
				switch(mPlaystate){
				case STARTED:

					mMediaBtn.setImageResource(R.drawable.media_pause);
					if(mPlayGif.getDrawable() instanceof GifDrawable)
					((GifDrawable)mPlayGif.getDrawable()).start();
					break;
				case ERROR:
				case COMPLETED:
				case STOPPED:
				case PAUSED:
					mMediaBtn.setImageResource(R.drawable.media_play);
					if(mPlayGif.getDrawable() instanceof GifDrawable)
					((GifDrawable)mPlayGif.getDrawable()).stop();
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(mMediaNextBtn == v){
			// Example: with 3 items at index 1, next moves to 2 and starts it from position 0; at
			// index 2 it only sets mIsLastItem.
			if(mPlayIndex<mPlayBuffer.size()-1){
				mPlayIndex++;//注意自增自减的是播放的项，而不是列表
				MediaPlayerManager.getInstance(mContext).startPlayAudioPlayer(mPlayBuffer.get(mPlayIndex), 0);
			}
			else{
				mIsLastItem=true;
			}
		}else if(mMediaPreBtn == v){
			if(mPlayIndex>0){
				mPlayIndex--;//注意自增自减的是播放的项，而不是列表
				MediaPlayerManager.getInstance(mContext).startPlayAudioPlayer(mPlayBuffer.get(mPlayIndex), 0);
			}
		}else if(mMediaBtn == v){
			// The tap acts on the cached mPlaystate. It resumes after an error, stop or pause,
			// pauses while started, and replays the current item after completion if mPlayIndex is
			// in range. The icon changes only when the player's callback arrives.
			if(mPlaystate==MediaPlayerManager.Status.ERROR||mPlaystate == MediaPlayerManager.Status.STOPPED||mPlaystate==MediaPlayerManager.Status.PAUSED){
				MediaPlayerManager.getInstance(mContext).startPlay();
			}
			else if(mPlaystate == MediaPlayerManager.Status.STARTED){
				MediaPlayerManager.getInstance(mContext).pausePlay();
			}
			else if(mPlaystate == MediaPlayerManager.Status.COMPLETED && mPlayIndex >= 0 && mPlayIndex < mPlayBuffer.size()){
				MediaPlayerManager.getInstance(mContext).startPlayAudioPlayer(mPlayBuffer.get(mPlayIndex), 0);
			}
		}else if(mCloseBtn == v){
			// Hides the bar before closing playback through WeikePlayManager.
			hide();
			WeikePlayManager.getInstance(mContext).close();
		}else if(mShouqiView == v){
			showZhankai();
		}
	}

	@Override
	public void onPlaying(String playurl, long postion) {
		// Progress and buffering callbacks only refresh mPlaystate and do not redraw.
		mPlaystate = MediaPlayerManager.getInstance(mContext).getPlayState();
	}

	@Override
	public void onPlayError(String playurl) {
		mPlaystate = MediaPlayerManager.getInstance(mContext).getPlayState();
		updateView();
	}

	@Override
	public void onPlayFinish(String playurl) {
		mPlaystate = MediaPlayerManager.getInstance(mContext).getPlayState();
		updateView();
		//放完了后自动跳转到下一首
		this.onClick(mMediaNextBtn);
	}

	@Override
	public void onPlayStop(String playurl) {
		mPlaystate = MediaPlayerManager.getInstance(mContext).getPlayState();
		updateView();
	}

	@Override
	public void onPlayStart(String playurl, int duration) {
		mPlaystate = MediaPlayerManager.getInstance(mContext).getPlayState();
		updateView();
	}

	@Override
	public void onPlayBuffer(String playurl, int percent) {
		mPlaystate = MediaPlayerManager.getInstance(mContext).getPlayState();
	}

	@Override
	public void onPlayPause(String playurl) {
		mPlaystate = MediaPlayerManager.getInstance(mContext).getPlayState();
		updateView();
	}
	
	/**
	 * Makes the expanded panel visible and slides it in; the collapsed panel is hidden only when
	 * the animation ends, and calls during an animation are ignored.
	 */
	public void showZhankai(){
		if(mAnimationing){
			return;
		}
		final Animation  litle = AnimationUtils.loadAnimation (mContext, R.anim.push_left_in);  
		litle.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mAnimationing = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimationing = false;
				mZhankaiView.setVisibility(View.VISIBLE);
				mShouqiView.setVisibility(View.GONE);
			}
		});
		mZhankaiView.setVisibility(View.VISIBLE);
		mZhankaiView.startAnimation(litle);
	}
	
	public void showShouqi(){
		if(mAnimationing){
			return;
		}
		// Also skipped when the bar is shown and already collapsed.
		if(mIsShow && mShouqiView.getVisibility() == View.VISIBLE){//防止多次触发
			return;
		}
		final Animation	  litle = AnimationUtils.loadAnimation (mContext, R.anim.push_right_out);  
		litle.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mAnimationing = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimationing = false;
				mShouqiView.setVisibility(View.VISIBLE);
				mZhankaiView.setVisibility(View.GONE);
			}
		});
		// The expanded panel slides out and is set GONE only in onAnimationEnd, when the collapsed
		// panel becomes visible.
		mZhankaiView.startAnimation(litle);
	}
}
