/*
 * Lets the user pick one bonus to apply to an order, or none. The caller passes the order amount
 * and an optional already-chosen Bonus; initView reads them, requests the bonuses usable for that
 * amount, and flags the one whose id matches. Selection lives in each Bonus's select flag inside
 * mBonus, kept in step with the "no bonus" checkbox by the list click handler and the checkbox
 * listener. Confirming returns RESULT_OK, and the result carries the chosen Bonus under
 * INTENT_BONUS only when the checkbox is unchecked.
 */
package com.melvolor.watershopclient.activity.bonus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.adapter.BonusUseAdapter;
import com.melvolor.watershopclient.response.Bonus;
import com.melvolor.watershopclient.response.BonusReturn;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class BonusUseActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llClose;
    private Button btnSure;
    private CheckBox mCbNoUse;
    private ListView mLvBonus;
    private BonusUseAdapter mAdapter;
    private TextView mTvCanUse;
    private RelativeLayout rlNoBonus;

    private double fromMoney;

    private ProgressDialog pd;

    /**
     * Extra keys shared with the caller; the result intent reuses INTENT_BONUS for the chosen
     * bonus.
     */
    public static final String INTENT_BONUS = "bonus";
    public static final String INTENT_MONEY = "money";

    private Bonus mSelectBonus;
    /**
     * Backing list for the adapter, filled from the server reply; clicks change the flags of its
     * items in place.
     */
    private List<Bonus> mBonus = new ArrayList<>();
    /**
     * Index of the bonus last chosen; selectBonus falls back to it, starting at 0, when no item is
     * flagged at confirm time.
     */
    private int selectPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_use);

        initView();
    }

    private void initView(){
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        mSelectBonus = (Bonus) getIntent().getSerializableExtra(INTENT_BONUS);
        // The amount defaults to 0 when the caller sends none, and it is sent as the amount query
        // parameter.
        fromMoney = getIntent().getDoubleExtra(INTENT_MONEY,0f);
        mTvCanUse = (TextView) findViewById(R.id.tv_can_use);
        mCbNoUse = (CheckBox) findViewById(R.id.cb_no_bonus);
        mLvBonus = (ListView) findViewById(R.id.lv_bonus);
        rlNoBonus = (RelativeLayout)findViewById(R.id.rl_empty);
        btnSure = (Button)findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);
        llClose.setOnClickListener(this);
        // The request is asynchronous, so mBonus is still empty while the rest of this method
        // runs.
        initBonusData(fromMoney);

        mCbNoUse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mBonus.size() == 0 || mBonus == null){

                }else{
                    // Unchecking only sticks if some bonus is flagged: the loop stops at the first
                    // flagged one, keeps the box unchecked and records that index; if none is
                    // flagged, the box ends up checked again.
                    if (!isChecked){
                        for (int i = 0;i < mBonus.size();i++){
                            Bonus b = mBonus.get(i);
                            Log.e("111","选中红包：" +b.isSelect());
                            if (b.isSelect()){
                                mCbNoUse.setChecked(false);
                                selectPosition = i;
                                mBonus.get(i).setSelect(true);
                                mAdapter.notifyDataSetChanged();
                                return;
                            }else{
                                mCbNoUse.setChecked(true);
                            }
                        }
                    }else{
                        // Checking the box clears every flag, so "no bonus" and a highlighted item
                        // are not shown together.
                        for (Bonus b : mBonus){
                            b.setSelect(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // With no preselected bonus the box starts checked; the list is still empty here, so the
        // listener changes no flags.
        if (mSelectBonus == null){
            mCbNoUse.setChecked(true);
        }
    }


    private void initLoadDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载中...");
        pd.setCancelable(true);
        pd.show();
    }

    private void dissmisDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * 获得红包列表
     */
    private void initBonusData(final double currentMoney){
        initLoadDialog();
        // Token and amount go in the query string through String.format, so an amount of 25.5 is
        // sent as "25.5" and 30 as "30.0"; the body is an empty JSON object.
        OkHttpClientManager.postAsyn(Constants.API_GET_BONUS_LIST_FROM_ORDER_PRICE + String.format("?token=%s&amount=%s", SharedPreferencesUtil.getUserInfoToken(this),currentMoney), "{}",new OkHttpClientManager.ResultCallback<BonusReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                dissmisDialog();
                mLvBonus.setVisibility(View.GONE);
                rlNoBonus.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(BonusReturn response) {
                if(response.getCode()== 100){
                    List<Bonus> bonusInfoList = response.getBonusReceiveInfo();
                    if(bonusInfoList != null && bonusInfoList.size() > 0){
                        mLvBonus.setVisibility(View.VISIBLE);
                        rlNoBonus.setVisibility(View.GONE);

                        for (int i = 0;i < bonusInfoList.size();i++) {
                            Bonus bonus = bonusInfoList.get(i);
                            // Preselection compares ids, so the Bonus from the intent need not be
                            // the same object as the one in the reply.
                            if (mSelectBonus != null && mSelectBonus.getId() == bonus.getId()) {
                                bonus.setSelect(true);
                            }
                            mBonus.add(bonus);
                        }
                    }
                    // With code 100 but no bonuses, the count reads 0 and an empty adapter is
                    // still attached.
                    mTvCanUse.setText(String.format("可用红包(%d)",mBonus.size()));
                    mAdapter = new BonusUseAdapter(BonusUseActivity.this,mBonus);
                    mLvBonus.setAdapter(mAdapter);

                    mLvBonus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only the clicked item's flag ends true, and its index is stored;
                            // unchecking the box afterwards runs the listener, which finds this
                            // flagged item and leaves the box unchecked.
                            for (int i = 0;i < mBonus.size();i++){
                                mBonus.get(i).setSelect(i == position);
                                if (i == position){
                                    selectPosition = i;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            mCbNoUse.setChecked(false);
                        }
                    });
                }else{
                    mLvBonus.setVisibility(View.GONE);
                    rlNoBonus.setVisibility(View.VISIBLE);
                }
                dissmisDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_menu_close:
                finish();
                break;
            case R.id.btn_sure:
                // With an empty list there is nothing to pick, so the screen closes with RESULT_OK
                // and no data, the same result as choosing no bonus.
                if (mBonus != null && mBonus.size() > 0){
                    selectBonus();
                }else{
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void selectBonus(){
        if (mCbNoUse.isChecked()){
            setResult(RESULT_OK);
        }else {
            Intent data = new Intent();
            for (int i = 0;i < mBonus.size();i++){
                Bonus b = mBonus.get(i);
                if (b.isSelect()){
                    selectPosition = i;
                    Log.e("111","红包id"+b.getId());
                }
            }
            // The extra is the Bonus at selectPosition; if several items are flagged, the loop
            // above leaves the index of the last one.
            data.putExtra(INTENT_BONUS,mBonus.get(selectPosition));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
