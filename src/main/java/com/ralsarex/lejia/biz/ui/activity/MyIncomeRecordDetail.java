package com.ralsarex.lejia.biz.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.IncomeRecordVO;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;

/**
 * @describe 收入详情
 */
public class MyIncomeRecordDetail extends VehicleActivity {

	private TextView tv_order_no;
	private TextView tv_operate_type;
	private TextView tv_money;
	private TextView tv_time;
	private IncomeRecordVO recordVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_income_record_detail);
		recordVo = (IncomeRecordVO) getIntent().getSerializableExtra("detail");
		initTop();
		setTitle("收入详情");
		initView();
	}

	private void initView() {
		tv_order_no = (TextView) findViewById(R.id.tv_orderNo);
		tv_operate_type = (TextView) findViewById(R.id.tv_operateType);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_order_no.setText(recordVo.getOrderNo());
		tv_operate_type.setText(recordVo.getOperateType());
		tv_money.setText("+" + StringUtils.divide(recordVo.getMoney(), "100"));
		tv_time.setText(recordVo.getTime());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
