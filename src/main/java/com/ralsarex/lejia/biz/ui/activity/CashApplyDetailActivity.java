/*
 * Shows the result of a withdrawal request. It displays the bank name with the card's last four
 * digits from the cached shop, and the order number and amount from the DrawMoneyResponseVO passed
 * under INTENT_DRAWMONEYRESPONSEVO. Leaving the screen, through the right button or back,
 * refetches shop info on a loading-dialog task and stores it with VehicleApp.setShop. The screen
 * finishes only after that fetch returns a shop, so the balance the app holds has been refreshed
 * by then.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.VehicleApp;
import com.ralsarex.lejia.biz.bean.DrawMoneyResponseVO;
import com.ralsarex.lejia.biz.bean.ShopBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.util.ExceptionUtil;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;

import java.text.DecimalFormat;

/**
 * 
 * 
 * @describe 提现申请详细
 */

public class CashApplyDetailActivity extends VehicleActivity {

    // intent中传的DrawMoneyResponseVO名字
    public static final String INTENT_DRAWMONEYRESPONSEVO = "DrawMoneyResponseVO";

    /**
     * Null when the extra is missing, in which case the order number and amount stay unset.
     */
    private DrawMoneyResponseVO dVO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_pickup_detail);
        super.initTop();

        dVO = (DrawMoneyResponseVO) getIntent().getSerializableExtra(
                INTENT_DRAWMONEYRESPONSEVO);
        ShopBean shop = VehicleApp.getShop();

        TextView tv_bankname = (TextView) findViewById(R.id.tv_bankname);
        TextView tv_orderno = (TextView) findViewById(R.id.tv_orderno);
        TextView tv_money = (TextView) findViewById(R.id.tv_money);

        if (shop != null) {
            String bankNo = shop.getBankNo();
            // The last four digits of the bank number; a shorter one shows whole, none shows none.
            tv_bankname.setText(shop.getBankName() + "-储蓄卡" + (TextUtils.isEmpty(bankNo) ? "" : " ("
                    + bankNo.substring(Math.max(0, bankNo.length() - 4), bankNo.length()) + ")"));
        }

        if (dVO != null) {
            tv_orderno.setText(dVO.getOrderNo());

            DecimalFormat formatVal = new DecimalFormat("0.##");
            // The amount is in fen; "0.##" drops trailing zeros, so 1500 shows "15", 1234 shows
            // "12.34" and 50 shows "0.5".
            String f_amount = formatVal.format(new Float(Float.valueOf(dVO
                    .getAmount()) / 100));
            tv_money.setText(f_amount + "元");
        }

        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回之前重新获取账户信息
                new GetShopInfoTask(CashApplyDetailActivity.this, R.string.loading,
        				R.string.load_fail).execute(101);
            }
        });
    }
    
    /**
     * super is not called, so back never closes the screen directly. It closes only after the shop
     * fetch succeeds and doStuffWithResult calls finish.
     */
    @Override
    public void onBackPressed() {
        // 关闭页面重新获取账户信息
        new GetShopInfoTask(CashApplyDetailActivity.this, R.string.loading,
                R.string.load_fail).execute(101);
    }
    
    /**************************************账户信息**begin************************************/
    class GetShopInfoTask extends LoadingDialog<Integer, ShopBean> {

        public GetShopInfoTask(Activity context, int msgId, int errorMsgId) {
            super(context, msgId, errorMsgId);
        }

        @Override
        public ShopBean doInBackground(Integer... params) {
            ShopBean shop = null;
            try {
                // On AppException the error is shown and null is returned, so doStuffWithResult
                // neither updates the shop nor closes the screen.
                shop = DataSource.newInstance().getShopInfo();
            } catch (AppException e) {
                ExceptionUtil.showMessage(CashApplyDetailActivity.this, e);
            }
            return shop;
        }

        @Override
        public void doStuffWithResult(ShopBean result) {
            if (result != null) {
                VehicleApp.setShop(result);
                //账户信息拉取完毕关闭当前界面
                finish();
            }
        }
    }
/**************************************账户信息**end************************************/
    
    

}
