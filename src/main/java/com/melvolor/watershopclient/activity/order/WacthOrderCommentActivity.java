/*
 * Shows the review attached to one order. The header comes from the locally stored user's photo
 * and nickname. The comment time, satisfaction label and complaint reason are fetched from the
 * server for the order id passed in the launching intent. Everything loads once in onCreate, and
 * the only interaction is closing the screen.
 */
package com.melvolor.watershopclient.activity.order;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.CommentInfo;
import com.melvolor.watershopclient.model.User;
import com.melvolor.watershopclient.response.ComplaintInfo;
import com.melvolor.watershopclient.response.OrderCommentReturn;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.squareup.okhttp.Request;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 查看评论
 */
public class WacthOrderCommentActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llClose;
    private CircleImageView ivHead;
    private TextView tvUser;
    private TextView tvTime;
    private TextView tvScore;
    private TextView tvComplain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wacth_order_comment);
        initView();
        initCommentData();
    }

    private void initView() {
        ivHead = (CircleImageView) findViewById(R.id.iv_head);
        tvUser = (TextView) findViewById(R.id.tv_user);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvComplain = (TextView) findViewById(R.id.tv_complain);
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        llClose.setOnClickListener(this);
        // Avatar and nickname come from the stored user rather than the server response. Without a
        // stored user the header keeps its layout defaults.
        User user = SharedPreferencesUtil.getUserInfo(this);
        if (user != null) {
            // Disk and memory caching are both disabled, so the photo is fetched fresh each time.
            // A failed load shows the default header icon.
            Glide.with(this).load(user.getPhoto()).error(R.mipmap.icon_header)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(ivHead);
            tvUser.setText(user.getNick());
        }
    }

    private void initCommentData() {
        // A missing extra yields 0, which is still sent as the orderId query value.
        long orderInfoID = getIntent().getLongExtra("orderId", 0);
        OkHttpClientManager.getAsyn(Constants.API_GET_COMMENT_INFO + "?orderId=" + orderInfoID,
                new OkHttpClientManager.ResultCallback<OrderCommentReturn>() {

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(OrderCommentReturn response) {
                        // Any code other than 100, and any network error, leave every field at its
                        // layout default.
                        if (response.getCode() == 100) {
                            CommentInfo commentInfo = response.getOrderCommentInfo();
                            ComplaintInfo complaintInfo = response.getOrderComplaintInfo();
                            if (commentInfo != null) {
                                // The server date uses a "T" between date and time, replaced with
                                // a space for display, e.g. "2020-01-02T10:30" shows as
                                // "2020-01-02 10:30".
                                tvTime.setText("评论时间：" + commentInfo.getCommentDate().replace("T", " "));
                                String score = "";
                                // Marks 1 to 3 map to very satisfied, satisfied and unsatisfied.
                                // Any other value shows an empty label.
                                switch (commentInfo.getServiceMark()) {
                                    case 1:
                                        score = "非常满意";
                                        break;
                                    case 2:
                                        score = "满意";
                                        break;
                                    case 3:
                                        score = "不满意";
                                        break;
                                }
                                tvScore.setText(score);
                            }
                            if (complaintInfo != null) {
                                // An empty or null reason shows "无" ("none"). A missing complaint
                                // object leaves the field untouched.
                                if (!TextUtils.isEmpty(complaintInfo.getComplaintReason())) {
                                    tvComplain.setText(complaintInfo.getComplaintReason());
                                } else {
                                    tvComplain.setText("无");
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close:
                finish();
                break;
            default:
                break;
        }
    }
}
