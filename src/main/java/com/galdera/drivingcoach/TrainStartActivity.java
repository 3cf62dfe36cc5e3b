/*
 * Runs one booked driving session for a coach. It shows the booking details and the session log,
 * tracks the coach on a map, and sends start, pause, resume and end actions to the server. The
 * location listener writes each fix into LoginKey, and the action tasks read the coach's
 * coordinates back from there. Each action has a plain signed POST task and a QR variant. In QR
 * mode a click stores the action in LoginKey, opens the scanner and finishes this screen, and
 * onResume later replays the stored action. After a successful action, GetDriverState and
 * DriverRecordData fetch the state and log again; GetDriverState alone sets the button layout and
 * the Start, Pause, Restart and EndddsTATE flags that later clicks test.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.galdera.drivingcoach.TabHost.MipcaActivityCapture;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.entity.DriverRecordMessage;
import com.galdera.drivingcoach.entity.MSDriverInfoMessage;
import com.galdera.drivingcoach.entity.ResultMessage;
import com.galdera.drivingcoach.entity.TarinState;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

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

/**
 * 开始练车界面
 */
public class TrainStartActivity extends Activity {
	/**
	 * Student coordinates, copied from LoginKey in onResume just before a QR task runs, and sent
	 * as studentLongitude and studentlLatitude by all four QR tasks.
	 */
	String studentLatitude;
	String studentLongitude;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Registered in dingwei and unregistered in onDestroy, so each registration has a matching
	 * release.
	 */
	private SDKReceiver mReceiver; // 自定义地图SDK key认证广播接收器
	LocationClient mLocClient;
	/**
	 * Last point tapped, long-pressed or double-tapped on the map; only updateMapState reads it,
	 * and only for logging.
	 */
	private LatLng currentPt;// 当前点
	private MyLocationConfiguration.LocationMode mCurrentMode; // 定位图标的覆盖物模式
	/**
	 * Parse results reused by DriveInfo and myAdapter.getView; DriveInfo reads dat1 back right
	 * after setting it to decide whether to show the finish-request link.
	 */
	Date dat1;
	Date dat2;
	/**
	 * Read in onResume: the value "1" makes a stored action go out through the plain signed task,
	 * while any other value, including a missing extra, makes it go out through the QR task.
	 */
	String ifbutton;
	TextView mTextViewTitile;
	LinearLayout mLayout;
	ImageView mImageViewleft;
	ImageView mImageViewheadimg;
	ImageView mImageViewheadimgcall;
	ListView mListView;
	TextView mTextViewpointTime;
	TextView mTextViewpracSub;
	TextView mTextViewdriverTime;
	TextView mTextViewneedSelect;
	TextView mTextViewisPrice;
	TextView mTextViewstudentName;
	TextView mTextViewstudentPhone;
	/**
	 * The four action buttons; their images and clickability together show the session phase, and
	 * are set by the action tasks and by GetDriverState.
	 */
	ImageView mImageViewStart;
	ImageView mImageViewOver;
	ImageView mImageViewPause;
	ImageView mImageViewRestart;
	TextView mTextViewrepresh;
	/**
	 * Shared by the four progress-showing action tasks; each one assigns a new dialog in
	 * onPreExecute and dismisses it in onPostExecute.
	 */
	private ProgressDialog dialog;
	SharedPreferences mPreferences;

	// 需要提交的数据
	Context mContext;
	/**
	 * Booking number from the launching intent. The booking info and QR tasks send this field,
	 * while the plain action, state and record tasks read the same value back through
	 * LoginKey.getPointNum().
	 */
	String pointNum = "";
	List<DriverRecordMessage> mList = new ArrayList<DriverRecordMessage>();
	/**
	 * Rows of the session log as string maps; myAdapter reads their startTime and coachText keys.
	 * DriverRecordData clears and refills it on each successful fetch.
	 */
	ArrayList<Map<String, String>> mList2 = new ArrayList<Map<String, String>>();
	// 获得经纬度
	double latitude;// 纬度
	/**
	 * These fields mirror the last fix but are only logged; request bodies use the string copies
	 * kept in LoginKey.
	 */
	double longitude;// 经度

	// 百度自带语音播放
	SpeechSynthesizer speechSynthesizer;
	/**
	 * Base URL for the booking info, state and record requests; the action endpoints are joined to
	 * NEWPATH instead.
	 */
	String Path = Webutils.WEB_URL;

	// 新接口需要信息
	String NEWPATH = Webutils.NEW_WEB_URL;
	// 需要的信息
	String pracSub = "";
	// 需要的信息
	String pointTime = "";
	// 需要的信息
	String needSelect = "";
	// 需要的信息
	String studentName = "";
	// 需要的信息
	String studentPhone = "";
	// 需要的信息
	String isPrice = "";
	// 需要的信息
	String driverTime = "";
	/**
	 * Filled from the booking's student id and passed to the student details screen; it stays
	 * empty until DriveInfo succeeds.
	 */
	String StudentNum = "";
	// 时间判断
	String timedate = "";
	// 关于Token
	String Token = "";
	/**
	 * Holds the current time at creation and is replaced only when timedate parses, so a failed
	 * parse leaves the earlier value in place.
	 */
	Date d1 = new Date();
	/**
	 * Action area, hidden in initRootViewFind and shown only after DriveInfo succeeds.
	 */
	RelativeLayout rel_caozuo;
	// 新接口
	// 开始训练的新接口
	String UpDriverState = "coach/UpDriverState";
	// 暂停训练的新接口
	String UpDriverPause = "coach/UpDriverPause";
	// 重新训练的新接口
	String UpDriverReset = "coach/UpDriverReset";
	// 结束训练的接口
	String UpDriverEnd = "coach/UpDriverEnd";
	// 获取预约表的信息
	String YYDriverInfo = "Coach/YYDriverInfo";
	// 获取预约训练记录的信息
	String DriverRecord = "Coach/DriverRecord";
	// 获取训练的状态接口
	String GetDriverState = "Coach/GetDriverState";
	// 打开二维码的路径接口
	String ErweimaStartPath = "coach/UpDriverQrState";
	// 二维码暂停的接口
	String ErweimaPausePath = "coach/UpDriverQrPause";
	// 打开重新训练的暂停
	String ErweimaResetPath = "coach/UpDriverQrReset";
	// 打开结束训练的二维码扫描
	String ErweimaEndPath = "coach/UpDriverQrEnd";
	/**
	 * QR scan time and student phone, copied from LoginKey in onResume and sent as createQrDt and
	 * studentTell by the QR tasks.
	 */
	String qrtime;
	String studenttel;
	// 设置按钮状态的判断条件
	// 默认按钮为初始状态
	int state = 0;
	// 结束
	boolean End = true;
	// 开始
	boolean Start = false;
	// 暂停
	boolean Pause = false;
	// 恢复
	boolean Restart = false;
	/**
	 * Read only in the end-button branch taken when End is false.
	 */
	boolean Enddd = false;
	// 结束状态
	boolean EndddsTATE = false;
	/**
	 * Student phone from DriveInfo; FindCall dials it, so before the booking loads the dialog
	 * offers an empty number.
	 */
	String phone = "";
	/**
	 * Finish-request link, shown by DriveInfo only when the booking day is before today.
	 */
	TextView txt_finish;

