/*
 * Base activity that gives subclasses a shared top bar (title text, back button, optional right
 * button) and a loading dialog. Subclasses call initTop after setContentView, and the title and
 * right-button setters then act on the views it found.
 */
package com.ralsarex.lejia.biz.pub.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.lejia.biz.R;

public class VehicleActivity extends BaseActivity implements View.OnClickListener {

	private ProgressDialog mProgressDialog;
	/**
	 * Shows an indeterminate, cancelable dialog. Each call replaces the stored reference, so
	 * dismissWattingDialog closes only the latest dialog.
	 */
	protected void showWattingDialog() {
		mProgressDialog = ProgressDialog.show(this, "", "正在加载数据...", true,
				true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
	}
	
	protected void dismissWattingDialog(){
		// The null check lets this run before any dialog was ever shown.
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}
	}
	
	private TextView tv_title;
	private Button btn_back;
	private Button btn_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void initTop(){
		// Any exception during lookup or listener setup is caught, so a layout without these views
		// leaves the fields unset.
		try {
			tv_title = (TextView) findViewById(R.id.tv_title);
			btn_back = (Button) findViewById(R.id.btn_back);
			btn_right = (Button) findViewById(R.id.btn_right);
			btn_back.setOnClickListener(this);
		} catch (Exception e) {
		}
	}
	
	public void setTitle(String title){
		tv_title.setText(title);
	}
	
	@Override
	public void setTitle(int title){
		tv_title.setText(title);
	}
	

	public void setTopRightView(int bg,View.OnClickListener listener){
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(bg);
		btn_right.setOnClickListener(listener);
	}
	
	/**
	 * Unlike the other overload, bg is applied as a color value, not as a drawable resource id.
	 */
	public void setTopRightView(int bg,String text,View.OnClickListener listener){
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundColor(bg);
		btn_right.setText(text);
		btn_right.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; the right button uses the listener passed to
		// setTopRightView.
		if(v == btn_back){
			this.finish();
		}
	}
	
}
