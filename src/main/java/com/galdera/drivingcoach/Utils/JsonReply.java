/*
 * Wraps Gson.fromJson for replies that may not be JSON; the caller must check for null before
 * using the result. A null or empty result also gives null, but without the toast.
 */
package com.galdera.drivingcoach.Utils;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 解析服务器应答；应答不是JSON（如网关的错误页）时提示“网络异常”并返回null
 */
public class JsonReply {

	public static <T> T parse(Context context, Gson gson, String result, Class<T> cls) {
		try {
			return gson.fromJson(result, cls);
		} catch (JsonSyntaxException e) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			return null;
		}
	}
}
