/*
 * Shows a chat-style conversation and plays voice entries on tap. An entry whose publish field is
 * "1" uses the left layout with the teacher's name and photo from the config; any other value uses
 * the right layout with the entry's own name and photo. An entry with empty content shows a voice
 * bar, and tapping it runs playVoice. playVoice uses one static MediaPlayer and plays a cached
 * file if one exists, else streams the remote path.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.ExternalOverFroyoUtils;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.RequestManager;
import com.normero.teacher.R;
import com.normero.teacher.activity.SeeMsgInfoActivity;
import com.normero.teacher.model.ScanAllMsgInfo;
import com.normero.teacher.utils.PlayVoiceThread;

import java.io.File;
import java.io.IOException;

public class SeeMsgInfoAdapter extends BaseListAdapter<ScanAllMsgInfo> {
	/**
	 * Static, so every adapter instance shares one player. It is created on the first tap and
	 * reset before each new source.
	 */
	public static MediaPlayer player;
	private String path;
	private IConfig mConfig;
	private SeeMsgInfoActivity activity;
	/**
	 * Cleared in onPrepared and set again in onCompletion; playVoice does nothing while it is
	 * false.
	 */
	private boolean isPlayed = true;

	public SeeMsgInfoAdapter(Activity context, SeeMsgInfoActivity activity,
			IConfig config) {
		super(context);
		this.activity = activity;
		this.mConfig = config;
	}

	/**
	 * Type codes returned by getItemViewType. ListView keeps a recycle pool per code, so a left
	 * row is never reused as a right one.
	 */
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	@Override
	public int getItemViewType(int position) {
		ScanAllMsgInfo entity = mList.get(position);
		return entity.publish.equals("1") ? IMsgViewType.IMVT_COM_MSG
				: IMsgViewType.IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both IMsgViewType codes, since each returned type must be below this count.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ScanAllMsgInfo entity = mList.get(position);
		String isComMsg = entity.publish;

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if (isComMsg.equals("1")) {
				convertView = mContext.getLayoutInflater().inflate(
						R.layout.item_chart_listview_left, null);
			} else {
				convertView = mContext.getLayoutInflater().inflate(
						R.layout.item_chart_listview_right, null);
			}
			holder.userHead = (ImageView) convertView
					.findViewById(R.id.iv_userHead);
			holder.messageChat = (TextView) convertView
					.findViewById(R.id.tv_message_chat);
			holder.layoutVoice = convertView.findViewById(R.id.layout_voice);
			holder.tvVoiceTime = (TextView) convertView
					.findViewById(R.id.tv_voice_time);
			holder.ivVoiceMark = (ImageView) convertView
					.findViewById(R.id.iv_voice_mark);
			holder.sendtimeChat = (TextView) convertView
					.findViewById(R.id.tv_sendtime_chat);
			holder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_userName);
			holder.progress=(ProgressBar) convertView.findViewById(R.id.iv_progress);
			holder.ivFalid=(ImageView) convertView.findViewById(R.id.iv_falid);
			holder.isComMsg = isComMsg;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Example: publish "1" shows the teacherPetName config value and the LOCAL_PROTRAIT_PATH
		// photo, with the teacher drawable as fallback. Any other value shows realname and
		// stuheadphoto, with the default photo as fallback.
		if (isComMsg.equals("1")) {
			holder.tvUserName.setText(mConfig.getString("teacherPetName", ""));
			String teaPhotoUrl = mConfig.getString("LOCAL_PROTRAIT_PATH", "");
			setPhoto(teaPhotoUrl, R.drawable.photo_teacher, holder);
		} else {
			holder.tvUserName.setText(entity.realname);
			setPhoto(entity.stuheadphoto, R.drawable.default_photo, holder);
		}

		// Empty content marks a voice message. The bar shows the length followed by two
		// apostrophes, so a soundlength of 5 shows 5''.
		if (StringUtils.isEmpty(entity.content)) {
			holder.layoutVoice.setVisibility(View.VISIBLE);
			holder.messageChat.setVisibility(View.GONE);
			holder.tvVoiceTime.setText(entity.soundlength + "''");
		} else {
			holder.layoutVoice.setVisibility(View.GONE);
			holder.messageChat.setVisibility(View.VISIBLE);
			holder.messageChat.setText(entity.content);
		}
		// 消息未提交完成时显示进度条
		if (entity.isCommited) {
			holder.progress.setVisibility(View.GONE);
		} else {
			holder.progress.setVisibility(View.VISIBLE);
		}
		
		holder.sendtimeChat.setText(entity.createtime);

		// The listener is replaced on every bind so it always plays the entry now in this row.
		final ImageView voiceMark = holder.ivVoiceMark;
		holder.layoutVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVoice(voiceMark, entity);
			}
		});
		return convertView;
	}

	/**
	 * 加载头像
	 */
	private void setPhoto(String path, int id, ViewHolder holder) {
		// A non-empty path is loaded through RequestManager at 70 by 70, with the given drawable
		// as default. An empty path sets the drawable directly.
		if (!StringUtils.isEmpty(path)) {
			RequestManager.loadImage(
					"http://www.school-server.example" + path,
					RequestManager
							.getImageListener(
									holder.userHead,
									activity.getResources().getDrawable(
											id), true), 70, 70);
		} else {
			holder.userHead.setImageDrawable(activity.getResources()
					.getDrawable(id));
		}

	}

	protected void playVoice(final ImageView voiceMark, ScanAllMsgInfo entity) {
		if (isPlayed) {
			if (player == null) {
				player = new MediaPlayer();
			}

			if (!StringUtils.isEmpty(entity.sound)) {
				path = "http://www.school-server.example" + entity.sound;

				if (player != null && player.isPlaying()) {
					player.stop();
				}
				// reset returns the player to its idle state, so setDataSource can be called again
				// after an earlier clip.
				player.reset();
				try {
					File voiceFile = new File(ExternalOverFroyoUtils
							.getDiskCacheDir(activity, "WindomTeacher_Voice/")
							.getAbsolutePath()
							+ "/" + entity.sound);

					// With no cached file, PlayVoiceThread is started with the sound name and
					// remote URL, and the player streams from that URL. Otherwise the player reads
					// the local file.
					if (!voiceFile.exists()) {
						try {
							new PlayVoiceThread(activity, entity.sound, path)
									.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
						player.setDataSource(path);
					} else {
						player.setDataSource(voiceFile.getAbsolutePath());
					}
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtil.showShortMessage(activity, "音频播放失败");
					return;
				}
				try {
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setLooping(false);
					// prepared off the main thread; playback starts in onPrepared
					player.prepareAsync();
					// onPrepared starts the clip and hides the voice mark; onCompletion shows the
					// mark again and re-allows taps.
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							isPlayed = false;
							player.start();
							voiceMark.setVisibility(View.INVISIBLE);
						}
					});
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							voiceMark.setVisibility(View.VISIBLE);
							isPlayed = true;
						}
					});
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else {
				// An empty sound path only shows a toast.
				ToastUtil.showShortMessage(activity, "音频路径为空...");
			}
		}
	}

	static class ViewHolder {
		private ImageView userHead;
		private TextView messageChat;
		private View layoutVoice;
		private TextView tvVoiceTime;
		public ImageView ivVoiceMark;
		private TextView sendtimeChat;
		private TextView tvUserName;
		public ProgressBar progress;
		public ImageView ivFalid;
		public String isComMsg = "1";
	}
}
