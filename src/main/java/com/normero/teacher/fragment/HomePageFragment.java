/*
 * Shows the teacher home page: a banner and an avatar, each loaded from a local cropped file if
 * one is known or else from the server, the school and teacher names from the preference config,
 * and a paged grid of menu entries. Tapping the banner or avatar sets type (1 for background, 0
 * for avatar) and opens a chooser. Gallery (request 2) or camera (request 1) results go to the
 * crop activity, and its results (10 or 11) trigger uploadImg, which posts the file and passes the
 * outcome to handler as a Message. type, origUri and the two paths are shared along this chain and
 * are kept in the instance state, so the chain survives recreation. A BADGE_DECREMENT broadcast
 * lowers the message badge, writes it back into the arguments and rebuilds the pager.
 */
package com.normero.teacher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.volley.RequestManager;
import com.normero.android.devlib.widget.ProgressHUD;
import com.normero.android.devlib.widget.viewbager.BadgeView;
import com.normero.android.devlib.widget.viewpager.AnimateViewPager;
import com.normero.teacher.R;
import com.normero.teacher.activity.CurriculumNewActivity;
import com.normero.teacher.activity.DailyCommentsActivity;
import com.normero.teacher.activity.GrowingRecordActivity;
import com.normero.teacher.activity.ParentChildTaskActivity;
import com.normero.teacher.activity.ScanBarcodeSignActivity;
import com.normero.teacher.activity.SeeMsgActivity;
import com.normero.teacher.activity.SendDynamicActivity;
import com.normero.teacher.activity.SignupByNameActivity;
import com.normero.teacher.model.BaseModel;
import com.normero.teacher.model.MenuItem;
import com.normero.teacher.utils.ImageUtils;
import com.normero.teacher.widget.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomePageFragment extends Fragment {
	private View view;
	
	private IConfig config;
	
	private ImageView click2ChangeBg, avatarView;
	private TextView nameView;
	private AnimateViewPager pager;
	
	/**
	 * Each inner list is one pager page of at most nine menu items, built by assemblePageList.
	 */
	private List<List<MenuItem>> pageList;
	
	/**
	 * Camera output file; request 1 crops this URI because the camera result carries no data URI.
	 */
	private Uri origUri; 
	private Uri cropUri;
	
	/**
	 * Evaluated once when the class loads; every camera and crop file is written under this
	 * folder.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WisdomParent/Portrait/";
	private File protraitFile, backgFile;
	private String protraitPath, backgPath; 
	
	/**
	 * 0 means avatar and 1 means background; it picks the dialog title, file names, crop request
	 * code, upload parameter and which view the handler refreshes, so it must not change between
	 * the tap and the handler run.
	 */
	int type = 0;
	
	private ProgressHUD mProgressDialog;
	private Message msg;
	
	/**
	 * Unread message count shown as the badge on the message menu item; it is read from the
	 * arguments in onCreate and lowered by badgeDecrementReceiver.
	 */
	int msgBadgeNum = 0;
	
	public int getMsgBadgeNum() {
		return msgBadgeNum;
	}

	public void setMsgBadgeNum(int msgBadgeNum) {
		this.msgBadgeNum = msgBadgeNum;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 拍照或裁剪时界面可能被重建：取回图片类型、拍照文件和裁剪文件
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
			origUri = savedInstanceState.getParcelable("origUri");
			protraitPath = savedInstanceState.getString("protraitPath");
			backgPath = savedInstanceState.getString("backgPath");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		outState.putParcelable("origUri", origUri);
		outState.putString("protraitPath", protraitPath);
		outState.putString("backgPath", backgPath);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The arguments must be set before onCreate; a missing key yields 0, so no badge is shown.
		msgBadgeNum =  getArguments().getInt("MSG_BADGE_NUM");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_page_bak, container, false);
		
		// Registered with the activity so broadcasts reach the receiver that rebuilds the pager;
		// onDestroy unregisters it.
		getActivity().registerReceiver(badgeDecrementReceiver, new IntentFilter("BADGE_DECREMENT"));
		
		init();
		
		return view;
	}
	
	@SuppressLint("NewApi")
	private void init() {
		config = ((GlobalApplication) getActivity().getApplicationContext()).getPreferenceConfig();

		click2ChangeBg = (ImageView) view.findViewById(R.id.click2change_bg);
		avatarView = (ImageView) view.findViewById(R.id.avatar);
		nameView = (TextView) view.findViewById(R.id.name);
		TextView schoolName = (TextView) view.findViewById(R.id.tv_sch_name);
		pager = (AnimateViewPager) view.findViewById(R.id.pager);
		
		schoolName.setText(config.getString("schoolName", ""));
		
		// A local path, restored from saved state or set by an earlier crop, is shown in
		// preference to the server image; otherwise the relative URL from config is appended to
		// the host, with the banner drawable as placeholder.
		if (!StringUtils.isBlank(backgPath)) {
			click2ChangeBg.setImageBitmap(ImageUtils.getBitmapByPath(backgPath));
		} else {
			RequestManager.loadImage("http://www.school-portal.example" + config.getString("teacherBackgroundImgUrl", ""), 
					RequestManager.getImageListener(click2ChangeBg, 
					getResources().getDrawable(R.drawable.banner), true));
		}
		
		if (!StringUtils.isBlank(protraitPath)) {
			avatarView.setImageBitmap(ImageUtils.getBitmapByPath(protraitPath));
		} else {
			RequestManager.loadImage("http://www.school-portal.example" + config.getString("teacherHeadphotoImgUrl", ""), 
					RequestManager.getImageListener(avatarView, 
					getResources().getDrawable(R.drawable.default_photo), true));
		}
		
		click2ChangeBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the dialog so the whole pick, crop and upload chain knows which image
				// it handles.
				type = 1;
				CharSequence[] items = {"从相册选取", "手机拍照"};
				imageChooseItem(items);
			}
		});
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 0;
				CharSequence[] items = {"从相册选取", "手机拍照"};
				imageChooseItem(items);
			}
		});
		
		nameView.setText(config.getString("teacherPetName", ""));
		
		// Built with the current msgBadgeNum, so the badge matches the count at view creation.
		pageList = assemblePageList();
		pager.setTransitionEffect(AnimateViewPager.TransitionEffect.Standard);
		pager.setAdapter(new HomePagerAdapter(pageList));
		pager.setPageMargin(15);
	}

	public void imageChooseItem(CharSequence[] items)
	{
		String title = type == 0 ? "上传头像" : "更换背景";

		AlertDialog imageDialog = new AlertDialog.Builder(getActivity()).setTitle(title).setIcon(android.R.drawable.btn_star)
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item)
				{
					// Index 0 and 1 follow the order of the items array built in the click
					// listeners.
					if (item == 0)
					{
						startImagePick();
					}
					else if (item == 1)
					{
						startActionCamera();
					}
				}
			}).create();

		imageDialog.show();
	}
	
	private void startImagePick()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 2 makes onActivityResult crop the picked image's data URI.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}

	private void startActionCamera()
	{
		// Null means external storage is not mounted; the toast has already been shown, so nothing
		// more is done.
		Uri output = getCameraTempFile();
		if (output == null) {
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		startActivityForResult(intent, 1);
	}

	private Uri getCameraTempFile()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists())
			{
				savedir.mkdirs();
			}

			// A 14-digit yyyyMMddHHmmss stamp gives each capture its own file name.
			SimpleDateFormat dateF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			String fileName = dateF.format(new Date());
			String cropFileName = "";

			if (type == 0) {
				cropFileName = "baby_avatar_" + fileName + ".jpg";
				protraitPath = FILE_SAVEPATH + cropFileName;
				protraitFile = new File(protraitPath);
				cropUri = Uri.fromFile(protraitFile);
			}
			else if (type == 1) {
				cropFileName = "baby_background_" + fileName + ".jpg";
				backgPath = FILE_SAVEPATH + cropFileName;
				backgFile = new File(backgPath);
				cropUri = Uri.fromFile(backgFile);
			}

			// Stored because the camera result returns no URI; onSaveInstanceState keeps it in
			// case the activity is recreated while the camera runs.
			origUri = cropUri;
			
			return cropUri;
		}
		else {
			ToastUtil.showShortMessage(getActivity(), "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
	}

    @SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored and leave the saved state as it was.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 1:
					startActionCrop(origUri);
					break;
				case 2:
					startActionCrop(data.getData());
					break;
				// Avatar (10) and background (11) both upload; uploadImg chooses the path by type.
				case 10:
					uploadImg();
					break;
				case 11:
					uploadImg();
					break;
			}
		}
	}

	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// getUploadTempFile also overwrites protraitPath or backgPath with the crop target, which
		// is the file uploadImg later sends.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("type", type);
		if (type == 0) {
			startActivityForResult(intent, 10);
		}
		else if (type == 1) {
			startActivityForResult(intent, 11);
		}
	}

	private Uri getUploadTempFile(Uri uri)
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists())
			{
				savedir.mkdirs();
			}
			
			// Non-standard URIs are resolved first; an empty result falls back to the standard
			// media lookup.
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			
			//如果是标准Uri
			if (StringUtils.isEmpty(thePath))
			{
				thePath = ImageUtils.getAbsoluteImagePath(getActivity(), uri);
			}
			// For "/sdcard/IMG_1.png" ext is "png"; a path that is empty or has no dot gives
			// "jpg".
			String ext = getFileFormat(thePath);
			ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
			String cropFileName = "";
			if (type == 0) {
				// Unlike the camera file, this name has no timestamp, so each new crop of the same
				// type overwrites the previous one.
				cropFileName = "baby_avatar." + ext;
				protraitPath = FILE_SAVEPATH + cropFileName;
				protraitFile = new File(protraitPath);
				cropUri = Uri.fromFile(protraitFile);
			}
			else if (type == 1) {
				cropFileName = "baby_background." + ext;
				backgPath = FILE_SAVEPATH + cropFileName;
				backgFile = new File(backgPath);
				cropUri = Uri.fromFile(backgFile);
			}
			return cropUri;
		}
		else {
			ToastUtil.showShortMessage(getActivity(), "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
	}

	private String getFileFormat(String fileName)
	{
		if (StringUtils.isEmpty(fileName))
		{
			return "";
		}

		// For "a.b.jpeg" the last dot gives "jpeg"; "photo" has no dot, so lastIndexOf returns -1
		// and "" is returned.
		int point = fileName.lastIndexOf('.');
		return point < 0 ? "" : fileName.substring(point + 1);
	}

    private void uploadImg(){
        String imgPath = "";
        String oldurl = "";
        // Any type other than 0 is handled as the background.
        if (type == 0) {
        	imgPath = protraitPath;
        	oldurl = config.getString("teacherHeadphotoImgUrl", "");
        }
        else {
        	imgPath = backgPath;
        	oldurl = config.getString("teacherBackgroundImgUrl", "");
        }
        
		// With an empty path nothing is sent, so the handler shows no toast.
		if ( !StringUtils.isEmpty( imgPath ) ) {
			Map<String, String> files = new HashMap<String, String>();
			files.put("url", imgPath);

			Map<String, String> param = new HashMap<String, String>();
			param.put("userId", config.getString("teacherId", ""));
			param.put("oldurl", oldurl);
			// The server type is type + 1, so avatar sends "1" and background sends "2"; oldurl
			// passes the image URL currently stored in config.
			param.put("type", String.valueOf(type + 1));
			
			JSONPostRequest<BaseModel> req = new JSONPostRequest<BaseModel>();
			req.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {
				@Override
				public void onLoadComplete(BaseModel result) {
					// A Message cannot be sent again once queued, so each completion uses a new
					// one: it is allocated the first time and taken from the pool after that.
					if (msg == null) {
						msg = new Message();
					}
					else {
						msg = Message.obtain();
					}

					if (result != null)
					{
						// Success is the string "true"; the server message travels in obj, and the
						// handler stores it for avatars.
						if ("true".equals(result.success)) {
							msg.what = 1;
							msg.obj = result.message;
						}
						else {
							msg.what = 0;
						}
					} else {
						msg.what = 0;
					}
					
					// Handing off to handler runs the toast and view updates on the thread whose
					// looper created the handler.
					handler.sendMessage(msg);
				}
			});
			req.startFileUpload(getActivity(), "http://www.school-portal.example/teacher/updateUserImg", BaseModel.class, files, param);
		}
    }
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(badgeDecrementReceiver);
	}
	
	@SuppressLint("HandlerLeak") 
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dismisses mProgressDialog if one is showing before reporting the result.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
            }
            switch(msg.what) {
            	case 0:
            		ToastUtil.showShortMessage(view.getContext(), "提交失败！");
            		break;
            	case 1:
            		ToastUtil.showShortMessage(view.getContext(), "提交成功！");
            		// On success the view is redrawn from the local file that was just uploaded,
            		// not reloaded from the server.
            		if (type == 1) {
            			click2ChangeBg.setImageBitmap(ImageUtils.getBitmapByPath(backgPath));
            		}
            		else {
            			avatarView.setImageBitmap(ImageUtils.getBitmapByPath(protraitPath));
            			config.setString("LOCAL_PROTRAIT_PATH", (String) msg.obj);
            		}
            		break;
            }
        }
    };
    
	private View createView(int position) {
        // Each page gets its own grid and adapter over pageList at that position.
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_home_pager, null);
        
    	MyGridView pagerGridView = (MyGridView) view.findViewById(R.id.pager_grid);
    	GridAdapter adapter = new GridAdapter(getActivity());
    	adapter.setList(pageList.get(position));
    	pagerGridView.setAdapter(adapter);
        return view;
    }
	
	private List<List<MenuItem>> assemblePageList() {
		List<List<MenuItem>> pages = new ArrayList<List<MenuItem>>();
		
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		menuItems.add(new MenuItem(R.drawable.btn_trends, "发送动态", SendDynamicActivity.class));
		menuItems.add(new MenuItem(R.drawable.btn_discuss, "日评", DailyCommentsActivity.class));
		menuItems.add(new MenuItem(R.drawable.btn_sign_in, "点名签到", SignupByNameActivity.class));
		menuItems.add(new MenuItem(R.drawable.btn_scan_code, "扫码签到", ScanBarcodeSignActivity.class));
		menuItems.add(new MenuItem(R.drawable.btn_teach, "亲子作业", ParentChildTaskActivity.class));
		// Only the message entry carries a badge count.
		menuItems.add(new MenuItem(R.drawable.btn_message, "查看留言", SeeMsgActivity.class, msgBadgeNum));
		menuItems.add(new MenuItem(R.drawable.btn_course, "课程表", CurriculumNewActivity.class));
		menuItems.add(new MenuItem(R.drawable.growrecord, "成长档案", GrowingRecordActivity.class));
		
		// Nine items fit on a page. With 20 items, 20 % 9 = 2, so page = 2 and the loop fills
		// pages of 9, 9 and 2; with 18 items, page = 1, giving two full pages. The current 8 items
		// take the else branch as one page.
		if (menuItems.size() > 9)
		{
			int page;
			if (menuItems.size() % 9 == 0)
			{
				page = (menuItems.size() / 9) - 1;
			}
			else 
			{
				page = menuItems.size() / 9;
			}
					
			for (int i = 0; i <= page; i++) {
				List<MenuItem> pageItems = new ArrayList<MenuItem>();
				for (int j = 0; j < 9; j++) {
					if (i * 9 + j < menuItems.size()) {
						pageItems.add(menuItems.get(i * 9 + j));
					}
				}
				pages.add(pageItems);
			}
			
		}
		else 
		{
			pages.add(menuItems);
		}
		
		return pages;
	}
	
	/**
	 * GirdView适配器
	 */
	class GridAdapter extends BaseListAdapter<MenuItem>
	{
		
		public GridAdapter(Activity context)
		{
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// The listener is reattached on every bind, so a recycled view opens the item at its
			// current position.
			final int pos = position;
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(R.layout.item_home_gridview, null);
				holder.menuLayout = convertView.findViewById(R.id.menu_layout);
				holder.menuImg = (ImageView) convertView.findViewById(R.id.menu_img);
				holder.menuName = (TextView) convertView.findViewById(R.id.menu_name);
				// One badge is attached to the menu image per inflated view and is reused after
				// that.
				holder.badge = new BadgeView(mContext, holder.menuImg);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.menuLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null target class shows a not-finished toast; otherwise the fragment's
					// "classList" argument is forwarded to the opened activity.
					if (mList.get(pos).clazz != null) {
						Intent intent = new Intent(mContext, mList.get(pos).clazz);
						intent.putParcelableArrayListExtra("classList", getArguments().getParcelableArrayList("classList"));
						mContext.startActivity(intent);
	            		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		            }
		            else {
		            	ToastUtil.showShortMessage(mContext, "此功能<" + mList.get(pos).menuName + ">窗口暂没完成！");
		            }
				}
        	});
			
			holder.menuImg.setImageResource(mList.get(position).menuImg);
			holder.menuName.setText(mList.get(position).menuName);
			// The text is always set, but the badge is shown only for a positive count.
			holder.badge.setText(String.valueOf(mList.get(position).unreadNum));
			if (mList.get(position).unreadNum > 0) {
				
				holder.badge.show();
			}
			else {
				holder.badge.hide(false);
			}
			

			return convertView;
		}

		/**
		 * 	ViewHolder辅助类
		 */
		class ViewHolder
		{
			View menuLayout;
			ImageView menuImg;
			TextView menuName;
			BadgeView badge;
		}
	}
	
	class HomePagerAdapter extends PagerAdapter {
		private List<List<MenuItem>> list;
		
		public HomePagerAdapter(List<List<MenuItem>> list)
		{
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page whenever the data
			// changes.
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is the page key, which isViewFromObject compares by identity.
			View v = createView(position);
			container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return v;
        }
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Each broadcast lowers the count by one and writes it back into the arguments, so a recreated
	 * fragment reads the new value in onCreate; a fresh page list and adapter then redraw the
	 * badge.
	 */
	private BroadcastReceiver badgeDecrementReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			msgBadgeNum--;
			
			getArguments().putInt("MSG_BADGE_NUM", msgBadgeNum);

			pageList = assemblePageList();
			pager.setTransitionEffect(AnimateViewPager.TransitionEffect.Standard);
			pager.setAdapter(new HomePagerAdapter(pageList));
			pager.setPageMargin(15);
		}
	};
}
