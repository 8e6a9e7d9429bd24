/*
 * Shows the signed-in user's wallet and starts a recharge: the account number, the current
 * balance, a grid of preset recharge amounts with a final custom-amount entry, plus usage notes
 * and a recharge agreement loaded from the server. onCreate binds the views and registers with
 * EventBus, then starts separate async requests for the recharge list, the usage notes and the
 * agreement. The balance is reloaded in onResume. Taps in the grid arrive as WalletItem events
 * that set the shared money field and the promotion line in tvMoney; a custom amount's bonus is
 * looked up from the server. The pay button creates a charge order for money and, on success,
 * hands the returned detail to PayWalletOrderActivity and closes this screen.
 */
package com.melvolor.watershopclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.adapter.WalletAdapter;
import com.melvolor.watershopclient.model.AccountData;
import com.melvolor.watershopclient.model.ChargeDetail;
import com.melvolor.watershopclient.model.DirectionData;
import com.melvolor.watershopclient.model.Recharge;
import com.melvolor.watershopclient.model.WalletItem;
import com.melvolor.watershopclient.response.AccountMoneyReturn;
import com.melvolor.watershopclient.response.ChargeReturn;
import com.melvolor.watershopclient.response.DirectionReturn;
import com.melvolor.watershopclient.response.RechargeListReturn;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的钱包
 */
