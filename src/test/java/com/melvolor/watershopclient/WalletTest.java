/*
 * Drives the red-packet, wallet and recharge screens against the backend whose base URL is the
 * WEB_URL system property. Each test calls Shop.fresh() first. The login and register helpers then
 * post straight to the backend and store the returned member, token and login flag in
 * SharedPreferences, so screens built afterwards start logged in as that member. Lists and texts
 * fill in after network answers, so tests wait on them with Shop.until, and each started screen is
 * picked up with Shop.next from the one that launched it.
 */
package com.melvolor.watershopclient;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.watershopclient.activity.LoginActivity;
import com.melvolor.watershopclient.activity.PayWalletOrderActivity;
import com.melvolor.watershopclient.activity.WalletActivity;
import com.melvolor.watershopclient.activity.bonus.BonusActivity;
import com.melvolor.watershopclient.activity.order.PayOrderWatchActivity;
import com.melvolor.watershopclient.response.LoginReturn;
import com.melvolor.watershopclient.server.Store;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Red packets, the wallet and recharging it. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void redPacketsListedFromDrawerAndNoneForNewMember() {
        // The returned store is used only to read the SMS code for the second member registered
        // below.
        Store store = Shop.fresh();
        login("13800000000", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigation_view);
        // Fires the drawer's red-packet item as a tap would, which must start BonusActivity.
        nav.getMenu().performIdentifierAction(R.id.menu_red_packet, 0);
        BonusActivity bonus = Shop.next(main, BonusActivity.class);
        final RecyclerView list = (RecyclerView) bonus.findViewById(R.id.bonus_list_recyclerView);
        // The three rows are the seeded member's packets in the order usable, used, expired; the
        // asserts below rely on that order.
        Shop.until(() -> list.getAdapter() != null && list.getChildCount() == 3);
        View usable = row(list, 0), used = row(list, 1), expired = row(list, 2);
        assertEquals("10.0", text(usable, R.id.tv_money));
        assertEquals("新用户红包", text(usable, R.id.tv_money_text));
        assertEquals("红包类型：活动红包", text(usable, R.id.tv_range));
        assertEquals("有效期至：2099-12-31", text(usable, R.id.tv_date));
        assertEquals("使用说明：订单满30元可用", text(usable, R.id.tv_notice));
        assertEquals(View.GONE, usable.findViewById(R.id.tv_status).getVisibility());
        assertEquals("已使用", text(used, R.id.tv_status));
        assertEquals("红包类型：现金红包", text(used, R.id.tv_range));
        assertEquals("已过期", text(expired, R.id.tv_status));
        assertEquals("有效期至：2020-02-29", text(expired, R.id.tv_date));
        // The used and expired rows must both show this grey on tv_money_text, while the usable
        // row shows another colour.
        int grey = bonus.getResources().getColor(R.color.app_sec_word);
        assertEquals(grey, ((TextView) used.findViewById(R.id.tv_money_text)).getCurrentTextColor());
        assertEquals(grey, ((TextView) expired.findViewById(R.id.tv_money_text)).getCurrentTextColor());
        assertTrue(grey != ((TextView) usable.findViewById(R.id.tv_money_text)).getCurrentTextColor());

        // a new member has no bonus
        register(store, "13900001111", "654321");
        // register replaced the stored member, so this second BonusActivity loads the new member's
        // empty list and shows rl_no_bonus instead of the list.
        final BonusActivity empty = Robolectric.buildActivity(BonusActivity.class).setup().get();
        Shop.until(() -> empty.findViewById(R.id.rl_no_bonus).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.bonus_list_recyclerView).getVisibility());
    }

    @Test
    public void walletOpensAfterLoginWithRulesAndAgreement() {
        Shop.fresh();
        // The jump_activity extra "wallet" makes a successful login finish the login screen and
        // open WalletActivity, which Shop.next then expects.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("jump_activity", "wallet")).setup().get();
        ((EditText) loginScreen.findViewById(R.id.et_login_phone)).setText("13800000000");
        ((EditText) loginScreen.findViewById(R.id.et_login_pass)).setText("123456");
        loginScreen.findViewById(R.id.btn_login).performClick();
        Shop.until(loginScreen::isFinishing);
        final WalletActivity wallet = Shop.next(loginScreen, WalletActivity.class);
        final RecyclerView tiles = (RecyclerView) wallet.findViewById(R.id.wallet_recylerview);
        final TextView balance = (TextView) wallet.findViewById(R.id.tv_wallet_money);
        final TextView agreement = (TextView) wallet.findViewById(R.id.tv_recharge_direction);
        // Waits until all four tiles, the seeded balance 500.0, the agreement link and the usage
        // notes are present, since these are filled in after the screen is built.
        Shop.until(() -> tiles.getChildCount() == 4 && balance.getText().toString().equals("500.0")
                && agreement.getVisibility() == View.VISIBLE
                && wallet.findViewById(R.id.sv_use).getVisibility() == View.VISIBLE);
        assertEquals("当前账号：13800000000", text(wallet, R.id.tv_wallet_account));
        // Tiles 0 to 2 are preset amounts, each with its gift; tile 3 is an input for any other
        // amount, and tile 0 starts selected.
        assertEquals("100", text(row(tiles, 0), R.id.tv));
        assertEquals("送10元红包", text(row(tiles, 0), R.id.tv_give));
        assertEquals("500", text(row(tiles, 2), R.id.tv));
        assertEquals("送100元红包", text(row(tiles, 2), R.id.tv_give));
        assertTrue(row(tiles, 0).isSelected());
        assertEquals("其他金额", ((EditText) row(tiles, 3).findViewById(R.id.et)).getHint().toString());
        assertEquals("充100送10元红包，多冲多送", text(wallet, R.id.tv_money));
        assertTrue(text(wallet, R.id.tv_use_direction).contains("充值金额存入账户余额"));

        agreement.performClick();
        // Tapping the agreement shows an AlertDialog; its positive button closes it before the
        // tiles are tapped.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("赠送红包不可兑换现金"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Choosing tile 1 (200) moves the selection off tile 0 and swaps the rule text to the 200
        // tier.
        row(tiles, 1).performClick();
        Shop.settle();
        assertEquals("充200送30元红包，多冲多送", text(wallet, R.id.tv_money));
        assertTrue(row(tiles, 1).isSelected() && !row(tiles, 0).isSelected());
    }

    @Test
    public void bestBonusRuleForTypedAmounts() {
        Shop.fresh();
        login("13800000000", "123456");
        final WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        final RecyclerView tiles = (RecyclerView) wallet.findViewById(R.id.wallet_recylerview);
        Shop.until(() -> tiles.getChildCount() == 4);
        EditText other = (EditText) row(tiles, 3).findViewById(R.id.et);
        // Focusing the other-amount field clears the tile choice, so the text falls back to the
        // generic line and tile 0 is no longer selected.
        other.requestFocus();
        Shop.settle();
        assertEquals("多充多送，福利多多~", text(wallet, R.id.tv_money));
        assertFalse(row(tiles, 0).isSelected());
        // Each typed amount gets the largest gift whose threshold it reaches, matching the tiles
        // (100 gives 10, 200 gives 30, 500 gives 100). So 99 reaches none, 150 and 499 each stop
        // below the next threshold, and 800 passes 500 and gets 100.
        String[][] cases = {{"99", "多充多送，福利多多~"}, {"150", "充150送10元红包，多充多送"},
                {"200", "充200送30元红包，多充多送"}, {"499", "充499送30元红包，多充多送"}, {"800", "充800送100元红包，多充多送"}};
        for (String[] c : cases) {
            other.setText(c[0]);
            final String want = c[1];
            Shop.until(() -> text(wallet, R.id.tv_money).equals(want));
        }
        Shop.settle();
        // tapping the chosen tile again clears the choice
        row(tiles, 1).performClick();
        Shop.settle();
        // The typed 800 gives way to tile 1's 200, so the 30-yuan tier shows before the second tap
        // clears the choice.
        assertEquals("充200送30元红包，多冲多送", text(wallet, R.id.tv_money));
        row(tiles, 1).performClick();
        Shop.settle();
        assertEquals("多充多送，福利多多~", text(wallet, R.id.tv_money));
    }

    @Test
    public void rechargeByAlipayStaysUnpaid() {
        Shop.fresh();
        login("13800000000", "123456");
        final WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        final RecyclerView tiles = (RecyclerView) wallet.findViewById(R.id.wallet_recylerview);
        Shop.until(() -> tiles.getChildCount() == 4);
        // Tile 1 is 200, so the pay screen must show 200.00.
        row(tiles, 1).performClick();
        wallet.findViewById(R.id.btn_pay).performClick();
        Shop.until(wallet::isFinishing);
        final PayWalletOrderActivity pay = Shop.next(wallet, PayWalletOrderActivity.class);
        assertTrue(text(pay, R.id.tv_pay_price).contains("200.00"));
        // PayTask.payV2 always answers resultStatus 6001 with an empty result, so the charge is
        // never paid and the watch screen shows 支付失败.
        pay.findViewById(R.id.btn_pay).performClick();
        Shop.until(pay::isFinishing);
        PayOrderWatchActivity result = Shop.next(pay, PayOrderWatchActivity.class);
        assertEquals("支付失败", text(result, R.id.tv_pay_status));

        // 重新支付 pays the same charge again; it stays unpaid and the balance is unchanged
        result.findViewById(R.id.tv_order_pay_again).performClick();
        assertTrue(result.isFinishing());
        final PayWalletOrderActivity retry = Shop.next(result, PayWalletOrderActivity.class);
        assertTrue(text(retry, R.id.tv_pay_price).contains("200.00"));
        retry.findViewById(R.id.btn_pay).performClick();
        Shop.until(retry::isFinishing);
        assertEquals("支付失败", text(Shop.next(retry, PayOrderWatchActivity.class), R.id.tv_pay_status));
        // A new wallet screen reads the balance again; 500.0 shows neither failed attempt was
        // credited.
        final WalletActivity again = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Shop.until(() -> text(again, R.id.tv_wallet_money).equals("500.0"));
    }

    @Test
    public void failedChargeCreateSaysSo() {
        Shop.fresh();
        login("13800000000", "123456");
        // Replacing the stored token with one the backend never issued makes the charge-create
        // request fail, while the tiles still load, as the wait below shows.
        SharedPreferencesUtil.setUserInfoToken(RuntimeEnvironment.getApplication(), "no-such-token");
        final WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        final RecyclerView tiles = (RecyclerView) wallet.findViewById(R.id.wallet_recylerview);
        Shop.until(() -> tiles.getChildCount() == 4);
        // No tile is tapped, so the charge would be for the default tile 0.
        wallet.findViewById(R.id.btn_pay).performClick();
        Shop.until(() -> "创建充值订单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wallet.isFinishing());
        // No screen was started, and the wallet stays open after the failure toast.
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    private static View row(RecyclerView list, int position) {
        // Only rows the list has laid out have a holder; other positions give null and this
        // throws, which is why the tests wait on getChildCount first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in on the backend and keeps the member as LoginActivity does after /Member/Login. */
    private static void login(String mobile, String password) {
        // Mobile and password go unencoded into the query, which works for the digit-only values
        // the tests pass.
        keep(post("/Member/Login?username=" + mobile + "&password=" + password, "{}"));
    }

    /** Registers a new member with the SMS code the server sent, then keeps it as logged in. */
    private static void register(Store store, String mobile, String password) {
        // The code is sent first so that store.smsCode(mobile) has one to give for the Register
        // call.
        post("/Base/SendSmsVerifyCode?mobile=" + mobile, "{}");
        keep(post("/Member/Register?VerificationCode=" + store.smsCode(mobile) + "&DeviceID=test",
                "{\"Mobile\":\"" + mobile + "\",\"Password\":\"" + password + "\",\"MemberType\":0}"));
    }

    private static void keep(String json) {
        // Anything but Code 100 fails the test before the preferences are touched.
        LoginReturn login = new Gson().fromJson(json, LoginReturn.class);
        assertEquals(100, login.getCode());
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setUserInfo(app, login.getMemberInfo());
        SharedPreferencesUtil.setUserInfoToken(app, login.getMemberInfo().getToken());
        SharedPreferencesUtil.putBoolean(app, "login", true);
    }

    private static String post(String path, String body) {
        try {
            // If WEB_URL is unset, the URL starts with "null" and new URL throws
            // MalformedURLException, which becomes the AssertionError below.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("WEB_URL") + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // getInputStream throws for an HTTP status of 400 or more, so an error answer fails
            // the test here rather than being parsed.
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                // read gives -1 at the end of the stream and never 0 with a non-empty buffer, so
                // the loop ends only at the end.
                for (int n; (n = in.read(buf)) > 0; ) {
                    text.write(buf, 0, n);
                }
            }
            return text.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
