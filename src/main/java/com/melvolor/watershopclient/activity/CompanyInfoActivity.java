/*
 * Shows and edits the signed-in user's profile, company details and avatar. On start it fetches
 * the member record with the stored token and fills the fields. Tapping the avatar opens the
 * PhotoUtils picker, whose result comes back through onActivityResult, while the chosen image's
 * path is kept under the "user_photo_path" preference. Submitting runs UpLoadTask: its background
 * step compresses and uploads that image if the file exists, then its UI-thread step merges the
 * edited fields into the cached user and posts them as JSON. A success reply replaces the cached
 * user and closes the screen.
 */
package com.melvolor.watershopclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.squareup.okhttp.Request;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CompanyInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private CircleImageView ivHead;
    private TextView tvUserName;
    private EditText etPhone;
    private EditText etContactName;
    private EditText etCompanyName;
    private EditText etCompanyAddress;
    private EditText etTaxNum;
    private EditText etBank;
    private EditText etBankAccount;
    private RelativeLayout rlTitle;
    private Button btnSubmit;

    /**
     * Set only when initUser restores a saved instance state; otherwise it stays null.
     */
    private String photoPath;
    /**
     * Bundle key under which the avatar path is kept across activity recreation.
     */
    private static final String PHOTOPATH = "phoneimg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        initView();
        initUser(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path comes from the same preference key that doUpLoad reads, not from photoPath.
        // Nothing is written when that preference is empty.
        String path = SharedPreferencesUtil.getString(this, "user_photo_path");
        if (!TextUtils.isEmpty(path))
            outState.putString(PHOTOPATH, path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //相册
        if (requestCode == PhotoUtils.REQUEST_CODE_PICK_IMAGE) {
            if (data != null)
                PhotoUtils.setImageFromAblum(data, this, ivHead);
        } else if (resultCode == RESULT_OK) {
            if (requestCode == PhotoUtils.REQUEST_CODE_CAPTURE_CAMEIA) {
                PhotoUtils.setImageFromCameia(data, this, ivHead);
            }
        }
    }

    private void initView() {
        ivHead = (CircleImageView) findViewById(R.id.iv_head);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etContactName = (EditText) findViewById(R.id.et_contact_name);
        etCompanyName = (EditText) findViewById(R.id.et_company_name);
        etCompanyAddress = (EditText) findViewById(R.id.et_company_address);
        etTaxNum = (EditText) findViewById(R.id.et_tax_num);
        etBank = (EditText) findViewById(R.id.et_bank);
        etBankAccount = (EditText) findViewById(R.id.et_bank_account);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        ivHead.setOnClickListener(this);
        rlTitle.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void initUser(final Bundle savedInstanceState) {
        // Every form update happens inside this callback, so the fields stay empty until the reply
        // arrives and remain empty on a network error.
        OkHttpClientManager.getAsyn(Constants.API_GET_USER_INFO + "?token=" + SharedPreferencesUtil.getUserInfoToken(this),
                new OkHttpClientManager.ResultCallback<UserInfoReturn>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showShort(CompanyInfoActivity.this, Constants.NETWORK_ERROR_MSG);
                    }

                    @Override
                    public void onResponse(UserInfoReturn response) {
                        // Only non-empty server values are written, so missing fields keep their
                        // layout defaults. A non-100 code or a null member record leaves the form
                        // untouched.
                        if (response.getCode() == 100) {
                            User user = response.getMemberInfo();
                            if (user == null)
                                return;
                            if (!TextUtils.isEmpty(user.getMobile())) {
                                etPhone.setText(user.getMobile());
                            }
                            if (!TextUtils.isEmpty(user.getUserName())) {
                                tvUserName.setText(user.getUserName());
                            }
                            if (!TextUtils.isEmpty(user.getRealName())) {
                                etContactName.setText(user.getRealName());
                            }
                            if (!TextUtils.isEmpty(user.getCompanyName())) {
                                etCompanyName.setText(user.getCompanyName());
                            }
                            if (!TextUtils.isEmpty(user.getAddress())) {
                                etCompanyAddress.setText(user.getAddress());
                            }
                            if (!TextUtils.isEmpty(user.getTaxCode())) {
                                etTaxNum.setText(user.getTaxCode());
                            }
                            if (!TextUtils.isEmpty(user.getOpeningBank())) {
                                etBank.setText(user.getOpeningBank());
                            }
                            if (!TextUtils.isEmpty(user.getBankAccount())) {
                                etBankAccount.setText(user.getBankAccount());
                            }
                            if (user.getPhoto() != null) {
                                Log.e("111", "头像UserInfo url：" + user.getPhoto());
                                // With the disk cache off and the memory cache skipped, Glide
                                // fetches the photo URL afresh each time. A failed load shows the
                                // default header icon.
                                Glide.with(CompanyInfoActivity.this)
                                        .load(user.getPhoto())
                                        .error(R.mipmap.icon_header)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(ivHead);
                            }

                            // After recreation, the avatar is replaced by the locally chosen file,
                            // decoded with a requested size of 100 by 100, so an unsaved pick is
                            // shown again. This only happens once the fetch above has succeeded
                            // with a member record.
                            if (savedInstanceState != null) {
                                photoPath = savedInstanceState.getString(PHOTOPATH);
                                ivHead.setImageBitmap(PhotoUtils.decodeSampledBitmapFromResource(photoPath, 100, 100));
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
                // A new task is created on each tap, because an AsyncTask instance can be executed
                // only once.
                new UpLoadTask().execute();
                break;
            case R.id.iv_head:
                PhotoUtils.showPhotoSelectPopupwindow(this);
                // The decor view's token is used, so the keyboard closes whichever field had
                // focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //强制隐藏键盘
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    long tenYears = 1000L * 60 * 60 * 24 * 365 * 10;
    long fiftyYears = tenYears * 5;

    /**
     * Runs on UpLoadTask's background thread. The chosen image is compressed with 200 by 200
     * limits and written back over the same file, so the file at that path is replaced before
     * upload. For example, for /x/head.jpg the text part is
     * description={title:head.jpg,introduction:}, and the part named file carries that file's
     * absolute path and name. The server's JSON reply is parsed into a Pic, and any failure
     * propagates as an exception.
     */
    private Pic doUpLoad() throws Exception {
        String m_path = SharedPreferencesUtil.getString(this, "user_photo_path");
        Bitmap bitmap = ImageUtils.compressBySize(m_path, 200, 200);
        ImageUtils.saveFile(bitmap, m_path);
        File file = new File(m_path);

        Map<String, String> textMap = new HashMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        textMap.put("description", "{title:" + file.getName() + ",introduction:}");
        Map<String, Object> fileMap = new HashMap<>();
        paramMap.clear();
        paramMap.put("filepath", file.getAbsolutePath());
        paramMap.put("filename", file.getName());
        fileMap.put("file", paramMap);

        String ret = UploadUtil.formUpload(Constants.API_UPLOAD_PIC, textMap, fileMap);
        return GsonUtil.fromJson(ret, Pic.class);
    }

    /**
     * Starts from the cached user and overlays only the non-empty form fields, so clearing a field
     * keeps the old value instead of blanking it; the phone field is not read back. The device ID
     * from TelephonyManager is attached on each call. The photo URL changes only when an upload
     * returned a Pic. Each call re-reads the cache, so the two calls in onPostExecute each rebuild
     * the JSON from scratch.
     */
    private String getUserJson(Pic head) {
        User user = SharedPreferencesUtil.getUserInfo(this);
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);//获取设备唯一ID
        user.setDeviceID(tm.getDeviceId());

        String contactName = etContactName.getText().toString();
        String companyName = etCompanyName.getText().toString();
        String companyAddress = etCompanyAddress.getText().toString();
        String taxNum = etTaxNum.getText().toString();
        String bank = etBank.getText().toString();
        String bankAccount = etBankAccount.getText().toString();

        if (!TextUtils.isEmpty(contactName))
            user.setRealName(contactName);
        if (!TextUtils.isEmpty(companyName))
            user.setCompanyName(companyName);
        if (!TextUtils.isEmpty(companyAddress))
            user.setAddress(companyAddress);
        if (!TextUtils.isEmpty(taxNum))
            user.setTaxCode(taxNum);
        if (!TextUtils.isEmpty(bank))
            user.setOpeningBank(bank);
        if (!TextUtils.isEmpty(bankAccount))
            user.setBankAccount(bankAccount);
        if (head != null)
            user.setPhoto(head.getUrl());

        return GsonUtil.toJson(user);
    }

    /**
     * Splits a submission in two: the upload runs in doInBackground, off the main thread, and the
     * profile post runs in onPostExecute, on the main thread, where views and toasts may be
     * touched.
     */
    private class UpLoadTask extends AsyncTask<Void, Integer, Pic> {

        /**
         * Set only when an existing image file failed to compress or upload. A null result with
         * this flag still false means there is no avatar to send, and the profile is posted
         * anyway.
         */
        private boolean upLoadFailed;

        @Override
        protected Pic doInBackground(Void... params) {
            Pic pic = null;
            String path = SharedPreferencesUtil.getString(CompanyInfoActivity.this, "user_photo_path");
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
        protected void onPostExecute(Pic result) {
            super.onPostExecute(result);
            if (upLoadFailed) {  //头像压缩或上传失败：不提交，不报成功
                ToastUtil.showShort(CompanyInfoActivity.this, "修改失败");
                return;
            }
            Log.e("111", "修改用户信息url：" + "http://api.shopservice.example/Member/Update");
            Log.e("111", "修改用户信息body：" + getUserJson(result));
            // The token goes in the query and the merged user JSON in the body. On a 100 reply,
            // the member info, when present, refreshes the cache before the screen closes. A
            // network error or any other code shows the failure toast and keeps the form open.
            OkHttpClientManager.postAsyn(Constants.API_USER_SAVE + String.format("?token=%s"
                    , SharedPreferencesUtil.getUserInfoToken(CompanyInfoActivity.this)),
                    getUserJson(result),
                    new OkHttpClientManager.ResultCallback<UserInfoReturn>() {

                        @Override
                        public void onError(Request request, Exception e) {
                            ToastUtil.showShort(CompanyInfoActivity.this, "修改失败");
                        }

                        @Override
                        public void onResponse(UserInfoReturn response) {
                            if (response.getCode() == 100) {
                                ToastUtil.showShort(CompanyInfoActivity.this, "修改成功");
                                if (response.getMemberInfo() != null)
                                    SharedPreferencesUtil.setUserInfo(CompanyInfoActivity.this, response.getMemberInfo());
                                finish();
                            } else {
                                ToastUtil.showShort(CompanyInfoActivity.this, "修改失败");
                            }
                        }
                    });
        }
    }
}
