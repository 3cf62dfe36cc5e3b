/*
 * Registers a coach account by phone number in two round trips. SendCod checks the number and
 * starts PhoneJudge, which posts it to the verification-code endpoint. On flag 1, PhoneJudge
 * starts a once-per-second countdown on the code button; the handler and runnable share the
 * counter i. RegistSuccess checks the form and starts RegistData, which posts phone, code, encoded
 * password and device id. On flag 1, RegistData saves the token, fills LoginKey with key and coach
 * id, and opens CoachInformationCreatActivity. Both tasks read the shared CellPhone field and
 * store the raw reply in ResultRigist.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdera.drivingcoach.Utils.JsonReply;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.entity.MD5Utils;
import com.galdera.drivingcoach.entity.RegistResult;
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

public class RegistActivity extends Activity {

	Context mContext;
	SharedPreferences mPreferences;
	SharedPreferences.Editor mEditor;
	ImageView mImageViewleft;
	Button mButtonYZM;
	Button mButtonRegist;
	TextView mTextView;
	EditText mEditTextCellPhone;
	EditText mEditTextVerification;
	EditText mEditTextPwd;
	EditText mEditTextRePwd;
	/**
	 * Seconds left on the code-button countdown. It starts at 60, is decremented by runnable and
	 * is reset to 60 by PhoneJudge once it has reached 0.
	 */
	int i = 60;
	CheckBox mBox;
	String CellPhone = "";
	String ResultRigist = "";
	/**
	 * Both paths are appended to Webutils.NEW_WEB_URL when a task starts.
	 */
	String RegistPath = "anyone/RegionCoach";
	String PhonePath = "anyone/PostVerificationCode";
	String Pwd = "";
	String YZM = "";
	/**
	 * Created with no looper argument while the activity is built, so runnable's button updates
	 * run on the UI thread.
	 */
	Handler handler = new Handler();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_regist);
		mContext = this;
		// Same preferences file that PracticeCarEndMainActivity reads its "Token" entry from.
		mPreferences =getSharedPreferences("Token", MODE_PRIVATE);
		mEditor = mPreferences.edit();

		// 初始化
		init();
	}

	/**
	 * 页面层次初始化
	 */
	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}

	/**
	 * 初始化控件对象
	 */
	private void initRootViewFind() {
		mImageViewleft = (ImageView) findViewById(R.id.Regist_imageView1_left);
		mButtonYZM = (Button) findViewById(R.id.Rigist_YZ_button1);
		mButtonRegist = (Button) findViewById(R.id.Regist_Button1);
		mTextView = (TextView) findViewById(R.id.Regist_XY_textView2);
		mEditTextCellPhone = (EditText) findViewById(R.id.Regist_Phone_cellPhone);
		mEditTextVerification = (EditText) findViewById(R.id.Regist_Code_verification);
		mEditTextPwd = (EditText) findViewById(R.id.Regist_Pwd_password);
		mEditTextRePwd = (EditText) findViewById(R.id.Regist_RePwd_password);
		mBox = (CheckBox) findViewById(R.id.Regist_checkBox1);
	}

	private void initRootViewData() {


	}

	/**
	 * 控件点击事件处理
	 */
	private void initRootViewEvent() {
		// One listener serves all four clickable views and branches on the view id.
		android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.Regist_XY_textView2:
					
					Intent intent = new Intent(mContext,CoachProtocolActivity.class);
					startActivity(intent);
				
					break;

				case R.id.Rigist_YZ_button1:
					SendCod();
					break;

				case R.id.Regist_Button1:
					RegistSuccess();
					
					break;

				case R.id.Regist_imageView1_left:
					// The back arrow explicitly reopens LoginActivity rather than just finishing,
					// matching the back-key handling in onKeyDown.
					Intent intentd = new Intent(mContext, LoginActivity.class);
					startActivity(intentd);
					finish();
					break;
				default:

					break;
				}
			}
		};

		mImageViewleft.setOnClickListener(onClickListener);
		mButtonYZM.setOnClickListener(onClickListener);
		mButtonRegist.setOnClickListener(onClickListener);
		mTextView.setOnClickListener(onClickListener);
	}

	/**
	 * 注册逻辑
	 */
	private void RegistSuccess() {
		// Checks run in a fixed order: phone not empty, both passwords present, passwords equal,
		// agreement box ticked, phone pattern, code present. Only the first failing check shows
		// its toast.
		CellPhone = mEditTextCellPhone.getText().toString();
		Pwd = mEditTextPwd.getText().toString();

		if (!TextUtils.isEmpty(CellPhone)) {
			if (!TextUtils.isEmpty(Pwd)&&!TextUtils.isEmpty(mEditTextRePwd.getText().toString())) {
				if (Pwd.equals(mEditTextRePwd.getText().toString())) {
					if (mBox.isChecked()) {
						if (isMobileNO(CellPhone)) {
							Pattern pattern = Pattern.compile("[0-9]*");
							Matcher isNum = pattern.matcher(mEditTextVerification.getText().toString());
							// Only emptiness of the code decides whether the request is sent.
							if (!TextUtils.isEmpty(mEditTextVerification.getText().toString())) {
								RegistData rdata = new RegistData();
								// RegistData reads CellPhone and Pwd from the fields set above, so
								// they must be assigned before execute.
								rdata.execute(Webutils.NEW_WEB_URL + RegistPath,
										null, null);
							} else {
								Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
							}

						}else{
							Toast.makeText(mContext, "手机输入格式不对", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, "请同意注册协议", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "手机输入不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	// 获取验证码一分钟后才可以重新获取
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Trace from 60: the first tick shows "59s" and reposts, and so on down to "1s". The
			// tick that brings i to 0 shows the resend label and re-enables the button, sixty
			// ticks after the start.
			i--;
			if (i > 0) {
				mButtonYZM.setText(String.valueOf(i) + "s");
				// Reposting itself is what keeps the loop alive; the countdown stops only when i
				// reaches 0 or onDestroy removes the callback.
				handler.postDelayed(this, 1000);
				// 获取验证码停用
				mButtonYZM.setEnabled(false);
			} else {
				mButtonYZM.setText("重新发送");
				// 重新发送可以点击
				mButtonYZM.setEnabled(true);
			}
		}
	};

	private void SendCod() {

			// Stored in the field because PhoneJudge reads CellPhone on its worker thread.
			CellPhone = mEditTextCellPhone.getText().toString();
			
			if (!TextUtils.isEmpty(CellPhone)) {
				if (isMobileNO(CellPhone)) {
					PhoneJudge phonej = new PhoneJudge();
					phonej.execute(Webutils.NEW_WEB_URL
							+ PhonePath, null, null);
				}else{
					Toast.makeText(mContext, "手机输入格式不对", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "手机输入不能为空", Toast.LENGTH_SHORT).show();
			}

	}

	/**
	 * Requires exactly 11 digits, because matches() tests the whole string: a two-digit prefix
	 * from the comment's list, then 8 digits. The class [^4,\D] admits any digit except 4, so a
	 * number starting 154 fails, and so does a 12-digit string.
	 */
	public boolean isMobileNO(String mobiles) {
		// 11位手机号：13x、14x、15x(除154)、17x、18x开头
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])"
				+ "|(17[0-9])|(18[0-9]))\\d{8}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	class PhoneJudge extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();

			HttpPost request = new HttpPost(params[0]);
			ArrayList<NameValuePair> pairArrayList = new ArrayList<NameValuePair>();

			// Sends only the number most recently validated by SendCod.
			pairArrayList.add(new BasicNameValuePair("cellphone", CellPhone));

			try {
				request.setEntity(new UrlEncodedFormEntity(pairArrayList,
						"utf-8"));
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();
					byte[] reslut = EntityUtils.toByteArray(httpEntity);
					// Written on the worker thread; the same value is passed to onPostExecute as
					// result.
					ResultRigist = new String(reslut).trim();
					Log.d("Regist", ResultRigist);
					return ResultRigist;
					
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage json = JsonReply.parse(mContext, gson, result, ResultMessage.class);
				if (json == null) {
					return;
				}
				switch (json.getFlag()) {
				
				case 1:
					// 开始倒计时
					handler.removeCallbacks(runnable);
					// A countdown left above 0 resumes from its current value; one that has
					// finished restarts from 60. The first tick is shown one second after the
					// reply.
					if (i>0) {
						handler.postDelayed(runnable, 1000);
					}else{
						i = 60;
						handler.postDelayed(runnable,1000);
					}
					
					break;
				default:
					Toast.makeText(mContext, json.getMessage(), Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				// 代表异常了
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();

			}

		}
	}

	class RegistData extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();

			HttpPost request = new HttpPost(params[0]);
			ArrayList<NameValuePair> pairArrayList = new ArrayList<NameValuePair>();

			pairArrayList.add(new BasicNameValuePair("cellphone", CellPhone));
			pairArrayList.add(new BasicNameValuePair("verification",
					mEditTextVerification.getText().toString()));
			// The value sent as "password" is MD5Utils.encode(Pwd), not the typed text.
			String md5Pwd = MD5Utils.encode(Pwd);
			pairArrayList.add(new BasicNameValuePair("password", md5Pwd));
			// String concatenation turns a null device id into the text "null".
			pairArrayList.add(new BasicNameValuePair("numbering",""
					+ getPhoneDeviceId()));

			try {
				request.setEntity(new UrlEncodedFormEntity(pairArrayList,
						"utf-8"));
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();
					byte[] reslut = EntityUtils.toByteArray(httpEntity);
					ResultRigist = new String(reslut).trim();
					return ResultRigist;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				RegistResult json = JsonReply.parse(mContext, gson, result, RegistResult.class);
				if (json == null) {
					return;
				}
				switch (json.getFlag()) {
				case 1:

					Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();

					// 判断存储Token
					if (!TextUtils.isEmpty(json.getToken())) {
						SaveDate(json.getToken());
					}
					LoginKey.setKey(json.getKey());
					LoginKey.setCoachId(json.getCoachId());
					Intent intent = new Intent(mContext,
							CoachInformationCreatActivity.class);
					// The "dd" extra set to "Regist" is handed to CoachInformationCreatActivity.
					intent.putExtra("dd", "Regist");

					RegistActivity.this.startActivity(intent);
					RegistActivity.this.finish();

					break;
				default:
					Toast.makeText(mContext, json.getMessage(), Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				// 代表异常了
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();

			}

		}
	}

	/**
	 * Stores the new token and drops any saved "Pwd" entry in one synchronous commit on the
	 * calling thread.
	 */
	public void SaveDate(String data) {
		mEditor.putString("Token", data);
		mEditor.remove("Pwd");
		mEditor.commit();
	}

	/**
	 * Keeps the last id read; if reading throws, the previous value (null at first) is returned.
	 */
	private String phoneDeviceId;

	public String getPhoneDeviceId() { // 获取手机串号

		TelephonyManager telephonemanage = (TelephonyManager) getWindow()
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		try {
			phoneDeviceId = telephonemanage.getDeviceId();

		} catch (Exception e) {

			Log.i("error", e.getMessage());

		}

		return phoneDeviceId;

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to LoginActivity, as the back arrow does; a repeat count of 0 limits this to
		// one launch per press.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			RegistActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}  

	@Override
	protected void onDestroy() {
		// Removes the pending countdown tick so it cannot touch the button after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

}
