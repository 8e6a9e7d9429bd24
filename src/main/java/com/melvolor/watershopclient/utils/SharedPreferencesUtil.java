/*
 * Static helpers that read and write one private SharedPreferences file, whose name is
 * SHARED_NAME. Every write opens an editor, puts one value and commits it synchronously. Every
 * read returns a fixed default when the key is absent. Objects such as the user, the cart and
 * keyword lists are stored as Gson JSON strings, and doubles are stored as their raw long bits.
 */
package com.melvolor.watershopclient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melvolor.watershopclient.model.GoodsItem;
import com.melvolor.watershopclient.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储辅助类
 * 
 */
public class SharedPreferencesUtil {

	/**
	 * Not final, so reassigning it sends all later reads and writes to a different preferences
	 * file.
	 */
	public static String SHARED_NAME = "config";

	/**
	 * The file is looked up by name on every call, and no instance is cached here.
	 */
	private static SharedPreferences newSharedPreferences(Context context) {
		return context.getSharedPreferences(SHARED_NAME,
				Context.MODE_PRIVATE);
	}

	// 移除指定键的数据
	public static void removeDataSharedPreferences(Context context, String key) {
		// commit() writes to disk synchronously on the calling thread, and its boolean result is
		// ignored.
		newSharedPreferences(context).edit().remove(key).commit();
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor mEditor = newSharedPreferences(context)
				.edit();
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public static String getString(Context context, String key) {
		// Defaults to "", so an absent key and a stored empty string read the same.
		return newSharedPreferences(context).getString(key, "");
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor mEditor = newSharedPreferences(context)
				.edit();
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public static int getInt(Context context, String key) {
		// The -1 default lets callers tell an absent key apart from stored non-negative values.
		return newSharedPreferences(context).getInt(key, -1);
	}
	/**
	 * Reads the same int store as getInt, but an absent key yields 0, so a counter can start from
	 * zero.
	 */
	public static int getFailPasswordInt(Context context, String key) {
		return newSharedPreferences(context).getInt(key, 0);
	}

	public static void putFailPasswordInt(Context context, String key,
			int value) {
		SharedPreferences.Editor mEditor = newSharedPreferences(context)
				.edit();
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor mEditor = newSharedPreferences(context)
				.edit();
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return newSharedPreferences(context).getBoolean(key, false);
	}

	public static void putFloat(Context context, String key, float value) {
		SharedPreferences.Editor mEditor = newSharedPreferences(context)
				.edit();
		mEditor.putFloat(key, value);
		mEditor.commit();
	}

	public static float getFloat(Context context, String key) {
		return newSharedPreferences(context).getFloat(key, 0f);
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences.Editor mEditor = newSharedPreferences(context)
				.edit();
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	public static long getLong(Context context, String key) {
		return newSharedPreferences(context).getLong(key, 0L);
	}


	/**
	 * 储存当前用户信息的方法
	 *
	 * @param context
	 * @param userInfo
	 */
	public static void setUserInfo(Context context, User userInfo) {
		SharedPreferences.Editor mEditor = newSharedPreferences(context)
				.edit();
		// The whole User is serialized to JSON under the key "user". Reading it back rebuilds a
		// new object, not the same instance.
		String user = new Gson().toJson(userInfo);
		mEditor.putString("user", user);
		mEditor.commit();
	}

	/**
	 * 读取用户信息
	 *
	 * @param context
	 * @return
	 */
	public static User getUserInfo(Context context) {
		String user = newSharedPreferences(context)
				.getString("user", null);
		// When nothing is stored, the default is null and Gson returns null for a null string, so
		// callers must handle a null User.
		return new Gson().fromJson(user, User.class);
	}

	/**
	 * 获取token信息
	 *
	 * @param context
	 * @return
	 */
	public static String getUserInfoToken(Context context) {
		// The token lives under its own key, separate from the serialized user JSON.
		return newSharedPreferences(context).getString("user_token",
				"");
	}

	/**
	 * 储存token信息的方法
	 *
	 * @param context
	 * @param userInfo_token
	 */
	public static void setUserInfoToken(Context context, String userInfo_token) {
		SharedPreferences.Editor mEditor = newSharedPreferences(context)
				.edit();
		mEditor.putString("user_token", userInfo_token);
		mEditor.commit();
	}

	public static void setKeyWordList(Context context, String key, ArrayList<String> keyWords){
		SharedPreferences.Editor mEditor = newSharedPreferences(context)
				.edit();

		// The list is saved as a JSON array string, and getKeyWordList returns that raw JSON, or
		// null, without parsing it.
		mEditor.putString(key, new Gson().toJson(keyWords));
		mEditor.commit();
	}

	public static String getKeyWordList(Context context, String key){
		return newSharedPreferences(context).getString(
				key, null);
	}

	public static void setShopCartGoods(Context context,List<GoodsItem> goodsItems) {
		SharedPreferences.Editor mEditor = newSharedPreferences(context).edit();
		String shopCartListStr = new Gson().toJson(goodsItems);
		mEditor.putString("shop_cart_goods",shopCartListStr);
		mEditor.commit();
	}

	public static List<GoodsItem> getShopCartGoods(Context context) {
		String shopCartListStr = newSharedPreferences(context).getString("shop_cart_goods",null);
		List<GoodsItem> goodsItemList = null;
		// A missing or empty string leaves the result null rather than an empty list.
		if (!TextUtils.isEmpty(shopCartListStr)) {
			// A TypeToken is needed because erasure hides the GoodsItem element type from a plain
			// List class.
			goodsItemList = new Gson().fromJson(shopCartListStr,new TypeToken<List<GoodsItem>>() {}.getType());
		}
		return goodsItemList;
	}

	public static void putLongitude(Context context, double value) {
		SharedPreferences.Editor mEditor = newSharedPreferences(context)
				.edit();
		// SharedPreferences has no double type, so the exact bit pattern is kept in a long. A
		// missing key gives 0L, which decodes to 0.0.
		mEditor.putLong("longitude", Double.doubleToLongBits(value));
		mEditor.commit();
	}

	public static double getLongitude(Context context) {
		return Double.longBitsToDouble(newSharedPreferences(context).getLong("longitude", 0L));
	}

	public static void putLatitude(Context context, double value) {
		SharedPreferences.Editor mEditor = newSharedPreferences(context)
				.edit();
		mEditor.putLong("latitude", Double.doubleToLongBits(value));
		mEditor.commit();
	}

	public static double getLatitude(Context context) {
		// Mirrors getLongitude: it decodes the stored bits, or 0.0 when the key is absent.
		return Double.longBitsToDouble(newSharedPreferences(context).getLong("latitude", 0L));
	}
}
