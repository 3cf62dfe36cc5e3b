/*
 * Shows the coach login screen with a map that follows the device's position, and sends the
 * coach's credentials to the server. onCreate stores the push registration ID, opens the "Token"
 * preferences, sets up the map and location client, and then wires the form. Each location fix
 * updates the map and stores longitude and latitude strings, which LoginData later sends with the
 * phone number, the MD5-encoded password and the device ID. On a successful reply the token and
 * coach details are saved, and the account state string decides which screen opens next. The map
 * and location client follow the activity lifecycle through onResume, onPause and onDestroy.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.VersionInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.galdera.drivingcoach.Utils.JsonReply;
import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.MyApplication;
import com.galdera.drivingcoach.entity.LoginMessage;
import com.galdera.drivingcoach.entity.MD5Utils;
import com.galdera.drivingcoach.entity.ResultMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LoginActivity extends Activity {
	String Path = Webutils.WEB_URL;
	String NEWPATH = Webutils.NEW_WEB_URL;
	/**
	 * Appended to NEWPATH to form the URL the login button posts to.
	 */
	String LoginPath = "anyone/CoachLogin";
	String GetCoahPath = "Coach/jiaolianxiangq";
	/**
	 * Holds the last device ID read by getPhoneDeviceId, and stays empty if reading it throws.
	 */
	String phoneDeviceId = "";
	/**
	 * 注册
	 */
	TextView mTextViewRegist;
	/**
	 * 是否创建信息
	 */
	boolean Creatflag = false;
	/**
	 * Set to true by GetCoachInfo when the server answers with flag 1.
	 */
	boolean Creatflagdd = false;
	/**
	 * Filled from the "Token" preference by ReadSDToken just before GetCoachInfo sends it.
	 */
	String Token = "";
	/**
	 * Backed by the private "Token" preferences file, which holds the token, the phone number and
	 * the coachstate flag.
	 */
	SharedPreferences mPreferences;
	SharedPreferences.Editor mEditor;
	/**
	 * 忘记密码
	 */
	TextView mTextViewForGetPWd;
	/**
	 * 手机
	 */
	EditText mEditTextPhone;
	/**
	 * 密码
	 */
	EditText mEditTextPwd;
	/**
	 * 登陆
	 */
	Button mButtonLogin;
	/**
	 * 加载框
	 */
	private ProgressDialog progressBar;
	static Context mContext;// 当前的Activity
	/**
	 * Set by LoginData.onPostExecute. A reply's account state can choose the next screen only when
	 * its flag was 1.
	 */
	boolean loginOk = false;
	
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	// UI相关
		BitmapDescriptor mCurrentMarker;
		
		/**
		 * Cleared after the first location fix, so the map is centered once and not on every
		 * update.
		 */
		boolean isFirstLoc = true; // 是否首次定位
		/**
		 * Holds the latest fix as a decimal string, written by MyLocationListenner and sent with
		 * the login. It stays empty until the first fix arrives.
		 */
		String longitude = "";
		String latitude = "";
		
		private MyLocationConfiguration.LocationMode mCurrentMode;
		
		LocationClient mLocClient;
		public MyLocationListenner myListener = new MyLocationListenner();
		/**
		 * The last point tapped, long-pressed or double-tapped on the map. It is null until then,
		 * and updateMapState reports that case.
		 */
		private LatLng currentPt;
		private SDKReceiver mReceiver;

	/**
	 * 极光推送注册
	 */
	private String regisId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		mContext = this;
		// The push registration ID is put into LoginKey before the form exists, so that LoginData
		// can attach it to the request.
		regisId = JPushInterface.getRegistrationID(this);
		LoginKey.setRegistrationID(regisId);
		mPreferences = getSharedPreferences("Token", MODE_PRIVATE);
		mEditor = mPreferences.edit();
		// Map setup must run before init because it finds the map view and creates mLocClient,
		// which onResume starts.
		dingwei();
		init();// 初始化
	}
	
	
	private void dingwei() {
		// 获取百度地图sdk版本
		Log.d("tag", "欢迎使用百度地图Android SDK v" + VersionInfo.getApiVersion());
		
		//注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		// SDKReceiver gets only these three broadcast actions, and it just logs them.
		iFilter.addAction("permission check ok");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, iFilter);
		
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 地图初始化
		mMapView = (MapView)findViewById(R.id.Login_bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true,
				 mCurrentMarker));
		mBaiduMap.setMyLocationEnabled(true); // 开启定位图层
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("gcj02"); // 设置坐标类型
		// Asks for a new fix every 1000 ms once onResume starts the client. Each fix is delivered
		// to myListener.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		// 初始化点击事件监听
		initListener();
	}


