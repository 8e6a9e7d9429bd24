/*
 * String constants shared across the app. They are server endpoint URLs made by appending paths to
 * one base address, key names for SharedPreferences, an app id, a jump key, a user-facing network
 * error text, and two absolute product URLs. Callers such as the company registration fragment
 * append query strings to the endpoint constants and post to them. None of these fields holds
 * state, so reading them needs no particular call order. The one exception is that the base
 * address is fixed the first time the class is initialized.
 */
package com.melvolor.watershopclient.constant;

public class Constants {
	/**
	 * Base address for every API_ endpoint below. It comes from the JVM system property WEB_URL,
	 * with the default used when the property is unset. Because it comes from a method call, it is
	 * not a compile-time constant, and it is read once, when the class initializes.
	 */
	public static final String WEB_URL = System.getProperty("WEB_URL", "http://api.shop-service.example");

	/**
	 * Each endpoint is concatenated during class initialization, so setting the WEB_URL property
	 * after Constants is first touched does not change any of them. Callers add their own query
	 * strings: for example, checkCode in the registration fragment appends
	 * "?mobile=...&smsVerifyCode=..." to API_VERIFY_SMS_CODE.
	 */
	public static final String API_GET_VERIFY_CODE = WEB_URL + "/Base/SendSmsVerifyCode";// 获取验证码接口
    public static final String API_GET_PIC_CODE = WEB_URL + "/Base/GetVerifyCode";// 获取图片验证码接口
    public static final String API_VERIFY_SMS_CODE = WEB_URL + "/Base/ValidSmsVerifyCode";// 验证验证码接口
    public static final String API_VERIFY_PIC_CODE = WEB_URL + "/Base/ValidationVerifyCode";// 验证图片验证码接口
    public static final String API_REGISTER = WEB_URL + "/Member/Register";// 注册接口
    public static final String API_CREATE_CHARGE_ORDER = WEB_URL + "/Charge/Create";// 创建充值订单接口
    /**
     * The capital-account payment path and the general payment gateway path below are separate
     * endpoints on the same base address.
     */
    public static final String API_PAY_ORDERINFO_USE_CAPITAL = WEB_URL + "/Capital/Pay";// 资金账户支付接口
    public static final String API_PAY_ORDERINFO = WEB_URL + "/Payment/Gateway";//支付接口
    public static final String API_FORGET_PASSWORD = WEB_URL + "/Member/ForgetPassword";// 忘记密码接口
    public static final String API_SET_PASSWORD = WEB_URL + "/Member/SetPassword";// 设置密码接口
    public static final String API_LOGIN = WEB_URL + "/Member/Login";// 登录接口
    public static final String API_USER_SAVE = WEB_URL + "/Member/Update";// 保存用户信息接口
    public static final String API_GET_USER_INFO = WEB_URL + "/Member/Get";// 获取用户信息接口
    public static final String API_UPLOAD_PIC = WEB_URL + "/Upload/Pic";// 上传图片接口
    public static final String API_GET_USER_ALL_ADDRESS = WEB_URL + "/Member/ShippingAddress";// 获取用户所有地址接口
    public static final String API_SAVE_USER_ADDRESS = WEB_URL + "/Member/EditShippingAddress";// 保存用户地址信息接口
    public static final String API_DELETE_USER_ADDRESS = WEB_URL + "/Member/DelShippingAddress";// 删除用户地址接口
    public static final String API_SET_USER_DEFAULT_ADDRESS = WEB_URL + "/Member/SetDefaultShippingAddress";// 设置用户默认地址接口
    public static final String API_GET_SETTINGS = WEB_URL + "/Base/GetSiteSettings";// 网站配置
    public static final String API_GET_BANNER = WEB_URL +"/Base/GetHoemBanner";//首页BANNER
    public static final String API_GET_PRODUCT_CATEGORY = WEB_URL+"/Product/GetCategory"; // 获取商品类型接口
    public static final String API_GET_PRODUCT_BRAND = WEB_URL+"/Product/GetAllBrand"; // 获取商品品牌接口
    public static final String API_GET_HOT_SALE_PRODUCT = WEB_URL+"/Product/GetHotSale";
    public static final String API_GET_RECHARGE_LIST = WEB_URL+"/Marketing/GetBonusRule";//获取充值赠送规则
    public static final String API_GET_ACCOUNT_MONEY = WEB_URL+"/Capital/Get";//得到帐户余额
    public static final String API_GET_CATEGORYID_TO_PRODUCT =WEB_URL+"/Product/GetByBrandIdOrcategoryId";//搜索商品列表
    public static final String API_GET_PRODUCT_DETAIL = WEB_URL+"/Product/Detail";//得到商品详情
    public static final String API_GET_BONUS_LIST = WEB_URL+"/Marketing/GetUserBonus";//得到用户红包
    public static final String API_SUBMIT_ORDERINFO_TO_SERVER = WEB_URL+"/Order/Create";//提交订单信息到服务端
    public static final String API_GET_ORDER_DETAIL = WEB_URL+"/Order/Detail";//订单详情
    public static final String API_UPDATE_ORDERITEM_TO_SERVER = WEB_URL+"/Order/Update";//修改订单products
    public static final String API_GET_All_ORDER = WEB_URL+"/Order/Get";//获取用户所有订单
    public static final String API_SET_COMMENT_INFO = WEB_URL+"/Order/Comment";//提交评论信息
    public static final String API_GET_COMMENT_INFO = WEB_URL+"/Order/GetComment";//获取自己评论详情
    public static final String API_UPDATE_ORDERINFO_STATUS = WEB_URL+"/Order/State";//支付宝，微信，服务端订单处理
    public static final String API_GET_BONUS_LIST_FROM_ORDER_PRICE = WEB_URL+"/Get/AvailableBonus";//得到跟订单金额有关的红包
    public static final String API_GET_SHOP_LIST = WEB_URL+"/Shop/List";//获取商店列表
    public static final String API_GET_SHOP_DETAIL = WEB_URL+"/Order/Shop";//订单中的店铺信息
    /**
     * The path segment "ShopPingCart" is used exactly as written in these three cart endpoints.
     */
    public static final String API_GET_GOODS_FROM_SERVER_SHOPPING_CART = WEB_URL+"/ShopPingCart/GetMemberCart";//得到服务器端的购物车的值
    public static final String API_SET_GOODS_TO_SHOPPING_CART = WEB_URL+"/ShopPingCart/EditShoppingCarts";//修改服务器的购物车
    public static final String API_CLEAN_SERVER_SHOPPING_CART = WEB_URL+"/ShopPingCart/ClearMemberCart";//清空服务器的购物车

