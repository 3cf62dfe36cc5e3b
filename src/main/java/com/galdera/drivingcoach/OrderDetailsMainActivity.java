/*
 * Shows one booking, picked by the "pointNum" intent extra, and lets the coach accept or decline
 * it. onCreate runs init, which binds the views, starts a background POST that fetches the booking
 * to fill the text fields and head image, and then wires one shared click listener. Accept and
 * decline each POST pointNum, sent as "studentid", with a token read fresh from SharedPreferences
 * to their own endpoints; a reply flag of 1 then opens the home screen or closes the page.
 * StudentNum is set only by a successful fetch and is what the details button passes on.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.entity.ResultMessage;
import com.galdera.drivingcoach.entity.YYDriverInfoMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
 * All network work runs in three AsyncTask inner classes that read this activity's fields in
 * doInBackground and write views and fields in onPostExecute, which runs on the main thread.
 */
public class OrderDetailsMainActivity extends Activity {
	ImageView mImageViewleft;
	LinearLayout mLayout;
	ImageView mImageViewCall;
	ImageView mImageViewDieal;
	ImageView mImageViewheadimg;
	ImageView mImageViewAgree;
	ImageView mImageViewSorry;

	TextView mTextViewpracSub;
	TextView mTextViewdriverTime;
	TextView mTextViewisPrice;
	TextView mTextViewneedSelect;
	TextView mTextViewpointTime;
	TextView mTextViewstudentName;
	TextView mTextViewstudentPhone;

	Context mContext;
	EditText mEditText;
	SharedPreferences mPreferences;
	/**
	 * These hold the parsed date and time only while pointTime is being reformatted for display.
	 */
	Date dat1;
	Date dat2;

