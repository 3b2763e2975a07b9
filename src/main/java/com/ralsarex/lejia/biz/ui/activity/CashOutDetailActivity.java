/*
 * Shows one withdrawal record passed as a DrawMoneyRecordVO extra. It displays the record's time,
 * its amount as a negative yuan figure, and a two-step progress display. Status "1" draws the
 * arrival step gray with an expected-arrival label and node 0's time. Any other status draws it
 * green, with node 0's time as the submit time and node 1's as the arrival time.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.DrawMoneyNodeVO;
import com.ralsarex.lejia.biz.bean.DrawMoneyRecordVO;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 
 * 
 * @describe 提现详情
 */

public class CashOutDetailActivity extends VehicleActivity {

    // intent中传的DrawMoneyRecordVO名字
    public static final String INTENT_DRAWMONEYRECORDVO = "DrawMoneyRecordVO";

    private DrawMoneyRecordVO record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_push);
        super.initTop();
        setTitle("转出详情");

        // The extra must be present and its state list non-null, since both are dereferenced
        // without checks.
        record = (DrawMoneyRecordVO) getIntent().getSerializableExtra(
                INTENT_DRAWMONEYRECORDVO);
        String status = record.getDrawMoneyStatus();
        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        TextView tv_money = (TextView) findViewById(R.id.tv_money);
        TextView tv_date = (TextView) findViewById(R.id.tv_date);

        tv_time.setText(record.getTime());
        // The money is an integer count of fen. 12345 becomes 123.45 and shows "-123.45", and 50
        // shows "-0.50" because of the "0.00" format.
        double money = Integer.valueOf(record.getMoney()) / 100.00;
        DecimalFormat df = new DecimalFormat("0.00");
        tv_money.setText("-" + df.format(money));

        View line_daozhang = findViewById(R.id.line_daozhang);
        ImageView iv_daozhang = (ImageView) findViewById(R.id.iv_daozhang);
        TextView text_daozhang = (TextView) findViewById(R.id.text_daozhang);
        TextView text_daozhang_date = (TextView) findViewById(R.id.text_daozhang_date);

        ArrayList<DrawMoneyNodeVO> stateList = record.getStateList();

        // For status "1", node 0 holds the expected arrival time, and it goes in the left-hand
        // date text.
        if ("1".equals(status)) {
            line_daozhang.setBackgroundColor(getResources().getColor(R.color.my_gray));
            iv_daozhang.setImageResource(R.drawable.shoudao);
            text_daozhang.setText("预计到账时间");
            // 未到账模块 到达时间放在左下角的文字处
            if (!stateList.isEmpty()) {
                // 预计时间放在textView中
                if (stateList.get(0) != null) {
                    tv_date.setText(stateList.get(0).getTime());
                }
            }
        } else {
            line_daozhang.setBackgroundColor(getResources().getColor(R.color.text_green));
            iv_daozhang.setImageResource(R.drawable.shoudao02);
            text_daozhang.setText("到账时间");
            // 到账显示
            if (!stateList.isEmpty()&&stateList.size()>1) {
                // 提交时间直接做两边text展示
                if (stateList.get(0) != null) {
                    tv_date.setText(stateList.get(0).getTime());
                }
                // 到账时间直接放右边
                if (stateList.get(1) != null) {
                    text_daozhang_date.setText(stateList.get(1).getTime());
                }
            }
        }

    }
}
