/*
 * Lets the user pick an address by searching points of interest with the AMap search SDK and
 * returning the tapped result to the caller. A one-shot location fix and each finished camera move
 * store a centre in latlng and run a 5000-metre bounded search around it. Typed text hides the map
 * and runs an unbounded keyword search instead. Every search refills the single shared data list,
 * which backs both result lists, and refreshes whichever list is visible. Tapping a row sets
 * RESULT_OK with a POIAddress extra under "poiAddress" and finishes.
 */
package com.melvolor.watershopclient.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.adapter.POIAddressAdapter;
import com.melvolor.watershopclient.model.POIAddress;
import com.melvolor.watershopclient.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 从高德地图中查找地址
 */
public class SearchAddressFromGDActivity extends AppCompatActivity implements AMap.OnCameraChangeListener,LocationSource, PoiSearch.OnPoiSearchListener, View.OnClickListener {
    private MapView mapView;
    private RecyclerView mNearbyRecyclerView;
    /**
     * Keyword results; shown only while the search box holds text, while mNearbyRecyclerView holds
     * results around the map centre.
     */
    private RecyclerView mSearchPoiAddressRecyclerVsiew;
    private AMap aMap;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明定位回调监听器
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Fixes are ignored until the map has called activate, because mListener is only set
            // there; a null fix is ignored as well.
            if(mListener != null && location != null) {
                // Error code 0 marks a usable fix: the location dot moves, latlng takes the fix,
                // the camera animates to zoom 16 over 1000 ms, and an empty-keyword search runs
                // around the fix.
                if (location.getErrorCode() == 0) {
                    mListener.onLocationChanged(location);// 显示系统小蓝点
                    latlng = new LatLng(location.getLatitude(), location.getLongitude());
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16), 1000, null);
                    doSearchQuery("", true);
                } else {
                    // A failed fix is only logged, so the camera, latlng and the lists keep their
                    // previous state.
                    String errText = "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo();
                    Log.e("111", errText);
                }
            }
        }
    };
    /**
     * Centre for bounded searches, written by each good fix and each finished camera move; it must
     * be non-null before doSearchQuery runs with isOnMap true.
     */
    private LatLng latlng;
    private PoiSearch.Query query;
    /**
     * Replaced on every doSearchQuery, so at most one search at a time has this activity as its
     * listener.
     */
    private PoiSearch poiSearch;
    /**
     * One list instance shared by both adapters; onPoiSearched clears and refills it in place, so
     * the adapters keep pointing at it and only need notifyDataSetChanged.
     */
    private ArrayList<POIAddress> data;
    /**
     * Set by activate and cleared by deactivate; while it is null, location fixes are dropped.
     */
    private OnLocationChangedListener mListener;
    private POIAddressAdapter mNearbyAddressAdapter;
    private POIAddressAdapter mSearchAddressAdapter;
    private LinearLayout llClose;
    private TextView tvSubmit;
    private EditText etPoiSearchAddress;
    private LinearLayout llMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address_from_gd);
        // Created before any search can start, because onPoiSearched writes into it without
        // creating it.
        data = new ArrayList<>();
        mapView = (MapView) findViewById(R.id.map_view);
        // The MapView must receive onCreate with the saved state before initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        mNearbyRecyclerView = (RecyclerView) findViewById(R.id.nearby_address_recycleView);
        mSearchPoiAddressRecyclerVsiew = (RecyclerView) findViewById(R.id.search_poi_address_recyclerVsiew);
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        llMap = (LinearLayout) findViewById(R.id.ll_map);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        etPoiSearchAddress = (EditText) findViewById(R.id.et_search_address);
        MyTextWatcher myTextWatcher = new MyTextWatcher();
        etPoiSearchAddress.addTextChangedListener(myTextWatcher);
        etPoiSearchAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                // Searches on the keyboard's search action or on an Enter key event; event is null
                // for plain editor actions, hence the null check. Unlike the submit button, this
                // path does not reject an empty string.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String strAddress = etPoiSearchAddress.getText().toString().trim();
                    doSearchQuery(strAddress, false);
                    // Returning true consumes the action; other actions fall through to the
                    // default handling.
                    isHandled = true;
                }
                return isHandled;
            }
        });
        initListener();
        // Runs after all views are bound, since setUpMap and the listeners use mapView and the
        // fields above.
        initMap();
    }

    private void initListener() {
        tvSubmit.setOnClickListener(this);
        llClose.setOnClickListener(this);
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Guards against setting up the map and location client a second time.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnCameraChangeListener(this);
            setUpMap();
        }
    }

    //初始化定位并设置地图定位层
    private void setUpMap() {
        // The client is created once and then reused by activate, the lifecycle methods and the
        // text watcher, which all assume it is non-null.
        if(locationClient == null){
            //初始化定位
            locationClient = new AMapLocationClient(getApplicationContext());
            //初始化定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            locationClient.setLocationListener(locationListener);
            //只是为了获取当前位置，所以设置为单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //给定位客户端设置定位参数
            locationClient.setLocationOption(mLocationOption);
            //启动定位
            locationClient.startLocation();
        }
        // The location layer uses a custom icon, and setLocationSource(this) makes the map call
        // activate and deactivate, which feed fixes into the layer.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_cart));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state is saved alongside the activity state so mapView.onCreate can restore it.
        mapView.onSaveInstanceState(outState);
    }

    //-----------------------------以下为生命周期函数--------------------
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume requests a new fix, so returning to the screen recentres the map and reruns
        // the nearby search once mListener is set.
        locationClient.startLocation();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location stops while the screen is hidden; onResume starts it again.
        locationClient.stopLocation();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is released first, then the map view.
        locationClient.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 地图移动中
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 地图移动结束
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The new centre replaces latlng; clear removes the old marker so exactly one marker shows
        // the point being searched around.
        latlng = cameraPosition.target;
        aMap.clear();
        aMap.addMarker(new MarkerOptions().position(latlng));
        doSearchQuery("", true);
    }

    /**
     * 搜索附近地址
     */
    private void doSearchQuery(String keyWord, boolean isOnMap) {
        // Always page 0, so at most the first 10 matches are shown and no later page is ever
        // requested.
        int currentPage = 0;
         // Results are limited to five place categories and one fixed city; nearby searches pass
         // an empty keyword and rely on the bound instead.
         query = new PoiSearch.Query(keyWord, "商务住宅|公司企业|政府机构及社会团体|科教文化服务|餐饮服务", "上海市");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查询页码
        // The previous search's answer is dropped, so a late one can't replace newer results.
        if (poiSearch != null) {
            poiSearch.setOnPoiSearchListener(null);
        }
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Only map-driven searches are bounded, to a 5000-metre circle around latlng; keyword
        // searches cover the whole city.
        if (isOnMap) {
            aMap.setOnMapClickListener(null);
            LatLonPoint lp = new LatLonPoint(latlng.latitude, latlng.longitude);
            int searchBound = 5000;//搜索范围（米）
            poiSearch.setBound(new PoiSearch.SearchBound(lp, searchBound, true));
        }
        // The search runs asynchronously and reports back to onPoiSearched on this activity.
        poiSearch.searchPOIAsyn();
    }

    //定位资源激活的时候回调
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Storing the listener lets later fixes move the location dot; the client already exists
        // because setUpMap creates it before enabling the location layer.
        mListener = onLocationChangedListener;
        locationClient.startLocation();
    }

    //定位资源关闭的时候回调
    @Override
    public void deactivate() {
        // This drops the listener and stops the client; the client is kept for activate, the
        // lifecycle and the text watcher, and destroyed in onDestroy.
        mListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * PoiSearch.OnPoiSearchListener 回调接口
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Any other result code, or a null result, leaves data and both lists unchanged.
        if (rCode == 1000 && poiResult != null) {
            // Cleared in place rather than replaced, because both adapters hold this same list.
            if(data!=null&&data.size()>0) {
                data.clear();
            }
            ArrayList<PoiItem> items = poiResult.getPois();
            // Each PoiItem becomes a POIAddress built from longitude first, then latitude, title,
            // snippet, district, city and province.
            for (PoiItem item : items) {
                LatLonPoint llp = item.getLatLonPoint();
                data.add(new POIAddress(llp.getLongitude(), llp.getLatitude(), item.getTitle(), item.getSnippet(), item.getAdName(), item.getCityName(), item.getProvinceName()));
            }
            // Only the visible list is refreshed; its adapter is created on its first results. For
            // example, the first nearby results create the nearby adapter, and the first keyword
            // results after typing create the search adapter.
            if (data != null && mNearbyRecyclerView.getVisibility() == View.VISIBLE) {
                mNearbyRecyclerView.setVisibility(View.VISIBLE);
                if(mNearbyAddressAdapter == null){
                    mNearbyAddressAdapter = new POIAddressAdapter(data, this);
                    mNearbyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                    mNearbyRecyclerView.setAdapter(mNearbyAddressAdapter);
                    mNearbyAddressAdapter.setOnItemClickListener(new POIAddressAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The position indexes the shared list, so a tap returns the entry
                            // that is in the list at that moment.
                            POIAddress poiAddress = data.get(position);
                            Intent intent = new Intent();
                            intent.putExtra("poiAddress", poiAddress);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }else{
                    mNearbyAddressAdapter.notifyDataSetChanged();
                }
            }
            if (data != null && mSearchPoiAddressRecyclerVsiew.getVisibility() == View.VISIBLE) {
                mSearchPoiAddressRecyclerVsiew.setVisibility(View.VISIBLE);
                if(mSearchAddressAdapter == null) {
                    mSearchAddressAdapter = new POIAddressAdapter(data, this);
                    mSearchPoiAddressRecyclerVsiew.setLayoutManager(new LinearLayoutManager(this));
                    mSearchPoiAddressRecyclerVsiew.setAdapter(mSearchAddressAdapter);
                    mSearchAddressAdapter.setOnItemClickListener(new POIAddressAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            POIAddress poiAddress = data.get(position);
                            Intent intent = new Intent();
                            intent.putExtra("poiAddress", poiAddress);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else{
                    mSearchAddressAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Closing finishes without calling setResult, so the caller receives RESULT_CANCELED.
        switch (v.getId()){
            case R.id.ll_menu_close:
                finish();
                break;
            case R.id.tv_submit:
                String strAddress = etPoiSearchAddress.getText().toString().trim();
                // Blank or whitespace-only text shows a toast and starts no search.
                if(TextUtils.isEmpty(strAddress)){
                    ToastUtil.showShort(this, "地址不能为空！");
                }else{
                    doSearchQuery(strAddress, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在edittext中根据查询的POI地址信息输入
     */
    class MyTextWatcher implements TextWatcher {
        /**
         * Only afterTextChanged acts; the other two callbacks are required by TextWatcher.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means whitespace-only text counts as empty and returns the screen to map
            // mode.
            String keyWord = s.toString().trim();
            // Clearing the text returns to map mode: the map and nearby list come back and
            // location restarts, and a pending keyword search is dropped. Any other text hides the
            // map, stops location and searches the city on every change. Both lists show the shared
            // data, so the one shown is told that it may have changed while hidden.
            if (TextUtils.isEmpty(keyWord)) {
                llMap.setVisibility(View.VISIBLE);
                locationClient.startLocation();
                if (poiSearch != null) {
                    poiSearch.setOnPoiSearchListener(null);
                }
                mSearchPoiAddressRecyclerVsiew.setVisibility(View.GONE);
                mNearbyRecyclerView.setVisibility(View.VISIBLE);
                if (mNearbyAddressAdapter != null) {
                    mNearbyAddressAdapter.notifyDataSetChanged();
                }
            } else {
                mNearbyRecyclerView.setVisibility(View.GONE);
                mSearchPoiAddressRecyclerVsiew.setVisibility(View.VISIBLE);
                if (mSearchAddressAdapter != null) {
                    mSearchAddressAdapter.notifyDataSetChanged();
                }
                llMap.setVisibility(View.GONE);
                locationClient.stopLocation();
                // A new unbounded search starts on every edit, and each one detaches the previous
                // search's listener.
                doSearchQuery(keyWord,false);
            }
        }

    }
}
