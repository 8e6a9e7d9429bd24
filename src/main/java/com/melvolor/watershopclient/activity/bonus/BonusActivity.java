/*
 * Shows the signed-in user's bonus list. Each time the screen comes to the front, it posts the
 * stored token to the bonus-list endpoint. The asynchronous reply either fills a vertical
 * RecyclerView through BonusListAdapter or shows the empty-state layout. initView must run in
 * onCreate before any request, because every callback writes to the views it looks up.
 */
package com.melvolor.watershopclient.activity.bonus;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.adapter.BonusListAdapter;
import com.melvolor.watershopclient.response.Bonus;
import com.melvolor.watershopclient.response.BonusReturn;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.squareup.okhttp.Request;

import java.util.List;

public class BonusActivity extends AppCompatActivity implements View.OnClickListener{

    private RecyclerView bonusRView;
    private RelativeLayout rlNoBonus;
    private ProgressDialog pd;
    private LinearLayout llClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        initView();
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate refreshes the list whenever the user returns, so
        // each resume sends a new request and builds a fresh adapter.
        super.onResume();
        initBonusData();
    }

    /**
     * A new dialog is made on every call, so pd only tracks the latest one; being cancelable lets
     * the user close it while the request is pending.
     */
    private void initLoadDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载中...");
        pd.setCancelable(true);
        pd.show();
    }

    /**
     * The null and isShowing checks let this run harmlessly when no dialog was opened or the user
     * already cancelled it.
     */
    private void dissmisDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * 获得红包列表
     */
    private void initBonusData(){
        initLoadDialog();
        // The token goes in the query string and the body is an empty JSON object.
        OkHttpClientManager.postAsyn(Constants.API_GET_BONUS_LIST + "?token=" + SharedPreferencesUtil.getUserInfoToken(this), "{}",new OkHttpClientManager.ResultCallback<BonusReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                dissmisDialog();
                bonusRView.setVisibility(View.GONE);
                rlNoBonus.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(BonusReturn response) {
                // Only code 100 with a non-empty list shows the list; a null or empty list, any
                // other code, or a network error all end in the empty view.
                if(response.getCode()== 100){
                    List<Bonus> bonusInfoList = response.getBonusReceiveInfo();
                    if(bonusInfoList != null && bonusInfoList.size() > 0){

                        bonusRView.setVisibility(View.VISIBLE);
                        rlNoBonus.setVisibility(View.GONE);

                        BonusListAdapter adapter = new BonusListAdapter(BonusActivity.this,bonusInfoList);
                        bonusRView.setLayoutManager(new LinearLayoutManager(BonusActivity.this));
                        bonusRView.setAdapter(adapter);
                    }else{
                        bonusRView.setVisibility(View.GONE);
                        rlNoBonus.setVisibility(View.VISIBLE);
                    }
                    dissmisDialog();
                }else{
                    dissmisDialog();
                    bonusRView.setVisibility(View.GONE);
                    rlNoBonus.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void initView(){
        bonusRView = (RecyclerView)findViewById(R.id.bonus_list_recyclerView);
        rlNoBonus = (RelativeLayout)findViewById(R.id.rl_no_bonus);
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        llClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_menu_close:
                finish();
                break;
        }
    }
}
