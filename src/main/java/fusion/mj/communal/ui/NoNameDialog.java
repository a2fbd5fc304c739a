/*
 * Shows a non-cancellable agreement dialog whose title and text come from a ProtocolInfo, and
 * which reports the user's choice through a Listener. setInfo and setListener must be called
 * before the dialog is shown, because onCreate reads info only once. The privacy and
 * user-agreement links open NoticeActivity with a URL from the same info.
 */
package fusion.mj.communal.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fusion.mj.communal.bean.ProtocolInfo;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.utils.various.ResUtils;

public class NoNameDialog extends AlertDialog implements View.OnClickListener {

    private Listener mListener;

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    public interface Listener{
        void go(Dialog dialog);
        void back(Dialog dialog);
    }

	public NoNameDialog(Context context) {
		this(context, AlertDialog.THEME_HOLO_LIGHT);
	}

	public NoNameDialog(Context context, int theme) {
		super(context,theme);
	}

	TextView tv_title;
	TextView tv_desc;
	TextView tv_privacy;
	TextView tv_user_agreement;
	Button btn_ok;
	Button btn_cancle;
	
	/**
	 * Has to be set before onCreate runs for the title and text to be filled; clicks read it at
	 * the time of the click.
	 */
	public void setInfo(ProtocolInfo info){
		this.info = info;
	}
	
	private ProtocolInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);

        setContentView(ResUtils.getInstance().getLayoutResByName("base_help"));

		tv_desc = findViewById(ResUtils.getInstance().getIdResByName("tv_desc"));
		tv_title = findViewById(ResUtils.getInstance().getIdResByName("tv_title"));
		tv_privacy = findViewById(ResUtils.getInstance().getIdResByName("tv_privacy"));
		tv_user_agreement = findViewById(ResUtils.getInstance().getIdResByName("tv_user_agreement"));
		btn_ok = findViewById(ResUtils.getInstance().getIdResByName("btn_ok"));
		btn_cancle = findViewById(ResUtils.getInstance().getIdResByName("btn_cancle"));
		tv_privacy.setOnClickListener(this);
		tv_user_agreement.setOnClickListener(this);

		btn_ok.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);

		if(info!=null){
			tv_desc.setText(info.getDesc());
			tv_title.setText(info.getTitle());
		}
	}

	@Override
	public void onClick(View v) {
		// When getIs_login() is 0, cancel acts like accept: go is called and the dialog closes.
		// Otherwise back is called and the dialog stays open unless the listener closes it.
		// Without a listener, cancel does nothing.
		if (v == btn_cancle) {
			if(mListener!=null){
				if(info!=null){
					if(info.getIs_login() == 0){
						mListener.go(this);
						this.dismiss();
					}else{
						mListener.back(this);
					}
				}else{
					mListener.back(this);
				}
			}
		} else if (v == btn_ok) {
			if(mListener!=null){
				mListener.go(this);
			}
			this.dismiss();
		}else if(v == tv_privacy && info != null){

			// Type 2 is passed with the privacy URL, and with the agreement URL below, so
			// NoticeActivity receives the same type for both.
			Intent intent = new Intent(getContext(),NoticeActivity.class);
			intent.putExtra("url",info.getBe_privacy());
			intent.putExtra("type",2);
			getContext().startActivity(intent);


		}else if(v == tv_user_agreement && info != null){
            Intent intent = new Intent(getContext(),NoticeActivity.class);
            intent.putExtra("url",info.getBe_protocol());
            intent.putExtra("type",2);
            getContext().startActivity(intent);
			
		}
	}

}
