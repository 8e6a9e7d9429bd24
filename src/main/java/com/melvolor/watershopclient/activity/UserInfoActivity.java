/*
 * Lets the signed-in user view and edit their profile: nickname, real name, email, birthday, sex
 * and head photo. On creation it binds the views, then fetches the member record with the stored
 * token and fills the form from the asynchronous reply. Taps open a sex dialog, a date picker or
 * the photo chooser, or start UpLoadTask on submit. UpLoadTask first uploads the photo whose path
 * is kept under the "user_photo_path" preference, if that file exists, off the main thread. It
 * then posts the cached user, overlaid with the form values, as JSON. The sex field is shared
 * state: the load and the dialog write it, and the submit reads it.
 */
package com.melvolor.watershopclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.model.Pic;
import com.melvolor.watershopclient.model.User;
import com.melvolor.watershopclient.response.UserInfoReturn;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.ImageUtils;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.PhotoUtils;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.melvolor.watershopclient.utils.UploadUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.squareup.okhttp.Request;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener, OnDateSetListener {
    /**
     * Ten 365-day years in milliseconds, with leap days ignored: 10*365*86,400,000 =
     * 315,360,000,000. Used as the birthday picker's upper bound past the current time.
     */
    long tenYears = 10L*365*1000*60*60*24L;
    /**
     * Five times tenYears, 1,576,800,000,000 ms, which is about fifty years; the birthday picker's
     * lower bound before the current time.
     */
    long fiftyYears=10L*365*1000*60*60*24L*5;
    /**
     * Bundle key under which the local photo path survives activity recreation.
     */
    private static final String PHOTOPATH = "phoneimg";
    private CircleImageView ivHead;
    private RelativeLayout rlTitle;
    private EditText etPhone;
    private EditText etNickName;
    private EditText etEmail;
    private TextView tvBirthday;
    private EditText etRealName;
    private Button btnSubmit;
    private String photoPath;
    private TextView tvSex;
    /**
     * 0 or 1 when set by the server or the dialog; if neither sets it, it stays at its default of
     * 0, and it is sent on every submit.
     */
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Views must be bound before initUser, because its network callback writes straight into
        // them.
        initView();
        initUser(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the preference path into the saved state, but only when it is non-empty, so that
        // a recreated activity can show the locally chosen photo again.
        String path = SharedPreferencesUtil.getString(this, "user_photo_path");
        if (!TextUtils.isEmpty(path)){
            outState.putString(PHOTOPATH,path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album result is used whenever data is present, whatever the result code; the camera
        // result also needs RESULT_OK.
        if(requestCode == PhotoUtils.REQUEST_CODE_PICK_IMAGE) {
            if (data != null) {
                PhotoUtils.setImageFromAblum(data, UserInfoActivity.this, ivHead);
            }
        }
        else if(resultCode == RESULT_OK && requestCode == PhotoUtils.REQUEST_CODE_CAPTURE_CAMEIA) {
            PhotoUtils.setImageFromCameia(data, UserInfoActivity.this, ivHead);
        }
    }

    private void initView() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        ivHead = (CircleImageView) findViewById(R.id.iv_head);
        etNickName = (EditText) findViewById(R.id.et_nickname);
        etEmail = (EditText) findViewById(R.id.et_email);
        tvBirthday = (TextView) findViewById(R.id.et_age);
        etRealName = (EditText) findViewById(R.id.et_realname);
        tvSex = (TextView) findViewById(R.id.et_sex);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        tvBirthday.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        rlTitle.setOnClickListener(this);
        tvSex.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void initUser(final Bundle savedInstanceState) {
        // The token travels as a query parameter, and the callback runs on the main thread, so it
        // can touch the views directly.
        OkHttpClientManager.getAsyn(Constants.API_GET_USER_INFO + "?token=" + SharedPreferencesUtil.getUserInfoToken(this),
                new OkHttpClientManager.ResultCallback<UserInfoReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showShort(UserInfoActivity.this, Constants.NETWORK_ERROR_MSG);
                    }

                    @Override
                    public void onResponse(UserInfoReturn response) {
                        // Only code 100 fills the form; any other code leaves it blank with no
                        // message.
                        if (response.getCode() == 100) {
                            User user = response.getMemberInfo();
                            if (user != null) {
                                etPhone.setText(user.getMobile());
                                if (!TextUtils.isEmpty(user.getNick())) {
                                    etNickName.setText(user.getNick());
                                }
                                // The raw value is stored even when it is outside 0 and 1; in that
                                // case the label is simply left unchanged.
                                if (user.getSex() != null){
                                    sex = user.getSex();
                                    switch (user.getSex()){
                                        case 0:
                                            tvSex.setText("男");
                                            break;
                                        case 1:
                                            tvSex.setText("女");
                                            break;
                                    }
                                }
                                if (!TextUtils.isEmpty(user.getBirthday())){
                                    // Keeps the first ten characters, so "1990-05-01T00:00:00"
                                    // shows as "1990-05-01", the same shape that onDateSet writes.
                                    // substring throws on a value shorter than ten characters.
                                    tvBirthday.setText(user.getBirthday().substring(0,10));
                                }
                                if (!TextUtils.isEmpty(user.getEmail())){
                                    etEmail.setText(user.getEmail());
                                }
                                if (!TextUtils.isEmpty(user.getRealName())){
                                    etRealName.setText(user.getRealName());
                                }
                                if (user.getPhoto() != null){
                                    Log.e("111","头像UserInfo url："+user.getPhoto());
                                    // Both caches are skipped so a new photo stored under an
                                    // unchanged URL is fetched again; the default icon is shown if
                                    // loading fails.
                                    Glide.with(UserInfoActivity.this)
                                            .load(user.getPhoto())
                                            .error(R.mipmap.icon_header)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true)
                                            .into(ivHead);
                                }
                                // Only set after a recreation; the photo path is decoded into a
                                // bitmap of at most about 100x100 and replaces the head image.
                                if (savedInstanceState != null){
                                    photoPath = savedInstanceState.getString(PHOTOPATH);
                                    ivHead.setImageBitmap(PhotoUtils.decodeSampledBitmapFromResource(photoPath,100,100));
                                }

                            }
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title:
                finish();
                break;
            case R.id.btn_submit:
                    // A fresh task is created on each tap because an AsyncTask instance can
                    // execute only once.
                    new UpLoadTask().execute();
                break;
            case R.id.iv_head:
                PhotoUtils.showPhotoSelectPopupwindow(UserInfoActivity.this);
                // The keyboard is hidden so it does not cover the photo source popup that was just
                // shown.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.et_sex:
                showSexSelectDialog();
                break;
            case R.id.et_age:
                initBirthdayDialog();
                break;

            default:
                break;
        }
    }

    private void initBirthdayDialog() {
        // The picker spans from fifty years before now to ten years after, starts at today, and
        // reports the chosen time to this activity's onDateSet.
        TimePickerDialog mDialog = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("选择生日")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis()-fiftyYears)
                .setMaxMillseconds(System.currentTimeMillis()+tenYears)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.main_color))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.main_black))
                .setWheelItemTextSize(16)
                .build();
        mDialog.show(getSupportFragmentManager(), "year_month");
    }

    private void showSexSelectDialog() {
        // Each button updates only the label and the sex field; nothing reaches the server until
        // submit.
        new AlertDialog.Builder(this).setMessage("请选择性别").setNegativeButton("男", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvSex.setText("男");
                sex = 0;
            }
        }).setPositiveButton("女", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvSex.setText("女");
                sex = 1;
            }
        }).show();
    }

    /**
     * Runs on UpLoadTask's background thread. It shrinks the image to at most 200x200 and
     * overwrites the same file with the result. It then sends a multipart form made of a text part
     * "description" and a file part "file" described by path and name. Any failure, including a
     * bad JSON reply, surfaces as an exception for the caller to handle.
     */
    private Pic doUpLoad() throws Exception {
        String m_path = SharedPreferencesUtil.getString(this, "user_photo_path");//补充拍照得到的相片路径
        ImageUtils.saveFile(ImageUtils.compressBySize(m_path, 200, 200), m_path);//进行压缩

        File file = new File(m_path);
        Map<String, String> textMap = new HashMap<>();
        Map<String, Object> paramMap = new HashMap<>();

        // The description is a hand-built text that embeds only the file name.
        textMap.put("description", "{title:" + file.getName() + ",introduction:}");

        Map<String, Object> fileMap = new HashMap<>();


        paramMap.clear();

        paramMap.put("filepath", file.getAbsolutePath());
        paramMap.put("filename", file.getName());
        fileMap.put("file", paramMap);

        // 发送post请求上传文件

        String ret = UploadUtil.formUpload(Constants.API_UPLOAD_PIC, textMap, fileMap);

        // The parsed Pic's URL is what getUserJson stores as the new photo.
        return GsonUtil.fromJson(ret, Pic.class);
    }

    /**
     * Starts from the user cached in preferences and overwrites only the fields whose inputs are
     * non-empty, so a cleared field keeps its cached value rather than being erased. Sex is always
     * written. The photo is replaced only when an upload produced a Pic. Reads views, so it must
     * run on the main thread.
     */
    private String getUserJson(Pic head) {
        User user = SharedPreferencesUtil.getUserInfo(this);
        String realName = etRealName.getText().toString();
        String email = etEmail.getText().toString();
        String nickeName = etNickName.getText().toString();
        String birthday = tvBirthday.getText().toString();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Adds the telephony device identifier to the submitted record.
        user.setDeviceID(tm.getDeviceId());

        if (!TextUtils.isEmpty(realName)){
            user.setRealName(realName);
        }
        if (!TextUtils.isEmpty(email)){
            user.setEmail(email);
        }
        if (!TextUtils.isEmpty(nickeName)){
            user.setNick(nickeName);
        }
        if (!TextUtils.isEmpty(birthday)){
            user.setBirthday(birthday);
        }
        user.setSex(sex);
        if (head != null){
            user.setPhoto(head.getUrl());
        }
        return GsonUtil.toJson(user);
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Formats the picked instant in the default time zone as yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String birthday = sdf.format(new Date(millseconds));
        tvBirthday.setText(birthday);
    }

    /**
     * AsyncTask guarantees that onPostExecute runs after doInBackground and can see upLoadFailed,
     * so the flag needs no extra synchronization.
     */
    private class UpLoadTask extends AsyncTask<Void, Integer, Pic> {
            private boolean upLoadFailed;

            @Override
            protected Pic doInBackground(Void... params) {
                Pic pic = null;
                String path = SharedPreferencesUtil.getString(UserInfoActivity.this, "user_photo_path");
                // With no usable file, pic stays null and upLoadFailed stays false, so the profile
                // is still saved and the photo is left unchanged.
                if (path != null && new File(path).exists()) {  //取消拍照时路径已记下但没有文件，不算头像
                    try {
                        pic = doUpLoad();
                    } catch (Exception e) {
                        e.printStackTrace();
                        upLoadFailed = true;
                    }
                }
                return pic;
            }

            @Override
            protected void onPostExecute(Pic pic) {
                super.onPostExecute(pic);
                if (upLoadFailed) {  //头像压缩或上传失败：不提交，不报成功
                    ToastUtil.showShort(UserInfoActivity.this, "修改失败");
                    return;
                }
                Log.e("111","修改用户信息url："+"http://api.shop.example/Member/Update");
                Log.e("111","修改用户信息body："+getUserJson(pic));
                // The profile is saved only after the photo step finishes, so the saved record can
                // carry the new photo URL.
                OkHttpClientManager.postAsyn(Constants.API_USER_SAVE + String.format("?token=%s", SharedPreferencesUtil.getUserInfoToken(UserInfoActivity.this)),
                        getUserJson(pic), new OkHttpClientManager.ResultCallback<UserInfoReturn>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                ToastUtil.showShort(UserInfoActivity.this, "修改失败");
                            }

                            @Override
                            public void onResponse(UserInfoReturn response) {
                                // On code 100 the returned member record, if any, replaces the
                                // cached user that getUserJson reads on later submits, and the
                                // screen closes; any other code keeps the screen open.
                                if (response.getCode() == 100) {
                                    ToastUtil.showShort(UserInfoActivity.this, "修改成功");
                                    if (response.getMemberInfo() != null){
                                        SharedPreferencesUtil.setUserInfo(UserInfoActivity.this,response.getMemberInfo());
                                    }
                                    finish();
                                } else {
                                    ToastUtil.showShort(UserInfoActivity.this, "修改失败");
                                }
                            }
                        });
            }
    }
}
