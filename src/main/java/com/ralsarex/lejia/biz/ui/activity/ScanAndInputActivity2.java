/*
 * Looks up a coupon by its number and redeems it, using a QR scanner fragment and a manual entry
 * panel, ll_input_wrapper, that is shown or hidden by toggling its visibility. The check button
 * passes the typed number to getQuanInfo, whose GetQuanInfoTask result fills the detail TextViews
 * and stores the coupon's customer id in mUserId. The use button sends mQuanNum and mUserId
 * through UseQuanTask, which closes the activity on success. A lookup must therefore return a
 * coupon before the use button sends anything.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.LejiaquanBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.util.CommonUtil;
import com.ralsarex.lejia.biz.ui.util.ExceptionUtil;
import com.ralsarex.lejia.biz.ui.util.ViewUtil;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;

/**
 * <p>
 * Description: 扫券
 * </p>
 */
public class ScanAndInputActivity2 extends VehicleActivity implements
	View.OnClickListener {

    private QrqodeScanFragment qsf_scan;
    private EditText et_quan_num;
    private Button btn_check;
    private Button btn_use;
    private ImageButton ib_switch_scan;
    private LinearLayout ll_input_wrapper;
    private Button btn_x;
    // 当前手动输入或者扫描的收券号
    private String mQuanNum;
    /**
     * Customer id of the coupon last returned by a lookup; it is null before that and from the
     * start of each new lookup, and a blank value makes the use button refuse.
     */
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.yongquan_scan_input2);
	super.initTop();
	setTitle("扫一扫");
	// The top-right button closes this screen and opens ChakanLejiaquanActivity in its place.
	setTopRightView(R.drawable.top_right_kabao, new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finish();
		launch(ChakanLejiaquanActivity.class);
	    }
	});
	ll_input_wrapper = (LinearLayout) findViewById(R.id.ll_input_wrapper);
	// Taps on the entry panel outside the field hide the soft keyboard (see the ll_input_wrapper
	// case in onClick).
	findViewById(R.id.ll_input_wrapper).setOnClickListener(this);
	qsf_scan = (QrqodeScanFragment) getSupportFragmentManager()
		.findFragmentById(R.id.qrcode_scan);
	et_quan_num = (EditText) findViewById(R.id.et_quan_num);
	btn_use = (Button) findViewById(R.id.btn_use);
	btn_use.setOnClickListener(this);
	btn_check = (Button) findViewById(R.id.btn_check);
	btn_check.setOnClickListener(this);
	btn_x = (Button) findViewById(R.id.btn_x);
	btn_x.setOnClickListener(this);
	ib_switch_scan = (ImageButton) findViewById(R.id.ib_scan);

	ib_switch_scan.setOnClickListener(this);
	// Tag "2" toggles once at start; whether that shows the panel depends on the visibility the
	// layout gives it, since switchView reads the current state.
	String tag = getIntent().getStringExtra("tag");
	if ("2".equals(tag)) {
	    switchView();
	}
    }

    /**
     * Chooses the mode from the panel's current visibility. INVISIBLE becomes VISIBLE with title
     * "录入". Any other state, GONE included, becomes INVISIBLE with title "扫一扫". The ib_scan icon
     * is swapped along with each change.
     */
    private void switchView() {
	if (ll_input_wrapper.getVisibility() == View.INVISIBLE) {
	    ll_input_wrapper.setVisibility(View.VISIBLE);
	    setTitle("录入");
	    ib_switch_scan.setImageResource(R.drawable.yq_switch_scan);
	} else {
	    ll_input_wrapper.setVisibility(View.INVISIBLE);
	    setTitle("扫一扫");
	    ib_switch_scan.setImageResource(R.drawable.yq_switch_input);
	}
    }

    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	case R.id.btn_x:
	    et_quan_num.setText("");
	    break;
	case R.id.btn_check:
	    // The field's text is passed as typed, without trimming; getQuanInfo rejects only a blank
	    // value.
	    getQuanInfo(et_quan_num.getText().toString());
	    break;
	case R.id.ib_scan:
	    switchView();
	    break;
	case R.id.btn_use:
	    if (StringUtils.isBlank(mUserId)) {
		showToast("未绑定用户的券");
		break;
	    }
	    new UseQuanTask(this, R.string.loading, R.string.load_fail)
		    .execute(mQuanNum, mUserId);
	    // The scanner is told to continue as soon as the request is started, without waiting for
	    // its result.
	    qsf_scan.setContinueScan();
	    break;
	case R.id.ll_input_wrapper:
	    ViewUtil.setKeyboardVisible(et_quan_num, false);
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
	// Stored even when blank, and the customer id of an earlier lookup is dropped, so btn_use
	// sends nothing until this number's lookup returns its coupon.
	mQuanNum = quan_num;
	mUserId = null;
	if (StringUtils.isBlank(mQuanNum)) {
	    showToast("请输入券编码！");
	} else {
	    new GetQuanInfoTask(this, R.string.loading, R.string.load_fail)
		    .execute(mQuanNum);
	}
    }

    /**
     * 显示拿到的券信息，没有拿到券时不处理
     */
    private void initQuanInfo(LejiaquanBean bean) {
	// A null bean leaves the earlier coupon's details on screen.
	if (bean != null) {
	    // A coupon whose customer id is blank leaves the use button showing the "未绑定用户的券" toast.
	    mUserId = bean.getCustomerId();
	    ((TextView) findViewById(R.id.tv_num)).setText("编号："
		    + bean.getCouponId());
	    ((TextView) findViewById(R.id.tv_name)).setText(bean
		    .getCouponName());
	    ((TextView) findViewById(R.id.tv_custom)).setText("购买客户："
		    + bean.getCustomerName());
	    ((TextView) findViewById(R.id.tv_custom_contact)).setText("联系方式："
		    + bean.getPhone());
	    ((TextView) findViewById(R.id.tv_price)).setText("价格："
		    + CommonUtil.formatPrice(bean.getAmount()) + "元");
	    ((TextView) findViewById(R.id.tv_effect_time)).setText("有效期："
		    + bean.getEffectTime() + "-" + bean.getDeadTime());
	}
    }

    /**
     * Runs the lookup in the background behind a LoadingDialog and hands the bean, or null after
     * an AppException, to initQuanInfo.
     */
    class GetQuanInfoTask extends LoadingDialog<String, LejiaquanBean> {

	public GetQuanInfoTask(Activity activity, int loadingMsg, int failMsg) {
	    super(activity, loadingMsg, failMsg);
	}

	@Override
	public LejiaquanBean doInBackground(String... params) {
	    LejiaquanBean ret = null;
	    try {
		ret = DataSource.newInstance().getLejiaquanInfo(params[0]);
	    } catch (AppException e) {
		// The error is shown here and null is returned, so initQuanInfo keeps the earlier details.
		ExceptionUtil.showMessage(mActivity, e);
	    }
	    return ret;
	}

	@Override
	public void doStuffWithResult(LejiaquanBean result) {
	    initQuanInfo(result);
	}
    }

    /**
     * Sends the redeem request; execute must get the coupon number first and the customer id
     * second, matching params[0] and params[1] below.
     */
    private class UseQuanTask extends LoadingDialog<String, Boolean> {

	public UseQuanTask(Activity activity, int loadingMsg, int failMsg) {
	    super(activity, loadingMsg, failMsg);
	}

	@Override
	public Boolean doInBackground(String... params) {
	    Boolean ret = null;
	    try {
		ret = DataSource.newInstance().useQuan(params[0], params[1]);
	    } catch (AppException e) {
		// Returning null after showing the error makes doStuffWithResult show the failure toast as
		// well.
		ExceptionUtil.showMessage(mActivity, e);
	    }
	    return ret;
	}

	@Override
	public void doStuffWithResult(Boolean result) {
	    // The null check comes first because unboxing a null Boolean throws NullPointerException;
	    // both null and false count as failure.
	    if (result != null && result) {
		mActivity.finish();
		showToast("用券成功！");
	    } else {
		showToast("用券失败！");
	    }
	}

    }
}
