/*
 * Looks up an activity's navigation bar views by id and handles clicks on its back controls. Two
 * public flags decide the back behaviour. With askBeforeBack set, a confirm dialog must be
 * accepted before the activity closes. Otherwise, with saveBeforeBack set, the registered save
 * listener runs first. In both cases the soft keyboard is hidden before finish. The hosting
 * activity can show, hide, relabel and attach listeners to the "more" button and the title.
 */
package com.normero.teacher.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.teacher.R;

public class NavibarBack implements View.OnClickListener {
    
    private Activity mActivity;
    protected View navibar;
    public ImageView btnBack;
    public TextView tvback;
    protected TextView title;
    
    private View btnBackLayout;
    private View btnMoreLayout;
    private TextView btnMore;
    
    private OnSaveClilkListener onSaveClilkListener;

    public boolean askBeforeBack = false;//是否询问是否退出
    public boolean saveBeforeBack = false;//是否保存后退回，askBeforeBack为true时无效

    /**
     * The activity's content view must already hold these ids, because init registers listeners on
     * btnBackLayout, btnBack and tvback right away.
     */
    public NavibarBack(Activity context){
        mActivity = context;
        init();
    }

    public void setOnSaveClilkListener(OnSaveClilkListener onSaveClilkListener) {
        this.onSaveClilkListener = onSaveClilkListener;
    }

    private void init(){
    	btnBackLayout = mActivity.findViewById(R.id.btn_back_layout);
    	btnMoreLayout = mActivity.findViewById(R.id.btn_more_layout);
        navibar = mActivity.findViewById(R.id.navibar_back);
        btnBack = (ImageView)mActivity.findViewById(R.id.btn_back);
        tvback=(TextView) mActivity.findViewById(R.id.tv_back);
        title = (TextView)mActivity.findViewById(R.id.tv_navibar_title);
        btnMore = (TextView) mActivity.findViewById(R.id.btn_more);
        // The back layout, icon and label share this listener, so a tap on any of them runs
        // onClick.
        btnBackLayout.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvback.setOnClickListener(this);
    }
    //隐藏软键盘，并稍作等待
    private void detectionKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {  
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //关闭键盘
			// The sleep runs on the thread handling the click, so finish is held back by this 100
			// ms.
			SystemClock.sleep(100);
		 }
    }

    public void setBackGone(){
    	btnBackLayout.setVisibility(View.GONE);
    }
    
    public void setMoreVisible(){
    	btnMoreLayout.setVisibility(View.VISIBLE);
    }
    public void setMoreGone(){
    	btnMoreLayout.setVisibility(View.GONE);
    }

    public void setListenerOnMore(View.OnClickListener listener){
    	// Layout and text get the same listener, so a tap anywhere in the more area triggers it.
    	btnMoreLayout.setOnClickListener(listener);
    	btnMore.setOnClickListener(listener);
    }
    
    public void setListenerOnTitle(View.OnClickListener listener,int resid){
    	Drawable rightImg = mActivity.getResources().getDrawable(resid);  
    	// setCompoundDrawables draws nothing without bounds, so they are set here from the
    	// drawable's minimum size. The padding of 5 is in pixels.
    	rightImg.setBounds(0, 0, rightImg.getMinimumWidth(), rightImg.getMinimumHeight());  
    	title.setCompoundDrawables(null, null, rightImg, null);
    	title.setCompoundDrawablePadding(5);
    	title.setOnClickListener(listener);
    }
    
    public void setMoreText(String str){
    	btnMore.setText(str);
    }

    public void setMoreBackground(int resid){
        btnMore.setBackgroundResource(resid);
    }
    
    public void setTitle(String str) {
        title.setText(str);
    }
    
    public void setTitle(int stringId) {
        title.setText(stringId);
    }

    @Override
    public void onClick(final View v) {
    	if(!askBeforeBack){
			if(saveBeforeBack){
				// Fails at click time if saveBeforeBack was set without registering a listener.
				if(onSaveClilkListener == null){
					throw new IllegalArgumentException("onSaveClilkListener is null. You must call setOnSaveClilkListener before.");
				}
				onSaveClilkListener.onSaveClilk();
			}
			detectionKeyBoard(v);
			mActivity.finish();
		} else {
	        // Confirming hides the keyboard and finishes without calling the save listener.
	        // Cancelling only closes the dialog.
	        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	        builder.setTitle("提示").setMessage("是否退出本窗口？")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.dismiss();
                	detectionKeyBoard(v);
                	mActivity.finish();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                   dialog.dismiss();
                }
            });
	        builder.show();
		}
    }

    /**
     * Runs on a back click before finish, only when saveBeforeBack is true and askBeforeBack is
     * false.
     */
    public interface OnSaveClilkListener{
        public void onSaveClilk();
    }

}
