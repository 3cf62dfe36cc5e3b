/*
 * Lets the user change the account password. Three fields are checked locally, then the old and
 * new passwords are sent, each passed through MD5Utils.encode, with the stored token. The confirm
 * click first loads Token from the "Token" preferences, then validates, and only then starts
 * UpdataPwdConfirm, which reads Token and both fields when it runs. On flag 1, the stored "Pwd"
 * entry is removed and the user goes back to AconntInFromationActivity, the same screen the back
 * arrow and the back key lead to.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdera.drivingcoach.Utils.JsonReply;
import com.galdera.drivingcoach.entity.MD5Utils;
import com.galdera.drivingcoach.entity.ResultMessage;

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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UpdataPwdActivity extends Activity {
	ImageView mImageViewUpdataPwd_left;// 导航左按钮
	Button mButtonUpdataPwdConfirm;// 确定修改密码按钮
	EditText mEditTextOldPwd;// 输入原始密码
	EditText mEditTextNewPwd;// 输入新密码
	EditText mEditTextReNewPwd;// 再次输入新密码
	Context mContext;
	/**
	 * Filled by ReadSDToken on each confirm click; it is "" when no token is stored.
	 */
	String Token = "";// 网路请求Token
	SharedPreferences mPreferences;
	/**
	 * Created once in initRootViewData and reused by the task's success branch to remove "Pwd".
	 */
	SharedPreferences.Editor mEditor = null;
	String Path = Webutils.WEB_URL;
	String UpDataPath = "Coach/jiaoxiug";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updata_pwd);
		mContext = this;
		init();
	}

	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initRootViewFind() {
		mImageViewUpdataPwd_left = (ImageView) findViewById(R.id.UpdataPwd_imageView1_left);
		mButtonUpdataPwdConfirm = (Button) findViewById(R.id.UpdataPwd_imageButton1);
		mEditTextOldPwd = (EditText) findViewById(R.id.UpdataPwd_OldPwd_EditText1);
		mEditTextNewPwd = (EditText) findViewById(R.id.UpdataPwd_NewPwdeditText2);
		mEditTextReNewPwd = (EditText) findViewById(R.id.UpdataPwd_ReNewPwd_editText3);
	}

	/**
	 * 初始化数据
	 */
	private void initRootViewData() {
		mPreferences = getSharedPreferences("Token", MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	/**
	 * 初始化事件
	 */
	private void initRootViewEvent() {
		//左上导航按钮
		mImageViewUpdataPwd_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentd = new Intent(mContext,
						AconntInFromationActivity.class);
				startActivity(intentd);
				finish();
			}
		});
		//确认修改按钮
		mButtonUpdataPwdConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The token must be read first, because LogicalJudgment may start the request that
				// sends it.
				ReadSDToken();
				LogicalJudgment();

			}
		});
	}

	/**
	 * 逻辑判断
	 */
	private void LogicalJudgment() {
		// Checks run in a fixed order and stop at the first failure with its own toast: old empty,
		// new empty, re-entry empty, then mismatch. For example, new "abc" with re-entry "abd"
		// shows the mismatch toast and sends nothing.
		if (!TextUtils.isEmpty(mEditTextOldPwd.getText().toString())) {
			if (!TextUtils.isEmpty(mEditTextNewPwd.getText().toString())) {
				if (!TextUtils.isEmpty(mEditTextReNewPwd.getText().toString())) {
					// The comparison is exact and case-sensitive; the old password is never
					// compared with the new one.
					if (mEditTextNewPwd.getText().toString()
							.equals(mEditTextReNewPwd.getText().toString())) {
						UpdataPwdConfirm mUpdataPwdConfirm = new UpdataPwdConfirm();
						mUpdataPwdConfirm
								.execute(Path + UpDataPath, null, null);
					} else {
						Toast.makeText(mContext, "两次密码输入不一致",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "请再一次输入新密码",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "请输入原始密码", Toast.LENGTH_SHORT).show();
		}
	}

	// /读取SDToken事件
	private void ReadSDToken() {
		Token = mPreferences.getString("Token", "");
	}

	/**
	 * 返回跳转
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) navigates and is consumed; repeats and other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intentd = new Intent(mContext,
					AconntInFromationActivity.class);
			startActivity(intentd);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 密码修改接口
	 * 
	 */
	class UpdataPwdConfirm extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Fields are sent as "Token", "oldPassword" and "Newpassword", with the passwords as
			// MD5Utils.encode output; a non-200 status or any caught exception yields null.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("Token", Token));
			parameters.add(new BasicNameValuePair("oldPassword",
					MD5Utils.encode(mEditTextOldPwd.getText().toString())));
			parameters.add(new BasicNameValuePair("Newpassword",
					MD5Utils.encode(mEditTextNewPwd.getText().toString())));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					byte[] byteArray = EntityUtils.toByteArray(entity);
					// The body is decoded with the platform default charset and trimmed before
					// parsing.
					String result = new String(byteArray).trim();
					Log.d("Regist", result);

					return result;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down on every path, after the body has been read.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty result shows a network error toast.
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage json = JsonReply.parse(mContext, gson, result, ResultMessage.class);
				if (json == null) {
					return;
				}
				// Flag 1 means success and -2 means the old password was rejected; -1 and any
				// other flag end without feedback.
				switch (json.getFlag()) {
				case 1:
					// 请求成功
					Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT)
							.show();
					// 不保存密码，清除旧版本存下的密码
					mEditor.remove("Pwd");
					// commit writes synchronously, so "Pwd" is gone before this screen is left.
					mEditor.commit();
					Intent intentd = new Intent(mContext,
							AconntInFromationActivity.class);
					startActivity(intentd);
					finish();
					break;
				case -1:// Token无效
					break;
				case -2:// 旧密码有误
					Toast.makeText(mContext, "原密码有误", Toast.LENGTH_SHORT)
							.show();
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
