/*
 * Robolectric tests of the shipping-address screens, run against a live server whose base URL
 * comes from the WEB_URL system property. Before each test, logIn takes a fresh store, grants the
 * runtime permissions and logs the fixed member in, storing the token in shared preferences where
 * the screens read it. Tests seed and read addresses over the same HTTP endpoints the app uses
 * (add, listed, code, call), then drive the activities by clicks. Robolectric only records the
 * activities a screen starts, so each test builds the started activity from its intent and passes
 * its result back with receiveResult. Server replies arrive asynchronously, so checks wait with
 * Shop.until.
 */
package com.melvolor.watershopclient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.melvolor.watershopclient.activity.address.AddUserAddressActivity;
import com.melvolor.watershopclient.activity.address.AddressOrderListActivity;
import com.melvolor.watershopclient.activity.address.SearchAddressFromGDActivity;
import com.melvolor.watershopclient.activity.address.SelectShoppingAddress;
import com.melvolor.watershopclient.activity.address.UpdateUserAddressActivity;
import com.melvolor.watershopclient.activity.address.UserAddressManageActivity;
import com.melvolor.watershopclient.activity.order.SubmitBeforeOrderActivity;
import com.melvolor.watershopclient.adapter.POIAddressAdapter;
import com.melvolor.watershopclient.adapter.SelectUserAddressAdapter;
import com.melvolor.watershopclient.model.POIAddress;
import com.melvolor.watershopclient.model.UserAddress;
import com.melvolor.watershopclient.response.LoginReturn;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.response.UserAddressReturn;
import com.melvolor.watershopclient.server.Store;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressesTest {
    /**
     * The store behind the server for the current test, replaced in logIn. Tests use it to change
     * server settings or to read the SMS code it recorded.
     */
    private Store store;
    /**
     * Token of the member logged in by logIn, sent as the token query parameter on every direct
     * server call.
     */
    private String token;

    @Before
    public void logIn() throws Exception {
        // A fresh store before each test means this member starts with no addresses;
        // addFormChecksEachFieldBeforeSaving relies on that when it expects an empty list.
        store = Shop.fresh();
        // Granted up front so the screens that check these permissions behave as on a device where
        // the user allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // logInAs both returns the token and stores it in preferences, so the screens built
        // afterwards act as this member.
        token = logInAs("13800000000", "123456");
    }

    @Test
    public void listShowsRowsWithTheDefaultChecked() throws Exception {
        // The first list opens with no addresses, so the wait is for the empty background to
        // appear.
        UserAddressManageActivity list = Robolectric.buildActivity(UserAddressManageActivity.class).setup().get();
        final View bg = list.findViewById(R.id.iv_bg);
        Shop.until(() -> bg.getVisibility() == View.VISIBLE);
        // The addresses are added on the server behind the open screen; a second activity is built
        // so that a new load sees both.
        add(token, "李四", "13911112222", "来福士广场");
        add(token, "王五", "13933334444", "恒隆广场");
        list = Robolectric.buildActivity(UserAddressManageActivity.class).setup().get();
        ListView lv = rows(list, 2);
        assertEquals(View.GONE, list.findViewById(R.id.iv_bg).getVisibility());
        // The first address added is the default: its box is checked and labelled as the default,
        // while the other row offers to become it. The address line joins the address from
        // address() with its house number, e.g. the area prefix, the place and 1号楼.
        assertRow(lv.getChildAt(0), "李四", "13911112222", "上海市黄浦区来福士广场1号楼", "默认地址", true);
        assertRow(lv.getChildAt(1), "王五", "13933334444", "上海市黄浦区恒隆广场1号楼", "设为默认", false);
    }

    @Test
    public void addWithAPlaceSearch() throws Exception {
        UserAddressManageActivity list = Robolectric.buildActivity(UserAddressManageActivity.class).setup().get();
        // Lets the empty first load finish before the add button is tapped.
        Shop.settle();
        list.findViewById(R.id.btn_add_address).performClick();
        // The add button only records an intent; the form is built from that intent so it gets the
        // same extras and can be answered back.
        Intent request = shadowOf(list).getNextStartedActivity();
        AddUserAddressActivity form = Robolectric.buildActivity(AddUserAddressActivity.class, request).setup().get();
        final TextView agreement = (TextView) form.findViewById(R.id.tv_address_direction);
        // The delivery note text arrives from the server, so the wait is on it before the form's
        // scroll view is checked.
        Shop.until(() -> agreement.getText().toString().contains("目前仅支持上海市内配送"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.sv_address).getVisibility());
        ((EditText) form.findViewById(R.id.et_user_name)).setText("李四");
        ((EditText) form.findViewById(R.id.et_user_mobile)).setText("13911112222");
        ((EditText) form.findViewById(R.id.et_house_number)).setText("501室");
        // Tapping the place field starts the place search; pickPlace drives that search and
        // returns its first hit to the form.
        form.findViewById(R.id.tv_select_user_address).performClick();
        pickPlace(form, "来福士");
        // The picked place fills both the place label and the detail address.
        assertEquals("来福士广场", text(form, R.id.tv_select_user_address));
        assertEquals("上海市黄浦区西藏中路268号", text(form, R.id.et_detail_user_address));
        form.findViewById(R.id.btn_submit).performClick();
        // The form finishes only after the server accepts the save, so the wait is on isFinishing
        // rather than on the click.
        Shop.until(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The form's result code goes back to the list, which loads again.
        shadowOf(list).receiveResult(request, shadowOf(form).getResultCode(), null);
        ListView lv = rows(list, 1);
        // The row shows the detail address with the house number typed into the form appended,
        // 501室 in this case, and the only address is the default.
        assertRow(lv.getChildAt(0), "李四", "13911112222", "上海市黄浦区西藏中路268号501室", "默认地址", true);
        UserAddress saved = listed(token).get(0);
        assertEquals("来福士广场", saved.getPoinName());
        // The coordinates of the picked place are stored, compared to within 1e-6 degrees.
        assertEquals(31.2327, saved.getLatitude(), 1e-6);
        assertEquals(121.4759, saved.getLongitude(), 1e-6);
    }

    @Test
    public void addFormChecksEachFieldBeforeSaving() throws Exception {
        AddUserAddressActivity form = Robolectric.buildActivity(AddUserAddressActivity.class).setup().get();
        View submit = form.findViewById(R.id.btn_submit);
        // The checks run in a fixed order, and each failure stops at its own toast: contact name,
        // phone, phone format, place and then detail address.
        submit.performClick();
        assertEquals("请填写联系人", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_user_name)).setText("李四");
        submit.performClick();
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_user_mobile)).setText("139111122223");
        submit.performClick();
        assertEquals("请填写正确的联系号码", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_user_mobile)).setText("13911112222");
        ((EditText) form.findViewById(R.id.et_detail_user_address)).setText("西藏中路268号");
        submit.performClick();
        // A detail address typed by hand is not enough; the place still has to come from the
        // search.
        assertEquals("请设置收货地址", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tv_select_user_address).performClick();
        // The place is picked, and then the detail address that the pick filled in is overwritten
        // with a single space.
        pickPlace(form, "恒隆");
        ((EditText) form.findViewById(R.id.et_detail_user_address)).setText(" ");
        submit.performClick();
        // A detail address of one space is treated as unfilled.
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        // The settle gives any request time to arrive, so the empty list proves that no failed
        // check posted to the server.
        Shop.settle();
        assertTrue(listed(token).isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void editPrefillsAndSavesANewPlace() throws Exception {
        add(token, "李四", "13911112222", "来福士广场");
        add(token, "王五", "13933334444", "恒隆广场");
        UserAddressManageActivity list = Robolectric.buildActivity(UserAddressManageActivity.class).setup().get();
        // Row 1 holds the second address added. Its edit link starts the update form with that
        // address.
        rows(list, 2).getChildAt(1).findViewById(R.id.tv_edit).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        UpdateUserAddressActivity form = Robolectric.buildActivity(UpdateUserAddressActivity.class, request).setup().get();
        // The form is prefilled from the passed address; address() built the detail address as the
        // area prefix plus the place name and set 1号楼 as the house number.
        assertEquals("修改地址", text(form, R.id.tv_title));
        assertEquals("王五", text(form, R.id.et_user_name));
        assertEquals("13933334444", text(form, R.id.et_user_mobile));
        assertEquals("恒隆广场", text(form, R.id.tv_select_user_address));
        assertEquals("上海市黄浦区恒隆广场", text(form, R.id.et_detail_user_address));
        assertEquals("1号楼", text(form, R.id.et_house_number));
        ((EditText) form.findViewById(R.id.et_user_name)).setText("王小五");
        form.findViewById(R.id.tv_select_user_address).performClick();
        // The new place replaces the place name, the detail address and the district.
        pickPlace(form, "静安嘉里");
        form.findViewById(R.id.btn_submit).performClick();
        Shop.until(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(request, shadowOf(form).getResultCode(), null);
        ListView lv = rows(list, 2);
        // The list loads again after the result, and the reply can arrive after rows() already
        // counts two rows, so the wait is on the renamed row.
        Shop.until(() -> "王小五".equals(((TextView) lv.getChildAt(1).findViewById(R.id.tv_user_name)).getText().toString()));
        // The edited row keeps its position and stays non-default. Its address is the new place's
        // detail address plus the unchanged house number.
        assertRow(lv.getChildAt(1), "王小五", "13933334444", "上海市静安区南京西路1515号1号楼", "设为默认", false);
        UserAddress saved = listed(token).get(1);
        assertEquals("静安嘉里中心", saved.getPoinName());
        assertEquals("静安区", saved.getDistrictName());
        // Editing the second address leaves the first one as the default.
        assertTrue(listed(token).get(0).isDefault());
    }

    @Test
    public void deleteAfterConfirming() throws Exception {
        add(token, "李四", "13911112222", "来福士广场");
        UserAddressManageActivity list = Robolectric.buildActivity(UserAddressManageActivity.class).setup().get();
        // The delete link only opens a confirm dialog; the delete is sent when its positive button
        // is pressed.
        rows(list, 1).getChildAt(0).findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除该地址吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final View bg = list.findViewById(R.id.iv_bg);
        // Once the reply arrives, the empty background shows, the list view hides and the server
        // lists nothing.
        Shop.until(() -> bg.getVisibility() == View.VISIBLE);
        assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.lv_address).getVisibility());
        assertTrue(listed(token).isEmpty());
    }

    @Test
    public void rowBoxMakesTheDefaultAndEmptiesTheServerCart() throws Exception {
        add(token, "李四", "13911112222", "来福士广场");
        // add returns the largest id in the reply, so second is the id of the address just added.
        int second = add(token, "王五", "13933334444", "恒隆广场");
        // Two of SKU 101 go into the server cart so the test can see that setting a default
        // empties it.
        call("/ShopPingCart/EditShoppingCarts?token=" + token + "&skuId=101&skuCode=NF-19L&count=2", "{}");
        UserAddressManageActivity list = Robolectric.buildActivity(UserAddressManageActivity.class).setup().get();
        ListView lv = rows(list, 2);
        lv.getChildAt(1).findViewById(R.id.cb_default_address).performClick();
        // The wait is on the success toast first and then on the server cart reply turning to code
        // -100, which the test takes as the emptied cart.
        Shop.until(() -> "设置默认地址成功".equals(ShadowToast.getTextOfLatestToast()));
        Shop.until(() -> GsonUtil.fromJson(call("/ShopPingCart/GetMemberCart?token=" + token, "{}"), Return.class).getCode() == -100);
        // The server lists the default first, so the new default is at index 0. On screen the rows
        // keep their order, and only their boxes change.
        assertEquals(second, listed(token).get(0).getId());
        assertRow(lv.getChildAt(0), "李四", "13911112222", "上海市黄浦区来福士广场1号楼", "设为默认", false);
        assertRow(lv.getChildAt(1), "王五", "13933334444", "上海市黄浦区恒隆广场1号楼", "默认地址", true);
    }

    @Test
    public void homeScreenPicksItsAddress() throws Exception {
        // The prompt text is a server setting, and the dialog is later compared with it.
        store.setSetting("ShoppingClearPrompt", "更换地址会清空购物车哦");
        add(token, "李四", "13911112222", "来福士广场");
        add(token, "王五", "13933334444", "恒隆广场");
        call("/ShopPingCart/EditShoppingCarts?token=" + token + "&skuId=101&skuCode=NF-19L&count=2", "{}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView place = (TextView) main.findViewById(R.id.tv_community);
        final TextView count = (TextView) main.findViewById(R.id.ll_shop_cart).findViewById(R.id.tv_shop_cart_num);
        // The home screen shows the default address's place and a count of 2 from the server cart;
        // the wait needs both before the tap.
        Shop.until(() -> "来福士广场".equals(place.getText().toString()) && "2".equals(count.getText().toString()));
        place.performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        SelectShoppingAddress select = Robolectric.buildActivity(SelectShoppingAddress.class, request).setup().get();
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.rv_address);
        // RecyclerView rows bind only after layout on the main looper, so the wait is for position
        // 1 to have a holder.
        Shop.until(() -> rv.findViewHolderForAdapterPosition(1) != null);
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("王五", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        // Picking another address while the cart has goods shows the clear prompt from the
        // setting; confirming goes on and finishes the picker with RESULT_OK.
        row.performClick();
        android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("更换地址会清空购物车哦", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.until(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        // Back on the home screen the place label switches, the cart count hides, the server cart
        // empties, and the picked address becomes the server's default, listed first.
        Shop.until(() -> "恒隆广场".equals(place.getText().toString()));
        assertEquals(View.GONE, count.getVisibility());
        Shop.until(() -> GsonUtil.fromJson(call("/ShopPingCart/GetMemberCart?token=" + token, "{}"), Return.class).getCode() == -100);
        assertEquals("王五", listed(token).get(0).getShipTo());
    }

    @Test
    public void orderScreenPicksOrAddsItsAddress() throws Exception {
        add(token, "李四", "13911112222", "来福士广场");
        add(token, "王五", "13933334444", "恒隆广场");
        SubmitBeforeOrderActivity order = Robolectric.buildActivity(SubmitBeforeOrderActivity.class).setup().get();
        final TextView shipTo = (TextView) order.findViewById(R.id.tv_address_user);
        // The order screen starts with the default address.
        Shop.until(() -> "李四".equals(shipTo.getText().toString()));
        order.findViewById(R.id.rl_address).performClick();
        Intent request = shadowOf(order).getNextStartedActivity();
        AddressOrderListActivity pick = Robolectric.buildActivity(AddressOrderListActivity.class, request).setup().get();
        ListView lv = rows(pick, 2);
        // performItemClick at position 1 picks the second address; the picker sets it on the
        // server, toasts, and finishes.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Shop.until(pick::isFinishing);
        assertEquals("设置地址成功", ShadowToast.getTextOfLatestToast());
        shadowOf(order).receiveResult(request, shadowOf(pick).getResultCode(), null);
        Shop.until(() -> "王五".equals(shipTo.getText().toString()));
        // The order screen shows the picked address line and its place.
        assertEquals("上海市黄浦区恒隆广场1号楼", text(order, R.id.tv_address));
        assertEquals("恒隆广场", text(order, R.id.tv_community));

        // In the second round the picker's manage link is used, which starts the add form rather
        // than picking a row.
        order.findViewById(R.id.rl_address).performClick();
        request = shadowOf(order).getNextStartedActivity();
        pick = Robolectric.buildActivity(AddressOrderListActivity.class, request).setup().get();
        rows(pick, 2);
        pick.findViewById(R.id.tv_manage).performClick();
        Intent addRequest = shadowOf(pick).getNextStartedActivity();
        AddUserAddressActivity form = Robolectric.buildActivity(AddUserAddressActivity.class, addRequest).setup().get();
        ((EditText) form.findViewById(R.id.et_user_name)).setText("赵六");
        ((EditText) form.findViewById(R.id.et_user_mobile)).setText("13955556666");
        form.findViewById(R.id.tv_select_user_address).performClick();
        pickPlace(form, "古北");
        form.findViewById(R.id.btn_submit).performClick();
        Shop.until(form::isFinishing);
        // As soon as the add form reports back, the picker finishes, checked right after the call.
        // The order screen then shows the new address.
        shadowOf(pick).receiveResult(addRequest, shadowOf(form).getResultCode(), null);
        assertTrue(pick.isFinishing());
        shadowOf(order).receiveResult(request, shadowOf(pick).getResultCode(), null);
        Shop.until(() -> "赵六".equals(shipTo.getText().toString()));
        assertEquals("古北国际花园", text(order, R.id.tv_community));
    }

    @Test
    public void serverListsTheDefaultFirstAndRefusesAnotherMembersAddress() throws Exception {
        int first = add(token, "李四", "13911112222", "来福士广场");
        int second = add(token, "王五", "13933334444", "恒隆广场");
        // The first address added is the default, so it is listed first.
        assertEquals(first, listed(token).get(0).getId());
        // Posted with no id and with IsDefault set, this third address is added and takes the
        // default; afterwards it is first and the only default.
        UserAddress third = address("赵六", "13955556666", "古北国际花园");
        third.setIsDefault(true);
        call("/Member/EditShippingAddress?token=" + token, GsonUtil.toJson(third));
        List<UserAddress> all = listed(token);
        assertEquals("赵六", all.get(0).getShipTo());
        assertTrue(all.get(0).isDefault() && !all.get(1).isDefault() && !all.get(2).isDefault());

        call("/Base/SendSmsVerifyCode?mobile=13700000001", "{}");
        // A second member is registered with the SMS code the store recorded for that mobile, and
        // that member's token is kept.
        String other = GsonUtil.fromJson(call("/Member/Register?VerificationCode=" + store.smsCode("13700000001") + "&DeviceID=d2",
                "{\"UserName\":\"13700000001\",\"Mobile\":\"13700000001\",\"Password\":\"654321\"}"), LoginReturn.class)
                .getMemberInfo().getToken();
        UserAddress stolen = address("小偷", "13700000001", "上海图书馆");
        // The request carries the first member's id but the second member's token.
        stolen.setId(second);
        // Edit, set-default and delete each answer -100 for an address the token does not own.
        assertEquals(-100, code("/Member/EditShippingAddress?token=" + other, GsonUtil.toJson(stolen)));
        assertEquals(-100, code("/Member/SetDefaultShippingAddress?token=" + other + "&addressId=" + second, "{}"));
        assertEquals(-100, code("/Member/DelShippingAddress?token=" + other + "&addressId=" + second, "{}"));
        // Nothing moved to the second member, and the first member keeps all three addresses, with
        // the unchanged second one listed last.
        assertTrue(listed(other).isEmpty());
        assertEquals(3, listed(token).size());
        assertEquals("王五", listed(token).get(2).getShipTo());
    }

    @Test
    public void placeSearchListsOnlyTheKeywordsPlaces() {
        SearchAddressFromGDActivity search = Robolectric.buildActivity(SearchAddressFromGDActivity.class).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.et_search_address);
        final RecyclerView places = (RecyclerView) search.findViewById(R.id.search_poi_address_recyclerVsiew);
        // Typing the keyword starts the search; the wait needs a second result row before the
        // count and the hidden map section are checked.
        keyword.setText("来福士");
        Shop.until(() -> places.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, places.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.ll_map).getVisibility());
        assertEquals("外婆家(来福士广场店)", ((TextView) places.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.item_title)).getText().toString());
        // a keyword with no place empties the list: no old row is left to tap
        keyword.setText("没有这个地方");
        // The wait checks both the adapter count and the laid-out children, so no stale row view
        // is left after the adapter empties.
        Shop.until(() -> places.getAdapter().getItemCount() == 0 && places.getChildCount() == 0);
    }

    @Test
    public void listShowsAFailedLoadAndReloadsAfterAnAdd() throws Exception {
        // A token the server does not know makes the list load fail.
        SharedPreferencesUtil.setUserInfoToken(RuntimeEnvironment.getApplication(), "expired");
        UserAddressManageActivity list = Robolectric.buildActivity(UserAddressManageActivity.class).setup().get();
        // The failure shows the expired-login toast, the latest dialog is closed, and the empty
        // background is visible.
        Shop.until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_bg).getVisibility());
        // The real token goes back into preferences and an address is added, so the next load can
        // succeed.
        SharedPreferencesUtil.setUserInfoToken(RuntimeEnvironment.getApplication(), token);
        add(token, "李四", "13911112222", "来福士广场");
        list.findViewById(R.id.btn_add_address).performClick();
        // No form is built: the started intent is answered with RESULT_OK directly, and that alone
        // makes the list load again.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertRow(rows(list, 1).getChildAt(0), "李四", "13911112222", "上海市黄浦区来福士广场1号楼", "默认地址", true);
    }

    @Test
    public void quickDeletesRemoveTheRowsTapped() throws Exception {
        // Four addresses with the same phone and place; the first one added is the default.
        for (String name : new String[]{"甲", "乙", "丙", "丁"}) {
            add(token, name, "13911112222", "来福士广场");
        }
        UserAddressManageActivity list = Robolectric.buildActivity(UserAddressManageActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_address);
        // The taps below need two laid-out rows.
        Shop.until(() -> lv.getChildCount() == 2);
        // two deletes confirmed before either reply arrives
        delete(lv, 0, true);
        delete(lv, 1, true);
        // Both confirmed deletes are answered, leaving two rows. The first row shown and the
        // server's first address are both the third one added.
        rows(list, 2);
        assertEquals("丙", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("丙", listed(token).get(0).getShipTo());
        // a delete confirmed after an earlier reply moved its row
        delete(lv, 0, true);
        // Row 1's dialog is opened but left open, and it is confirmed only after the first reply
        // shrank the list to one row.
        delete(lv, 1, false);
        rows(list, 1);
        // The latest dialog is the one opened for row 1 before that reply, and confirming it still
        // empties the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.until(() -> list.findViewById(R.id.iv_bg).getVisibility() == View.VISIBLE);
        assertTrue(listed(token).isEmpty());
    }

    @Test
    public void editShowsAFailedSave() throws Exception {
        add(token, "李四", "13911112222", "来福士广场");
        // The update form takes the address as the userAddress extra, here read straight from the
        // server.
        Intent request = new Intent().putExtra("userAddress", listed(token).get(0));
        UpdateUserAddressActivity form = Robolectric.buildActivity(UpdateUserAddressActivity.class, request).setup().get();
        ((EditText) form.findViewById(R.id.et_user_name)).setText("李小四");
        // With the server unreachable, submit shows the network error toast.
        Shop.offline();
        form.findViewById(R.id.btn_submit).performClick();
        Shop.until(() -> "读取数据时发生错误。请检查网络状态是否完好并且重新尝试。".equals(ShadowToast.getTextOfLatestToast()));
        Shop.store();
        // The next submit is answered with the expired-login toast. Neither failure finishes the
        // form.
        form.findViewById(R.id.btn_submit).performClick();
        Shop.until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void placeSearchKeepsRowsAndPicksInStepWithTheShownList() {
        SearchAddressFromGDActivity search = Robolectric.buildActivity(SearchAddressFromGDActivity.class).setup().get();
        // the map layer turns its location off and on again
        AMap map = ((MapView) search.findViewById(R.id.map_view)).getMap();
        map.setMyLocationEnabled(false);
        map.setMyLocationEnabled(true);
        // the map is moved to 古北, then a keyword is typed and cleared: the nearby list must show the shared data
        search.onCameraChangeFinish(new CameraPosition(new LatLng(31.1988, 121.4036), 16, 0, 0));
        final RecyclerView nearby = (RecyclerView) search.findViewById(R.id.nearby_address_recycleView);
        // The nearby list for the moved camera has to show at least two rows before the keyword is
        // typed.
        Shop.until(() -> nearby.findViewHolderForAdapterPosition(1) != null);
        EditText keyword = (EditText) search.findViewById(R.id.et_search_address);
        keyword.setText("来福士");
        final RecyclerView places = (RecyclerView) search.findViewById(R.id.search_poi_address_recyclerVsiew);
        // The keyword search has to show results before the keyword is cleared.
        Shop.until(() -> places.findViewHolderForAdapterPosition(1) != null);
        keyword.setText("");
        Shop.settle();
        // a row put in above: the tapped row still picks the place it shows
        ((POIAddressAdapter) nearby.getAdapter()).addData(Collections.singletonList(
                new POIAddress(121.47, 31.23, "人民广场", "人民大道", "黄浦区", "上海市", "上海市")));
        Shop.settle();
        // The row at position 1 is read after the insert and then tapped; the result's poiAddress
        // must carry the same title the row showed.
        View row = nearby.findViewHolderForAdapterPosition(1).itemView;
        String shown = ((TextView) row.findViewById(R.id.item_title)).getText().toString();
        row.performClick();
        assertEquals(shown, ((POIAddress) shadowOf(search).getResultIntent()
                .getSerializableExtra("poiAddress")).getTitle());
        assertEquals("来福士广场", shown);
    }

    @Test
    public void homeAddressPickerPicksTheRowTappedAfterRowsAreAdded() throws Exception {
        add(token, "李四", "13911112222", "来福士广场");
        add(token, "王五", "13933334444", "恒隆广场");
        SelectShoppingAddress select = Robolectric.buildActivity(SelectShoppingAddress.class).setup().get();
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.rv_address);
        // The holder at position 1 is captured before a row is added through the adapter and is
        // tapped afterwards.
        Shop.until(() -> rv.findViewHolderForAdapterPosition(1) != null);
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        ((SelectUserAddressAdapter) rv.getAdapter()).addData(Collections.singletonList(address("赵六", "13955556666", "古北国际花园")));
        Shop.settle();
        row.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.until(select::isFinishing);
        // The tapped row's address, the second one added, becomes the server's default, not the
        // one added through the adapter.
        assertEquals("王五", listed(token).get(0).getShipTo());
    }

    /**
     * Taps the row's delete link and, when confirm is set, presses the positive button of the
     * latest dialog. With confirm false the dialog stays open for the caller.
     */
    private static void delete(ListView lv, int row, boolean confirm) {
        lv.getChildAt(row).findViewById(R.id.tv_delete).performClick();
        if (confirm) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Drives the place search that the form opened: types a keyword, taps the first place, hands the result back. */
    private static void pickPlace(Activity form, String keyword) {
        Intent request = shadowOf(form).getNextStartedActivity();
        // The form must have started the place search and nothing else.
        assertEquals(SearchAddressFromGDActivity.class.getName(), request.getComponent().getClassName());
        SearchAddressFromGDActivity search = Robolectric.buildActivity(SearchAddressFromGDActivity.class, request).setup().get();
        ((EditText) search.findViewById(R.id.et_search_address)).setText(keyword);
        final RecyclerView places = (RecyclerView) search.findViewById(R.id.search_poi_address_recyclerVsiew);
        // Waits for the first result and checks that its title contains the keyword.
        Shop.until(() -> places.findViewHolderForAdapterPosition(0) != null);
        View first = places.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) first.findViewById(R.id.item_title)).getText().toString().contains(keyword));
        first.performClick();
        // Tapping a result finishes the search at once; its result code and intent go back to the
        // form as onActivityResult would receive them.
        assertTrue(search.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    private static ListView rows(Activity screen, final int n) {
        final ListView lv = (ListView) screen.findViewById(R.id.lv_address);
        // Waits until the adapter holds exactly n items and n rows are laid out, so getChildAt(i)
        // is the view of item i.
        Shop.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n);
        return lv;
    }

    /**
     * box is the checkbox's label text, and checked is whether that row is the default.
     */
    private static void assertRow(View row, String name, String phone, String address, String box, boolean checked) {
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(phone, ((TextView) row.findViewById(R.id.tv_user_tel)).getText().toString());
        assertEquals(address, ((TextView) row.findViewById(R.id.tv_user_address)).getText().toString());
        CheckBox cb = (CheckBox) row.findViewById(R.id.cb_default_address);
        assertEquals(box, cb.getText().toString());
        assertEquals(checked, cb.isChecked());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Logs in through /Member/Login and keeps the answer as LoginActivity does. */
    private static String logInAs(String mobile, String password) throws Exception {
        // The mobile and password go in the query string with an empty JSON body.
        LoginReturn r = GsonUtil.fromJson(call("/Member/Login?username=" + mobile + "&password=" + password, "{}"), LoginReturn.class);
        // Stores the member, token and login flag in shared preferences, which the screens read
        // when they start.
        SharedPreferencesUtil.setUserInfo(RuntimeEnvironment.getApplication(), r.getMemberInfo());
        SharedPreferencesUtil.setUserInfoToken(RuntimeEnvironment.getApplication(), r.getMemberInfo().getToken());
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "login", true);
        return r.getMemberInfo().getToken();
    }

    /**
     * Every address gets the same city, area prefix, house number and coordinates (31.23, 121.47);
     * only name, phone and place differ. So a shown line is the prefix plus the place plus 1号楼.
     */
    private static UserAddress address(String shipTo, String phone, String poi) {
        UserAddress a = new UserAddress();
        a.setShipTo(shipTo);
        a.setPhone(phone);
        a.setPoinName(poi);
        a.setAddress("上海市黄浦区" + poi);
        a.setHouseNumber("1号楼");
        a.setCityName("上海市");
        a.setLatitude(31.23);
        a.setLongitude(121.47);
        return a;
    }

    /** Adds an address on the server as the add form does; answers its Id. */
    private static int add(String token, String shipTo, String phone, String poi) throws Exception {
        // EditShippingAddress replies with the member's whole list. The largest id is taken as the
        // new address, e.g. ids 1 and 2 give 2; an empty list gives 0.
        List<UserAddress> all = GsonUtil.fromJson(call("/Member/EditShippingAddress?token=" + token,
                GsonUtil.toJson(address(shipTo, phone, poi))), UserAddressReturn.class).getShippingAddressInfo();
        int id = 0;
        for (UserAddress a : all) {
            id = Math.max(id, a.getId());
        }
        return id;
    }

    private static List<UserAddress> listed(String token) throws Exception {
        // Returns the list in the server's order, with the default first, as
        // serverListsTheDefaultFirstAndRefusesAnotherMembersAddress checks.
        return GsonUtil.fromJson(call("/Member/ShippingAddress?token=" + token, "{}"), UserAddressReturn.class).getShippingAddressInfo();
    }

    private static int code(String path, String json) throws Exception {
        // Reads only the Code field of the reply.
        return GsonUtil.fromJson(call(path, json), Return.class).getCode();
    }

    private static String call(String path, String json) throws Exception {
        // Every server call is a POST with a JSON body, reads included. execute runs synchronously
        // on the test thread, and the whole body is read as a string.
        Request request = new Request.Builder().url(System.getProperty("WEB_URL") + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
