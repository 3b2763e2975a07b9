/*
 * Shows a result screen whose title, message text and button label come from intent extras under
 * the keys declared here. Pressing the button can start the activity class passed under CLICK_TO,
 * and it always finishes this screen.
 */
package com.ralsarex.lejia.biz.pub.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.lejia.biz.R;

public class ResultInfoActivity extends VehicleActivity {

	public static final String TITLE = "title";
	public static final String RESULT_INFO = "result_info";
	public static final String TEXT_APPLY = "text_apply";
	public static final String CLICK_TO = "click_to";
	public static final String TEXT_DATA = "data";

    String data = null;
    
    TextView tv_info;
    Button btn_apply;
    
    Intent intent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fi_activity_result);
		// initTop and initview must follow setContentView, since both look views up in that
		// layout; the title set next is a default that is replaced below when TITLE is present.
		initTop();
		
		setTitle("重置登录密码");
		
		initview();
		
		intent = getIntent();
		
		data = intent.getStringExtra(TEXT_DATA);
		
        if (!TextUtils.isEmpty(intent.getStringExtra(TITLE))) {
            setTitle(intent.getStringExtra(TITLE));
        }
		
		// An empty or missing extra leaves the layout's own text in place.
		if (!TextUtils.isEmpty(intent.getStringExtra(RESULT_INFO))) {
			tv_info.setText(intent.getStringExtra(RESULT_INFO));
		}
		
		if (!TextUtils.isEmpty(getIntent().getStringExtra(TEXT_APPLY))) {
			btn_apply.setText(getIntent().getStringExtra(TEXT_APPLY));
		}
		
		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLICK_TO must hold a Class as a Serializable extra; when it is absent, the
				// button only closes this screen.
				Class<?> to = (Class<?>)intent.getSerializableExtra(CLICK_TO);
				if (to != null) {
                    Intent goIntent = new Intent(ResultInfoActivity.this, to);
                    // If the target already runs in this task, the activities above it are cleared
                    // instead of a new copy being stacked on top.
                    goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					launch(goIntent);
				}
				ResultInfoActivity.this.finish();
			}
		});
	}
	public void initview(){
		tv_info = (TextView) findViewById(R.id.tv_info);
		btn_apply =(Button) findViewById(R.id.btn_apply);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
