/*
 * Loads the coach's appointments for the current day from the server and shows them in three
 * scrolling lists by hour of day: morning, afternoon and evening. onCreate reads today's date and
 * the saved token, and then each onResume starts a TODAYTASKs task. That task sends a signed GET
 * in the background and then, on the UI thread, splits the returned TaskMessage list into
 * shangwulist, xiawulist and wanshanglist. Each list is shown through MyAdapter. The item click
 * listeners read from those same three lists, so a row position always matches the list that was
 * last given to its adapter.
 */
package com.galdera.drivingcoach.TabHost;

import com.galdera.drivingcoach.Utils.Webutils;
import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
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
import com.galdera.drivingcoach.entity.TaskMessage;
import com.galdera.drivingcoach.entity.TaskResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TodayTaskActivity extends Activity {

	private String Token;
	private LinearLayout wujilu;
	/**
	 * Today's date as yyyy-MM-dd, set once in initViewData. It is used in the section headers and
	 * as the "handler" query value, so it keeps the day the screen was created even if the screen
	 * is resumed after midnight.
	 */
	private String nowdate;
	private TextView txt_shangwu, txt_xiawu, txt_wanshang, txt_alltask;
	private ListviewByscroll lv_shangwu, lv_xiawu, lv_wanshang;
	private LinearLayout linear_shangwu, linear_xiawu, linear_wanshang;
	SharedPreferences sharedPreferences;
	/**
	 * Holds the complete list of the last successful response before it is split. It is only
	 * checked for being empty, which decides whether the wujilu view is shown.
	 */
	private ArrayList<TaskMessage> mlist;
	private String Path = Webutils.NEW_WEB_URL;
	private String TODAYTASKPATH = "coach/GetApplyListInDay";
	private ProgressDialog dialog;
	
	/**
	 * One bucket for each time-of-day section. They are created once and cleared at the start of
	 * every successful reload, so the click listeners and adapters always share these same
	 * instances.
	 */
	private ArrayList<TaskMessage> shangwulist=new ArrayList<TaskMessage>();
	private ArrayList<TaskMessage> xiawulist=new ArrayList<TaskMessage>();
	private ArrayList<TaskMessage> wanshanglist=new ArrayList<TaskMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todaytask);
		MyApplication.getInstance().addActivity(this);
		initViewFind();
		initViewData();
		initViewEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The task runs again on every resume, so the lists are refreshed after coming back from a
		// task detail screen. A new AsyncTask instance is needed each time because an AsyncTask
		// can only be executed once.
		TODAYTASKs TodayDay = new TODAYTASKs();
		TodayDay.execute(Path + TODAYTASKPATH, null, null);
	}

	private void initViewFind() {
		txt_alltask = (TextView) findViewById(R.id.txt_alltask);
		txt_shangwu = (TextView) findViewById(R.id.txt_shangwu);
		txt_xiawu = (TextView) findViewById(R.id.txt_xiawu);
		txt_wanshang = (TextView) findViewById(R.id.txt_wanshang);
		lv_shangwu = (ListviewByscroll) findViewById(R.id.lv_shangwu);
		lv_xiawu = (ListviewByscroll) findViewById(R.id.lv_xiawu);
		lv_wanshang = (ListviewByscroll) findViewById(R.id.lv_wanshang);
		linear_shangwu = (LinearLayout) findViewById(R.id.linear_shangwu);
		linear_xiawu = (LinearLayout) findViewById(R.id.linear_xiawu);
		linear_wanshang = (LinearLayout) findViewById(R.id.linear_wanshang);
		wujilu = (LinearLayout) findViewById(R.id.wujilu);
	}

	/**
	 * Tapping the "all tasks" text opens AllTaskActivity and finishes this screen, so pressing
	 * back there does not return here.
	 */
	private void initViewEvent() {
		txt_alltask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TodayTaskActivity.this,
						AllTaskActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Routes a morning row by its state. If DriveState is "已完成", EvaluateActivity opens with
		// the apply number and state. If it is "未完成", the screen is chosen by ApplyState. Any
		// other DriveState shows a "状态错误" toast.
		lv_shangwu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				String ifOk = shangwulist.get(pos)
						.getDriveState();
				String state = shangwulist.get(pos)
						.getApplyState();
				String pointNum = shangwulist.get(pos)
						.getApplyNo();

				if (ifOk.equals("已完成")) {
					String pointState = state;
					Intent intent = new Intent(TodayTaskActivity.this,
							EvaluateActivity.class);
					intent.putExtra("pointNum", pointNum + "");
					intent.putExtra("pointState", pointState + "");
					startActivity(intent);
				} else if (ifOk.equals("未完成")) {
					// "订单生效", "练车中" and "暂停" all open TrainStartActivity and pass the appointment
					// date-time as "timedate". "待支付" opens PracticeCarEndMainActivity and "预约中"
					// opens OrderDetailsMainActivity. Any other ApplyState does nothing.
					if (state.equals("订单生效")) {
						Intent intent = new Intent(TodayTaskActivity.this,
								TrainStartActivity.class);
						intent.putExtra("pointNum", pointNum);
						intent.putExtra("timedate", shangwulist.get(pos)
								.getApplyDateTime().toString());
						startActivity(intent);
					} else if (state.equals("练车中") || state.equals("暂停")) {
						Intent intent = new Intent(TodayTaskActivity.this,
								TrainStartActivity.class);
						intent.putExtra("pointNum", pointNum);
						intent.putExtra("timedate", shangwulist.get(pos)
								.getApplyDateTime().toString());
						startActivity(intent);
					} else if (state.equals("待支付")) {
						Intent intentd = new Intent(TodayTaskActivity.this,
								PracticeCarEndMainActivity.class);
						intentd.putExtra("pointNum", pointNum);
						startActivity(intentd);
					} else if (state.equals("预约中")) {
						Intent intent = new Intent(TodayTaskActivity.this,
								OrderDetailsMainActivity.class);
						intent.putExtra("pointNum", pointNum);
						startActivity(intent);
					}
				} else {
					Toast.makeText(TodayTaskActivity.this, "状态错误", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		// The afternoon handler checks DriveState only for "已完成". Every other DriveState goes
		// straight to the ApplyState branches, and no toast is shown when nothing matches.
		lv_xiawu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				String ifOk = xiawulist.get(pos)
						.getDriveState();
				String state = xiawulist.get(pos)
						.getApplyState();
				String pointNum = xiawulist.get(pos)
						.getApplyNo();
				
				if (ifOk.equals("已完成")) {
					String pointState = state;
					Intent intent = new Intent(TodayTaskActivity.this,
							EvaluateActivity.class);
					intent.putExtra("pointNum", pointNum + "");
					intent.putExtra("pointState", pointState + "");
					startActivity(intent);
				} else if (state.equals("订单生效")) {
					Intent intent = new Intent(TodayTaskActivity.this,
							TrainStartActivity.class);
					intent.putExtra("pointNum", pointNum);
					intent.putExtra("timedate", xiawulist.get(pos)
							.getApplyDateTime().toString());
					startActivity(intent);
				} else if (state.equals("练车中") || state.equals("暂停")) {
					Intent intent = new Intent(TodayTaskActivity.this,
							TrainStartActivity.class);
					intent.putExtra("pointNum", pointNum);
					intent.putExtra("timedate", xiawulist.get(pos)
							.getApplyDateTime().toString());
					startActivity(intent);
				} else if (state.equals("待支付")) {
					Intent intentd = new Intent(TodayTaskActivity.this,
							PracticeCarEndMainActivity.class);
					intentd.putExtra("pointNum", pointNum);
					startActivity(intentd);
				} else if (state.equals("预约中")) {
					Intent intent = new Intent(TodayTaskActivity.this,
							OrderDetailsMainActivity.class);
					intent.putExtra("pointNum", pointNum);
					startActivity(intent);
				}

			}
		});

		// Same routing as the afternoon list, but it reads positions from wanshanglist.
		lv_wanshang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				String ifOk = wanshanglist.get(pos)
						.getDriveState();
				String state = wanshanglist.get(pos)
						.getApplyState();
				String pointNum = wanshanglist.get(pos)
						.getApplyNo();
				
				if (ifOk.equals("已完成")) {
					String pointState = state;
					Intent intent = new Intent(TodayTaskActivity.this,
							EvaluateActivity.class);
					intent.putExtra("pointNum", pointNum + "");
					intent.putExtra("pointState", pointState + "");
					startActivity(intent);
				} else if (state.equals("订单生效")) {
					Intent intent = new Intent(TodayTaskActivity.this,
							TrainStartActivity.class);
					intent.putExtra("pointNum", pointNum);
					intent.putExtra("timedate", wanshanglist.get(pos)
							.getApplyDateTime().toString());
					startActivity(intent);
				} else if (state.equals("练车中") || state.equals("暂停")) {
					Intent intent = new Intent(TodayTaskActivity.this,
							TrainStartActivity.class);
					intent.putExtra("pointNum", pointNum);
					intent.putExtra("timedate", wanshanglist.get(pos)
							.getApplyDateTime().toString());
					startActivity(intent);
				} else if (state.equals("待支付")) {
					Intent intentd = new Intent(TodayTaskActivity.this,
							PracticeCarEndMainActivity.class);
					intentd.putExtra("pointNum", pointNum);
					startActivity(intentd);
				} else if (state.equals("预约中")) {
					Intent intent = new Intent(TodayTaskActivity.this,
							OrderDetailsMainActivity.class);
					intent.putExtra("pointNum", pointNum);
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Must run before onResume's task, because doInBackground reads both nowdate and Token. The
	 * token comes from the private "Token" preferences file and falls back to an empty string when
	 * it was never saved.
	 */
	private void initViewData() {
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		nowdate = formatter.format(curDate);
		txt_shangwu.setText("上午 " + nowdate);
		txt_xiawu.setText("下午 " + nowdate);
		txt_wanshang.setText("晚上 " + nowdate);
		sharedPreferences = getSharedPreferences("Token", MODE_PRIVATE);
		Token = sharedPreferences.getString("Token", "");
	}

	/**
	 * The double-press window is static, so it is shared by every instance of this activity. It
	 * resets 2000 ms after the first back press.
	 */
	private static Boolean isExit = false;

	/**
	 * Every key returns false, and the back key additionally goes through the double-press exit
	 * check.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * On the first back press the flag is set and a Timer clears it two seconds later. A second
	 * press inside that window finishes the activity and ends the whole process with
	 * System.exit(0).
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Adapter over one of the three bucket lists. It keeps the list reference, not a copy, so it
	 * reflects any change made to that list.
	 */
	class MyAdapter extends BaseAdapter {

		private ArrayList<TaskMessage> list;

		public MyAdapter(ArrayList<TaskMessage> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int pos, View arg1, ViewGroup arg2) {

			// A fresh task_item row is inflated on every call, and the recycled view passed in is
			// not reused.
			View view = View.inflate(TodayTaskActivity.this,
					R.layout.task_item, null);
			TextView txt_kemu = (TextView) view.findViewById(R.id.txt_kemu);
			TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
			TextView txt_state = (TextView) view.findViewById(R.id.txt_state);
			TextView txt_time = (TextView) view.findViewById(R.id.txt_time);
			ImageView img_sex = (ImageView) view.findViewById(R.id.img_sex);
			ImageView img_head = (ImageView) view.findViewById(R.id.img_head);
			// Keeps the part of HowHour before the first ".". For example, "2.0" becomes "2". The
			// value must contain a ".", because indexOf returns -1 otherwise and substring would
			// throw.
			String time=list.get(pos).getHowHour().substring(0, list.get(pos).getHowHour().indexOf("."));
			txt_kemu.setText(list.get(pos).getSubjectType().toString());
			txt_name.setText(list.get(pos).getStudentName().toString());
			txt_state.setText(list.get(pos).getApplyState().toString());
			// Characters 11 to 15 of ApplyDateTime are taken as HH:mm, which assumes the
			// "yyyy-MM-dd HH:mm..." layout. For example, "… 14:30:00" is shown as "14:30（2小时）".
			txt_time.setText(list.get(pos).getApplyDateTime().substring(11, 16).toString()+"（"+time+"小时）");
			txt_state.setText(list.get(pos).getApplyState().toString());
			
			list.get(pos).getStudentImg();
			// The avatar is only loaded when the image name is non-empty. It is fetched from
			// WEB_URL plus "up/" plus that name, and a new BitmapUtils is created for every row.
			if(!TextUtils.isEmpty(list.get(pos).getStudentImg())){
				BitmapUtils bitmapUtils=new BitmapUtils(TodayTaskActivity.this);
				bitmapUtils.display(img_head, Webutils.WEB_URL + "up/"+list.get(pos).getStudentImg());
			}
			// Rows whose ApplyState is "订单失效" get grey state text (#999999). Other states keep the
			// layout's colour.
			if (list.get(pos).getApplyState().toString().equals("订单失效")) {
				txt_state.setTextColor(Color.parseColor("#999999"));
			}
			// Only "男" selects the boy icon, and every other value, including an empty one, gets
			// the girl icon.
			if (list.get(pos).getSex().equals("男")) {
				img_sex.setImageResource(R.drawable.sex_boy);
			} else {
				img_sex.setImageResource(R.drawable.sex_girl);
			}

			return view;
		}
	}

	/**
	 * Background fetch of today's tasks. onPreExecute shows the progress dialog, doInBackground
	 * returns the body text or null, and onPostExecute fills the three sections.
	 */
	class TODAYTASKs extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			// The date is sent as the "handler" query parameter and URL-encoded as UTF-8.
			list.add(new BasicNameValuePair("handler", nowdate));
			String param = URLEncodedUtils.format(list, "utf-8");
			HttpGet get = new HttpGet(params[0] + "?" + param);
			get.addHeader("token", Token);
			Date date = new Date(System.currentTimeMillis());
			Long time = date.getTime();
			// The signature uses Unix seconds, not milliseconds.
			time = time / 1000;
			// Signed payload: coachId:unixSeconds:controller:action
			String message = LoginKey.getCoachId() + ":" + time + ":" + "coach"
					+ ":" + "GetApplyListInDay";
			// If RSAUtils.EncryptAsDoNet throws, the exception is printed and the request is still
			// sent, only without a "sign" header.
			String sign = "";

			try {
				sign = RSAUtils.EncryptAsDoNet(message, LoginKey.getKey());
				get.addHeader("sign", sign);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				HttpResponse response = client.execute(get);
				// Only an HTTP 200 response produces a result, and its body is decoded and
				// trimmed. Any other status, or any exception, falls through to return null.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					byte[] byteArray = EntityUtils.toByteArray(entity);
					return new String(byteArray).trim();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down on every path, including after the early
				// return on 200.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(TodayTaskActivity.this);
			dialog.setMessage("正在加载中....");
			dialog.show();

		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the result is checked, so it closes on both failure
			// and success.
			dialog.dismiss();
			// A null or empty body shows the "网络错误" toast and leaves the sections as they were.
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				mlist = new ArrayList<TaskMessage>();
				mlist.clear();
				
				// The buckets are emptied and given to fresh adapters before parsing, so the lists
				// and click handlers never show rows from a previous load.
				shangwulist.clear();
				xiawulist.clear();
				wanshanglist.clear();
				lv_shangwu.setAdapter(new MyAdapter(shangwulist));
				lv_xiawu.setAdapter(new MyAdapter(xiawulist));
				lv_wanshang.setAdapter(new MyAdapter(wanshanglist));
				
				
				// The body is parsed twice. The first parse only reads the flag, and the full
				// TaskResult is decoded only when the flag equals 1. Any other flag value is shown
				// as "flag=N".
				FlagResult flag = gson.fromJson(result, FlagResult.class);
				int flagCode = flag.getFlag();
				if (flagCode == 1) {
					TaskResult json = gson.fromJson(result, TaskResult.class);
					mlist = json.getMessage();
					for (TaskMessage m : mlist) {
						
						// Hour of the appointment decides morning / afternoon / evening
						int time = Integer.valueOf(m.getApplyDateTime().substring(11, 13));
						// Characters 11 to 12 of ApplyDateTime give the hour. Hours 5 to 11 go to
						// morning, 12 to 17 to afternoon, and 18 to 22 to evening. For example, an
						// hour of 14 fails the first test (14 < 12 is false) and passes 11 < 14 <
						// 18, so it goes to afternoon. Hours 0 to 4 and 23 fall in no section and
						// are not displayed.
						if(time>4 && time < 12){
							shangwulist.add(m);
						}else if(time>11 && time < 18){
							xiawulist.add(m);
						}else if(time>17 && time<23){
							wanshanglist.add(m);
						}
					}
					// The empty-record view is only made visible here, when the server returned no
					// tasks at all. Each non-empty section below hides it again.
					if (mlist.size() == 0) {
						wujilu.setVisibility(View.VISIBLE);
					} 
					// An empty section hides its whole block, header included. A non-empty one is
					// shown and gets an adapter on its bucket.
					if (shangwulist.size() == 0) {
						linear_shangwu.setVisibility(View.GONE);
					}else{
						wujilu.setVisibility(View.GONE);
						linear_shangwu.setVisibility(View.VISIBLE);
						MyAdapter myAdapter = new MyAdapter(shangwulist);
						lv_shangwu.setAdapter(myAdapter);
					}
					if (xiawulist.size() == 0) {
						linear_xiawu.setVisibility(View.GONE);
					}else{
						wujilu.setVisibility(View.GONE);
						linear_xiawu.setVisibility(View.VISIBLE);
						MyAdapter myAdapter = new MyAdapter(xiawulist);
						lv_xiawu.setAdapter(myAdapter);
					}
					if (wanshanglist.size() == 0) {
						linear_wanshang.setVisibility(View.GONE);
					}else{
						wujilu.setVisibility(View.GONE);
						linear_wanshang.setVisibility(View.VISIBLE);
						MyAdapter myAdapter = new MyAdapter(wanshanglist);
						lv_wanshang.setAdapter(myAdapter);
					}

				} else {
					Toast.makeText(TodayTaskActivity.this, "flag=" + flagCode,
							Toast.LENGTH_LONG).show();
					
				}
			} else {
				Toast.makeText(TodayTaskActivity.this, "网络错误", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
