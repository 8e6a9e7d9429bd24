/*
 * Robolectric tests of the home screen and what hangs off it: the splash update check and update
 * service, the catalogue and banner, the cart bar and its bottom sheet, checkout, the navigation
 * drawer and the profile-photo picker. Each test starts from Shop.fresh. Where a member is needed,
 * login stores a server token in shared preferences the way the login screen does. Effects on the
 * server are read back over HTTP through call and cart. The app's requests finish asynchronously,
 * so checks wait with Shop.until, or with untilLater, which also moves the main looper's clock.
 * Lists are laid out by hand in row before their rows are read.
 */
package com.melvolor.watershopclient;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvolor.watershopclient.activity.CompanyInfoActivity;
import com.melvolor.watershopclient.activity.LoginActivity;
import com.melvolor.watershopclient.activity.SettingActivity;
import com.melvolor.watershopclient.activity.SplashActivity;
import com.melvolor.watershopclient.activity.UserInfoActivity;
import com.melvolor.watershopclient.activity.WalletActivity;
import com.melvolor.watershopclient.activity.WebViewActivity;
import com.melvolor.watershopclient.activity.address.AddUserAddressActivity;
import com.melvolor.watershopclient.activity.address.UserAddressManageActivity;
import com.melvolor.watershopclient.activity.bonus.BonusActivity;
import com.melvolor.watershopclient.activity.order.OrderListActivity;
import com.melvolor.watershopclient.activity.order.SubmitBeforeOrderActivity;
import com.melvolor.watershopclient.response.LoginReturn;
import com.melvolor.watershopclient.server.Store;
import com.melvolor.watershopclient.service.updateAPPService;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, cart, checkout, drawer and the app update against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String BIG_WATER = "农夫山泉天然水 19L";   // SKU 101 at 22, a second SKU at 200
    private static final String CR_WATER = "怡宝纯净水 18.9L";      // SKU 201 at 20

    // A newer version is downloaded by the service and handed to the installer
    @Test
    public void updateDownloadsTheNewVersionAndOpensItsInstaller() {
        // With the version setting at 1.08, the splash shows the update prompt.
        Shop.fresh().setSetting("UserAndroidVersions", 1.08);
        // Storage must be mounted, because the download lands on external storage under
        // app/download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = grant();
        // The bind is wired before the splash is built, so the splash's bindService reaches this
        // service instance.
        ServiceController<updateAPPService> service = bindUpdateService(app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // dialogAfter(null) takes the first support AlertDialog shown.
        AlertDialog ask = dialogAfter(null);
        assertEquals("检测到有最新版本，请前往更新", message(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The splash only asks to start the service. The test reads that recorded intent, checks
        // the download URL built from the server base, and delivers it to the bound instance by
        // hand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(System.getProperty("WEB_URL") + "/Download/WaterShopClient.apk", start.getStringExtra("DownLoadUrl"));
        service.withIntent(start).startCommand(0, 1);
        // The progress dialog closes when the download ends, having reached 100.
        Shop.until(() -> !progress.isShowing());
        assertEquals(100, progress.getProgress());
        // The splash then starts an install view intent with the package-archive mime type,
        // pointing at the downloaded file. The file is 48 × 1024 = 49152 bytes, and the splash
        // finishes.
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "app/download/WaterShopClient.apk"), apk);
        assertEquals(48 * 1024, apk.length());
        assertTrue(splash.isFinishing());
    }

    // 取消 goes on to the home screen; a forced update has no 取消
    @Test
    public void updateCanBeSkippedUnlessForced() {
        Store store = Shop.fresh();
        store.setSetting("UserAndroidVersions", 1.08);
        grant();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog ask = dialogAfter(null);
        // The negative button goes on to MainActivity; untilLater moves the clock in case that
        // move is posted with a delay.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        untilLater(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // With UserForceUpdate set to 1, a new splash shows the same message with the negative
        // button hidden. dialogAfter(ask) skips the earlier dialog.
        store.setSetting("UserForceUpdate", 1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog forced = dialogAfter(ask);
        assertEquals("检测到有最新版本，请前往更新", message(forced));
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    // A failed download closes the dialog, says so and goes on to the home screen
    @Test
    public void failedUpdateGoesOnToTheHomeScreen() {
        Shop.fresh().setSetting("UserAndroidVersions", 1.08);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = grant();
        ServiceController<updateAPPService> service = bindUpdateService(app);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        // The server goes offline after the prompt but before the service starts, so the download
        // itself fails.
        Shop.offline();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        untilLater(() -> splash.isFinishing());
        // The failure closes the progress dialog, shows the download-failed toast and starts
        // MainActivity.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    // With no screen bound the service posts its progress and the install prompt; a restart gets its intent again
    @Test
    public void updateServiceAloneNotifiesItsDownload() {
        Shop.fresh();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setupService creates and starts the service with nothing bound to it.
        updateAPPService service = Robolectric.setupService(updateAPPService.class);
        // The return value is kept to check START_REDELIVER_INTENT, which makes the system restart
        // the service with this same intent.
        int restart = service.onStartCommand(new Intent()
                .putExtra(updateAPPService.PARAM_NAME_DOWNLOAD_URL, System.getProperty("WEB_URL") + "/Download/WaterShopClient.apk")
                .putExtra(updateAPPService.PARAM_NAME_APK_FILENAME, "WaterShopClient.apk"), 0, 1);
        final NotificationManager notes = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for exactly one notification whose text is the finished-download message.
        Shop.until(() -> shadowOf(notes).size() == 1 && "下载完成，点击安装".equals(String.valueOf(
                shadowOf(notes).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
        // The notification's content intent wraps the install intent; the shadow returns the saved
        // intent so its mime type can be checked.
        Intent install = shadowOf(shadowOf(notes).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Service.START_REDELIVER_INTENT, restart);
    }

    // Profile photo: a picked picture with no row or no file path says "图片没找到" instead of crashing
    @Test
    public void pickedPictureWithoutAPathIsReported() {
        Shop.fresh();
        login("13800000000");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Registers Pictures under the authority pictures, so the content URIs in the loop resolve
        // to it.
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        // The two URIs cover the two answers Pictures gives: a path column with no row, and a row
        // with no path column.
        for (String picture : new String[] {"content://pictures/none", "content://pictures/nopath"}) {
            // Reset so each pass reads only its own toast.
            ShadowToast.reset();
            info.findViewById(R.id.iv_head).performClick();
            // The head tap opens a popup window; its album button starts the picker, whose intent
            // is answered with the URI as data.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.btn_select_by_album).performClick();
            shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse(picture)));
            assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
        }
    }

    // Banner of the TypeId 2 images, 热销榜 first and marked, a category's goods, an empty category
    @Test
    public void catalogueShowsBannerCategoriesAndTheirGoods() {
        Shop.fresh();
        MainActivity main = home().get();
        // The banner pager holds two pages.
        assertEquals(2, bannerPager(main).getAdapter().getCount());
        RecyclerView types = (RecyclerView) main.findViewById(R.id.goods_category_list);
        final RecyclerView goods = (RecyclerView) main.findViewById(R.id.goods_recycleView);
        TextView title = (TextView) main.findViewById(R.id.tv_goods_title);
        // Category 0 starts selected, so its five goods are the first listed, each price formatted
        // by money.
        assertEquals(Arrays.asList("热销榜", "桶装水", "瓶装水", "饮水机"), texts(types, R.id.tv_category));
        assertTrue(row(types, 0).findViewById(R.id.rl_category).isSelected());
        assertFalse(row(types, 1).findViewById(R.id.rl_category).isSelected());
        assertEquals(Arrays.asList(BIG_WATER, CR_WATER, "农夫山泉 550ml×24瓶", "百岁山矿泉水 570ml×24瓶", "景田纯净水 18.9L"),
                texts(goods, R.id.tv_goods_name));
        assertEquals(Arrays.asList(money(22), money(20), money(36), money(52), money(18)), texts(goods, R.id.tv_goods_price));

        // Category 3 has no goods: the empty picture shows, the goods list hides, and the title
        // follows the category.
        row(types, 3).findViewById(R.id.rl_category).performClick();
        final View noGoods = main.findViewById(R.id.iv_no_goods);
        Shop.until(() -> noGoods.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, goods.getVisibility());
        assertEquals("饮水机", title.getText().toString());

        // Choosing a category with goods shows the list again and hides the empty picture; the
        // goods come in that category's order.
        row(types, 2).findViewById(R.id.rl_category).performClick();
        Shop.until(() -> goods.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noGoods.getVisibility());
        assertEquals("瓶装水", title.getText().toString());
        assertEquals(Arrays.asList("百岁山矿泉水 570ml×24瓶", "农夫山泉 550ml×24瓶", "怡宝纯净水 555ml×24瓶"),
                texts(goods, R.id.tv_goods_name));

        row(types, 0).findViewById(R.id.rl_category).performClick();
        // Back on category 0 the wait is for its five goods to return.
        Shop.until(() -> goods.getAdapter().getItemCount() == 5);
        assertEquals("热销榜", title.getText().toString());
        assertEquals(BIG_WATER, texts(goods, R.id.tv_goods_name).get(0));
    }

    // The second banner page opens its own Url (the TypeId 1 banner before it is not shown)
    @Test
    public void bannerTapOpensThatBannersPage() {
        Shop.fresh();
        MainActivity main = home().get();
        ViewPager pager = bannerPager(main);
        // The pager is measured and laid out at 480 × 200 so that its pages get positions; without
        // layout no page has a left edge to match.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 200);
        pager.setCurrentItem(1, false);
        // The page on screen is the child whose left edge equals the pager's scroll offset, and
        // only that one is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        // The web screen must load the second banner's Url.
        WebViewActivity web = Shop.next(main, WebViewActivity.class);
        assertEquals("https://www.example.com/watershop/recharge",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    // + and - in the list and the sheet, each sent to the server; clear; the server's cart on return
    @Test
    public void cartFollowsPlusMinusAndTheServer() {
        Shop.fresh();
        // A member with an address is needed; otherwise + asks for a login or an address, as
        // plusAsksToLogInThenForAnAddress shows.
        String token = login("13800000000");
        addAddress(token);
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        RecyclerView goods = (RecyclerView) main.findViewById(R.id.goods_recycleView);
        final TextView num = cartNum(main);
        TextView price = (TextView) main.findViewById(R.id.tv_shop_cart_price);
        // Each tap is followed by serverCart, which waits for the server cart before the next tap,
        // so the cart grows step by step: {101=1}, {101=2}, then {101=2, 201=1}.
        goodsRow(goods, BIG_WATER).findViewById(R.id.iv_add).performClick();
        serverCart(token, "{101=1}");
        goodsRow(goods, BIG_WATER).findViewById(R.id.iv_add).performClick();
        serverCart(token, "{101=2}");
        goodsRow(goods, CR_WATER).findViewById(R.id.iv_add).performClick();
        serverCart(token, "{101=2, 201=1}");
        assertEquals("2", ((TextView) goodsRow(goods, BIG_WATER).findViewById(R.id.tv_acount)).getText().toString());
        // The count is 3 and the total is 2 × 22 + 1 × 20 = 64.
        assertEquals("3", num.getText().toString());
        assertEquals(money(64), price.getText().toString());

        // Tapping the cart bar opens the bottom sheet, with its lines in the order added and
        // counts prefixed with X.
        main.findViewById(R.id.ll_shop_cart).performClick();
        assertTrue(((BottomSheetLayout) main.findViewById(R.id.bottomSheetLayout)).isSheetShowing());
        RecyclerView lines = (RecyclerView) main.findViewById(R.id.shop_cart_recycleView);
        assertEquals(Arrays.asList(BIG_WATER, CR_WATER), texts(lines, R.id.tv_goods_name));
        assertEquals(Arrays.asList("X2", "X1"), texts(lines, R.id.tv_acount));
        row(lines, 1).findViewById(R.id.iv_add).performClick();
        serverCart(token, "{101=2, 201=2}");
        row(lines, 0).findViewById(R.id.iv_remove).performClick();
        serverCart(token, "{101=1, 201=2}");
        assertEquals(Arrays.asList("X1", "X2"), texts(lines, R.id.tv_acount));
        assertEquals(Arrays.asList(money(22), money(40)), texts(lines, R.id.tv_price));
        assertEquals(money(62), price.getText().toString());

        // Clear empties the server cart, shows the empty-cart text in place of a total, hides the
        // count and closes the sheet.
        main.findViewById(R.id.tv_shop_cart_clear).performClick();
        serverCart(token, "{}");
        assertEquals("购物车为空", price.getText().toString());
        assertEquals(View.GONE, num.getVisibility());
        assertFalse(((BottomSheetLayout) main.findViewById(R.id.bottomSheetLayout)).isSheetShowing());

        // another device put 3 of SKU 301 (18) in the cart: back on the screen the cart is the server's
        call("/ShopPingCart/EditShoppingCarts?token=" + token + "&skuId=301&skuCode=JT-18.9L&count=3", "{}");
        // Stopping and restarting the activity makes it read the server cart again: 3 × 18 = 54.
        controller.pause().stop().restart().start().resume();
        Shop.until(() -> "3".equals(num.getText().toString()));
        assertEquals(money(54), price.getText().toString());
        assertEquals("3", ((TextView) goodsRow(goods, "景田纯净水 18.9L").findViewById(R.id.tv_acount)).getText().toString());
    }

    // The count and total on add and remove (first SKU's price; the last one removed empties the line)
    @Test
    public void cartCountAndTotalOnAddAndRemove() {
        Shop.fresh();
        String token = login("13800000000");
        addAddress(token);
        MainActivity main = home().get();
        RecyclerView goods = (RecyclerView) main.findViewById(R.id.goods_recycleView);
        TextView num = cartNum(main);
        TextView price = (TextView) main.findViewById(R.id.tv_shop_cart_price);
        // Counts the decor view's children before any + so the flying pictures' layers can be
        // checked gone at the end.
        final ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        final int layers = decor.getChildCount();
        View big = goodsRow(goods, BIG_WATER);
        // The − button stays hidden until the row has goods in the cart.
        assertEquals(View.GONE, big.findViewById(R.id.iv_remove).getVisibility());
        big.findViewById(R.id.iv_add).performClick();
        serverCart(token, "{101=1}");
        assertEquals(View.VISIBLE, big.findViewById(R.id.iv_remove).getVisibility());
        assertEquals("1", ((TextView) big.findViewById(R.id.tv_acount)).getText().toString());
        assertEquals(View.VISIBLE, num.getVisibility());
        assertEquals(money(22), price.getText().toString());
        goodsRow(goods, CR_WATER).findViewById(R.id.iv_add).performClick();
        serverCart(token, "{101=1, 201=1}");
        // The two SKUs' prices add to 22 + 20 = 42.
        assertEquals(money(42), price.getText().toString());

        // The row is looked up again before it is read, since the list may have bound it anew.
        big = goodsRow(goods, BIG_WATER);
        // Removing the last unit of SKU 101 drops its line: the row's − and count hide, the bar
        // count falls to 1 and the total to 20.
        big.findViewById(R.id.iv_remove).performClick();
        serverCart(token, "{201=1}");
        assertEquals(View.GONE, big.findViewById(R.id.iv_remove).getVisibility());
        assertEquals(View.GONE, big.findViewById(R.id.tv_acount).getVisibility());
        assertEquals("1", num.getText().toString());
        assertEquals(money(20), price.getText().toString());
        goodsRow(goods, CR_WATER).findViewById(R.id.iv_remove).performClick();
        serverCart(token, "{}");
        assertEquals(View.GONE, num.getVisibility());
        assertEquals("购物车为空", price.getText().toString());

        // each + flew a picture to the cart on a layer over the screen; the layers are gone
        untilLater(() -> decor.getChildCount() == layers);
    }

    // + asks a logged-out user to log in, then a member without an address to add one
    @Test
    public void plusAsksToLogInThenForAnAddress() {
        Shop.fresh();
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        RecyclerView goods = (RecyclerView) main.findViewById(R.id.goods_recycleView);
        // Logged out, + asks to log in, and confirming starts LoginActivity while the cart count
        // stays hidden.
        goodsRow(goods, BIG_WATER).findViewById(R.id.iv_add).performClick();
        AlertDialog ask = dialogAfter(null);
        assertEquals("暂无登录,点击确认登录", message(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, cartNum(main).getVisibility());

        String token = login("13800000000");
        // The login is stored behind the screen; pause and resume make the screen read it.
        controller.pause().resume();
        Shop.settle();
        // A member with no address is asked to add one and is sent to the add form, and the cart
        // stays empty on screen.
        goodsRow(goods, BIG_WATER).findViewById(R.id.iv_add).performClick();
        AlertDialog address = dialogAfter(ask);
        assertEquals("您还没有收货地址，请先添加收货地址", message(address));
        press(address, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AddUserAddressActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("购物车为空", ((TextView) main.findViewById(R.id.tv_shop_cart_price)).getText().toString());
        // Settles so any stray request would have arrived before the server cart is read.
        Shop.settle();
        assertEquals("{}", cart(token));
    }

    // Check out with goods, without goods, and logged out (the login puts the saved goods in the server cart)
    @Test
    public void checkoutOpensTheOrderOrLoginWhichKeepsTheGoods() {
        Shop.fresh();
        String token = login("13800000000");
        addAddress(token);
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        RecyclerView goods = (RecyclerView) main.findViewById(R.id.goods_recycleView);
        View checkOut = main.findViewById(R.id.tv_shop_cart_check_out);
        // With an empty cart, checkout only toasts and starts no screen.
        checkOut.performClick();
        assertEquals("请选择要购买的产品", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        goodsRow(goods, BIG_WATER).findViewById(R.id.iv_add).performClick();
        serverCart(token, "{101=1}");
        goodsRow(goods, BIG_WATER).findViewById(R.id.iv_add).performClick();
        serverCart(token, "{101=2}");
        goodsRow(goods, CR_WATER).findViewById(R.id.iv_add).performClick();
        serverCart(token, "{101=2, 201=1}");
        // With goods in the cart, checkout opens the order screen.
        checkOut.performClick();
        assertEquals(SubmitBeforeOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // logged out (as SettingActivity leaves it) while another device emptied the server cart
        Application app = RuntimeEnvironment.getApplication();
        // Removes the login flag, the stored member and the token.
        SharedPreferencesUtil.removeDataSharedPreferences(app, "login");
        SharedPreferencesUtil.removeDataSharedPreferences(app, "user");
        SharedPreferencesUtil.removeDataSharedPreferences(app, "user_token");
        // Empties the server cart from outside, so the goods found after login can only come from
        // what the screen kept.
        call("/ShopPingCart/ClearMemberCart?token=" + token, "{}");
        controller.pause().resume();
        Shop.settle();
        // Checkout while logged out opens login with jump_activity set to shop_cart.
        checkOut.performClick();
        final LoginActivity login = Shop.next(main, LoginActivity.class);
        assertEquals("shop_cart", login.getIntent().getStringExtra("jump_activity"));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_login_pass)).setText("123456");
        // After the login screen finishes, the server cart again holds the kept goods, 2 of 101
        // and 1 of 201, under the token it stored.
        login.findViewById(R.id.btn_login).performClick();
        Shop.until(login::isFinishing);
        serverCart(SharedPreferencesUtil.getUserInfoToken(app), "{101=2, 201=1}");
    }

    // Each drawer item logged out and in, customer service, the header, back twice to leave
    @Test
    public void drawerOpensEachScreenOrLoginFirst() {
        Store store = Shop.fresh();
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigation_view);
        TextView name = (TextView) nav.getHeaderView(0).findViewById(R.id.tv_user_name);
        // The drawer header shows the logged-out name.
        assertEquals("未登录", name.getText().toString());
        // Logged out, order and info go to login with no jump, while address, wallet and setting
        // pass their own name as jump_activity. Red packets open without a login.
        pick(main, R.id.menu_order, LoginActivity.class, null);
        pick(main, R.id.menu_address, LoginActivity.class, "address");
        pick(main, R.id.menu_wallet, LoginActivity.class, "wallet");
        pick(main, R.id.menu_setting, LoginActivity.class, "setting");
        pick(main, R.id.menu_info, LoginActivity.class, null);
        pick(main, R.id.menu_red_packet, BonusActivity.class, null);
        nav.getHeaderView(0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Customer service asks first and then starts ACTION_DIAL with the number from resources.
        nav.getMenu().performIdentifierAction(R.id.menu_customer_service, 0);
        android.app.AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拨打客服电话？", shadowOf(call).getMessage().toString());
        press(call, DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.call_phone_num), dial.getDataString());

        // After login and resume, the header shows the member's name and every item opens its own
        // screen.
        login("13800000000");
        controller.pause().resume();
        assertEquals("水滴", name.getText().toString());
        pick(main, R.id.menu_order, OrderListActivity.class, null);
        pick(main, R.id.menu_address, UserAddressManageActivity.class, null);
        pick(main, R.id.menu_wallet, WalletActivity.class, null);
        pick(main, R.id.menu_setting, SettingActivity.class, null);
        pick(main, R.id.menu_info, UserInfoActivity.class, null);

        // a company shows its company name and opens the company profile
        call("/Base/SendSmsVerifyCode?mobile=13911112222", "{}");
        // Registering with MemberType 1 and a company name creates a company member, and its token
        // is kept.
        String company = GsonUtil.fromJson(call("/Member/Register?VerificationCode=" + store.smsCode("13911112222") + "&DeviceID=d1",
                "{\"Mobile\":\"13911112222\",\"Password\":\"123456\",\"MemberType\":1,\"CompanyName\":\"清泉贸易公司\"}"),
                LoginReturn.class).getMemberInfo().getToken();
        // Sets the photo to an image on the same server so the header can load it.
        call("/Member/Update?token=" + company, "{\"Photo\":\"" + System.getProperty("WEB_URL") + "/Images/logo.png\"}");
        login("13911112222");
        controller.pause().resume();
        assertEquals("清泉贸易公司", name.getText().toString());
        final ImageView photo = (ImageView) nav.getHeaderView(0).findViewById(R.id.iv_header);
        Shop.until(() -> photo.getDrawable() instanceof GlideDrawable);   // the photo, not the error picture
        // For a company, both the info item and the header open the company profile.
        pick(main, R.id.menu_info, CompanyInfoActivity.class, null);
        nav.getHeaderView(0).performClick();
        assertEquals(CompanyInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back only shows the press-again toast and does not finish the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second back calls System.exit. A security manager that allows every permission but
        // throws on checkExit turns the exit into an exception the test can catch, and the old
        // manager is restored in finally.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(back);
            // Reached only if the second back did not exit.
            fail("the second back within 2 s leaves");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(main.isFinishing());
    }

    // ---- helpers

    /** Pictures the gallery answers for with no row ("none") or without a file path column. */
    public static class Pictures extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // For /none the cursor has only the DATA column and no rows; any other path gets one
            // row whose only column is _id, so there is no path column.
            boolean none = uri.getPath().equals("/none");
            MatrixCursor cursor = new MatrixCursor(new String[] {none ? MediaStore.Images.Media.DATA : "_id"});
            if (!none) {
                cursor.addRow(new Object[] {1});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** As Android does: binding the update service hands over the binder of the service that is started. */
    private static ServiceController<updateAPPService> bindUpdateService(Application app) {
        // Created but not started. Its binder is registered for bindService on its component, so
        // whoever binds gets this very instance, which the test then starts by hand.
        ServiceController<updateAPPService> service = Robolectric.buildService(updateAPPService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, updateAPPService.class), service.get().onBind(null));
        return service;
    }

    /** Shop.until, moving the clock on so that delayed messages run too. */
    private static void untilLater(final Callable<Boolean> condition) {
        Shop.until(() -> {
            // Each poll moves the main looper's clock by 100 ms, so a message delayed by one
            // second runs after about ten polls.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /**
     * Grants the location, phone, storage and camera permissions the screens check, and returns
     * the application for shadow calls.
     */
    private static Application grant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        return app;
    }

    /** The home screen once its goods (and, for a member, the server cart) have arrived. */
    private static ActivityController<MainActivity> home() {
        grant();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        final RecyclerView goods = (RecyclerView) main.findViewById(R.id.goods_recycleView);
        // The wait needs goods in the list and a banner adapter. The settle then lets the other
        // startup replies, such as the member's cart, arrive.
        Shop.until(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 0
                && bannerPager(main).getAdapter() != null);
        Shop.settle();
        return controller;
    }

    /** Logs in over /Member/Login and keeps the answer as LoginActivity does; the token. */
    private static String login(String mobile) {
        // Every login uses the password 123456, which the fixed member and the company registered
        // in drawerOpensEachScreenOrLoginFirst share.
        LoginReturn answer = GsonUtil.fromJson(call("/Member/Login?username=" + mobile + "&password=123456", "{}"), LoginReturn.class);
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setUserInfo(app, answer.getMemberInfo());
        SharedPreferencesUtil.setUserInfoToken(app, answer.getMemberInfo().getToken());
        SharedPreferencesUtil.putBoolean(app, "login", true);
        return answer.getMemberInfo().getToken();
    }

    private static void addAddress(String token) {
        // Adds one default address with fixed coordinates, which + needs before it adds goods.
        call("/Member/EditShippingAddress?token=" + token, "{\"ShipTo\":\"张三\",\"Phone\":\"13800000000\","
                + "\"Address\":\"上海市浦东新区世纪大道100号\",\"HouseNumber\":\"1号楼101\",\"PoinName\":\"世纪大道\","
                + "\"Latitude\":31.235,\"Longitude\":121.505,\"IsDefault\":true}");
    }

    /** The member's server cart as {skuId=quantity, ...}. */
    private static String cart(String token) {
        JsonObject answer = new JsonParser().parse(call("/ShopPingCart/GetMemberCart?token=" + token, "{}")).getAsJsonObject();
        TreeMap<Integer, Integer> lines = new TreeMap<>();
        // Only a reply with Code 100 carries lines; any other code yields {}.
        if (answer.get("Code").getAsInt() == 100) {
            for (JsonElement line : answer.getAsJsonArray("ShopPingCartInfo")) {
                JsonObject o = line.getAsJsonObject();
                // Keyed by SKU id in a TreeMap, so keys are sorted and the text is stable, e.g.
                // {101=2, 201=1}.
                lines.put(o.getAsJsonObject("SkuInfo").get("Id").getAsInt(), o.get("Quantity").getAsInt());
            }
        }
        return lines.toString();
    }

    /** Waits for the app's request to reach the server, then checks the cart there. */
    private static void serverCart(final String token, final String expected) {
        // If the wait ends in an AssertionError, the plain assertEquals fails again with the
        // expected and actual carts in its message.
        try {
            Shop.until(() -> expected.equals(cart(token)));
        } catch (AssertionError e) {
            assertEquals(expected, cart(token));
        }
    }

    private static String call(String path, String body) {
        try {
            // Every call is a POST with a JSON body, sent to the base URL from WEB_URL; the reply
            // is read whole as UTF-8.
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("WEB_URL") + path).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so the test fails without each caller
            // declaring exceptions.
            throw new AssertionError(e);
        }
    }

    /** The latest support AlertDialog once it is not the given one. */
    private static AlertDialog dialogAfter(final AlertDialog previous) {
        // Waits for a support AlertDialog other than previous; with null, any such dialog will do.
        Shop.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != previous);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(previous, dialog);
        return dialog;
    }

    /** A dialog button; its listener runs from the main looper, as on a device. */
    private static void press(android.app.Dialog dialog, int which) {
        // Takes the button from a support or a platform dialog; any other dialog type fails the
        // cast.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Runs the looper so the work the listener posted has run before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** The cart bar's count (category rows hold a view of the same id). */
    private static TextView cartNum(MainActivity main) {
        return (TextView) main.findViewById(R.id.ll_shop_cart).findViewById(R.id.tv_shop_cart_num);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void pick(MainActivity main, int item, Class<?> screen, String jump) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null jump means the intent must carry no jump_activity extra.
        assertEquals(jump, intent.getStringExtra("jump_activity"));
    }

    private static ViewPager bannerPager(MainActivity main) {
        // The banner view's first child is its ViewPager.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
    }

    /** A list row, after laying the list out as a frame would. */
    private static View row(RecyclerView list, int position) {
        // Measured at 480 × 4000 so every row of these short lists is bound;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Lays the list out again for each row, reading the given view's text from every item in
        // adapter order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View goodsRow(RecyclerView goods, String name) {
        // A name not in the list gives position -1, for which no row holder is found.
        return row(goods, texts(goods, R.id.tv_goods_name).indexOf(name));
    }

    private static String money(double amount) {
        // money(22) gives 22 in the default locale's currency format, with at most two decimals.
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format(amount);
    }
}
