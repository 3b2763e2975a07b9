/*
 * Shows one order's details and lets the user start service or enter an amount for it. onCreate
 * first fills the status and amount from the OrderBean passed in the intent, then GetOrderById
 * fetches the full LineitemVO. When it arrives, showData fills the fields and picture strip, and
 * changeViewStatus decides which controls are usable. The start button runs
 * ChangeOrderStatusAsService and btn_jiesuan runs ChangePayAmount. On success, each task edits the
 * shared lineitemVO locally and redraws instead of fetching again, and the money field carries the
 * entered amount from the click handler to ChangePayAmount.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.ShowError;
import com.ralsarex.framework.util.Density;
import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.framework.util.SysUtil;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.LineitemVO;
import com.ralsarex.lejia.biz.bean.OrderBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.adapter.RemarkPicAdapter;
import com.ralsarex.lejia.biz.ui.util.OrderUtil;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderXicheDetailActivity extends VehicleActivity{

	private Button btn_start;
	/**
	 * Replaced in onCreate by the OrderBean passed as the "order" extra; only its status, pay
	 * amount and lineitem id are used.
	 */
	private OrderBean bean = new OrderBean();
	
	private TextView tv_commodityName;
	private TextView tv_contactsName;
	private TextView tv_tel;
	private TextView tv_carNumber;
	private TextView tv_vehicle;
	private TextView tv_lineitemId;
	private TextView tv_orderTime;
	private TextView tv_appointmentTime;
	private TextView tv_saleVolume;
	private TextView tv_remark;
	
	private TextView tv_amount_money;//服务金额
	private TextView tv_status;//订单状态
	private Button btn_jiesuan;
	private EditText et_money;
	private ImageView iv_commodity_pic;
	private LinearLayout ll_amount_money;
	private LinearLayout ll_status;
	private LinearLayout ll_input_jiesuan;//快修订单结算输入
	
	/**
	 * The full order loaded by GetOrderById. It stays null until the first successful load, so
	 * every method that reads it either runs only after that load or checks for null first.
	 */
	private LineitemVO lineitemVO;
	private LinearLayout ll_upload_first;
	private GridView gridView_remark;
	private ScrollView sv_scroll;
	
	/**
	 * The amount from et_money in cents, set in onClick and read by ChangePayAmount when it runs,
	 * so it must be set before that task is executed.
	 */
	private int money;
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xichen_order_detail);
		super.initTop();
		Bundle bundle = this.getIntent().getExtras();
		String title = this.getString(R.string.order_detail);
		super.setTitle(title);
		// Requires extras holding a serialized OrderBean under "order"; bean is used just below
		// with no null check.
		bean = (OrderBean) bundle.getSerializable("order");
		
		iv_commodity_pic = (ImageView) this.findViewById(R.id.iv_commodity_pic);
		sv_scroll = (ScrollView) this.findViewById(R.id.sv_scroll);
		
		tv_commodityName  = (TextView) this.findViewById(R.id.tv_commodityName);
		tv_contactsName = (TextView) this.findViewById(R.id.tv_contactsName);
		tv_tel = (TextView) this.findViewById(R.id.tv_tel);
		tv_tel.setOnClickListener(this);
		
		tv_carNumber = (TextView) this.findViewById(R.id.tv_carNumber);
		tv_vehicle = (TextView) this.findViewById(R.id.tv_vehicle);
		tv_lineitemId = (TextView) this.findViewById(R.id.tv_lineitemId);
		tv_orderTime = (TextView) this.findViewById(R.id.tv_orderTime);
		tv_appointmentTime = (TextView) this.findViewById(R.id.tv_appointmentTime);
		tv_saleVolume= (TextView) this.findViewById(R.id.tv_saleVolume);
		tv_remark= (TextView) this.findViewById(R.id.tv_remark);
		btn_jiesuan= (Button) this.findViewById(R.id.btn_jiesuan);
		et_money= (EditText) this.findViewById(R.id.et_money);//快修结算输入的money
		ll_amount_money= (LinearLayout) this.findViewById(R.id.ll_amount_money);
		ll_status = (LinearLayout) this.findViewById(R.id.ll_status);
		tv_amount_money = (TextView) this.findViewById(R.id.tv_amount_money);
		tv_status = (TextView) this.findViewById(R.id.tv_status);
		ll_input_jiesuan = (LinearLayout) this.findViewById(R.id.ll_input_jiesuan);
        gridView_remark = (GridView) this.findViewById(R.id.gridView_remark);
		// Status and amount are first shown from the passed-in bean, so the screen is not blank
		// while the full order loads.
		PubUtils.setStatuName(tv_status, bean);
		String payAmount = bean.getPayAmount();
	

		
		tv_amount_money.setText(PubUtils.getJieSuanAmount(payAmount));
		
		btn_start = (Button) this.findViewById(R.id.btn_start);
		btn_jiesuan.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		
		// Fetches the full order by lineitem id; its result drives showData and changeViewStatus.
		GetOrderById task = new GetOrderById(OrderXicheDetailActivity.this,R.string.loading,R.string.load_fail);
		task.execute(bean.getLineitemId());
		
	}

	
	
	/**
	 * 弹出电话对话框
	 */
	private void showCallPop(final String phone) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.order_phone_dialog, null);
		TextView tv_dialog_call = (TextView) v
				.findViewById(R.id.tv_dialog_call);
		TextView tv_dialog_cancel = (TextView) v
				.findViewById(R.id.tv_dialog_cancel);
		tv_dialog_call.setText("" + phone);
		final Dialog call_dialog = new Dialog(this, R.style.call_dialog);
		call_dialog.setCanceledOnTouchOutside(true);
		call_dialog.setContentView(v);
		call_dialog.show();
		// Widens the shown dialog's window to the full screen width reported by Density.
		WindowManager.LayoutParams lp = call_dialog.getWindow().getAttributes();
		lp.width = Density.getSceenWidth(this);
		call_dialog.getWindow().setAttributes(lp);
		tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				call_dialog.dismiss();
			}
		});
		tv_dialog_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				call_dialog.dismiss();
				// ACTION_CALL places the call directly without the dialer's confirmation step, and
				// only when SysUtil reports a usable SIM; otherwise a toast is shown.
				boolean canUsed = SysUtil.isCanUseSim(OrderXicheDetailActivity.this);
				if (canUsed) {
					OrderXicheDetailActivity.this.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
				} else {
					Toast.makeText(OrderXicheDetailActivity.this, "sim卡不可用", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Each click goes to VehicleActivity's handler first, then to the cases below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_tel:
			// An empty phone field, as before the order has loaded, opens no dialog.
			if(!StringUtils.isBlank(tv_tel.getText().toString()))
			showCallPop(tv_tel.getText().toString());
			break;
		case R.id.btn_jiesuan:
			// Blank or non-numeric input stops here with a toast, and no request is sent.
			if(StringUtils.isBlank(et_money.getText().toString())){
				showToast("请输入金额");
				return;
			}else{
				String moneyString = et_money.getText().toString();
				if(!StringUtils.isNumber(moneyString)){
					showToast("请输入数字金额");
					return;
				}
				// Converts to cents with rounding: "12.5" gives 1250.0, and "12.345" gives 1234.5,
				// which Math.round takes to 1235.
				money =(int) Math.round(Double.valueOf(moneyString)*100);
				ChangePayAmount task = new ChangePayAmount(OrderXicheDetailActivity.this,R.string.loading,R.string.load_fail);
				task.execute(bean.getLineitemId());
			}
			break;
		case R.id.btn_start:
			// Asks the server to move the order into service; the view changes only if the call
			// returns true.
			ChangeOrderStatusAsService task = new ChangeOrderStatusAsService(this,R.string.loading,R.string.load_fail);
			task.execute(bean.getLineitemId());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Needs lineitemVO loaded; every caller either checks it for null or calls only after a
	 * non-null result.
	 */
	private void changeViewStatus() {
		String totalStatus = lineitemVO.getTotalStatus();
		String payStatus = lineitemVO.getPayStatus();
		PubUtils.setStatuName(tv_status, lineitemVO);
		// In status "40" the start button is offered, and the amount input and its button are
		// greyed out and disabled; any other status hides the start button and enables them.
		if("40".equals(totalStatus)){
			btn_start.setVisibility(View.VISIBLE);
			et_money.setEnabled(false);
			btn_jiesuan.setBackgroundColor(getResources().getColor(R.color.gray_back));
			btn_jiesuan.setEnabled(false);
		}else{
			btn_start.setVisibility(View.GONE);
			et_money.setEnabled(true);
			btn_jiesuan.setBackgroundResource(R.drawable.btn_small_on);
			btn_jiesuan.setEnabled(true);
		}
		
		//判断是否输入金额
		if(PubUtils.isShowJieSuan(totalStatus, payStatus)){
			// When PubUtils allows an amount to be entered, the input row shows and the displayed
			// amount resets to "0"; otherwise the stored amount is shown and the row is hidden.
			ll_input_jiesuan.setVisibility(View.VISIBLE);
			tv_amount_money.setText("0");
		}else{
			String payAmount = lineitemVO.getPayAmount();
			tv_amount_money.setText(PubUtils.getJieSuanAmount(payAmount));
			ll_input_jiesuan.setVisibility(View.GONE);
		}
		
	}	
	
	/**
	 * 开始服务
	 *
	 */
	class ChangeOrderStatusAsService extends LoadingDialog<String, Boolean>{

		public ChangeOrderStatusAsService(Activity activity, int taskMsgId,
				int failMsgId) {
			super(activity, taskMsgId, failMsgId);
		}

		@Override
		public Boolean doInBackground(String... params) {
			Boolean b;
			try {
				// A failed request becomes false and its message is shown through ShowError, so
				// doStuffWithResult changes nothing.
				b = DataSource.newInstance().changeOrderStatusAsService(params[0]);
			} catch (AppException e) {
				b = false;
				new ShowError(mActivity).showError(e.getMessage());
			}
			return b;
		}

		@Override
		public void doStuffWithResult(Boolean result) {
			if(result){
				// The status text is set at once; when the order is loaded, changeViewStatus below
				// rewrites it from the stored status.
				tv_status.setText("服务中");
				// Sets the status locally to "42" so the view updates without reloading the order
				// (when it was loaded).
				if (lineitemVO != null) {
					lineitemVO.setTotalStatus("42");
					changeViewStatus();
				}
				
				// The scroll is posted rather than run at once, so it happens after the current
				// pass and after the visibility changes above, bringing the lower controls into
				// view.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						sv_scroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		
		}
	}
	
	/**
	 * 获取订单详情
	 *
	 */
	class GetOrderById extends LoadingDialog<String, LineitemVO>{

		public GetOrderById(Activity activity, int taskMsgId, int failMsgId) {
			super(activity, taskMsgId, failMsgId);
		}

		@Override
		public LineitemVO doInBackground(String... params) {
			LineitemVO result;
			try {
				result = DataSource.newInstance().getOrderById("" + params[0]);
			} catch (AppException e) {
				// On failure the last loaded order is returned. That is null on the first load, so
				// doStuffWithResult leaves the screen as it was.
				result = lineitemVO;
				new ShowError(mActivity).showError(e.getMessage());
			}
			return result;
		}

		@Override
		public void doStuffWithResult(LineitemVO result) {
			if(result != null){
				// showData must run before changeViewStatus: showData writes the stored amount,
				// which changeViewStatus may then replace with "0".
				lineitemVO= result;
				showData();
				changeViewStatus();
			}
		
		}
		
	}
	
	/**
	 * 根据 LineiteId改变金额
	 *
	 */
	class ChangePayAmount extends LoadingDialog<String, Boolean>{

		public ChangePayAmount(Activity activity, int taskMsgId, int failMsgId) {
			super(activity, taskMsgId, failMsgId);
		}

		@Override
		public Boolean doInBackground(String... params) {
			Boolean b;
			try {
				
				// Sends the cents amount held in money, set by onClick just before execute.
				b = DataSource.newInstance().changePayAmount(params[0], money);
			} catch (AppException e) {
				b = false;
				new ShowError(mActivity).showError(e.getMessage());
			}
			return b;
		}

		@Override
		public void doStuffWithResult(Boolean result) {
			// A false result, which a failed request also gives, leaves the entered text and the
			// view as they were.
			if(result){
				// After a saved amount the status is set locally to "45" and the amount is stored
				// in cents, the same unit sent to the server (when the order was loaded).
				if (lineitemVO != null) {
					lineitemVO.setTotalStatus("45");
					lineitemVO.setPayAmount(money+"");
					showData();
					changeViewStatus();
				}
			}
		}
		
	}
	/**
	 * Copies each field of lineitemVO into its view and loads the commodity icon through
	 * ImageLoader, falling back to the default picture when the URL is empty. It then rebuilds the
	 * picture strip.
	 */
	private void showData() {
		tv_commodityName.setText(lineitemVO.getCommodityName());
		tv_contactsName.setText(lineitemVO.getContactsName());
		tv_tel.setText(lineitemVO.getContactsPhone());
		tv_carNumber.setText(lineitemVO.getCarNumber());
		tv_vehicle.setText(lineitemVO.getVehicle());
		tv_lineitemId.setText(lineitemVO.getLineitemId());
		tv_orderTime.setText(lineitemVO.getOrderTime());
		tv_appointmentTime.setText(lineitemVO.getAppointmentTime());
		tv_saleVolume.setText(lineitemVO.getSaleVolume());
		tv_remark.setText(lineitemVO.getClientRemark());
		String payAmount = lineitemVO.getPayAmount();
		tv_amount_money.setText(PubUtils.getJieSuanAmount(payAmount));
		String commodityIcon = lineitemVO.getCommodityIcon();
		if(!TextUtils.isEmpty(commodityIcon)){
			ImageLoader.getInstance().displayImage(commodityIcon, iv_commodity_pic);
		}else{
			iv_commodity_pic.setImageDrawable(getResources().getDrawable(R.drawable.wb_default_photo));
		}
		initGridView();
	}
	

	/**
	 * Hands the tapped position and the full list of remark picture URLs to OrderUtil to show the
	 * picture.
	 */
	AdapterView.OnItemClickListener remarkListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos_index,
				long arg3) {
			OrderUtil orderUtil = new OrderUtil();
			orderUtil.showPicInActivity(OrderXicheDetailActivity.this, pos_index , lineitemVO.getFileUrls());
		}
		
};
	/**
	 * Lays the remark pictures out as a single horizontal row, with one column per picture and a
	 * grid exactly picSize item widths wide. With 3 pictures the grid gets 3 columns and a width
	 * of 3 × dip2px(width + margin), so nothing wraps. With no pictures the grid is left
	 * untouched.
	 */
	private void initGridView() {
		int picSize ;
		if(lineitemVO.getFileUrls() == null){
			picSize =0;
		}else{
			picSize =lineitemVO.getFileUrls().size();
		}
		if(picSize >0){
			int itemWidth = OrderUtil.dip2px(this, OrderUtil.REMARK_PIC_WIDTH + OrderUtil.REMARK_PIC_MARGIN);
			int gridviewWidth = picSize* itemWidth;    
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,LinearLayout.LayoutParams.WRAP_CONTENT); 
			gridView_remark .setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键  
			gridView_remark .setColumnWidth(OrderUtil.dip2px(this, OrderUtil.REMARK_PIC_WIDTH)); // 设置列表项宽    60
			gridView_remark .setHorizontalSpacing(OrderUtil.dip2px(this, OrderUtil.REMARK_PIC_MARGIN)); // 设置列表项水平间距 10
			gridView_remark .setStretchMode(GridView.NO_STRETCH);      
			gridView_remark .setNumColumns(picSize); // 设置列数量=列表集合数 

			RemarkPicAdapter picAdapter = new RemarkPicAdapter(this);
			gridView_remark .setAdapter(picAdapter); // 设置适配器
			picAdapter.setDatas(lineitemVO.getFileUrls());
			gridView_remark.setOnItemClickListener(remarkListener);
		}
	}
}
