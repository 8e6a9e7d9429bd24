/*
 * Runs the main storefront screen, which combines a navigation drawer, an advertising banner, a
 * category column, a goods list and a bottom shopping-cart sheet. The cart lives in selectedList,
 * a SparseArray keyed by product id whose GoodsItem values carry the quantity. add and remove
 * change that quantity, send the new absolute count to the server when logged in, and call update
 * to recompute the badge, the total price and the adapters. Each onResume reloads the banner, the
 * address list, the user header and the member record. A response to the address request chains
 * into the category request, which loads the hot-sale goods, which then rebuilds the cart from the
 * server. Login state sits in token, isLogin and user, which initUser reads from
 * SharedPreferences; the adapters are built with this activity, so its public cart and dialog
 * methods are reachable from them.
 */
package com.melvolor.watershopclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvolor.watershopclient.constant.Constants;
import com.melvolor.watershopclient.activity.CompanyInfoActivity;
import com.melvolor.watershopclient.activity.LoginActivity;
import com.melvolor.watershopclient.activity.SettingActivity;
import com.melvolor.watershopclient.activity.UserInfoActivity;
import com.melvolor.watershopclient.activity.WalletActivity;
import com.melvolor.watershopclient.activity.WebViewActivity;
import com.melvolor.watershopclient.activity.address.AddUserAddressActivity;
import com.melvolor.watershopclient.activity.address.SelectShoppingAddress;
import com.melvolor.watershopclient.activity.address.UserAddressManageActivity;
import com.melvolor.watershopclient.activity.bonus.BonusActivity;
import com.melvolor.watershopclient.activity.order.OrderListActivity;
import com.melvolor.watershopclient.activity.order.SubmitBeforeOrderActivity;
import com.melvolor.watershopclient.adapter.AllGoodsListAdapter;
import com.melvolor.watershopclient.adapter.GoodsCategoryListAdapter;
import com.melvolor.watershopclient.adapter.GoodsTypeListAdapter;
import com.melvolor.watershopclient.adapter.ShopCartAdapter;
import com.melvolor.watershopclient.model.BannerData;
import com.melvolor.watershopclient.model.GoodsCategory;
import com.melvolor.watershopclient.model.GoodsItem;
import com.melvolor.watershopclient.model.GoodsType;
import com.melvolor.watershopclient.model.SKUGoodsItem;
import com.melvolor.watershopclient.model.SettingInfo;
import com.melvolor.watershopclient.model.ShoppingCartItem;
import com.melvolor.watershopclient.model.User;
import com.melvolor.watershopclient.model.UserAddress;
import com.melvolor.watershopclient.response.BannerReturn;
import com.melvolor.watershopclient.response.GoodsCategoryReturn;
import com.melvolor.watershopclient.response.GoodsReturn;
import com.melvolor.watershopclient.response.GoodsTypeCategoryReturn;
import com.melvolor.watershopclient.response.Return;
import com.melvolor.watershopclient.response.SettingInfoReturn;
import com.melvolor.watershopclient.response.ShoppingCartReturn;
import com.melvolor.watershopclient.response.UserAddressReturn;
import com.melvolor.watershopclient.response.UserInfoReturn;
import com.melvolor.watershopclient.utils.Behaviors;
import com.melvolor.watershopclient.utils.GsonUtil;
import com.melvolor.watershopclient.utils.OkHttpClientManager;
import com.melvolor.watershopclient.utils.SharedPreferencesUtil;
import com.melvolor.watershopclient.utils.ToastUtil;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.squareup.okhttp.Request;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnBannerListener {

    public static final String SHOPPING_CART_GOODS = "shoppingCartGoods";
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView mNavigationView;
    private View headerView;
    private View bannerFrame;
    private View categoryDivider;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
     * 0, the first back press always finds more than 2000 ms elapsed and only shows the toast.
     */
    private long exitTime = 0;
    private Banner mBanner;
    /**
     * After getBanner runs, this holds only the entries actually shown in the banner, so a click
     * position indexes the same entry as the image at that position.
     */
    private List<BannerData> slideAdInfo;
    private RecyclerView mCateGoryRecyclerView;
    private GoodsCategoryListAdapter mCategoryListAdapter;
    private RecyclerView mGoodsRecyclerView;
    private RelativeLayout rlGoodsSearch;
    private AllGoodsListAdapter mAllGoodsListAdapter;
    /**
     * The local cart, keyed by product id. Each value's productInCart is its quantity, and the
     * first element of its SKU list supplies the unit price used by update and the SKU sent to the
     * server.
     */
    private SparseArray<GoodsItem> selectedList;
    private TextView tvShopCartNum;
    private TextView tvShopCartPrice;
    private ImageView imgCart;
    /**
     * The transparent overlay that the latest setAnim call added to the window; each call replaces
     * it with a new layer.
     */
    private ViewGroup anim_mask_layout;//动画层
    private LinearLayout llShopCart;
    private RecyclerView mShopCartRecyclerView;
    private ShopCartAdapter mShopCartAdapter;
    private BottomSheetLayout bottomSheetLayout;
    private View bottomSheet;
    private GoodsTypeListAdapter mGoodsTypeListAdapter;
    /**
     * The full address list from the last successful address request. onClick and needsAddress
     * treat null or empty as "no address yet".
     */
    private List<UserAddress> userAddresses;
    /**
     * The first entry of userAddresses, or null. getGoodsData and getHotSale add its coordinates
     * to the product queries only when it is non-null.
     */
    private UserAddress defaultAddress;
    private TextView tvCommunity;
    private TextView tvGoodsTitle;
    private LinearLayout llLocation;
    /**
     * Currency formatter for the default locale, limited by initView to at most two fraction
     * digits, used for the cart total.
     */
    private NumberFormat nf;
    private String token;
    /**
     * Boxed Boolean that stays null until initUser first runs in onResume; the login checks in
     * this class unbox it.
     */
    private Boolean isLogin;
    private User user;
    private TextView tvShopCartCheckOut;
    private ImageView ivNoGoods;
    private RecyclerView mBuyHistoryRView;
    /**
     * Default address prompt for needsAddress; initConfig replaces it with the server's address
     * prompt when the settings request succeeds.
     */
    private String addressTip = "请增加您的收货地址再进行选购。";

    /**
     * Wires the drawer header, the menu items and the toolbar toggle. The header and the info item
     * both route by member type: 0 opens the personal info screen, 1 opens the company info
     * screen, and any other type does nothing.
     */
    private void initDrawerLayout() {
        headerView = mNavigationView.getHeaderView(0);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the login flag from SharedPreferences at click time rather than the
                // isLogin field. When the flag is true, the user field that initUser loaded
                // supplies the member type.
                if (!SharedPreferencesUtil.getBoolean(MainActivity.this,"login")) {
                    startActivity(new Intent(MainActivity.this,LoginActivity.class));
                } else {
                    if(user.getMemberType() == 0){
                        startActivity(new Intent(MainActivity.this,UserInfoActivity.class));
                    } else if(user.getMemberType() == 1){
                        startActivity(new Intent(MainActivity.this,CompanyInfoActivity.class));
                    }
                }
            }
        });
        // A null tint list makes the menu show each icon in its own colors instead of one tint.
        mNavigationView.setItemIconTintList(null);

        //导航栏item的点击事件
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_order:
                        if (!SharedPreferencesUtil.getBoolean(MainActivity.this,"login")) {
                            Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // Request code 1 marks a return from the order list; onActivityResult
                            // reloads the server cart when it comes back with RESULT_OK.
                            startActivityForResult(new Intent(MainActivity.this, OrderListActivity.class),1);
                        }
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.menu_address:
                        if (!SharedPreferencesUtil.getBoolean(MainActivity.this,"login")) {
                            Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                            // The jump_activity extra passes a tag to LoginActivity along with the
                            // login request; the wallet and setting branches pass their own tags
                            // the same way.
                            intent.putExtra("jump_activity", "address");
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(MainActivity.this, UserAddressManageActivity.class));
                        }
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.menu_wallet:
                        if (!SharedPreferencesUtil.getBoolean(MainActivity.this,"login")) {
                            Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                            intent.putExtra("jump_activity", "wallet");
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(MainActivity.this, WalletActivity.class));
                        }
                        mDrawerLayout.closeDrawers();
                        break;
                    // This is the only menu item that opens its screen without checking the login
                    // flag.
                    case R.id.menu_red_packet:
                        startActivity(new Intent(MainActivity.this, BonusActivity.class));
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.menu_customer_service:
                        // Asks for confirmation before Behaviors.callPhone dials the number stored
                        // in the call_phone_num string resource.
                        new AlertDialog.Builder(MainActivity.this).setTitle("提示")
                       .setMessage("是否拨打客服电话？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               Behaviors.callPhone(MainActivity.this,getResources().getString(R.string.call_phone_num));
                           }
                       }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                           }
                       }).show();
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.menu_setting:
                        if (!SharedPreferencesUtil.getBoolean(MainActivity.this,"login")) {
                            Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                            intent.putExtra("jump_activity", "setting");
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        }
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.menu_info:
                        if (!SharedPreferencesUtil.getBoolean(MainActivity.this,"login")) {
                            startActivity(new Intent(MainActivity.this,LoginActivity.class));
                        } else {
                            if(user.getMemberType() == 0){
                                startActivity(new Intent(MainActivity.this,UserInfoActivity.class));
                            } else if(user.getMemberType() == 1){
                                startActivity(new Intent(MainActivity.this,CompanyInfoActivity.class));
                            }
                        }
                        mDrawerLayout.closeDrawers();
                        break;
                }
                // Returning false tells NavigationView not to mark the tapped item as selected, so
                // no menu entry stays highlighted.
                return false;
            }
        });
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.open, R.string.close);
        // syncState aligns the toggle icon with the drawer's current open or closed state. Adding
        // it as a drawer listener keeps that state updated as the drawer slides.
        drawerToggle.syncState();
        mDrawerLayout.addDrawerListener(drawerToggle);
        // Set after the toggle is created, so the toolbar shows the user icon in place of the
        // toggle's default drawer icon.
        mToolbar.setNavigationIcon(R.mipmap.icon_user);
    }

    /**
     * Creates selectedList and the currency formatter before any view lookup, because update and
     * the cart handlers use both. It then binds the layout views and routes five clickable views
     * to onClick.
     */
    private void initView() {
        selectedList = new SparseArray<>();
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        bannerFrame = findViewById(R.id.view2);
        categoryDivider = findViewById(R.id.view3);
        tvCommunity = (TextView) findViewById(R.id.tv_community);
        llLocation = (LinearLayout) findViewById(R.id.ll_location);
        tvGoodsTitle = (TextView) findViewById(R.id.tv_goods_title);
        mBanner = (Banner) findViewById(R.id.banner);
        mCateGoryRecyclerView = (RecyclerView) findViewById(R.id.goods_category_list);
        mGoodsRecyclerView = (RecyclerView) findViewById(R.id.goods_recycleView);
        ivNoGoods = (ImageView) findViewById(R.id.iv_no_goods);
        tvShopCartNum = (TextView) findViewById(R.id.tv_shop_cart_num);
        tvShopCartPrice = (TextView) findViewById(R.id.tv_shop_cart_price);
        imgCart = (ImageView) findViewById(R.id.image);
        llShopCart = (LinearLayout) findViewById(R.id.ll_shop_cart);
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomSheetLayout);
        tvShopCartCheckOut = (TextView) findViewById(R.id.tv_shop_cart_check_out);
        rlGoodsSearch = (RelativeLayout) findViewById(R.id.rl_goods_search);
        mBuyHistoryRView = (RecyclerView) findViewById(R.id.buy_history_rview);

        llLocation.setOnClickListener(this);
        tvCommunity.setOnClickListener(this);
        llShopCart.setOnClickListener(this);
        tvShopCartCheckOut.setOnClickListener(this);
        rlGoodsSearch.setOnClickListener(this);
    }

    /**
     * initView must run first, because initDrawerLayout uses the drawer, toolbar and navigation
     * view that it looks up. Data loading is left to onResume, which runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        checkPermission();
        initDrawerLayout();
        initConfig();
    }

    /**
     * Fetches site settings once per creation. On code 100 it replaces addressTip and stores the
     * shopping-clear prompt under the "clearShopping" key. Errors and other codes leave the
     * defaults in place.
     */
    private void initConfig() {
        OkHttpClientManager.getAsyn(Constants.API_GET_SETTINGS, new OkHttpClientManager.ResultCallback<SettingInfoReturn>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(SettingInfoReturn response) {
                if (response.getCode() == 100) {
                    SettingInfo settingInfo = response.getSiteSettingInfo();
                    addressTip = settingInfo.getAddressPrompt();
                    SharedPreferencesUtil.putString(MainActivity.this,"clearShopping",settingInfo.getShoppingClearPrompt());
                }
            }
        });
    }

    /**
     * Request code 0 comes from the address picker or the login dialog. On RESULT_OK it clears the
     * server and local cart, then reloads the addresses, which reloads the categories and goods.
     * Request code 1 (the order list) only rebuilds the cart from the server and opens the sheet
     * if the cart has items.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            clearCart(token,true);
            initDefaultAddress();
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            getServerShoppingCart(true);

        }
    }

    /**
     * Builds a location client on the application context, applies the default options, attaches
     * locationListener and starts continuous updates.
     */
    private void initGDLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
        //启动定位
        startLocation();
    }

    /**
     * 默认的定位参数
     *
     */
    private AMapLocationClientOption getDefaultOption(){
        // Requests high-accuracy, continuous fixes every 4000 ms with a 30000 ms network timeout.
        // It also asks for reverse-geocoded address fields, which the listener needs for the POI
        // name.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(4000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // setLocationProtocol is a static call, so the HTTP choice applies at the class level and
        // not only to mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(false); //设置是否使用缓存定位
        return mOption;
    }

    /**
     * 开始定位
     *
     */
    private void startLocation(){
        // Reapplies the stored option before starting, so a later call uses whatever
        // locationOption currently holds.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 销毁定位
     *
     */
    private void destroyLocation(){
        // The null check makes a second call harmless. Nulling both fields means startLocation
        // cannot run on a destroyed client until it is rebuilt.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    //声明定位回调监听器
    private AMapLocationListener locationListener = new AMapLocationListener(){
        // On error code 0 it stores the longitude, the latitude and the POI name under "community"
        // in SharedPreferences; the text built in sb describes the fix or the failure. On failure
        // nothing is stored, so the last saved coordinates remain.
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if(location.getErrorCode() == 0){
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + location.getLocationType() + "\n");
                    sb.append("经    度    : " + location.getLongitude() + "\n");
                    sb.append("纬    度    : " + location.getLatitude() + "\n");
                    sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + location.getProvider() + "\n");

                    sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + location.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + location.getSatellites() + "\n");
                    sb.append("国    家    : " + location.getCountry() + "\n");
                    sb.append("省            : " + location.getProvince() + "\n");
                    sb.append("市            : " + location.getCity() + "\n");
                    sb.append("城市编码 : " + location.getCityCode() + "\n");
                    sb.append("区            : " + location.getDistrict() + "\n");
                    sb.append("区域 码   : " + location.getAdCode() + "\n");
                    sb.append("地    址    : " + location.getAddress() + "\n");
                    sb.append("兴趣点    : " + location.getPoiName() + "\n");

                    SharedPreferencesUtil.putLongitude(MainActivity.this,  location.getLongitude());
                    SharedPreferencesUtil.putLatitude(MainActivity.this,  location.getLatitude());
                    SharedPreferencesUtil.putString(MainActivity.this, "community", location.getPoiName());
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + location.getErrorCode() + "\n");
                    sb.append("错误信息:" + location.getErrorInfo() + "\n");
                    sb.append("错误描述:" + location.getLocationDetail() + "\n");
                }

                sb.toString();
            }
        }
    };

    /**
     * Runs on every return to this screen, so edits made in other screens show up here. initData
     * and initDefaultAddress only start asynchronous requests. initUser sets token and isLogin
     * directly on this thread, and the later callbacks read those fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
        initDefaultAddress();
        initUser();
        updateUser();
    }

    /**
     * Asks for location, phone state, storage and camera permissions through TedPermission. Both
     * outcomes are only logged, so denial does not block the screen; features that need a
     * permission handle its absence on their own, such as the caught exception in updateUser.
     */
    private void checkPermission(){
        new TedPermission(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.e("111","权限通过");

                    }
                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        //权限被拒绝调用
                        Log.e("111","权限拒绝");
                    }
                })
                .setDeniedMessage(R.string.permission_all)
                .setDeniedCloseButtonText("拒绝")
                .setGotoSettingButtonText("去设置")
                .setPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE","android.permission.CAMERA")
                .check();
    }
    /**
     * Loads the user's addresses with the stored token and takes the first one as the default. An
     * empty or missing list sets defaultAddress to null, clears the cart on the server and
     * locally, and prompts for an address in the label. A non-100 code clears the default but
     * keeps the cart. Every response path calls getGoodsTypeCategory; a network error loads
     * nothing.
     */
    private void initDefaultAddress() {
        OkHttpClientManager.postAsyn(Constants.API_GET_USER_ALL_ADDRESS + String.format("?token=%s", SharedPreferencesUtil.getUserInfoToken(this)),
                "{}", new OkHttpClientManager.ResultCallback<UserAddressReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(UserAddressReturn response) {
                        if (response.getCode() == 100) {
                            userAddresses = response.getShippingAddressInfo();
                            if(userAddresses != null &&  userAddresses.size() > 0) {
                                defaultAddress = userAddresses.get(0);
                                if (defaultAddress != null) {
                                    getGoodsTypeCategory();
                                    tvCommunity.setText(defaultAddress.getPoinName());
                                } else {
                                    getGoodsTypeCategory();
                                    // clearCart uses the token field, so the server clear depends
                                    // on what initUser last stored.
                                    clearCart(token,true);
                                    tvCommunity.setText("请添加收货地址");
                                }
                            }   else {
                                defaultAddress = null;
                                getGoodsTypeCategory();
                                clearCart(token,true);
                                tvCommunity.setText("请添加收货地址");
                            }
                        } else {
                            defaultAddress = null;
                            getGoodsTypeCategory();
                        }
                    }
                });
    }

    /**
     * Fetches the member record, stamps it with the OS name and the device id, and posts it back.
     * The record the server returns is then cached in SharedPreferences, where initUser reads it
     * on the next resume.
     */
    private void updateUser(){
        OkHttpClientManager.getAsyn(Constants.API_GET_USER_INFO + "?token=" + SharedPreferencesUtil.getUserInfoToken(this), new OkHttpClientManager.ResultCallback<UserInfoReturn>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(UserInfoReturn response) {
                if (response.getCode() == 100) {
                    User info = response.getMemberInfo();

                    if(info != null){
                        String tmDeviceId = "";
                        // getDeviceId throws without the phone-state permission, and
                        // getSystemService may return null. Catching Exception keeps either case
                        // from stopping the update, which then sends an empty device id.
                        try {
                            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                            tmDeviceId = tm.getDeviceId();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        info.setDeviceOS("android");
                        info.setDeviceID(tmDeviceId);


                        Log.e("111","用户---修改用户信息url：http://api.watershop.example/Member/Update");
                        Log.e("111","用户---修改用户信息body："+GsonUtil.toJson(info));
                        OkHttpClientManager.postAsyn(Constants.API_USER_SAVE + String.format("?token=%s", SharedPreferencesUtil.getUserInfoToken(MainActivity.this)),
                                GsonUtil.toJson(info), new OkHttpClientManager.ResultCallback<UserInfoReturn>() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                    }

                                    @Override
                                    public void onResponse(UserInfoReturn response) {
                                        if(response.getMemberInfo() !=null) {
                                            SharedPreferencesUtil.setUserInfo(MainActivity.this, response.getMemberInfo());
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }
    /**
     * Only the banner is loaded here; goods and cart loading start from initDefaultAddress.
     */
    private void initData() {
        getBanner();
    }

    /**
     * 获取服务器端的购物车
     */
    private void getServerShoppingCart(final boolean isBottomSheet) {
        // Runs only when logged in with a token, and rebuilds selectedList from the server rows.
        // Each row becomes a GoodsItem with the product id, name, quantity and a one-element SKU
        // list. isBottomSheet opens the sheet afterwards if any items were loaded. Code -100 or an
        // empty list empties the local cart; network errors leave it unchanged.
        if (isLogin && !TextUtils.isEmpty(token)) {
            Log.e("111","MainActivity------获取购物车:http://api.watershop.example/ShopPingCart/GetMemberCart");
            OkHttpClientManager.postAsyn(Constants.API_GET_GOODS_FROM_SERVER_SHOPPING_CART + "?token=" + token, "{}",
                    new OkHttpClientManager.ResultCallback<ShoppingCartReturn>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(ShoppingCartReturn response) {
                            if (response.getCode() == 100) {
                                List<ShoppingCartItem> shopPingCartInfo = response.getShopPingCartInfo();
                                if (selectedList != null && selectedList.size() > 0) {
                                    // Clearing first drops items that were removed on the server
                                    // since the last load.
                                    selectedList.clear();
                                }
                                if(shopPingCartInfo != null && shopPingCartInfo.size() > 0){
                                    for (int i = 0; i < shopPingCartInfo.size(); i++) {
                                        ShoppingCartItem item = shopPingCartInfo.get(i);
                                        GoodsItem goodsItem = new GoodsItem();
                                        goodsItem.setId(item.getProductId());
                                        goodsItem.setProductName(item.getProductName());
                                        goodsItem.setProductInCart(item.getQuantity());
                                        List<SKUGoodsItem> SKUInfo = new ArrayList<SKUGoodsItem>();
                                        SKUInfo.add(item.getSkuInfo());
                                        goodsItem.setSKUInfo(SKUInfo);
                                        // append with an existing key replaces the value, so two
                                        // rows for the same product id leave only the later row.
                                        // For example, rows (id 5, qty 2) then (id 5, qty 1) leave
                                        // quantity 1.
                                        selectedList.append(item.getProductId(), goodsItem);
                                        // update runs after each row, and the last call leaves the
                                        // badge and total matching the whole cart.
                                        update(true);
                                    }
                                    if (selectedList.size() > 0 && isBottomSheet) {
                                        showBottomShopCartSheet();
                                    }
                                } else {
                                    selectedList.clear();
                                    update(true);
                                }
                            } else if (response.getCode() == -100) {
                                selectedList.clear();
                                update(true);
                            }
                        }
                    });
        }
    }

    /**
     * Loads the top-level categories (parentId=0) and puts a synthetic hot-sale entry at position
     * 0, which has no id and starts selected. For a server list [A, B] the adapter shows [hot, A,
     * B], and a tap on position 2 loads B's products by id. An empty result hides the divider and
     * title and loads no goods.
     */
    private void getGoodsTypeCategory() {
        OkHttpClientManager.postAsyn(Constants.API_GET_PRODUCT_CATEGORY + "?parentId=0",
                "{}", new OkHttpClientManager.ResultCallback<GoodsTypeCategoryReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(GoodsTypeCategoryReturn response) {
                        if (response.getCode() == 100) {
                            List<GoodsType> goodsTypeList = response.getCategoryInfo();
                            if (goodsTypeList != null && goodsTypeList.size() > 0) {
                                categoryDivider.setVisibility(View.VISIBLE);
                                tvGoodsTitle.setVisibility(View.VISIBLE);
                                final List<GoodsType> newGoodsTypeList = new ArrayList<>();
                                GoodsType category = new GoodsType();
                                category.setName("热销榜");
                                newGoodsTypeList.add(category);
                                newGoodsTypeList.addAll(goodsTypeList);
                                newGoodsTypeList.get(0).setSeleted(true);
                                mGoodsTypeListAdapter = new GoodsTypeListAdapter(newGoodsTypeList, MainActivity.this);
                                mCateGoryRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                                mCateGoryRecyclerView.setAdapter(mGoodsTypeListAdapter);
                                mGoodsTypeListAdapter.setOnItemClickListener(new GoodsTypeListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // The checked position is updated before loading, so the
                                        // highlight moves even if the product request fails.
                                        mGoodsTypeListAdapter.setCheckPosition(position);
                                        if (position == 0) {
                                            tvGoodsTitle.setText("热销榜");
                                            getHotSale();
                                        } else {
                                            GoodsType goodsType = newGoodsTypeList.get(position);
                                            tvGoodsTitle.setText(goodsType.getName());
                                            getGoodsData(goodsType.getId());
                                        }
                                    }
                                });
                                // The hot-sale list is loaded first to match the preselected
                                // position 0, and getHotSale then refreshes the cart.
                                getHotSale();
                            } else {
                                categoryDivider.setVisibility(View.GONE);
                                tvGoodsTitle.setVisibility(View.GONE);
                            }
                        }

                    }
                });
    }

    /**
     * Loads brands into the same category column with the same synthetic hot-sale entry at
     * position 0, and uses the brand id for the product query on taps. Unlike
     * getGoodsTypeCategory, it does not load any goods until a tap.
     */
    private void getGoodsCategory() {
        OkHttpClientManager.postAsyn(Constants.API_GET_PRODUCT_BRAND, "{}", new OkHttpClientManager.ResultCallback<GoodsCategoryReturn>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(GoodsCategoryReturn response) {
                if (response.getCode() == 100) {
                    List<GoodsCategory> goodsCategories = response.getBrandInfo();
                    if(goodsCategories != null && goodsCategories.size() > 0) {
                        categoryDivider.setVisibility(View.VISIBLE);
                        tvGoodsTitle.setVisibility(View.VISIBLE);
                        final List<GoodsCategory> newGoodsCategories = new ArrayList<>();
                        GoodsCategory category = new GoodsCategory();
                        category.setName("热销榜");
                        newGoodsCategories.add(category);
                        newGoodsCategories.addAll(goodsCategories);
                        goodsCategories.get(0).setSeleted(true);
                        mCategoryListAdapter = new GoodsCategoryListAdapter(newGoodsCategories, MainActivity.this);
                        mCateGoryRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                        mCateGoryRecyclerView.setAdapter(mCategoryListAdapter);
                        mCategoryListAdapter.setOnItemClickListener(new GoodsCategoryListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                mCategoryListAdapter.setCheckPosition(position);
                                if(position == 0){
                                    tvGoodsTitle.setText("热销榜");
                                    getHotSale();
                                } else {
                                    GoodsCategory goodsCategory = newGoodsCategories.get(position);
                                    tvGoodsTitle.setText(goodsCategory.getName());
                                    getGoodsData(goodsCategory.getId());
                                }
                            }
                        });
                    } else {
                        categoryDivider.setVisibility(View.GONE);
                        tvGoodsTitle.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Builds the product query for one category. Coordinates, Platform=2 and the token are added
     * only when the user is not treated as logged out and a default address exists. For example,
     * categoryId 7 with no address gives "?categoryId=7". The response code is not checked; a
     * missing or empty product list shows the no-goods image.
     */
    private void getGoodsData(int categoryId) {
        String url;
        if (!isLogin && TextUtils.isEmpty(token)) {
            url = Constants.API_GET_CATEGORYID_TO_PRODUCT + "?categoryId=" + categoryId;
        } else {
            if (defaultAddress != null) {
                url = Constants.API_GET_CATEGORYID_TO_PRODUCT + "?categoryId=" + categoryId + "&Longitude=" + defaultAddress.getLongitude() + "&Latitude=" + defaultAddress.getLatitude() + "&Platform=2&token=" + token;
            } else {
                url = Constants.API_GET_CATEGORYID_TO_PRODUCT + "?categoryId=" + categoryId ;
            }
        }
        // 日志中不输出token
        Log.e("111","MainActivity------获得对应品牌的产品数据:"+url.split("&token=")[0]);
        OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<GoodsReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("111","MainActivity------获得对应品牌的产品error"+e.toString());
            }

            @Override
            public void onResponse(GoodsReturn response) {
                List<GoodsItem> goodsItemList = response.getProductInfo();
                if(goodsItemList != null && goodsItemList.size() > 0) {
                    mGoodsRecyclerView.setVisibility(View.VISIBLE);
                    ivNoGoods.setVisibility(View.GONE);
                    // The adapter is created once and then refilled with clear and addData, so the
                    // one AllGoodsListAdapter instance that update notifies stays attached.
                    if (mAllGoodsListAdapter == null) {
                        mAllGoodsListAdapter = new AllGoodsListAdapter(goodsItemList, MainActivity.this);
                        mGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                        mGoodsRecyclerView.setAdapter(mAllGoodsListAdapter);
                    } else {
                        mAllGoodsListAdapter.clear();
                        mAllGoodsListAdapter.addData(goodsItemList);
                    }
                } else {
                    mGoodsRecyclerView.setVisibility(View.GONE);
                    ivNoGoods.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same URL rules as getGoodsData, without a category. The base URL has no query here, so the
     * coordinates start with "?". After either a filled or an empty result it calls
     * getServerShoppingCart(false), so cart quantities are rebuilt whenever the goods list
     * reloads.
     */
    private void getHotSale() {
        String url;
        if (!isLogin && TextUtils.isEmpty(token)) {
            url = Constants.API_GET_HOT_SALE_PRODUCT;
        } else {
            if (defaultAddress != null) {
                url = Constants.API_GET_HOT_SALE_PRODUCT + "?Longitude=" + defaultAddress.getLongitude() + "&Latitude=" + defaultAddress.getLatitude() + "&Platform=2&token=" + token;
            } else {
                url = Constants.API_GET_HOT_SALE_PRODUCT;
            }
        }
        // 日志中不输出token
        Log.e("111","MainActivity------获取热销产品数据:"+url.split("&token=")[0]);
        OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<GoodsReturn>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(GoodsReturn response) {
                List<GoodsItem> hotGoodsList = response.getProductInfo();
                if(hotGoodsList != null && hotGoodsList.size() > 0){
                    mGoodsRecyclerView.setVisibility(View.VISIBLE);
                    ivNoGoods.setVisibility(View.GONE);
                    if (mAllGoodsListAdapter == null) {
                        mAllGoodsListAdapter = new AllGoodsListAdapter(hotGoodsList, MainActivity.this);
                        mGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                        mGoodsRecyclerView.setAdapter(mAllGoodsListAdapter);
                    } else {
                        mAllGoodsListAdapter.clear();
                        mAllGoodsListAdapter.addData(hotGoodsList);
                    }
                    getServerShoppingCart(false);
                } else {
                    getServerShoppingCart(false);
                    mGoodsRecyclerView.setVisibility(View.GONE);
                    ivNoGoods.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Keeps only banner entries with typeId 2 and shows their image URLs. If the server returns
     * entries but none have typeId 2, the frame stays visible with an empty image list. A non-100
     * code or a network error leaves the banner as it was.
     */
    private void getBanner() {
        OkHttpClientManager.getAsyn(Constants.API_GET_BANNER, new OkHttpClientManager.ResultCallback<BannerReturn>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BannerReturn response) {
                if (response.getCode() == 100) {
                    slideAdInfo = response.getSlideAdInfo();
                    if (slideAdInfo != null && slideAdInfo.size() > 0) {
                        bannerFrame.setVisibility(View.VISIBLE);
                        List<String> bannerUrl = new ArrayList<>();
                        List<BannerData> shown = new ArrayList<>();
                        for (BannerData banner : slideAdInfo) {
                            if (banner.getTypeId() == 2) {
                                shown.add(banner);
                                bannerUrl.add(banner.getImageUrl());
                            }
                        }
                        slideAdInfo = shown;// 只留轮播显示的，点击时按位置取
                        setBannerDisplay(bannerUrl);
                    } else {
                        bannerFrame.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * All setters must come before start, which builds the pages from the images given here. Pages
     * rotate every 5000 ms.
     */
    private void setBannerDisplay(List<String> bannerUrl) {
        //设置banner样式
        mBanner.setBannerStyle(1);
        //设置图片加载器
        mBanner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        mBanner.setImages(bannerUrl);
        //设置banner动画效果
        mBanner.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        mBanner.isAutoPlay(true);
        //设置轮播时间
        mBanner.setDelayTime(5000);
        //设置指示器位置（当banner模式中有指示器时）
        mBanner.setIndicatorGravity(7);
        // Clicks arrive in OnBannerClick with the page position.
        mBanner.setOnBannerListener(this);
        //banner设置方法全部调用完毕时最后调用
        mBanner.start();
    }

    /**
     * Autoplay follows the visible lifecycle: onStart resumes it and onStop pauses it, so the
     * banner does not rotate while the screen is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //开始轮播
        mBanner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //结束轮播
        mBanner.stopAutoPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloads token, the login flag and the cached member from SharedPreferences, then fills the
     * drawer header. Member type 0 shows the nickname and type 1 shows the company name. Without
     * both a login flag and a cached member, the header shows the not-logged-in text and the
     * default avatar.
     */
    private void initUser() {
        token = SharedPreferencesUtil.getUserInfoToken(this);
        TextView tvUserName = (TextView) headerView.findViewById(R.id.tv_user_name);
        CircleImageView ivHead = (CircleImageView) headerView.findViewById(R.id.iv_header);
        isLogin = SharedPreferencesUtil.getBoolean(this, "login");
        user = SharedPreferencesUtil.getUserInfo(this);
        if (isLogin && user != null) {
            if(user.getMemberType() == 0 ){
                tvUserName.setText(user.getNick());
            } else if(user.getMemberType() == 1 ){
                tvUserName.setText(user.getCompanyName());
            }
            if(user.getPhoto() != null){
                Log.e("111","头像url："+user.getPhoto());
                // Disk and memory caching are off, so a changed photo at the same URL is fetched
                // again instead of showing a cached copy.
                Glide.with(this)
                        .load(user.getPhoto())
                        .error(R.mipmap.icon_header)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(ivHead);
            }
        } else {
            tvUserName.setText("未登录");
            ivHead.setImageResource(R.mipmap.icon_header);
        }
    }

    /**
     * Handles the location label, search, cart clear, cart bar and checkout. The location views
     * need login: with addresses on file they open the picker for result code 0, otherwise the
     * add-address screen. When logged out they show the login dialog instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_location:
            case R.id.tv_community:
                if (isLogin && !TextUtils.isEmpty(token)) {
                    if(userAddresses != null &&  userAddresses.size() > 0) {
                        startActivityForResult(new Intent(this, SelectShoppingAddress.class),0);
                    } else {
                        startActivity(new Intent(this, AddUserAddressActivity.class));
                    }
                } else {
                    initLoginDialog();
                }
                break;
            case R.id.rl_goods_search:
                Toast.makeText(this, "正在努力制作中...", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_shop_cart_clear:
                // The clear button exists only inside the bottom sheet. The server cart is cleared
                // only with a login and token; the local cart is cleared either way.
                if (isLogin && ! TextUtils.isEmpty(token)) {
                    clearCart(token,true);
                } else {
                    clearCart(token,false);
                }
                break;
            case R.id.ll_shop_cart:
                showBottomShopCartSheet();
                break;
            case R.id.tv_shop_cart_check_out:
                // A logged-in checkout needs at least one item. A logged-out checkout copies the
                // cart, in ascending product-id order, into SharedPreferences and opens login with
                // the "shop_cart" tag.
                if (isLogin && ! TextUtils.isEmpty(token)) {
                    if(selectedList != null && selectedList.size() >0) {
                        startActivity(new Intent(this, SubmitBeforeOrderActivity.class));
                    } else {
                        ToastUtil.showShort(this,"请选择要购买的产品");
                    }
                } else {
                    int size = selectedList.size();
                    Log.e("111","MainActivity------购物车大小"+size);
                    List<GoodsItem> goodsItems = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        GoodsItem item = selectedList.valueAt(i);
                        goodsItems.add(item);
                    }
                    SharedPreferencesUtil.setShopCartGoods(this, goodsItems);
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("jump_activity", "shop_cart");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The confirm button starts login with request code 0, so a successful login (RESULT_OK)
     * clears the cart and reloads addresses through onActivityResult.
     */
    private void initLoginDialog() {
        new android.support.v7.app.AlertDialog.Builder(this).setTitle("提示")
                .setMessage("暂无登录,点击确认登录")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 0);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The sheet view is built once and reused. A tap closes the sheet if it is open, and opens it
     * only when the cart has at least one item.
     */
    private void showBottomShopCartSheet() {
        if (bottomSheet == null) {
            bottomSheet = createBottomSheetView();
        }

        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else if (selectedList.size() != 0) {
            bottomSheetLayout.showWithSheetView(bottomSheet);
        }
    }

    /**
     * Inflating against the decor view with attach set to false resolves layout params without
     * adding the view to the window. The adapter shares selectedList, so update's
     * notifyDataSetChanged shows cart changes directly.
     */
    private View createBottomSheetView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bottom_sheet, (ViewGroup) getWindow().getDecorView(),
                false);
        mShopCartRecyclerView = (RecyclerView) view.findViewById(R.id.shop_cart_recycleView);
        mShopCartRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        TextView tvShopClear = (TextView) view.findViewById(R.id.tv_shop_cart_clear);
        tvShopClear.setOnClickListener(this);
        mShopCartAdapter = new ShopCartAdapter(this, selectedList);
        mShopCartRecyclerView.setAdapter(mShopCartAdapter);
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true so that handled back presses are consumed; only other keys fall through
        // to the default handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first closes an open drawer and does not count toward exiting.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawers();
            } else {
                // Two back presses within 2000 ms exit. A press at 10000 ms with exitTime 0 shows
                // the toast and sets exitTime to 10000; a press at 11500 has 1500 ms elapsed and
                // exits, while one at 12500 has 2500 ms elapsed and shows the toast again.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    // After finish, System.exit ends the whole process, not just this activity.
                    System.exit(0);
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Position i indexes the filtered slideAdInfo, and that entry's URL opens in WebViewActivity.
     */
    @Override
    public void OnBannerClick(int i) {
        String url = slideAdInfo.get(i).getUrl();
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webViewUrl", url);
        startActivity(intent);
    }

    /**
     * The login flag only decides whether the server cart is cleared as well. The local cart is
     * always emptied and the totals refreshed, which also closes an open cart sheet.
     */
    public void clearCart(String token, boolean login) {
        // 情空服务器购物车
        if (login) {
            clearServerShopCart(token);
        }
        selectedList.clear();
        update(true);
    }

    /**
     * Fire-and-forget: neither errors nor the response code change local state, so the local cart
     * stays empty even if the server clear fails.
     */
    private void clearServerShopCart(String token) {
        OkHttpClientManager.postAsyn(Constants.API_CLEAN_SERVER_SHOPPING_CART + "?token=" + token, "{}", new OkHttpClientManager.ResultCallback<Return>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(Return response) {
                if (response.getCode() == 100) {
                }
            }
        });
    }

    /**
     * Returns false when logged in with a token. Otherwise it shows the login dialog and returns
     * true, so a caller should stop when it gets true.
     */
    public boolean needsLogin() {
        boolean loginNeeded = false;
        if (isLogin && !TextUtils.isEmpty(token)) {
            loginNeeded = false;
        } else {
            initLoginDialog();
            loginNeeded = true;
        }
        return loginNeeded;
    }

    /**
     * Returns true and shows a non-cancelable prompt with addressTip when there are no addresses.
     * The dialog's confirm button opens the add-address screen; it returns false when at least one
     * address is loaded.
     */
    public boolean needsAddress() {
        boolean addressMissing = false;
        if (userAddresses == null || userAddresses.size() == 0) {
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
            dialog.setTitle("提示");
            dialog.setMessage(addressTip);
            dialog.setCancelable(false);
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    startActivity(new Intent(MainActivity.this, AddUserAddressActivity.class));
                }
            });


            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            addressMissing = true;
        }
        return addressMissing;
    }

    /**
     * Returns 0 for products not in the cart, so the cart map does not need an entry for every
     * listed product.
     */
    public int getSelectedItemCountById(int id) {
        GoodsItem inCart = selectedList.get(id);
        return inCart == null ? 0 : inCart.getProductInCart();
    }

    /**
     * Increments by reading the count from the cart entry and writing it onto the passed item,
     * which then replaces the entry. For example, a cart entry of id 5 with quantity 2 makes the
     * passed item quantity 3. The server receives that absolute count, not a +1 delta.
     */
    public void add(GoodsItem item, boolean refreshGoodList) {
        GoodsItem inCart = selectedList.get(item.getId());
        if (inCart == null) {
            item.setProductInCart(1);
            selectedList.append(item.getId(), item);
        } else {
            int num = inCart.getProductInCart();
            num = num + 1;
            item.setProductInCart(num);
            selectedList.append(item.getId(), item);
        }
        setGoodsNumToService(item);
        update(refreshGoodList);
    }


    /**
     * A quantity below 2 removes the entry and sets the item to 0, so the server is sent count 0.
     * Otherwise the count drops by one, for example 3 to 2. If the product is not in the cart, the
     * item's own current count is still sent to the server.
     */
    public void remove(GoodsItem item, boolean refreshGoodList) {
        GoodsItem inCart = selectedList.get(item.getId());
        if (inCart != null) {
            if (inCart.getProductInCart() < 2) {
                selectedList.remove(item.getId());
                item.setProductInCart(0);
            } else {
                int num = inCart.getProductInCart();
                num = num - 1;
                item.setProductInCart(num);
                selectedList.append(item.getId(), item);
            }
        }
        setGoodsNumToService(item);
        update(refreshGoodList);
    }

    /**
     * Sums quantities and quantity times the first SKU's sale price. For example, 2 × 12.5 + 1 × 3
     * gives 28.0, which nf formats in the default currency with at most two decimals. An item
     * whose first SKU is null adds to the count but not the price. refreshGoodList only controls
     * the goods list refresh; the cart and category adapters are notified every time.
     */
    private void update(boolean refreshGoodList) {
        int totalNum = 0;
        double totalPrice = 0.0d;
        int size = selectedList.size();
        for (int i = 0; i < size; i++) {
            GoodsItem item = selectedList.valueAt(i);
            int num = item.getProductInCart();
            totalNum += num;
            if (item.getSKUInfo().get(0) != null) {
                totalPrice += num * item.getSKUInfo().get(0).getSalePrice();
            }
        }
        // The empty-cart text depends on the total price, not the count, so a cart whose items all
        // cost 0 still shows the empty text.
        if (totalPrice == 0.0d) {
            tvShopCartPrice.setText("购物车为空");
            tvShopCartPrice.setTextColor(getResources().getColor(R.color.app_fourth_word));
        } else {
            tvShopCartPrice.setText(nf.format(totalPrice));
            tvShopCartPrice.setTextColor(getResources().getColor(R.color.app_red_word));
        }
        if (totalNum < 1) {
            tvShopCartNum.setVisibility(View.GONE);
        } else {
            tvShopCartNum.setVisibility(View.VISIBLE);
        }
        tvShopCartNum.setText(String.valueOf(totalNum));

        if (mAllGoodsListAdapter != null && refreshGoodList) {
            mAllGoodsListAdapter.notifyDataSetChanged();
        }
        if (mShopCartAdapter != null) {
            mShopCartAdapter.notifyDataSetChanged();
        }
        if (mGoodsTypeListAdapter != null) {
            mGoodsTypeListAdapter.notifyDataSetChanged();
        }
        // An emptied cart closes the open sheet, so the sheet is never left showing with no items.
        if (bottomSheetLayout.isSheetShowing() && selectedList.size() < 1) {
            bottomSheetLayout.dismissSheet();
        }
    }

    /**
     * 增加商品至购物接口
     * 参数：
     *      "token": "",
     "skuId": 0,
     "skuCode": "",
     "count": 0
     */
    private void setGoodsNumToService(GoodsItem item) {
        // Sends the first SKU's id and code with the item's absolute quantity. The request goes
        // out only with a login and a token; the log line leaves out the token. A failed request
        // is only logged, and the local cart keeps its new count.
        List<SKUGoodsItem> skuInfo = item.getSKUInfo();
        SKUGoodsItem skuGoodsItem = skuInfo.get(0);
        Log.e("111","MainActivity-----增加产品至购物接口:http://api.watershop.example/ShopPingCart/EditShoppingCarts" +
                String.format("?skuId=%s&skuCode=%s&count=%s",skuGoodsItem.getId(),skuGoodsItem.getSkuCode(),item.getProductInCart())
        );
        if(isLogin && !TextUtils.isEmpty(token)){
            OkHttpClientManager.postAsyn(Constants.API_SET_GOODS_TO_SHOPPING_CART +
                            String.format("?token=%s&skuId=%s&skuCode=%s&count=%s",token,skuGoodsItem.getId(),skuGoodsItem.getSkuCode(),item.getProductInCart())
                    , "{}", new OkHttpClientManager.ResultCallback<Return>() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.e("111","MainActivity-----添加产品至购物车失败："+e.toString());
                }

                @Override
                public void onResponse(Return response) {
                    if (response.getCode() == 100) {
                        Log.e("111","MainActivity-----添加产品至购物车成功");
                    }
                }
            });
        }
    }

    /**
     * Loads banner pages with Glide. Each path is cast to String, which matches the URL list that
     * setBannerDisplay passes in.
     */
    private class GlideImageLoader implements ImageLoaderInterface {

        @Override
        public void displayImage(Context context, Object path, View imageView) {
            Glide.with(context)
                    .load((String) path)
                    .into((ImageView) imageView);
        }
        @Override
        public View createImageView(Context context) {
            return null;
        }
    }

    /**
     * Flies v from startLocation toward the cart icon in a fresh full-window overlay. v must not
     * already have a parent, because addView rejects a view that has one. Horizontal motion is
     * linear and ends 40 px from the window's left edge; vertical motion accelerates down to the
     * cart icon's y. For a start of (600, 300) and a cart at y 1800, the view moves -560 px on x
     * and 1500 px on y over 400 ms.
     */
    public void setAnim(final View v, int[] startLocation) {
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);
        // Sets the margins after addView; setting new layout params makes the layer lay v out
        // again at the start position.
        View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
        int[] endLocation = new int[2];
        imgCart.getLocationInWindow(endLocation);
        int endX = 0 - startLocation[0] + 40;
        int endY = endLocation[1] - startLocation[1];
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationY.setFillAfter(true);
        AnimationSet set = new AnimationSet(false);
        // fillAfter is off for the set, so the view would snap back at the end, but onAnimationEnd
        // hides it and removes its layer first.
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(400);// 动画的执行时间
        view.startAnimation(set);
//动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                // The parent is the overlay that createAnimLayout added to the decor view. Posting
                // the removal runs it after the current animation callback returns, and each
                // animation removes only its own layer.
                final View layer = (View) v.getParent();
                layer.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getWindow().getDecorView()).removeView(layer);
                    }
                });
            }
        });
    }

    /**
     * @Description: 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // Adds a transparent, window-sized LinearLayout to the decor view, so animated views draw
        // above the whole activity content. Each call adds a new layer; setAnim's end callback
        // removes it.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE - 1);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * @Description: 设置View在动画层中的位置
     */
    private View addViewToAnimLayout(final ViewGroup parent, final View view,
                                     int[] location) {
        // Places the view at the given window coordinates by using them as the left and top
        // margins inside the vertical LinearLayout layer, and returns the same view.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }
}
