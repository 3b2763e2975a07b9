/*
 * Order list screen with four tabs (awaiting feedback, in service, awaiting settlement, all). Each
 * tab is a fragment class shown through FragmentUtil when its radio button is checked. The "tag"
 * extra picks the starting tab, and the "data" extra seeds the count badges. initTipNum(true)
 * redraws the badges from the current counts and then fetches fresh counts from the server.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.http.OnResponseListener;
import com.ralsarex.lejia.biz.json.OrderNumOfTypeJson;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.util.FragmentUtil;

import retrofit.client.Response;

public class OrderListActivity extends VehicleActivity {

    private FragmentUtil mFragmentUtil;

    /**
     * The index order must match setCurrentTab's callers: 0 awaiting feedback, 1 in service, 2
     * settlement, 3 all.
     */
    @SuppressWarnings("rawtypes")
    private Class[] mFragmentClass = new Class[] { OrderTabDaifankuiFragment.class, OrderTabSvcFragment.class,
            OrderTabJiesuanFragment.class, OrderTabFinishedFragment.class };

    private FrameLayout fl_wait, fl_ing, fl_pay;

    private TextView tv_wait, tv_ing, tv_pay;

    private OrderNumOfTypeJson numBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);
        super.initTop();
        setTitle("订单");
        mFragmentUtil = new FragmentUtil(this);
        initView();
    }

    private void initView() {

        RadioGroup rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        // The listener is registered before the initial setChecked below, so checking the starting
        // button also shows its fragment.
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_daifankui:
                        setCurrentTab(0);
                        break;
                    case R.id.rb_svc:
                        setCurrentTab(1);
                        break;
                    case R.id.rb_jiesuan:
                        setCurrentTab(2);
                        break;
                    case R.id.rb_all:
                        setCurrentTab(3);
                        break;

                    default:
                        break;
                }

            }
        });

        String tag = getIntent().getStringExtra("tag");
        if (tag != null) {
            RadioButton rb_selected;
            // Tag "1" selects awaiting feedback and "2" selects in service; any other non-null
            // tag, such as "3", selects settlement. A null tag checks nothing here.
            if ("1".equals(tag)) {
                rb_selected = (RadioButton) findViewById(R.id.rb_daifankui);
            } else if ("2".equals(tag)) {
                rb_selected = (RadioButton) findViewById(R.id.rb_svc);
            } else {
                rb_selected = (RadioButton) findViewById(R.id.rb_jiesuan);
            }
            rb_selected.setChecked(true);
        }

        fl_wait = (FrameLayout) findViewById(R.id.fl_wait);
        fl_ing = (FrameLayout) findViewById(R.id.fl_ing);
        fl_pay = (FrameLayout) findViewById(R.id.fl_pay);
        tv_wait = (TextView) findViewById(R.id.tv_wait);
        tv_ing = (TextView) findViewById(R.id.tv_ing);
        tv_pay = (TextView) findViewById(R.id.tv_pay);

        // When no counts were passed, an empty bean is created so the badge code always has an
        // object to read. initTipNum(false) then draws without a request.
        numBean = (OrderNumOfTypeJson) getIntent().getSerializableExtra("data");
        if (numBean == null) {
            numBean = new OrderNumOfTypeJson();
        }
        initTipNum(false);

    }

    /**
     * Returns the current counts. This is a different object after a refresh that returned
     * non-null data.
     */
    public OrderNumOfTypeJson getOrderNumBean() {
        return numBean;
    }

    public void initTipNum() {
        initTipNum(true);
    }

    /**
     * Draws the three badges from numBean. INVISIBLE keeps each badge's space in the layout while
     * it is hidden.
     */
    public void initTipNum(boolean isRefresh) {
        if (numBean != null) {
            // 待反馈数
            int count = numBean.getNeedFeedBack();
            if (count > 0) {
                fl_wait.setVisibility(View.VISIBLE);
                tv_wait.setText(count + "");
            } else {
                fl_wait.setVisibility(View.INVISIBLE);
            }
            // 服务中数
            count = numBean.getInService();
            if (count > 0) {
                fl_ing.setVisibility(View.VISIBLE);
                tv_ing.setText(count + "");
            } else {
                fl_ing.setVisibility(View.INVISIBLE);
            }
            // 待结算数
            count = numBean.getSettleMent();
            if (count > 0) {
                fl_pay.setVisibility(View.VISIBLE);
                tv_pay.setText(count + "");
            } else {
                fl_pay.setVisibility(View.INVISIBLE);
            }
        }
        if (isRefresh) {
            // A null result keeps the old counts. The redraw passes false, so a response never
            // triggers another request.
            DataSource.getRequest().getOrderNumOfType(new OnResponseListener<OrderNumOfTypeJson>(this, false) {
                @Override
                public void onSuccess(OrderNumOfTypeJson result, Response response) {
                    if (result != null) {
                        numBean = result;
                    }
                    initTipNum(false);
                }

            });
        }
    }

    /**
     * tab_id must be 0 to 3, an index into mFragmentClass.
     */
    private void setCurrentTab(int tab_id) {
        mFragmentUtil.show(mFragmentClass[tab_id]);
    }

}
