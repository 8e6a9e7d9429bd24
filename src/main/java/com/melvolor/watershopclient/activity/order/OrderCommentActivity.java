/*
 * Rates a finished order and submits the rating along with optional complaint text. onCreate wires
 * the views, then loads the shop's name and logo for the order id passed in the intent. The three
 * radio buttons are kept mutually exclusive by hand in onClick, which also stores the chosen score
 * in currentCheck. Submitting serializes an OrderComment holding the order id, score and
 * complaint, then posts it with the user's token. On code 100 the screen returns RESULT_OK and
 * closes; failures only show a toast and leave the screen open for another try.
 */
package com.melvolor.watershopclient.activity.order;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.OrderComment;
import com.melvolor.watershopclient.model.ShopDetail;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.response.ShopDetailReturn;
import com.melvolor.watershopclient.utils.Behaviors;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.squareup.okhttp.Request;

import de.hdodenhof.circleimageview.CircleImageView;

public class OrderCommentActivity extends AppCompatActivity implements View.OnClickListener{

    private RadioButton rbVeryGood,rbGood,rbBad;
    private TextView tvShop;
    private EditText etComplain;
    private CircleImageView ivShop;
    private Button btnSubmit;
    private LinearLayout llPhone;
    private LinearLayout llClose;

    /**
     * Score sent as the service mark: 1, 2 or 3 for the very good, good and bad buttons, set to 1
     * in initView.
     */
    private int currentCheck;
    /**
     * Order id from the "orderId" extra; it is 0 when the caller omits it, and both requests are
     * still sent with that 0.
     */
    private long orderInfoID;
    private ShopDetail shopDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);
        initView();
        // initView must come first, since the shop callback writes to tvShop and ivShop.
        initShopInfo();
    }

    private void initShopInfo(){
       orderInfoID = getIntent().getLongExtra("orderId",0L);
        Log.e("111","OrderCommentActivity-------orderId:"+orderInfoID);
        Log.e("111","OrderCommentActivity-------商家信息url:http://api.shopservice.example/Order/Shop?orderId="+orderInfoID);

        // The order id goes in the query string and no token is sent for this lookup; on error the
        // header keeps its layout defaults.
        OkHttpClientManager.postAsyn(Constants.API_GET_SHOP_DETAIL + "?orderId="+orderInfoID, "{}",
                new OkHttpClientManager.ResultCallback<ShopDetailReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("111","OrderCommentActivity-------商家信息onError:"+e.toString());
                    }

                    @Override
                    public void onResponse(ShopDetailReturn response) {
                        // Skipping the update once the activity is destroyed keeps a late reply
                        // from touching views or starting a Glide load for a closed screen.
                        if(response.getCode()==100 && !isDestroyed()){
                            shopDetail = response.getShopInfo();
                            if(shopDetail != null){
                                tvShop.setText(shopDetail.getName());
                                // Memory and disk caching are both off, so the logo is fetched
                                // anew each time; a failed load shows icon_header.
                                Glide.with(OrderCommentActivity.this)
                                        .load(shopDetail.getLogo())
                                        .error(R.mipmap.icon_header)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(ivShop);
                            }
                        }
                    }
                });
    }

    private void initView(){
        rbVeryGood = (RadioButton) findViewById(R.id.rb_comment_very_good);
        rbGood = (RadioButton) findViewById(R.id.rb_comment_good);
        rbBad = (RadioButton) findViewById(R.id.rb_comment_bad);
        tvShop = (TextView)findViewById(R.id.tv_shop);
        etComplain = (EditText)findViewById(R.id.et_complain);
        ivShop = (CircleImageView)findViewById(R.id.iv_shop);
        btnSubmit = (Button)findViewById(R.id.btn_submit);
        llPhone = (LinearLayout)findViewById(R.id.ll_phone);
        llClose = (LinearLayout)findViewById(R.id.ll_menu_close);

        rbVeryGood.setOnClickListener(this);
        rbGood.setOnClickListener(this);
        rbBad.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        llClose.setOnClickListener(this);
        //默认非常好
        currentCheck = 1;
        // The field and the button are set together, so the score sent matches what is shown even
        // if the user never taps a rating.
        rbVeryGood.setChecked(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_menu_close:
                finish();
                break;
            case R.id.btn_submit:
                setCommentToServer();
                break;
            // Each rating case sets all three buttons explicitly, since they are handled as
            // separate clickable views; the score written here is what submit sends.
            case R.id.rb_comment_very_good:
                rbVeryGood.setChecked(true);
                rbGood.setChecked(false);
                rbBad.setChecked(false);
                currentCheck = 1;
                break;
            case R.id.rb_comment_good:
                rbVeryGood.setChecked(false);
                rbGood.setChecked(true);
                rbBad.setChecked(false);
                currentCheck = 2;
                break;
            case R.id.rb_comment_bad:
                rbVeryGood.setChecked(false);
                rbGood.setChecked(false);
                rbBad.setChecked(true);
                currentCheck = 3;
                break;
            case R.id.ll_phone:
                // Dials the number stored in the call_phone_num string resource.
                Behaviors.callPhone(this,getResources().getString(R.string.call_phone_num));
                break;
            default:
                break;
        }
    }

    /**
     * 提交评论
     */
    private void setCommentToServer(){
       // The complaint text is sent as typed and may be empty.
       OrderComment comment = new OrderComment();
        comment.setOrderId(orderInfoID);
        comment.setServiceMark(currentCheck);
        comment.setComplaintReason(etComplain.getText().toString());
        Log.e("111","OrderCommentActivity-------提交评论url:http://api.shopservice.example/Order/Comment");
        Log.e("111","OrderCommentActivity-------提交评论body:"+GsonUtil.toJson(comment));
        // The token travels in the query string, and the JSON produced by GsonUtil is the request
        // body.
        OkHttpClientManager.postAsyn(Constants.API_SET_COMMENT_INFO + "?token="+SharedPreferencesUtil.getUserInfoToken(this), GsonUtil.toJson(comment),
                new OkHttpClientManager.ResultCallback<Return>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showShort(OrderCommentActivity.this,"提交失败");
                    }
                    @Override
                    public void onResponse(Return response) {
                        Log.e("111","OrderCommentActivity-------code:"+response.getCode());
                        // Only code 100 counts as success; the screen then returns RESULT_OK to
                        // the caller and closes, while any other code or a network error only
                        // shows a toast.
                        if(response.getCode()==100){
                            ToastUtil.showShort(OrderCommentActivity.this,"提交成功");
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            ToastUtil.showShort(OrderCommentActivity.this,"提交失败");
                        }
                    }
                });
    }
}
