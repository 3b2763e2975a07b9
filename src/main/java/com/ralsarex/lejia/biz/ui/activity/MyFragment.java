package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.L;
import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.framework.util.SysUtil;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.VehicleApp;
import com.ralsarex.lejia.biz.bean.MessageUnreadBean;
import com.ralsarex.lejia.biz.bean.ShopBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.json.ShopStatisticJson;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleFragment;
import com.ralsarex.lejia.biz.ui.util.ExceptionUtil;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;

/**
 * 
 * 描述：我的
 * 
 */
public class MyFragment extends VehicleFragment implements View.OnClickListener {

	private TextView tv_name;
	private TextView tv_account_info;
	private ImageView iv_message;
	private ShopBean mShopInfo;
	private LinearLayout ll_my_bill;
	private LinearLayout ll_my_account;
	private TextView tv_my_account;
	private TextView tv_my_bill;
	private boolean isShowError = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_main, container, false);
		super.init(view);
		setTitle("我的");
		getViewById(view, R.id.rl_pushmessage).setOnClickListener(this);
		getViewById(view, R.id.tv_my_lejiaquan).setOnClickListener(this);
		getViewById(view, R.id.tv_my_bill).setOnClickListener(this);
		getViewById(view, R.id.tv_contact_svc).setOnClickListener(this);
		getViewById(view, R.id.tv_my_account).setOnClickListener(this);
		tv_name = getViewById(view, R.id.tv_name);
		tv_account_info = getViewById(view, R.id.tv_account_info);
		iv_message = getViewById(view, R.id.iv_havemessage);
		tv_my_account = getViewById(view, R.id.tv_my_account);
		tv_my_bill = getViewById(view, R.id.tv_my_bill);
		ll_my_account = getViewById(view, R.id.ll_my_account);
		ll_my_bill = getViewById(view, R.id.ll_my_bill);
		return view;
	}

	private void showAccountOrBill() {

		if(mShopInfo==null||mShopInfo.getMenu()==null){
			return;
		}
		String menu = mShopInfo.getMenu();
		if (menu.equals("order")) {
			ll_my_account.setVisibility(View.GONE);
			ll_my_bill.setVisibility(View.VISIBLE);
		} else if (menu.equals("account")) {
			ll_my_account.setVisibility(View.VISIBLE);
			ll_my_bill.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onRefresh() {
		L.e("MyFragment----", "MyFragment--------:onRefresh");
		isShowError = false;
		new GetShopInfoTask(getActivity(),R.string.loading, R.string.load_fail).execute(101);
		new GetShopStatisticsTask().execute();
		new GetMessageUnreadTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_pushmessage:
			launch(MessageActivity.class);
			break;
		case R.id.tv_my_lejiaquan:
			launch(MyLejiaquanActivity.class);
			break;
		case R.id.tv_my_account:
			intent = new Intent(getActivity(), MyAccountActivity.class);
			if (mShopInfo != null) {
				intent.putExtra("account_balance", mShopInfo.getAccountBalance());
			}
			launch(intent);
			break;
		case R.id.tv_my_bill:
			launch(MyBillActivity.class);
			break;
		case R.id.tv_contact_svc:
			if(SysUtil.isCanUseSim(getActivity())){
				Intent call = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
				getActivity().startActivity(call);
			}else{
				PubUtils.popTipOrWarn(getActivity(), "暂无sim卡无法拨打电话!");
			}
			break;
		default:
			break;
		}
	}

	// 获得商户基本信息
	class GetShopInfoTask extends LoadingDialog<Integer, ShopBean> {

		public GetShopInfoTask(Activity activity,int loadingMsg, int failMsg) {
			super(activity,loadingMsg, failMsg);
		}

		@Override
		public ShopBean doInBackground(Integer... params) {
			try {
				return DataSource.newInstance().getShopInfo();
			} catch (AppException e) {
				MainActivity ma = (MainActivity) MyFragment.this.getActivity();
				if (!isShowError && !ma.isShowError) {
					ExceptionUtil.showMessage(mActivity, e);
					isShowError = true;
					ma.isShowError = true;
				}
			}
			return null;
		}

		@Override
		public void doStuffWithResult(ShopBean result) {
			if (result != null) {
				VehicleApp.setShop(result);
				tv_name.setText(result.getName());
				mShopInfo = result;
				showAccountOrBill();
			}

		}

	}

	// 获得商户统计信息
	class GetShopStatisticsTask extends AsyncTask<Void, Void, ShopStatisticJson> {
		@Override
		protected ShopStatisticJson doInBackground(Void... params) {
			try {
				return DataSource.newInstance().getShopStatistics();
			} catch (AppException e) {
				MainActivity ma = (MainActivity) getActivity();
				if (!isShowError && !ma.isShowError) {
					ExceptionUtil.showMessage(getActivity(), e);
					isShowError = true;
					ma.isShowError = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ShopStatisticJson result) {
			if (result != null) {
					String s = "<font color='#666666'>账户余额：</font><font color='#FF0000'>" + result.getAccountBalance()
							+ "</font>元";
					tv_account_info.setText(Html.fromHtml(s));
			}
		}

	}

	class GetMessageUnreadTask extends AsyncTask<Void, Void, MessageUnreadBean> {

		@Override
		public MessageUnreadBean doInBackground(Void... params) {
			try {
				return DataSource.newInstance().getMessageUnread();
			} catch (AppException e) {
				MainActivity ma = (MainActivity) getActivity();
				if (!isShowError && !ma.isShowError) {
					ExceptionUtil.showMessage(getActivity(), e);
					isShowError = false;
					ma.isShowError = true;
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(MessageUnreadBean result) {
			if (result != null) {
				if (result.getFlag()) {
					iv_message.setVisibility(View.VISIBLE);
				} else {
					iv_message.setVisibility(View.GONE);
				}
			}
		}

	}

}
