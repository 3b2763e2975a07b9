/*
 * Shows the details of one coupon received through the intent as a list of title/content rows.
 * onCreate reads the LejiaquanBean from the extra INTENT_LEJIAQUANBEAN. It then pairs each title
 * from the lejiaquan_detail_title_attr array with the bean value at the same index and hands the
 * pairs to QuanItemAdapter. The adapter gives the row at position 4, the formatted settlement
 * price, its own text style.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.framework.ui.ArrayListAdapter;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.LejiaquanBean;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.util.CommonUtil;

import java.util.ArrayList;

/**
 * 乐加券详情
 */
public class LejiaquanDetailActivity extends VehicleActivity {

	private LejiaquanBean quan;

	/**
	 * Callers must put a Serializable LejiaquanBean under this key, because onCreate reads it
	 * without a null check.
	 */
	public final static String INTENT_LEJIAQUANBEAN = "LejiaquanBean";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lejiaquan_detail);
		super.initTop();
		setTitle("收券详情");

		quan = (LejiaquanBean) getIntent().getSerializableExtra(
				INTENT_LEJIAQUANBEAN);

		String[] titleArray = getResources().getStringArray(
				R.array.lejiaquan_detail_title_attr);
		// The seven values are in a fixed order, and index 4 is the price that the adapter's
		// position check styles. Because the loop walks the title array, a title array longer than
		// seven entries throws ArrayIndexOutOfBoundsException.
		String[] contentArray = new String[] { quan.getCouponId(),
				quan.getCouponName(), quan.getCustomerName(), quan.getPhone(),
				CommonUtil.formatRMBPrice(quan.getSettlementPrice()),
				quan.getUseTime(), quan.getDeadTime() };

		ListView list = (ListView) findViewById(R.id.list);
		QuanItemAdapter adapter = new QuanItemAdapter(this);
		ArrayList<Quan> data = new ArrayList<Quan>();
		for (int i = 0; i < titleArray.length; i++) {
			data.add(new Quan(titleArray[i], contentArray[i]));
		}
		adapter.setList(data);
		list.setAdapter(adapter);
	}

	class Quan {
		private String title;
		private String content;

		public Quan(String title, String content) {
			this.title = title;
			this.content = content;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}

	class QuanItemAdapter extends ArrayListAdapter<Quan> {

		public QuanItemAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_lejiaquan_detail, null);
			}
			// Views are looked up with findViewById on every bind rather than cached through
			// ViewHolder.
			TextView item_title = (TextView) convertView
					.findViewById(R.id.item_title);
			TextView item_content = (TextView) convertView
					.findViewById(R.id.item_content);
			Quan item = (Quan) getItem(position);
			item_title.setText(item.getTitle());
			item_content.setText(item.getContent());
			// 金额文字添加特殊样式
			if (position == 4) {
				item_content.setTextAppearance(mContext, R.style.orange_16);
			} else {
				item_content.setTextAppearance(mContext, R.style.Text_Item);
			}
			return convertView;
		}
	}
}
