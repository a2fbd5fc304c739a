/*
 * Wraps a single AlertDialog in one of three layouts: normal (NoticeNewsView), warning
 * (NoticeTipsView) or exit (message with two buttons), and reports clicks and dismissal to a
 * dialogListener. show builds the dialog lazily and keeps reusing it until it is dismissed and
 * cleared, so the type passed to later calls has no effect while a dialog exists.
 */
package fusion.mj.communal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.utils.various.FLogger;

public class NoticeDialog {
	
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_WARNING = 2;
	public static final int TYPE_EXIT = 3;

	private Activity mActivity;
	private dialogListener listener;

	private String title = "你瞅啥?";
	private String msg = "瞅你咋的!";
	private String msg2 = "你再瞅试试?";

	private AlertDialog mDialog;


	public NoticeDialog(Activity mActivity, String title, String msg, String msg2, dialogListener listener) {
		this.title = title;
		this.msg = msg;
		this.msg2 = msg2;
		this.mActivity = mActivity;
		this.listener = listener;
	}

	/**
	 * An unknown type leaves mDialog null; the exception from isShowing is caught by the
	 * surrounding catch and logged, and nothing is shown.
	 */
	public void show(int type) {
		if(mDialog==null){
			if (type == TYPE_NORMAL) {
				mDialog = initNormalDialog();
			} else if (type == TYPE_WARNING) {
				mDialog = initWarningDialog();
			}else if(type == TYPE_EXIT){
				mDialog = initExitDialog();
			}
		}
		try{
			if(!mDialog.isShowing()){
				mDialog.show();
			}else{
			    FLogger.d(TAG,"dialog is showing...");
            }
		}catch(Exception e){
            FLogger.Ex(TAG,e);
		}
	}

	public void disMiss(){
		if(mDialog!=null && mDialog.isShowing()){
            FLogger.v(TAG,"disMiss");
			mDialog.dismiss();
		}
	}
	
	/**
	 * The title string is used as the message, and msg and msg2 label the positive and neutral
	 * buttons. The positive button reports clickCancel, the neutral button reports clickConfirm,
	 * and every way of closing ends in onDismiss, which clears mDialog so the next show builds a
	 * new one.
	 */
	private AlertDialog initExitDialog(){
		AlertDialog.Builder builder =null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			builder = new AlertDialog.Builder(mActivity,android.R.style.Theme_Material_Light_Dialog_Alert);
		}else{
			builder = new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT);
		}
		
		builder.setMessage(title);
		builder.setCancelable(true);
		
		builder.setPositiveButton(msg,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.clickCancel();
						}
						mDialog.dismiss();
					}
				});
		
		builder.setNeutralButton(msg2,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.clickConfirm();
						}
						mDialog.dismiss();
					}
				});
		
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismiss();
				}
				mDialog = null;
			}
		});
		return builder.create();
	}

	/**
	 * Has no dismiss listener and cannot be cancelled, so the OK callback itself reports onDismiss
	 * and clears mDialog; without that, show would keep returning this cached dialog.
	 */
	private AlertDialog initWarningDialog() {
		AlertDialog.Builder builder = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			builder = new AlertDialog.Builder(mActivity,android.R.style.Theme_Material_Light_Dialog_Alert);
		}else{
			builder = new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT);
		}
		
		NoticeTipsView view = new NoticeTipsView(mActivity);
		view.initParams(title, msg, new NoticeTipsView.Listener() {
			@Override
			public void clickOk() {
				if (listener != null) {
					listener.onDismiss();
				}
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
		
		builder.setCancelable(false);
		builder.setView(view.getView());
		return builder.create();
	}

	/**
	 * Reports clickConfirm from the OK button; the dismiss listener then reports onDismiss and
	 * clears mDialog, so confirming produces both calls in that order.
	 */
	private AlertDialog initNormalDialog(){
		AlertDialog.Builder builder =null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			builder = new AlertDialog.Builder(mActivity,android.R.style.Theme_Material_Light_Dialog_Alert);
		}else{
			builder = new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT);
		}
		
		NoticeNewsView dialogView = new NoticeNewsView(mActivity);
		dialogView.initParams(title, msg, new NoticeNewsView.Listener(){
			@Override
			public void clickOk() {
				if (listener != null) {
					listener.clickConfirm();
				}
				mDialog.dismiss();
			}
		});
		
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismiss();
				}
				mDialog = null;
			}
		});
		
		builder.setView(dialogView.getView());
		return builder.create();
	}
	
	private static final String TAG = "f_sdk";

}