private void initListener() {
	// 添加地图 touch 监听器
	BaiduMap.OnMapTouchListener listener = new BaiduMap.OnMapTouchListener() {

		@Override
		public void onTouch(MotionEvent event) {
		}
	};
	mBaiduMap.setOnMapTouchListener(listener);

	// Tap, long press and double tap each record the point and log it together with the current
	// map status.
	mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
		/**
		 * 地图单击事件回调函数
		 *
		 * @param point
		 *            点击的地理坐标
		 */
		public void onMapClick(LatLng point) {
			Log.d("tag", "单击");
			currentPt = point;
			updateMapState();
		}

		/**
		 * 地图内 Poi 单击事件回调函数
		 *
		 * @param poi
		 *            点击的 poi 信息
		 */
		public boolean onMapPoiClick(MapPoi poi) {
			return false;
		}
	});
	mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
		/**
		 * 地图长按事件监听回调函数
		 *
		 * @param point
		 *            长按的地理坐标
		 */
		public void onMapLongClick(LatLng point) {
			Log.d("tag", "长按");
			currentPt = point;
			updateMapState();
		}
	});
	mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
		/**
		 * 地图双击事件监听回调函数
		 *
		 * @param point
		 *            双击的地理坐标
		 */
		public void onMapDoubleClick(LatLng point) {
			Log.d("tag", "双击");
			currentPt = point;
			updateMapState();
		}
	});

	// All three status callbacks only log the current zoom, rotation and overlook through
	// updateMapState.
	mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
		/**
		 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
		 *
		 * @param status
		 *            地图状态改变开始时的地图状态
		 */
		public void onMapStatusChangeStart(MapStatus status) {
			updateMapState();
		}

		/**
		 * 地图状态变化中
		 *
		 * @param status
		 *            当前地图状态
		 */
		public void onMapStatusChange(MapStatus status) {
			updateMapState();
		}

		/**
		 * 地图状态改变结束
		 *
		 * @param status
		 *            地图状态改变结束后的地图状态
		 */
		public void onMapStatusChangeFinish(MapStatus status) {
			updateMapState();
		}
	});
	
	
}
@Override
protected void onPause() {
	// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
	mMapView.onPause();
	super.onPause();
}


@Override
protected void onResume() {
	// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
	mMapView.onResume();
	// Starts periodic location fixes each time the activity resumes.
	mLocClient.start();
	super.onResume();
}


@Override
protected void onDestroy() {
	super.onDestroy();
	// 取消注册 SDK 广播监听者
	unregisterReceiver(mReceiver);
	// activity 销毁时同时销毁地图控制器。
	mLocClient.stop();
	mBaiduMap.setMyLocationEnabled(false);
	mMapView.onDestroy();
	// Clearing the view makes MyLocationListenner drop any fix that arrives after destruction.
	mMapView = null;
}

/**
 * Builds a debug string from currentPt and the map status and writes it to the log. Nothing else
 * reads the string.
 */
