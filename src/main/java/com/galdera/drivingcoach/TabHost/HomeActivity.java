/*
 * Hosts the coach's main screen as four tabs, today's tasks, orders, scheduling and the personal
 * page, switched by a bottom radio group. On creation it reads the saved token, starts OrderData
 * to fetch pending order entries, adds the tabs in a fixed order, and selects the tab named by the
 * integer intent extra "check", where 1 to 4 map to tab indexes 0 to 3 and to the matching radio
 * button. OrderData's reply puts a count badge on the order tab's layout. The back key needs two
 * presses within two seconds to close the app.
 */
package com.galdera.drivingcoach.TabHost;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdera.drivingcoach.R;
import com.galdera.drivingcoach.entity.BadgeView;
import com.galdera.drivingcoach.entity.ResultMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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

@SuppressWarnings("deprecation")
public class HomeActivity extends TabActivity {

	RadioButton mRadioButton1;
	RadioButton mRadioButton2;
	RadioButton mRadioButton3;
	RadioButton mRadioButton4;
	RadioButton mRadioButton5;
	
	TabHost.TabSpec spec1;
	TabHost.TabSpec spec2;
	TabHost.TabSpec spec3;
	TabHost.TabSpec spec4;
	TabHost.TabSpec spec5;
	
	TabHost tabhost;
	RadioGroup radioGroup;
	Context mContext;
	SharedPreferences mPreferences;
	
	String OrderDataPath = "Coach/YYDriver";
	/**
	 * Uses WEB_URL, not the NEW_WEB_URL base that ChooseStudentActivity uses.
	 */
	String Path = Webutils.WEB_URL;
	String Token ="";
	BadgeView mBadgeView;
	
	
	LinearLayout mLayoutqingdan;
	LinearLayout mLayoutyuye;
	