	/**
	 * Stays empty until ReadSDToken runs, which happens only inside the accept and decline tasks.
	 */
	String Token = "";
	String message = "";
	String pointNum = "";
	String driverAdd = "";
	String driverCost = "";
	String pracSub = "";
	String driverTime = "";
	String pointTime = "";
	String needSelect = "";
	String isPrice = "";
	String studentName = "";
	String studentPhone = "";
	String isAgree = "";
	/**
	 * Base address: each endpoint below is appended to it, and head images are loaded from Path
	 * plus "up/".
	 */
	String Path = Webutils.WEB_URL;
	String YYDriverInfo = "Coach/YYDriverInfo";
	String YYDriverAgree = "Coach/jiaoqued";
	String YYDriversorry = "Coach/jiaoquxiao";
	/**
	 * Empty until the fetch succeeds, so tapping details before then passes an empty string.
	 */
	String StudentNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_details_main);
		mContext = OrderDetailsMainActivity.this;
		init();
	}

	/**
	 * The order matters: views must be found before the fetch is started, because its
	 * onPostExecute writes to them, and before listeners are attached to them.
	 */
	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}

	private void initRootViewFind() {
		mImageViewleft = (ImageView) findViewById(R.id.Order_Detaile_left_imgageView01);
		mLayout = (LinearLayout) findViewById(R.id.Order_Detaile___StudentInform_layout01);
		mImageViewDieal = (ImageView) findViewById(R.id.Order_Detaile_xiangqing);
		mImageViewheadimg = (ImageView) findViewById(R.id.Order_Detaile_headimg);

		mTextViewpracSub = (TextView) findViewById(R.id.Order_Detaile_pracSub);
		mTextViewdriverTime = (TextView) findViewById(R.id.Order_Detaile_driverTime);

		mTextViewisPrice = (TextView) findViewById(R.id.Order_Detaile_isPrice);
		mTextViewneedSelect = (TextView) findViewById(R.id.Order_Detaile_needSelect);
		mTextViewpointTime = (TextView) findViewById(R.id.Order_Detaile_pointTime);
		mTextViewstudentName = (TextView) findViewById(R.id.Order_Detaile_studentName);
		mTextViewstudentPhone = (TextView) findViewById(R.id.Order_Detaile_studentPhone);
		mImageViewAgree = (ImageView) findViewById(R.id.Order_Detaile_imageView_Agree);
		mImageViewSorry = (ImageView) findViewById(R.id.Order_Detaile_imageView_Sorry);
	}

	private void initRootViewData() {
		mPreferences = getSharedPreferences("Token", MODE_PRIVATE);
		// pointNum identifies the booking and is reused as-is by the accept and decline requests.
		pointNum = getIntent().getStringExtra("pointNum");

		YYDriverInfoData mYYDriverInfoData = new YYDriverInfoData();
		// Only params[0] is read by the task; the two nulls are ignored.
		mYYDriverInfoData.execute(Path + YYDriverInfo, null, null);
	}

	private void initRootViewEvent() {

		// One listener serves all four views and dispatches on the view id; mLayout gets no
		// listener.
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.Order_Detaile_xiangqing:
					Intent intent = new Intent(mContext,
							StudentInformationActivity.class);
					intent.putExtra("StudentNum", StudentNum);
					startActivity(intent);
					break;
				case R.id.Order_Detaile_left_imgageView01:
					finish();
					break;
				case R.id.Order_Detaile_imageView_Agree:
					// An AsyncTask instance can execute only once, so each tap builds a new task,
					// and repeated taps send repeated requests.
					YYDriverInfoDataAgree mYYDriverInfoDataAgree = new YYDriverInfoDataAgree();
					mYYDriverInfoDataAgree.execute(Path + YYDriverAgree, null,
							null);
					break;
				case R.id.Order_Detaile_imageView_Sorry:
					YYDriverInfoDataSorry mYYDriverInfoDataSorry = new YYDriverInfoDataSorry();
					mYYDriverInfoDataSorry.execute(Path + YYDriversorry, null,
							null);
					break;
				default:
					break;
				}
			}
		};
		mImageViewleft.setOnClickListener(mOnClickListener);
		mImageViewAgree.setOnClickListener(mOnClickListener);
		mImageViewSorry.setOnClickListener(mOnClickListener);
		mImageViewDieal.setOnClickListener(mOnClickListener);
	}

	/**
	 * 与教练达成预约
	 * 
	 */
	class YYDriverInfoDataAgree extends AsyncTask<String, String, String> {
		/**
		 * Refreshes the token, posts pointNum and Token form-encoded as UTF-8, and returns the
		 * trimmed body only for HTTP 200; any other status or a caught exception yields null.
		 */
		@Override
		protected String doInBackground(String... params) {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(params[0]);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			ReadSDToken();
			mList.add(new BasicNameValuePair("studentid", pointNum));// 学员编号
			mList.add(new BasicNameValuePair("Token", Token));// 用户编号
			try {
				mHttpPost.setEntity(new UrlEncodedFormEntity(mList, "utf-8"));
				HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
				if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity mEntity = mHttpResponse.getEntity();
					byte[] mentien = EntityUtils.toByteArray(mEntity);
					// new String(byte[]) decodes with the platform default charset, not the UTF-8
					// used for the request.
					String Regist = new String(mentien).trim();
					Log.d("Regist", Regist);
					return Regist;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, so the client created for this one request is released
				// whether it returned, fell through or threw.
				mHttpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Null or empty means no usable reply and shows the network toast; a non-empty body is
			// parsed, and only a flag of 1 acts, any other flag does nothing.
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage fromJson = gson.fromJson(result,
						ResultMessage.class);
				switch (fromJson.getFlag()) {
				case 1:
					Toast.makeText(mContext, "预约成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, HomeActivity.class);
					// HomeActivity receives "chekeds" set to true, then this page finishes so it
					// is not left on the back stack.
					intent.putExtra("chekeds", true);
					startActivity(intent);
					finish();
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
	 * 与教练达成失败
	 * 
	 */
	class YYDriverInfoDataSorry extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(params[0]);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			ReadSDToken();
			mList.add(new BasicNameValuePair("studentid", pointNum));// 学员编号
			mList.add(new BasicNameValuePair("Token", Token));// 用户编号
			// Decline sends the same two fields as accept plus a fixed "message" value.
			mList.add(new BasicNameValuePair("message", "教练员因"));
			try {
				mHttpPost.setEntity(new UrlEncodedFormEntity(mList, "utf-8"));
				HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
				if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity mEntity = mHttpResponse.getEntity();
					byte[] mentien = EntityUtils.toByteArray(mEntity);
					String Regist = new String(mentien).trim();
					Log.d("Regist", Regist);
					return Regist;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				mHttpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Same handling as accept: an empty result shows the network toast, and only flag 1
			// closes the page.
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage fromJson = gson.fromJson(result,
						ResultMessage.class);
				switch (fromJson.getFlag()) {
				case 1:
					Toast.makeText(mContext, "取消预约", Toast.LENGTH_SHORT).show();
					finish();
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
	 * 取得预约信息
	 * 
	 */
	class YYDriverInfoData extends AsyncTask<String, String, String> {
		/**
		 * Unlike accept and decline, this request sends only pointNum and no token.
		 */
		@Override
		protected String doInBackground(String... params) {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(params[0]);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("pointNum", pointNum));// 预约编号

			try {
				mHttpPost.setEntity(new UrlEncodedFormEntity(mList, "utf-8"));
				HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
				if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity mEntity = mHttpResponse.getEntity();
					byte[] mentien = EntityUtils.toByteArray(mEntity);
					String Regist = new String(mentien).trim();
					Log.d("Regist", Regist);
					return Regist;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				mHttpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or null result shows the network toast and leaves every field with its
			// layout default.
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage fromJson = gson.fromJson(result,
						ResultMessage.class);
				switch (fromJson.getFlag()) {
				case 1:
					// The reply's message field is itself a JSON string, so it is parsed a second
					// time into the booking object.
					YYDriverInfoMessage YYDriverInfoMessage = gson.fromJson(
							fromJson.getMessage(), YYDriverInfoMessage.class);
					mTextViewpracSub.setText("练习科目：" + YYDriverInfoMessage.getPracSub());
					mTextViewdriverTime.setText("学车时长：" + YYDriverInfoMessage.getDriverTime()+"小时");
					mTextViewstudentPhone.setText("手    机："
							+ YYDriverInfoMessage.getStudentPhone());
					mTextViewisPrice.setText("加        价："
							+ YYDriverInfoMessage.getIsPrice()+"元");
					mTextViewneedSelect.setText("练习需求：" + YYDriverInfoMessage.getNeedSelect());
					mTextViewstudentName.setText("学员名："
							+ YYDriverInfoMessage.getStudentName());

					// pointTime has the form date + "T" + time
					int tIndex = YYDriverInfoMessage.getPointTime()
							.indexOf("T");
					// The text after the first "T" is the time and the text before it is the date;
					// with "T" at index 10, the date is characters 0 to 9 and the time starts at
					// 11.
					String time = YYDriverInfoMessage.getPointTime()
							.substring(tIndex + 1);
					String date = YYDriverInfoMessage.getPointTime()
							.substring(0, tIndex);
					try {
						// The date is shown as month-day and the time is cut to hours and minutes;
						// if the date fails to parse, both pieces stay raw, and if only the time
						// fails, the date is already reformatted.
						dat1 = new SimpleDateFormat("yyyy-MM-dd")
								.parse(date);
						date = new SimpleDateFormat("MM-dd").format(dat1);

						dat2 = new SimpleDateFormat("HH:mm:ss")
								.parse(time);
						time = new SimpleDateFormat("HH:mm").format(dat2);

					} catch (ParseException e) {
						e.printStackTrace();
					}

					mTextViewpointTime.setText("练车时间：" + date + " " + time);
					YYDriverInfoMessage.getDriverCost();
					YYDriverInfoMessage.getStudentid();
					YYDriverInfoMessage.getCarModel();
					// xUtils BitmapUtils loads the image named by getHeadIame from the server's
					// "up/" folder into the head view.
					BitmapUtils mBitmapUtils = new BitmapUtils(mContext);
					mBitmapUtils.display(mImageViewheadimg, Path + "up/"
							+ YYDriverInfoMessage.getHeadIame());
					// Set last, so the details button has a student id only after the whole fill
					// succeeded.
					StudentNum = YYDriverInfoMessage.getStudentid();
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
	 * 读取SDToken
	 */
	private void ReadSDToken() {
		// Reads key "Token" from the private "Token" preferences file, defaulting to an empty
		// string; it runs on the task's background thread.
		Token = mPreferences.getString("Token", "");
	}

	/**
	 * 返回键关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not auto-repeats, finishes the page and consumes the event;
		// every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
