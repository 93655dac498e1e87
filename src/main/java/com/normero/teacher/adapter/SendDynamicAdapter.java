/*
 * Shows the pictures picked for a post as thumbnails with delete buttons, loading each through the
 * given ImageLoader. A sdcardPath with no slash is parsed as a drawable resource id and loaded as
 * a drawable URI. A path with a slash is loaded as a file URI, with bg_img shown while loading.
 * Any exception, such as from a slash-free path that is not a number, is printed and the row is
 * still returned.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.teacher.R;
import com.normero.teacher.activity.SendDynamicActivity;
import com.normero.teacher.model.CustomGallery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SendDynamicAdapter extends BaseListAdapter<CustomGallery> {

	private Activity mActivity;
	ImageLoader imageLoader;
	private SendDynamicActivity activity;

	public SendDynamicAdapter(Activity context, ImageLoader mImageLoader) {
		super(context);
		this.mActivity = context;
		this.imageLoader = mImageLoader;
	}

	public static class ViewHolder {
		public ImageView ivPicInfo;
		public ImageView ivPicDelete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.item_send_dynamic, null);
			holder.ivPicInfo = (ImageView) convertView.findViewById(R.id.iv_pic_info);
			holder.ivPicDelete = (ImageView) convertView.findViewById(R.id.iv_pic_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ImageView ivPicInfo = holder.ivPicInfo;
		try {
			String imgPath = mList.get(position).sdcardPath;
			if (!StringUtils.isEmpty(imgPath)) {
				if (imgPath.indexOf("/") == -1) {
					int res = Integer.parseInt(imgPath);
					String imageUri = "drawable://" + res;
					imageLoader.displayImage(imageUri, holder.ivPicInfo);
				} else {
					imageLoader.displayImage("file://" + mList.get(position).sdcardPath, holder.ivPicInfo, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							ivPicInfo.setImageResource(R.drawable.bg_img);
							super.onLoadingStarted(imageUri, view);
						}
					});
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Removes the item at the position captured when this row was bound. The list is then
		// refreshed through the activity's static adapter field.
		holder.ivPicDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mList.remove(position);
				SendDynamicActivity.adapter.notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