	/**
	 * Holds the entries from the last reply with flag 1; size mirrors its length and is the number
	 * shown on the badge.
	 */
	ArrayList<Map<String, String>> mlist2 = new ArrayList<Map<String,String>>();
	private int size = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tabhost);
		mContext = this;
		// 初始化组件
		init();
		
		// Logs this device's JPush registration id under the JPUSH tag.
		Log.d("JPUSH", JPushInterface.getRegistrationID(this));
	}
	
	private void init(){
		
		// Views must be found first, since initRootViewData uses tabhost and the radio buttons.
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}

	private void initRootViewFind() {
		radioGroup = (RadioGroup) findViewById(R.id.bottom);
		mRadioButton1 = (RadioButton) findViewById(R.id.renwu);
		mRadioButton2 = (RadioButton) findViewById(R.id.yuyue);
		mRadioButton3 = (RadioButton) findViewById(R.id.paiban);
		mRadioButton5 = (RadioButton) findViewById(R.id.shouru);
		mLayoutyuye = (LinearLayout) findViewById(R.id.tabhost_linearlayout_yuyue);
		tabhost= this.getTabHost();
		
	}
	
	private void initRootViewData() {
		mPreferences = getSharedPreferences("Token", Context.MODE_PRIVATE);
		// Must run before OrderData starts, because the task reads Token.
		ReadSDToken();
		
		OrderData data = new OrderData();
		data.execute(Path+OrderDataPath,null,null);
		
		// Tabs are added in this order, so tab01, tab02, tab03 and tab05 get indexes 0 to 3, which
		// both the radio handler and the check extra rely on.
		spec1 = tabhost.newTabSpec("tab01");
		spec1.setIndicator("tab01");
		Intent Renwu = new Intent(mContext, TodayTaskActivity.class);
		spec1.setContent(Renwu);
		tabhost.addTab(spec1);
		
		spec2 = tabhost.newTabSpec("tab02");
		spec2.setIndicator("tab02");
		Intent Yuyue = new Intent(mContext, OrderActivity.class);
		spec2.setContent(Yuyue);
		tabhost.addTab(spec2);
		
		spec3 = tabhost.newTabSpec("tab03");
		spec3.setIndicator("tab03");
		Intent Paiban = new Intent(mContext, SchedulingActivity.class);
		spec3.setContent(Paiban);
		tabhost.addTab(spec3);
		
		spec5 = tabhost.newTabSpec("tab05");
		spec5.setIndicator("tab05");
		Intent wode = new Intent(mContext, MyMainActivity.class);
		spec5.setContent(wode);
		tabhost.addTab(spec5);
		
		
		
		// With no extra, check is 0 and setCurrentTab receives -1; the switch then takes its
		// default branch and leaves the radio buttons as the layout set them. For example, check 4
		// selects index 3, MyMainActivity, and ticks mRadioButton5.
		int check = getIntent().getIntExtra("check", 0);
		
		tabhost.setCurrentTab(check - 1);
		
		switch (check) {
		case 1:
			mRadioButton5.setChecked(false);
			mRadioButton2.setChecked(false);
			mRadioButton3.setChecked(false);
			mRadioButton1.setChecked(true);
			break;
			
		case 2:
			mRadioButton1.setChecked(false);
			mRadioButton5.setChecked(false);
			mRadioButton3.setChecked(false);
			mRadioButton2.setChecked(true);
			break;
			
		case 3:
			mRadioButton1.setChecked(false);
			mRadioButton2.setChecked(false);
			mRadioButton5.setChecked(false);
			mRadioButton3.setChecked(true);
			break;
			
		case 4:
			mRadioButton1.setChecked(false);
			mRadioButton2.setChecked(false);
			mRadioButton3.setChecked(false);
			mRadioButton5.setChecked(true);
			break;
			
		default:
			break;
		}
	}
	
	private void initRootViewEvent() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Each button maps to an index fixed by the order of the addTab calls; shouru
				// opens index 3, the personal page.
				switch (checkedId) {
				
				case R.id.renwu:
					tabhost.setCurrentTab(0);
					break;
					
				case R.id.yuyue:
					tabhost.setCurrentTab(1);
					break;
					
				case R.id.paiban:
					tabhost.setCurrentTab(2);
					break;
					
				case R.id.shouru:
					tabhost.setCurrentTab(3);
					break;
					
				default:
					break;
				}
			}
		});
	}
	
	private void ReadSDToken(){
		 Token = mPreferences.getString("Token", "");
	}
	
	//返回键
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		// Returns false for every key without calling super, so the default back action never runs
		// and the app closes only through exitBy2Click.
		return false;
	}
	
	/**
	 * 双击退出函数
	 */
	private static Boolean isExit = false;

	private void exitBy2Click() {
		Timer tExit = null;
		// isExit is static, so the armed state is shared by every instance of this activity. The
		// first press arms it and schedules a reset on a Timer thread after 2000 ms; a second
		// press before that reset finishes the activity and ends the process.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出状态

		} else {
			finish();
			System.exit(0);
		}
	}


	//异步请求预约数据
		class OrderData extends AsyncTask<String, String, String>{

			@Override
			protected String doInBackground(String... arg) {
				
				//获取请求
				HttpClient mClient = new DefaultHttpClient();
				HttpPost mPost = new HttpPost(arg[0]);
				
				ArrayList<NameValuePair> arrlist = new ArrayList<NameValuePair>();
				// The token goes in a form field named Token, not in a header as in
				// ChooseStudentActivity.
				arrlist.add(new BasicNameValuePair("Token", Token));
				
				try {					
					mPost.setEntity(new UrlEncodedFormEntity(arrlist, "utf-8"));
					HttpResponse mResponse = mClient.execute(mPost);
					// Only a 200 reply returns the trimmed body; other codes and I/O errors yield
					// null, which onPostExecute shows as a network-error toast.
					int code = mResponse.getStatusLine().getStatusCode();
					if (code==200) {
						HttpEntity mEntity = mResponse.getEntity();
						byte[] b = EntityUtils.toByteArray(mEntity);
						String result = new String(b).trim();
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
				
				if(!TextUtils.isEmpty(result)){
					Gson mGson = new Gson();
					ResultMessage json = mGson.fromJson(result, ResultMessage.class);
					int mResult = json.getFlag();
					
					switch (mResult) {
					case 1:     //成功并获取数据
						mlist2.clear();
						// On flag 1 the message field is itself a JSON array of string maps, so it
						// is parsed a second time into list.
						ArrayList<Map<String,String>> list = mGson.fromJson(json.getMessage(),
								new TypeToken<ArrayList<Map<String, String>>>() {
								}.getType());
						mlist2.addAll(list);
						size = mlist2.size();
						// Any earlier badge is removed before a new one is added, so at most one
						// badge sits on the order tab; with zero entries no new badge is added.
						if(size>=1){
							if(mBadgeView!=null){
								mLayoutyuye.removeView(mBadgeView);
							}
							mBadgeView = new BadgeView(mContext);
							mBadgeView.setBadgeCount(size);
							mLayoutyuye.addView(mBadgeView);
							Log.d("tag", size+"bbbbb");
						}
						Log.d("tag", size+"aaaaa");
						break;
					// Any other flag leaves the list, the count and the badge unchanged.
					default:
						break;
					}
					
				}else{
					Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}	
	
}
