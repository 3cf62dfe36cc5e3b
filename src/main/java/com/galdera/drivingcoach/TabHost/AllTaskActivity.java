/*
 * Shows a coach's tasks for one day in three sections (morning, afternoon, evening), loaded from
 * the server with a signed GET request. onCreate stores today's date (or the "taskdate" extra) in
 * LoginKey, then initViewFind binds the views, initViewData picks the shown date and starts the
 * TODAYTASK request, and initViewEvent wires the day-switch, calendar, back and list-item clicks.
 * Every refetch runs TODAYTASK, whose onPostExecute refills the three bucket lists that both the
 * adapters and the item-click handlers index by position. Tapping a task opens a different screen
 * depending on its drive and apply state.
 */
package com.galdera.drivingcoach.TabHost;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.galdera.drivingcoach.CalenderActivity;
import com.galdera.drivingcoach.EvaluateActivity;
import com.galdera.drivingcoach.Mylistview.ListviewByscroll;
import com.galdera.drivingcoach.OrderDetailsMainActivity;
import com.galdera.drivingcoach.PracticeCarEndMainActivity;
import com.galdera.drivingcoach.R;
import com.galdera.drivingcoach.TrainStartActivity;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.MyApplication;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.entity.FlagResult;
import com.galdera.drivingcoach.entity.ResultMessage;
import com.galdera.drivingcoach.entity.TaskMessage;
import com.galdera.drivingcoach.entity.TaskResult;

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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AllTaskActivity extends Activity {

	private TextView txt_qianyiqian, txt_houyitian, txt_data, txt_shangwu,
			txt_xiawu, txt_wanshang;
	private ListviewByscroll lv_shangwu, lv_xiawu, lv_wanshang;
	private LinearLayout linear_shangwu, linear_xiawu, linear_wanshang,wujilu;
	/**
	 * Holds the full parsed task list from the latest successful response; its size alone decides
	 * whether the empty-record view is shown.
	 */
	private ArrayList<TaskMessage> mlist;
	private ImageView img_back;
	/**
	 * Read from the "Token" preferences in initViewData before the first request, and sent as the
	 * "token" header on every TODAYTASK call.
	 */
	private String Token;
	private ProgressDialog dialog;
	/**
	 * Starts as today's date in yyyy-MM-dd form and may be replaced in initViewData by the
	 * "dateCalend" extra or the LoginKey date.
	 */
	private String nowdate;
	SharedPreferences sharedPreferences;
	/**
	 * Bucket lists shared by the adapters and the click listeners; they are cleared and refilled
	 * in place on each response, so a list position always points into what the matching ListView
	 * currently shows.
	 */
	private ArrayList<TaskMessage> shangwulist = new ArrayList<TaskMessage>();
	private ArrayList<TaskMessage> xiawulist = new ArrayList<TaskMessage>();
	private ArrayList<TaskMessage> wanshanglist = new ArrayList<TaskMessage>();
	private String Path = Webutils.NEW_WEB_URL;
	/**
	 * Appended to Path to form the request URL, and also appears as the last part of the signed
	 * message built in doInBackground.
	 */
	private String TODAYTASKPATH = "coach/GetApplyListInDay";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alltask);
		
		//增加activity到容器中
		MyApplication.getInstance().addActivity(this);
		//获取当前系统日期
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// The formatted date is stored in LoginKey first so that later screens see today's date
		// unless an incoming "taskdate" extra overrides it just below.
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		nowdate = formatter.format(curDate);
		LoginKey.setDate(nowdate);
		
		//接收传来的时间
		 String date = getIntent().getStringExtra("taskdate");
		if(!TextUtils.isEmpty(date)){
			LoginKey.setDate(date);
		}

		// initViewFind must run first because initViewData writes to txt_data and the section
		// headers and then starts the request that reads txt_data.
		initViewFind();
		initViewData();
		initViewEvent();

	}

	/**
	 * Binds every view field; nothing else in the class looks views up, so a missing id here would
	 * surface as a null field in later calls.
	 */
	private void initViewFind() {
		txt_qianyiqian = (TextView) this.findViewById(R.id.txt_qianyitian);
		txt_houyitian = (TextView) this.findViewById(R.id.houyitian);
		txt_data = (TextView) this.findViewById(R.id.txt_data);

		txt_shangwu = (TextView) this.findViewById(R.id.txt_shangwu);
		txt_xiawu = (TextView) this.findViewById(R.id.txt_xiawu);
		txt_wanshang = (TextView) this.findViewById(R.id.txt_wanshang);

		lv_shangwu = (ListviewByscroll) this.findViewById(R.id.lv_shangwu);
		lv_xiawu = (ListviewByscroll) this.findViewById(R.id.lv_xiawu);
		lv_wanshang = (ListviewByscroll) this.findViewById(R.id.lv_wanshang);

		linear_shangwu = (LinearLayout) this.findViewById(R.id.linear_shangwu);
		linear_xiawu = (LinearLayout) this.findViewById(R.id.linear_xiawu);
		linear_wanshang = (LinearLayout) this
				.findViewById(R.id.linear_wanshang);
		wujilu=(LinearLayout)this.findViewById(R.id.wujilu);
		
		img_back = (ImageView) this.findViewById(R.id.img_back);
	}

	/**
	 * Registers all click handlers; prev/next recompute the date from txt_data's own text, so that
	 * text must stay in yyyy-MM-dd form.
	 */
	private void initViewEvent() {

		txt_qianyiqian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps the shown date back by one day, stores it in LoginKey and refreshes the
				// three section headers before refetching, since the request reads the date
				// straight from txt_data.
				txt_data.setText(getDatesub(txt_data.getText().toString(), 1));
				// 保存时间
				LoginKey.setDate(txt_data.getText().toString());

				txt_shangwu.setText("上午 " + txt_data.getText().toString());
				txt_xiawu.setText("下午 " + txt_data.getText().toString());
				txt_wanshang.setText("晚上 " + txt_data.getText().toString());
				TODAYTASK TodayDay = new TODAYTASK();
				TodayDay.execute(Path + TODAYTASKPATH, null, null);
			}
		});

		/**
		 * 后一天的点击响应事件
		 */
		txt_houyitian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the previous-day handler, stepping forward one day before the same
				// store, relabel and refetch sequence.
				txt_data.setText(getDateadd(txt_data.getText().toString(), 1));
				// 保存时间
				LoginKey.setDate(txt_data.getText().toString());

				txt_shangwu.setText("上午 " + txt_data.getText().toString());
				txt_xiawu.setText("下午 " + txt_data.getText().toString());
				txt_wanshang.setText("晚上 " + txt_data.getText().toString());
				TODAYTASK TodayDay = new TODAYTASK();
				TodayDay.execute(Path + TODAYTASKPATH, null, null);
			}
		});
		/**
		 * 时间的点击响应事件
		 */
		txt_data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllTaskActivity.this,
						CalenderActivity.class);
				// The "alltask" marker is set in LoginKey before the calendar screen starts; this
				// activity then finishes, so it is recreated on return and reads any "dateCalend"
				// extra in initViewData.
				LoginKey.setTiaoZhuang("alltask");
				startActivity(intent);
				finish();
			}
		});

		/**
		 * 返回按钮的点击响应事件
		 */
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back from the title bar goes explicitly to HomeActivity and closes this screen
				// rather than popping the back stack.
				Intent intent = new Intent(AllTaskActivity.this,
						HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});

		/**
		 * 上午页面List点击事件
		 */
		lv_shangwu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The drive state is checked before the apply state, so a task whose drive state
				// is "已完成" always opens the evaluation screen whatever its apply state is.
				String  ifOk = shangwulist.get(position).getDriveState();
			
				String  state = shangwulist.get(position).getApplyState();
				String  pointNum = shangwulist.get(position).getApplyNo();
				//已完成，进入点评
				if (ifOk.equals("已完成")) {
	                 String pointState = state;
	                 Intent evaluateIntent = new Intent(AllTaskActivity.this,EvaluateActivity.class);
	                 evaluateIntent.putExtra("pointNum", pointNum+"");
	                 evaluateIntent.putExtra("pointState", pointState+"");
					 startActivity(evaluateIntent);
				}
				//订单生效
				else if (state.equals("订单生效")) {
					Intent intent = new Intent(AllTaskActivity.this, TrainStartActivity.class);
					intent.putExtra("pointNum", pointNum);
					intent.putExtra("timedate", shangwulist.get(position).getApplyDateTime().toString());
					startActivity(intent);
				} 
				//练车中 或者 暂停
				else if (state.equals("练车中") || state.equals("暂停")){
					Intent intent = new Intent(AllTaskActivity.this, TrainStartActivity.class);
					intent.putExtra("pointNum",pointNum);
					intent.putExtra("timedate", shangwulist.get(position).getApplyDateTime().toString());
					startActivity(intent);
				}//待支付
				else if (state.equals("待支付")) {
					Intent practiceIntent = new Intent(AllTaskActivity.this, PracticeCarEndMainActivity.class);
					practiceIntent.putExtra("pointNum",pointNum);
					startActivity(practiceIntent);
				}
				//预约中
				else if (state.equals("预约中")) {
					Intent intent = new Intent(AllTaskActivity.this, OrderDetailsMainActivity.class);
					intent.putExtra("pointNum", pointNum);
					startActivity(intent);
				}
			}
		});

		/**
		 * 下午页面List点击事件
		 */
		lv_xiawu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Same routing as the morning list, applied to the afternoon bucket.
				String  ifOk = xiawulist.get(position).getDriveState();
				
				String  state = xiawulist.get(position).getApplyState();
				String  pointNum = xiawulist.get(position).getApplyNo();
				if (ifOk.equals("已完成")) {
	                 String pointState = state;
	                 Intent evaluateIntent = new Intent(AllTaskActivity.this,EvaluateActivity.class);
	                 evaluateIntent.putExtra("pointNum", pointNum+"");
	                 evaluateIntent.putExtra("pointState", pointState+"");
					 startActivity(evaluateIntent);
				}
				else if (state.equals("订单生效")) {
					Intent intent = new Intent(AllTaskActivity.this, TrainStartActivity.class);
					intent.putExtra("pointNum", pointNum);
					intent.putExtra("timedate", xiawulist.get(position).getApplyDateTime().toString());
					startActivity(intent);
				} 
				else if (state.equals("练车中") || state.equals("暂停")){
					Intent intent = new Intent(AllTaskActivity.this, TrainStartActivity.class);
					intent.putExtra("pointNum",pointNum);
					intent.putExtra("timedate", xiawulist.get(position).getApplyDateTime().toString());
					startActivity(intent);
				}
				else if (state.equals("待支付")) {
					Intent practiceIntent = new Intent(AllTaskActivity.this, PracticeCarEndMainActivity.class);
					practiceIntent.putExtra("pointNum",pointNum);
					startActivity(practiceIntent);
				}
				else if (state.equals("预约中")) {
					Intent intent = new Intent(AllTaskActivity.this, OrderDetailsMainActivity.class);
					intent.putExtra("pointNum", pointNum);
					startActivity(intent);
				}
			}
		});

		/**
		 * 晚上页面List点击事件
		 */
		lv_wanshang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same routing as the morning list, applied to the evening bucket.
				String  ifOk = wanshanglist.get(position).getDriveState();
				
				String  state = wanshanglist.get(position).getApplyState();
				String  pointNum = wanshanglist.get(position).getApplyNo();
				if (ifOk.equals("已完成")) {
	                 String pointState = state;
	                 Intent evaluateIntent = new Intent(AllTaskActivity.this,EvaluateActivity.class);
	                 evaluateIntent.putExtra("pointNum", pointNum+"");
	                 evaluateIntent.putExtra("pointState", pointState+"");
					 startActivity(evaluateIntent);
				}
				else if (state.equals("订单生效")) {
					Intent intent = new Intent(AllTaskActivity.this, TrainStartActivity.class);
					intent.putExtra("pointNum", pointNum);
					intent.putExtra("timedate", wanshanglist.get(position).getApplyDateTime().toString());
					startActivity(intent);
				} 
				else if (state.equals("练车中") || state.equals("暂停")){
					Intent intent = new Intent(AllTaskActivity.this, TrainStartActivity.class);
					intent.putExtra("pointNum",pointNum);
					intent.putExtra("timedate", wanshanglist.get(position).getApplyDateTime().toString());
					startActivity(intent);
				}
				else if (state.equals("待支付")) {
					Intent practiceIntent = new Intent(AllTaskActivity.this, PracticeCarEndMainActivity.class);
					practiceIntent.putExtra("pointNum",pointNum);
					startActivity(practiceIntent);
				}
				else if (state.equals("预约中")) {
					Intent intent = new Intent(AllTaskActivity.this, OrderDetailsMainActivity.class);
					intent.putExtra("pointNum", pointNum);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 关于加载内容的显示
	 */
	private void initViewData() {

		// The date shown comes from the "dateCalend" extra when present, otherwise from LoginKey,
		// which onCreate has just set, so nowdate's own value is the final fallback only when
		// LoginKey holds an empty date.
		Intent intent = getIntent();
		if (!TextUtils.isEmpty(intent.getStringExtra("dateCalend"))) {
			nowdate = intent.getStringExtra("dateCalend");
		} else {
			if (!TextUtils.isEmpty(LoginKey.getDate())) {
				nowdate = LoginKey.getDate();
			}
		}
		txt_data.setText(nowdate);
		txt_shangwu.setText("上午 " + txt_data.getText().toString());
		txt_xiawu.setText("下午 " + txt_data.getText().toString());
		txt_wanshang.setText("晚上 " + txt_data.getText().toString());

		// The token must be loaded before the task starts, because doInBackground reads the Token
		// field on its worker thread.
		sharedPreferences = getSharedPreferences("Token", MODE_PRIVATE);
		Token = sharedPreferences.getString("Token", "");
		TODAYTASK TodayDay = new TODAYTASK();
		TodayDay.execute(Path + TODAYTASKPATH, null, null);
	}

	/**
	 * 日期加上指定天数
	 */
	public static String getDateadd(String day, int dayAddNum) {

		// Parses the yyyy-MM-dd text, adds dayAddNum whole days in milliseconds and formats back,
		// so month and year rollovers come from Date arithmetic; for dayAddNum 1 the offset is
		// 86,400,000 ms, which still fits in int.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		Date nowDate = null;
		try {
			nowDate = df.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date newDate2 = new Date(nowDate.getTime() + dayAddNum * 24 * 60 * 60
				* 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateOk = simpleDateFormat.format(newDate2);
		return dateOk;
	}

	/**
	 * 日期减去指定天数
	 */
	public static String getDatesub(String day, int dayAddNum) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		Date nowDate = null;
		try {
			nowDate = df.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Same as getDateadd but subtracts the offset; the multiplication is done in int, so only
		// small day counts such as the 1 used here stay in range.
		Date newDate2 = new Date(nowDate.getTime() - dayAddNum * 24 * 60 * 60
				* 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateOk = simpleDateFormat.format(newDate2);
		return dateOk;
	}

	/**
	 * The back key routes to HomeActivity and finishes this screen; the method returns false for
	 * every key, including back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back键
		if (keyCode == KeyEvent.KEYCODE_BACK
				) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	/**
	 * Fetches the day's task list off the main thread and rebuilds the three sections on
	 * completion; a new instance is created for each fetch since an AsyncTask runs only once.
	 */
	class TODAYTASK extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			// A fresh client is created per request and its connection manager is shut down in the
			// finally block, so no connections outlive one call.
			HttpClient client = new DefaultHttpClient();
			final List<NameValuePair> list = new ArrayList<NameValuePair>();

			// The date currently in txt_data is sent as the "handler" query parameter, URL-encoded
			// as UTF-8.
			list.add(new BasicNameValuePair("handler", txt_data
					.getText().toString()));
			final String param = URLEncodedUtils.format(list, "utf-8");
			HttpGet get = new HttpGet(params[0] + "?" + param);
			get.addHeader("token", Token);
			
			Date date= new Date(System.currentTimeMillis());
			Long time=date.getTime();
			// The signature message is coach id, Unix time in seconds, "coach" and the method name
			// joined by colons, encrypted with the key held in LoginKey.
			time=time/1000;
		
			String message = LoginKey.getCoachId()+ ":"
					+ time + ":"
					+ "coach" + ":"
					+ "GetApplyListInDay";
			try {
				// If encryption throws, the exception is only printed and the request is still
				// sent, just without a "sign" header.
				String sign = RSAUtils.EncryptAsDoNet(message,
						LoginKey.getKey());
				get.addHeader("sign", sign);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				HttpResponse response = client.execute(get);
				// Only a 200 response yields a body; any other status or an I/O failure makes the
				// method return null, which onPostExecute reports as a network error.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					byte[] byteArray = EntityUtils.toByteArray(entity);
					// new String(byte[]) decodes with the platform default charset, and the result
					// is trimmed so that an all-whitespace body counts as empty in onPostExecute.
					return (new String(byteArray)).trim();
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

		protected void onPreExecute() {
			// A new dialog is created for each run and stored in the shared field, which
			// onPostExecute dismisses.
			dialog = new ProgressDialog(AllTaskActivity.this);
			dialog.setMessage("正在加载中....");
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Buckets are cleared and empty adapters attached before parsing, so if the response
			// is an error or network failure the lists show nothing instead of the previous day's
			// tasks.
			shangwulist.clear();
			xiawulist.clear();
			wanshanglist.clear();
			lv_shangwu.setAdapter(new MyAdapter(shangwulist));
			lv_xiawu.setAdapter(new MyAdapter(xiawulist));
			lv_wanshang.setAdapter(new MyAdapter(wanshanglist));
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				mlist = new ArrayList<TaskMessage>();
				// The flag is read through FlagResult first; only flag 1 is parsed as TaskResult,
				// and any other value is re-read as ResultMessage and its message toasted.
				FlagResult flag = gson.fromJson(result, FlagResult.class);
				int flagCode = flag.getFlag();
				if (flagCode == 1) {
					TaskResult json = gson.fromJson(result, TaskResult.class);
					mlist = json.getMessage();
					for (TaskMessage m : mlist) {

						// Characters 11 and 12 of the date-time are parsed as the hour; for
						// example "14" gives 14, which lands in the afternoon bucket.
						int time = Integer.valueOf(m.getApplyDateTime()
								.substring(11, 13));

						// 上午 5~12点
						if (time > 4 && time < 12) {
							shangwulist.add(m);
						}

						// 下午
						else if (time > 11 && time < 18) {
							xiawulist.add(m);
						}
						// 晚上
						else if (time > 17 && time < 23) {
							wanshanglist.add(m);
						}
					}

					// The empty-record view is shown only when the server returned no tasks at
					// all; each non-empty bucket below hides it again.
					if( mlist.size() == 0) {
						wujilu.setVisibility(View.VISIBLE);
					}
					
					//上午
					if (shangwulist.size() == 0) {
						// A section whose bucket is empty is removed from layout entirely rather
						// than shown with an empty list.
						linear_shangwu.setVisibility(View.GONE);
					} else {
						wujilu.setVisibility(View.GONE);
						linear_shangwu.setVisibility(View.VISIBLE);
						MyAdapter myAdapter = new MyAdapter(shangwulist);
						lv_shangwu.setAdapter(myAdapter);
					}

					//下午
					if (xiawulist.size() == 0) {
						linear_xiawu.setVisibility(View.GONE);
					} else {
						wujilu.setVisibility(View.GONE);
						linear_xiawu.setVisibility(View.VISIBLE);
						MyAdapter myAdapter = new MyAdapter(xiawulist);
						lv_xiawu.setAdapter(myAdapter);
					}

					//晚上
					if (wanshanglist.size() == 0) {
						linear_wanshang.setVisibility(View.GONE);
					} else {
						
						wujilu.setVisibility(View.GONE);
						linear_wanshang.setVisibility(View.VISIBLE);
						MyAdapter myAdapter = new MyAdapter(wanshanglist);
						lv_wanshang.setAdapter(myAdapter);
					}
				}else {
					ResultMessage resultMessage = gson.fromJson(result,ResultMessage.class);
					Toast.makeText(AllTaskActivity.this,resultMessage.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				// A null or empty result, from a non-200 status or an exception in doInBackground,
				// is reported with this generic toast.
				Toast.makeText(AllTaskActivity.this, "网络错误", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Adapter over one bucket list; it keeps the same list reference the click handlers read, so
	 * rows and click positions stay aligned.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter(ArrayList<TaskMessage> list) {
			this.list = list;
		}

		private ArrayList<TaskMessage> list;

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
			// A new row is inflated on every call and convertView is never reused.
			View itemView = View.inflate(AllTaskActivity.this,
					R.layout.task_item, null);
			TextView txt_kemu = (TextView) itemView.findViewById(R.id.txt_kemu);
			TextView txt_name = (TextView) itemView
					.findViewById(R.id.txt_name);
			TextView txt_state = (TextView) itemView
					.findViewById(R.id.txt_state);
			TextView txt_time = (TextView) itemView
					.findViewById(R.id.txt_time);

			ImageView img_sex = (ImageView) itemView
					.findViewById(R.id.img_sex);

			ImageView img_head = (ImageView) itemView
					.findViewById(R.id.img_head);

			// The hour count is cut at its first "."; for example "2.0" gives "2", displayed as
			// "（2小时）" after the start time.
			String time = (list.get(position).getHowHour()).substring(0,
					(list.get(position).getHowHour()).indexOf("."));
			txt_kemu.setText(list.get(position).getSubjectType().toString());
			txt_name.setText(list.get(position).getStudentName().toString());
			txt_state.setText(list.get(position).getApplyState().toString());
			// Characters 11 to 15 of the date-time are shown as the start time, followed by the
			// hour count.
			txt_time.setText(list.get(position).getApplyDateTime()
					.substring(11, 16).toString()
					+ "（" + time + "小时）");
			txt_state.setText(list.get(position).getApplyState().toString());
			// The student photo is loaded from the "up/" path under WEB_URL only when an image
			// name is present; otherwise the layout's default image stays.
			if (!TextUtils.isEmpty(list.get(position).getStudentImg())) {
				BitmapUtils bitmapUtils = new BitmapUtils(AllTaskActivity.this);
				bitmapUtils.display(img_head, Webutils.WEB_URL + "up/"
						+ list.get(position).getStudentImg());
			}

			// Expired orders ("订单失效") get a grey state label; every other state keeps the layout's
			// default color.
			if (list.get(position).getApplyState().toString()
					.equals("订单失效")) {
				txt_state.setTextColor(Color.parseColor("#999999"));
			}

			// Only the exact value "男" picks the boy icon; any other sex value shows the girl
			// icon.
			if (list.get(position).getSex().equals("男")) {
				img_sex.setImageResource(R.drawable.sex_boy);
			} else {
				img_sex.setImageResource(R.drawable.sex_girl);
			}
			return itemView;
		}
	}
}
