/*
 * Shows a form where a coach creates or edits a profile: name, sex, ID card, school, teaching
 * model, credential number, address, plate, vehicle, teaching years and city, plus three document
 * photos. On start it runs the map and location client, whose fixes fill the shared longitude,
 * latitude and province fields, and in edit mode it loads the saved profile with GetCoachInfo,
 * which then fetches the school list to resolve schoolid. Submitting asks for confirmation, checks
 * the fields in a fixed order, then starts one upload task per filled photo slot and one form
 * post. Every request reads Token from preferences first and carries a sign header built from the
 * coach id, current Unix seconds, the controller name and the action name. Photo capture goes out
 * through showPicturePicker and returns through onActivityResult, where pictureIndex picks the
 * target slot.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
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
import com.google.gson.Gson;
import com.galdera.drivingcoach.Utils.JsonReply;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ByteArrayBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.Utils.city.CityPicker;
import com.galdera.drivingcoach.entity.CoachDetailsMessage;
import com.galdera.drivingcoach.entity.CoachInfoResult;
import com.galdera.drivingcoach.entity.FlagResult;
import com.galdera.drivingcoach.entity.ImageTools;
import com.galdera.drivingcoach.entity.JiaXiaoMessage;
import com.galdera.drivingcoach.entity.JiaXiaoResult;
import com.galdera.drivingcoach.entity.ResultMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Form state lives in plain fields shared between UI callbacks, the location listener and the
 * AsyncTask subclasses below, so a value such as schoolid or province holds whatever was written
 * last.
 */
public class CoachInformationCreatActivity extends Activity {
	TextView mtitle, mTextViewSubmit;
	EditText mEditTextidentityCard, mEditTextcoachName, mEditTextDriving,
			mEditTextcredentials, mEditTextCoachaddress, mEditTextTeachModels,
			mEditTextplateNumber, mEditTextmotorcycle, mEditTextschoolAge;
	ImageView mImageViewleft, mImageViewRight, mImageViewacture,
			mImageViewcancel, mImageViewDD;
	ImageView mImageView4, mImageView5, mImageView6;
	ImageView diji4, diji5, diji6;
	TextView mEditCity;
	SharedPreferences mPreferences;
	LinearLayout mlayout;
	RadioGroup mRadioGroupSex;
	RadioButton mButtonBoy, mButtonGirl, mDate[];
	SharedPreferences.Editor mEditor;
	ListView mListView;
	SimpleAdapter adapter;
	Context mContext;
	View inflate = null;
	/**
	 * Base URL; each request appends one of the relative action paths below, e.g. Path +
	 * AddInfoPath for the profile post.
	 */
	String Path = Webutils.NEW_WEB_URL;
	String AddInfoPath = "coach/UpdateCoachInfo";
	String CommitimgPath = "coach/UpdateImage";
	String CommitGetDriVingNamePath = "coach/GetSchoolList";
	/**
	 * Refreshed from the "Token" preferences by ReadSDToken at the start of each background
	 * request and sent as the token header.
	 */
	String Token = "";
	/**
	 * Longitude and latitude are kept as strings and overwritten on every location fix; until the
	 * first fix they are empty and are posted empty.
	 */
	String latitude = "", longitude = "", identityCard = "", coachName = "",
			coachSex = "", drivingSchool = "", teachModels = "",
			qualificationCode = "", coachSite = "", iamge = "", phone = "";
	String GetCoahPath = "coach/GetMyAllInfo";
	/**
	 * Request codes for onActivityResult: TAKE_PICTURE 0, CHOOSE_PICTURE 1, CROP 2, CROP_PICTURE
	 * 3.
	 */
	private static final int CHOOSE_PICTURE = 1;
	private static final int TAKE_PICTURE = 0;
	private String city = "";
    private static final int CROP = 2;  
    private static final int CROP_PICTURE = 3;  
    /**
     * SCALE is a divisor for image size, not a request code; at 1 a 1080x1920 image is passed to
     * zoomBitmap as 1080x1920.
     */
    private static final int SCALE = 1;
	/**
	 * 1, 2 and 3 route a returned photo to mImageView4, 5 and 6; at its initial 0 the switches in
	 * onActivityResult match no case and the photo is not shown.
	 */
	int pictureIndex = 0;
	List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
	AlertDialog builder = null;
	/**
	 * True means create mode; initRootViewData overwrites it from the intent extra, whose default
	 * is also true.
	 */
	private boolean CreatMessage = true;
	String province = "";
	/**
	 * Starts from the "schoolid" preferences, then is replaced when a school name from the server
	 * list matches the form or the user picks a school.
	 */
	String schoolid = "";
	ArrayList<JiaXiaoMessage> jiaxiaolist = new ArrayList<JiaXiaoMessage>();

