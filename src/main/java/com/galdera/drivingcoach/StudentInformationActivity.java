/*
 * Shows one student's profile and teaching records, fetched from a server for the StudentNum
 * passed in the launching Intent. init finds the views, stores the preferences handle and starts
 * jiaolianxueyuanxq, whose background step sends a signed GET and returns the trimmed body or
 * null. onPostExecute parses that body with Gson. When the flag is 1, it fills the profile fields,
 * saves the phone number and binds a new MyAdapter over the returned record list. The call
 * button's dialog dials whatever phone holds at click time, which is empty until a successful
 * response arrives.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.entity.StudentInfoResult;
import com.galdera.drivingcoach.entity.TeachrecordMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class StudentInformationActivity extends Activity {
	SharedPreferences mPreferences;
	// 拍照标志
	private static final int TAKE_PICTURE = 0;
	// 选择图片标志
	private static final int CHOOSE_PICTURE = 1;
	// 剪切图片标志1
	private static final int CROP = 2;
	// 剪切图片标志2
	private static final int CROP_PICTURE = 3;
	private static final int SCALE = 5;
	Context mContext;
	ImageView mImageViewleft;
	ImageView mImageViewPic;
	TextView mTextViewname;
	TextView mTextViewsex;
	TextView mTextViewId;
	TextView mTextViewmodel;
	ImageView mImageViewcall;
	ListView mListView;
	private String phone = "";
	MyAdapter adapter;
	private ArrayList<Map<String, String>> mList2 = new ArrayList<Map<String, String>>();
	private ArrayList<TeachrecordMessage> list = new ArrayList<TeachrecordMessage>();
	/**
	 * Path and jiaolianxueyuanxqPath are joined with no separator added, so the base URL string
	 * supplies any slash.
	 */
	String Path = Webutils.NEW_WEB_URL;
	String Token = "";
	String jiaolianxueyuanxqPath = "coach/GetTeachRecord";
	String StudentNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student_information);
		mContext = this;
		// getStringExtra returns null when the Intent carries no such extra; the request later
		// sends this value as the StudentNum query parameter.
		StudentNum = getIntent().getStringExtra("StudentNum");
		Log.d("tag", StudentNum + "sssssssssss");
		init();
	}

	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}

	private void initRootViewFind() {
		mImageViewleft = (ImageView) findViewById(R.id.StudentInformation_left_imgageView01);
		mImageViewPic = (ImageView) findViewById(R.id.student_information_image1);
		mTextViewname = (TextView) findViewById(R.id.StudentInformation_name);
		mTextViewsex = (TextView) findViewById(R.id.StudentInformation_sex);
		mTextViewId = (TextView) findViewById(R.id.StudentInformation_ID);
		mTextViewmodel = (TextView) findViewById(R.id.StudentInformation_model);
		mImageViewcall = (ImageView) findViewById(R.id.StudentInformation_call);
		mListView = (ListView) findViewById(R.id.StudentInformation_listView1);
	}

	private void initRootViewData() {
		// mPreferences must be set before the task starts, because doInBackground reads the token
		// through it via ReadSDToken.
		mPreferences = getSharedPreferences("Token", MODE_PRIVATE);
		Log.d("tag", StudentNum + "ssssssssss");
		jiaolianxueyuanxq name = new jiaolianxueyuanxq();
		// The task reads only params[0], the full endpoint URL; the two nulls are ignored.
		name.execute(Path + jiaolianxueyuanxqPath, null, null);

	}

	private void initRootViewEvent() {
		mImageViewleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mImageViewcall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FindCall();
			}

			private void FindCall() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("是否呼叫:" + phone);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL places the call without a dialer confirmation screen
								// and needs the CALL_PHONE permission; while phone is still empty,
								// the URI is just tel:.
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + phone));
								startActivity(intent);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
	}

	private void ReadSDToken() {
		Token = mPreferences.getString("Token", "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press is consumed and closes the screen; every other key goes to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);				
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHole hole;
			if (convertView == null) {
				hole = new ViewHole();
				// Views are found once, when a row is inflated, and kept in the tag, so recycled
				// rows skip the lookups.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.studentinformation_item_content_, null);
				hole.courses = (TextView) convertView
						.findViewById(R.id.studentinformation_item_neiyong);
				hole.driverTime = (TextView) convertView
						.findViewById(R.id.studentinformation_item_shichang);
				hole.pointTime = (TextView) convertView
						.findViewById(R.id.studentinformation_item_shijian);
				hole.pracSub = (TextView) convertView
						.findViewById(R.id.studentinformation_item_kemu);
				convertView.setTag(hole);
			} else {
				hole = (ViewHole) convertView.getTag();
			}

			hole.courses.setText(list.get(position).getContext());
			// The driverTime view is filled with the record's coach name, not a duration.
			hole.driverTime.setText(list.get(position).getCoachName());

			// Keeps the text before the first T, so a value shaped like day T time shows only the
			// day part; text without a T is shown whole.
			hole.pointTime.setText(list.get(position).getUpdateDt().split("T")[0]);
			hole.pracSub.setText(list.get(position).getSubjectType());
			return convertView;
		}
	}

	class ViewHole {
		TextView drivingSchool;
		TextView pointTime;
		TextView driverTime;
		TextView courses;
		TextView pracSub;
	}

	class jiaolianxueyuanxq extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// The token is read here, on the worker thread, each time the task runs, so a token
			// saved after onCreate is still picked up.
			ReadSDToken();

			parameters.add(new BasicNameValuePair("StudentNum", StudentNum));
			// The parameter is form-encoded as UTF-8, so a StudentNum of A 1 becomes
			// StudentNum=A+1 in the query.
			String str = URLEncodedUtils.format(parameters, "utf-8");
			HttpGet get = new HttpGet(params[0] + "?" + str);
			get.addHeader("token", Token);
			long currentTimeMillis = System.currentTimeMillis();

			Date date = new Date(currentTimeMillis);

			// Milliseconds are cut to whole seconds by integer division, so 12345 ms becomes 12.
			Long timestamp = date.getTime();
			timestamp = timestamp / 1000;

			// The text to encrypt has the form coachId:seconds:coach:GetTeachRecord.
			String sign = LoginKey.getCoachId() + ":" + timestamp + ":"
					+ "coach" + ":" + "GetTeachRecord";
			try {

				// If encryption throws, the exception is only printed, and the request still goes
				// out with the token header but no sign header.
				String enString = RSAUtils.EncryptAsDoNet(sign, LoginKey
						.getKey());
				get.addHeader("sign", enString);
			} catch (Exception e) {

				e.printStackTrace();
			}
			try {
				HttpResponse response = httpClient.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200, and any exception below, falls through to the null
				// return, which onPostExecute reports as a network error.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					byte[] temp = EntityUtils.toByteArray(entity);
					// Decodes the body with the platform default charset and trims surrounding
					// whitespace before it is logged and returned.
					String ByteToString = new String(temp).trim();
					Log.d("Regist", ByteToString);
					return ByteToString;

				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} finally {
				// Runs on every path, success or failure, and releases the client's connections; a
				// new client is created for each request.
				httpClient.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();

				StudentInfoResult fromJson = gson.fromJson(result,
						StudentInfoResult.class);
				// Only flag 1 counts as success; any other value shows a toast with the flag and
				// leaves the screen unchanged.
				if (fromJson.getFlag() == 1) {
			
					mTextViewname.setText(fromJson.getStudent().getStudentName());
					mTextViewsex.setText(fromJson.getStudent().getStudentSex());
					mTextViewId.setText(fromJson.getStudent().getIdentityCard());
					mTextViewmodel.setText(fromJson.getStudent().getTeachModels());
					phone = fromJson.getStudent().getStudentTell();

					// The record list is replaced by the response's list and a new adapter is
					// bound, so getCount reads this new list.
					list = fromJson.getTeachrecord();
					adapter = new MyAdapter();
					mListView.setAdapter(adapter);
				} else
					Toast.makeText(mContext, "flag=" + fromJson.getFlag(), Toast.LENGTH_SHORT)
							.show();

			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
