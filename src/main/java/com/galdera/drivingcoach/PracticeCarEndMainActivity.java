/*
 * Lets a coach close a practice session by writing a teaching record and posting it to the server.
 * onCreate binds the views, reads the "pointNum" intent extra, opens the "Token" preferences and
 * starts GetContent to fetch the label list. It also wires the controls: the radio group fills the
 * text box with preset phrases, and the commit button starts CommitData once the box has text.
 * Each task reads the token from preferences on its worker thread and signs
 * "coachId:seconds:coach:action" through RSAUtils with LoginKey's key. A reply flag of 1 from
 * CommitData sends the user to HomeActivity and closes this screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdera.drivingcoach.Utils.JsonReply;
import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.entity.PingJiaBiaoQianResult;
import com.galdera.drivingcoach.entity.ResultMessage;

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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PracticeCarEndMainActivity extends Activity {

	ImageView mImageViewleft;
	RadioGroup mGroup;
	Button mButtonCommit;
	EditText mEditTextContent;
	Context mContext;
	SharedPreferences mPreferences;

	private ArrayList<Map<String, String>> mList2 = new ArrayList<Map<String,String>>();
	/**
	 * Filled from the "pointNum" intent extra in initRootViewData (null if the extra is absent)
	 * and sent unchanged as the "pointNum" form field.
	 */
	String pointNum = "";
	String Common = "";
	String content = "";
	String content0 = "侧方停车：";
	String content1 = "侧方停车：";
	String content2 = "侧方停车：";
	int i0 = 0;
	int i1 = 0;
	int i2 = 0;
	/**
	 * Overwritten by ReadSDToken right before each request; holds "" when no token has been saved.
	 */
	String Token = "";
	
	
	/**
	 * Base address; each task gets it joined with one of the two relative action paths below as
	 * its only parameter.
	 */
	String Path = Webutils.NEW_WEB_URL;
	String UpDriverStatePath = "coach/WriteTeachRecord";
	String jiaoxuebianqi = "coach/GetLabelList";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_practice_car_end_main);
		mContext = this;

		init();
	}

	/**
	 * Views must be found before events are wired, because the listeners dereference the view
	 * fields. mPreferences must be set before GetContent runs, because its background step calls
	 * ReadSDToken.
	 */
	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();

	}

	/**
	 * 控件对象初始化
	 */
	private void initRootViewFind() {
		mImageViewleft = (ImageView) findViewById(R.id.PracticeCarEnd_left_imgageView01);
		mGroup = (RadioGroup) findViewById(R.id.PracticeCarEnd_radioGroup1);
		mButtonCommit = (Button) findViewById(R.id.PracticeCarEnd__Commit);
		mEditTextContent = (EditText) findViewById(R.id.PracticeCarEnd_editText1);
	}

	/**
	 * 获取数据
	 */
	private void initRootViewData() {
		pointNum = getIntent().getStringExtra("pointNum");
		
		mPreferences =getSharedPreferences("Token", MODE_PRIVATE);
		// Only the flag of the parsed label reply is used: a toast on 0, nothing otherwise.
		new GetContent().execute(Path + jiaoxuebianqi);
	}

	/**
	 * 事件点击连接
	 */
	private void initRootViewEvent() {
		mImageViewleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mButtonCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty only tests length, so text made only of spaces passes and is
				// submitted.
				if (TextUtils.isEmpty(mEditTextContent.getText().toString())) {
					Toast.makeText(mContext, "请撰写教学记录", Toast.LENGTH_LONG).show();
				} else {
					CommitData cdata = new CommitData();
					// Only params[0] is read by doInBackground; the two nulls are ignored.
					cdata.execute(Path+UpDriverStatePath,null,null);
				}
			}
		});
        
		
		// Picking a rating replaces whatever is in the text box with a fixed phrase, which the
		// coach can still edit before committing.
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					mEditTextContent.setText("熟练掌握操作要领。");
					break;
				case R.id.rb2:
					mEditTextContent.setText("基本掌握,需再巩固。");
					break;
				case R.id.rb3:
					mEditTextContent.setText("还不得要领。");
					break;
				}
			}
		});
	}
	
	private void ReadSDToken() {
		// Called from the tasks' worker threads; yields "" if registration or login never stored a
		// token.
		Token = mPreferences.getString("Token", "");
	}
	// 返回键关闭当前页面
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Checking for a repeat count of 0 makes a held back key finish the screen once, not
			// on every repeat event.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}  
	
	
	class CommitData extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			
			HttpPost request = new HttpPost(params[0]);
			ArrayList<NameValuePair> pairArrayList = new ArrayList<NameValuePair>();
	        

	        
			// The record sent is whatever the box holds when the worker thread runs, not when the
			// button was tapped.
			content = mEditTextContent.getText().toString();
			ReadSDToken();
			
			pairArrayList.add(new BasicNameValuePair("pointNum",pointNum));
			pairArrayList.add(new BasicNameValuePair("content",content));
			
			Date time = new Date(System.currentTimeMillis());
			// Milliseconds are cut to whole seconds by integer division, e.g. 12,345 ms becomes
			// 12.
			Long lTime = time.getTime();  
			lTime = lTime / 1000;
			
			// With coach id 42 and 12 seconds, the signed text is "42:12:coach:WriteTeachRecord".
			String ParamterMest = LoginKey.getCoachId()+":"+lTime+":"+"coach"+":"
					+"WriteTeachRecord";
			   
			// The sign and token headers are added together only if signing succeeds; the POST
			// still goes out when it throws.
			try {
				String SignEncry = RSAUtils.EncryptAsDoNet(ParamterMest,LoginKey.getKey());
                 request.addHeader("sign", SignEncry);
                 request.addHeader("token", Token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			   
			try {
				request.setEntity(new UrlEncodedFormEntity(pairArrayList,"utf-8"));
				HttpResponse response = client.execute(request);
				// Any status other than 200 falls through to return null, which onPostExecute
				// reports as a network error.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();
					byte[] reslut = EntityUtils.toByteArray(httpEntity);
					String Reslut = new String(reslut).trim();
					Log.d("Regist", Reslut);
					return Reslut;	
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including after the early return of the reply body.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage json = JsonReply.parse(mContext, gson, result, ResultMessage.class);
				// A null parse result ends handling here without any toast from this screen.
				if (json == null) {
					return;
				}
				switch (json.getFlag()) {
				case 1:
					Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, HomeActivity.class);
        			// Passes a boolean "chekeds" extra of true to HomeActivity.
        			intent.putExtra("chekeds", true);
		            startActivity(intent);
					PracticeCarEndMainActivity.this.finish();
					break;
				default:
					Toast.makeText(mContext, json.getMessage(), Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}

		}
	}
	
	/**
	 * Sends a GET with sign and token headers and no body. This client is not shut down after the
	 * call.
	 */
	class GetContent extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			
			HttpGet request = new HttpGet(params[0]);
			ArrayList<NameValuePair> pairArrayList = new ArrayList<NameValuePair>();
			ReadSDToken();
			  
			Date time = new Date(System.currentTimeMillis());
			Long lTime = time.getTime();  
			lTime = lTime / 1000;
			
			String ParamterMest = LoginKey.getCoachId()+":"+lTime+":"+"coach"+":"
					+"GetLabelList";
			   
			try {
				String SignEncry = RSAUtils.EncryptAsDoNet(ParamterMest,LoginKey.getKey());
                 request.addHeader("sign", SignEncry);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike CommitData, the token header is added even when signing threw.
			request.addHeader("token", Token);
			  
				HttpResponse response;
				try {
					response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpEntity = response.getEntity();
						byte[] reslut = EntityUtils.toByteArray(httpEntity);
						String Reslut = new String(reslut).trim();
						Log.d("Regist", Reslut);
						return Reslut;	
					}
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
				Gson gson = new Gson();
				PingJiaBiaoQianResult json = JsonReply.parse(mContext, gson, result, PingJiaBiaoQianResult.class);
				if (json == null) {
					return;
				}

				
				// Only a flag of 0 produces a message; every other flag is accepted silently.
				switch (json.getFlag()) {
				case 0:
					Toast.makeText(mContext, "未知异常", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
