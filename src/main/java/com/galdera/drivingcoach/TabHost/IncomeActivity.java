/*
 * Shows a coach's income screen: a ViewPager of three fragments kept in step with a three-button
 * RadioGroup, plus a total amount fetched from the server. onCreate sets the base URL and
 * endpoint, then init looks up views, builds data and attaches listeners in that order, because
 * the later steps use the views the first one finds. The background DriverTask reads the saved
 * token, posts it with the keyword 本年, and back on the UI thread writes the total, shows a
 * re-login dialog, or toasts a network error.
 */
package com.galdera.drivingcoach.TabHost;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdera.drivingcoach.LoginActivity;
import com.galdera.drivingcoach.R;
import com.galdera.drivingcoach.TabHost.fragment.InCome_History_fragment;
import com.galdera.drivingcoach.TabHost.fragment.InCome_LWeek_fragment;
import com.galdera.drivingcoach.TabHost.fragment.InCome_TWeek_fragment;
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

public class IncomeActivity extends FragmentActivity {
	RadioButton mRadioButtonTweek, mRadioButtonLweek, mRadioButtonHistory;
	private RadioGroup mRadioGroup;
	ImageView mImageViewleft;
	int currindex = 0;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Pages and indicator buttons share positions: entry n of mTabs is shown by pager page n and
	 * matched by entry n of mTabIndicators, and both listeners below rely on that pairing.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private List<RadioButton> mTabIndicators = new ArrayList<RadioButton>();
	Context mContext;
	TextView mTextViewAllmomey;

	/**
	 * Token stays empty until ReadSDToken fills it inside DriverTask; Path holds the base URL
	 * assigned in onCreate.
	 */
	String Token = "", Path = "";
	String DriverTaskPath;
	SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_income);
		mContext = this;
		Path = Webutils.WEB_URL;
		DriverTaskPath = "Coach/jiaolianshouru";
		init();
	}

	/**
	 * Order matters: the data and event steps dereference the views and lists that
	 * initRootViewFind fills.
	 */
	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}

	private void initRootViewFind() {

		mViewPager = (ViewPager) findViewById(R.id.income_ViewPager);
		mRadioGroup = (RadioGroup) findViewById(R.id.income_radioGroup1);

		mRadioButtonTweek = (RadioButton) findViewById(R.id.income_radio0);
		mRadioButtonLweek = (RadioButton) findViewById(R.id.income_radio1);
		mRadioButtonHistory = (RadioButton) findViewById(R.id.income_radio2);
		mImageViewleft = (ImageView) findViewById(R.id.income__left_imgageView01);
		mTextViewAllmomey = (TextView) findViewById(R.id.CoachInformation_out_yue);
		// Added in page order so that ViewPager position n maps to button n.
		mTabIndicators.add(mRadioButtonTweek);
		mTabIndicators.add(mRadioButtonLweek);
		mTabIndicators.add(mRadioButtonHistory);

	}

	private void initRootViewData() {

		// Must be assigned before DriverTask runs, because its background step calls ReadSDToken,
		// which reads from these preferences.
		mPreferences = getSharedPreferences("Token", MODE_PRIVATE);
		DriverTask DriverTask = new DriverTask();
		// Only params[0] is used by the task; the request starts before the pager exists and its
		// result touches only mTextViewAllmomey, already found.
		DriverTask.execute(Path + DriverTaskPath, null, null);
		InCome_TWeek_fragment tFragment = new InCome_TWeek_fragment();
		InCome_LWeek_fragment lFragment = new InCome_LWeek_fragment();
		InCome_History_fragment hFragment = new InCome_History_fragment();

		mTabs.add(tFragment);
		mTabs.add(lFragment);
		mTabs.add(hFragment);

		// The adapter hands back the same fragment instances held in mTabs rather than creating
		// new ones, so it always reports three pages.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mTabs.get(arg0);
			}
		};

		mViewPager.setAdapter(mAdapter);
	}

	private void initRootViewEvent() {
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			// Checks the button for the position the pager reports while scrolling; when dragging
			// from page 0 toward page 1 the position stays 0 until page 1 fills the view, so
			// button 0 stays checked until then.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				int currindex = arg0;
				switch (arg0) {
				case 0:
					mTabIndicators.get(currindex).setChecked(true);
					break;
				case 1:
					mTabIndicators.get(currindex).setChecked(true);

					break;
				case 2:
					mTabIndicators.get(currindex).setChecked(true);

				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Maps each button id to its page; passing false switches pages without the slide
		// animation.
		mRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						switch (arg1) {
						case R.id.income_radio0:
							mViewPager.setCurrentItem(0, false);
							break;
						case R.id.income_radio1:
							mViewPager.setCurrentItem(1, false);

							break;
						case R.id.income_radio2:
							mViewPager.setCurrentItem(2, false);

						default:
							break;
						}
					}
				});

		mImageViewleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * Reads key "Token" from the "Token" preferences file, falling back to an empty string when
	 * nothing is saved.
	 */
	private void ReadSDToken() {
		Token = mPreferences.getString("Token", "");

	}

	/**
	 * Used when the server answers flag -1; its single button opens LoginActivity and finishes
	 * this screen so back does not return here.
	 */
	private void showAccountErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("账号异常，请重新登录");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
		builder.create().show();
	}

	/**
	 * Fetches the yearly total: doInBackground does the HTTP post off the UI thread and
	 * onPostExecute updates views on it.
	 */
	class DriverTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(params[0]);
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			ReadSDToken();
			pairs.add(new BasicNameValuePair("Token", Token));
			pairs.add(new BasicNameValuePair("keyword", "本年"));
			try {
				post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
				HttpResponse response = client.execute(post);
				// Only a 200 status returns the body; any other status or a caught exception falls
				// through to return null, which onPostExecute reports as a network error.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					byte[] datas = EntityUtils.toByteArray(entity);
					// Decodes the bytes with the platform default charset and trims surrounding
					// whitespace before the JSON is parsed.
					String result = new String(datas).trim();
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

		@Override
		protected void onPostExecute(String result) {

			// isEmpty covers both the null from a failed request and an empty body.
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage ds = gson.fromJson(result, ResultMessage.class);

				// Flag 1 shows the total from getExpense, flag -1 forces a new login, and any
				// other flag leaves the text unchanged.
				switch (ds.getFlag()) {
				case 1:
					mTextViewAllmomey.setText("总金额:" + ds.getExpense() + "元");
					break;
				case -1:
					showAccountErrorDialog();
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