    public static final String API_GET_USE_DIRECTION =WEB_URL+"/Get/Agreement";//得到使用说明
    public static final String API_GET_GIVEAMOUNT =WEB_URL+"/Marketing/GiveAmount";// 获取充值面值对应的赠送金额
    
	/**
	 * Key names for values kept in SharedPreferences. After a successful registration, the
	 * registration fragment stores true under SP_LOGIN.
	 */
	public static final String SP_LOGIN = "login";// SharesPrefences中的key
	public static final String SP_USER = "user";
	public static final String SP_USER_TOKEN = "user_token";
	public static final String SP_COMMUNITY = "community";
	public static final String SP_SHOP_CART_GOODS = "shop_cart_goods";
	public static final String SP_LATITUDE = "latitude";
	public static final String SP_LONGITUDE = "longitude";

	public static final String WX_APP_ID = "YOUR_WX_APP_ID"; // 微信appid

	public static final String JUMP_ACTIVITY = "jump_activity";

	/**
	 * Shown as a toast when a request fails at the network level. The registration fragment uses
	 * it in the error callbacks of SMS-code verification, picture-code verification and SMS
	 * sending.
	 */
	public static final String NETWORK_ERROR_MSG = "读取数据时发生错误。请检查网络状态是否完好并且重新尝试。";// 网络请求失败时的提示

	/**
	 * These two URLs are absolute and do not build on WEB_URL, so the WEB_URL system property does
	 * not redirect them.
	 */
	public static final String GET_PRODUCT_LIST = "http://203.0.113.10:8081/course_api/wares/list";
	public static final String GET_PRODUCT_BRAND = "http://203.0.113.10:8081/course_api/category/list";

}
