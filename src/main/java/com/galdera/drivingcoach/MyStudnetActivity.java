/*
 * Shows the coach's list of students, fetched from the server by a background task when the screen
 * opens and again on each pull-to-refresh. Each request carries a token read from
 * SharedPreferences and a sign header holding an RSA-encrypted string of coach id, time in seconds
 * and endpoint name. On success the task replaces the shared studentlist and installs a new
 * adapter that draws one row per entry. Tapping a row opens the student detail screen with that
 * student's id.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.Utils.xlistview.XListView;
import com.galdera.drivingcoach.entity.FlagResult;
import com.galdera.drivingcoach.entity.MyStudentMessage;
import com.galdera.drivingcoach.entity.ResultMessage;
import com.galdera.drivingcoach.entity.StudentResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MyStudnetActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除title
		setContentView(R.layout.activity_now_train_main);
		mContext = this;
		init();
	}

	/**
	 * The order matters: initRootData calls methods on mListView, which initRootFind assigns, and
	 * it creates mHandler, which the refresh listeners set up in initRootEvent post to.
	 */
	private void init() {
		initRootFind();
		initRootData();
		initRootEvent();
	}

	/**
	 * Base URL; each request appends GetStudentPath to it.
	 */
	String Path = Webutils.NEW_WEB_URL;
	/**
	 * Refilled by ReadSDToken just before each request; stays empty when no token was saved.
	 */
	String Token = "";
	private ProgressDialog dialog;

	// 上下文
	Context mContext;
	// 定义SharedPreferences全局变量
	SharedPreferences mPreferences;
	//listView
	XListView mListView;
	//返回
	ImageView mImageViewMyStudent_left;
	//我的学员的接口
	private String GetStudentPath = "coach/GetMyStudent";
	/**
	 * Delays the refresh and load-more callbacks by 2000 ms.
	 */
	private Handler mHandler;
	// 选中学员的id
	String  pointNum = "";

	// 初始化控件
	private void initRootFind() {
		//我的学员列表
		mListView = (XListView)findViewById(R.id.MyStudent_listView1);
		//返回
		mImageViewMyStudent_left = (ImageView)findViewById(R.id.MyStudent_left_imgageView01);
		linear_wujilu = (LinearLayout) findViewById(R.id.wujilu);
	
	}

	// 初始化data
	private void initRootData() {
		//上拉加载不可用
		mListView.setPullLoadEnable(false);
		//读取token
		mPreferences = getSharedPreferences("Token", MODE_PRIVATE);
		// Created on the main thread, so the delayed runnables run there and may touch the list
		// and adapter.
		mHandler = new Handler();
		// -----网络数据-----
		GETSTUDENTTASK mStudentTAsk = new GETSTUDENTTASK();
		// Only params[0] is read by doInBackground; the two nulls are ignored.
		mStudentTAsk.execute(Path + GetStudentPath, null, null);
	}

	// 初始化点击事件
	private void initRootEvent() {

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Clears the current rows before the new request; onPostExecute later
						// swaps in a fresh list object rather than filling this one.
						studentlist.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						GETSTUDENTTASK mStudentTAsk = new GETSTUDENTTASK();
						mStudentTAsk.execute(Path + GetStudentPath, null, null);
						// Stops the refresh header straight after starting the task, not when its
						// data arrives.
						onLoad();
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Pull-up loading is disabled in initRootData, so this only resets the
						// header and footer state.
						onLoad();
					}
				}, 2000);
			}
		});
		//返回
		mImageViewMyStudent_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//点击进入学员详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is skipped and the rest are shifted by one, so tapping position 3
				// opens studentlist.get(2).
				if(position!=0){
					pointNum = studentlist.get(position-1).getStudentId();
					Intent intent = new Intent(mContext,StudentInformationActivity.class);
					//传递学员的。id号
					intent.putExtra("StudentNum", pointNum);
					startActivity(intent);
				}
			}
		});
	}
	// 读取保存的Token
	private void ReadSDToken() {
		Token = mPreferences.getString("Token", "");
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Shows "just now" as the last refresh time.
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any other key is also reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Read directly by the adapter on every call. It is replaced as a whole after a successful
	 * load.
	 */
	private ArrayList<MyStudentMessage> studentlist = new ArrayList<MyStudentMessage>();

	private Myadapter mAdapter;

	private LinearLayout linear_wujilu;

	/**
	 * 获取我的学员
	 * 
	 */
	class GETSTUDENTTASK extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// 创建对象
			HttpClient httpClient = new DefaultHttpClient();
			// 参数
			List<BasicNameValuePair> mlist = new ArrayList<BasicNameValuePair>();
			// The parameter list is empty, so str is empty and the URL ends with a bare "?".
			String str = URLEncodedUtils.format(mlist, "utf-8");
			HttpGet httpGet = new HttpGet(params[0] + "?" + str);
		
			ReadSDToken();
			httpGet.addHeader("token", Token);
			
//           获取系统时间戳
			long times = System.currentTimeMillis();
			Date date = new Date(times);
			times = date.getTime();
			//把时间戳转换成10位数的
			times = times/1000;
			// Signed plaintext has the form "<coachId>:<seconds>:coach:GetMyStudent".
			String result = LoginKey.getCoachId()+":"+times+ ":coach" + ":GetMyStudent";
			
			// If encryption throws, the request is still sent, only without a sign header.
			try {
				String EncryptAsDoNet = RSAUtils.EncryptAsDoNet(result, LoginKey.getKey());
				httpGet.addHeader("sign", EncryptAsDoNet);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Only a 200 status returns a body. Other statuses and the caught exceptions fall
				// through to null, which onPostExecute reports as a network error.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					byte[] bArray = EntityUtils.toByteArray(entity);
					// The bytes are decoded with the platform default charset.
					return new String(bArray).trim();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return, so the client's connections are
				// always released.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			
			// Each run builds its own dialog into the shared field, and onPostExecute dismisses
			// it.
			dialog = new ProgressDialog(MyStudnetActivity.this);
			dialog.setMessage("正在加载中....");
			dialog.show();
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			dialog.dismiss();
			if(!TextUtils.isEmpty(result)){
			Gson mGson = new Gson();
			//先把resutl解析
			FlagResult mFlagResultFlag = mGson
					.fromJson(result, FlagResult.class);
			// The first parse only reads flag. The same JSON is then parsed again, either as
			// StudentResult or as ResultMessage.
			int flagInt = mFlagResultFlag.getFlag();
			
			if (flagInt == 1) {
				StudentResult mResult = mGson.fromJson(result,StudentResult.class);
				studentlist = mResult.getMessage();
				// A new adapter is set on each success so the list view reads the newly assigned
				// studentlist.
				mAdapter = new Myadapter();
				mListView.setAdapter(mAdapter);
				
				// An empty result shows the placeholder layout instead of rows.
				if(studentlist.size()==0){
					linear_wujilu.setVisibility(View.VISIBLE);
				}else{
					linear_wujilu.setVisibility(View.GONE);
				}
			}else {
				ResultMessage mResult = mGson
						.fromJson(result,ResultMessage.class);
				Toast.makeText(MyStudnetActivity.this,mResult.getMessage(
						), Toast.LENGTH_LONG).show();
			}
			}else{
				Toast.makeText(MyStudnetActivity.this,"网络错误", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class Myadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return studentlist.size();
		}

		@Override
		public Object getItem(int pos) {
			return studentlist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			// Inflates a fresh row on every call and never reuses the recycled view passed in.
			view = View.inflate(MyStudnetActivity.this, R.layout.xuanzexueyuan_item, null);
			TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
			TextView txt_xueshi = (TextView) view.findViewById(R.id.txt_xueshi);
			TextView txt_lasttime = (TextView) view.findViewById(R.id.txt_lasttime);
			ImageView img_sex = (ImageView) view.findViewById(R.id.img_sex);
			CheckBox check_if = (CheckBox) view.findViewById(R.id.check_if);
			//头像
			ImageView img_head = (ImageView) view.findViewById(R.id.img_head);
			
			
			txt_name.setText(studentlist.get(pos).getStudentName());
			// The row layout is shared with a selection screen, so the hours text and the checkbox
			// are hidden here.
			txt_xueshi.setVisibility(View.INVISIBLE);
			check_if.setVisibility(View.INVISIBLE);
			txt_lasttime.setText(studentlist.get(pos).getStrApplyPreDate());
			
			String sex = studentlist.get(pos).getSex();
			// Any value other than "男", including null, shows the girl icon.
			if("男".equals(sex)){
				img_sex.setImageResource(R.drawable.sex_boy);
			}else{
				img_sex.setImageResource(R.drawable.sex_girl);
			}

			String img = studentlist.get(pos).getStudentImg();
			// Rows without an image name keep the layout's default head picture. The stored name
			// is a relative path, loaded from WEB_URL plus "up/".
			if(!TextUtils.isEmpty(img)){
				//创建对象
				BitmapUtils mUtils = new BitmapUtils(MyStudnetActivity.this);
				mUtils.display(img_head, Webutils.WEB_URL + "up/" +studentlist.get(pos).getStudentImg());
			}
			
			return view;
		}
		
	}
}
