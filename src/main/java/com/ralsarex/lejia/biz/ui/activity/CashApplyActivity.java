/*
 * Withdrawal request screen built from the shop cached in VehicleApp. It shows the bank card and
 * balance and pre-fills the amount field with the balance, capped at 500000 fen. A text watcher
 * keeps the typed amount well formed and toggles the apply button through judgeMoney. judgeMoney
 * converts yuan to fen into f_amount and checks it against the balance and the single-withdrawal
 * cap. The apply click re-runs judgeMoney, sends a draw-money request for f_amount, and on a
 * non-null response opens CashApplyDetailActivity and finishes. showTipDialog and drawMoney form a
 * fee-aware path that takes its limits from ConstantConfig.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.VehicleApp;
import com.ralsarex.lejia.biz.bean.ConstantConfig;
import com.ralsarex.lejia.biz.bean.DrawMoneyResponseVO;
import com.ralsarex.lejia.biz.bean.ShopBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.http.OnResponseListener;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.util.CommonUtil;
import com.ralsarex.lejia.biz.ui.widget.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.client.Response;

/**
 * 
 * @describe 提现到账
 */

public class CashApplyActivity extends VehicleActivity {

    private EditText et_money;

    private TextView btn_apply;
    /**
     * Raw text of the amount field in yuan, overwritten by every judgeMoney call and by the apply
     * click.
     */
    private String amount;
    /**
     * The amount in fen as a decimal string, set only when judgeMoney parses the field. The
     * request and showTipDialog parse it, so judgeMoney must have run on the current text first.
     */
    private String f_amount;

