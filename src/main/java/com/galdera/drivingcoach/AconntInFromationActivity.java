/*
 * Shows the logged-in coach's account page and loads the coach's full profile in the background.
 * onCreate binds the views, attaches one shared click listener, then starts a signed GET to
 * coach/GetMyAllInfo. A successful reply fills the name, phone and ID fields and loads the head
 * image. The parsed profile is kept in details so the coach-info button can forward its fields;
 * until that reply arrives, details is null and the button opens the info page with no extras.
 */
package com.galdera.drivingcoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.Utils.Webutils;
import com.galdera.drivingcoach.entity.CoachDetailsMessage;
import com.galdera.drivingcoach.entity.CoachInfoResult;
import com.galdera.drivingcoach.entity.FlagResult;
import com.galdera.drivingcoach.entity.ResultMessage;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 账户信息：头像、姓名、手机、身份证，以及教练资料、修改密码、我的学员、退出
 */
public class AconntInFromationActivity extends Activity {
	Context mContext;
	ImageView mImageViewLeft, mImageViewHead;
	TextView mTextViewName, mTextViewPhone, mTextViewID;
	View mCoachInfo, mUpdataPwd, mMyStudent, mButtonOut;
	String Path = Webutils.NEW_WEB_URL;
	String GetCoahPath = "coach/GetMyAllInfo";
	/**
	 * Empty until doInBackground re-reads it from the "Token" preferences, so each request uses
	 * the value stored at that moment.
	 */
	String Token = "";
	SharedPreferences mPreferences;
	/**
	 * Set only by a reply with flag 1; stays null before that and after any failed load, which the
	 * coach-info branch checks for.
	 */
	CoachDetailsMessage details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aconnt_in_fromation);
		mContext = this;
		mPreferences = getSharedPreferences("Token", MODE_PRIVATE);
		initRootViewFind();
		initRootViewEvent();
		// Runs after the listener is attached, so the buttons already work while the request is
		// pending.
		new GetCoachInfo().execute(Path + GetCoahPath);
	}

	private void initRootViewFind() {
		mImageViewLeft = (ImageView) findViewById(R.id.AccotInfromation_left_imgageView01);
		mImageViewHead = (ImageView) findViewById(R.id.AccotInfromation_headImg);
		mTextViewName = (TextView) findViewById(R.id.AccotInfromation_name);
		mTextViewPhone = (TextView) findViewById(R.id.AccotInfromation_phone);
		mTextViewID = (TextView) findViewById(R.id.AccotInfromation_ID);
		mCoachInfo = findViewById(R.id.AccotInfromation_CoachInfo);
		mUpdataPwd = findViewById(R.id.AccotInfromation_UpdataPwd);
		mMyStudent = findViewById(R.id.AccotInfromation_MyStudent);
		mButtonOut = findViewById(R.id.AccotInfromation_button);
	}

	private void initRootViewEvent() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back and my-students return early; every other case sets intent and falls
				// through to startActivity followed by finish, which closes this page.
				Intent intent = null;
				switch (v.getId()) {
				case R.id.AccotInfromation_left_imgageView01:
					finish();
					return;
				case R.id.AccotInfromation_CoachInfo:
					// Boolean.TRUE.equals treats a null flag like false, so an unknown state goes
					// to the create page.
					if (Boolean.TRUE.equals(LoginKey.getIstijiao())) {
						intent = new Intent(mContext, CoachInformation_Activity.class);
						if (details != null) {
							intent.putExtra("identityCard", details.getIdentityCard());
							intent.putExtra("coachName", details.getCoachName());
							intent.putExtra("coachSex", details.getCoachSex());
							intent.putExtra("drivingSchool", details.getSchoolName());
							intent.putExtra("teachModels", details.getTeachModels());
							intent.putExtra("qualificationCode", details.getQualificationCode());
							intent.putExtra("coachSite", details.getAddress());
						}
					} else {
						intent = new Intent(mContext, CoachInformationCreatActivity.class);
						// The create page is told through "CreatMessage" = false how it was
						// opened.
						intent.putExtra("CreatMessage", false);
					}
					break;
				case R.id.AccotInfromation_UpdataPwd:
					intent = new Intent(mContext, UpdataPwdActivity.class);
					break;
				case R.id.AccotInfromation_MyStudent:
					// Unlike the other targets, this one keeps the account page on the back stack.
					startActivity(new Intent(mContext, MyStudnetActivity.class));
					return;
				case R.id.AccotInfromation_button:
					intent = new Intent(mContext, LoginActivity.class);
					break;
				}
				startActivity(intent);
				finish();
			}
		};
		mImageViewLeft.setOnClickListener(listener);
		mCoachInfo.setOnClickListener(listener);
		mUpdataPwd.setOnClickListener(listener);
		mMyStudent.setOnClickListener(listener);
		mButtonOut.setOnClickListener(listener);
	}

	/**
	 * 获取教练信息
	 */
	class GetCoachInfo extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			Token = mPreferences.getString("Token", "");
			HttpGet httpGet = new HttpGet(params[0]);
			try {
				// Whole seconds, e.g. 1700000000999 ms becomes 1700000000; it goes into the
				// encrypted sign string with the coach id and the endpoint name.
				long time = System.currentTimeMillis() / 1000;
				httpGet.addHeader("sign", RSAUtils.EncryptAsDoNet(LoginKey.getCoachId() + ":" + time
						+ ":coach:GetMyAllInfo", LoginKey.getKey()));
				httpGet.addHeader("token", Token);
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
				// Any non-200 status or exception, including a failed encryption, ends with null,
				// which onPostExecute reports as a network error.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity(), "utf-8").trim();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				return;
			}
			Gson gson = new Gson();
			// The same text is parsed up to twice: first for its flag, then either as
			// ResultMessage for the server's error text or as CoachInfoResult for the profile.
			if (gson.fromJson(result, FlagResult.class).getFlag() != 1) {
				Toast.makeText(mContext, gson.fromJson(result, ResultMessage.class).getMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			details = gson.fromJson(result, CoachInfoResult.class).getMessage();
			mTextViewName.setText(details.getCoachName());
			mTextViewPhone.setText(details.getCoachTell());
			mTextViewID.setText(details.getIdentityCard());
			// The image name is relative and is put under WEB_URL's up/ folder; when it is empty
			// the head view is left as it is.
			if (!TextUtils.isEmpty(details.getCoachImg())) {
				new BitmapUtils(mContext).display(mImageViewHead, Webutils.WEB_URL + "up/" + details.getCoachImg());
			}
		}
	}
}