private void updateMapState() {
	String state = "";
	if (currentPt == null) {
		state = "点击、长按、双击地图以获取经纬度和地图状态";
	} else {
		// %f prints six decimals. For example, a tap at 116.4, 39.9 gives ",当前经度： 116.400000
		// 当前纬度：39.900000".
		state = String.format(",当前经度： %f" + " " + "当前纬度：%f"+"",
				currentPt.longitude, currentPt.latitude);
	}
	state += "\n";
	MapStatus ms = mBaiduMap.getMapStatus();
	
	
	// Rotate and overlook are cast to int, so 12.7 degrees prints as 12. Zoom keeps one decimal,
	// for example 15.0.
	state += String.format(
			"zoom=%.1f rotate=%d overlook=%d",
			ms.zoom, (int) ms.rotate, (int) ms.overlook);
	Log.d("tag", state);	
}
	/**
	 * 初始化
	 */
	private void init() {
		// Views must be found before listeners are attached and saved data is filled in, because
		// both later steps use the fields set here.
		initRootViewFind();
		initRootViewEvent();
		initRootViewData();
	}

	/**
	 * 初始化FindViewByID
	 */
	private void initRootViewFind() {
		mTextViewForGetPWd = (TextView) findViewById(R.id.Login_FindPwd_TextView01);
		mTextViewRegist = (TextView) findViewById(R.id.Login_Regist_textView3);
		mEditTextPhone = (EditText) findViewById(R.id.Login_Phone_EditText);
		mEditTextPwd = (EditText) findViewById(R.id.Login_Pwd_EditText);
		mButtonLogin = (Button) findViewById(R.id.Login_button);
	}

	/**
	 * 初始化数据
	 */
	private void initRootViewData() {

		// Prefills the phone field from the "phone" key, which is written after a successful
		// login.
		String phone = mPreferences.getString("phone", "");
		mPreferences.getString("Pwd", "");

		
		if (!TextUtils.isEmpty(phone)){
				mEditTextPhone.setText(phone);
		}

	}

	/**
	 * 初始化事件
	 */
	private void initRootViewEvent() {
		// 忘记密码点击事件
		mTextViewForGetPWd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A valid number is passed on as the "Phone" extra, and this screen finishes.
				if (isMobileNO(mEditTextPhone.getText().toString())) {
					Intent intent1 = new Intent(mContext,
							ForGetPwdActivity.class);
					intent1.putExtra("Phone", mEditTextPhone.getText()
							.toString());
					startActivity(intent1);
					finish();
				} else {
					Toast.makeText(mContext, "请输入正确的账号格式", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// 注册点击事件
		mTextViewRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegistActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// 登录
		mButtonLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order: phone empty, password empty, phone format. A LoginData
				// task is started only when all three pass.
				if (!TextUtils.isEmpty(mEditTextPhone.getText().toString())) {

					if (!TextUtils.isEmpty(mEditTextPwd.getText().toString())) {
						if (isMobileNO(mEditTextPhone.getText().toString())) {
							LoginData data = new LoginData();
							data.execute(NEWPATH + LoginPath, null, null);
						} else {
							Toast.makeText(mContext, "手机格式不对！", Toast.LENGTH_SHORT)
									.show();
						}

					} else {
						Toast.makeText(mContext, "密码输入不能为空！", Toast.LENGTH_SHORT)
								.show();
					}

				} else {

					Toast.makeText(mContext, "手机输入不能为空！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	/**
	 * Requires exactly 11 digits. The first two digits must be 13, 14, 17 or 18 followed by any
	 * digit, or 15 followed by any digit except 4, and eight more digits come after that. For
	 * example, 13800000000 matches, while 15400000000 and the ten-digit 1380000000 do not.
	 */
	public boolean isMobileNO(String mobiles) {

		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}");

		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	/**
	 * 登陆
	 */
	class LoginData extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();// 取得HttpClient对象
			HttpPost httpPost = new HttpPost(params[0]);// 请求httpPost对象
			ArrayList<NameValuePair> namelist = new ArrayList<NameValuePair>();// 参数列表

			namelist.add(new BasicNameValuePair("cellPhone", mEditTextPhone
					.getText().toString()));
			// The password is sent as the MD5Utils encoding of the typed text, not as entered.
			namelist.add(new BasicNameValuePair("Password", MD5Utils
					.encode(mEditTextPwd.getText().toString())));
			// Empty strings are sent if no location fix has arrived yet.
			namelist.add(new BasicNameValuePair("coachLongitude", longitude+""));
			namelist.add(new BasicNameValuePair("coachlLatitude", latitude+""));
			namelist.add(new BasicNameValuePair("numbering", getPhoneDeviceId()+""));
			// registrationId is added only when the push SDK produced a non-empty ID.
			if (!TextUtils.isEmpty(LoginKey.getRegistrationID())) {
				namelist.add(new BasicNameValuePair("registrationId",LoginKey.getRegistrationID()));
			}

			HttpResponse httpResponse = null;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(namelist, "utf-8")); // 添加参数
				httpResponse = client.execute(httpPost); // 执行请求并获取返回对象
				// Any status other than 200 falls through to return null, which onPostExecute
				// reports as a network error.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {// 判断是否请求成功
					HttpEntity httpEntity = httpResponse.getEntity();// 获取返回的数据
					byte[] result1 = EntityUtils.toByteArray(httpEntity);// 取出应答字符串
					// 一定要在下面加.trim()
					String result = new String(result1).trim();
					// 应答中含有 Token，不写入日志
					Log.d("Regist", "response length=" + result.length());
					return result;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			} finally {
				// Runs on success and on failure alike, closing the client's connections after
				// each attempt.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressBar = new ProgressDialog(LoginActivity.this);
			progressBar.setMessage("正在加载中....");
			progressBar.show();
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar.dismiss();
			if (!TextUtils.isEmpty(result)) {

				Gson gson = new Gson();
				// A null parse result ends handling here, and this method shows no further
				// message.
				LoginMessage mLoginMessage = JsonReply.parse(mContext, gson, result, LoginMessage.class);
				if (mLoginMessage == null) {
					return;
				}

				// Only flag 1 saves the token and copies the coach fields into LoginKey. Any other
				// flag shows the server's message instead.
				if (mLoginMessage.getFlag() == 1) {
					SaveDate(mLoginMessage.getToken(),
							mEditTextPwd.getText().toString(), mEditTextPhone
									.getText().toString());
					LoginKey.setCoachImg(mLoginMessage.getCoachImg());
					LoginKey.setCoachId(mLoginMessage.getCoachId());
					LoginKey.setIsEnableButtonDrive(mLoginMessage
							.getIsEnableButtonDrive());
					LoginKey.setIsUseQrDriver(mLoginMessage.getIsUseQrDriver());
					LoginKey.setCoachName(mLoginMessage.getCoachName());
					LoginKey.setKey(mLoginMessage.getKey());
					loginOk = true;

				} else {
					loginOk = false;
					Toast.makeText(mContext, mLoginMessage.getMessage() + "",
							Toast.LENGTH_SHORT).show();
				}

				if (loginOk) {
					// The account state picks the next screen. "未填写" opens profile creation, "审核中"
					// opens the account info screen, "已开通" opens HomeActivity, and "已注销" only
					// shows a toast. Any other state leaves the user on this screen.
					if (mLoginMessage.getState().equals("未填写")) {


						mEditor.putString("phone", mEditTextPhone.getText().toString());
						// coachstate is stored as false for the first two states and as true only
						// for "已开通".
						mEditor.putBoolean("coachstate", false);
						mEditor.commit();
						Intent mIntent = new Intent(mContext,
								CoachInformationCreatActivity.class);
						startActivity(mIntent);
						finish();
					} else if (mLoginMessage.getState().equals("审核中")) {

						LoginKey.setIstijiao(true);
						mEditor.putString("phone", mEditTextPhone.getText().toString());
						mEditor.putBoolean("coachstate", false);
						mEditor.commit();
						Toast.makeText(mContext, "账号审核中", Toast.LENGTH_LONG).show();
						Intent mIntent = new Intent(mContext,
								AconntInFromationActivity.class);
						startActivity(mIntent);
						finish();
					}

					else if (mLoginMessage.getState().equals("已开通")) {
						
						LoginKey.setIstijiao(false);
						mEditor.putString("phone", mEditTextPhone.getText().toString());
						mEditor.putBoolean("coachstate", true);
						mEditor.commit();
						Intent mIntent = new Intent(mContext,
								HomeActivity.class);
						mIntent.putExtra("chekeds", true);
						startActivity(mIntent);
						finish();
					} else if (mLoginMessage.getState().equals("已注销")) {
						Toast.makeText(mContext, "您的账号已注销", Toast.LENGTH_SHORT)
								.show();
					}

				}

			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取教练信息
	 */
	class GetCoachInfo extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();// 取得HttpClient对象
			HttpPost httpPost = new HttpPost(params[0]);// 请求httpPost对象
			// Reloads Token from preferences so the request carries the value last saved by
			// SaveDate.
			ReadSDToken();
			ArrayList<NameValuePair> namelist = new ArrayList<NameValuePair>();// 参数列表
			Log.d("Regist", "Token present=" + !TextUtils.isEmpty(Token));
			namelist.add(new BasicNameValuePair("Token", Token));

			HttpResponse httpResponse = null;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(namelist, "utf-8")); // 添加参数
				httpResponse = client.execute(httpPost); // 执行请求并获取返回对象
				if (httpResponse.getStatusLine().getStatusCode() == 200) {// 判断是否请求成功
					HttpEntity httpEntity = httpResponse.getEntity();// 获取返回的数据
					byte[] result1 = EntityUtils.toByteArray(httpEntity);// 取出应答字符串
					// 一定要在下面加.trim()
					String result = new String(result1).trim();
					Log.d("Regist", result);
					return result;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage mResultMessage = gson.fromJson(result,
						ResultMessage.class);

				switch (mResultMessage.getFlag()) {
				case 1:
					Creatflagdd = true;
					Log.d("tag", Creatflagdd + "11");
					break;
				case 0:
					Log.d("tag", "33");
					break;

				case -1:
					Log.d("tag", "22");
					break;
				}

			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				Log.d("tag", "44");
			}
		}
	}

	/**
	 * 创建dialog1
	 */
	private void ShowDilaog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("亲!您的信息没有完善是否进入信息创建界面?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(mContext,
						CoachInformationCreatActivity.class);
				startActivity(i);

			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * 读取token
	 */
	private void ReadSDToken() {
		Token = mPreferences.getString("Token", "");

	}

	/**
	 * 存储token
	 */
	public void SaveDate(String token,String pwd,String phone) {
		mEditor.putString("Token", token);
		mEditor.remove("Pwd");
		mEditor.putString("Phone", phone);
		// commit writes synchronously, so the values are on disk before the next screen starts.
		mEditor.commit();
	}

	/**
	 * 唯一码
	 * 
	 * @return
	 */
	public String getPhoneDeviceId() {
		TelephonyManager telephonemanage = (TelephonyManager) getWindow()
				.getContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		// If reading the ID throws, the previous value is returned, which is empty at first.
		try {
			phoneDeviceId = telephonemanage.getDeviceId();
		} catch (Exception e) {
			Log.i("error", e.getMessage());

		}
		return phoneDeviceId;
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed and handed to MyApplication's exit. Repeated events
		// from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			MyApplication.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("permission check error")) {
				Log.d("tag", "error");
			} else if (action
					.equals("permission check ok")) {
				Log.d("tag", "OK");
			} else if (action
					.equals("network error")) {
				Log.d("tag", "ERROR");
			}
		}
	}
	/**
	 * Receives each location fix and pushes it to the map's location layer with a fixed direction
	 * of 100. It centers the map on the first fix and stores the coordinates for the login
	 * request.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location ) {
			// mMapView销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
		
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			// Stored after every fix, so the login sends the most recent position.
			longitude = String.valueOf(location.getLongitude());
			latitude = String.valueOf(location.getLatitude());
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