    /**
     * Read once in onCreate. While it is null, judgeMoney returns false and no request is ever
     * sent.
     */
    private ShopBean shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_pickup_apply);
        super.initTop();
        setTitle("提现申请");

        shop = VehicleApp.getShop();
        TextView tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        TextView tv_card_num = (TextView) findViewById(R.id.tv_card_num);
        et_money = (EditText) findViewById(R.id.et_money);
        btn_apply = (TextView) findViewById(R.id.btn_apply);
        ImageView iv_bank = (ImageView) findViewById(R.id.iv_bank);

        if (shop != null) {
            tv_bank_name.setText(shop.getBankName());
            String bankNo = shop.getBankNo();
            if (!TextUtils.isEmpty(bankNo)) {
                // Shows the last four digits; a bank number shorter than that shows whole.
                tv_card_num.setText("尾号"
                        + bankNo.substring(Math.max(0, bankNo.length() - 4), bankNo.length()) + " 储蓄卡");
            }

            if (shop.getBankPic() != null) {

                ImageLoader.getInstance().displayImage(shop.getBankPic(), iv_bank,
                        new DisplayImageOptions.Builder()
                                .showImageForEmptyUri(R.drawable.icon_bank_default).build());
            } else {
                iv_bank.setImageResource(R.drawable.icon_bank_default);
            }

            // Balances are in fen, because judgeMoney compares them with the yuan input times 100.
            // A balance of 800000 pre-fills 500000, the same cap judgeMoney enforces.
            int account_balance = shop.getAccountBalance();
            if (account_balance > 0) {
                String balanceStr = CommonUtil
                        .formatPrice(account_balance > 500000 ? 500000 : account_balance);
                et_money.setText(balanceStr);
                et_money.setSelection(balanceStr.length());
                btn_apply.setEnabled(true);
            }

            et_money.setHint("可转出金额" + CommonUtil.formatPrice(account_balance) + "元");
        }

        // Enabled even with no shop or a zero balance. The watcher is attached after the pre-fill,
        // so nothing is validated until the next edit or the click.
        btn_apply.setEnabled(true);

        et_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Cuts the text to two decimals. For "12.345" the point is at 2, leaving
                    // 6-1-2=3 digits, so it becomes "12.34". The setText call re-enters this
                    // watcher with the shorter text.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        et_money.setText(s);
                        et_money.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after it.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    et_money.setText(s);
                    et_money.setSelection(2);
                }

                // A leading zero not followed by a point is cut back to "0", so "05" becomes "0".
                // The early return skips the button update, but setText re-enters the watcher,
                // where judgeMoney rejects "0" and disables the button.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_money.setText(s.subSequence(0, 1));
                        et_money.setSelection(1);
                        return;
                    }
                }

                // judgeMoney also shows its toasts, so these can appear on every keystroke;
                // clearing the field shows the empty-amount toast.
                if (judgeMoney()) {
                    btn_apply.setEnabled(true);
                } else {// 关闭申请按钮
                    btn_apply.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_apply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button can be enabled without a prior valid edit, so the click checks for
                // empty text and re-runs judgeMoney. That also refreshes f_amount from the current
                // text.
                amount = et_money.getEditableText().toString();
                if(TextUtils.isEmpty(amount)){
                    Toast.makeText(CashApplyActivity.this, "请输入转出金额哦~", Toast.LENGTH_LONG).show();
                    return;
                }
                if (judgeMoney()){
                    if (shop != null) {
                        // The amount is sent in fen, so "12.5" becomes 1250. A null response
                        // leaves the screen open.
                        DataSource.getRequest().drawMoney(new DrawMoneyResponseVO(shop.getBankName(), shop.getBankNo(), Integer.valueOf(f_amount)), new OnResponseListener<DrawMoneyResponseVO>(CashApplyActivity.this) {

                            @Override
                            public void onSuccess(DrawMoneyResponseVO responseVO, Response response) {
                                if (responseVO != null) {
                                    Intent intent = new Intent(CashApplyActivity.this, CashApplyDetailActivity.class);
                                    intent.putExtra(CashApplyDetailActivity.INTENT_DRAWMONEYRESPONSEVO, responseVO);
                                    startActivity(intent);
                                    
                                    finish();
                                }
                            }
                        });
                      }
                }
            }
        });

    }

    /**
     * Returns true only for a positive fen amount within the limit. The limit is the balance when
     * the balance is under 500000, and 500000 otherwise. For example, with a balance of 300000,
     * "3500" gives 350000 and fails on the balance. With a balance of 800000, "6000" fails on the
     * cap while "4000" passes. Zero or negative amounts fail without a toast, and text that does
     * not parse clears the field. An empty field or a null shop also returns false.
     */
    private boolean judgeMoney() {
        amount = et_money.getEditableText().toString();

        if (shop != null) {

            if (StringUtils.isBlank(amount)) {
                showToast("请输入提现金额");
            } else {
                
                try {
                    // The float product is rounded to whole fen, so "2.10" gives 210, not 209.
                    f_amount = String.valueOf(Math.round(Float.valueOf(amount) * 100));
                    int total = shop.getAccountBalance();
                    int apply = Integer.valueOf(f_amount);
                    int max = 500000;

                    // When the balance is at least the cap, only the cap is checked, because any
                    // amount within the cap is then within the balance too.
                    if (apply > 0) {
                        if (total < max) {
                            if (apply > total) {
                                showToast("提现金额不能超过账户余额哦~");
                                return false;
                            }
                        } else {
                            if (apply > max) {
                                showToast("单笔金额不能超过5000哦~");
                                return false;
                            }
                        }
                        return true;
                    }else {
                    	return false;
                    }
                    
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showToast("输入有误，请重新输入");
                    et_money.setText("");
                }
            }
        }
        return false;
    }

    /** 展示提示框 */
    private void showTipDialog(ConstantConfig cfg) {

        // Compares the fen amount with two config limits, each counting as 0 when empty. An amount
        // at or above drawmoneyLimit is drawn in full with no dialog, so with both limits empty
        // every amount goes straight through. An amount below drawmoneyLimitFee only gets a dialog
        // saying it cannot cover the fee. In between, the user confirms a fee-deducted draw. For
        // example, limit 10000, fee 200 and amount 5000 show 50 yuan, a fee of 2 and 48 received,
        // and confirming draws 48 times 100.
        int f_amount_int = Integer.valueOf(f_amount);
        int drawMoneyLimitFee_int = 0;
        int drawMoneyLimit_int = 0;

        String drawMoneyLimitFee = cfg.getDrawmoneyLimitFee();
        String drawMoneyLimit = cfg.getDrawmoneyLimit();
        if(!TextUtils.isEmpty(drawMoneyLimitFee)){
            drawMoneyLimitFee_int = Integer.valueOf(drawMoneyLimitFee);
        }
        if(!TextUtils.isEmpty(drawMoneyLimit)){
            drawMoneyLimit_int = Integer.valueOf(drawMoneyLimit);
        }
        if (f_amount_int >= drawMoneyLimit_int) {
            drawMoney(f_amount);
            return;
        } else if (f_amount_int < drawMoneyLimitFee_int) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("本次提现金额小于" + CommonUtil.divide(drawMoneyLimitFee, "100") + "元，不足支付手续费，请重新输入提现金额");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog taskFailDialog = builder.create();
            taskFailDialog.setCancelable(false);
            taskFailDialog.show();

            return;
        } else {

            // 除以100
            final String cash_amount = CommonUtil.divide(f_amount, "100");
            final String fee = CommonUtil.divide(drawMoneyLimitFee, "100");
            final String actual_money = CommonUtil.sub(cash_amount, fee);

            String msg = "本次提现金额为" + cash_amount + "元，提现手续费为" + fee + "元，实际到账" + actual_money + "元。请确认是否提现？";
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(msg);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 请求服务器 提现
                    drawMoney(CommonUtil.multiply(actual_money, "100"));

                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog taskFailDialog = builder.create();
            taskFailDialog.setCancelable(false);
            taskFailDialog.show();
        }

    }

    /**
     * Takes a fen amount as an integer string and dereferences shop, so shop must be non-null. A
     * non-null response opens the detail screen and finishes this one, as the apply click does.
     */
    private void drawMoney(String amount) {
        DataSource.getRequest().drawMoney(
                new DrawMoneyResponseVO(shop.getBankName(), shop.getBankNo(), Integer
                        .valueOf(amount)), new OnResponseListener<DrawMoneyResponseVO>(this) {

                    @Override
                    public void onSuccess(DrawMoneyResponseVO responseVO, Response response) {
                        if (responseVO != null) {
                            Intent intent = new Intent(CashApplyActivity.this,
                                    CashApplyDetailActivity.class);
                            intent.putExtra(CashApplyDetailActivity.INTENT_DRAWMONEYRESPONSEVO,
                                    responseVO);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

}