	/**
	 * isjiaxiao becomes true on the first tap of the school button and stays true, so each later
	 * school-list response also opens the picker dialog.
	 */
	private Boolean istijiao = false, isjiaxiao = false;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	BitmapDescriptor mCurrentMarker;
	/**
	 * Only the first fix moves the map camera; later fixes just update the location marker.
	 */
	boolean isFirstLoc = true;
	/**
	 * Last tapped point, used only to build the log text in updateMapState.
	 */
	private LatLng currentPt;
	private SDKReceiver mReceiver;
	private com.baidu.mapapi.map.MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * Read from the intent extra "dd"; when it equals "dd" the back icon in edit mode opens
	 * RegistActivity instead of AconntInFromationActivity.
	 */
	private String dd="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coach_information_creat);
		mContext = this;
		dingwei();
		init();

	}

	/**
	 * Registers the SDK status receiver, turns on the my-location layer and starts the location
	 * client. The receiver registered here is unregistered in onDestroy, and the client is stopped
	 * there.
	 */
	private void dingwei() {
		Log.d("tag", "欢迎使用百度地图Android SDK v" + VersionInfo.getApiVersion());
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check ok");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.Creat_bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes are requested in gcj02 coordinates, and these are the values posted as longitude
		// and latitude.
		option.setCoorType("gcj02");
		// A 1000 ms scan span asks for about one fix per second, and each fix rewrites longitude,
		// latitude and province.
		int span = 1000;
		option.setScanSpan(span);
		mLocClient.setLocOption(option);
		mLocClient.start();
		initListener();
	}

	/**
	 * Every gesture handler only records the touched point and logs the map state; none of them
	 * writes a form field or the posted coordinates.
	 */
	private void initListener() {

		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				Log.d("tag", "单击");
				currentPt = point;
				updateMapState();
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
		});

		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng point) {
				Log.d("tag", "长按");
				currentPt = point;
				updateMapState();
			}
		});

		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {

			@Override
			public void onMapDoubleClick(LatLng point) {
				Log.d("tag", "双击");
				currentPt = point;
				updateMapState();
			}
		});

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				updateMapState();
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				updateMapState();
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				updateMapState();
			}
		});


	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		mLocClient.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}

	/**
	 * Builds a string only for the log. For a tap at longitude 121.5 and latitude 29.8 with zoom
	 * 15, rotate 0 and overlook 0, the text ends with "121.500000 ... 29.800000" on one line and
	 * "zoom=15.0 rotate=0 overlook=0" on the next.
	 */
	private void updateMapState() {
		String state = "";
		if (currentPt == null) {
			state = "点击、长按、双击地图以获取经纬度和地图状态";
		} else {
			state = String.format(",当前经度： %f 当前纬度：%f",
					currentPt.longitude, currentPt.latitude);
		}
		state += "\n";
		MapStatus ms = mBaiduMap.getMapStatus();
		state += String.format("zoom=%.1f rotate=%d overlook=%d", ms.zoom,
				(int) ms.rotate, (int) ms.overlook);
		Log.d("tag", state);
	}

	/**
	 * The order matters: views are looked up first because initRootViewData sets mtitle, and
	 * initRootViewEvent attaches listeners to those same views.
	 */
	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();

	}

	private void initRootViewFind() {
		mtitle = (TextView) findViewById(R.id.Coach_information_creat_textview);
		mImageViewleft = (ImageView) findViewById(R.id.Coach_information_creat_left_imgageView01);
		mImageViewRight = (ImageView) findViewById(R.id.Coach_information_creat_right_imageView3);
		mImageViewDD = (ImageView) findViewById(R.id.Coach_information_creat_right_imageView4);
		mTextViewSubmit = (TextView) findViewById(R.id.Coach_information_creat_submit_textView2);
		mImageView4 = (ImageView) findViewById(R.id.coach_information_creat_imageView4);
		mImageView5 = (ImageView) findViewById(R.id.coach_information_creat_imageView5);
		mImageView6 = (ImageView) findViewById(R.id.coach_information_creat_imageView6);
		mEditTextTeachModels = (EditText) findViewById(R.id.Coach_information_creat_teachModels);
		mEditTextcoachName = (EditText) findViewById(R.id.Coach_information_creat_coachName);
		mRadioGroupSex = (RadioGroup) findViewById(R.id.Coach_information_creat_coachSxe);
		mEditTextidentityCard = (EditText) findViewById(R.id.Coach_information_creat_identityCard);
		mEditTextDriving = (EditText) findViewById(R.id.Coach_information_creat_Driving);
		mEditTextcredentials = (EditText) findViewById(R.id.Coach_information_creat_credentials);
		mEditTextCoachaddress = (EditText) findViewById(R.id.Coach_information_creat_Coachaddress);
		mEditTextplateNumber = (EditText) findViewById(R.id.Coach_information_creat_plateNumber);
		mEditTextmotorcycle = (EditText) findViewById(R.id.Coach_information_creat_motorcycle);
		mEditTextschoolAge = (EditText) findViewById(R.id.Coach_information_creat_schoolAge);
		mEditCity = (TextView) findViewById(R.id.Coach_information_creat_City);
		mButtonBoy = (RadioButton) findViewById(R.id.Coach_information_creat_radio0);
		mButtonGirl = (RadioButton) findViewById(R.id.Coach_information_creat_radio1);
		diji4 = (ImageView) findViewById(R.id.img_diji4);
		diji5 = (ImageView) findViewById(R.id.img_diji5);
		diji6 = (ImageView) findViewById(R.id.img_diji6);

	}

	/**
	 * Opens the "Token" preferences and its editor for later use by ReadSDToken and the submit
	 * result. In edit mode it changes the title and starts loading the saved profile.
	 */
	private void initRootViewData() {
		mPreferences = this.getSharedPreferences("Token", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		Intent intent=getIntent();
		// This local variable hides the field; the field keeps pointing at the "Token" file while
		// this one reads only schoolid.
		SharedPreferences mPreferences = this.getSharedPreferences("schoolid", this.MODE_PRIVATE);
		schoolid= mPreferences.getString("schoolid", "");
		if(intent.getStringExtra("dd")!=null){
			dd=intent.getStringExtra("dd");
		}
		// A missing extra means create mode.
		CreatMessage = intent.getBooleanExtra("CreatMessage", true);
		if (CreatMessage == false) {
			mtitle.setText("教练信息");
			GetCoachInfo coachInfo = new GetCoachInfo();
			coachInfo.execute(Path + GetCoahPath, null, null);
		}
	}

	/**
	 * One listener handles all form clicks and dispatches on the view id.
	 */
	private void initRootViewEvent() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// The back icon goes to LoginActivity in create mode, and in edit mode to
				// RegistActivity or AconntInFromationActivity depending on dd. Each branch
				// finishes this activity, and it is the only exit because onBackPressed is empty.
				case R.id.Coach_information_creat_left_imgageView01:
					if (CreatMessage == true) {
						Intent intent = new Intent(mContext,
								LoginActivity.class);
						CoachInformationCreatActivity.this.startActivity(intent);
						finish();
					} else {
						if(dd.equals("dd")){
							Intent intent = new Intent(mContext,
									RegistActivity.class);
							CoachInformationCreatActivity.this.startActivity(intent);
							finish();
						}else{
							Intent intent = new Intent(mContext,
									AconntInFromationActivity.class);
							CoachInformationCreatActivity.this.startActivity(intent);
							finish();
						}
					}

					break;
				case R.id.Coach_information_creat_submit_textView2:
					// Submitting only runs ComiitData after the user confirms the dialog;
					// cancelling just dismisses it.
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							CoachInformationCreatActivity.this);
					builder.setTitle("该操作需要重新审核，是否需要提交");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ComiitData();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							});
					builder.show();
					break;
				case R.id.Coach_information_creat_City:
					ShowDialogCity();
					break;
				// The school list is looked up by city, so it is only requested once the city text
				// is non-empty; isjiaxiao tells the response handler to open the picker.
				case R.id.Coach_information_creat_right_imageView4:
					if (!TextUtils.isEmpty(mEditCity.getText().toString())) {
						isjiaxiao = true;
						CommiCityGetDrivingName drivingName = new CommiCityGetDrivingName();
						drivingName.execute(Path + CommitGetDriVingNamePath,
								null, null);
					} else {
						Toast.makeText(mContext, "请先选择城市", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case R.id.Coach_information_creat_right_imageView3:
					TeachModel();
					break;
				// pictureIndex has to be set before the picker starts, because onActivityResult
				// reads it only when the camera, gallery or crop activity returns.
				case R.id.coach_information_creat_imageView4:
					pictureIndex = 1;
					showPicturePicker(CoachInformationCreatActivity.this, true);
					break;
				case R.id.coach_information_creat_imageView5:
					pictureIndex = 2;
					showPicturePicker(CoachInformationCreatActivity.this, true);
					break;
				case R.id.coach_information_creat_imageView6:
					pictureIndex = 3;
					showPicturePicker(CoachInformationCreatActivity.this, true);
					break;
				}

			}

			// Shows seven radio buttons that are not in a RadioGroup, so toggle keeps a single one
			// checked. Confirming copies valuemotorcycle into the teach-models field, which stays
			// "C1" if nothing was checked.
			private void TeachModel() {
				final AlertDialog builder = new AlertDialog.Builder(mContext)
						.create();
				inflate = LayoutInflater.from(mContext).inflate(
						R.layout.coach_information_creat_alerdialog, null);
				builder.setView(inflate);
				builder.show();
				// The array is rebuilt for each dialog, so toggle always works on the buttons of
				// the dialog now open.
				mDate = new RadioButton[7];
				mDate[0] = (RadioButton) inflate
						.findViewById(R.id.Coach_Alerdialog_radio0);
				mDate[1] = (RadioButton) inflate
						.findViewById(R.id.Coach_Alerdialog_radio1);
				mDate[2] = (RadioButton) inflate
						.findViewById(R.id.Coach_Alerdialog_radio2);
				mDate[3] = (RadioButton) inflate
						.findViewById(R.id.Coach_Alerdialog_radio3);
				mDate[4] = (RadioButton) inflate
						.findViewById(R.id.Coach_Alerdialog_radio4);
				mDate[5] = (RadioButton) inflate
						.findViewById(R.id.Coach_Alerdialog_radio5);
				mDate[6] = (RadioButton) inflate
						.findViewById(R.id.Coach_Alerdialog_radio6);
				mImageViewcancel = (ImageView) inflate
						.findViewById(R.id.Coach_Alerdialog_imageView1);
				mImageViewacture = (ImageView) inflate
						.findViewById(R.id.Coach_Alerdialog_imageView2);
				for (RadioButton IndexData : mDate) {
					IndexData
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										// Unchecking the other buttons fires their listeners with
										// isChecked false, which skips the assignment, so
										// valuemotorcycle keeps the text of the button just
										// checked.
										toggle(buttonView.getId());
										valuemotorcycle = buttonView.getText()
												.toString();
									}
								}
							});
				}
				mImageViewcancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.cancel();
					}
				});
				mImageViewacture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mEditTextTeachModels.setText(valuemotorcycle + "");
						builder.cancel();
					}
				});
			}

		};
		mImageViewleft.setOnClickListener(listener);
		mImageViewRight.setOnClickListener(listener);
		mTextViewSubmit.setOnClickListener(listener);
		mImageView4.setOnClickListener(listener);
		mImageView5.setOnClickListener(listener);
		mImageView6.setOnClickListener(listener);
		mEditCity.setOnClickListener(listener);
		mImageViewDD.setOnClickListener(listener);
	}

	/**
	 * Defaults to the first sex option; ComiitCoachInfo recomputes it from the radio buttons
	 * before posting.
	 */
	private String Sex = "男";
	private String valuemotorcycle = "C1";

	/**
	 * Unchecks every button in mDate except the one with viewid. It needs mDate to be filled,
	 * which holds because only TeachModel's listeners call it.
	 */
	public void toggle(int viewid) {
		for (RadioButton IndexData : mDate) {
			if (IndexData.getId() != viewid) {
				IndexData.setChecked(false);
			}
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with that field's toast.
	 * The ID card must be exactly 18 characters, so 17 fails. After that, each photo slot that
	 * holds a drawable gets its own upload task, and then the profile post starts. With the
	 * platform's default serial executor these tasks run one after another in the order they are
	 * started.
	 */
	private void ComiitData() {
		if (!TextUtils.isEmpty(mEditTextcoachName.getText().toString())) {
			// This listener only reacts to sex changes made later; the check just below uses the
			// current Sex, which starts with a non-empty default.
			mRadioGroupSex
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.Coach_information_creat_radio0:
								Sex = "男";
								break;
							case R.id.Coach_information_creat_radio1:
								Sex = "女";
								break;
							}
						}
					});
			if (!TextUtils.isEmpty(Sex)) {
				if (!TextUtils.isEmpty(mEditTextidentityCard.getText()
						.toString())) {
					if (!TextUtils.isEmpty(mEditTextDriving.getText()
							.toString())) {
						if (!TextUtils.isEmpty(mEditTextTeachModels.getText()
								.toString())) {
							if (!TextUtils.isEmpty(mEditTextcredentials
									.getText().toString())) {
								if (!TextUtils.isEmpty(mEditTextCoachaddress
										.getText().toString())) {
									if (!TextUtils
											.isEmpty(mEditTextplateNumber
													.getText().toString())) {
										if (!TextUtils
												.isEmpty(mEditTextmotorcycle
														.getText().toString())) {
											if (!TextUtils
													.isEmpty(mEditTextschoolAge
															.getText()
															.toString())) {
												if (mEditTextidentityCard
														.getText().toString()
														.length() == 18) {
													// A drawable is present once a photo was picked or
													// an image was loaded by GetCoachInfo; empty slots
													// send no upload.
													if (mImageView4
															.getDrawable() != null) {
														CommitPicture4 commitPicture4 = new CommitPicture4();
														commitPicture4
																.execute(Path
																		+ CommitimgPath,
																		null,
																		null);
													}
													if (mImageView5
															.getDrawable() != null) {
														CommitPicture5 commitPicture5 = new CommitPicture5();
														commitPicture5
																.execute(Path
																		+ CommitimgPath,
																		null,
																		null);
													}
													if (mImageView6
															.getDrawable() != null) {
														CommitPicture6 commitPicture6 = new CommitPicture6();
														commitPicture6
																.execute(Path
																		+ CommitimgPath,
																		null,
																		null);
													}

													ComiitCoachInfo coachInfo = new ComiitCoachInfo();
													coachInfo.execute(Path
															+ AddInfoPath,
															null, null);
												} else {
													Toast.makeText(mContext,
															"请输入正确的身份证号码",
															Toast.LENGTH_SHORT)
															.show();
												}

											} else {
												Toast.makeText(mContext,
														"请输入驾龄",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(mContext, "请输入车型",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(mContext, "请输入车牌号",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(mContext, "请输入地址",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, "请输入资格证号码",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mContext, "请选择准教车型",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT)
								.show();
					}
				} else {

					Toast.makeText(mContext, "请输入身份证号码",
							Toast.LENGTH_SHORT).show();
				}
			} else {

				Toast.makeText(mContext, "请选择性别", Toast.LENGTH_SHORT).show();
			}
		} else {

			Toast.makeText(mContext, "请输入真实姓名", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the form as UTF-8 URL-encoded fields with sign and token headers and returns the
	 * trimmed body on HTTP 200, or null on any other status or I/O error.
	 */
	class ComiitCoachInfo extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			Log.d("Regist", "Token=" + (TextUtils.isEmpty(Token) ? "" : "***"));
			// The log line above shows the token value from before this refresh.
			ReadSDToken();
			nameValuePair.add(new BasicNameValuePair("coachName",
					mEditTextcoachName.getText().toString()));
			// Sex follows whichever radio button is checked; if neither is checked, the previous
			// value is posted.
			if (mButtonBoy.getText().toString() != null) {
				if (mButtonBoy.isChecked()) {
					Sex = "男";
				} else if (mButtonGirl.isChecked()) {
					Sex = "女";
				}
			}
			nameValuePair.add(new BasicNameValuePair("coachSex", Sex));
			nameValuePair.add(new BasicNameValuePair("identityCard",
					mEditTextidentityCard.getText().toString()));
			nameValuePair.add(new BasicNameValuePair("credentials",
					mEditTextcredentials.getText().toString()));
			nameValuePair.add(new BasicNameValuePair("teachModels",
					mEditTextTeachModels.getText().toString()));
			nameValuePair.add(new BasicNameValuePair("schoolAge",
					mEditTextschoolAge.getText().toString()));
			nameValuePair.add(new BasicNameValuePair("motorcycle",
					mEditTextmotorcycle.getText().toString()));
			nameValuePair.add(new BasicNameValuePair("plateNumber",
					mEditTextplateNumber.getText().toString()));
			nameValuePair.add(new BasicNameValuePair("Coachaddress",
					mEditTextCoachaddress.getText().toString()));
			nameValuePair.add(new BasicNameValuePair("schoolId", schoolid));
			nameValuePair.add(new BasicNameValuePair("longitude", longitude
					+ ""));
			nameValuePair.add(new BasicNameValuePair("atitude", latitude + ""));
			// Converts milliseconds to whole seconds by integer division, e.g. 1234567 ms becomes
			// 1234; this number goes into the signed message.
			Date date = new Date(System.currentTimeMillis());
			Long time;
			time = date.getTime();
			time = time / (1000);
			// Signed message: coachId:seconds:controller:action
			String message = LoginKey.getCoachId() + ":" + time + ":" + "coach"
					+ ":" + "UpdateCoachInfo";
			// If signing throws, the exception is only printed and the request is still sent,
			// without sign or token headers.
			try {
				String sign = RSAUtils.EncryptAsDoNet(message, LoginKey.getKey());
				httpPost.addHeader("sign", sign);
				httpPost.addHeader("token", Token);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,
						"utf-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Any status other than 200 falls through to return null, which onPostExecute
				// reports as a network error.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					byte[] bytes = EntityUtils.toByteArray(httpEntity);
					// new String(bytes) decodes with the platform default charset.
					String result = new String(bytes).trim();
					Log.d("Regist", result);
					return result;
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
		 * Flag 1 stores Creatflag in the "Token" preferences, marks the submission in LoginKey,
		 * opens AconntInFromationActivity and finishes. Any other flag shows the server's message.
		 * A null from JsonReply.parse ends handling silently.
		 */
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage json = JsonReply.parse(mContext, gson, result, ResultMessage.class);
				if (json == null) {
					return;
				}
				switch (json.getFlag()) {
				case 1:
					Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
					Log.d("tag",
							"longitude=" + longitude + "atitude=" + latitude
									+ "sex" + Sex);
					// commit writes synchronously, so the flag is saved before the next activity
					// starts.
					mEditor.putBoolean("Creatflag", true);
					mEditor.commit();
					LoginKey.setIstijiao(true);
					Intent intent = new Intent(mContext,
							AconntInFromationActivity.class);
					CoachInformationCreatActivity.this.startActivity(intent);
					finish();
					break;
				default:
					Toast.makeText(mContext, json.getMessage(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * GETs the school list for the chosen city and the current province, both URL-encoded as UTF-8
	 * query parameters. province may come from the location listener, the city picker or
	 * GetCoachInfo, whichever wrote it last.
	 */
	class CommiCityGetDrivingName extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			ReadSDToken();
			Log.d("Regist", "Token=" + (TextUtils.isEmpty(Token) ? "" : "***"));
			nameValuePair.add(new BasicNameValuePair("city",
					mEditCity.getText().toString()));
			nameValuePair.add(new BasicNameValuePair("province", province));
			String param = URLEncodedUtils.format(nameValuePair, "utf-8");
			HttpGet httpGet = new HttpGet(params[0] + "?" + param);
			Date date = new Date(System.currentTimeMillis());
			Long time;
			time = date.getTime();
			time = time / (1000);
			String message = LoginKey.getCoachId() + ":" + time + ":" + "coach"
					+ ":" + "GetSchoolList";
			try {
				String sign = RSAUtils.EncryptAsDoNet(message, LoginKey.getKey());
				httpGet.addHeader("sign", sign);
				httpGet.addHeader("token", Token);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					byte[] bytes = EntityUtils.toByteArray(httpEntity);
					String result = new String(bytes).trim();
					Log.d("Regist", result);
					return result;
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

		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				JiaXiaoResult jsonresult = JsonReply.parse(mContext, gson, result, JiaXiaoResult.class);
				if (jsonresult == null) {
					return;
				}
				// Flag 1 replaces the list and sets schoolid to the id of any school whose name
				// equals the school field. With duplicate names the last match wins, and with no
				// match schoolid stays unchanged.
				switch (jsonresult.getFlag()) {
				case 1:
					// The old list is emptied, then the field is pointed at the list from the
					// server response.
					jiaxiaolist.clear();
					jiaxiaolist = jsonresult.getMessage();
					for (int i = 0; i < jiaxiaolist.size(); i++) {
						if (jiaxiaolist
								.get(i)
								.getSchoolName()
								.equals(mEditTextDriving.getText().toString())) {
							schoolid = jiaxiaolist.get(i).getSchoolId();
						}
					}
					if (isjiaxiao) {
						ShowDialogDriving();
					}

					break;
				// Flag 0 means the server has no schools for this city; other flags other than 1
				// are ignored.
				case 0:
					Toast.makeText(mContext, "没有您想要的数据源", Toast.LENGTH_SHORT).show();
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
	 * Uploads the bitmap in mImageView4 as a multipart request with a classify label and the JPEG
	 * bytes. It casts the drawable to BitmapDrawable and reads the view from the background
	 * thread; ComiitData only starts it when the drawable is non-null.
	 */
	class CommitPicture4 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			Log.d("Regist", "Token=" + (TextUtils.isEmpty(Token) ? "" : "***"));
			ReadSDToken();
			// The second call reads the same preference again and leaves Token the same.
			ReadSDToken();
			Bitmap bm4 = ((BitmapDrawable) mImageView4.getDrawable())
					.getBitmap();
			// The multipart body below carries JPEG bytes, not this Base64 PNG string.
			String imageString = bitmaptoString(bm4);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				reqEntity.addPart("classify", new StringBody("资格证"));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// JPEG at quality 75 shrinks the upload compared with the PNG used by
				// bitmaptoString.
				bm4.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				byte[] data = bos.toByteArray();
				ByteArrayBody bab = new ByteArrayBody(data, "kfc.jpg");
				reqEntity.addPart("image", bab);
			} catch (Exception e) {
				try {
					reqEntity
							.addPart("image", new StringBody("image error"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

			}
			Date date = new Date(System.currentTimeMillis());
			Long time;
			time = date.getTime();
			time = time / (1000);
			String message = LoginKey.getCoachId() + ":" + time + ":" + "coach"
					+ ":" + "UpdateImage";
			try {
				String sign = RSAUtils.EncryptAsDoNet(message, LoginKey.getKey());
				httpPost.addHeader("sign", sign);
				httpPost.addHeader("token", Token);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				httpPost.setEntity(reqEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					byte[] bytes = EntityUtils.toByteArray(httpEntity);
					String result = new String(bytes).trim();
					Log.d("Regist", result);
					return result;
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
		 * Only flag 1 gives feedback, a toast naming the uploaded document; other flags are
		 * ignored silently.
		 */
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage resultMessage = JsonReply.parse(mContext, gson, result, ResultMessage.class);
				if (resultMessage == null) {
					return;
				}
				switch (resultMessage.getFlag()) {
				case 1:
					Toast.makeText(mContext, "资格证上传成功", Toast.LENGTH_SHORT)
							.show();
					Log.d("Regist", "成功");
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
	 * Same flow as CommitPicture4, but it reads mImageView5 and sends a different classify label.
	 */
	class CommitPicture5 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			Log.d("Regist", "Token=" + (TextUtils.isEmpty(Token) ? "" : "***"));
			ReadSDToken();
			ReadSDToken();
			Bitmap bm5 = ((BitmapDrawable) mImageView5.getDrawable())
					.getBitmap();
			String imageString = bitmaptoString(bm5);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				reqEntity.addPart("classify", new StringBody("驾驶证"));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bm5.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				byte[] data = bos.toByteArray();
				ByteArrayBody bab = new ByteArrayBody(data, "kfc.jpg");
				reqEntity.addPart("image", bab);
			} catch (Exception e) {
				try {
					reqEntity
							.addPart("image", new StringBody("image error"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

			}
			Date date = new Date(System.currentTimeMillis());
			Long time;
			time = date.getTime();
			time = time / (1000);
			String message = LoginKey.getCoachId() + ":" + time + ":" + "coach"
					+ ":" + "UpdateImage";
			try {
				String sign = RSAUtils.EncryptAsDoNet(message, LoginKey.getKey());
				httpPost.addHeader("sign", sign);
				httpPost.addHeader("token", Token);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				httpPost.setEntity(reqEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					byte[] bytes = EntityUtils.toByteArray(httpEntity);
					String result = new String(bytes).trim();
					Log.d("Regist", result);
					return result;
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

		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage resultMessage = JsonReply.parse(mContext, gson, result, ResultMessage.class);
				if (resultMessage == null) {
					return;
				}
				switch (resultMessage.getFlag()) {
				case 1:
					Toast.makeText(mContext, "驾驶证上传成功", Toast.LENGTH_SHORT).show();
					Log.d("Regist", "成功");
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
	 * Same flow as CommitPicture4 for mImageView6; it also adds a tags part before the classify
	 * label and refreshes Token only once.
	 */
	class CommitPicture6 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			Log.d("Regist", "Token=" + (TextUtils.isEmpty(Token) ? "" : "***"));
			ReadSDToken();
			Bitmap bm6 = ((BitmapDrawable) mImageView6.getDrawable())
					.getBitmap();
			String imageString = bitmaptoString(bm6);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				reqEntity.addPart("tags", new StringBody("tag1,tag2"));
				reqEntity.addPart("classify", new StringBody("行驶证"));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bm6.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				byte[] data = bos.toByteArray();
				ByteArrayBody bab = new ByteArrayBody(data, "kfc.jpg");
				reqEntity.addPart("image", bab);
			} catch (Exception e) {
				try {
					reqEntity
							.addPart("image", new StringBody("image error"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

			}
			Date date = new Date(System.currentTimeMillis());
			Long time;
			time = date.getTime();
			time = time / (1000);
			String message = LoginKey.getCoachId() + ":" + time + ":" + "coach"
					+ ":" + "UpdateImage";
			try {
				String sign = RSAUtils.EncryptAsDoNet(message, LoginKey.getKey());
				httpPost.addHeader("sign", sign);
				httpPost.addHeader("token", Token);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				httpPost.setEntity(reqEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					byte[] bytes = EntityUtils.toByteArray(httpEntity);
					String result = new String(bytes).trim();
					Log.d("Regist", result);
					return result;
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

		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage resultMessage = JsonReply.parse(mContext, gson, result, ResultMessage.class);
				if (resultMessage == null) {
					return;
				}
				switch (resultMessage.getFlag()) {
				case 1:
					Toast.makeText(mContext, "行驶证上传成功", Toast.LENGTH_SHORT).show();
					Log.d("Regist", "成功");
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
	 * Ignores any result other than RESULT_OK. TAKE_PICTURE and CHOOSE_PICTURE show the image
	 * directly, CROP sends the image on to the crop activity, and CROP_PICTURE shows the cropped
	 * result. Because showPicturePicker is always called with true here, both camera and gallery
	 * go through CROP.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		if (resultCode == RESULT_OK) {  
			switch (requestCode) {  
			case TAKE_PICTURE:  
				// Reads the fixed file image.jpg, the camera's output path when crop is off.
				Bitmap bitmap = BitmapFactory.decodeFile(Environment  
						.getExternalStorageDirectory() + "/image.jpg");  
				Bitmap newBitmap = ImageTools.zoomBitmap(bitmap,  
						bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);  
				// The scaled copy is shown, so the decoded original can be freed right away.
				bitmap.recycle();
				switch (pictureIndex) {
					case 1:
						mImageView4.setImageBitmap(newBitmap);
						diji4.setVisibility(View.GONE);
						break;
					case 2:
						mImageView5.setImageBitmap(newBitmap);
						diji5.setVisibility(View.GONE);
						break;
					case 3:
						mImageView6.setImageBitmap(newBitmap);
						diji6.setVisibility(View.GONE);
						break;
				}
				// Also saves the scaled photo to external storage under a name made from the
				// current milliseconds.
				ImageTools.savePhotoToSDCard(newBitmap, Environment  
						.getExternalStorageDirectory().getAbsolutePath(),  
						String.valueOf(System.currentTimeMillis()));  
				break;  
			case CHOOSE_PICTURE:  
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();
				try {  
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,  
							originalUri);
					if (photo != null) {  
						Bitmap smallBitmap = ImageTools.zoomBitmap(photo,  
								photo.getWidth() / SCALE, photo.getHeight() / SCALE);
						photo.recycle();  
						switch (pictureIndex) {
							case 1:
								mImageView4.setImageBitmap(smallBitmap);
								diji4.setVisibility(View.GONE);
								break;
							case 2:
								mImageView5.setImageBitmap(smallBitmap);
								diji5.setVisibility(View.GONE);
								break;
							case 3:
								mImageView6.setImageBitmap(smallBitmap);
								diji6.setVisibility(View.GONE);
								break;
						}
					}  
				} catch (FileNotFoundException e) {  
					e.printStackTrace();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}  

				break;  
			case CROP:  
				// A gallery pick returns its URI in data. A camera shot written to EXTRA_OUTPUT
				// may return null data, so the URI is rebuilt from the file name saved in the
				// "temp" preferences.
				Uri uri=null;
				if(data!=null){
					uri = data.getData();
					System.out.println("Data");
				}else{
					System.out.println("File");
					String fileName = getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", "");
					uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
				}

				// Asks for a 200x200 crop, and its result comes back as CROP_PICTURE.
				cropImagecropImage(uri, 200, 200, CROP_PICTURE);  
				break;  
			case CROP_PICTURE:  
				Bitmap photo = null;
				// Tries the returned URI's file path first; if that gives no bitmap, it falls back
				// to the "data" extra, which cropImagecropImage requests with return-data.
				Uri photoUri = data.getData();
				if (photoUri != null) {  
					photo = BitmapFactory.decodeFile(photoUri.getPath());  
				}
				if (photo == null) {  
					Bundle extra = data.getExtras();
					if (extra != null) {  
						photo = (Bitmap) extra.get("data");

						ByteArrayOutputStream stream = new ByteArrayOutputStream();  
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);  
					}  
				}
				switch (pictureIndex) {
					case 1:
						mImageView4.setImageBitmap(photo);
						diji4.setVisibility(View.GONE);
						break;
					case 2:
						mImageView5.setImageBitmap(photo);
						diji5.setVisibility(View.GONE);
						break;
					case 3:
						mImageView6.setImageBitmap(photo);
						diji6.setVisibility(View.GONE);
						break;
				}
				break;  
			}  
		}  
	}

	/**
	 * Offers camera (item 0) or gallery (item 1). With isCrop true both routes return as CROP, and
	 * the camera writes to a new timestamped file whose name is kept in preferences.
	 */
	public void showPicturePicker(Context context, boolean isCrop) {  
		final boolean crop = isCrop;  
		final AlertDialog.Builder picturePickerDialog = new AlertDialog.Builder(  
				context);  
		picturePickerDialog.setTitle("图片来源");  
		picturePickerDialog.setNegativeButton("取消", null);  
		picturePickerDialog.setItems(new String[] { "拍照", "相册" },  
				new DialogInterface.OnClickListener() {  
					// A field of the listener, set on each click just before
					// startActivityForResult.
					int REQUEST_CODE;  

					@Override  
					public void onClick(DialogInterface dialog, int which) {  
						switch (which) {  
						case 0:  
							Intent openCameraIntent = new Intent(  
									MediaStore.ACTION_IMAGE_CAPTURE);  
							// With crop off the camera writes image.jpg, the same path the
							// TAKE_PICTURE branch decodes.
							String fileName = "image.jpg";
							if (crop) {  
								REQUEST_CODE = CROP;  
								SharedPreferences mSharedPreferences = getSharedPreferences("temp", MODE_PRIVATE); 
								// Deletes the file named by the previous tempName before that name
								// is replaced.
								ImageTools.deletePhotoAtPathAndName(Environment  
										.getExternalStorageDirectory()  
										.getAbsolutePath(), mSharedPreferences.getString("tempName", ""));  		
								// A name such as "1234567.jpg", taken from the current
								// milliseconds.
								fileName = System.currentTimeMillis() + ".jpg";  
								SharedPreferences.Editor editor = mSharedPreferences.edit();
								editor.putString("tempName", fileName);
								// The name must be saved before the camera starts, because the
								// CROP branch rebuilds the URI from it when data comes back null.
								editor.commit(); 
							} else {  
								REQUEST_CODE = TAKE_PICTURE;  
							}  
							Uri imageUri = Uri.fromFile(new File(  
									Environment.getExternalStorageDirectory(),  
									fileName));  
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,  
									imageUri);
							startActivityForResult(openCameraIntent, REQUEST_CODE);
							break;  
						case 1:  
							Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,  
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
							if (crop) {  
								REQUEST_CODE = CROP;  
							} else {  
								REQUEST_CODE = CHOOSE_PICTURE;  
							}
							openAlbumIntent  
									.setDataAndType(  
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
											"image/*");  
							startActivityForResult(openAlbumIntent, REQUEST_CODE);  
							break;  
						default:  
							break;  
						}  
					}  
				});  
		picturePickerDialog.create().show();  
	}

	/**
	 * Sends the image to a crop activity with a 1:1 aspect, the given output size and JPEG output;
	 * return-data true asks for the bitmap in the result extras.
	 */
	public void cropImagecropImage(Uri uri, int outputX, int outputY,  
			int requestCode) {  
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", outputX);  
		intent.putExtra("outputY", outputY);  
		intent.putExtra("outputFormat", "JPEG");  
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);  
		startActivityForResult(intent, requestCode);  
	}  

	/**
	 * Reads the "Token" key from the field's preferences, giving an empty string if it is absent;
	 * the AsyncTasks call it from their background threads.
	 */
	private void ReadSDToken() {
		Token = mPreferences.getString("Token", "");

	}

	/**
	 * Compresses to PNG, where the quality argument is ignored because PNG is lossless, then
	 * Base64-encodes with DEFAULT flags, which add line breaks to the output.
	 */
	public String bitmaptoString(Bitmap bitmap) {
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}

	private CityPicker cityPicker;

	/**
	 * While the wheel moves, the picker's listener keeps city and province up to date. On confirm,
	 * the first three characters of the picker's city string are compared with four fixed names. A
	 * match becomes city; otherwise an empty city gets a fixed default, and any other city keeps
	 * the listener's value. The school field is cleared because the school list depends on the
	 * city.
	 */
	private void ShowDialogCity() {
		final AlertDialog.Builder cityDialog = new AlertDialog.Builder(mContext);
		View inflate = LayoutInflater.from(mContext).inflate(
				R.layout.showcity, null);
		cityDialog.setView(inflate);
		cityPicker = (CityPicker) inflate.findViewById(R.id.citypicker);
		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
			public void selected(boolean selected) {
				city = cityPicker.getCity();
				province = cityPicker.getProvince();
			}
		});
		cityDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Requires the picker string to have at least three characters.
						String cityName = cityPicker.getCity_string().substring(0,
								3);
						if (cityName.equals("上海市")) {
							city = cityName;
						} else if (cityName.equals("重庆市")) {
							city = cityName;
						} else if (cityName.equals("天津市")) {
							city = cityName;
						} else if (cityName.equals("北京市")) {
							city = cityName;
						} else if (city.equals("")) {
							city = "宁波市";
						}
						mEditCity.setText(city);
						mEditTextDriving.setText("");
					}
				});
		cityDialog.setNegativeButton("取消", null);
		cityDialog.create().show();
	}

	/**
	 * Builds the name list in the same order as jiaxiaolist, so the clicked position also indexes
	 * jiaxiaolist. An empty list shows a toast instead of a dialog. A pick sets the school field
	 * and schoolid and saves schoolid to preferences, where initRootViewData reads it next time.
	 */
	private void ShowDialogDriving() {
		ArrayList<String> list = new ArrayList<String>();  
		final AlertDialog.Builder b = new AlertDialog.Builder(this);
		for(int i=0;i<jiaxiaolist.size();i++){
			jiaxiaolist.get(i).getSchoolName();
			list.add(jiaxiaolist.get(i).getSchoolName());
		}
		final String[]	jiaxiao = list.toArray(new String[list.size()]);
		if(jiaxiao.length==0){
          Toast.makeText(mContext, "该城市下暂无驾校", Toast.LENGTH_SHORT).show();
		}else{
			b.setItems(jiaxiao, new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface arg0, int pos) {  
					Toast.makeText(mContext,  
							"你选择了" + jiaxiaolist.get(pos).getSchoolName(),  
							Toast.LENGTH_SHORT).show();  					
					mEditTextDriving.setText(jiaxiaolist.get(pos).getSchoolName());
					schoolid=jiaxiaolist.get(pos).getSchoolId();
					SharedPreferences mPreferences = getSharedPreferences("schoolid", MODE_PRIVATE);
					SharedPreferences.Editor mEditor= mPreferences.edit();
					mEditor.putString("schoolid", schoolid);
					mEditor.commit();
					// Clicking an item in a setItems list already dismisses the dialog that is
					// shown.
					b.create().dismiss();  
				}  
			});  
			b.create().show();  
		}
	}


	/**
	 * Signed GET for the saved profile. The response is parsed once as FlagResult to read the
	 * flag, and on flag 1 again as CoachInfoResult. Each non-null value fills its field, stored
	 * image names are loaded from WEB_URL + "up/", and then the school list is fetched so schoolid
	 * can be matched to the loaded school name.
	 */
	class GetCoachInfo extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			ReadSDToken();
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			Log.d("Regist", "Token=" + (TextUtils.isEmpty(Token) ? "" : "***"));
			Date date = new Date(System.currentTimeMillis());
			Long time;
			time = date.getTime();
			time = time / (1000);
			String message = LoginKey.getCoachId() + ":" + time + ":" + "coach"
					+ ":" + "GetMyAllInfo";
			try {
				String sign = RSAUtils.EncryptAsDoNet(message, LoginKey.getKey());
				httpGet.addHeader("sign", sign);
				httpGet.addHeader("token", Token);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					byte[] bytes = EntityUtils.toByteArray(httpEntity);
					String result = new String(bytes).trim();
					Log.d("Regist", result);
					return result;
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
		 * The progress dialog is shown on the UI thread before the request and dismissed first in
		 * onPostExecute, whatever the result.
		 */
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在加载中....");
			dialog.show();
		}

		private ProgressDialog dialog;

		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				FlagResult flag = JsonReply.parse(mContext, gson, result, FlagResult.class);
				if (flag == null) {
					return;
				}
				switch (flag.getFlag()) {
				case 1:
					CoachInfoResult json = gson.fromJson(result,
							CoachInfoResult.class);
					Log.d("dd", "json=" + json.getMessage());
					CoachDetailsMessage detailsMessage = json.getMessage();
					identityCard = detailsMessage.getIdentityCard();
					coachName = detailsMessage.getCoachName();
					coachSex = detailsMessage.getCoachSex();
					drivingSchool = detailsMessage.getSchoolName();
					teachModels = detailsMessage.getTeachModels();
					qualificationCode = detailsMessage.getQualificationCode();
					coachSite = detailsMessage.getAddress();
					province = detailsMessage.getProvince();
					if (coachName != null) {
						mEditTextcoachName.setText(coachName);
					}
					if (teachModels != null) {
						mEditTextTeachModels.setText(teachModels);
					}
					if (coachSex != null) {
						// A sex value other than the two known strings leaves both radio buttons
						// as they are.
						if (coachSex.equals("男")) {
							mButtonBoy.setChecked(true);
						} else if (coachSex.equals("女")) {
							mButtonGirl.setChecked(true);
						}
					}
					if (identityCard != null) {
						mEditTextidentityCard.setText(identityCard);
					}
					if (detailsMessage.getSchoolName() != null) {
						mEditTextDriving.setText(detailsMessage.getSchoolName());
					}
					if (detailsMessage.getQualificationCode() != null) {
						mEditTextcredentials.setText(detailsMessage.getQualificationCode());
					}
					if (coachSite != null) {
						mEditTextCoachaddress.setText(coachSite);
					}
					if (detailsMessage.getCarNumber() != null) {
						mEditTextplateNumber.setText(detailsMessage
								.getCarNumber());
					}
					if (detailsMessage.getCarModelName() != null) {
						mEditTextmotorcycle.setText(detailsMessage.getCarModelName());
					}
					if (detailsMessage.getTeachAge() != null) {
						mEditTextschoolAge.setText(detailsMessage.getTeachAge());
					}
					if (detailsMessage.getCity() != null) {
						mEditCity.setText(detailsMessage.getCity());
					}
					if (detailsMessage.getCoachcertificate() != null) {
						// iamge is reused for each of the three documents, so after this block it
						// holds the last non-null name.
						iamge = detailsMessage.getCoachcertificate();
						BitmapUtils bitmapUtils4 = new BitmapUtils(mContext);
						bitmapUtils4.display(
								mImageView4,
								Webutils.WEB_URL + "up/"
										+ iamge);
						diji4.setVisibility(View.GONE);
					}
					if (detailsMessage.getDrivinglicence() != null) {
						iamge = detailsMessage.getDrivinglicence();
						BitmapUtils bitmapUtils5 = new BitmapUtils(mContext);
						bitmapUtils5.display(
								mImageView5,
								Webutils.WEB_URL + "up/"
										+ iamge);
						diji5.setVisibility(View.GONE);
					}
					if (detailsMessage.getLicense() != null) {
						iamge = detailsMessage.getLicense();
						BitmapUtils bitmapUtils6 = new BitmapUtils(mContext);
						bitmapUtils6.display(
								mImageView6,
								Webutils.WEB_URL + "up/"
										+ iamge);
						diji6.setVisibility(View.GONE);
					}
					// The school list reply then matches the loaded school name against the list
					// to set schoolid.
					CommiCityGetDrivingName drivingName = new CommiCityGetDrivingName();
					drivingName.execute(Path + CommitGetDriVingNamePath, null,
							null);

					break;
				default:
					// For any flag other than 1 the same body is parsed as ResultMessage so the
					// server's message can be shown.
					ResultMessage resultMessage = gson.fromJson(result,
							ResultMessage.class);
					Toast.makeText(CoachInformationCreatActivity.this,
							resultMessage.getMessage(), Toast.LENGTH_LONG)
							.show();
					break;
				}

			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * On each fix it updates the my-location marker, centres the camera on the first fix only,
	 * stores longitude and latitude as strings, and takes the province name without its last
	 * character into both LoginKey and province; a three-character name becomes its first two.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null mMapView means onDestroy has run, so late fixes are dropped.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			longitude = location.getLongitude() + "";
			latitude = location.getLatitude() + "";
			StringBuffer sb = new StringBuffer(256);
			StringBuffer sb1 = new StringBuffer(256);
			if (location.getProvince() != null) {
				// substring(0, length - 1) requires a non-empty province name.
				sb1.append(location.getProvince().substring(0,
						location.getProvince().length() - 1));
			}
			// toString never returns null here; the length check is what stops an empty province
			// from being stored.
			if (sb1.toString() != null && sb1.toString().length() > 0) {
				LoginKey.setProvince(sb1.toString());
				province = sb1.toString();
				Log.d("mmd", "地图地址=" + sb.toString());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Only logs which of the three actions registered in dingwei arrived; any other action is
	 * ignored.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Log.d("tag", "error");
			} else if (s
					.equals("permission check ok")) {
				Log.d("tag", "OK");
			} else if (s
					.equals("network error")) {
				Log.d("tag", "ERROR");
			}
		}
	}
}
