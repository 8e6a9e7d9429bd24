/*
 * Builds a booking order: it shows a delivery address, a map of that address with nearby shops,
 * and an appointment-time picker, then posts the order together with the server-side cart.
 * Settings (minimum lead time and working hours) are fetched once in onCreate. The cart and the
 * address list are fetched again on every resume. All three arrive through async callbacks that
 * fill the shared fields read later by the click handler. The first address in the returned list
 * drives the address text, the map and the order's addressId. On a successful submit, the created
 * order goes to the payment screen and this screen closes.
 */
package com.melvolor.watershopclient.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.activity.address.AddUserAddressActivity;
import com.melvolor.watershopclient.activity.address.AddressOrderListActivity;
import com.melvolor.watershopclient.model.BookingOrderInfo;
import com.melvolor.watershopclient.model.SettingInfo;
import com.melvolor.watershopclient.model.ShopInfo;
import com.melvolor.watershopclient.model.ShoppingCartItem;
import com.melvolor.watershopclient.model.User;
import com.melvolor.watershopclient.model.UserAddress;
import com.melvolor.watershopclient.response.OrderInfoReturn;
import com.melvolor.watershopclient.response.SettingInfoReturn;
import com.melvolor.watershopclient.response.ShopInfoReturn;
import com.melvolor.watershopclient.response.ShoppingCartReturn;
import com.melvolor.watershopclient.response.UserAddressReturn;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.melvolor.watershopclient.utils.timedialog.TimePickerDialog;
import com.squareup.okhttp.Request;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * C端呼叫订单页面
 */