public class WalletActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Built by initData: one type-1001 item per preset amount, then one type-1002 item appended
     * last, and handed to WalletAdapter.
     */
    private List<WalletItem> walletlist;
    private RecyclerView walletRView;
    private LinearLayout llClose;//返回键
    private TextView tvWalletAccount; //当前账号
    private TextView tvWalletMoney; //当前金额
    private TextView tvRechargeDirection; //充值协议
    /**
     * Holds the recharge amount as a string and is shared by initData, onEvent, initGiveAmount and
     * the pay click; it stays null until the recharge list loads or an item event arrives.
     */
    private String money; //支付的金额
    private Button btnPay;
    private TextView tvUseDirection; //使用说明
    private ScrollView svUse;
    private TextView tvMoney;
    /**
     * HTML text of the agreement; it stays null until the type=1 request succeeds, and until then
     * tapping the agreement line does nothing.
     */
    private String rechargeContent; //充值协议内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // Registered before any request starts so WalletItem events posted from the grid reach
        // onEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initDirection();

        // The four requests started here run independently and each callback updates its own
        // views, so their completion order does not matter.
        initRechargeDirection(); //充值协议
    }

    //充值协议
    private void initRechargeDirection() {
        OkHttpClientManager.postAsyn(Constants.API_GET_USE_DIRECTION + "?type=1", "{}", new OkHttpClientManager.ResultCallback<DirectionReturn>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DirectionReturn response) {
                // A code of 100 is the success value every callback in this class checks; any
                // other code leaves the agreement line as the layout set it.
                if (response.getCode() == 100) {
                    DirectionData agreementInfo = response.getAgreementInfo();
                    if (agreementInfo != null) {
                        tvRechargeDirection.setVisibility(View.VISIBLE);
                        // The content is stored without an emptiness check; the click handler
                        // checks for empty before showing the dialog.
                        rechargeContent = agreementInfo.getAgreementContent();
                    }
                }
            }
        });

    }

    //使用说明
    private void initDirection() {
        // Same endpoint as the agreement request, but type=0 selects the usage notes.
        OkHttpClientManager.postAsyn(Constants.API_GET_USE_DIRECTION + "?type=0", "{}", new OkHttpClientManager.ResultCallback<DirectionReturn>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DirectionReturn response) {
                if (response.getCode() == 100) {
                    DirectionData agreementInfo = response.getAgreementInfo();
                    if (agreementInfo != null) {
                        String agreementContent = agreementInfo.getAgreementContent();
                        // The scroll area is shown only when there is text to render, and the
                        // content is parsed as HTML.
                        if (!TextUtils.isEmpty(agreementContent)) {
                            svUse.setVisibility(View.VISIBLE);
                            tvUseDirection.setText(Html.fromHtml(agreementContent));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume runs each time the screen comes back to the foreground, so the balance shown is
        // refreshed every time, not only once at creation.
        super.onResume();
        //获取账户余额
        initAccountMoney();
    }

    //获取账户余额
    private void initAccountMoney() {
        String url = Constants.API_GET_ACCOUNT_MONEY + "?token=" + SharedPreferencesUtil.getUserInfoToken(this);
        OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<AccountMoneyReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request shows 0 rather than leaving the previous balance; a non-100
                // code leaves the text unchanged.
                tvWalletMoney.setText("0");
            }

            @Override
            public void onResponse(AccountMoneyReturn response) {
                if (response.getCode() == 100) {
                    AccountData capitalInfo = response.getCapitalInfo();
                    if (capitalInfo != null) {
                        tvWalletMoney.setText(capitalInfo.getBalance() + "");
                    } else {
                        tvWalletMoney.setText("0");
                    }
                }
            }
        });
    }

    /**
     * MAIN thread mode lets the handler update tvMoney directly. The fraction is cut from the
     * amount, e.g. data "100.0" becomes money "100".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WalletItem item) {
        if (item.getData().contains(".")) {
            int i = item.getData().indexOf(".");
            money = item.getData().substring(0, i);
        } else {
            money = item.getData();
        }
        // A zero amount shows only the general promotion slogan.
        if (Integer.parseInt(money) == 0) {
            tvMoney.setText("多充多送，福利多多~");
        } else {
            // Type 1001 is a preset whose bonus is already in data2; for data "100.0" and data2
            // "20.0", the line reads 充100送20元红包.
            if (item.getType() == 1001) {
                String giveMoney;
                if (item.getData2().contains(".")) {
                    int i = item.getData2().indexOf(".");
                    giveMoney = item.getData2().substring(0, i);
                } else {
                    giveMoney = item.getData2();
                }
                tvMoney.setText("充" + money + "送" + giveMoney + "元红包，多冲多送");
            } else if (item.getType() == 1002) {
                // Type 1002 is the custom entry; money is reset to the raw input without the
                // fraction cut, and the bonus text waits for the server lookup.
                money = item.getData();
                Log.e("111", "输入的金额：" + money);
                if (Integer.parseInt(money) > 0) {
                    tvMoney.setText("多充多送，福利多多~");
                    // The slogan set first stays visible until initGiveAmount's response replaces
                    // it.
                    initGiveAmount(item);
                } else {
                    tvMoney.setText("多充多送，福利多多~");
                }
            }
        }
    }

    //获取给用户的金额情况
    private void initGiveAmount(WalletItem item) {
        // Queries the bonus for the typed amount and uses only the first entry returned; an error
        // or an empty list leaves the slogan set by onEvent.
        String url = Constants.API_GET_GIVEAMOUNT + "?RechargeAmount=" + item.getData();
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<RechargeListReturn>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(RechargeListReturn response) {
                if (response.getCode() == 100) {
                    List<Recharge> bonusInfo = response.getBonusInfo();
                    if (bonusInfo != null && bonusInfo.size() > 0) {
                        Recharge recharge = bonusInfo.get(0);
                        // Double.toString turns a give amount of 15.0 into "15.0", which is cut at
                        // the dot to "15".
                        String giveMoney = Double.toString(recharge.getGiveAmount());
                        giveMoney = giveMoney.substring(0, giveMoney.indexOf("."));
                        tvMoney.setText("充" + money + "送" + giveMoney + "元红包，多充多送");
                    }
                } else {
                    tvMoney.setText("多充多送，福利多多~");
                }
            }
        });
    }

    private void initData() {
        walletlist = new ArrayList<>();
        // The grid is built only when the server returns at least one preset, so an empty or
        // failed reply leaves the grid without an adapter.
        OkHttpClientManager.getAsyn(Constants.API_GET_RECHARGE_LIST, new OkHttpClientManager.ResultCallback<RechargeListReturn>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(RechargeListReturn response) {
                if (response.getCode() == 100) {
                    List<Recharge> rechargeInfo = response.getBonusInfo();
                    if (rechargeInfo != null && rechargeInfo.size() > 0) {
                        for (Recharge recharge : rechargeInfo) {
                            WalletItem item = new WalletItem(1001, recharge.getRechargeAmount() + "", recharge.getGiveAmount() + "");
                            walletlist.add(item);
                        }
                        // The custom-amount entry is appended after all presets, so it takes the
                        // last cell.
                        WalletItem walletItem = new WalletItem(1002, null);
                        walletlist.add(walletItem);

                        walletRView.setHasFixedSize(true);
                        // Lays the items out in three columns.
                        walletRView.setLayoutManager(new GridLayoutManager(WalletActivity.this, 3));
                        WalletAdapter mAdapter = new WalletAdapter(walletlist, WalletActivity.this, 0);
                        walletRView.setAdapter(mAdapter);

                        // The first preset becomes the default: its fraction-free amounts fill
                        // tvMoney and money, so pressing pay without tapping an item charges that
                        // amount.
                        String rechargeMoney = walletlist.get(0).getData();
                        if (rechargeMoney.contains(".")) {
                            rechargeMoney = rechargeMoney.substring(0, rechargeMoney.indexOf("."));
                        }
                        String giveMoney = walletlist.get(0).getData2();
                        if (giveMoney.contains(".")) {
                            giveMoney = giveMoney.substring(0, giveMoney.indexOf("."));
                        }
                        tvMoney.setText("充" + rechargeMoney + "送" + giveMoney + "元红包，多冲多送");
                        money = rechargeMoney;
                    }
                }
            }
        });

    }

    private void initView() {
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvWalletAccount = (TextView) findViewById(R.id.tv_wallet_account);
        tvWalletMoney = (TextView) findViewById(R.id.tv_wallet_money);
        tvUseDirection = (TextView) findViewById(R.id.tv_use_direction);
        tvRechargeDirection = (TextView) findViewById(R.id.tv_recharge_direction);
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        walletRView = (RecyclerView) findViewById(R.id.wallet_recylerview);
        btnPay = (Button) findViewById(R.id.btn_pay);
        svUse = (ScrollView) findViewById(R.id.sv_use);

        llClose.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        tvRechargeDirection.setOnClickListener(this);

        // Index 17 is the position of 《, so the colour span covers the bracketed agreement title
        // through the end of the sentence.
        SpannableString spanText = new SpannableString("点击立即充值，即表示您已阅读并同意《充值协议》");

        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 17, spanText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Appending keeps any text the layout already gave the view in front of the coloured
        // sentence.
        tvRechargeDirection.append(spanText);

        // The account number comes from the user info saved in SharedPreferences.
        tvWalletAccount.setText("当前账号：" + SharedPreferencesUtil.getUserInfo(this).getMobile());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so EventBus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close:
                finish();
                break;
            case R.id.tv_recharge_direction:
                // The dialog opens only after the agreement text has loaded, and its message is
                // rendered from HTML.
                if (!TextUtils.isEmpty(rechargeContent)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("《充值协议》");
                    dialog.setIcon(R.mipmap.ic_launcher);
                    dialog.setMessage(Html.fromHtml(rechargeContent));
                    dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.btn_pay: //充值
                Log.e("111", "充值金额：" + money);
                // The order amount is the current money value, and the user token comes from saved
                // preferences.
                String url = Constants.API_CREATE_CHARGE_ORDER + "?token=" + SharedPreferencesUtil.getUserInfoToken(this) + "&Amount=" + money;
                OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<ChargeReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("111", "充值error:" + e.toString());
                        ToastUtil.showShort(WalletActivity.this, "创建充值订单失败");
                    }

                    @Override
                    public void onResponse(ChargeReturn response) {
                        Log.e("111", "充值code:" + response.getCode());
                        // Both a non-100 code and a missing charge detail show the same failure
                        // toast.
                        if (response.getCode() == 100) {
                            ChargeDetail chargeDetailInfo = response.getChargeDetailInfo();
                            if (chargeDetailInfo != null) {
                                Intent intent = new Intent(WalletActivity.this, PayWalletOrderActivity.class);
                                // The charge detail travels as an Intent extra, so ChargeDetail
                                // must be Serializable or Parcelable.
                                intent.putExtra("chargeDetail", chargeDetailInfo);
                                startActivity(intent);
                                // Finishing here takes this screen off the back stack, so going
                                // back from the payment page does not return to the wallet.
                                finish();
                            } else {
                                ToastUtil.showShort(WalletActivity.this, "创建充值订单失败");
                            }
                        } else {
                            ToastUtil.showShort(WalletActivity.this, "创建充值订单失败");
                        }
                    }
                });
                break;
        }
    }
}
