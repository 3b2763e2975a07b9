package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.ShowError;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.CommodityStatisticInfo;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;

import java.util.ArrayList;

/**
 * 
 * 描述：我的慧驾券
 * 
 */
public class MyLejiaquanActivity extends VehicleActivity {

	private MyLejiaquanAdapter mMyLejiaquanAdapter;
	private ListView lv_quan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_lejiaquan);

		super.initTop();

		setTitle("我的慧驾券");

		lv_quan = (ListView) findViewById(R.id.lv_quan);
		mMyLejiaquanAdapter = new MyLejiaquanAdapter(this);
		lv_quan.setAdapter(mMyLejiaquanAdapter);

		// 每次进来都会更新页面
		new GetCommodityStatisticInfoTask(this,R.string.loading, R.string.load_fail).execute("groupon");

	}

	class GetCommodityStatisticInfoTask extends LoadingDialog<String, ArrayList<CommodityStatisticInfo>> {

		public GetCommodityStatisticInfoTask(Activity activity,int loadingMsg, int failMsg) {
			super(activity,loadingMsg, failMsg);
		}

		@Override
		public ArrayList<CommodityStatisticInfo> doInBackground(String... params) {
			try {
				return DataSource.newInstance().getCommodityStatisticInfo(params[0]);
			} catch (AppException e) {
				new ShowError(mActivity).showError(e.getMessage());
				return null;
			}

		}

		@Override
		public void doStuffWithResult(ArrayList<CommodityStatisticInfo> result) {
			MyLejiaquanActivity.this.mMyLejiaquanAdapter.setList(result);
		}
	}

}
