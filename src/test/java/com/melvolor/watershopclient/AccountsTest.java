/*
 * Robolectric tests that drive the account screens by clicking views and typing into fields, then
 * check toasts, the member and token saved through SharedPreferencesUtil, and which activity opens
 * next. Each test starts from Shop.fresh(), whose Store lets a test read the captcha code issued
 * for a device id and the SMS code sent to a mobile, so the screens can be filled in as a member
 * would. The shared helpers send every click through Shop.settle and every wait for an answer
 * through Shop.until. phone() has to run before a screen that shows a captcha is built. post()
 * calls the backend at the WEB_URL system property directly, to set up state that no screen under
 * test creates.
 */
package com.melvolor.watershopclient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.melvolor.watershopclient.activity.ChangePwdActivity;
import com.melvolor.watershopclient.activity.CompanyInfoActivity;
import com.melvolor.watershopclient.activity.ForgetPwdActivity;
import com.melvolor.watershopclient.activity.LoginActivity;
import com.melvolor.watershopclient.activity.NewRegisterActivity;
import com.melvolor.watershopclient.activity.RegisterActivity;
import com.melvolor.watershopclient.activity.SettingActivity;
import com.melvolor.watershopclient.activity.UserInfoActivity;
import com.melvolor.watershopclient.fragment.CompanyRegisterFragment;
import com.melvolor.watershopclient.fragment.PersonRegisterFragment;
import com.melvolor.watershopclient.model.User;
import com.melvolor.watershopclient.server.Store;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts through their screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Device id given to the shadow TelephonyManager; captcha() reads the Store's code under this
     * same value, so the two must agree.
     */
    private static final String DEVICE = "860000000000001";
    /**
     * Member already present after Shop.fresh(): the tests log in with password 123456 and expect
     * the nick 水滴, sex 女 and birthday 1990-01-01.
     */
    private static final String SEED_MOBILE = "13800000000";

    /**
     * Login validates in order: an empty phone gets the text_login_phone toast, and a
     * five-character password gets text_login_pass. With six characters it succeeds and opens the
     * screen named by the jump_activity extra.
     */
    @Test
    public void logInChecksTheFormThenKeepsTheMemberAndOpensTheJump() {
        Shop.fresh();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("jump_activity", "setting");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        click(login.findViewById(R.id.btn_login));
        assertEquals(login.getString(R.string.text_login_phone), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_phone, SEED_MOBILE);
        type(login, R.id.et_login_pass, "12345");
        click(login.findViewById(R.id.btn_login));
        assertEquals(login.getString(R.string.text_login_pass), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_pass, "123456");
        click(login.findViewById(R.id.btn_login));
        // Login finishing is the success signal; after it, the login flag, the stored User and a
        // token equal to that User's token must all be in preferences.
        Shop.until(login::isFinishing);
        assertTrue(SharedPreferencesUtil.getBoolean(login, "login"));
        User user = SharedPreferencesUtil.getUserInfo(login);
        assertEquals("水滴", user.getNick());
        assertEquals(user.getToken(), SharedPreferencesUtil.getUserInfoToken(login));
        Shop.next(login, SettingActivity.class);
    }

    /**
     * Person registration from the login screen's register link, including a captcha refresh and
     * the 60-second countdown on the get-code button.
     */
    @Test
    public void registerAPersonWithCaptchaAndSmsCode() {
        Store store = Shop.fresh();
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.tv_login_register));
        NewRegisterActivity reg = Shop.next(login, NewRegisterActivity.class);
        View page = page(reg, PersonRegisterFragment.class);
        captcha(store, page);
        // Clicking the captcha picture must load a new drawable; the wait compares it by identity
        // with the first one, so reloading the same object would never satisfy it.
        final ImageView picture = (ImageView) page.findViewById(R.id.iv_showCode);
        final Drawable first = picture.getDrawable();
        click(picture);
        Shop.until(() -> picture.getDrawable() != null && picture.getDrawable() != first);
        type(page, R.id.et_reg_phone, "13900000001");
        // The code is read after the refresh, so it belongs to the picture now shown rather than
        // the first one.
        type(page, R.id.et_confirm_code, store.verifyCode(DEVICE));
        click(page.findViewById(R.id.btn_getcode));
        toast("验证码已发送，请耐心等待");
        TextView getCode = (TextView) page.findViewById(R.id.btn_getcode);
        // The countdown label starts at 60 seconds, and after the main looper idles 60 seconds it
        // is back to the text_reg_getcode string.
        assertEquals("重新获取(60秒)", getCode.getText().toString());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(reg.getString(R.string.text_reg_getcode), getCode.getText().toString());
        type(page, R.id.et_getcode, store.smsCode("13900000001"));
        type(page, R.id.et_reg_pass, "abc123");
        type(page, R.id.et_reg_passagain, "abc123");
        click(page.findViewById(R.id.btn_reg));
        Shop.until(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        User user = SharedPreferencesUtil.getUserInfo(reg);
        assertEquals("13900000001", user.getMobile());
        assertEquals(0, user.getMemberType());
        assertTrue(SharedPreferencesUtil.getBoolean(reg, "login"));
        assertEquals(user.getToken(), SharedPreferencesUtil.getUserInfoToken(reg));
        // The login screen started registration for a result; handing it RESULT_OK makes login
        // finish too, and the new account can then log in by password.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        logIn("13900000001", "abc123");
    }

    /**
     * RegisterActivity is the single-screen registration; on success it opens UserInfoActivity
     * instead of returning a result.
     */
    @Test
    public void registerOnTheOlderSingleScreenThenOpenTheProfile() {
        Store store = Shop.fresh();
        phone();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_reg_phone, "13900000004");
        type(reg, R.id.et_confirm_code, captcha(store, reg.getWindow().getDecorView()));
        click(reg.findViewById(R.id.btn_getcode));
        toast("验证码已发送，请耐心等待");
        type(reg, R.id.et_getcode, store.smsCode("13900000004"));
        type(reg, R.id.et_reg_pass, "abc123");
        type(reg, R.id.et_reg_passagain, "abc123");
        click(reg.findViewById(R.id.btn_reg));
        Shop.until(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000004", SharedPreferencesUtil.getUserInfo(reg).getMobile());
        assertTrue(SharedPreferencesUtil.getBoolean(reg, "login"));
        Shop.next(reg, UserInfoActivity.class);
    }

    /**
     * Company registration checks seven extra fields one at a time. The loop clicks submit with
     * field i still empty, expects asks[i] as the toast, then fills fields[i] with values[i]. For
     * example, the first click toasts text_register_user_name and "qingshui" is typed; the next
     * click asks for the contact name. The three arrays must stay in the order the screen checks
     * them.
     */
    @Test
    public void registerACompanyAsksForEachField() {
        Store store = Shop.fresh();
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.tv_login_register));
        NewRegisterActivity reg = Shop.next(login, NewRegisterActivity.class);
        click(reg.findViewById(R.id.rb_company));
        assertTrue(((RadioButton) reg.findViewById(R.id.rb_company)).isChecked());
        View page = page(reg, CompanyRegisterFragment.class);
        String code = captcha(store, page);
        type(page, R.id.et_reg_phone, "13900000002");
        type(page, R.id.et_confirm_code, code);
        click(page.findViewById(R.id.btn_getcode));
        toast("验证码已发送，请耐心等待");
        type(page, R.id.et_getcode, store.smsCode("13900000002"));
        type(page, R.id.et_reg_pass, "abc123");
        type(page, R.id.et_reg_passagain, "abc123");
        int[] fields = {R.id.et_user_name, R.id.et_contact_name, R.id.et_company_name, R.id.et_company_address,
                R.id.et_task_num, R.id.et_opening_bank, R.id.et_bank_account};
        int[] asks = {R.string.text_register_user_name, R.string.text_contact_name, R.string.text_company_name,
                R.string.text_company_address, R.string.text_task_num, R.string.text_opening_bank, R.string.text_bank_account};
        String[] values = {"qingshui", "李四", "清水贸易", "上海市徐汇区1号", "91310000X", "工商银行", "6222000011112222"};
        for (int i = 0; i < fields.length; i++) {
            click(page.findViewById(R.id.btn_reg));
            assertEquals(reg.getString(asks[i]), ShadowToast.getTextOfLatestToast());
            type(page, fields[i], values[i]);
        }
        // An eighth click, with all seven fields filled, submits; a company member is stored with
        // member type 1, where a person gets 0.
        click(page.findViewById(R.id.btn_reg));
        Shop.until(reg::isFinishing);
        assertTrue(SharedPreferencesUtil.getBoolean(reg, "login"));
        User user = SharedPreferencesUtil.getUserInfo(reg);
        assertEquals(1, user.getMemberType());
        assertEquals("qingshui", user.getUserName());
        assertEquals("清水贸易", user.getCompanyName());
        assertEquals("6222000011112222", user.getBankAccount());
    }

    /**
     * Password reset through the forget-password screen, which reuses the registration field ids.
     * The new password holds #, space, &, % and + so that it breaks a query string unless encoded.
     */
    @Test
    public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
        Store store = Shop.fresh();
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.tv_login_forget_pass));
        ForgetPwdActivity forget = Shop.next(login, ForgetPwdActivity.class);
        assertEquals("忘记密码", ((TextView) forget.findViewById(R.id.tv_title)).getText().toString());
        type(forget, R.id.et_reg_phone, SEED_MOBILE);
        type(forget, R.id.et_confirm_code, captcha(store, forget.getWindow().getDecorView()));
        click(forget.findViewById(R.id.btn_getcode));
        toast("验证码已发送，请耐心等待");
        type(forget, R.id.et_getcode, store.smsCode(SEED_MOBILE));
        type(forget, R.id.et_reg_pass, "65#4 &3%+");
        type(forget, R.id.et_reg_passagain, "65#4 &3%+");
        click(forget.findViewById(R.id.btn_reg));
        toast("设置密码成功");
        assertTrue(forget.isFinishing());
        // The same login done directly against the backend with the password URL-encoded, for
        // example "65#4 &3%+" becomes "65%234+%263%25%2B"; post() fails unless the reply carries
        // Code 100.
        post("/Member/Login?username=" + SEED_MOBILE + "&password=" + URLEncoder.encode("65#4 &3%+", "UTF-8"), "{}");
        logIn(SEED_MOBILE, "65#4 &3%+");
    }

    /**
     * A new password and confirmation that differ give the mismatch toast and keep the screen
     * open. Once they match, the change succeeds and the new password logs in.
     */
    @Test
    public void changeThePasswordFromTheSettings() {
        Shop.fresh();
        logIn(SEED_MOBILE, "123456");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.rl_setting_change));
        ChangePwdActivity change = Shop.next(setting, ChangePwdActivity.class);
        type(change, R.id.et_password, "123456");
        type(change, R.id.et_password_new, "ab#c&f");
        type(change, R.id.et_password_confirm, "abcdeg");
        click(change.findViewById(R.id.btn_change_pwd));
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_password_confirm, "ab#c&f");
        click(change.findViewById(R.id.btn_change_pwd));
        toast("修改成功");
        assertTrue(change.isFinishing());
        logIn(SEED_MOBILE, "ab#c&f");
    }

    /**
     * Logout from settings, reached through the drawer menu, clears the login flag, the stored
     * User and the token, leaving an empty string.
     */
    @Test
    public void logOutFromTheSettingsAndTheDrawerSaysNotLoggedIn() {
        Shop.fresh();
        logIn(SEED_MOBILE, "123456");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        TextView name = (TextView) header(main).findViewById(R.id.tv_user_name);
        assertEquals("水滴", name.getText().toString());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_setting, 0);
        SettingActivity setting = Shop.next(main, SettingActivity.class);
        click(setting.findViewById(R.id.rl_setting_logout));
        // Logout asks for confirmation in a support AlertDialog; only its positive button logs
        // out.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(setting.isFinishing());
        assertFalse(SharedPreferencesUtil.getBoolean(main, "login"));
        assertNull(SharedPreferencesUtil.getUserInfo(main));
        assertEquals("", SharedPreferencesUtil.getUserInfoToken(main));
        // The same header TextView is read after a pause and resume, so the drawer header is
        // refreshed when MainActivity resumes, not when settings closes.
        home.pause().resume();
        assertEquals("未登录", name.getText().toString());
    }

    /**
     * Profile edit for a person: nick, sex through a dialog, birthday through a date picker, and a
     * photo picked from the album, all sent in one submit.
     */
    @Test
    public void editAPersonsProfileWithSexBirthdayAndPhoto() throws Exception {
        Shop.fresh();
        logIn(SEED_MOBILE, "123456");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        click(header(main));
        final UserInfoActivity info = Shop.next(main, UserInfoActivity.class);
        // The profile fields fill in after the screen loads the member, so the test waits for the
        // phone field before checking sex and birthday.
        Shop.until(() -> SEED_MOBILE.equals(text(info, R.id.et_phone)));
        assertEquals("女", text(info, R.id.et_sex));
        assertEquals("1990-01-01", text(info, R.id.et_age));
        type(info, R.id.et_nickname, "小水滴");
        click(info.findViewById(R.id.et_sex));
        // The sex dialog's negative button picks 男, which is saved as sex 0.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("男", text(info, R.id.et_sex));
        click(info.findViewById(R.id.et_age));
        DialogFragment picker = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("year_month");
        // Confirming the year_month picker without moving it sets today's date, formatted as
        // yyyy-MM-dd like the expected string.
        click(((android.app.AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, text(info, R.id.et_age));
        click(info.findViewById(R.id.iv_head));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_select_by_album));
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The album result points at an 800×600 PNG written to the cache dir; the uploaded photo
        // read back from the member's photo URL must be no more than 200 pixels on each side.
        File photo = new File(info.getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(info.findViewById(R.id.btn_submit));
        Shop.until(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        User user = SharedPreferencesUtil.getUserInfo(main);
        assertEquals("小水滴", user.getNick());
        assertEquals(Integer.valueOf(0), user.getSex());
        // Only the first 10 characters, the yyyy-MM-dd part, of the stored birthday are compared.
        assertEquals(today, user.getBirthday().substring(0, 10));
        BufferedImage uploaded = ImageIO.read(new URL(user.getPhoto()));
        assertTrue(uploaded.getWidth() <= 200 && uploaded.getHeight() <= 200);
        home.pause().resume();
        final View header = header(main);
        assertEquals("小水滴", ((TextView) header.findViewById(R.id.tv_user_name)).getText().toString());
        // The header image counts as loaded once Glide has set a GlideDrawable on it.
        Shop.until(() -> ((ImageView) header.findViewById(R.id.iv_header)).getDrawable() instanceof GlideDrawable);
    }

    /**
     * Registration is submitted with a bare performClick, without settling, and the activity is
     * destroyed while the answer is still outstanding. The settles that follow deliver the answer
     * to the destroyed screen; the test passes if nothing throws and no login is stored.
     */
    @Test
    public void leavingTheRegistrationBeforeItsAnswerDoesNotCrash() {
        Store store = Shop.fresh();
        phone();
        ActivityController<NewRegisterActivity> screen = Robolectric.buildActivity(NewRegisterActivity.class).setup();
        View page = page(screen.get(), PersonRegisterFragment.class);
        type(page, R.id.et_reg_phone, "13900000005");
        type(page, R.id.et_confirm_code, captcha(store, page));
        click(page.findViewById(R.id.btn_getcode));
        toast("验证码已发送，请耐心等待");
        type(page, R.id.et_getcode, store.smsCode("13900000005"));
        type(page, R.id.et_reg_pass, "abc123");
        type(page, R.id.et_reg_passagain, "abc123");
        page.findViewById(R.id.btn_reg).performClick();
        screen.pause().stop().destroy();
        Shop.settle();
        Shop.settle();
        assertFalse(SharedPreferencesUtil.getBoolean(RuntimeEnvironment.getApplication(), "login"));
    }

    /**
     * The company account is created straight through the backend: first an SMS code is requested,
     * then Register is called with that code and the device id. The JSON body sets MemberType 1
     * and the company fields.
     */
    @Test
    public void editACompanysProfile() throws Exception {
        Store store = Shop.fresh();
        post("/Base/SendSmsVerifyCode?mobile=13900000003", "{}");
        post("/Member/Register?VerificationCode=" + store.smsCode("13900000003") + "&DeviceID=" + DEVICE,
                "{\"UserName\":\"qingshui\",\"Mobile\":\"13900000003\",\"Password\":\"abc123\",\"MemberType\":1,"
                        + "\"RealName\":\"李四\",\"CompanyName\":\"清水贸易\",\"BankAccount\":\"6222000011112222\"}");
        logIn("13900000003", "abc123");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // For a company member the drawer header shows the company name in place of a nick.
        assertEquals("清水贸易", ((TextView) header(main).findViewById(R.id.tv_user_name)).getText().toString());
        click(header(main));
        final CompanyInfoActivity info = Shop.next(main, CompanyInfoActivity.class);
        Shop.until(() -> "清水贸易".equals(text(info, R.id.et_company_name)));
        assertEquals("qingshui", text(info, R.id.tv_user_name));
        assertEquals("李四", text(info, R.id.et_contact_name));
        type(info, R.id.et_company_name, "清水贸易有限公司");
        type(info, R.id.et_tax_num, "91310000X");
        click(info.findViewById(R.id.btn_submit));
        Shop.until(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        User user = SharedPreferencesUtil.getUserInfo(main);
        // The field typed as et_tax_num is stored as the tax code, and the bank account from
        // registration is kept through the edit.
        assertEquals("91310000X", user.getTaxCode());
        assertEquals("6222000011112222", user.getBankAccount());
        home.pause().resume();
        assertEquals("清水贸易有限公司", ((TextView) header(main).findViewById(R.id.tv_user_name)).getText().toString());
    }

    /**
     * Registration refuses each bad input in turn on the same screen: wrong captcha, wrong SMS
     * code, then a mobile that is already registered.
     */
    @Test
    public void registrationRefusesAWrongCaptchaAWrongSmsCodeAndATakenMobile() {
        Store store = Shop.fresh();
        phone();
        NewRegisterActivity reg = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        View page = page(reg, PersonRegisterFragment.class);
        String code = captcha(store, page);
        type(page, R.id.et_reg_phone, SEED_MOBILE);
        // The wrong captcha is whichever of 0000 and 1111 differs from the real one, so it is
        // always wrong; no SMS code may be sent for it.
        type(page, R.id.et_confirm_code, code.equals("0000") ? "1111" : "0000");
        click(page.findViewById(R.id.btn_getcode));
        toast("图片验证码错误");
        assertNull(store.smsCode(SEED_MOBILE));
        type(page, R.id.et_confirm_code, code);
        click(page.findViewById(R.id.btn_getcode));
        toast("验证码已发送，请耐心等待");
        String sms = store.smsCode(SEED_MOBILE);
        // The wrong SMS code is chosen the same way from 000000 and 111111.
        type(page, R.id.et_getcode, sms.equals("000000") ? "111111" : "000000");
        type(page, R.id.et_reg_pass, "abc123");
        type(page, R.id.et_reg_passagain, "abc123");
        click(page.findViewById(R.id.btn_reg));
        toast("手机或验证码有误");
        type(page, R.id.et_getcode, sms);
        click(page.findViewById(R.id.btn_reg));
        // With every code right, SEED_MOBILE is still refused because it already exists, and the
        // screen stays open with no login stored.
        toast("该手机号已注册");
        assertFalse(reg.isFinishing());
        assertFalse(SharedPreferencesUtil.getBoolean(reg, "login"));
    }

    /**
     * A wrong password gets text_login_wrong_pass at login and 原密码错误 on change. The final login
     * proves the stored password is still 123456.
     */
    @Test
    public void aWrongPasswordIsRefusedAtLoginAndOnChange() {
        Shop.fresh();
        LoginActivity login = openLogin();
        type(login, R.id.et_login_phone, SEED_MOBILE);
        type(login, R.id.et_login_pass, "1234567");
        click(login.findViewById(R.id.btn_login));
        toast(login.getString(R.string.text_login_wrong_pass));
        assertFalse(login.isFinishing());
        assertFalse(SharedPreferencesUtil.getBoolean(login, "login"));
        logIn(SEED_MOBILE, "123456");
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(change, R.id.et_password, "1234567");
        type(change, R.id.et_password_new, "abcdef");
        type(change, R.id.et_password_confirm, "abcdef");
        click(change.findViewById(R.id.btn_change_pwd));
        toast("原密码错误");
        assertFalse(change.isFinishing());
        logIn(SEED_MOBILE, "123456");
    }

    /** The login screen, on a phone whose device id the captcha pictures are drawn for. */
    private static LoginActivity openLogin() {
        // Sets the device id before the activity is built, so the captcha it requests is tied to
        // DEVICE.
        phone();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Gives the shadow telephony service the DEVICE id, which the Store uses to key the captcha
     * code.
     */
    private static void phone() {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(DEVICE);
    }

    /**
     * Logs in through the screen and waits only for it to finish; the member it stores in
     * preferences is what later screens read.
     */
    private static void logIn(String mobile, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.et_login_phone, mobile);
        type(login, R.id.et_login_pass, password);
        click(login.findViewById(R.id.btn_login));
        Shop.until(login::isFinishing);
    }

    /** What the member reads off the captcha picture once it shows. */
    private static String captcha(Store store, View screen) {
        // Waits for the picture before reading the code, so the code returned belongs to a picture
        // the screen has already loaded.
        final ImageView picture = (ImageView) screen.findViewById(R.id.iv_showCode);
        Shop.until(() -> picture.getDrawable() != null);
        return store.verifyCode(DEVICE);
    }

    /**
     * Returns the view of the first support fragment that is an instance of type. If there is none
     * it fails with, for example, "no CompanyRegisterFragment".
     */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The drawer's first header view, which holds the member's name and photo and opens the
     * profile when clicked.
     */
    private static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    /**
     * Server answers show their toast after the click returns, so this waits for the latest toast
     * to equal text instead of checking once.
     */
    private static void toast(final String text) {
        Shop.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Every click is followed by Shop.settle so the work it queues runs before the next step.
     */
    private static void click(View view) {
        view.performClick();
        Shop.settle();
    }

    /**
     * Fills a field by setText without focusing or clicking it; this overload searches the
     * activity's views.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Same as above, but searches a fragment's view, since registration fields live inside the
     * page fragments.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Current text of a TextView or EditText as a plain String.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A call straight to the backend replacement, for arranging state the screens under test don't make. */
    private static String post(String path, String json) throws Exception {
        // The path already carries its query string and is appended to the WEB_URL system property
        // as it stands.
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("WEB_URL") + path).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        // The JSON body is written as UTF-8, and the stream is closed before the response is read.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            // Copies the reply one byte at a time until read returns -1 at end of stream.
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
        }
        String answer = body.toString("UTF-8");
        // The backend reports success as "Code":100 in its JSON; on failure the whole reply
        // becomes the assertion message.
        assertTrue(answer, answer.contains("\"Code\":100"));
        return answer;
    }
}
