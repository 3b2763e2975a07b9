package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.ShowError;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.framework.widget.FlipLayout;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.LejiaquanBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleFragment;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;

@Deprecated
public class ScanAndInputFragment extends VehicleFragment implements
	View.OnClickListener {

    private EditText et_quan_num;
    private Button btn_check;
    private Button btn_use;
    private ImageButton ib_switch_input;
    private ImageButton ib_switch_scan;
    private FlipLayout flip_wrapper;
    // 当前手动输入或者扫描的收券号
    private String mQuanNum;
    /** Customer id from the last successful lookup, sent with the use request. */
    private String mUserId;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// The view is kept because every later field lookup searches inside it, not inside the
	// activity. It is inflated only once: the scanner fragment that it declares stays in the
	// activity's fragment manager, and a second inflation would declare it again. The kept view
	// leaves the wrapper that the fragment manager put around it last time.
	if (mView != null) {
	    ((ViewGroup) mView.getParent()).removeView(mView);
	    setTitle(getViewById(mView, R.id.fl_input_wrapper).getVisibility() == View.VISIBLE ? "录入" : "扫一扫");
	    return mView;
	}
	mView = inflater.inflate(R.layout.yongquan_scan_input, container, false);
	setTitle("扫一扫");
	et_quan_num = getViewById(mView, R.id.et_quan_num);
	btn_use = getViewById(mView, R.id.btn_use);
	btn_use.setOnClickListener(this);
	btn_check = getViewById(mView, R.id.btn_check);
	btn_check.setOnClickListener(this);
	ib_switch_input = getViewById(mView, R.id.ib_input);
	ib_switch_scan = getViewById(mView, R.id.ib_scan);
	ib_switch_input.setOnClickListener(this);
	ib_switch_scan.setOnClickListener(this);
	flip_wrapper = getViewById(mView, R.id.flip_wrapper);
	// The mode comes from the host activity's intent. An extra of "2" opens in input mode.
	String tag = getActivity().getIntent().getStringExtra("tag");
	if ("2".equals(tag)) {
	    switchView(tag);
	}
	return mView;
    }

    /**
     * The title belongs to the host, so this cast assumes the fragment is always attached to a
     * VehicleActivity.
     */
    @Override
    public void setTitle(String title) {
	VehicleActivity activity = (VehicleActivity) getActivity();
	activity.setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    /**
     * The flip does not depend on tag, which only picks the title. Calling this for the face
     * already showing swaps the face but leaves the titles mismatched.
     */
    private void switchView(String tag) {
	flip_wrapper.switchView();
	if ("1".equals(tag)) {
	    setTitle("扫一扫");
	} else {
	    setTitle("录入");
	}
    }

    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	case R.id.ib_input:
	    switchView("2");
	    break;
	case R.id.btn_check:
	    getQuanInfo(et_quan_num.getText().toString());
	    break;
	case R.id.ib_scan:
	    switchView("1");
	    break;
	case R.id.btn_use:
	    // Sends the customer id kept from the last lookup, so nothing is sent until a lookup has
	    // returned a coupon.
	    if (StringUtils.isBlank(mUserId)) {
		showToast("未绑定用户的券");
		break;
	    }
	    new UseQuanTask(getActivity(), R.string.loading, R.string.load_fail)
		    .execute(mQuanNum, mUserId);
	    break;

	default:
	    break;
	}
    }

    /**
     * 查询并显示券信息
     * 
     * @param quan_num
     *            券编码
     */
    public void getQuanInfo(String quan_num) {
	// Stored even when blank; the customer id of an earlier lookup is dropped, so btn_use sends
	// nothing until this number's lookup returns its coupon.
	mQuanNum = quan_num;
	mUserId = null;
	if (StringUtils.isBlank(mQuanNum)) {
	    showToast("请输入券编码！");
	} else {
	    new GetQuanInfoTask(getActivity(), R.string.loading, R.string.load_fail)
	    .execute(mQuanNum);
	}
    }

    /**
     * 显示拿到的券信息，没有拿到券时不处理
     */
    private void initQuanInfo(LejiaquanBean bean) {
	// A null bean means a failed lookup. The fields then keep their previous text.
	if (bean != null) {
	    mUserId = bean.getCustomerId();
	    ((TextView) getViewById(mView, R.id.tv_num)).setText("编号："
		    + bean.getCouponId());
	    ((TextView) getViewById(mView, R.id.tv_name)).setText(bean
		    .getCouponName());
	    ((TextView) getViewById(mView, R.id.tv_custom)).setText("购买客户："
		    + bean.getCustomerName());
	    ((TextView) getViewById(mView, R.id.tv_custom_contact)).setText("联系方式："
		    + bean.getPhone());
	    ((TextView) getViewById(mView, R.id.tv_price)).setText("价格："
		    + bean.getAmount());
	    ((TextView) getViewById(mView, R.id.tv_effect_time)).setText("有效期："
		    + bean.getEffectTime() + "-" + bean.getDeadTime());
	}
    }

    private class GetQuanInfoTask extends LoadingDialog<String, LejiaquanBean> {

	public GetQuanInfoTask(Activity activity, int loadingMsg, int failMsg) {
	    super(activity, loadingMsg, failMsg);
	}

	@Override
	public LejiaquanBean doInBackground(String... params) {
	    // An AppException is shown through ShowError and comes back as a null result.
	    LejiaquanBean ret = null;
	    try {
		ret = DataSource.newInstance().getLejiaquanInfo(params[0]);
	    } catch (AppException e) {
		new ShowError(mActivity).showError(e.getMessage());
	    }
	    return ret;
	}

	@Override
	public void doStuffWithResult(LejiaquanBean result) {
	    initQuanInfo(result);
	}
    }

    private class UseQuanTask extends LoadingDialog<String, Boolean> {

	public UseQuanTask(Activity activity, int loadingMsg, int failMsg) {
	    super(activity, loadingMsg, failMsg);
	}
	
	@Override
	public Boolean doInBackground(String... params) {
	    // A null result stands for failure.
	    Boolean ret = null;
	    try {
		ret = DataSource.newInstance().useQuan(params[0], params[1]);
	    } catch (AppException e) {
		new ShowError(mActivity).showError(e.getMessage());
	    }
	    return ret;
	}

	@Override
	public void doStuffWithResult(Boolean result) {
	    // Only an explicit true finishes the host activity, and with it this fragment.
	    if(result != null && result){
		mActivity.finish();
		showToast("用券成功！");
	    }else{
		showToast("用券失败！");
	    }
	}
	
    }
}
