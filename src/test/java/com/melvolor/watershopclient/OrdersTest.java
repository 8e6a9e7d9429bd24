/*
 * Drives the app's order screens under Robolectric against a backend reached over HTTP at the
 * WEB_URL system property, and checks both what the screens show and what the backend then stores.
 * Each test starts from a fresh Store, logs in and saves one shipping address in logIn, then
 * builds cart lines and orders through the call helper. Screens are opened from an Intent that
 * carries an order or its id. Waits are handed to Shop.until as conditions, and follow-on screens
 * are taken with Shop.next. openPicker fakes the wall clock by replacing the default time zone,
 * and restoreClock puts it back after each test.
 */
package com.melvolor.watershopclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvolor.watershopclient.activity.bonus.BonusUseActivity;
import com.melvolor.watershopclient.activity.order.OrderCommentActivity;
import com.melvolor.watershopclient.activity.order.OrderListActivity;
import com.melvolor.watershopclient.activity.order.OrderWatchActivity;
import com.melvolor.watershopclient.activity.order.PayOrderFromWacthActivity;
import com.melvolor.watershopclient.adapter.OrderListAdapter;
import com.melvolor.watershopclient.activity.order.PayOrderWatchActivity;
import com.melvolor.watershopclient.activity.order.SubmitBeforeOrderActivity;
import com.melvolor.watershopclient.activity.order.WacthOrderCommentActivity;
import com.melvolor.watershopclient.model.OrderInfo;
import com.melvolor.watershopclient.model.User;
import com.melvolor.watershopclient.server.Store;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.timedialog.wheel.widget.views.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders: submit with an appointment time, pay, list, act on, view, comment. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Handle on the backend's data, used to change settings, hand out bonuses and move order
     * states without going through the screens.
     */
    private Store store;
    /**
     * Member token from the login; each helper that calls the backend after login passes it as a
     * query parameter.
     */
    private String token;
    private int addressId;
    /**
     * Default time zone as it was before the test, kept because openPicker overwrites it.
     */
    private TimeZone zone;

    /**
     * Saves the member, the token and the login flag in shared preferences so that screens built
     * later start logged in. The address id comes from the first ShippingAddressInfo entry, and
     * every order made by order() uses it.
     */
    @Before
    public void logIn() {
        zone = TimeZone.getDefault();
        store = Shop.fresh();
        // as LoginActivity does after /Member/Login
        User user = GsonUtil.fromJson(call("/Member/Login?username=13800000000&password=123456", "{}")
                .get("MemberInfo").toString(), User.class);
        token = user.getToken();
        SharedPreferencesUtil.setUserInfo(RuntimeEnvironment.getApplication(), user);
        SharedPreferencesUtil.setUserInfoToken(RuntimeEnvironment.getApplication(), token);
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "login", true);
        addressId = call("/Member/EditShippingAddress?token=" + token, "{\"ShipTo\":\"张三\",\"Phone\":\"13800000000\","
                + "\"Address\":\"上海市浦东新区世纪大道100号\",\"HouseNumber\":\"1201室\",\"PoinName\":\"环球金融中心\","
                + "\"Latitude\":31.2350,\"Longitude\":121.5055}").getAsJsonArray("ShippingAddressInfo")
                .get(0).getAsJsonObject().get("Id").getAsInt();
    }

    /**
     * Puts back the zone saved in logIn; without this, a zone chosen by openPicker would shift the
     * clock for later tests in the same JVM.
     */
    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void submitOrderWithAppointmentTimeOpensPayScreen() {
        store.setSetting("AppointmentMinTime", 75);
        cart(101, "NF-19L", 2);
        final SubmitBeforeOrderActivity submit = Robolectric.buildActivity(SubmitBeforeOrderActivity.class).setup().get();
        // Waiting for both the shown address and the stored 75-minute minimum means the screen's
        // startup loads are done before anything is clicked, so the picker starts from 75.
        Shop.until(() -> text(submit, R.id.tv_address).equals("上海市浦东新区世纪大道100号1201室")
                && SharedPreferencesUtil.getInt(submit, "appointmentMinTime") == 75);
        assertEquals("环球金融中心", text(submit, R.id.tv_community));
        assertEquals("张三", text(submit, R.id.tv_address_user));
        // the nearest shop's marker (the others lie off the small map)
        final AMap map = ((MapView) submit.findViewById(R.id.map_view)).getMap();
        Shop.until(() -> {
            for (Marker marker : map.getMapScreenMarkers()) {
                if ("清泉送水陆家嘴店".equals(marker.getTitle())) {
                    return true;
                }
            }
            return false;
        });

        // A first submit with no appointment time is refused with a toast.
        click(submit, R.id.btn_submit_order);
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        // 10:30 plus 75 minutes is 11:45
        Dialog picker = openPicker(submit, 10, 30);
        // Wheel item indexes equal the hour and minute values, so items 11 and 45 read as 11:45.
        assertEquals(11, wheel(picker, 3).getCurrentItem());
        assertEquals(45, wheel(picker, 4).getCurrentItem());
        tap(picker, "确定");
        // today() is called after openPicker set the zone, so it gives the faked clock's date,
        // which can differ from the UTC date.
        assertEquals(today() + " 11:45", text(submit, R.id.tv_appointment_time));

        click(submit, R.id.btn_submit_order);
        Shop.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        PayOrderFromWacthActivity pay = Shop.next(submit, PayOrderFromWacthActivity.class);
        OrderInfo order = (OrderInfo) pay.getIntent().getSerializableExtra("orderInfo");
        // Two units making 44.0 means 22 each; the backend keeps the order at status 1 with the
        // chosen time.
        JsonObject stored = detail(order.getId());
        assertEquals(1, stored.get("OrderStatus").getAsInt());
        assertEquals(44.0, stored.get("ProductTotalAmount").getAsDouble(), 0.001);
        assertTrue(stored.get("AppointmentTime").getAsString().endsWith("T11:45:00"));
        // The test expects the cart endpoint to answer Code -100 once the cart lines have gone
        // into the order.
        assertEquals(-100, call("/ShopPingCart/GetMemberCart?token=" + token, "{}").get("Code").getAsInt());
        assertTrue(text(pay, R.id.tv_pay_price).contains("44"));
        assertEquals(1, ((RecyclerView) pay.findViewById(R.id.order_recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void appointmentWindowMessagesAndCarryAtHalfPast() {
        // A 90-minute minimum from 10:30 makes 12:00 the earliest time the picker accepts.
        store.setSetting("AppointmentMinTime", 90);
        cart(101, "NF-19L", 1);
        final SubmitBeforeOrderActivity submit = Robolectric.buildActivity(SubmitBeforeOrderActivity.class).setup().get();
        Shop.until(() -> SharedPreferencesUtil.getInt(submit, "appointmentMinTime") == 90);
        // Each pick breaks one rule: 07:59 is before 08:00, 20:01 is after 20:00, and 11:59 is
        // before 12:00, the 10:30 start plus 90 minutes. The messages line up with the picks by
        // index.
        int[][] picks = {{7, 59}, {20, 1}, {11, 59}};
        String[] messages = {"预约时间需选择08:00后", "预约时间需选择20:00前", "预约时间需设置2小时后"};
        for (int i = 0; i < picks.length; i++) {
            // Resetting first makes each assertion read the toast of its own pick; the empty time
            // field shows that a refused pick sets nothing.
            ShadowToast.reset();
            Dialog picker = openPicker(submit, 10, 30);
            wheel(picker, 3).setCurrentItem(picks[i][0]);
            wheel(picker, 4).setCurrentItem(picks[i][1]);
            tap(picker, "确定");
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            assertEquals("", text(submit, R.id.tv_appointment_time));
        }
        // at 10:30 the 90 minutes carry into the hour: 12:00, not 11:00
        Dialog picker = openPicker(submit, 10, 30);
        // 10:30 is 630 minutes; adding 90 gives 720, which the picker shows as hour 12, minute 0.
        assertEquals(12, wheel(picker, 3).getCurrentItem());
        assertEquals(0, wheel(picker, 4).getCurrentItem());
        tap(picker, "确定");
        assertEquals(today() + " 12:00", text(submit, R.id.tv_appointment_time));
        // "取消" leaves the chosen time
        tap(openPicker(submit, 10, 30), "取消");
        assertEquals(today() + " 12:00", text(submit, R.id.tv_appointment_time));
    }

    @Test
    public void payFromBalanceWithChosenBonus() {
        // The new bonus joins the bonus with id 1 that the member already holds, which gives the
        // two rows expected in the bonus list.
        int bonusId = store.giveBonus("13800000000", 5, 20);
        OrderInfo order = order(101, "NF-19L", 2);
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "orderBonusPay", true);
        PayOrderFromWacthActivity pay = payScreen(order);
        assertTrue(text(pay, R.id.tv_pay_price).contains("44"));

        click(pay, R.id.rl_bonus);
        final BonusUseActivity bonuses = Shop.next(pay, BonusUseActivity.class);
        final ListView list = (ListView) bonuses.findViewById(R.id.lv_bonus);
        Shop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("可用红包(2)", text(bonuses, R.id.tv_can_use));
        CheckBox noBonus = (CheckBox) bonuses.findViewById(R.id.cb_no_bonus);
        assertTrue(noBonus.isChecked());
        // with "no bonus" checked, picking the second bonus keeps it and clears "no bonus"
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertFalse(noBonus.isChecked());
        click(bonuses, R.id.btn_sure);
        // Robolectric does not pass one activity's result to another, so the bonus screen's result
        // code and intent are handed to the pay screen by hand.
        shadowOf(pay).receiveResult(new Intent(pay, BonusUseActivity.class), shadowOf(bonuses).getResultCode(),
                shadowOf(bonuses).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(bonuses).getResultCode());
        assertTrue(text(pay, R.id.tv_bonus).contains("5"));
        // Taking the 5 bonus off the 44.0 total leaves 39.
        assertTrue(text(pay, R.id.tv_pay_price).contains("39"));

        click(pay, R.id.btn_pay);
        final PayOrderWatchActivity result = nextAfterAnswer(pay, PayOrderWatchActivity.class);
        assertEquals("支付成功", text(result, R.id.tv_pay_status));
        assertEquals(View.GONE, result.findViewById(R.id.tv_order_pay_again).getVisibility());
        Shop.until(() -> text(result, R.id.tv_order_pay_type).equals("支付方式：余额支付"));
        // 500 less the 39 paid leaves 461. The used bonus moves to state 2, while bonus 1 stays at
        // 1.
        assertEquals(461.0, balance(), 0.001);
        assertEquals(2, detail(order.getId()).get("OrderStatus").getAsInt());
        assertEquals(2, bonusState(bonusId));
        assertEquals(1, bonusState(1));
    }

    @Test
    public void shortBalanceAndUnpaidAlipayLeaveOrderUnpaid() {
        // Three units of sku 102 cost more than the 500 balance, so the payment fails and the
        // balance is left as it was.
        OrderInfo dear = order(102, "NF-19L-X10", 3);
        PayOrderFromWacthActivity pay = payScreen(dear);
        click(pay, R.id.btn_pay);
        PayOrderWatchActivity result = nextAfterAnswer(pay, PayOrderWatchActivity.class);
        assertEquals("支付失败", text(result, R.id.tv_pay_status));
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_order_pay_again).getVisibility());
        assertEquals(500.0, balance(), 0.001);

        OrderInfo order = order(101, "NF-19L", 1);
        pay = payScreen(order);
        // Paying with Alipay ends on the failure screen here, and the order stays at status 1.
        // Pay-again reopens the pay screen for the same order.
        click(pay, R.id.rb_ali_pay);
        click(pay, R.id.btn_pay);
        final PayOrderWatchActivity aliResult = nextAfterAnswer(pay, PayOrderWatchActivity.class);
        assertEquals("支付失败", text(aliResult, R.id.tv_pay_status));
        Shop.until(() -> text(aliResult, R.id.tv_order_number).equals("订单号：" + order.getId()));
        click(aliResult, R.id.tv_order_pay_again);
        PayOrderFromWacthActivity again = Shop.next(aliResult, PayOrderFromWacthActivity.class);
        assertEquals(order.getId(), ((OrderInfo) again.getIntent().getSerializableExtra("orderInfo")).getId());
        assertEquals(1, detail(order.getId()).get("OrderStatus").getAsInt());
        assertEquals(500.0, balance(), 0.001);
    }

    @Test
    public void listShowsOrdersOrNone() {
        // The list is built before any order exists, so its first load shows the empty view.
        ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class).setup();
        final OrderListActivity list = controller.get();
        Shop.until(() -> list.findViewById(R.id.rl_no_order).getVisibility() == View.VISIBLE);
        OrderInfo first = order(101, "NF-19L", 2);
        OrderInfo second = order(401, "BSS-570x24", 1, 501, "NF-550x24", 1);
        // Pausing and resuming makes the list load again, now with both orders, newest first.
        controller.pause().resume();
        // row waits until two rows are bound; position 0 is the newest order.
        View row = row(list, 0, 2);
        assertEquals("订单号：" + second.getId(), text(row, R.id.tv_order_number));
        assertEquals("待付款", text(row, R.id.tv_order_status));
        assertEquals("百岁山矿泉水等共2种商品", text(row, R.id.tv_order_goods));
        assertEquals("共计：88.0元", text(row, R.id.tv_order_price));
        assertEquals("预约送达时间：2030-01-02 10:00", text(row, R.id.tv_order_appoint_time));
        assertEquals("张三", text(row, R.id.tv_order_user_name));
        assertEquals("共计：44.0元", text(row(list, 1, 2), R.id.tv_order_price));
        // after a reload that puts a new order in front, a tap opens the order of its row
        OrderInfo third = order(101, "NF-19L", 1);
        controller.pause().resume();
        click(row(list, 0, 3), R.id.rl_order_detail);
        // The started intent carries the order's id under orderInfoId; 0 is only the default for a
        // missing extra.
        assertEquals(third.getId(), shadowOf(list).getNextStartedActivity().getLongExtra("orderInfoId", 0));
        // This row view is kept across addData, so a later click on it shows whether the row opens
        // the order bound to it or whatever now sits at its old position.
        View oldest = row(list, 2, 3);
        click(oldest, R.id.rl_order_detail);
        assertEquals(first.getId(), shadowOf(list).getNextStartedActivity().getLongExtra("orderInfoId", 0));
        // an order put in front with addData: the row that shows the first order still opens it
        ((OrderListAdapter) ((RecyclerView) list.findViewById(R.id.order_list_recyclerView)).getAdapter())
                .addData(new ArrayList<>(Collections.singletonList(third)));
        // The same view, not laid out again, must still open the first order.
        click(oldest, R.id.rl_order_detail);
        assertEquals(first.getId(), shadowOf(list).getNextStartedActivity().getLongExtra("orderInfoId", 0));
    }

    @Test
    public void refusedDetailAndLateShopAnswer() {
        // an order not the member's: the spinner goes and the backend's message shows
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderWatchActivity.class);
        intent.putExtra("orderInfoId", 999L);
        Robolectric.buildActivity(OrderWatchActivity.class, intent).setup();
        Shop.until(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the comment screen closed before the shop's answer arrives
        intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommentActivity.class);
        intent.putExtra("orderId", order(101, "NF-19L", 1).getId());
        // create() starts the screen and destroy() ends it at once. Shop.settle is then called so
        // the late answer is handled while the test still runs; nothing is asserted beyond no
        // error coming up.
        Robolectric.buildActivity(OrderCommentActivity.class, intent).create().destroy();
        Shop.settle();
    }

    @Test
    public void actOnOrdersFromList() {
        OrderInfo unpaid = order(101, "NF-19L", 1);
        OrderInfo paid = order(201, "CR-18.9L", 2);
        // Paying the 40.0 order with bonus 1 takes 30 from the 500 balance and sets status 2; the
        // later cancel checks that both the money and the bonus come back.
        payFromBalance(paid, 1);
        OrderInfo coming = order(301, "JT-18.9L", 2);
        // Status 4 is set straight in the Store, so this order is the one awaiting delivery
        // confirmation.
        store.setOrderStatus(coming.getId(), 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shop.settle();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.menu_order, 0);
        // Under Robolectric the menu item only records the started intent. The list is then built
        // from that intent so its result can be fed back to main.
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), listIntent.getComponent().getClassName());
        ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class, listIntent).setup();
        OrderListActivity list = controller.get();

        // newest first: coming (4), paid (2), unpaid (1)
        assertEquals("去支付", text(row(list, 2, 3), R.id.tv_order_cancel));
        click(row(list, 2, 3), R.id.tv_order_cancel);
        assertEquals(unpaid.getId(), ((OrderInfo) Shop.next(list, PayOrderFromWacthActivity.class).getIntent()
                .getSerializableExtra("orderInfo")).getId());
        // Closing the unpaid row moves the order to status 9, and the list then opens that order's
        // detail screen.
        click(row(list, 2, 3), R.id.tv_order_close);
        answerDialog("确定要关闭订单吗？", "订单已取消");
        assertEquals(9, detail(unpaid.getId()).get("OrderStatus").getAsInt());
        assertEquals(unpaid.getId(), Shop.next(list, OrderWatchActivity.class).getIntent().getLongExtra("orderInfoId", 0));

        assertEquals("取消订单", text(row(list, 1, 3), R.id.tv_order_cancel));
        click(row(list, 1, 3), R.id.tv_order_cancel);
        answerDialog("确定要取消订单吗？", "订单已取消");
        assertEquals(9, detail(paid.getId()).get("OrderStatus").getAsInt());
        // 40 less the 10 bonus came back, and the bonus is usable again
        assertEquals(500.0, balance(), 0.001);
        assertEquals(1, bonusState(1));

        // tv_order_WaitPay on the status 4 row confirms delivery, which moves the order to status
        // 10.
        click(row(list, 0, 3), R.id.tv_order_WaitPay);
        answerDialog("确定订单是否送达？", "订单已完成");
        assertEquals(10, detail(coming.getId()).get("OrderStatus").getAsInt());

        // The reload shows the new states: row 0 is finished, and row 1, cancelled to status 9,
        // reads closed.
        controller.pause().resume();
        Shop.until(() -> text(row(list, 0, 3), R.id.tv_order_status).equals("已完成"));
        assertEquals("已关闭", text(row(list, 1, 3), R.id.tv_order_status));
        // Order-again on the finished row refills the cart and finishes the list. Its result code
        // is handed to main, which then shows the bottom sheet.
        click(row(list, 0, 3), R.id.tv_order_again);
        Shop.until(list::isFinishing);
        shadowOf(main).receiveResult(listIntent, shadowOf(list).getResultCode(), null);
        final BottomSheetLayout sheet = (BottomSheetLayout) main.findViewById(R.id.bottomSheetLayout);
        Shop.until(sheet::isSheetShowing);
        JsonObject line = call("/ShopPingCart/GetMemberCart?token=" + token, "{}")
                .getAsJsonArray("ShopPingCartInfo").get(0).getAsJsonObject();
        // The cart line repeats the finished order's two units; sku 301 belongs to product 3 in
        // the backend's data.
        assertEquals(2, line.get("Quantity").getAsInt());
        assertEquals(3, line.get("ProductId").getAsInt());
    }

    @Test
    public void statusMovesTheBackendRefusesShowFailures() {
        OrderInfo taken = order(101, "NF-19L", 1);
        // bonusId 0 pays with no bonus: 22 taken from the 500 balance leaves 478.
        payFromBalance(taken, 0);
        OrderInfo done = order(201, "CR-18.9L", 1);
        store.setOrderStatus(done.getId(), 4);
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // Waiting for two rows lets the list's first load finish before the Store changes the
        // states under it.
        row(list, 0, 2);
        // the shop's side moves them on meanwhile: a taken order can't be cancelled, a finished one not confirmed again
        store.setOrderStatus(taken.getId(), 4);
        store.setOrderStatus(done.getId(), 10);
        // Newer orders come first, so row 1 is the taken order and row 0 the finished one. The
        // backend refuses each move, and the screen shows a failure toast.
        click(row(list, 1, 2), R.id.tv_order_cancel);
        answerDialog("确定要取消订单吗？", "订单取消失败");
        click(row(list, 0, 2), R.id.tv_order_WaitPay);
        answerDialog("确定订单是否送达？", "订单确认失败");
        // The refused cancel leaves status 4 and returns no money, so the balance stays at 478.
        assertEquals(4, detail(taken.getId()).get("OrderStatus").getAsInt());
        assertEquals(478.0, balance(), 0.001);
    }

    @Test
    public void viewOrderPerStatusAndActOnIt() {
        OrderInfo order = order(101, "NF-19L", 2);
        OrderWatchActivity watch = watch(order.getId());
        // At status 1 the screen shows the waiting-for-payment title and the pay-again panel. With
        // no bonus the bonus amount reads 0.0, and no payment method is known yet.
        assertEquals("等待支付", text(watch, R.id.tv_title));
        assertEquals(View.VISIBLE, watch.findViewById(R.id.rl_order_pay_fail).getVisibility());
        assertEquals("实付      ￥44.0", text(watch, R.id.tv_pay_price));
        assertEquals("￥0.0", text(watch, R.id.tv_red));
        assertEquals("支付方式：暂无", text(watch, R.id.tv_order_pay_type));
        assertTrue(text(watch, R.id.tv_order_pay_time).startsWith("下单时间：20"));
        // The detail screen shows the appointment with seconds, unlike the list's 10:00 form.
        assertEquals("预约送达时间：2030-01-02 10:00:00", text(watch, R.id.tv_appointment_time));
        assertEquals("上海市浦东新区世纪大道100号1201室", text(watch, R.id.tv_user_address));
        View line = row((RecyclerView) watch.findViewById(R.id.order_recyclerView), 0, 1);
        // The order's single line shows its quantity in the form X2.
        assertEquals("X2", text(line, R.id.tv_acount));
        click(watch, R.id.tv_order_pay_again);
        assertEquals(order.getId(), ((OrderInfo) Shop.next(watch, PayOrderFromWacthActivity.class).getIntent()
                .getSerializableExtra("orderInfo")).getId());
        watch = watch(order.getId());
        // Cancelling from a newly built watch screen finishes that screen with the cancelled
        // toast.
        click(watch, R.id.tv_order_cancel);
        Shop.until(watch::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());

        OrderInfo paid = order(101, "NF-19L", 1);
        payFromBalance(paid, 0);
        watch = watch(paid.getId());
        // Once paid, status 2 gives the waiting-for-the-shop title, and urging the order is
        // answered with a success toast.
        assertEquals("等待接单", text(watch, R.id.tv_title));
        assertEquals("支付方式：余额支付", text(watch, R.id.tv_order_pay_type));
        click(watch, R.id.tv_urge_order);
        assertEquals("催单成功", ShadowToast.getTextOfLatestToast());

        // Each state set in the Store is read by a newly built watch screen. Status 3 waits for
        // dispatch and offers a call to the shop; status 4 waits for receipt and offers
        // confirmation.
        store.setOrderStatus(paid.getId(), 3);
        watch = watch(paid.getId());
        assertEquals("待发货", text(watch, R.id.tv_title));
        // Settling first lets the screen's pending loads finish before the dial intent is checked.
        Shop.settle();
        click(watch, R.id.tv_order_contact_shop);
        // Contacting the shop starts an intent with a tel: URI holding the shop's number.
        assertEquals("tel:13900000001", shadowOf(watch).getNextStartedActivity().getData().toString());

        store.setOrderStatus(paid.getId(), 4);
        watch = watch(paid.getId());
        assertEquals("待收货", text(watch, R.id.tv_title));
        click(watch, R.id.tv_order_done);
        Shop.until(watch::isFinishing);
        assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());

        watch = watch(paid.getId());
        assertEquals("订单完成", text(watch, R.id.tv_title));
        // Order-again from the finished screen ends it with RESULT_OK and leaves one line in the
        // cart.
        click(watch, R.id.tv_order_again);
        Shop.until(watch::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(watch).getResultCode());
        assertEquals(1, call("/ShopPingCart/GetMemberCart?token=" + token, "{}").getAsJsonArray("ShopPingCartInfo").size());
    }

    @Test
    public void commentOnFinishedOrderThenViewIt() {
        OrderInfo order = order(101, "NF-19L", 1);
        // Status 10 is set directly, so the order can be commented on at once.
        store.setOrderStatus(order.getId(), 10);
        OrderWatchActivity watch = watch(order.getId());
        assertEquals("去评价", text(watch, R.id.tv_order_comment));
        click(watch, R.id.tv_order_comment);
        final OrderCommentActivity comment = Shop.next(watch, OrderCommentActivity.class);
        Shop.until(() -> text(comment, R.id.tv_shop).equals("清泉送水陆家嘴店"));
        click(comment, R.id.rb_comment_good);
        ((TextView) comment.findViewById(R.id.et_complain)).setText("送水晚了半小时");
        click(comment, R.id.btn_submit);
        Shop.until(comment::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        watch = watch(order.getId());
        // Once a comment is stored, the same button turns into a link that opens the comment
        // viewer.
        assertEquals("查看评价", text(watch, R.id.tv_order_comment));
        click(watch, R.id.tv_order_comment);
        final WacthOrderCommentActivity view = Shop.next(watch, WacthOrderCommentActivity.class);
        Shop.until(() -> !text(view, R.id.tv_score).isEmpty());
        // The good rating reads back as 满意, while ServiceMark 1 in the next test reads 非常满意.
        assertEquals("满意", text(view, R.id.tv_score));
        assertEquals("送水晚了半小时", text(view, R.id.tv_complain));
        // Only the shape yyyy-MM-dd HH:mm:ss is checked, since the time is set when the comment is
        // saved.
        assertTrue(text(view, R.id.tv_time).matches("评论时间：\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void commentWithoutComplaintShowsNone() {
        OrderInfo order = order(101, "NF-19L", 1);
        store.setOrderStatus(order.getId(), 10);
        // The comment is posted straight to the backend with ServiceMark 1 and an empty complaint,
        // without the comment screen.
        call("/Order/Comment?token=" + token, "{\"OrderId\":" + order.getId() + ",\"ServiceMark\":1,\"ComplaintReason\":\"\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WacthOrderCommentActivity.class);
        intent.putExtra("orderId", order.getId());
        final WacthOrderCommentActivity view = Robolectric.buildActivity(WacthOrderCommentActivity.class, intent).setup().get();
        Shop.until(() -> !text(view, R.id.tv_complain).isEmpty());
        assertEquals("非常满意", text(view, R.id.tv_score));
        // An empty complaint shows as 无 rather than blank, which is what lets the earlier wait for
        // non-empty text end.
        assertEquals("无", text(view, R.id.tv_complain));
    }

    // ---- helpers ----

    private static JsonObject call(String path, String body) {
        // POSTs the body as UTF-8 JSON to WEB_URL plus path and parses the whole answer as one
        // object. Any failure is rethrown as AssertionError so the test fails at the call. That
        // includes an HTTP error status, which makes getInputStream throw, and an empty answer,
        // which makes next throw.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("WEB_URL") + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // With the \A delimiter, next returns the whole stream as one token.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JsonParser().parse(s.next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void cart(int skuId, String skuCode, int count) {
        // Sets the member's cart line for the sku to count units; the id and code must name the
        // same sku in the backend.
        call(String.format("/ShopPingCart/EditShoppingCarts?token=%s&skuId=%s&skuCode=%s&count=%s", token, skuId, skuCode, count), "{}");
    }

    /** An order of the lines given as (skuId, skuCode, count) triples, to be delivered 2030-01-02 10:00. */
    private OrderInfo order(Object... lines) {
        // Arguments are read three at a time. A length that is not a multiple of three runs past
        // the array, and wrong types fail the casts.
        for (int i = 0; i < lines.length; i += 3) {
            cart((Integer) lines[i], (String) lines[i + 1], (Integer) lines[i + 2]);
        }
        // The order is made from whatever the cart holds, with the saved address, Platform 2 and
        // the fixed 2030-01-02 10:00 time that the list and detail screens show back.
        JsonObject r = call("/Order/Create?token=" + token, "{\"AddressId\":" + addressId
                + ",\"Platform\":2,\"AppointmentTime\":\"2030-01-02 10:00\"}");
        return GsonUtil.fromJson(r.get("OrderInfo").toString(), OrderInfo.class);
    }

    private void payFromBalance(OrderInfo order, int bonusId) {
        // Pays through the backend without any screen. Code 100 is required, and bonusId 0 pays
        // with no bonus.
        assertEquals(100, call("/Capital/Pay?token=" + token, "{\"Id\":" + order.getId() + ",\"BonusId\":" + bonusId + "}")
                .get("Code").getAsInt());
    }

    private JsonObject detail(long id) {
        // Returns the OrderInfo object of the backend's detail answer, which the tests read for
        // OrderStatus and amounts.
        return call("/Order/Detail?token=" + token, "{\"Id\":" + id + "}").getAsJsonObject("OrderInfo");
    }

    private double balance() {
        // The tests expect 500 whenever nothing has been paid.
        return call("/Capital/Get?token=" + token, "{}").getAsJsonObject("CapitalInfo").get("Balance").getAsDouble();
    }

    private int bonusState(int id) {
        // Scans every bonus the member holds for a matching Id and returns its State; an unknown
        // id fails the test.
        for (JsonElement b : call("/Marketing/GetUserBonus?token=" + token, "{}").getAsJsonArray("BonusReceiveInfo")) {
            if (b.getAsJsonObject().get("Id").getAsInt() == id) {
                return b.getAsJsonObject().get("State").getAsInt();
            }
        }
        throw new AssertionError("no bonus " + id);
    }

    private static PayOrderFromWacthActivity payScreen(OrderInfo order) {
        // Builds the pay screen straight from an Intent that holds the serialized order under
        // orderInfo.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderFromWacthActivity.class);
        intent.putExtra("orderInfo", order);
        return Robolectric.buildActivity(PayOrderFromWacthActivity.class, intent).setup().get();
    }

    private static OrderWatchActivity watch(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderWatchActivity.class);
        intent.putExtra("orderInfoId", id);
        final OrderWatchActivity watch = Robolectric.buildActivity(OrderWatchActivity.class, intent).setup().get();
        // The order number shows only once the detail for this id has loaded, so the returned
        // screen is ready to read.
        Shop.until(() -> text(watch, R.id.tv_order_number).equals("订单号：" + id));
        return watch;
    }

    private static <T extends Activity> T nextAfterAnswer(final Activity from, Class<T> type) {
        // The screen finishes itself after the backend answers, so the next screen is taken only
        // once that has happened.
        Shop.until(from::isFinishing);
        return Shop.next(from, type);
    }

    /** Sets the default clock to hour:minute of today (seconds kept) and taps ll_appointment_time. */
    private static Dialog openPicker(Activity submit, int hour, int minute) {
        long now = System.currentTimeMillis();
        // Within the last five seconds of a minute, sleeps until 100 ms past the next minute, so
        // the faked hour:minute cannot roll over between setting the zone and the picker reading
        // the clock.
        if (now % 60000 > 55000) {
            try {
                Thread.sleep(60000 - now % 60000 + 100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            now = System.currentTimeMillis();
        }
        // The offset is the target time of day, with the current seconds, minus the current UTC
        // time of day. The seconds cancel, so it is a whole number of minutes. At UTC 02:00:20.5
        // with a 10:30 target: 37,800,000 + 20,500 − 7,220,500 = 30,600,000 ms, which is 8h30m.
        long offset = (hour * 60 + minute) * 60000L + now % 60000 - now % 86400000L;
        // Folding into the range [-12h, +12h) keeps the zone offset small. At UTC 23:00 a 10:30
        // target gives −12h30m, so a day is added, giving +11h30m, which is 10:30 on the next UTC
        // day.
        if (offset >= 43200000L) {
            offset -= 86400000L;
        } else if (offset < -43200000L) {
            offset += 86400000L;
        }
        long minutes = Math.abs(offset) / 60000;
        // Builds a custom zone id such as GMT+08:30, so local time in the default zone reads
        // hour:minute.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", minutes / 60, minutes % 60)));
        click(submit, R.id.ll_appointment_time);
        // The latest dialog after the click is taken to be the picker.
        return ShadowDialog.getLatestDialog();
    }

    private static String today() {
        // %tF formats the calendar as yyyy-MM-dd in the default zone, which openPicker may have
        // moved.
        return String.format("%tF", Calendar.getInstance());
    }

    /** The picker's wheels: 0 year, 1 month, 2 day, 3 hour, 4 minute. */
    private static WheelView wheel(Dialog picker, int index) {
        // The index counts WheelViews in depth-first order through the dialog's view tree.
        return views(picker.getWindow().getDecorView(), WheelView.class).get(index);
    }

    private static void tap(Dialog dialog, String label) {
        // Clicks the first TextView, buttons included, whose text equals the label; if no view
        // matches, the test fails.
        for (TextView tv : views(dialog.getWindow().getDecorView(), TextView.class)) {
            if (label.contentEquals(tv.getText())) {
                tv.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    private static <T extends View> List<T> views(View v, Class<T> type) {
        // Collects matching views in pre-order, the root first.
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        // Children of a WheelView are not searched, so tap never matches the wheels' own item
        // texts.
        if (v instanceof ViewGroup && !(v instanceof WheelView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Confirms the latest alert and waits for the toast that follows. */
    private static void answerDialog(String message, final String toast) {
        // Checks the latest alert's message, presses its positive button and waits for the named
        // toast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting keeps a later wait from matching this toast.
        ShadowToast.reset();
    }

    /** The row at position once the list holds count rows. */
    private static View row(Activity list, int position, int count) {
        return row((RecyclerView) list.findViewById(R.id.order_list_recyclerView), position, count);
    }

    private static View row(final RecyclerView rv, int position, final int count) {
        // Waits for exactly count items, then measures and lays out at 1080 by 4000 so the
        // RecyclerView binds holders for the rows that fit. A position outside those rows has no
        // holder, and the last line then fails.
        Shop.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(Activity a, int id) {
        // A missing id gives a null view and fails the test.
        a.findViewById(id).performClick();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView; its text is returned as a String for comparison.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
