/*
 * Fragment version of the top bar: init binds the title, back and right buttons from the
 * fragment's root view, and the back button stays hidden until setCanBack(true) shows it.
 */
package com.ralsarex.lejia.biz.pub.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.lejia.biz.R;

public class VehicleFragment extends BaseFragment implements View.OnClickListener{

	private TextView tv_title;
	private Button btn_back;
	private Button btn_right;
    private View mView;

    protected void init(View parent){
        mView = parent;
		try {
			tv_title = (TextView) mView.findViewById(R.id.tv_title);
			btn_back = (Button) mView.findViewById(R.id.btn_back);
			btn_right = (Button) mView.findViewById(R.id.btn_right);
            btn_back.setVisibility(View.GONE);
			btn_back.setOnClickListener(this);
		} catch (Exception e) {
		}
	}
	
	public void setTitle(String title){
		tv_title.setText(title);
	}
    public void setCanBack(boolean canBack){
        // Passing false does nothing, so a back button already shown stays visible.
        if(canBack){
            btn_back.setVisibility(View.VISIBLE);
        }
    }
	public void setTitle(int title){
		tv_title.setText(title);
	}
	

	/**
	 * Unlike the activity version, this does not make the right button visible, so the visibility
	 * set in its layout still applies.
	 */
	public void setTopRightView(int bg,View.OnClickListener listener){
		btn_right.setBackgroundResource(bg);
		btn_right.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		if(v == btn_back){
            // Back closes the whole host activity, not just this fragment.
            getActivity().finish();
		}
	}

    /**
     * Empty hook for subclasses to override.
     */
    public void onRefresh() {

    }
}
