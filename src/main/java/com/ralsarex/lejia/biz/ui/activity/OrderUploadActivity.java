/*
 * Shows one order's details and service progress, and lets the user add progress photos, start
 * service and submit a settlement amount. The order passed in the intent fills the status at once,
 * and GetOrderById then fetches the full record into lineitemVO, which showData and
 * changeViewStatus use to fill the fields, the progress list, the remark pictures and which
 * sections are visible. Progress nodes come from the server, from OrderUploadDetailActivity
 * results in onActivityResult, and from the start-service message on myHandle, and all of them go
 * through the shared adapter list. A settlement amount is converted to the field money before
 * ChangePayAmount sends it, and a successful request closes the screen.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.ShowError;
import com.ralsarex.framework.ui.ArrayListAdapter;
import com.ralsarex.framework.ui.ViewHolder;
import com.ralsarex.framework.util.Density;
import com.ralsarex.framework.util.ImageLoaderUtil;
import com.ralsarex.framework.util.ImageUtil;
import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.framework.util.SysUtil;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.LineitemVO;
import com.ralsarex.lejia.biz.bean.MaintainDetails;
import com.ralsarex.lejia.biz.bean.OrderBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.adapter.RemarkPicAdapter;
import com.ralsarex.lejia.biz.ui.util.OrderUtil;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;
import com.ralsarex.lejia.biz.ui.widget.MyListView;
import com.ralsarex.lejia.biz.ui.widget.scaleview.ScaleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class OrderUploadActivity extends VehicleActivity {
	private Button btn_start, btn_jiesuan;
	private TextView tv_commodityName, tv_comm_name, tv_tel, tv_contactsName, tv_carNumber, tv_vehicle, tv_lineitemId, tv_user,
			tv_phone, tv_orderTime, tv_appointmentTime, tv_saleVolume, tv_remark;
	private ImageView iv_commodity_pic, iv_photo;
	private MyListView lv_order;
	private GridView gridView_remark;
	private LinearLayout ll_layout1, ll_status, ll_upload_add, ll_upload_first, ll_amount_money, ll_order_progress,
			ll_upload_server_ticket, ll_upload_add2, ll_upload_add3, ll_upload_add4, ll_input_jiesuan;
	private ScrollView sv_scroll;
	private TextView tv_amount_money, tv_status, tv_upload_add2, tv_upload_add3, tv_upload_add4, tv_upload_add;
	private EditText et_money;
	private OrderProgressAdapter adapter;
	private String title;
	private LineitemVO lineitemVO;
	/**
	 * Replaced in prepareData by the "order" extra; the adapter and the initial status both read
	 * it.
	 */
	private OrderBean bean = new OrderBean();
	/**
	 * Holds the "type" extra of the last upload result; 1 means the node belongs at the top of the
	 * list.
	 */
	private int type = 0;
	/**
	 * Progress nodes added on this screen; onActivityResult and myHandle first switch it to the
	 * adapter's current list so that new nodes join the ones already shown.
	 */
	private ArrayList<MaintainDetails> detailsList;
	/**
	 * One Intent reused for all four add buttons, so each click overwrites the "state" and
	 * "lineitemId" extras before starting it.
	 */
	private Intent uploadDetailIntent;
	/**
	 * Settlement amount in hundredths of the entered value, set in onClick right before
	 * ChangePayAmount reads it.
	 */
	private int money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_upload);
		super.initTop();

		// Must run before initLayout: it sets bean and creates the adapter that initLayout
		// attaches, and initLayout reads bean for the first status and amount.
		prepareData();
		setTitle(title);
		initLayout();
	}

	private void prepareData() {
		// The intent must carry an OrderBean under "order"; without it the getLineitemId call
		// below fails.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		bean = (OrderBean) bundle.getSerializable("order");
		uploadDetailIntent = new Intent(this, OrderUploadDetailActivity.class);
		detailsList = new ArrayList<MaintainDetails>();

		// Only the lineitem id goes to the task; its result fills the screen later through
		// showData and changeViewStatus, which need the views found in initLayout.
		GetOrderById task = new GetOrderById(this, R.string.loading, R.string.load_fail);
		task.execute(bean.getLineitemId());

		adapter = new OrderProgressAdapter(this);

	}

	private void initLayout() {
		iv_commodity_pic = (ImageView) findViewById(R.id.iv_commodity_pic);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		lv_order = (MyListView) findViewById(R.id.lv_order);
		lv_order.setAdapter(adapter);
		sv_scroll = (ScrollView) findViewById(R.id.sv_scroll);
		ll_upload_first = (LinearLayout) findViewById(R.id.ll_upload_first);
		ll_layout1 = (LinearLayout) findViewById(R.id.ll_layout1);
		btn_start = (Button) findViewById(R.id.btn_start);
		tv_commodityName = (TextView) findViewById(R.id.tv_commodityName);
		tv_comm_name = (TextView) findViewById(R.id.tv_comm_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_contactsName = (TextView) findViewById(R.id.tv_contactsName);
		tv_carNumber = (TextView) findViewById(R.id.tv_carNumber);
		tv_vehicle = (TextView) findViewById(R.id.tv_vehicle);
		tv_lineitemId = (TextView) findViewById(R.id.tv_lineitemId);
		tv_orderTime = (TextView) findViewById(R.id.tv_orderTime);
		tv_appointmentTime = (TextView) findViewById(R.id.tv_appointmentTime);
		tv_saleVolume = (TextView) findViewById(R.id.tv_saleVolume);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		btn_jiesuan = (Button) findViewById(R.id.btn_jiesuan);
		et_money = (EditText) findViewById(R.id.et_money);
		ll_amount_money = (LinearLayout) findViewById(R.id.ll_amount_money);
		ll_status = (LinearLayout) findViewById(R.id.ll_status);
		tv_amount_money = (TextView) findViewById(R.id.tv_amount_money);
		tv_status = (TextView) findViewById(R.id.tv_status);
		ll_upload_server_ticket = (LinearLayout) findViewById(R.id.ll_upload_server_ticket);
		ll_upload_add = (LinearLayout) findViewById(R.id.ll_upload_add);
		ll_upload_add2 = (LinearLayout) findViewById(R.id.ll_upload_add2);
		ll_upload_add3 = (LinearLayout) findViewById(R.id.ll_upload_add3);
		ll_upload_add4 = (LinearLayout) findViewById(R.id.ll_upload_add4);

		tv_upload_add = (TextView) findViewById(R.id.tv_upload_add);
		tv_upload_add2 = (TextView) findViewById(R.id.tv_upload_add2);
		tv_upload_add3 = (TextView) findViewById(R.id.tv_upload_add3);
		tv_upload_add4 = (TextView) findViewById(R.id.tv_upload_add4);

		ll_input_jiesuan = (LinearLayout) findViewById(R.id.ll_input_jiesuan);
		ll_order_progress = (LinearLayout) findViewById(R.id.ll_order_progress);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		gridView_remark = (GridView) findViewById(R.id.gridView_remark);
		// A view's width is only known after layout, so the listener waits for the first pass,
		// removes itself so it runs once, and then gives tv_phone the same width as tv_user so the
		// two columns line up.
		ViewTreeObserver vto = tv_user.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				tv_user.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int width = tv_user.getWidth();
				tv_phone.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		});

		// Until the full order has loaded, the status and amount come from the order in the
		// intent.
		PubUtils.setStatuName(tv_status, bean);
		String payAmount = bean.getPayAmount();
		tv_amount_money.setText(PubUtils.getJieSuanAmount(payAmount));
		iv_photo.setOnClickListener(this);
		tv_upload_add.setOnClickListener(this);
		tv_upload_add2.setOnClickListener(this);
		tv_upload_add3.setOnClickListener(this);
		tv_upload_add4.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);
		tv_tel.setOnClickListener(this);
	}

	public void onClick(View v) {
		// VehicleActivity handles the click first; the cases below only cover this screen's own
		// views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_tel:
			// tv_tel stays empty until showData has run, so tapping it before the order loads does
			// nothing.
			if (!StringUtils.isBlank(tv_tel.getText().toString())) {
				showCallPop(tv_tel.getText().toString());
			}
			break;
		case R.id.btn_jiesuan:
			if (StringUtils.isBlank(et_money.getText().toString())) {
				showToast("请输入金额");
				return;
			}
			String moneyString = et_money.getText().toString(); // 元
			if (!StringUtils.isNumber(moneyString)) {
				showToast("请输入数字金额");
				return;
			}
			// Converts the entered value to hundredths with rounding, e.g. "12.5" gives 1250.0 and
			// then 1250; the Math.round result is cast to int.
			money = (int) Math.round(Double.valueOf(moneyString) * 100);

			ChangePayAmount task = new ChangePayAmount(this, R.string.loading, R.string.load_fail);
			task.execute(bean.getLineitemId());

			break;
		case R.id.iv_photo:
			// Opens the detail screen with "type" 1 rather than a "state", and uses the same
			// request code 0 as the add buttons, so its result is handled in the same place.
			Intent intent = new Intent(this, OrderUploadDetailActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("lineitemId", bean.getLineitemId());
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_start:
			// OrderUtil reports the outcome as messages on myHandle.
			OrderUtil.showAppointmentTime(this, bean.getLineitemId(), myHandle);
			break;
		// The four add buttons differ only in the "state" value (1 to 4) they send to the detail
		// screen.
		case R.id.tv_upload_add:
			uploadDetailIntent.putExtra("state", 1);
			uploadDetailIntent.putExtra("lineitemId", bean.getLineitemId());
			startActivityForResult(uploadDetailIntent, 0);
			break;
		case R.id.tv_upload_add2:
			uploadDetailIntent.putExtra("state", 2);
			uploadDetailIntent.putExtra("lineitemId", bean.getLineitemId());
			startActivityForResult(uploadDetailIntent, 0);
			break;
		case R.id.tv_upload_add3:
			uploadDetailIntent.putExtra("state", 3);
			uploadDetailIntent.putExtra("lineitemId", bean.getLineitemId());
			startActivityForResult(uploadDetailIntent, 0);
			break;
		case R.id.tv_upload_add4:
			uploadDetailIntent.putExtra("state", 4);
			uploadDetailIntent.putExtra("lineitemId", bean.getLineitemId());
			startActivityForResult(uploadDetailIntent, 0);
			break;
		}
	}

	/**
	 * Shows a bottom-style dialog with the number; tapping it places a call only when SysUtil
	 * reports a usable SIM card, and otherwise shows a toast.
	 */
	private void showCallPop(final String phone) {
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.order_phone_dialog, null);
		TextView tv_dialog_call = (TextView) v.findViewById(R.id.tv_dialog_call);
		TextView tv_dialog_cancel = (TextView) v.findViewById(R.id.tv_dialog_cancel);
		tv_dialog_call.setText("" + phone);
		final Dialog call_dialog = new Dialog(this, R.style.call_dialog);
		call_dialog.setCanceledOnTouchOutside(true);
		call_dialog.setContentView(v);
		call_dialog.show();
		// Widens the shown dialog to the full screen width from Density.
		WindowManager.LayoutParams lp = call_dialog.getWindow().getAttributes();
		lp.width = Density.getSceenWidth(this);
		call_dialog.getWindow().setAttributes(lp);
		tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				call_dialog.dismiss();
			}
		});
		tv_dialog_call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				call_dialog.dismiss();
				boolean canUsed = SysUtil.isCanUseSim(OrderUploadActivity.this);
				if (canUsed) {
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
				} else {
					Toast.makeText(OrderUploadActivity.this, "sim卡不可用", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Asks the server to mark the order as in service and, on success, updates the screen the same
	 * way as the start-service message on myHandle.
	 */
	class ChangeOrderStatusAsService extends LoadingDialog<String, Boolean> {

		public ChangeOrderStatusAsService(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Boolean doInBackground(String... params) {
			Boolean b = false;
			try {
				b = DataSource.newInstance().changeOrderStatusAsService(params[0]);
			} catch (AppException e) {
				new ShowError(mActivity).showError(e.getMessage());
				b = false;
			}
			return b;
		}

		@Override
		public void doStuffWithResult(Boolean result) {
			if (result) {
				tv_status.setText("服务中");
				ll_layout1.setVisibility(View.GONE);

				MaintainDetails detail = new MaintainDetails();
				detail.setMaintainName("开始服务");
				detail.setMaintainMemo("开始服务");
				detail.setCreatedTime(PubUtils.getNowDatetimeStr());
				// Appends to detailsList as it stands when the result arrives, then hands that
				// list to the adapter.
				detailsList.add(detail);
				adapter.setList(detailsList);

				// The local status moves to 42 before changeViewStatus runs, so the view reflects
				// the service-in-progress state without reloading the order (when it was loaded).
				if (lineitemVO != null) {
					lineitemVO.setTotalStatus("42"); // 设置状态为服务中
					changeViewStatus();
				}
				// The scroll to the bottom is posted so that it runs after this callback, once the
				// new row has been added to the layout.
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
	 * Renders one progress node per row: memo text, time, up to three pictures and a timeline dot.
	 */
	class OrderProgressAdapter extends ArrayListAdapter<MaintainDetails> {

		public OrderProgressAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so all three images are hidden first and then shown again only
			// for the pictures this node has.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_upload_item, null);
			}
			TextView tv_item_text = ViewHolder.get(convertView, R.id.tv_item_text);
			final ImageView iv_item_image1 = ViewHolder.get(convertView, R.id.iv_item_image1);
			final ImageView iv_item_image2 = ViewHolder.get(convertView, R.id.iv_item_image2);
			final ImageView iv_item_image3 = ViewHolder.get(convertView, R.id.iv_item_image3);
			ImageView iv_item_dot = ViewHolder.get(convertView, R.id.iv_item_dot);
			iv_item_image1.setVisibility(View.GONE);
			iv_item_image2.setVisibility(View.GONE);
			iv_item_image3.setVisibility(View.GONE);

			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
			MaintainDetails detail = mList.get(position);
			// Every field of the row is filled only when bean is set; otherwise an inflated or
			// recycled row is returned as it is.
			if (bean != null) {
				tv_item_text.setText(detail.getMaintainMemo());// tv的值其实是MaintainMemo的值
				tv_time.setText(detail.getCreatedTime());
				// pictureUrl is a comma-separated list; blank or the literal text "null" means no
				// pictures. For example, "a.jpg,b.jpg" gives count 2, so image1 and image2 are
				// shown and image3 stays hidden, and any entries after the third are ignored.
				if (!StringUtils.isBlank(detail.getPictureUrl()) && !detail.getPictureUrl().equals("null")) {
					String[] list = detail.getPictureUrl().split(",");
					if (list != null && list.length > 0) {
						int count = list.length;
						if (count >= 1) {
							// An entry that exists as a local file (a fresh upload) is decoded
							// directly, and any other entry is loaded as a URL.
							if (new File(list[0]).exists()) {
								Log.e("orderlog", "listview中的本地图片路径： is " + detail.getPictureUrl());
								iv_item_image1.setImageBitmap(ImageUtil.decodeImage(list[0], OrderUploadActivity.this));
							} else {
								Log.e("orderlog", "listview中的网络图片路径： is " + detail.getPictureUrl());
								ImageLoaderUtil.getInstance().displayImage(list[0], iv_item_image1);
							}
							// The tag keeps the source path so that click() can open the same
							// picture full size.
							iv_item_image1.setTag(list[0]);
							iv_item_image1.setVisibility(View.VISIBLE);
							iv_item_image2.setVisibility(View.GONE);
							iv_item_image3.setVisibility(View.GONE);
						}
						if (count >= 2) {
							if (new File(list[1]).exists()) {
								iv_item_image2.setImageBitmap(ImageUtil.decodeImage(list[1], OrderUploadActivity.this));
							} else {
								ImageLoaderUtil.getInstance().displayImage(list[1], iv_item_image2);
							}
							iv_item_image2.setTag(list[1]);
							iv_item_image2.setVisibility(View.VISIBLE);
							iv_item_image3.setVisibility(View.GONE);
						}
						if (count >= 3) {
							if (new File(list[2]).exists()) {
								iv_item_image3.setImageBitmap(ImageUtil.decodeImage(list[2], OrderUploadActivity.this));
							} else {
								ImageLoaderUtil.getInstance().displayImage(list[2], iv_item_image3);
							}
							iv_item_image3.setTag(list[2]);
							iv_item_image3.setVisibility(View.VISIBLE);
						}
					}
				}
				// Only the last row can get the plain dot, and it gets the passed dot when bean's
				// status is 45, 50 or 65. This reads bean, the order from the intent, which the
				// status changes made on this screen to lineitemVO do not touch.
				if (position == mList.size() - 1) {
					if (!"45".equals(bean.getTotalStatus())
							&& !"50".equals(bean.getTotalStatus())
							&& !"65".equals(bean.getTotalStatus())) {
						iv_item_dot.setImageResource(R.drawable.order_upload_dot);
					} else {
						iv_item_dot.setImageResource(R.drawable.order_upload_dot_passed);
					}
				} else {
					iv_item_dot.setImageResource(R.drawable.order_upload_dot_passed);
				}
				iv_item_image1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						click(iv_item_image1);
					}
				});
				iv_item_image2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						click(iv_item_image2);
					}
				});
				iv_item_image3.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						click(iv_item_image3);
					}
				});
			}

			return convertView;
		}

		/**
		 * Opens the tapped picture full screen in a focusable PopupWindow; tapping the picture or
		 * its background dismisses it.
		 */
		public void click(final ImageView imageView) {
			View view = LayoutInflater.from(OrderUploadActivity.this).inflate(R.layout.order_upload_my_image, null);
			ScaleView image = (ScaleView) view.findViewById(R.id.scaleView);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
			final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// A background drawable is set so that the outside-touch setting takes effect and the
			// popup can be dismissed.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(android.R.style.Animation_Dialog);
			pop.setTouchable(true);
			pop.update();
			pop.showAtLocation(view, Gravity.CENTER, 0, 0);
			// Alpha 150 of 255 leaves the backdrop partly see-through.
			layout.getBackground().setAlpha(150);

			String picUrl = (String) imageView.getTag();
			// A path that exists as a local file is decoded directly. Every other value is handed
			// to the image loader as a URL.
			if (new File(picUrl).exists()) {
				image.setImageBitmap(ImageUtil.decodeImage(picUrl, OrderUploadActivity.this));
			} else {
				ImageLoaderUtil.getInstance().displayImage(picUrl, image);
			}
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (pop.isShowing()) {
						pop.dismiss();
					} else {
						pop.showAsDropDown(v);
					}
				}
			});
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (pop.isShowing()) {
						pop.dismiss();
					} else {
						pop.showAsDropDown(v);
					}
				}
			});
		}

	}

	/**
	 * Shows or hides the sections for lineitemVO's totalStatus, so lineitemVO must be loaded
	 * before it is called. The three blocks run in order, so the status 40 block can hide the add
	 * rows that the first block has just shown.
	 */
	private void changeViewStatus() {
		// 总状态
		String totalStatus = lineitemVO.getTotalStatus();

		PubUtils.setStatuName(tv_status, lineitemVO);
		// 45、65、50 状态下显示结算金额，隐藏上传区域
		if ("45".equals(totalStatus) || "65".equals(totalStatus)
				|| "50".equals(totalStatus)) {
			ll_amount_money.setVisibility(View.VISIBLE);
			ll_upload_server_ticket.setVisibility(View.GONE);
			ll_upload_add.setVisibility(View.GONE);
			ll_upload_add2.setVisibility(View.GONE);
			ll_upload_add3.setVisibility(View.GONE);
			ll_upload_add4.setVisibility(View.GONE);
			ll_input_jiesuan.setVisibility(View.GONE);
			String payAmount = lineitemVO.getPayAmount();
			tv_amount_money.setText(PubUtils.getJieSuanAmount(payAmount));
		} else {
			ll_amount_money.setVisibility(View.GONE);
			ll_upload_server_ticket.setVisibility(View.VISIBLE);
			ll_upload_add.setVisibility(View.VISIBLE);
			ll_upload_add2.setVisibility(View.VISIBLE);
			ll_upload_add3.setVisibility(View.VISIBLE);
			ll_upload_add4.setVisibility(View.VISIBLE);
			ll_input_jiesuan.setVisibility(View.VISIBLE);
		}

		// 状态为40时禁用结算输入并隐藏上传入口
		if ("40".equals(totalStatus)) {
			et_money.setEnabled(false);
			ll_upload_add.setVisibility(View.GONE);
			ll_upload_add2.setVisibility(View.GONE);
			ll_upload_add3.setVisibility(View.GONE);
			ll_upload_add4.setVisibility(View.GONE);
			btn_jiesuan.setBackgroundColor(getResources().getColor(R.color.gray_back));
			btn_jiesuan.setEnabled(false);
		} else {
			et_money.setEnabled(true);
			btn_jiesuan.setBackgroundResource(R.drawable.btn_small_on);
			btn_jiesuan.setEnabled(true);
		}

		if (!"42".equals(totalStatus) && !"45".equals(totalStatus) && !"65".equals(totalStatus)
				&& !"50".equals(totalStatus)) {
			ll_layout1.setVisibility(View.VISIBLE);
		} else {
			ll_layout1.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the full order for the given lineitem id and, once it has arrived, fills the screen.
	 */
	class GetOrderById extends LoadingDialog<String, LineitemVO> {

		public GetOrderById(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public LineitemVO doInBackground(String... params) {
			LineitemVO orderById;
			try {
				// String concatenation turns a null id into the text "null" instead of failing
				// here.
				orderById = DataSource.newInstance().getOrderById("" + params[0]);
			} catch (AppException e) {
				new ShowError(mActivity).showError(e.getMessage());
				// On failure the task falls back to the current lineitemVO, which is still null on
				// the first load, so doStuffWithResult skips it and the screen keeps the values
				// taken from the intent.
				orderById = lineitemVO;
			}
			return orderById;
		}

		@Override
		public void doStuffWithResult(LineitemVO result) {
			if (result != null) {
				lineitemVO = result;
				showData();
				changeViewStatus();
			}
		}
	}

	/**
	 * Copies lineitemVO into the header fields, the progress list, the product image and the
	 * remark picture grid.
	 */
	private void showData() {
		tv_commodityName.setText(lineitemVO.getCommodityName());
		tv_comm_name.setText(lineitemVO.getCommodityName());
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
		if (lineitemVO.getMaintainDetails() != null && lineitemVO.getMaintainDetails().size() > 0) {
			// Server nodes replace whatever the adapter held, and the scroll view returns to the
			// top.
			adapter.setList(lineitemVO.getMaintainDetails());
			sv_scroll.smoothScrollTo(0, 0);
		} else {
			// 没有过程节点时，45、50状态隐藏进度区域，其它状态显示
			if ("45".equals(lineitemVO.getTotalStatus()) || "50".equals(lineitemVO.getTotalStatus())) {
				ll_order_progress.setVisibility(View.GONE);
			} else {
				ll_order_progress.setVisibility(View.VISIBLE);
			}
		}

		String commodityIcon = lineitemVO.getCommodityIcon();
		if (!TextUtils.isEmpty(commodityIcon)) {
			ImageLoader.getInstance().displayImage(commodityIcon, iv_commodity_pic);
		} else {
			iv_commodity_pic.setImageDrawable(getResources().getDrawable(R.drawable.wb_default_photo));
		}
		initGridView();
	}

	/**
	 * Sends the amount in money for the given lineitem id; on success it updates the local copy,
	 * shows a toast and closes the screen.
	 */
	class ChangePayAmount extends LoadingDialog<String, Boolean> {

		public ChangePayAmount(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Boolean doInBackground(String... params) {
			Boolean b = false;
			try {
				// Reads the field money, which onClick sets before execute, so the amount sent is
				// the one entered last.
				b = DataSource.newInstance().changePayAmount(params[0], money);
			} catch (AppException e) {
				new ShowError(mActivity).showError(e.getMessage());
				b = false;
			}
			return b;
		}

		/**
		 * 结算请求成功
		 */

		@Override
		public void doStuffWithResult(Boolean result) {
			if (result) {
				// After a successful request the local copy, when the order was loaded, is marked
				// 45 and given the amount in fen before the activity finishes.
				if (lineitemVO != null) {
					lineitemVO.setTotalStatus("45");
					lineitemVO.setPayAmount(money + "");
					showData();
					changeViewStatus();
				}
				showToast("结算请求已提交");

				// The screen finishes after a successful request even when lineitemVO never
				// loaded; a failed request leaves it open.
				OrderUploadActivity.this.finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// The result carries "type", "text" (used as both name and memo), "path" (split on
				// commas by the adapter) and "time".
				type = data.getIntExtra("type", 0);
				MaintainDetails detail = new MaintainDetails();
				detail.setMaintainName(data.getStringExtra("text"));
				detail.setMaintainMemo(data.getStringExtra("text"));
				detail.setPictureUrl(data.getStringExtra("path"));
				Log.e("orderlog", "文件路径 is：" + detail.getPictureUrl());
				detail.setCreatedTime(data.getStringExtra("time"));

				detailsList = adapter.getList();
				if (detailsList == null) {
					detailsList = new ArrayList<MaintainDetails>();
				}
				// 如果是上传首次图片
				if (type == 1) {
					ll_upload_first.setVisibility(View.GONE);
					detailsList.add(0, detail);
				} else {
					detailsList.add(detail);
				}
				adapter.setList(detailsList);
				adapter.notifyDataSetChanged();

				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						sv_scroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
			break;
		}
	}

	/**
	 * Created while the activity is built, so its messages are handled on the main thread, where
	 * the views can be touched.
	 */
	private Handler myHandle = new Handler() {
		/**
		 * 1: 预定时间完成 2: 开始服务
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OrderUtil.MSG_APPOINTMENT_SERVICE_CONFIRM:

				showToast("预定时间完成");
				break;
			case OrderUtil.MSG_APPOINTMENT_SERVICE_SUCCESS:
				tv_status.setText("服务中");
				ll_layout1.setVisibility(View.GONE);

				MaintainDetails detail = new MaintainDetails();
				detail.setMaintainName("开始服务");
				detail.setMaintainMemo("开始服务");
				detail.setCreatedTime(PubUtils.getNowDatetimeStr());
				// The node goes after the ones already shown (loaded or added here).
				if (adapter.getList() != null) {
					// If the adapter has no list yet, the empty list made in prepareData is used.
					detailsList = adapter.getList();
				}
				detailsList.add(detail);
				adapter.setList(detailsList);

				if (lineitemVO != null) {
					lineitemVO.setTotalStatus("42"); // 设置状态为服务中
					changeViewStatus();
				}
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						sv_scroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				break;
			}
		}
	};

	/**
	 * Lays out the remark pictures as a single row: one column per file, each cell dip2px of
	 * picture width plus margin, and a grid exactly as wide as the cells. For example, three files
	 * give three columns and three cell widths. With no files the grid is left untouched.
	 */
	private void initGridView() {
		int fileCount = 0;
		if (lineitemVO.getFileUrls() == null) {
			fileCount = 0;
		} else {
			fileCount = lineitemVO.getFileUrls().size();
		}
		if (fileCount > 0) {
			int width = OrderUtil.dip2px(this, OrderUtil.REMARK_PIC_WIDTH + OrderUtil.REMARK_PIC_MARGIN);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(fileCount * width, LinearLayout.LayoutParams.WRAP_CONTENT);
			gridView_remark.setLayoutParams(params);
			gridView_remark.setColumnWidth(OrderUtil.dip2px(this, OrderUtil.REMARK_PIC_WIDTH));
			gridView_remark.setHorizontalSpacing(OrderUtil.dip2px(this, OrderUtil.REMARK_PIC_MARGIN));
			gridView_remark.setStretchMode(GridView.NO_STRETCH);
			gridView_remark.setNumColumns(fileCount);

			RemarkPicAdapter picAdapter = new RemarkPicAdapter(this);
			gridView_remark.setAdapter(picAdapter);
			picAdapter.setDatas(lineitemVO.getFileUrls());
			gridView_remark.setOnItemClickListener(remarkListener);
		}
	}

	/**
	 * Opens the picture viewer at the tapped position over the whole file list; lineitemVO is read
	 * at tap time, when the grid has already been filled from it.
	 */
	AdapterView.OnItemClickListener remarkListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OrderUtil orderUtil = new OrderUtil();
			orderUtil.showPicInActivity(OrderUploadActivity.this, position, lineitemVO.getFileUrls());
		}
	};
}