public class SubmitBeforeOrderActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llClose;
    private TextView tvCommunity;
    private TextView tvAppointmentTime;
    private TextView tvAddess;
    private Button btnSubmitOrder;
    private RelativeLayout rlAddress;
    private TextView tvUser;
    private TextView tvMobile;
    private MapView mapView;
    /**
     * Null until the first address arrives; initMap fetches it from mapView once and reuses it
     * afterwards.
     */
    private AMap aMap;
    private LinearLayout llAppointmentTime;
    /**
     * Holds the position of the most recent address marker, overwritten each time a location point
     * is added.
     */
    private LatLng latlng;
    /**
     * Minimum lead time in minutes before an appointment, split into hours and minutes in the
     * picker branch. It stays 0 until the settings request succeeds, and is set to 0 again if that
     * request fails.
     */
    private int appointmentMinTime;
    /**
     * These defaults apply until the settings response replaces them, and must stay in HH:mm form
     * because they are appended to a date and parsed with "yyyy-MM-dd HH:mm".
     */
    private String workBeginTime = "08:00";
    private String workEndTime = "18:00";
    /**
     * Filled by initDefaultAddress. Its first element is both the displayed address and the
     * addressId sent on submit, and an empty or null list makes the address row open the
     * add-address screen.
     */
    private List<UserAddress> userAddresses;
    /**
     * Cart items from the server, copied as-is into the submitted order; stays null if the cart
     * request has not succeeded.
     */
    private List<ShoppingCartItem> shopPingCartInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_before_order);
        mapView = (MapView) findViewById(R.id.map_view);//地图
        // The MapView must get every lifecycle callback (create, resume, pause, save, destroy)
        // forwarded, which the overrides below do.
        mapView.onCreate(savedInstanceState);
        // Runs before initView; the result only fills fields and preferences, so the views do not
        // need to exist yet.
        initAppointmentMinTime();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used for both address screens, so a confirmed address change reloads
        // the list and the first entry is shown again.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            initDefaultAddress();
        }

        // Request code 1 is the payment screen started after a successful submit.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            finish();
        }
    }

    /**
     * Places a marker for each shop the server returns for the address's coordinates. Network
     * errors are ignored, so the map simply shows no shops.
     */
    private void addShopMarket(UserAddress address) {
        Log.e("111", "SUBMIT------:" + "http://api.watershop.example" + "/Shop/List" + String.format("?Longitude=%s&Latitude=%s", address.getLongitude(), address.getLatitude()));
        OkHttpClientManager.postAsyn(Constants.API_GET_SHOP_LIST + String.format("?Longitude=%s&Latitude=%s", address.getLongitude(), address.getLatitude()), "{}", new OkHttpClientManager.ResultCallback<ShopInfoReturn>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ShopInfoReturn response) {
                // Code 100 marks success throughout this screen; any other code leaves the map
                // unchanged.
                if (response.getCode() == 100) {
                    List<ShopInfo> shopInfo = response.getShopInfo();
                    if (shopInfo != null && shopInfo.size() > 0) {
                        for (ShopInfo shop : shopInfo) {
                            MarkerOptions markerOption = new MarkerOptions();
                            // LatLng takes latitude first, so each shop's coordinates are swapped
                            // relative to the query string order.
                            LatLng latLng = new LatLng(shop.getLatitude(), shop.getLongitude());
                            markerOption.position(latLng);
                            markerOption.title(shop.getName());
                            markerOption.draggable(false);
                            markerOption.icon(BitmapDescriptorFactory
                                    .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_shop_market)));
                            aMap.addMarker(markerOption);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        getServerShoppingCart();//读取服务器购物车中的商品
        initDefaultAddress();//初始化收货地址
    }

    /**
     * 初始化获取默认地址
     */
    private void initDefaultAddress() {
        // Runs on every resume, so the shown address refreshes whenever the screen returns to the
        // foreground, including after the address screens.
        OkHttpClientManager.postAsyn(Constants.API_GET_USER_ALL_ADDRESS + String.format("?token=%s", SharedPreferencesUtil.getUserInfoToken(this)), "{}", new OkHttpClientManager.ResultCallback<UserAddressReturn>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(UserAddressReturn response) {
                if (response.getCode() == 100) {
                    userAddresses = response.getShippingAddressInfo();
                    if (userAddresses != null && userAddresses.size() > 0) {
                        // Only the first address is used. A null first element leaves the previous
                        // text and map in place.
                        UserAddress address = userAddresses.get(0);
                        if (address != null) {
                            tvCommunity.setText(address.getPoinName());
                            initMap(address);
                            // The house number is appended with no separator, e.g. address "Road
                            // 5" plus "Room 2" shows "Road 5Room 2".
                            if (address.getHouseNumber() != null) {
                                tvAddess.setText(address.getAddress() + address.getHouseNumber());
                            } else {
                                tvAddess.setText(address.getAddress());
                            }
                            tvUser.setText(address.getShipTo());
                            tvMobile.setText(address.getPhone());
                        }
                    }
                }
            }
        });
    }

    /**
     * 自服务器获取购物车的信息
     */
    private void getServerShoppingCart() {
        // Sends the stored token as a query parameter with an empty JSON body. The response
        // replaces the cart snapshot that a later submit will send.
        OkHttpClientManager.postAsyn(Constants.API_GET_GOODS_FROM_SERVER_SHOPPING_CART + "?token=" + SharedPreferencesUtil.getUserInfoToken(this)
                , "{}",
                new OkHttpClientManager.ResultCallback<ShoppingCartReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showShort(SubmitBeforeOrderActivity.this, Constants.NETWORK_ERROR_MSG);
                    }

                    @Override
                    public void onResponse(ShoppingCartReturn response) {
                        // A -100 code is accepted silently, leaving the previous cart value
                        // unchanged.
                        if (response.getCode() == 100) {
                            shopPingCartInfo = response.getShopPingCartInfo();
                        } else if (response.getCode() == -100) {
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void initAppointmentMinTime() {
        // Loads the site settings once per screen creation. They are cached in fields for this
        // screen's picker and stored in shared preferences under the literal keys below.
        OkHttpClientManager.getAsyn(Constants.API_GET_SETTINGS, new OkHttpClientManager.ResultCallback<SettingInfoReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure there is no lead time, so the earliest offered slot is the current
                // time, while working hours keep their earlier values.
                appointmentMinTime = 0;
            }

            @Override
            public void onResponse(SettingInfoReturn response) {
                if (response.getCode() == 100) {
                    SettingInfo siteSettingInfo = response.getSiteSettingInfo();
                    appointmentMinTime = siteSettingInfo.getAppointmentMinTime();
                    workBeginTime = siteSettingInfo.getWorkBeginTime();
                    workEndTime = siteSettingInfo.getWorkEndTime();
                    // Values are written to preferences only on success, so stored settings from
                    // an earlier run remain if this request fails.
                    SharedPreferencesUtil.putInt(SubmitBeforeOrderActivity.this, "appointmentMinTime", appointmentMinTime);
                    SharedPreferencesUtil.putString(SubmitBeforeOrderActivity.this, "workBeginTime", workBeginTime);//工作时间开始
                    SharedPreferencesUtil.putString(SubmitBeforeOrderActivity.this, "workEndTime", workEndTime);//工作时间结束
                    SharedPreferencesUtil.putInt(SubmitBeforeOrderActivity.this, "emptyBarrel", siteSettingInfo.getEmptyBarrelDepositPID());
                    SharedPreferencesUtil.putBoolean(SubmitBeforeOrderActivity.this, "orderBonusPay", siteSettingInfo.isOrderBonusPay());
                    SharedPreferencesUtil.putBoolean(SubmitBeforeOrderActivity.this, "orderIntegralPay", siteSettingInfo.isOrderIntegralPay());
                    SharedPreferencesUtil.putBoolean(SubmitBeforeOrderActivity.this, "orderIntegralPay", siteSettingInfo.isOrderIntegralPay());
                    SharedPreferencesUtil.putString(SubmitBeforeOrderActivity.this, "emptyBarrelPrompt", siteSettingInfo.getEmptyBarrelPrompt());//空桶押金提示信息
                }
            }
        });
    }

    /**
     * Binds the views and routes all four clickable areas to onClick. The name and mobile come
     * from the stored user and are later overwritten by the address's ship-to name and phone.
     */
    private void initView() {
        tvCommunity = (TextView) findViewById(R.id.tv_community);
        tvAppointmentTime = (TextView) findViewById(R.id.tv_appointment_time);
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        tvUser = (TextView) findViewById(R.id.tv_address_user);
        tvMobile = (TextView) findViewById(R.id.tv_address_mobile);
        tvAddess = (TextView) findViewById(R.id.tv_address);
        rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
        btnSubmitOrder = (Button) findViewById(R.id.btn_submit_order);
        llAppointmentTime = (LinearLayout) findViewById(R.id.ll_appointment_time);//预约时间
        llClose.setOnClickListener(SubmitBeforeOrderActivity.this);
        rlAddress.setOnClickListener(SubmitBeforeOrderActivity.this);
        btnSubmitOrder.setOnClickListener(SubmitBeforeOrderActivity.this);
        llAppointmentTime.setOnClickListener(SubmitBeforeOrderActivity.this);
        User user = SharedPreferencesUtil.getUserInfo(this);
        tvUser.setText(user.getRealName());
        tvMobile.setText(user.getMobile());
    }

    private void initMap(UserAddress address) {
        // On later calls the old markers, including the previous shops, are cleared before new
        // ones are added, so only markers for the current address remain.
        if (aMap != null) {
            aMap.clear();
        }
        if (aMap == null) {
            aMap = mapView.getMap();
            addShopMarket(address);//添加小区中的 商店
            addMyLocationPoint(address.getLatitude(), address.getLongitude());//添加 我所在的位置
        } else {
            addShopMarket(address);//添加小区中的 商店
            addMyLocationPoint(address.getLatitude(), address.getLongitude());//添加 我所在的位置
        }
    }

    private void addMyLocationPoint() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_cart));//设置定位图标
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        latlng = new LatLng(SharedPreferencesUtil.getLatitude(this), SharedPreferencesUtil.getLongitude(this));
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13), 1000L, null);
        aMap.addMarker(new MarkerOptions().position(latlng));
    }

    /**
     * Shows the map's own-location layer and button, moves the camera to zoom 13 around the given
     * point over one second, and drops a plain marker there.
     */
    private void addMyLocationPoint(double latitude, double longitude) {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_cart));//设置定位图标
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        latlng = new LatLng(latitude, longitude);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13), 1000L, null);
        aMap.addMarker(new MarkerOptions().position(latlng));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close://关闭当前界面
                finish();
                break;
            case R.id.rl_address:
                // Opens the address list if any address exists, otherwise the add-address form;
                // both return with request code 0.
                if (userAddresses != null && userAddresses.size() > 0) {
                    startActivityForResult(new Intent(this, AddressOrderListActivity.class), 0);
                } else {
                    startActivityForResult(new Intent(this, AddUserAddressActivity.class), 0);
                }
                break;
            case R.id.ll_appointment_time://预约时间
                // Splits appointmentMinTime into whole hours and leftover minutes as offsets from
                // now. For example, 120 gives 2 hours and 0 minutes, so the earliest slot is the
                // current time plus two hours.
                int hour = 0;
                int tempMinute = 0;
                if (appointmentMinTime % 60 == 0) {
                    hour = appointmentMinTime / 60;
                } else {
                    // Leftover minutes carry into an extra hour only when both they and the
                    // current minute are at least 30, matching the wrap done in getCurrMinute.
                    if (appointmentMinTime < 60) {
                        tempMinute = appointmentMinTime;
                    } else {
                        // Example: 90 minutes at 10:45 gives hour 1 and tempMinute 30. The branch
                        // below raises hour to 2, so getCurrHour gives 12, getCurrMinute gives
                        // |45+30-60| = 15, and the earliest time is 12:15.
                        hour = appointmentMinTime / 60;
                        tempMinute = appointmentMinTime % 60;
                    }
                    if (Calendar.getInstance().get(Calendar.MINUTE) >= 30 && tempMinute >= 30) {
                        hour += 1;
                    }
                }

                // The dialog opens on today's date at the earliest allowed time.
                Calendar c = Calendar.getInstance();
                TimePickerDialog mTimePickerDialog = new TimePickerDialog(this);
                mTimePickerDialog.setTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                        getCurrHour(hour), getCurrMinute(tempMinute));
                mTimePickerDialog.show();

                // appointDate is the same earliest allowed time as a Date; the listener below
                // rejects any picked time before it.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                ParsePosition pos = new ParsePosition(0);
                Date appointDate = formatter.parse(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " " +
                        getCurrHour(hour) + ":" + getCurrMinute(tempMinute), pos);
                Log.e("111", "SubmitBeforeOrderActivity---预约时间：" + formatter.format(appointDate));

                // The listener runs after the dialog is already shown and checks the picked time
                // against today's working window and the earliest time computed above.
                mTimePickerDialog.setTimePickListener(new TimePickerDialog.OnTimePickListener() {
                    @Override
                    public void onClick(int year, int month, int day, String hour, String minute) {
                        Log.e("111", "SubmitBeforeOrderActivity---点击了：" + year + "-" + month + "-" + day + " " + hour + ":" + minute);

                        SimpleDateFormat formatterRule = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String ymd =  year + "-" + month + "-" + day;
                        // The working-hour bounds are built on the picked day, not today, so they
                        // apply to whatever date the user chose.
                        String strMinDate = ymd + " " + workBeginTime;
                        ParsePosition pos1 = new ParsePosition(0);
                        Date minDate = formatterRule.parse(strMinDate, pos1);
                        ParsePosition pos2 = new ParsePosition(0);
                        String strMaxDate = ymd + " " + workEndTime;
                        Date maxDate = formatterRule.parse(strMaxDate, pos2);
                        ParsePosition pos3 = new ParsePosition(0);
                        // Hour and minute arrive as strings from the dialog and are parsed with
                        // the same pattern as the bounds.
                        Date currentDate = formatterRule.parse(year + "-" + month + "-" + day + " " +
                                hour + ":" + minute, pos3);
                        
                        // Checks run in order: before work start, after work end, then before the
                        // minimum lead time. Only a time passing all three is written to the text
                        // view, which then acts as the selected appointment.
                        if (currentDate.getTime() < minDate.getTime()) {
                            ToastUtil.showShort(SubmitBeforeOrderActivity.this, "预约时间需选择" + workBeginTime + "后");
                        } else if (currentDate.getTime() > maxDate.getTime()) {
                            ToastUtil.showShort(SubmitBeforeOrderActivity.this, "预约时间需选择" + workEndTime + "前");
                        } else if (currentDate.getTime() < appointDate.getTime()) {
                            ToastUtil.showShort(SubmitBeforeOrderActivity.this, "预约时间需设置2小时后");
                        } else {
                            // Re-formatting zero-pads the fields, e.g. a picked 2024-3-5 9:5 is
                            // shown as 2024-03-05 09:05.
                            String date = formatterRule.format(currentDate);
                            tvAppointmentTime.setText(date);
                        }

                    }
                });
                break;
            case R.id.btn_submit_order:
                // The appointment text is empty until a picked time passes validation, and the
                // address text is empty until an address has loaded. These two checks gate the
                // submit.
                if (TextUtils.isEmpty(tvAppointmentTime.getText().toString())) {
                    ToastUtil.showShort(this, "请选择预约时间");
                } else if (TextUtils.isEmpty(tvAddess.getText().toString())) {
                    ToastUtil.showShort(this, "请设置收货地址");
                } else {
                    BookingOrderInfo orderInfo = new BookingOrderInfo();
                    // The cart snapshot may still be null if the cart request failed or has not
                    // returned yet.
                    orderInfo.setShopPingCartInfo(shopPingCartInfo);
                    orderInfo.setPlatform(2);
                    orderInfo.setAppointmentTime(tvAppointmentTime.getText().toString());
                    // Uses the same first address that initDefaultAddress displayed.
                    orderInfo.setAddressId(userAddresses.get(0).getId());
                    submitOrderToServer(orderInfo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the order as JSON with the user token in the query. A network error is only logged,
     * and the screen stays open so the user can tap submit again.
     */
    private void submitOrderToServer(BookingOrderInfo orderInfo) {
        Log.e("111", "SubmitOrderToServer------" + "http://api.watershop.example" + "/Order/Create");
        Log.e("111", "SubmitOrderToServer------" + GsonUtil.toJson(orderInfo));
        OkHttpClientManager.postAsyn(Constants.API_SUBMIT_ORDERINFO_TO_SERVER + "?token=" + SharedPreferencesUtil.getUserInfoToken(this),
                GsonUtil.toJson(orderInfo),
                new OkHttpClientManager.ResultCallback<OrderInfoReturn>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("111", "SubmitOrderToServer------" + e.toString());
                    }

                    @Override
                    public void onResponse(OrderInfoReturn response) {
                        // On success the returned order, not the local request object, is passed
                        // to the payment screen under the "orderInfo" key.
                        if (response.getCode() == 100) {
                            Log.e("111", "SubmitOrderToServerID------" + response.getOrderInfo().getId());
                            ToastUtil.showShort(SubmitBeforeOrderActivity.this, "提交成功");
                            Intent intent = new Intent(SubmitBeforeOrderActivity.this, PayOrderFromWacthActivity.class);
                            intent.putExtra("orderInfo", response.getOrderInfo());
                            startActivityForResult(intent, 1);
                            finish();
                        } else {
                            Log.e("111", "SubmitOrderToServer------response" + response.getCode());
                            ToastUtil.showShort(SubmitBeforeOrderActivity.this, "提交失败");
                        }
                    }
                });
    }

    /**
     * Adds an hour offset to the current hour of day. The result is not wrapped at 24.
     */
    public int getCurrHour(int hour) {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) + hour;
    }

    /**
     * Adds a minute offset to the current minute, wrapping by 60 only when both values are at
     * least 30; the caller adds the carried hour separately.
     */
    public int getCurrMinute(int minute) {
        Calendar c = Calendar.getInstance();
        // Example: at minute 40 with an offset of 35, the result is |40+35-60| = 15. At minute 10
        // with an offset of 35, the result is 45.
        if (minute >= 30 && c.get(Calendar.MINUTE) >= 30) {
            return Math.abs((c.get(Calendar.MINUTE) + minute) - 60);
        } else {
            return c.get(Calendar.MINUTE) + minute;
        }
    }

}
