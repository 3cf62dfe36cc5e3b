/*
 * Resets a coach's password for the phone number passed in as the "Phone" extra. The code button
 * posts that number to the verification-code endpoint and, on flag 1, disables itself for a
 * 60-second countdown. The confirm button checks both new passwords and the code, then posts the
 * code with the MD5 of the new password. Both requests run through PostData, which always adds the
 * phone as "cellphone" and uses its path to decide what a success means. Back, the back key and a
 * successful reset all open the login page.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdera.drivingcoach.entity.MD5Utils;
import com.galdera.drivingcoach.entity.ResultMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 忘记密码：给登录页带来的手机号发验证码，验证后设置新密码
 */
public class ForGetPwdActivity extends Activity {

	Context mContext;
	ImageView mImageViewleft;
	TextView mTextViewPhone;
	EditText mEditTextYZM;
	Button mButtonYZM;
	EditText mEditTextPwd;
	EditText mEditTextRePwd;
	Button mButtonConfirm;
	String CellPhone = "";
	String PhonePath = "anyone/PostVerificationCode";
	String ForGetPwdPath = "anyone/FindCoachPassword";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_for_get_pwd);
		mContext = this;
		// getStringExtra returns null when the extra is absent; the value is shown and sent as it
		// is.
		CellPhone = getIntent().getStringExtra("Phone");

		mImageViewleft = (ImageView) findViewById(R.id.ForGetPwd_imageView1_left);
		mTextViewPhone = (TextView) findViewById(R.id.For_Get_Pwd_textView2);
		mEditTextYZM = (EditText) findViewById(R.id.ForGetPwd_YZM_editText1);
		mButtonYZM = (Button) findViewById(R.id.ForGetPwd_YZ_button1);
		mEditTextPwd = (EditText) findViewById(R.id.ForGetPwd_new_pwdeditText2);
		mEditTextRePwd = (EditText) findViewById(R.id.ForGetPwd_new_repwd_editText3);
		mButtonConfirm = (Button) findViewById(R.id.ForGetPwd_imageButton1);

		mTextViewPhone.setText(CellPhone);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ForGetPwd_YZ_button1:
					// The button stays enabled until a flag-1 reply arrives, and only then does
					// the countdown begin.
					new PostData(PhonePath).execute("type", "ForGetPwd");
					break;

				case R.id.ForGetPwd_imageButton1:
					SubmitPwd();
					break;

				case R.id.ForGetPwd_imageView1_left:
					BackLogin();
					break;
				default:
					break;
				}
			}
		};
		mImageViewleft.setOnClickListener(onClickListener);
		mButtonYZM.setOnClickListener(onClickListener);
		mButtonConfirm.setOnClickListener(onClickListener);
	}

	/**
	 * 新密码检查后提交
	 */
	private void SubmitPwd() {
		String Pwd = mEditTextPwd.getText().toString();
		// Checks run in order (empty, mismatch, missing code), and only the first failure shows a
		// toast.
		if (TextUtils.isEmpty(Pwd) || TextUtils.isEmpty(mEditTextRePwd.getText().toString())) {
			Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Pwd.equals(mEditTextRePwd.getText().toString())) {
			Toast.makeText(mContext, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mEditTextYZM.getText().toString())) {
			Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			// Arguments are name/value pairs; the password is sent only as its MD5 hash.
			new PostData(ForGetPwdPath).execute("verification", mEditTextYZM.getText().toString(),
					"password", MD5Utils.encode(Pwd));
		}
	}

	// 获取验证码一分钟后才可以重新获取
	CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 45800 ms left shows "45s".
			mButtonYZM.setText(String.valueOf(millisUntilFinished / 1000) + "s");
		}

		@Override
		public void onFinish() {
			mButtonYZM.setText("重新发送");
			// 重新发送可以点击
			mButtonYZM.setEnabled(true);
		}
	};

	/**
	 * 带手机号提交表单（参数为名、值成对）
	 */
	class PostData extends AsyncTask<String, String, String> {
		String path;

		PostData(String path) {
			this.path = path;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(Webutils.NEW_WEB_URL + path);
			ArrayList<NameValuePair> pairArrayList = new ArrayList<NameValuePair>();
			pairArrayList.add(new BasicNameValuePair("cellphone", CellPhone));
			// Arguments are read two at a time, and an odd last one is ignored: ("a","1","b")
			// sends cellphone and a=1 only.
			for (int k = 0; k + 1 < params.length; k += 2) {
				pairArrayList.add(new BasicNameValuePair(params[k], params[k + 1]));
			}
			try {
				request.setEntity(new UrlEncodedFormEntity(pairArrayList, "utf-8"));
				HttpResponse response = client.execute(request);
				// A non-200 status or an IOException returns null, which onPostExecute shows as a
				// network error.
				if (response.getStatusLine().getStatusCode() == 200) {
					return new String(EntityUtils.toByteArray(response.getEntity())).trim();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				// 代表异常了
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				return;
			}
			ResultMessage json = new Gson().fromJson(result, ResultMessage.class);
			// A flag other than 1 shows the server message. Otherwise the path tells which of the
			// two requests succeeded, because one task class serves both.
			if (json.getFlag() != 1) {
				Toast.makeText(mContext, json.getMessage(), Toast.LENGTH_SHORT).show();
			} else if (path.equals(PhonePath)) {
				// 开始倒计时，获取验证码停用
				mButtonYZM.setEnabled(false);
				timer.start();
			} else {
				Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_SHORT).show();
				BackLogin();
			}
		}
	}

	private void BackLogin() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) is taken, and it goes to login rather
		// than just closing the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			BackLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
