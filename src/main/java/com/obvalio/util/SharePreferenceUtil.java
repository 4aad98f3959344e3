package com.obvalio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	private static final String FILE_NAME = "shop_config";

	public static String getStringValue(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static void putStringValue(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}
}
