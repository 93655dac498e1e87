/*
 * Shows students as photo tiles with names, where a tap toggles selection depending on each
 * student's safeType and the adapter's type. Photos load through the shared ImageLoader, with
 * display options built once in the constructor. Each bind sets the name colour and check mark
 * from current state. The tap listener changes those same views and fields in place, so no refresh
 * is needed. After every tap the optional OnChildItemClickListener is called.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.teacher.R;
import com.normero.teacher.model.Student;
import com.normero.teacher.widget.SquareLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class SignUpByNameAdapter extends BaseListAdapter<Student> {

	private DisplayImageOptions options = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Set by setType. With 0, students whose safeType is 1 cannot be selected. With 1 they can.
	 * Other values bind like 1, but taps on such students do nothing.
	 */
	public int type;

	public SignUpByNameAdapter(Activity context) {
		super(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.photo_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.photo_default) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(300))// 是否图片加载好后渐入的动画时间
				.build(); // 构建完成
	}

	public interface OnChildItemClickListener {
		public void onChildItemClick();
	}

	private OnChildItemClickListener onChildItemClickListener;

	public void setOnChildItemClickListener(
			OnChildItemClickListener onChildItemClickListener) {
		this.onChildItemClickListener = onChildItemClickListener;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_signup_by_name, null);
			holder.fullLayout = (SquareLayout) convertView.findViewById(R.id.full_layout);
			holder.imgView = (ImageView) convertView.findViewById(R.id.stu_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.stu_name);
			holder.checkView = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage("http://www.school-server.example" + mList.get(position).stuheadphoto, holder.imgView, options);
		holder.nameView.setText(mList.get(position).name);
		// The check is hidden first and shown only by the selected branches below, so a reused
		// tile does not keep a stale mark.
		holder.checkView.setVisibility(View.GONE);
		// safeType 0 is translucent grey, or translucent orange with the check when selected.
		// safeType 1 is blue, and selectable only when type is not 0. safeType 2 is green and
		// never selectable.
		if (mList.get(position).safeType == 0) {
			if (mList.get(position).selected) {
				holder.nameView.setBackgroundColor(Color.argb(127, 255, 127, 0));
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				holder.nameView.setBackgroundColor(Color.argb(68, 51, 51, 51));
			}
		} else if (mList.get(position).safeType == 1) {
			if (type == 0) {
				holder.nameView.setBackgroundColor(Color.rgb(0, 164, 237));
			} else {
				if (mList.get(position).selected) {
					holder.nameView.setBackgroundColor(Color.argb(127, 255, 127, 0));
					holder.checkView.setVisibility(View.VISIBLE);
				} else {
					holder.nameView.setBackgroundColor(Color.rgb(0, 164, 237));
				}
			}
		} else if (mList.get(position).safeType == 2) {
			holder.nameView.setBackgroundColor(Color.rgb(83, 166, 44));
		}

		// Final copies for the listener. The entry is read again on click, so the toggle uses the
		// current state.
		final int pos = position;
		final TextView nameView = holder.nameView;
		final ImageView checkView = holder.checkView;
		holder.fullLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: a safeType 0 student tapped once turns orange with the check, and a
				// second tap turns it grey again. With type 0, tapping a safeType 1 student shows
				// an already-signed-in toast; safeType 2 always shows an already-signed-out toast.
				switch (mList.get(pos).safeType) {
				case 0:
					mList.get(pos).selected = !mList.get(pos).selected;
					if (mList.get(pos).selected) {
						nameView.setBackgroundColor(Color.argb(127, 255, 127, 0));
						checkView.setVisibility(View.VISIBLE);
					} else {
						nameView.setBackgroundColor(Color.argb(68, 51, 51, 51));
						checkView.setVisibility(View.GONE);
					}
					break;
				case 1:
					if (type == 0) {
						ToastUtil.showShortMessage(mContext, "已经签到！");
					} else if (type == 1) {
						mList.get(pos).selected = !mList.get(pos).selected;
						if (mList.get(pos).selected) {
							nameView.setBackgroundColor(Color.argb(127, 255, 127, 0));
							checkView.setVisibility(View.VISIBLE);
						} else {
							nameView.setBackgroundColor(Color.rgb(0, 164, 237));
							checkView.setVisibility(View.GONE);
						}
					}
					break;
				case 2:
					ToastUtil.showShortMessage(mContext, "已经签退！");
					break;
				default:
					break;
				}

				// Called on every tap, including taps that only show a toast, so the listener is
				// notified even when nothing changed.
				if (onChildItemClickListener != null) {
					onChildItemClickListener.onChildItemClick();
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public SquareLayout fullLayout;
		public ImageView imgView;
		public TextView nameView;
		public ImageView checkView;
	}
}
