/*
 * Shows a settings screen whose rows open the about and feedback screens, offer a phone call, or
 * check for a newer app version. The version check is a chain. A click starts GENGXING, which
 * posts to the server off the main thread. On flag 1, its onPostExecute fills json3 and calls
 * checkVerson, which compares the server's version id with the installed versionName and sends a
 * message to mHandler. mHandler then shows either a toast or the update dialog, whose button reads
 * json3 again, so json3 must be set before either step runs.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdera.drivingcoach.Utils.JsonReply;
import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.entity.ResultMessage;
import com.galdera.drivingcoach.entity.UpdataRuanjian;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SystemMesActivity extends Activity {
	/**
	 * Message codes for mHandler; only CODE_UPDATE_DIALOG and CODE_ENTER_HOME have cases there, so
	 * any other code passes through with no effect.
	 */
	protected static final int CODE_UPDATE_DIALOG = 0;
	protected static final int CODE_URL_ERROR = 1;
	protected static final int CODE_NET_ERROR = 2;
	protected static final int CODE_JSON_ERROR = 3;
	protected static final int CODE_ENTER_HOME = 4;
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 延迟三秒
	private int mVersionCode;
	private String mVersionName;
	private String mDesc;
	private String mDownloadUrl;
	LinearLayout mLayoutAbout, mLinearLayoutidea, mLayoutCall,
			mLinearLayoutBanbengenxin;
	ImageView mImageViewleft;
	Context mContext;
	/**
	 * Stays null until GENGXING.onPostExecute parses it from a flag 1 reply; checkVerson and the
	 * update dialog's button both read it.
	 */
	UpdataRuanjian json3 = null;
	String phoneDeviceId = "";// 手机键值
	/**
	 * The version request goes to Path + banbenxdd.
	 */
	String Path = Webutils.WEB_URL;
	String banbenxdd = "Coach/banbenx";
	SharedPreferences mPreferences;// 版本显示
	TextView mTextViewBanbenxianshi;// 本版显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_system_mes);
		mContext = this;
		init();
	};

	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}

	private void initRootViewFind() {
		mLayoutAbout = (LinearLayout) findViewById(R.id.System_layout01);
		mLinearLayoutidea = (LinearLayout) findViewById(R.id.System_layout02);
		mImageViewleft = (ImageView) findViewById(R.id.System_left_imgageView01);
		mLayoutCall = (LinearLayout) findViewById(R.id.System_layout_call);
		mLinearLayoutBanbengenxin = (LinearLayout) findViewById(R.id.System_layout_banbengengxin);
		mImageViewleft = (ImageView) findViewById(R.id.System_left_imgageView01);
		mTextViewBanbenxianshi = (TextView) findViewById(R.id.System_Textview_banbenxianshi);
	}

	/**
	 * 初始化数据
	 */
	private void initRootViewData() {
		// Shows the stored "versionid" string; getString returns the "" default when the key is
		// absent, leaving the label blank.
		mPreferences = getSharedPreferences("Token", MODE_PRIVATE);
		if (mPreferences.getString("versionid", "") != null) {
			mTextViewBanbenxianshi.setText(mPreferences.getString("versionid",
					""));
		}
	}

	/**
	 * 初始化事件
	 */
	private void initRootViewEvent() {
		// One listener serves all five clickable views and branches on the view id; the about and
		// feedback rows finish this screen after starting the next one, while the call and version
		// rows keep it open.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.System_layout01:
					Intent intent = new Intent(mContext, AboutUsActivity.class);
					startActivity(intent);
					finish();
					break;
				case R.id.System_layout02:
					Intent intent1 = new Intent(mContext,
							FeedBackActivity.class);
					startActivity(intent1);
					finish();
					break;
				case R.id.System_left_imgageView01:
					finish();
					break;
				case R.id.System_layout_call:
					FindCall();
					break;
				case R.id.System_layout_banbengengxin:
					// A fresh task is built on each click because an AsyncTask instance can be
					// executed only once; doInBackground reads only params[0], the full URL.
					GENGXING gengxingData = new GENGXING();
					gengxingData.execute(Path + banbenxdd, null, null);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, SPLASH_DISPLAY_LENGHT);
					// These run right after the task starts, not after it finishes; their return
					// values are dropped here, so they only print the installed version.
					getVersionName();
					getVersionCode();
					break;
				default:
					break;
				}
			}

		};
		mImageViewleft.setOnClickListener(listener);
		mLayoutAbout.setOnClickListener(listener);
		mLinearLayoutidea.setOnClickListener(listener);
		mLayoutCall.setOnClickListener(listener);
		mLinearLayoutBanbengenxin.setOnClickListener(listener);
	};

	/**
	 * 判断返回键
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens HomeActivity with extra "check" = 4 and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intentd = new Intent(mContext, HomeActivity.class);
			intentd.putExtra("check", 4);
			startActivity(intentd);
			finish();
		}
		// Returns false for every key, back included, so none is reported as consumed here.
		return false;
	}

	// 判断是否打电话
	private void FindCall() {
		// Asks before dialing; the positive button fires an ACTION_CALL intent for the number
		// shown, and the negative button only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("是否呼叫:0000-1234567");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 打电话
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:0000-1234567"));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		// 显示
		builder.create().show();
	}

	// 获取版本名
	private String getVersionName() {
		// Returns the installed versionName, or "" when the package lookup throws; checkVerson
		// compares this string with the server's id.
		PackageManager pm = getPackageManager();
		String versionName = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
			System.out.println("versionName=" + versionName + ";versionCode="
					+ versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;

	}

	// 获取本地的版本号
	private int getVersionCode() {
		// Returns the installed versionCode, or -1 when the lookup throws NameNotFoundException.
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			int versionCode = packInfo.versionCode;
			Log.d("qqq", "versionCode=" + versionCode);
			return versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

	// 检测是否需要更新
	private void checkVerson() {
		System.currentTimeMillis();
		Message mes = Message.obtain();
		// Plain string equality decides the result: "1.2" against "1.2" gives CODE_ENTER_HOME and
		// a toast, while "1.2" against "1.2.0", or against "" from a failed lookup, gives
		// CODE_UPDATE_DIALOG.
		if (json3.getVersionid().equals(String.valueOf(getVersionName()))) {
			// 提示已是最新版本
			mes.what = CODE_ENTER_HOME;
		} else {
			// 弹出提示对话框,进行更新
			mes.what = CODE_UPDATE_DIALOG;
		}
		mHandler.sendMessage(mes);
	}

	/**
	 * 弹出对话框，让用户选择是否更新
	 */

	protected void showUpdateDailog() {
		// The positive button opens json3's download address with ACTION_VIEW, leaving the
		// download to whatever app handles that URI.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否确定更新到最新版本");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 下载地址
				Uri uri = Uri.parse(json3.getDownloadAddress());
				// 系统应用----浏览器
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.show();
	}

	/**
	 * Built while the activity is constructed, so it handles messages on that thread's looper; in
	 * this class, checkVerson is what posts to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_UPDATE_DIALOG:
				showUpdateDailog();
				break;
			case CODE_ENTER_HOME:
				Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 获取手机 键值
	 */
	public String getPhoneDeviceId() {

		// Returns the device id, or the field's earlier value (initially "") if getDeviceId
		// throws; the exception is only logged.
		TelephonyManager telephonemanage = (TelephonyManager) getWindow()
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			phoneDeviceId = telephonemanage.getDeviceId();
		} catch (Exception e) {
			Log.i("error", e.getMessage());
		}
		return phoneDeviceId;
	}

	/**
	 * Holds the last trimmed response body and is written on the background thread.
	 */
	private String ResultRigist = "";

	/**
	 * 检查版本更新
	 */
	class GENGXING extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Posts an empty UTF-8 form to params[0]; only a 200 status returns a body, while any
			// other status or a caught exception yields null.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			try {

				httpPost.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					byte[] byteArray = EntityUtils.toByteArray(entity);
					// new String(byte[]) decodes with the platform default charset, and trim
					// strips surrounding whitespace before JSON parsing.
					ResultRigist = new String(byteArray).trim();
					Log.d("aaa", ResultRigist);
					return ResultRigist;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The client is created per call and shut down here on every path, after the body
				// has been read.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty result means the request failed or returned nothing, and it is
			// reported as a network error toast.
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage json = JsonReply.parse(mContext, gson, result, ResultMessage.class);
				if (json == null) {
					return;
				}
				// Flag -1 and unknown flags are only logged and flag 0 does nothing; only flag 1
				// carries a version record in its message string that continues the check.
				if (json.getFlag() == -1) {
					Log.d("aaa", "Tokan无效");
				} else if (json.getFlag() == 1) {
					// /解析json数据
					json3 = gson.fromJson(json.getMessage(),
							UpdataRuanjian.class);
					checkVerson();
				} else if (json.getFlag() == 0) {

				} else {
					Log.d("aaa", "报名失败");

				}
			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
