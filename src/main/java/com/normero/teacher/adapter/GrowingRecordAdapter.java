/*
 * Builds each row of a growth-record feed: the teacher's avatar, name, text and time, a picture
 * grid, an optional video and voice clip, a read marker, praise names and a comment count. Picture
 * grids are handed to GrowingNewsGridAdapter. Videos are fetched into a disk cache through
 * downLoad and then played from file, while voice clips play through one static MediaPlayer. Two
 * flags shared by all rows gate input: isPlayed blocks new clips while one plays, and
 * isDownLoadingActiviated blocks video taps while a download runs. Click handlers cast the context
 * to GrowingRecordDetailActivity and BaseActivity, so the host must be such an activity.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.ExternalOverFroyoUtils;
import com.normero.android.devlib.utils.LogUtil;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.teacher.R;
import com.normero.teacher.activity.DynamicDetailActivity;
import com.normero.teacher.activity.GrowingRecordDetailActivity;
import com.normero.teacher.activity.PlayVideoActivity;
import com.normero.teacher.download.http.AsyncHttpClient;
import com.normero.teacher.download.http.FileHttpResponseHandler;
import com.normero.teacher.model.Commit;
import com.normero.teacher.model.GrowingNews;
import com.normero.teacher.utils.PlayVoiceThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;

public class GrowingRecordAdapter extends BaseListAdapter<GrowingNews> {

	/**
	 * Static, so one player is shared by every adapter instance. It is created lazily on the first
	 * voice tap and reset before each new source.
	 */
	public static MediaPlayer player;
	/**
	 * True when no clip is playing. onPrepared clears it and onCompletion sets it back, and voice
	 * taps do nothing while it is false.
	 */
	private boolean isPlayed = true;
	private String path;
	private DisplayImageOptions options = null;
	private GrowingNewsGridAdapter gridAdapter;
	private Activity activity;
	private ProgressDialog mProgressDialog;

	private AsyncHttpClient asyncHttpClient;
	private FileHttpResponseHandler fileHttpResponseHandler;
	private ImageLoader imageLoader;
	/**
	 * Set false when a download is confirmed and back to true on success, failure or cancel. While
	 * it is false, video taps only show a toast.
	 */
	private boolean isDownLoadingActiviated = true;

	static class ViewHolder {
		public TextView tvPicNum, audioLenView, timeView, commentsView, 
				teacherNameView, tvIsRead, tvBrowse, tvCommentsNum, tvPraise, tvPraiseName;
		public LinearLayout praiseLayout, commentsLayout;
		public ImageView ivVoiceMark, teacherImgView, iv_video, ivPraise;
		public FrameLayout layout_video;
		public View soundView;
		public GridView imgGrid;
	}



	public GrowingRecordAdapter(Activity context) {
		super(context);
		this.activity = context;
		imageLoader = ImageLoader.getInstance();
		// Avatar and video-cover images use the user-photo placeholder while loading, for an empty
		// path and on failure, and are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_userphoto)
				.showImageForEmptyUri(R.drawable.bg_userphoto)
				.showImageOnFail(R.drawable.bg_userphoto).resetViewBeforeLoading(true)
				.cacheOnDisk(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int pos = position;
		ViewHolder viewHolder = new ViewHolder();

		// A new row is inflated on every call instead of reusing convertView, so no visibility or
		// listener set for an earlier item carries over.
		convertView = mContext.getLayoutInflater().inflate(
				R.layout.item_baby_growning_news, null);

		viewHolder.teacherImgView = (ImageView) convertView.findViewById(R.id.teacher_avatar);
		viewHolder.teacherNameView = (TextView) convertView.findViewById(R.id.teacher_name);
		viewHolder.commentsView = (TextView) convertView.findViewById(R.id.comments);
		viewHolder.timeView = (TextView) convertView.findViewById(R.id.upload_time); 	
		viewHolder.soundView = convertView
				.findViewById(R.id.sound);
		viewHolder.audioLenView = (TextView) convertView
				.findViewById(R.id.audioLen);
		viewHolder.tvPicNum = (TextView) convertView.findViewById(R.id.tv_pic_num);
		viewHolder.ivVoiceMark = (ImageView) convertView.findViewById(R.id.iv_voice_mark);

		viewHolder.imgGrid = (GridView) convertView.findViewById(R.id.gv_pic);

		viewHolder.layout_video = (FrameLayout) convertView.findViewById(R.id.layout_video);
		viewHolder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
		viewHolder.tvIsRead = (TextView) convertView.findViewById(R.id.tv_is_read);
		viewHolder.tvBrowse = (TextView) convertView.findViewById(R.id.tv_browse);

		viewHolder.commentsLayout = (LinearLayout) convertView.findViewById(R.id.comments_layout);
		viewHolder.tvCommentsNum = (TextView) convertView.findViewById(R.id.comments_num);

		viewHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praise_layout);
		viewHolder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_praise);
		viewHolder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praises);
		viewHolder.tvPraiseName = (TextView) convertView.findViewById(R.id.tv_praise_name);

		final ImageView voiceMark = viewHolder.ivVoiceMark;
		final GrowingNews growNews = mList.get(position);
		imageLoader.displayImage("http://www.server.example" + mList.get(position).teacherHeadIcon, viewHolder.teacherImgView,options);
		viewHolder.teacherNameView.setText(mList.get(position).teacherName);
		viewHolder.commentsView.setText(mList.get(position).comment);
		viewHolder.timeView.setText(mList.get(position).time);

		// Cleared first so an item without pictures shows no count.
		viewHolder.tvPicNum.setText("");
		if (null != mList.get(position).pictureList
				&& mList.get(position).pictureList.size() > 0) {

			viewHolder.tvPicNum.setText(mList.get(position).pictureList.size()
					+ "");
			viewHolder.tvPicNum.setVisibility(View.VISIBLE);
			// A new grid adapter is made for each row. Its tap callback closes the host menu
			// before the picture pager opens.
			gridAdapter = new GrowingNewsGridAdapter(mContext);
			gridAdapter.setOnPictureClickListener(new GrowingNewsGridAdapter.OnPictureClickListener() {

				@Override
				public void onPictureClick() {

					((GrowingRecordDetailActivity)mContext).dismissMenu();
				}
			});
			gridAdapter.setList(growNews.pictureList);

			if (growNews.pictureList != null) {

				// Column count and width follow the picture count: one picture gives a single
				// 240-pixel column, two give two 190-pixel columns, and three or more give three
				// 140-pixel columns.
				if (growNews.pictureList.size() == 1) {

					viewHolder.imgGrid.setColumnWidth(240);
					viewHolder.imgGrid.setNumColumns(1);
				} else if (growNews.pictureList.size() == 2) {

					viewHolder.imgGrid.setColumnWidth(190);
					viewHolder.imgGrid.setNumColumns(2);
				} else {

					viewHolder.imgGrid.setColumnWidth(140);
					viewHolder.imgGrid.setNumColumns(3);
				}
			}

			viewHolder.imgGrid.setAdapter(gridAdapter);
		} else {

			viewHolder.imgGrid.setVisibility(View.GONE);
		}

		final GrowingNews entity = mList.get(position);

		// The video block shows only when a non-empty video URL exists, with the first-frame
		// picture as its cover.
		if (entity.video != null && !StringUtils.isEmpty(entity.video.videoUrl)) {

			viewHolder.layout_video.setVisibility(View.VISIBLE);
			imageLoader.displayImage("http://www.server.example" + entity.video.firstFramePic, viewHolder.iv_video,options);
		} else {

			viewHolder.layout_video.setVisibility(View.GONE);
		}

		viewHolder.iv_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				((GrowingRecordDetailActivity)mContext).dismissMenu();

				// While a download is running, the tap only shows a toast.
				if(!isDownLoadingActiviated) {

					ToastUtil.showShortMessage(mContext, "视频正在下载，请稍后...");
					return;
				}

				if(entity.video == null || StringUtils.isEmpty(entity.video.videoUrl)) {

					return;
				}

				final String videoUrl = entity.video.videoUrl;

				// The cached file is named by the URL's segment from its last slash on, under the
				// video cache folder. downLoad writes to a path built from the same folder name
				// and segment, so a finished download is found here on the next tap.
				final File videoFile = new File(ExternalOverFroyoUtils.getDiskCacheDir(mContext,
						"WisdomParents_Video").getAbsolutePath() + "/" + videoUrl.substring(videoUrl.lastIndexOf("/")));

				// A missing file leads to a confirmation dialog before downloading. An existing
				// file is handed to PlayVideoActivity by its absolute path.
				if(!videoFile.exists()) {

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("下载视频文件");
					builder.setMessage("你是否要下载该视频文件？");
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {

								// Cleared before the request starts, so further video taps are
								// refused until onSuccess or onFailure sets it back.
								isDownLoadingActiviated = false;
								downLoad(videoUrl.substring(videoUrl.lastIndexOf("/")),
										"http://www.server.example" + entity.video.videoUrl);
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							isDownLoadingActiviated = true;
							dialog.dismiss();
						}
					});

					builder.create().show();
				} else {

					Intent intent = new Intent(mContext, PlayVideoActivity.class);
					intent.putExtra("video_path", videoFile.getAbsolutePath());
					mContext.startActivity(intent);
				}
			}
		});

		if (mList.get(position).audio != null) {
			viewHolder.soundView.setVisibility(View.VISIBLE);
			String length = mList.get(position).audio.soundLength;
			// A value containing a dot keeps one decimal, e.g. "3.52" becomes "3.5" and "12.5"
			// stays "12.5".
			if (length.contains(".")) {
				length = length.substring(0, Math.min(length.length(), length.indexOf('.') + 2));
			}
			viewHolder.audioLenView.setText(length + "\"");
			viewHolder.soundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					((GrowingRecordDetailActivity)mContext).dismissMenu();

					// Taps while a clip is playing fall through and are ignored.
					if (isPlayed == true) {
						if (player == null) {
							player = new MediaPlayer();
						}
						LogUtil.info("SoundSTR----->"+ mList.get(pos).audio.url);
						if (!StringUtils.isEmpty(mList.get(pos).audio.url)) {
							path = "http://www.server.example"+ mList.get(pos).audio.url;
							// A clip still playing is stopped and the player reset, so
							// setDataSource can be called again on the shared player.
							if (player != null && player.isPlaying()) {
								player.stop();
							}
							player.reset();
							try {
								// The cached voice file is named by the audio URL under the voice
								// cache folder. When it is absent, a PlayVoiceThread is started
								// with the URL and remote path, and the player streams from the
								// remote path instead.
								File voiceFile = new File(ExternalOverFroyoUtils.getDiskCacheDir(activity, "WindomTeacher_Voice/").getAbsolutePath() + "/" + mList.get(pos).audio.url);
								if(!voiceFile.exists()) {

									try {

										PlayVoiceThread playThread = new PlayVoiceThread(activity, mList.get(pos).audio.url, path);
										playThread.start();
									} catch (Exception e) {

										e.printStackTrace();
									}
									player.setDataSource(path);
								} else {

									player.setDataSource(voiceFile.getAbsolutePath());
								}
							} catch (IOException e1) {
								e1.printStackTrace();
								// A failed data source ends the tap with a toast, leaving isPlayed
								// true so the next tap can retry.
								ToastUtil.showShortMessage(activity, "音频播放失败");
								return;
							}

							try {
								player.setAudioStreamType(AudioManager.STREAM_MUSIC);
								player.setLooping(false);
								player.prepareAsync();
								// Prepared off the main thread; playback starts in onPrepared, which
								// also marks a clip as playing and hides the voice mark. onCompletion
								// restores both.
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
							ToastUtil.showShortMessage(activity, "音频路径为空...");
						}
					}
				}
			});
		} else {
			viewHolder.soundView.setVisibility(View.GONE);
		}

		// "1" and "0" pick the read and unread label and colour. Any other value leaves the label
		// as inflated, while the raw value still appears in parentheses below.
		if ("1".equals(mList.get(position).readCount)) {

			viewHolder.tvIsRead.setText("家长已读");
			viewHolder.tvIsRead.setTextColor(Color.rgb(70, 127, 255));
		} else if ("0".equals(mList.get(position).readCount)) {

			viewHolder.tvIsRead.setText("家长未读");
			viewHolder.tvIsRead.setTextColor(Color.GRAY);
		}
		viewHolder.tvBrowse.setText("(" + mList.get(position).readCount + ")");

		final TextView praiseNames = viewHolder.tvPraiseName;
		viewHolder.tvPraise.setText(mList.get(position).favorite.count);

		String names = "";
		// Each voter's name is prefixed with a comma and the leading comma is then dropped, e.g.
		// voters A and B give ",A,B" and then "A,B". A space, the count and a fixed suffix follow.
		for (Commit commit : mList.get(position).favorite.votes) {

			names += ","+ commit.realname;
		}

		if(names.length() > 0) {

			names = names.substring(1);
		}

		names += " "+ mList.get(position).favorite.count +"人觉得很赞";
		viewHolder.tvPraiseName.setText(names);
		// Tapping the praise area toggles the name line between GONE and VISIBLE. An INVISIBLE
		// line is left unchanged.
		viewHolder.praiseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int visi = praiseNames.getVisibility();

				if(visi == View.GONE) {

					praiseNames.setVisibility(View.VISIBLE);
				} else if(visi == View.VISIBLE){

					praiseNames.setVisibility(View.GONE);
				}
			}
		});

		viewHolder.tvCommentsNum.setText(mList.get(position).commentCount);
		// The comment count and the whole row both open DynamicDetailActivity with the item as a
		// Parcelable plus its position.
		viewHolder.tvCommentsNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((GrowingRecordDetailActivity)mContext).dismissMenu();

				Bundle bd = new Bundle();
				bd.putParcelable("ITEM", mList.get(pos));
				bd.putInt("POSITION",pos);
				((BaseActivity)mContext).startActivity(DynamicDetailActivity.class, bd);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((GrowingRecordDetailActivity)mContext).dismissMenu();

				Bundle bd = new Bundle();
				bd.putParcelable("ITEM", mList.get(pos));
				bd.putInt("POSITION",pos);
				((BaseActivity)mContext).startActivity(DynamicDetailActivity.class, bd);
			}
		});

		return convertView;
	}

	/**
	 * Crops the centred square of the shorter side, e.g. a 400x300 source gives a 300x300 bitmap
	 * taken from x = 50, y = 0. The source is recycled only when a new bitmap was made, and key
	 * identifies the result in Picasso's cache.
	 */
	class CropSquareTransformation implements Transformation {
		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;
			Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
			if (result != source) {
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			return "square()";
		}
	}

	/**
	 * 下载视频
	 */
	private void downLoad(String videoFile, String url) {

		// The target is the video cache folder plus the file name, matching the path the video tap
		// checks for.
		String path = ExternalOverFroyoUtils.getDiskCacheDir(mContext,
				"WisdomParents_Video/" + videoFile).getAbsolutePath();

		fileHttpResponseHandler = new FileHttpResponseHandler(path, true) {

			@Override
			public void onStart() {

				super.onStart();

				// The dialog is reused across downloads. onFailure nulls it so the next onStart
				// builds a fresh one.
				if (mProgressDialog == null) {

					mProgressDialog = new ProgressDialog(mContext);
				}

				mProgressDialog.setMessage("正在下载,请稍等...");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}

			@Override
			public void onProgress(long totalSize, long currentSize,
					long averageSpeed) {

				super.onProgress(totalSize, currentSize, averageSpeed);

				// Multiplied before dividing, in long arithmetic, so the fraction is not lost,
				// e.g. 512 of 2048 bytes gives 25.
				int downloadPercent = (int) (currentSize * 100 / totalSize);
				if (mProgressDialog != null) {
					mProgressDialog.setProgress(downloadPercent);
				}
			}

			@Override
			public void onSuccess(byte[] binaryData) {

				super.onSuccess(binaryData);

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				isDownLoadingActiviated = true;

				ToastUtil.showShortMessage(mContext, "下载成功");
			}

			@Override
			public void onFailure(Throwable error) {

				super.onFailure(error);
				ToastUtil.showShortMessage(mContext, "下载失败,不存在该视频资源！");
				isDownLoadingActiviated = true;
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		};

		// Each download gets a fresh client. The handler is told not to interrupt and to count
		// zero bytes from any earlier attempt, so every download starts from the beginning.
		fileHttpResponseHandler.getTempFile();
		asyncHttpClient = new AsyncHttpClient();
		fileHttpResponseHandler.setInterrupt(false);
		fileHttpResponseHandler.setPreviousFileSize(0L);
		asyncHttpClient.download(mContext, url,	fileHttpResponseHandler);
	}

	/**
	 * 取消请求
	 */
	public void cancelRequest(boolean mayInterruptIfRunning) {

		// Does nothing until downLoad has created a client. After that, it cancels the requests
		// tied to this context.
		if (asyncHttpClient != null) {

			asyncHttpClient.cancelRequests(mContext, mayInterruptIfRunning);
		}
	}

}
