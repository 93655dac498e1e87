/*
 * Plays the video whose path arrives as the "video_path" extra on a SurfaceView. Each time the
 * surface is created, play builds a new MediaPlayer, prepares it asynchronously, then starts it
 * and seeks to the saved position. Surface loss and onPause save that position. Tapping the video
 * toggles pause and resume and the overlay icon, tracked by isPlaying. An error before preparation
 * ends closes the screen; an error after it restarts playback from 0.
 */
package com.normero.teacher.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.teacher.R;

/**
 * 功能:播放视频
 */
@SuppressWarnings("deprecation")
public class PlayVideoActivity extends BaseActivity  {

	SurfaceView sv_video;

	ImageView iv_pause;

	private MediaPlayer mediaPlayer;

	private String videoPath;

	private SurfaceHolder svHolder;
	
	/**
	 * Position in milliseconds saved when the surface goes away or the screen pauses, used as the
	 * start point when the surface is created again.
	 */
	private int currentPosition = 0;
	
	/**
	 * The user-facing play state: true at the start because playback begins by itself, and false
	 * after completion so the next tap resumes.
	 */
	private boolean isPlaying = true;

	/** 当前的播放器已准备好：之后的出错从头重播，准备时出错则无法播放 */
	private boolean prepared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);
		sv_video = (SurfaceView) findViewById(R.id.sv_video);
		iv_pause = (ImageView) findViewById(R.id.iv_pause);
		videoPath = getIntent().getStringExtra("video_path");

		svHolder = sv_video.getHolder();
		svHolder.addCallback(callback); // 回调接口
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			svHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		sv_video.setOnClickListener(svClick);

	}

	/**
	 * 播放
	 * 
	 * @param msec 开始播放的位置（毫秒）
	 */
	protected void play(final int msec) {
		try {
			// 界面重建时换新的播放器，旧的先释放
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			// Cleared for each new player so an error during its preparation is treated as
			// unplayable.
			prepared = false;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setDisplay(svHolder);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					mediaPlayer.start();
					// Starts and then jumps to msec; with 0 playback runs from the beginning.
					mediaPlayer.seekTo(msec);
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					iv_pause.setImageResource(R.drawable.btn_video_play);
					iv_pause.setVisibility(View.VISIBLE);
					isPlaying = false;
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (!prepared) {
						cannotPlay();
						// Returning true marks the error as handled, so no completion callback
						// follows.
						return true;
					}
					play(0);
					isPlaying = false;
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			cannotPlay();
		}
	}

	/** 视频无法打开或解码：提示后关闭界面 */
	private void cannotPlay() {
		// Releasing and nulling the player lets onDestroy skip it.
		mediaPlayer.release();
		mediaPlayer = null;
		ToastUtil.showShortMessage(me, "视频无法播放");
		finish();
	}

	private View.OnClickListener svClick  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isPlaying) {
				iv_pause.setImageResource(R.drawable.btn_video_play);
				iv_pause.setVisibility(View.VISIBLE);
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					ToastUtil.showShortMessage(me, "暂停播放");
				}
			}else {
				iv_pause.setImageResource(R.drawable.btn_video_stop);
				iv_pause.setVisibility(View.GONE);
				// After completion, start on the same player plays from the beginning again.
				mediaPlayer.start();
				ToastUtil.showShortMessage(me, "继续播放");
			}
			// The flag flips only after both branches have run, so each tap moves between the two
			// states.
			isPlaying = !isPlaying;
		}
	};

	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// A stopped player cannot start again without preparing, so surfaceCreated builds a
			// new one through play at the saved position.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				currentPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			play(currentPosition);

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}
	};

	@Override
	protected void onPause() {
		// Only a player that is playing has its position saved; a paused one keeps the earlier
		// value.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			currentPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.seekTo(currentPosition);
			mediaPlayer.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the player if needed and always releases it, freeing its media resources with the
		// screen.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
		super.onDestroy();
	}
}