	/**
	 * init binds views and starts the first fetches; dingwei creates mLocClient and the map, which
	 * onResume and onPause then use, so both must run here before the first onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_practice_car);
		mContext = TrainStartActivity.this;
		init();
		dingwei();

	}

	/**
	 * Registers the key-check receiver, turns on the my-location layer and configures the location
	 * client. The client is only configured here; onResume is what starts it.
	 */
	private void dingwei() {
		// 定位
		Log.d("tag", "欢迎使用百度地图Android SDK v" + VersionInfo.getApiVersion());
		// 注册SDK广播监听者
		IntentFilter iFilter = new IntentFilter();
		// These action strings must match what the map SDK broadcasts; SDKReceiver compares
		// against the same three literals.
		iFilter.addAction("permission check ok");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.Practice_bmapView);
		mBaiduMap = mMapView.getMap();
		// mCurrentMarker has not been assigned yet, so null is passed as the marker here.
		mBaiduMap.setMyLocationConfigeration((new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker)));
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		// The listener pushes each fix into the map and into LoginKey, so it must be registered
		// before the client is started.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Fixes are requested in the gcj02 coordinate system, so the coordinates stored in
		// LoginKey and sent to the server are in that system.
		option.setCoorType("gcj02"); // 设置坐标类型
		// 设置发送定位请求的时间间隔
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		initListener();

	}

	BitmapDescriptor mCurrentMarker;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared after the first fix, so the camera centres on the coach once and later fixes do not
	 * pull the map back while the user pans.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Runs for each fix. It draws the position dot, centres the map on the first fix only, and
		 * stores the coordinates both in fields and as strings in LoginKey, where the action tasks
		 * read them.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// accuracy takes the fix radius; the direction is a fixed 100 degrees rather than a
			// heading taken from a sensor.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			// Until the first fix arrives, requests carry whatever coordinates LoginKey already
			// held.
			mBaiduMap.setMyLocationData(locData);

			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

			}
			// Written after the map update; converting with + "" gives strings such as 30.5 for
			// the request bodies.
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			LoginKey.setLongitude(longitude + "");
			LoginKey.setLatitude(latitude + "");

		}

		/**
		 * Left empty, so POI results from the location client are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Each map gesture callback only records the touched point and logs the map status; none of
	 * them changes booking or session state.
	 */
	private void initListener() {
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			public void onTouch(MotionEvent event) {
			}

		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
				Log.d("tag", "单击");
				currentPt = point;
				// Click, long press and double click all share one path: store the point, then
				// log.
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
			public void onMapLongClick(LatLng point) {
				Log.d("tag", "长按");
				currentPt = point;
				updateMapState();
			}
		});
		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
			public void onMapDoubleClick(LatLng point) {
				Log.d("tag", "双击");
				currentPt = point;
				updateMapState();
			}
		});
		// Status callbacks fire many times during a single pan or zoom, so updateMapState logs on
		// each one.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 * 
			 * @param status
			 *            地图状态改变开始时的地图状态
			 */
			public void onMapStatusChangeStart(MapStatus status) {
				updateMapState();
			};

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

	/**
	 * Stops location updates while the screen is hidden; onResume starts them again, so fixes
	 * arrive only while this screen is in front.
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		mLocClient.stop();
		super.onPause();
	}

	/**
	 * Restarts location, then replays any action stored in LoginKey.getTrainState() before the
	 * screen left for the scanner. The stored value is start, pause, reset or end. When ifbutton
	 * is "1" the plain task runs; otherwise the scan time, student phone and student coordinates
	 * are first copied from LoginKey and the QR task runs.
	 */
	@Override
	protected void onResume() {
		mMapView.onResume();
		mLocClient.start();
		// Read from the intent that started this instance; a missing extra gives null, which is
		// unequal to "1" and so selects the QR branch.
		ifbutton = getIntent().getStringExtra("ifbutton");
		if (!TextUtils.isEmpty(LoginKey.getTrainState())) {
			if (LoginKey.getTrainState().equals("start")) {
				if (!"1".equals(ifbutton)) {
					qrtime = LoginKey.getErweimatime();
					studenttel = LoginKey.getStudenttel();
					studentLongitude = LoginKey.getStudentLongitude();
					studentLatitude = LoginKey.getStudentlLatitude();
					// Cleared before the task starts, so a later onResume on this instance does
					// not send the same action again.
					LoginKey.setTrainState("");
					ErweimaStart erweimastart = new ErweimaStart();
					// Only the first argument is used, as the URL; the two nulls are ignored by
					// doInBackground.
					erweimastart.execute(NEWPATH + ErweimaStartPath, null, null);
				} else {
					StartTrain startTrain = new StartTrain();
					startTrain.execute(NEWPATH + UpDriverState, null, null);
				}
				LoginKey.setTrainState("");
			} else if (LoginKey.getTrainState().equals("pause")) {
				if (!"1".equals(ifbutton)) {
					qrtime = LoginKey.getErweimatime();
					studenttel = LoginKey.getStudenttel();
					studentLongitude = LoginKey.getStudentLongitude();
					studentLatitude = LoginKey.getStudentlLatitude();
					LoginKey.setTrainState("");
					ErweimaPause erweimapause = new ErweimaPause();
					erweimapause.execute(NEWPATH + ErweimaPausePath, null, null);
				} else {
					// Plain pause sent after a return to the screen; unlike the click path, this
					// does not check the Start or Restart flags first.
					DriverPause startTrain = new DriverPause();
					startTrain.execute(NEWPATH + UpDriverPause, null, null);
				}
				LoginKey.setTrainState("");
			} else if (LoginKey.getTrainState().equals("reset")) {
				if (!"1".equals(ifbutton)) {
					qrtime = LoginKey.getErweimatime();
					studenttel = LoginKey.getStudenttel();
					studentLongitude = LoginKey.getStudentLongitude();
					studentLatitude = LoginKey.getStudentlLatitude();
					LoginKey.setTrainState("");
					ErweimaReset erweimareset = new ErweimaReset();
					erweimareset.execute(NEWPATH + ErweimaResetPath, null, null);
				} else {
					DriverReset driverReset = new DriverReset();
					driverReset.execute(NEWPATH + UpDriverReset, null, null);
				}
				LoginKey.setTrainState("");
			} else if (LoginKey.getTrainState().equals("end")) {
				if (!"1".equals(ifbutton)) {
					qrtime = LoginKey.getErweimatime();
					studenttel = LoginKey.getStudenttel();
					studentLongitude = LoginKey.getStudentLongitude();
					studentLatitude = LoginKey.getStudentlLatitude();
					LoginKey.setTrainState("");
					ErweimaEnd erweimaend = new ErweimaEnd();
					erweimaend.execute(NEWPATH + ErweimaEndPath, null, null);
				} else {
					DriverEnd driverEnd = new DriverEnd();
					driverEnd.execute(NEWPATH + UpDriverEnd, null, null);
				}
				LoginKey.setTrainState("");
			}
		}
		super.onResume();
	}

	/**
	 * Releases in order: receiver, location client, location layer, then the map view.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		super.onDestroy();
		unregisterReceiver(mReceiver);
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view makes a late location callback return early instead of touching a
		// destroyed map.
		mMapView = null;

	}

	/**
	 * 输出地图状态到日志
	 */
	private void updateMapState() {
		String state = "";
		// Before any touch, a hint text takes the place of the coordinates.
		if (currentPt == null) {
			state = "点击、长按、双击地图以获取经纬度和地图状态";
		} else {
			state = String.format(",当前经度： %f 当前纬度：%f", currentPt.longitude, currentPt.latitude);
		}
		state += "\n";
		MapStatus ms = mBaiduMap.getMapStatus();
		state += String.format("zoom=%.1f rotate=%d overlook=%d", ms.zoom, (int) ms.rotate, (int) ms.overlook);
		Log.d("tag", state);
	}

	/**
	 * Order matters: views must be found before initRootViewData writes to them and before
	 * initRootViewEvent attaches listeners.
	 */
	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}

	/**
	 * Looks up every view once; all later code uses these fields.
	 */
	private void initRootViewFind() {
		mLayout = (LinearLayout) findViewById(R.id.PracticeCar_StudentInform_layout01);
		mImageViewleft = (ImageView) findViewById(R.id.PracticeCar_left_imgageView01);
		mListView = (ListView) findViewById(R.id.PracticeCar_listView1);
		mTextViewpracSub = (TextView) findViewById(R.id.PracticeCar_pracSub);
		mTextViewdriverTime = (TextView) findViewById(R.id.PracticeCar_driverTime);
		mTextViewneedSelect = (TextView) findViewById(R.id.PracticeCar_needSelect);
		mTextViewisPrice = (TextView) findViewById(R.id.PracticeCar_isPrice);
		mTextViewpointTime = (TextView) findViewById(R.id.PracticeCar_pointTime);
		mTextViewstudentName = (TextView) findViewById(R.id.PracticeCar_studentName);
		mTextViewstudentPhone = (TextView) findViewById(R.id.PracticeCar_studentPhone);
		mImageViewStart = (ImageView) findViewById(R.id.PracticeCar_start);
		mImageViewOver = (ImageView) findViewById(R.id.PracticeCar_over);
		mImageViewPause = (ImageView) findViewById(R.id.PracticeCar_Pause);
		mImageViewRestart = (ImageView) findViewById(R.id.PracticeCar_Restart);
		mTextViewTitile = (TextView) findViewById(R.id.PracticeCar_titile);
		mTextViewrepresh = (TextView) findViewById(R.id.PracticeCar_left_shuaxin);
		mImageViewheadimg = (ImageView) findViewById(R.id.PracticeCar_StudentInform_headimg);
		mImageViewheadimgcall = (ImageView) findViewById(R.id.PracticeCar_studentPhone_call);
		txt_finish = (TextView) findViewById(R.id.txt_finish);
		rel_caozuo = (RelativeLayout) findViewById(R.id.rel_caozuo);
		// INVISIBLE rather than GONE keeps the layout's space reserved while the action area is
		// hidden.
		rel_caozuo.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stores pointNum in LoginKey and reads it back, so this field and the value the action tasks
	 * read are the same. It then starts the booking, state and record fetches and sets three of
	 * the action buttons to their inactive images.
	 */
	private void initRootViewData() {
		Intent intent = getIntent();
		pointNum = intent.getStringExtra("pointNum");
		LoginKey.setPointNum(pointNum);
		pointNum = LoginKey.getPointNum();
		timedate = intent.getStringExtra("timedate");
		Log.d("pointNum", pointNum + "11");
		DriveInfo driveInfo = new DriveInfo();
		// Booking info uses the old base Path, while the action tasks use NEWPATH.
		driveInfo.execute(Path + YYDriverInfo, null, null);
		// Opens the same Token preferences that ReadSDToken reads.
		mPreferences = getSharedPreferences("Token", Context.MODE_PRIVATE);
		mTextViewTitile.setText("开始练车");
		mTextViewTitile.setFocusable(true);
		// Start is left enabled; over, pause and restart start inactive until GetDriverState
		// reports a confirmed state.
		mImageViewOver.setImageResource(R.drawable.sotp_out);
		mImageViewOver.setClickable(false);
		mImageViewPause.setImageResource(R.drawable.pause_out);
		mImageViewPause.setClickable(false);
		mImageViewRestart.setImageResource(R.drawable.nopause_out);
		mImageViewRestart.setClickable(false);
		// 获取状态
		GetDriverState driverState = new GetDriverState();
		driverState.execute(Path + GetDriverState, null, null);
		DriverRecordData data = new DriverRecordData();
		data.execute(Path + DriverRecord, null, null);
	}

	/**
	 * One shared click listener dispatches by view id; the finish link has its own listener, which
	 * opens the finish-request screen with pointNum as applyid.
	 */
	private void initRootViewEvent() {
		txt_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ApplyFinishDriveActivity.class);
				intent.putExtra("applyid", pointNum);
				startActivity(intent);
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentm;
				switch (v.getId()) {
				case R.id.PracticeCar_left_imgageView01:
					TrainStartActivity.this.finish();
					break;
				// Refresh starts this screen again with the same pointNum and timedate and
				// finishes the current one, so every fetch reruns from onCreate. The new intent
				// carries no ifbutton extra.
				case R.id.PracticeCar_left_shuaxin:
					intentm = new Intent(mContext, TrainStartActivity.class);
					intentm.putExtra("pointNum", pointNum);
					intentm.putExtra("timedate", timedate);
					startActivity(intentm);
					finish();
					break;
				// Starts location so a fresh fix is on hand for the request, then parses timedate
				// into d1. time1 and time2 are only logged and do not affect which branch runs.
				case R.id.PracticeCar_start:
					mLocClient.start();
					Date d = new Date();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String date = df.format(d);
					try {
						d1 = new SimpleDateFormat("yyyy-MM-dd").parse(timedate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long time1 = d1.getTime();
					long time2 = d.getTime();
					Log.d("tag", time1 + "time1111111");
					Log.d("tag", time2 + "time22222222222");
					// QR mode: store start as the pending action, open the scanner with the
					// booking extras and finish this screen; onResume replays whatever is stored.
					if (LoginKey.getIsUseQrDriver().equals("1")) {
						Intent startintent = new Intent(mContext, MipcaActivityCapture.class);
						startintent.putExtra("pointNum", pointNum);
						startintent.putExtra("timedate", timedate);
						LoginKey.setTrainState("start");
						startActivity(startintent);
						finish();
					} else {
						// Plain mode: the signed start request goes out at once, with no
						// student-confirmation check beforehand.
						StartTrain startTrain = new StartTrain();
						startTrain.execute(NEWPATH + UpDriverState, null, null);
					}
					break;
				// The state fetch started here finishes later, so the Start and Restart flags
				// tested next come from the last completed GetDriverState. Pause is allowed only
				// after a confirmed start or resume.
				case R.id.PracticeCar_Pause:
					// 暂停
					GetDriverState driverState = new GetDriverState();
					driverState.execute(Path + GetDriverState, null, null);
					if (Start == false && Restart == false) {
						Toast.makeText(mContext, "请等待学员确认开始", Toast.LENGTH_SHORT).show();
					} else if (LoginKey.getIsUseQrDriver().equals("1")) {
						Intent pauseintent = new Intent(mContext, MipcaActivityCapture.class);
						LoginKey.setTrainState("pause");
						pauseintent.putExtra("pointNum", pointNum);
						pauseintent.putExtra("timedate", timedate);
						startActivity(pauseintent);
						finish();
					} else {
						DriverPause pause = new DriverPause();
						pause.execute(NEWPATH + UpDriverPause, null);
					}
					break;
				// Resume is allowed only when the last completed state fetch reported a confirmed
				// pause, which is when Pause is true.
				case R.id.PracticeCar_Restart:
					mLocClient.start();
					GetDriverState driverState1 = new GetDriverState();
					driverState1.execute(Path + GetDriverState, null, null);
					if (Pause == true) {
						if (LoginKey.getIsUseQrDriver().equals("1")) {
							Intent restartintent = new Intent(mContext, MipcaActivityCapture.class);
							LoginKey.setTrainState("reset");
							restartintent.putExtra("pointNum", pointNum);
							restartintent.putExtra("timedate", timedate);
							startActivity(restartintent);
							finish();
						} else {
							DriverReset reset = new DriverReset();
							reset.execute(NEWPATH + UpDriverReset);
						}
					} else {
						Toast.makeText(mContext, "请等待学员确认暂停", Toast.LENGTH_SHORT).show();
					}
					break;
				// End starts true and is set false only by a successful DriverEnd, so after an end
				// request this button shows the waiting toast. Before that, ending needs
				// EndddsTATE, which GetDriverState sets true only when the latest start, pause or
				// resume was confirmed.
				case R.id.PracticeCar_over:
					// 结束
					GetDriverState driverState2 = new GetDriverState();
					driverState2.execute(Path + GetDriverState, null, null);
					if (End == false) {
						Toast.makeText(mContext, "等待学员端确认结束练车", Toast.LENGTH_SHORT).show();
						if (Enddd == true) {
							Enddd = true;
							End = false;
							Intent intent2 = new Intent(mContext, PracticeCarEndMainActivity.class);
							intent2.putExtra("pointNum", pointNum);
							startActivity(intent2);
							TrainStartActivity.this.finish();
						}
					} else {
						if (EndddsTATE == true) {
							// Starts location so the end request carries a recent coach position.
							mLocClient.start();
							if (LoginKey.getIsUseQrDriver().equals("1")) {
								Intent endintent = new Intent(mContext, MipcaActivityCapture.class);
								LoginKey.setTrainState("end");
								endintent.putExtra("pointNum", pointNum);
								// The end scanner intent carries pointNum but not timedate, unlike
								// the start, pause and resume scanner intents.
								startActivity(endintent);
								finish();
							} else {
								DriverEnd driverEnd = new DriverEnd();
								driverEnd.execute(NEWPATH + UpDriverEnd, null, null);
							}
						} else {
							Toast.makeText(mContext, "还有其他状态学员未确认", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// Tapping the student block opens the details screen for StudentNum, which is
				// empty if DriveInfo has not succeeded yet.
				case R.id.PracticeCar_StudentInform_layout01:
					// 学员信息页面
					Intent intent = new Intent(mContext, StudentInformationActivity.class);
					intent.putExtra("StudentNum", StudentNum);
					startActivity(intent);
					break;
				case R.id.PracticeCar_studentPhone_call:
					FindCall();
					break;
				default:
					break;
				}

			}
		};
		mImageViewleft.setOnClickListener(listener);
		mImageViewPause.setOnClickListener(listener);
		mImageViewRestart.setOnClickListener(listener);
		mImageViewOver.setOnClickListener(listener);
		mImageViewStart.setOnClickListener(listener);
		mLayout.setOnClickListener(listener);
		mImageViewleft.setOnClickListener(listener);
		mImageViewheadimgcall.setOnClickListener(listener);
		mTextViewrepresh.setOnClickListener(listener);
	}

	/**
	 * 打电话
	 */
	private void FindCall() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("是否呼叫:" + phone);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	// 构建训练记录列表
	class Viewhole {

		TextView time;
		TextView content;
	}

	class myAdapter extends BaseAdapter {

		/**
		 * Backed directly by mList2, so any change to that list needs notifyDataSetChanged or a
		 * new adapter, as DriverRecordData does.
		 */
		@Override
		public int getCount() {
			return mList2.size();
		}

		@Override
		public Object getItem(int position) {
			return mList2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row's holder through the view tag, but looks up both TextViews on every call.
		 * The time comes from startTime split at T: for a value shaped yyyy-MM-ddTHH:mm:ss, i is
		 * 11, timefen is the HH:mm:ss part and datehuangang is characters 5 to 9, the MM-dd part.
		 * If a parse throws, the raw substrings are shown as they are.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewhole tag;
			if (convertView == null) {
				tag = new Viewhole();

				// Inflating with a null parent means the row root's layout_ attributes are not
				// applied.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.train_star_item, null);
				convertView.setTag(tag);
			} else {
				tag = (Viewhole) convertView.getTag();
			}
			Log.d("pointNum", "0000000000000");
			tag.time = (TextView) convertView.findViewById(R.id.train_star_item_time);
			tag.content = (TextView) convertView.findViewById(R.id.train_star_item_record);
			int i = mList2.get(position).get("startTime").indexOf("T") + 1;
			String timefen = mList2.get(position).get("startTime").substring(i);
			String datehuangang = mList2.get(position).get("startTime").substring(5, i - 1);
			try {
				dat1 = new SimpleDateFormat("yyyy-MM-dd").parse(datehuangang);
				datehuangang = new SimpleDateFormat("yyyy-MM-dd").format(dat1);
				dat2 = new SimpleDateFormat("HH:mm:ss").parse(timefen);
				timefen = new SimpleDateFormat("HH:mm:ss").format(dat2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tag.time.setText(datehuangang + " " + timefen);
			Log.d("pointNum", "11111111111111111");
			tag.content.setText(mList2.get(position).get("coachText"));
			Log.d("pointNum", "2222222222");
			Log.d("pointNum", "startTime=ddddddddddddddddd" + mList2.get(position).get("startTime"));
			return convertView;
		}

	}

	/**
	 * 设置listview高度
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	// 获得设置的Token
	private void ReadSDToken() {
		SharedPreferences spf = this.getSharedPreferences("Token", Context.MODE_PRIVATE);
		Token = spf.getString("Token", "");
	}

	// 获取预约信息
	class DriveInfo extends AsyncTask<String, String, String> {

		/**
		 * Posts pointNum as a form field, with no token or sign header. It returns the trimmed
		 * body only on HTTP 200, and null on any other status or on an I/O error, which
		 * onPostExecute reports as a network error.
		 */
		@Override
		protected String doInBackground(String... param) {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(param[0]);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("pointNum", pointNum));
			Log.d("pointNum", "pointNum=" + pointNum);
			try {
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(mList, "utf-8");
				mHttpPost.setEntity(mEntity);
				HttpResponse execute = mHttpClient.execute(mHttpPost);
				if (execute.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = execute.getEntity();
					byte[] bytes = EntityUtils.toByteArray(entity);
					// The body is decoded with the platform default charset.
					String str = new String(bytes).trim();
					Log.d("Regist", str);
					return str;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson mGson = new Gson();
				ResultMessage resultMessage = mGson.fromJson(result, ResultMessage.class);
				switch (resultMessage.getFlag()) {
				case 1:
					MSDriverInfoMessage mResult = mGson.fromJson(resultMessage.getMessage(),
							MSDriverInfoMessage.class);
					String CoachState = mResult.getCoachState();
					String headImame = mResult.getHeadIame();
					String DriverCost = mResult.getDriverCost();
					String PointNum = mResult.getPointNum();
					String studentid = mResult.getStudentid();
					String carModel = mResult.getCarModel();
					// 截断时间
					int i = mResult.getPointTime().indexOf("T") + 1;
					String timefen = mResult.getPointTime().substring(i);
					String datehuangang = mResult.getPointTime().substring(0, i - 1);
					try {
						dat1 = new SimpleDateFormat("yyyy-MM-dd").parse(datehuangang);
						datehuangang = new SimpleDateFormat("yyyy-MM-dd").format(dat1);
						dat2 = new SimpleDateFormat("HH:mm:ss").parse(timefen);
						timefen = new SimpleDateFormat("HH:mm").format(dat2);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					mTextViewpracSub.setText("练习科目：" + mResult.getPracSub());
					mTextViewisPrice.setText("加        价：" + mResult.getIsPrice() + "元");
					mTextViewneedSelect.setText("练习需求：" + mResult.getNeedSelect());
					// substring(5) drops the year and its dash, so the label shows MM-dd HH:mm.
					mTextViewpointTime.setText("发布时间：" + datehuangang.substring(5) + " " + timefen);
					// Today is formatted and parsed again to get today's midnight. dat1 is the
					// booking day at midnight, so timed > time11 holds only for bookings on an
					// earlier day; a booking today gives equal values and keeps the link hidden.
					String timejs = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(System.currentTimeMillis()));
					try {
						// 预约日期早于今天时显示申请结束按钮
						Date d = new SimpleDateFormat("yyyy-MM-dd").parse(timejs);
						long timed = d.getTime();
						long time11 = dat1.getTime();
						if (timed > time11) {
							txt_finish.setVisibility(View.VISIBLE);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					mTextViewstudentName.setText("学员名：" + mResult.getStudentName());
					mTextViewstudentPhone.setText("手机：" + mResult.getStudentPhone());
					mTextViewdriverTime.setText("学车时长：" + mResult.getDriverTime() + "小时");
					phone = mResult.getStudentPhone();
					// StudentNum and phone are set here so the student screen and FindCall can use
					// them.
					StudentNum = mResult.getStudentid();
					BitmapUtils bitmapUtils = new BitmapUtils(mContext);
					if (!TextUtils.isEmpty(mResult.getHeadIame())) {
						// The avatar URL is Path + "up/" + the file name; it is skipped when the
						// name is empty.
						bitmapUtils.display(mImageViewheadimg, Path + "up/" + mResult.getHeadIame());
					}
					// Shown last, so the action buttons appear only once a booking has loaded.
					rel_caozuo.setVisibility(View.VISIBLE);
					break;
				}

			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 点击开始
	class StartTrain extends AsyncTask<String, String, String> {

		/**
		 * Shows the shared progress dialog; onPostExecute dismisses it on every outcome.
		 */
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在加载中....");
			dialog.show();
		}

		// 开始新的接口
		@Override
		protected String doInBackground(String... param) {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(param[0]);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			ReadSDToken();
			mHttpPost.addHeader("token", Token);
			// Form field names go out exactly as written, including coachlLatitude, so they must
			// match what the server expects.
			mList.add(new BasicNameValuePair("pointNum", LoginKey.getPointNum()));
			mList.add(new BasicNameValuePair("coachlLatitude", LoginKey.getLatitude()));
			mList.add(new BasicNameValuePair("coachLongitude", LoginKey.getLongitude()));
			Date d = new Date(System.currentTimeMillis());
			Long time = d.getTime();
			time = time / 1000;
			String signstr = LoginKey.getCoachId() + ":" + time + ":" + "coach" + ":" + "UpDriverState";
			String sign;
			try {
				sign = RSAUtils.EncryptAsDoNet(signstr, LoginKey.getKey());
				mHttpPost.addHeader("sign", sign);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Log.d("tag", latitude + "=latitude");
			Log.d("tag", longitude + "=longitude");
			try {
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(mList, "utf-8");
				mHttpPost.setEntity(mEntity);
				HttpResponse execute = mHttpClient.execute(mHttpPost);
				if (execute.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = execute.getEntity();
					byte[] bytes = EntityUtils.toByteArray(entity);
					String str = new String(bytes).trim();
					Log.d("Regist", str);
					return str;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * On flag 1 the screen switches to the running layout at once, then fetches the log and
		 * state again; when it arrives, GetDriverState replaces these buttons with the confirmed
		 * or waiting layout. Any other flag shows the server message as a toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				Gson mGson = new Gson();
				ResultMessage resultMessage = mGson.fromJson(result, ResultMessage.class);
				switch (resultMessage.getFlag()) {
				case 1:
					// Location stops after each successful action; the start, resume and end
					// clicks start it again.
					mLocClient.stop();
					mImageViewStart.setImageResource(R.drawable.start_out);
					mImageViewStart.setClickable(false);
					mTextViewTitile.setText("练车中");

					mImageViewOver.setImageResource(R.drawable.stop_on);
					mImageViewOver.setClickable(true);

					mImageViewPause.setImageResource(R.drawable.pause_on);
					mImageViewPause.setClickable(true);

					mImageViewRestart.setImageResource(R.drawable.nopause_out);
					mImageViewRestart.setClickable(false);
					DriverRecordData data = new DriverRecordData();
					data.execute(Path + DriverRecord, null, null);
					// 获取状态
					GetDriverState driverState = new GetDriverState();
					driverState.execute(Path + GetDriverState, null, null);
					break;

				default:
					dialog.dismiss();
					Toast.makeText(mContext, resultMessage.getMessage(), Toast.LENGTH_SHORT).show();
					Log.d("tag", "ee");
					break;
				}

			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}

		}
	}

	// 结束
	class DriverEnd extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在加载中....");
			dialog.show();
		}

		/**
		 * Same request shape as StartTrain, with UpDriverEnd in the sign text; the longitude goes
		 * out under the field name CoachLongitude.
		 */
		@Override
		protected String doInBackground(String... param) {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(param[0]);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			ReadSDToken();
			mHttpPost.addHeader("token", Token);
			mList.add(new BasicNameValuePair("pointNum", LoginKey.getPointNum()));
			mList.add(new BasicNameValuePair("coachlLatitude", LoginKey.getLatitude()));
			mList.add(new BasicNameValuePair("CoachLongitude", LoginKey.getLongitude()));
			Date d = new Date(System.currentTimeMillis());
			Long time = d.getTime();
			time = time / 1000;
			String signstr = LoginKey.getCoachId() + ":" + time + ":" + "coach" + ":" + "UpDriverEnd";
			String sign;
			try {
				sign = RSAUtils.EncryptAsDoNet(signstr, LoginKey.getKey());
				mHttpPost.addHeader("sign", sign);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Log.d("tag", latitude + "=latitude");
			Log.d("tag", longitude + "=longitude");
			try {
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(mList, "utf-8");
				mHttpPost.setEntity(mEntity);
				HttpResponse execute = mHttpClient.execute(mHttpPost);
				if (execute.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = execute.getEntity();
					byte[] bytes = EntityUtils.toByteArray(entity);
					String str = new String(bytes).trim();
					Log.d("Regist", str);
					return str;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * On flag 1 all four flags go false, so pause and resume clicks are refused and the end
		 * click takes the waiting branch. The images turn inactive but clickability is left
		 * unchanged until GetDriverState runs.
		 */
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				Gson mGson = new Gson();
				ResultMessage resultMessage = mGson.fromJson(result, ResultMessage.class);
				switch (resultMessage.getFlag()) {
				case 1:
					mLocClient.stop();
					End = false;
					Start = false;
					Pause = false;
					Restart = false;
					mImageViewStart.setImageResource(R.drawable.start_out);

					mImageViewOver.setImageResource(R.drawable.sotp_out);

					mImageViewPause.setImageResource(R.drawable.pause_out);

					mImageViewRestart.setImageResource(R.drawable.nopause_out);

					// Fetching the state again lets a confirmed end move straight on to the
					// summary screen.
					DriverRecordData data21 = new DriverRecordData();
					data21.execute(Path + DriverRecord, null, null);
					// 获取状态
					GetDriverState driverState1 = new GetDriverState();
					driverState1.execute(Path + GetDriverState, null, null);

					break;

				default:

					Toast.makeText(mContext, resultMessage.getMessage(), Toast.LENGTH_SHORT).show();
					Log.d("tag", "ee");
					break;
				}

			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}

		}
	}

	// 暂停
	class DriverPause extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在加载中....");
			dialog.show();
		}

		/**
		 * Same request shape as StartTrain, with UpDriverPause in the sign text.
		 */
		@Override
		protected String doInBackground(String... param) {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(param[0]);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			ReadSDToken();
			mHttpPost.addHeader("token", Token);
			mList.add(new BasicNameValuePair("pointNum", LoginKey.getPointNum()));
			mList.add(new BasicNameValuePair("coachlLatitude", LoginKey.getLatitude()));
			mList.add(new BasicNameValuePair("coachLongitude", LoginKey.getLongitude()));
			Date d = new Date(System.currentTimeMillis());
			Long time = d.getTime();
			time = time / 1000;
			String signstr = LoginKey.getCoachId() + ":" + time + ":" + "coach" + ":" + "UpDriverPause";
			String sign;
			try {
				sign = RSAUtils.EncryptAsDoNet(signstr, LoginKey.getKey());
				mHttpPost.addHeader("sign", sign);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(mList, "utf-8");
				mHttpPost.setEntity(mEntity);
				HttpResponse execute = mHttpClient.execute(mHttpPost);
				if (execute.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = execute.getEntity();
					byte[] bytes = EntityUtils.toByteArray(entity);
					String str = new String(bytes).trim();
					Log.d("Regist", str);
					return str;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * On flag 1 shows the paused layout: pause disabled, restart enabled and given focus. The
		 * title keeps the running text until GetDriverState sets the paused title.
		 */
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				Gson mGson = new Gson();
				ResultMessage resultMessage = mGson.fromJson(result, ResultMessage.class);
				resultMessage.getFlag();
				switch (resultMessage.getFlag()) {
				case 1:
					mLocClient.stop();
					mImageViewStart.setImageResource(R.drawable.start_out);
					mImageViewStart.setClickable(false);
					mTextViewTitile.setText("练车中");

					mImageViewOver.setImageResource(R.drawable.stop_on);
					mImageViewOver.setClickable(true);

					mImageViewPause.setImageResource(R.drawable.pause_out);
					mImageViewPause.setClickable(false);

					mImageViewRestart.setImageResource(R.drawable.nopause_on);
					mImageViewRestart.setClickable(true);
					mImageViewPause.setFocusable(false);
					mImageViewRestart.setFocusable(true);
					// 新接口版

					DriverRecordData data2 = new DriverRecordData();
					data2.execute(Path + DriverRecord, null, null);
					// 获取状态
					GetDriverState driverState = new GetDriverState();
					driverState.execute(Path + GetDriverState, null, null);
					break;

				default:
					Toast.makeText(mContext, resultMessage.getMessage(), Toast.LENGTH_SHORT).show();
					Log.d("tag", "ee");
					break;
				}

			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}

		}
	}

	// 继续
	class DriverReset extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在加载中....");
			dialog.show();
		}

		/**
		 * Same request shape as StartTrain, with UpDriverReset in the sign text and the longitude
		 * sent as CoachLongitude.
		 */
		@Override
		protected String doInBackground(String... param) {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(param[0]);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			ReadSDToken();
			mHttpPost.addHeader("token", Token);
			mList.add(new BasicNameValuePair("pointNum", LoginKey.getPointNum()));
			mList.add(new BasicNameValuePair("coachlLatitude", LoginKey.getLatitude()));
			mList.add(new BasicNameValuePair("CoachLongitude", LoginKey.getLongitude()));
			Date d = new Date(System.currentTimeMillis());
			Long time = d.getTime();
			time = time / 1000;
			String signstr = LoginKey.getCoachId() + ":" + time + ":" + "coach" + ":" + "UpDriverReset";
			String sign;
			try {
				sign = RSAUtils.EncryptAsDoNet(signstr, LoginKey.getKey());
				mHttpPost.addHeader("sign", sign);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Log.d("tag", latitude + "=latitude");
			Log.d("tag", longitude + "=longitude");
			try {
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(mList, "utf-8");
				mHttpPost.setEntity(mEntity);
				HttpResponse execute = mHttpClient.execute(mHttpPost);
				if (execute.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = execute.getEntity();
					byte[] bytes = EntityUtils.toByteArray(entity);
					String str = new String(bytes).trim();
					Log.d("Regist", str);
					return str;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * The reverse of the pause result: pause is enabled again and restart disabled.
		 */
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				Gson mGson = new Gson();
				ResultMessage resultMessage = mGson.fromJson(result, ResultMessage.class);
				resultMessage.getFlag();
				switch (resultMessage.getFlag()) {
				case 1:
					mLocClient.stop();
					mImageViewStart.setImageResource(R.drawable.start_out);
					mImageViewStart.setClickable(false);
					mTextViewTitile.setText("练车中");

					mImageViewOver.setImageResource(R.drawable.stop_on);
					mImageViewOver.setClickable(true);

					mImageViewPause.setImageResource(R.drawable.pause_on);
					mImageViewPause.setClickable(true);

					mImageViewRestart.setImageResource(R.drawable.nopause_out);
					mImageViewRestart.setClickable(false);
					mImageViewPause.setFocusable(true);
					mImageViewRestart.setFocusable(false);
					// 新接口版

					DriverRecordData data2 = new DriverRecordData();
					data2.execute(Path + DriverRecord, null, null);
					// 获取状态
					GetDriverState driverState = new GetDriverState();
					driverState.execute(Path + GetDriverState, null, null);
					break;

				default:
					Toast.makeText(mContext, resultMessage.getMessage(), Toast.LENGTH_SHORT).show();
					Log.d("tag", "ee");
					break;
				}

			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}

		}
	}

	// 获取练车记录接口
	class DriverRecordData extends AsyncTask<String, String, String> {

		/**
		 * Requests only page 1 of the log, unsigned and keyed by LoginKey's booking number.
		 */
		@Override
		protected String doInBackground(String... param) {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(param[0]);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("page", "1"));
			mList.add(new BasicNameValuePair("pointNum", LoginKey.getPointNum()));
			Log.d("tag", latitude + "=latitude");
			Log.d("tag", longitude + "=longitude");
			try {
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(mList, "utf-8");
				mHttpPost.setEntity(mEntity);
				HttpResponse execute = mHttpClient.execute(mHttpPost);
				if (execute.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = execute.getEntity();
					byte[] bytes = EntityUtils.toByteArray(entity);
					String str = new String(bytes).trim();
					Log.d("Regist", str);
					return str;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson mGson = new Gson();
				ResultMessage resultMessage = mGson.fromJson(result, ResultMessage.class);
				switch (resultMessage.getFlag()) {
				case 1:
					mList2.clear();
					ArrayList<Map<String, String>> recordList = mGson.fromJson(resultMessage.getMessage(),
							new TypeToken<ArrayList<Map<String, String>>>() {
					}.getType());
					// Inserting at index 0 of the just-cleared list keeps the server's order.
					mList2.addAll(0, recordList);
					myAdapter adapter = new myAdapter();
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					break;

				default:
					break;
				}

			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Fetches the latest action (startType) and whether the student confirmed it (driverState). It
	 * is the only code that sets Start, Pause, Restart and EndddsTATE and the matching button
	 * layout, and the click handler gates pause, resume and end on those flags.
	 */
	class GetDriverState extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... param) {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(param[0]);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("pointNum", LoginKey.getPointNum()));
			try {
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(mList, "utf-8");
				mHttpPost.setEntity(mEntity);
				HttpResponse execute = mHttpClient.execute(mHttpPost);
				if (execute.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = execute.getEntity();
					byte[] bytes = EntityUtils.toByteArray(entity);
					String str = new String(bytes).trim();
					Log.d("Regist", str);
					return str;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson mGson = new Gson();
				ResultMessage resultMessage = mGson.fromJson(result, ResultMessage.class);
				switch (resultMessage.getFlag()) {
				case 1:
					TarinState mResult = mGson.fromJson(resultMessage.getMessage(), TarinState.class);
					if (mResult.getStartType().equals("结束")) {
						if (mResult.getDriverState().equals("已确认")) {
							// pointNum is passed on so the summary screen can load the same
							// booking.
							Intent intentd = new Intent(mContext, PracticeCarEndMainActivity.class);
							intentd.putExtra("pointNum", pointNum);
							startActivity(intentd);
							finish();
						} else {
							mImageViewStart.setImageResource(R.drawable.start_out);
							mImageViewStart.setClickable(false);
							mImageViewOver.setImageResource(R.drawable.sotp_out);
							mImageViewOver.setClickable(false);
							mImageViewPause.setImageResource(R.drawable.pause_out);
							mImageViewPause.setClickable(false);
							mImageViewRestart.setImageResource(R.drawable.nopause_out);
							mImageViewRestart.setClickable(false);
						}
					}
					if (mResult.getStartType().equals("开始")) {
						if (mResult.getDriverState().equals("已确认")) {
							// Setting EndddsTATE true is what lets the end button send an end
							// request.
							EndddsTATE = true;
							Start = true;
							Pause = false;
							Restart = false;
							mImageViewStart.setImageResource(R.drawable.start_out);
							mImageViewStart.setClickable(false);
							mTextViewTitile.setText("练车中");

							mImageViewOver.setImageResource(R.drawable.stop_on);
							mImageViewOver.setClickable(true);

							mImageViewPause.setImageResource(R.drawable.pause_on);
							mImageViewPause.setClickable(true);

							mImageViewRestart.setImageResource(R.drawable.nopause_out);
							mImageViewRestart.setClickable(false);
						} else {
							// Waiting for the student: every action is blocked until a later fetch
							// reports confirmation.
							EndddsTATE = false;
							mImageViewStart.setImageResource(R.drawable.start_out);
							mImageViewStart.setClickable(false);
							mTextViewTitile.setText("练车中");

							mImageViewOver.setImageResource(R.drawable.sotp_out);
							mImageViewOver.setClickable(false);

							mImageViewPause.setImageResource(R.drawable.pause_out);
							mImageViewPause.setClickable(false);

							mImageViewRestart.setImageResource(R.drawable.nopause_out);
							mImageViewRestart.setClickable(false);
						}
					}
					if (mResult.getStartType().equals("暂停")) {
						// A confirmed pause is the only state that sets Pause, which the resume
						// click requires.
						if (mResult.getDriverState().equals("已确认")) {
							Start = false;
							Pause = true;
							Restart = false;
							EndddsTATE = true;
							mImageViewStart.setImageResource(R.drawable.start_out);
							mImageViewStart.setClickable(false);
							mTextViewTitile.setText("暂停中");

							mImageViewOver.setImageResource(R.drawable.stop_on);
							mImageViewOver.setClickable(true);

							mImageViewPause.setImageResource(R.drawable.pause_out);
							mImageViewPause.setClickable(false);

							mImageViewRestart.setImageResource(R.drawable.nopause_on);
							mImageViewRestart.setClickable(true);
						} else {
							EndddsTATE = false;
							mImageViewStart.setImageResource(R.drawable.start_out);
							mImageViewStart.setClickable(false);
							mTextViewTitile.setText("暂停中");

							mImageViewOver.setImageResource(R.drawable.sotp_out);
							mImageViewOver.setClickable(false);

							mImageViewPause.setImageResource(R.drawable.pause_out);
							mImageViewPause.setClickable(false);

							mImageViewRestart.setImageResource(R.drawable.nopause_out);
							mImageViewRestart.setClickable(false);
						}

					}
					if (mResult.getStartType().equals("继续")) {
						// Confirmed resume sets Restart, which, like Start, lets the pause click
						// go ahead.
						if (mResult.getDriverState().equals("已确认")) {
							Start = false;
							Pause = false;
							Restart = true;
							EndddsTATE = true;
							mImageViewStart.setImageResource(R.drawable.start_out);
							mImageViewStart.setClickable(false);
							mTextViewTitile.setText("练车中");

							mImageViewOver.setImageResource(R.drawable.stop_on);
							mImageViewOver.setClickable(true);

							mImageViewPause.setImageResource(R.drawable.pause_on);
							mImageViewPause.setClickable(true);

							mImageViewRestart.setImageResource(R.drawable.nopause_out);
							mImageViewRestart.setClickable(false);
						} else {
							EndddsTATE = false;
							mImageViewStart.setImageResource(R.drawable.start_out);
							mImageViewStart.setClickable(false);
							mTextViewTitile.setText("练车中");

							mImageViewOver.setImageResource(R.drawable.sotp_out);
							mImageViewOver.setClickable(false);

							mImageViewPause.setImageResource(R.drawable.pause_out);
							mImageViewPause.setClickable(false);

							mImageViewRestart.setImageResource(R.drawable.nopause_out);
							mImageViewRestart.setClickable(false);
							mImageViewPause.setFocusable(true);
							mImageViewRestart.setFocusable(false);
						}

					}

					break;

				default:
					break;
				}

			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}

		}
	}

	// 二维码开始
	class ErweimaStart extends AsyncTask<String, String, String> {

		/**
		 * Sends the booking, coach coordinates, student phone, scan time and student coordinates
		 * copied in onResume, signed with UpDriverQrState in the sign text. It uses the pointNum
		 * field rather than LoginKey.
		 */
		@Override
		protected String doInBackground(String... param) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("pointNum", pointNum));
			list.add(new BasicNameValuePair("coachLongitude", LoginKey.getLongitude()));
			list.add(new BasicNameValuePair("coachlLatitude", LoginKey.getLatitude()));
			list.add(new BasicNameValuePair("studentTell", studenttel));
			list.add(new BasicNameValuePair("createQrDt", qrtime));
			list.add(new BasicNameValuePair("studentLongitude", studentLongitude));
			list.add(new BasicNameValuePair("studentlLatitude", studentLatitude));
			HttpPost post = new HttpPost(param[0]);
			ReadSDToken();
			post.addHeader("token", Token);
			Date d = new Date(System.currentTimeMillis());
			Long time = d.getTime();
			time = time / 1000;
			String signstr = LoginKey.getCoachId() + ":" + time + ":" + "coach" + ":" + "UpDriverQrState";
			String sign;
			try {
				sign = RSAUtils.EncryptAsDoNet(signstr, LoginKey.getKey());
				post.addHeader("sign", sign);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				HttpClient mHttpClient = new DefaultHttpClient();
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(list, "utf-8");
				post.setEntity(mEntity);
				HttpResponse execute = mHttpClient.execute(post);
				if (execute.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = execute.getEntity();
					byte[] bytes = EntityUtils.toByteArray(entity);
					String str = new String(bytes).trim();
					Log.d("Regist", str);
					return str;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson mgson = new Gson();
				ResultMessage result1 = mgson.fromJson(result, ResultMessage.class);
				if (result1.getFlag() == 1) {
					// 获取练车信息
					mLocClient.stop();
					GetDriverState driverState = new GetDriverState();
					driverState.execute(Path + GetDriverState, null, null);
					DriverRecordData data = new DriverRecordData();
					data.execute(Path + DriverRecord, null, null);
				} else {
					Toast.makeText(mContext, result1.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_LONG).show();
			}

		}

	}

	// 二维码暂停
	class ErweimaPause extends AsyncTask<String, String, String> {

		/**
		 * Same body and headers as ErweimaStart; only the URL and the UpDriverQrPause suffix in
		 * the sign text differ.
		 */
		@Override
		protected String doInBackground(String... param) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("pointNum", pointNum));
			list.add(new BasicNameValuePair("coachLongitude", LoginKey.getLongitude()));
			list.add(new BasicNameValuePair("coachlLatitude", LoginKey.getLatitude()));
			list.add(new BasicNameValuePair("studentTell", studenttel));
			list.add(new BasicNameValuePair("createQrDt", qrtime));
			list.add(new BasicNameValuePair("studentLongitude", studentLongitude));
			list.add(new BasicNameValuePair("studentlLatitude", studentLatitude));
			HttpPost post = new HttpPost(param[0]);
			ReadSDToken();
			post.addHeader("token", Token);
			Date d = new Date(System.currentTimeMillis());
			Long time = d.getTime();
			time = time / 1000;
			String signstr = LoginKey.getCoachId() + ":" + time + ":" + "coach" + ":" + "UpDriverQrPause";
			String sign;
			try {
				sign = RSAUtils.EncryptAsDoNet(signstr, LoginKey.getKey());
				post.addHeader("sign", sign);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				HttpClient mHttpClient = new DefaultHttpClient();
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(list, "utf-8");
				post.setEntity(mEntity);
				HttpResponse execute = mHttpClient.execute(post);
				if (execute.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = execute.getEntity();
					byte[] bytes = EntityUtils.toByteArray(entity);
					String str = new String(bytes).trim();
					Log.d("Regist", str);
					return str;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson mgson = new Gson();
				ResultMessage result1 = mgson.fromJson(result, ResultMessage.class);
				if (result1.getFlag() == 1) {
					// 获取练车信息
					GetDriverState driverState = new GetDriverState();
					driverState.execute(Path + GetDriverState, null, null);
					DriverRecordData data = new DriverRecordData();
					data.execute(Path + DriverRecord, null, null);
				} else {
					Toast.makeText(mContext, result1.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_LONG).show();
			}

		}

	}

	// 二维码继续
	class ErweimaReset extends AsyncTask<String, String, String> {

		/**
		 * Same body and headers as ErweimaStart, with UpDriverQrReset in the sign text.
		 */
		@Override
		protected String doInBackground(String... param) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("pointNum", pointNum));
			list.add(new BasicNameValuePair("coachLongitude", LoginKey.getLongitude()));
			list.add(new BasicNameValuePair("coachlLatitude", LoginKey.getLatitude()));
			list.add(new BasicNameValuePair("studentTell", studenttel));
			list.add(new BasicNameValuePair("createQrDt", qrtime));
			list.add(new BasicNameValuePair("studentLongitude", studentLongitude));
			list.add(new BasicNameValuePair("studentlLatitude", studentLatitude));
			HttpPost post = new HttpPost(param[0]);
			ReadSDToken();
			post.addHeader("token", Token);
			Date d = new Date(System.currentTimeMillis());
			Long time = d.getTime();
			time = time / 1000;
			String signstr = LoginKey.getCoachId() + ":" + time + ":" + "coach" + ":" + "UpDriverQrReset";
			String sign;
			try {
				sign = RSAUtils.EncryptAsDoNet(signstr, LoginKey.getKey());
				post.addHeader("sign", sign);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				HttpClient mHttpClient = new DefaultHttpClient();
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(list, "utf-8");
				post.setEntity(mEntity);
				HttpResponse execute = mHttpClient.execute(post);
				if (execute.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = execute.getEntity();
					byte[] bytes = EntityUtils.toByteArray(entity);
					String str = new String(bytes).trim();
					Log.d("Regist", str);
					return str;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson mgson = new Gson();
				ResultMessage result1 = mgson.fromJson(result, ResultMessage.class);
				if (result1.getFlag() == 1) {
					// 获取练车信息
					GetDriverState driverState = new GetDriverState();
					driverState.execute(Path + GetDriverState, null, null);
					DriverRecordData data = new DriverRecordData();
					data.execute(Path + DriverRecord, null, null);
				} else {
					Toast.makeText(mContext, result1.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_LONG).show();
			}

		}

	}

	// 二维码结束
	class ErweimaEnd extends AsyncTask<String, String, String> {

		/**
		 * Same body and headers as ErweimaStart, with UpDriverQrEnd in the sign text; on success
		 * the next state fetch decides whether to move on to the summary screen.
		 */
		@Override
		protected String doInBackground(String... param) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("pointNum", pointNum));
			list.add(new BasicNameValuePair("coachLongitude", LoginKey.getLongitude()));
			list.add(new BasicNameValuePair("coachlLatitude", LoginKey.getLatitude()));
			list.add(new BasicNameValuePair("studentTell", studenttel));
			list.add(new BasicNameValuePair("createQrDt", qrtime));
			list.add(new BasicNameValuePair("studentLongitude", studentLongitude));
			list.add(new BasicNameValuePair("studentlLatitude", studentLatitude));
			HttpPost post = new HttpPost(param[0]);
			ReadSDToken();
			post.addHeader("token", Token);
			Date d = new Date(System.currentTimeMillis());
			Long time = d.getTime();
			time = time / 1000;
			String signstr = LoginKey.getCoachId() + ":" + time + ":" + "coach" + ":" + "UpDriverQrEnd";
			String sign;
			try {
				sign = RSAUtils.EncryptAsDoNet(signstr, LoginKey.getKey());
				post.addHeader("sign", sign);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				HttpClient mHttpClient = new DefaultHttpClient();
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(list, "utf-8");
				post.setEntity(mEntity);
				HttpResponse execute = mHttpClient.execute(post);
				if (execute.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = execute.getEntity();
					byte[] bytes = EntityUtils.toByteArray(entity);
					String str = new String(bytes).trim();
					Log.d("Regist", str);
					return str;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson mgson = new Gson();
				ResultMessage result1 = mgson.fromJson(result, ResultMessage.class);
				if (result1.getFlag() == 1) {
					// 获取练车信息
					GetDriverState driverState = new GetDriverState();
					driverState.execute(Path + GetDriverState, null, null);
					DriverRecordData data = new DriverRecordData();
					data.execute(Path + DriverRecord, null, null);
				} else {
					Toast.makeText(mContext, result1.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Only logs the key-check and network broadcasts registered in dingwei; it makes no UI
	 * changes.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * 广播接收器，当远程服务器配置的key状态发生变化时，使用该接收器更新UI。
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Log.d("tag", "error");
			} else if (s.equals("permission check ok")) {
				Log.d("tag", "OK");
			} else if (s.equals("network error")) {
				Log.d("tag", "ERROR");
			}
		}
	}

	/**
	 * Back with no key repeat just finishes the screen; it does not clear a stored train state or
	 * cancel running tasks.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
