/*
 * Lets a teacher compose and publish a homework item with a title, body text, one class chosen
 * from the list the starting intent supplies, and an optional picture. Pressing the navbar "发布"
 * text runs judgeData, and only when it passes does a bottom popup appear; each of its two send
 * buttons calls commitData with a send-object code and then dismissMenu. Pictures come from the
 * gallery or the camera, go through the system cropper into FILE_SAVEPATH and are recompressed in
 * place, after which picturePath names the file sent as the upload part. Title and body are kept
 * as a draft in the preference config under teacherId-prefixed keys, written on back and cleared
 * after a successful publish.
 */
package com.normero.teacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.PictureUtil;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.teacher.R;
import com.normero.teacher.model.BaseMsg;
import com.normero.teacher.model.LoginGradeInfo;
import com.normero.teacher.utils.ImageUtils;
import com.normero.teacher.widget.NavibarBack;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 老师端--作业--发布作业页面.
 * 
 */
public class PublishJobActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Created on the first showMenu and reused after that; dismissMenu acts only while it is
	 * showing.
	 */
	private PopupWindow popWin = null;

	private ImageView ivAddClass;
	/**
	 * Placeholder made visible when the popup is shown and hidden again only in dismissMenu, so
	 * the two stay paired.
	 */
	private View listFooter;
	private ImageView ivAddPicture;

	private TextView classStrView;// 选中的班级显示字符串
	/**
	 * Name of the class last confirmed in the class dialog, mirrored into classStrView.
	 */
	private String result ="";

	// 输入的内容
	private EditText etTitle;
	private EditText etContent;

	private String titleStr;
	private String contentStr;

	// 存储所选中班级的信息
	private StringBuffer gradeIdBuffer = new StringBuffer();
	/**
	 * Id of the single selected class, set only by the class dialog's confirm button and cleared
	 * after a successful publish; judgeData refuses to publish while it is empty.
	 */
	private String gradeIdStr;

	/*** 上传图片 ***/
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/WisdomTeacher/Portrait/";// 图片保存目录
	/**
	 * After getCameraTempFile both uris point at the timestamped camera file; getUploadTempFile
	 * then replaces cropUri with the crop target, while origUri keeps the camera file so the
	 * capture result can be handed to the cropper.
	 */
	private Uri cropUri; // 截图的Uri
	private Uri origUri; // 照相的Uri
	/**
	 * Assigned when a target file is chosen, before the camera or cropper returns. It is later
	 * sent as the "url" upload part; a cancelled capture, pick or crop puts back the picture that
	 * the last finished crop left (croppedPath).
	 */
	private String picturePath; // 图片存储路径
	/**
	 * Path of the picture the cropper last finished, shown in ivAddPicture; it is empty until then
	 * and again after a successful publish.
	 */
	private String croppedPath = ""; // 预览中显示的图片
	private File pictureFile; // 图片文件

	private IConfig config;
	private String teacherId;

	private ArrayList<LoginGradeInfo> classList = new ArrayList<LoginGradeInfo>();
	/**
	 * classes, classesId and flags are filled index by index from classList, so dialog position i
	 * maps to classesId[i].
	 */
	private String[] classes;
	private String[] classesId;
	private boolean[] flags;
	/**
	 * Item preselected when the class dialog opens; it starts at the first class and then follows
	 * the last confirmed choice.
	 */
	private int currentPostion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_job);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 初始隐藏软键盘并调整布局大小

		initView();
		// fillData must follow initView, because initView is where classList is replaced by the
		// intent's list.
		fillData();
	}

	private void initView() {
		config = ((GlobalApplication) getApplicationContext()).getPreferenceConfig();
		// The teacher id prefixes the draft keys, so each teacher's draft is stored under its own
		// keys.
		teacherId = config.getString("teacherId", "");

		final NavibarBack bar = new NavibarBack(me);
		bar.setTitle("发布作业");
		bar.saveBeforeBack = true;
		// Back saves title and body as a draft without validation, hides the soft keyboard when a
		// decor view exists, then finishes.
		bar.setOnSaveClilkListener(new NavibarBack.OnSaveClilkListener() {
			
			@Override
			public void onSaveClilk() {
				config.setString(teacherId+"_JOB_TITLE", etTitle.getText().toString());
				config.setString(teacherId+"_JOB_CONTENT", etContent.getText().toString());
				
				View view = getWindow().peekDecorView(); 
		        if (view != null) { 
		            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		        } 
				
				finish();
			}
		});
		
		bar.setMoreText("发布");
		bar.setListenerOnMore(listener);
		bar.setMoreVisible();

		ivAddClass = (ImageView) findViewById(R.id.iv_addClass);
		classStrView = (TextView) findViewById(R.id.tv_classStr);

		etContent = (EditText) findViewById(R.id.et_content);
		etTitle = (EditText) findViewById(R.id.et_title);

		ivAddPicture = (ImageView) findViewById(R.id.iv_add_picture);
		
		listFooter = findViewById(R.id.view_list_footer);

		// Restores the draft the back handler wrote; both fields become empty when none is stored.
		etTitle.setText(config.getString(teacherId+"_JOB_TITLE", ""));
		etContent.setText(config.getString(teacherId+"_JOB_CONTENT", ""));
		
		//从上个界面传递来的班级数据
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			// Without extras the list stays the empty one from the field initializer, so fillData
			// builds no arrays.
			classList =bd.getParcelableArrayList("classList");
		}

		ivAddClass.setOnClickListener(this);
		ivAddPicture.setOnClickListener(this);
	}

	private void fillData() {
		// On a null or empty list the arrays stay null.
		if (classList != null&&classList.size() > 0) {
			classes = new String[classList.size()];
			classesId = new String[classList.size()];
			flags = new boolean[classList.size()];
			
			for (int i=0;i<classList.size();i++) {
				classes[i] = classList.get(i).categoryname;
				classesId[i] = classList.get(i).organizecategoryid;
				flags[i] = false;
			}
		}
	}


	private void showMenu() {
		// Hides the keyboard, inflates the popup layout and routes its three buttons to this
		// activity's onClick, then shows the shared popup at the bottom of main_layout unless it
		// is already up.
		hideKeyboard(etTitle);
		LayoutInflater inflater = (LayoutInflater) me.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_pop_win, null);

		Button onlyTeacher = (Button) view.findViewById(R.id.btn_only_teacher);
		Button toParents = (Button) view.findViewById(R.id.btn_toParents);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);

		onlyTeacher.setOnClickListener(this);
		toParents.setOnClickListener(this);
		cancel.setOnClickListener(this);

		if (popWin == null) {
			popWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popWin.setFocusable(false);
			popWin.setOutsideTouchable(false);
			popWin.setAnimationStyle(R.style.popuStyle);
		}
		if (popWin != null && !popWin.isShowing()) {
			popWin.showAtLocation(
					(View) me.findViewById(R.id.main_layout),
					Gravity.BOTTOM, 0, 0);
			listFooter.setVisibility(View.VISIBLE);
		}
	}

	/*右上角的发布按钮监听*/
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (judgeData()) {
				showMenu();//所有必填参数填写完毕后显示弹菜单
			}
		}
	};

	/**
	 * 发布时的表单校验
	 * 
	 * @return
	 */
	private boolean judgeData() {
		boolean flag = false;
		// getContent refreshes titleStr and contentStr from the fields, and commitData later sends
		// those same values, so commitData relies on judgeData having run first.
		getContent();
		// Checks run in the order class, title, body, and only the first missing item is toasted;
		// for example, with a class chosen but an empty title the user sees "请输入标题" and the body
		// is not checked.
		if (StringUtils.isEmpty(gradeIdStr)) {
			ToastUtil.showShortMessage(me, "请选择班级");
		} else if (StringUtils.isEmpty(titleStr)) {
			ToastUtil.showShortMessage(me, "请输入标题");
		} else if (StringUtils.isEmpty(contentStr)) {
			ToastUtil.showShortMessage(me, "请输入要发布的内容");
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * 获取所有的输入的数据
	 */
	private void getContent() {
		titleStr = String.valueOf(etTitle.getText());
		contentStr = String.valueOf(etContent.getText());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_addClass:
			showClassDialog();
			break;
		case R.id.iv_add_picture:
		    CharSequence[] items = { "从相册选取", "手机拍照" };
		    imageChooseItem(items);
			break;
		// Both send buttons commit the values judgeData last read, then close the popup and its
		// footer.
		case R.id.btn_only_teacher:
			commitData("1");
			dismissMenu();
			break;
		case R.id.btn_toParents:
			commitData("0");
			dismissMenu();
			break;
		case R.id.btn_cancel:
			dismissMenu();
			break;
		default:
			break;
		}
	}

	/** 
	 * 数据提交
	 */
	private void commitData(String sendObject) {
		// Multipart form fields: organizeCategoryIds carries one class id because the dialog is
		// single-choice, and publisher comes from the stored teacherRealName, empty if that is
		// unset.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("homeworkContent", contentStr);
		param.put("organizeCategoryIds", String.valueOf(gradeIdStr));
		param.put("publisher", config.getString("teacherRealName", ""));
		param.put("sendobject", sendObject);
		param.put("title", titleStr);

		HashMap<String, String> files = new HashMap<String, String>();
		// The picture part is added only when picturePath is non-empty, so a publish without a
		// picture sends fields only.
		if (!StringUtils.isEmpty(picturePath)) {
			files.put("url", picturePath);
		}
		
		JSONPostRequest<BaseMsg> commitReq = new JSONPostRequest<BaseMsg>();
		commitReq.setOnLoadCompleteListener(completeListener);
		commitReq.startFileUpload(me, "http://homework.example/teacher/studentHomework/saveStudentHomework", BaseMsg.class, files,param);
	}
	
	private JSONPostRequest.OnLoadCompleteListener<BaseMsg> completeListener = new JSONPostRequest.OnLoadCompleteListener<BaseMsg>() {

		@Override
		public void onLoadComplete(BaseMsg response) {
			// A null response counts as failure; a non-null one shows its message whether or not
			// success is set.
			if (response != null) {
				showMessage(response.message);
				if (response.success) {
					// On success the draft keys, selection, picture paths and visible fields are
					// reset so the next publish starts empty, and receivers of
					// REFRESH_PARENT_CHILD_TASK are told to reload.
					config.setString(teacherId+"_JOB_TITLE", "");
					config.setString(teacherId+"_JOB_CONTENT", "");
					
					gradeIdStr ="";
					picturePath="";
					croppedPath = "";
					
					classStrView.setText("");
					etTitle.setText("");
					etContent.setText("");
					ivAddPicture.setImageResource(R.drawable.pic_image);
					//发送刷新家长及学生作业列表的广播
					Intent intent = new Intent("REFRESH_PARENT_CHILD_TASK");
					sendBroadcast(intent);
				}
			} else {
				showMessage("提交失败...");
			}
		}
	};


	/**
	 * 显示所有班级的对话框，单选.
	 */
	private void showClassDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(me); 
        builder.setTitle("选择班级（单选）");           
        // No item listener is set: the choice is read from the list view only when confirm is
        // pressed, so closing the dialog any other way leaves the previous selection as it was.
        builder.setSingleChoiceItems(classes, currentPostion, null); 
        builder.setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int whichButton) { 
                dialog.dismiss(); 
                int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                currentPostion = selectedPosition;
                
                result = classes[selectedPosition];
                gradeIdStr = classesId[selectedPosition];
                
                classStrView.setText(result);
            }
        }); 
        builder.create().show(); 
	}

	// 取消popuwindow并隐藏底部占位视图
	private void dismissMenu() {
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
			listFooter.setVisibility(View.GONE);
		}
	}
	
	
	/** 选择图片来源 */
	public void imageChooseItem(CharSequence[] items) {
	    AlertDialog imageDialog = new AlertDialog.Builder(me)
	            .setTitle("上传图片")
	            .setIcon(android.R.drawable.btn_star)
	            .setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Index 0 opens the gallery and 1 the camera, matching the order of the
						// items built in onClick.
						if (item == 0) {
							startImagePick();
						} else if (item == 1) {
							startActionCamera();
						}
					}
				}).create();
	    imageDialog.show();
	}

	// 相册上传
	private void startImagePick() {
	    // Request code 2 tells onActivityResult to crop the returned content uri.
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    intent.setType("image/*");
	    startActivityForResult(Intent.createChooser(intent, "选择图片"),
	            2);
	}

	// 拍照上传
	private void startActionCamera() {
	    // Request code 1; the camera writes the full image into the timestamped file this returns.
	    Uri output = getCameraTempFile();
	    if (output == null) {
	        return;
	    }
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
	    startActivityForResult(intent, 1);
	}

	/**
	 * 获取拍照保存文件的Uri
	 * 
	 * @return
	 */
	private Uri getCameraTempFile() {
	    // Without mounted storage this returns null, and the camera is not started.
	    if (Environment.getExternalStorageState().equals(
	            Environment.MEDIA_MOUNTED)) {
	        File savedir = new File(FILE_SAVEPATH);
	        if (!savedir.exists()) {
	            savedir.mkdirs();
	        }
	    } else {
	    	ToastUtil.showShortMessage(me, "无法保存上传的头像，请检查SD卡是否挂载");
	        return null;
	    }
	    // 照片命名
	    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
	            .format(new Date());
	    // The timestamp has one-second resolution, so captures stay distinct unless two are taken
	    // in the same second.
	    String cropFileName = "publish_job_picture" + timeStamp + ".jpg";
	    // 照片的绝对路径
	    picturePath = FILE_SAVEPATH + cropFileName;
	    config.setString("publish_job_picture", picturePath);
	    
	    pictureFile = new File(picturePath);
	    cropUri = Uri.fromFile(pictureFile);
	    origUri = this.cropUri;
	    return this.cropUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Cancelled picks, captures and crops are ignored: picturePath goes back to the picture
	    // the preview shows, not the target file that was never written.
	    if (resultCode != RESULT_OK) {
	        picturePath = croppedPath;
	        return;
	    }
	    switch (requestCode) {
	    case 1:
	        // Camera results crop the file the camera wrote (origUri); gallery results crop the
	        // uri the picker returned.
	        startActionCrop(origUri);// 拍照后裁剪
	        break;
	    case 2:
	        if (data != null)
	            startActionCrop(data.getData());// 选图后裁剪
	        break;
	    case 10: // 图片裁剪完毕的回调
	        // picturePath here is the crop target that getUploadTempFile chose.
	        if (!StringUtils.isEmpty(picturePath)) {
	        	// The crop file is rewritten as a smaller JPEG before the thumbnail is read, so
	        	// the preview and the upload both use the reduced file.
	        	zoomBitmap(picturePath);

		        // Thumbnail for the preview only, bounded by 400 by 300.
		        Bitmap bmp = ImageUtils.loadImgThumbnail(picturePath, 400, 300);
		        ivAddPicture.setImageBitmap(bmp);
		        // The crop is accepted only at this point; croppedPath becomes the fallback for
		        // later cancelled attempts.
		        croppedPath = picturePath;
	        }	        
	        
	        break;    
	    }
	}
	
	/**
	 * 缩小图片
	 * 
	 * */
	public void zoomBitmap(String path) {

		Bitmap bitmap = PictureUtil.getSmallBitmap(path);
		if (bitmap == null) { // 无法解码：保留裁剪结果，不清空文件
			return;
		}

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			picturePath = path;
			File pictureFile = new File(picturePath);
			try (FileOutputStream out = new FileOutputStream(pictureFile)) {
				// Quality 30 of 100 trades detail for a smaller upload; the file is overwritten in
				// place because the stream opens without append.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bitmap != null) {
					// Frees the decoded pixels once they are written, whether or not the write
					// succeeded.
					bitmap.recycle();
					System.gc();
				}
			}

		} else {
			ToastUtil.showShortMessage(me, "无法保存图片，请检查SD卡是否挂载");
		}

	}

	/**
	 * 调用系统图片裁剪
	 * 
	 * @param data
	 */
	private void startActionCrop(Uri data) {
	    // Request code 10; asks for a 500 by 600 crop written to the file getUploadTempFile picks,
	    // scaling smaller sources up.
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(data, "image/*");
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
	    intent.putExtra("crop", "true");
	    //微调整 
	    intent.putExtra("outputX", 500); 
        intent.putExtra("outputY", 600); 
        intent.putExtra("scale", true); 
        intent.putExtra("scaleUpIfNeeded", true); 
	    startActivityForResult(intent, 10);
	}

	/**
	 * 裁剪保存文件
	 * 
	 * @return
	 */
	private Uri getUploadTempFile(Uri uri) {
	    if (Environment.getExternalStorageState().equals(
	            Environment.MEDIA_MOUNTED)) {
	        File savedir = new File(FILE_SAVEPATH);
	        if (!savedir.exists()) {
	            savedir.mkdirs();
	        }
	    } else {
	    	ToastUtil.showShortMessage(me, "无法保存上传的头像，请检查SD卡是否挂载");
	        return null;
	    }
	    // The source path is resolved first as a non-standard uri and then through the content
	    // resolver, and it is used only for its extension.
	    String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

	    // 如果是标准Uri
	    if (StringUtils.isEmpty(thePath)) {
	        thePath = ImageUtils.getAbsoluteImagePath(me, uri);
	    }
	    String ext = getFileFormat(thePath);
	    ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
	    // 照片命名
	    String cropFileName = "publish_job_picture." + ext;
	    // 裁剪图片的绝对路径
	    picturePath = FILE_SAVEPATH + cropFileName;
	    config.setString("publish_job_picture", picturePath);
	    
	    pictureFile = new File(picturePath);

	    cropUri = Uri.fromFile(pictureFile);
	    return this.cropUri;
	}

	/**
	 * 获取文件扩展名
	 * 
	 * @param fileName
	 * @return
	 */
	private String getFileFormat(String fileName) {
	    if (StringUtils.isEmpty(fileName))
	        return "";

	    // Without a '.' there is no extension: "img.png" gives "png", "/dir/img" gives "".
	    int point = fileName.lastIndexOf('.');
	    return point < 0 ? "" : fileName.substring(point + 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
