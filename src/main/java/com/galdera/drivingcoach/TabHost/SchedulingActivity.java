/*
 * Shows a driving coach's class schedule for one day, fetched from the server and split into
 * morning, afternoon and evening grids. The selected date lives in Scheduling_date_text and is
 * also copied into LoginKey, so moving a day back or forward, or coming back from another screen,
 * keeps the same day. Each fetch runs on a myThread: it clears the four shared lists on the UI
 * thread, sends a signed GET, and posts the parsed sessions back to the UI thread. After that it
 * sends OK or NO to the handler, which rebuilds the grids or shows an error. Tapping a session,
 * the date, or the plan button stores context in LoginKey and hands off to another activity,
 * finishing this one.
 */
package com.galdera.drivingcoach.TabHost;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.galdera.drivingcoach.CalenderActivity;
import com.galdera.drivingcoach.LoginActivity;
import com.galdera.drivingcoach.R;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.MyApplication;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.entity.FlagResult;
import com.galdera.drivingcoach.entity.ResultMessage;
import com.galdera.drivingcoach.entity.SchedulingMessage;
import com.galdera.drivingcoach.entity.schedulingresult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 排班菜单
 */

public class SchedulingActivity extends Activity {
	/**
	 * qianyitian and houyitian step the shown date back and forward by one day; bianzhijihua opens
	 * the schedule editor and Scheduling_date_text opens the calendar.
	 */
	private TextView qianyitian, bianzhijihua, houyitian, Scheduling_date_text;
	private GridView gv_shangwu, gv_xiawu, gv_wanshang;
	private LinearLayout linear_shangwu, linear_wanshang, linear_xiawu, wujilu;
	private ImageView xian1, xian2;
	private ProgressDialog dialog;
	/**
	 * Both hold "yyyy-MM-dd" strings; nowdate is today at startup and is the lower bound for
	 * editing a schedule.
	 */
	private String xuanzhedate,nowdate;

	/**
	 * Static, so it is shared by every instance; it is true only during the two-second window
	 * after the first back press.
	 */
	private static Boolean isExit = false;

	SharedPreferences mPreferences;
	private String Token = "";

	/**
	 * list holds every session of the day from the server; the other three are its split by hour
	 * and back the three grids.
	 */
	ArrayList<SchedulingMessage> list = new ArrayList<SchedulingMessage>();
	ArrayList<SchedulingMessage> listshangwu = new ArrayList<SchedulingMessage>();
	ArrayList<SchedulingMessage> listxiawu = new ArrayList<SchedulingMessage>();
	ArrayList<SchedulingMessage> listwanshang = new ArrayList<SchedulingMessage>();

	String Path = Webutils.NEW_WEB_URL;
	String RecordPath = "coach/GetDayClass";

	/**
	 * Message codes for handler: NO reports a failed request, OK means the lists are filled and
	 * the grids must be rebuilt.
	 */
	private static final int NO = 0;
	private static final int OK = 1;

	/**
	 * Runs on the main thread. On OK it rebuilds all three adapters and click listeners, so a
	 * second fetch replaces the old ones rather than adding to them.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case OK:
				// The split runnable is queued on the main looper before OK is sent, so by now the
				// lists hold the new day's sessions.
				initRootViewData();
				MyAdapter adaptershangwu = new MyAdapter(
						SchedulingActivity.this, listshangwu);
				gv_shangwu.setAdapter(adaptershangwu);
				
				MyAdapter adapterxiawu = new MyAdapter(
						SchedulingActivity.this, listxiawu);
				gv_xiawu.setAdapter(adapterxiawu);
				
				MyAdapter adapterwanshang = new MyAdapter(
						SchedulingActivity.this, listwanshang);
				gv_wanshang.setAdapter(adapterwanshang);
				
				gv_shangwu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes the same listshangwu the adapter draws from, so the
						// tapped cell and the stored session match.
						LoginKey.setDate(Scheduling_date_text.getText()
								.toString());
						LoginKey.setTime(listshangwu.get(position).getClassTime());
						listshangwu.get(position).getExerciSesubject();
						LoginKey.setKemu(listshangwu.get(position).getExerciSesubject());
						Intent intent = new Intent(SchedulingActivity.this,
								KeChengXiangQingActivity.class);
						startActivity(intent);
						finish();
					}
				});
				
				gv_xiawu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same as the morning grid, but using listxiawu.
						LoginKey.setDate(Scheduling_date_text.getText()
								.toString());
						LoginKey.setTime(listxiawu.get(position).getClassTime());
					
						LoginKey.setKemu(listxiawu.get(position).getExerciSesubject());
						Intent intent = new Intent(SchedulingActivity.this,
								KeChengXiangQingActivity.class);
						startActivity(intent);
						finish();
					}
				});
				
				gv_wanshang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same as the morning grid, but using listwanshang.
						LoginKey.setDate(Scheduling_date_text.getText()
								.toString());
						LoginKey.setTime(listwanshang.get(position).getClassTime());
					
						LoginKey.setKemu(listwanshang.get(position).getExerciSesubject());
						Intent intent = new Intent(SchedulingActivity.this,
								KeChengXiangQingActivity.class);
						startActivity(intent);
						finish();
					}
				});
				
				break;
			case NO:
				// Closes the loading dialog that a fetch shows, then tells the user the request
				// failed.
				dialog.dismiss();
				Toast.makeText(SchedulingActivity.this, "网络错误",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scheduling);
		MyApplication.getInstance().addActivity(this);
		// The "Token" preferences file is read on each fetch by ReadSDToken.
		mPreferences = getSharedPreferences("Token", Context.MODE_PRIVATE);
		init();
	}

	@Override
	protected void onResume() {
		// Refetches every time the screen becomes visible, including right after onCreate, so the
		// first load happens here.
		super.onResume();
		myThread thread = new myThread();
		thread.start();
	}

	private void init() {
		initRootViewFind();
		initRootViewEvent();
		// The dialog is shown before the first fetch starts in onResume, and the fetch result
		// dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载中....");
		dialog.show();
	}

	private void initRootViewFind() {
		bianzhijihua = (TextView) findViewById(R.id.bianzhijihua);
		qianyitian = (TextView) findViewById(R.id.qianyitian);
		houyitian = (TextView) findViewById(R.id.houyitian);
		Scheduling_date_text = (TextView) findViewById(R.id.Scheduling_date_text);

		gv_shangwu = (GridView) findViewById(R.id.gv_shangwu);
		gv_xiawu = (GridView) findViewById(R.id.gv_xiawu);
		gv_wanshang = (GridView) findViewById(R.id.gv_wanshang);

		linear_shangwu = (LinearLayout) findViewById(R.id.linear_shangwu);
		linear_wanshang = (LinearLayout) findViewById(R.id.linear_wanshang);
		linear_xiawu = (LinearLayout) findViewById(R.id.linear_xiawu);
		wujilu = (LinearLayout) findViewById(R.id.wujilu);
		xian1 = (ImageView) findViewById(R.id.xian1);
		xian2 = (ImageView) findViewById(R.id.xian2);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		// Both are set to today first, so with no extra and no saved date the screen opens on the
		// current day.
		nowdate = formatter.format(curDate);
		xuanzhedate = formatter.format(curDate);

		// 获取意图对象
		Intent intent = getIntent();
		// 优先使用日历页传来的日期，其次使用上次保存的日期
		if (!TextUtils.isEmpty(intent.getStringExtra("dateCalend"))) {
			xuanzhedate = intent.getStringExtra("dateCalend");
		} else if (!TextUtils.isEmpty(LoginKey.getDate())) {
			xuanzhedate = LoginKey.getDate();
			// Marks the calendar flow as coming from this screen when a saved date is reused.
			LoginKey.setTiaoZhuang("排班设置");
		}

		Scheduling_date_text.setText(xuanzhedate);

	}

	private void initRootViewData() {
		// The empty notice depends on the full list, so sessions whose hour fits no bucket hide it
		// even though no grid shows.
		if (list.size() == 0) {
			wujilu.setVisibility(View.VISIBLE);
		} else {
			wujilu.setVisibility(View.GONE);

		}
		if (listshangwu.size() == 0) {

			linear_shangwu.setVisibility(View.GONE);
			xian1.setVisibility(View.GONE);

		} else
		{
			// xian1 and xian2 are separators that follow the morning and afternoon blocks and show
			// or hide with them.
			linear_shangwu.setVisibility(View.VISIBLE);
			xian1.setVisibility(View.VISIBLE);
			
		}

		if (listxiawu.size() == 0) {

			linear_xiawu.setVisibility(View.GONE);
			xian2.setVisibility(View.GONE);
		} else  {
			linear_xiawu.setVisibility(View.VISIBLE);
			xian2.setVisibility(View.VISIBLE);
		
		}

		if (listwanshang.size() == 0) {

			linear_wanshang.setVisibility(View.GONE);
		}

		else
			linear_wanshang.setVisibility(View.VISIBLE);

	}

	private void initRootViewEvent() {

		Scheduling_date_text.setOnClickListener(new View.OnClickListener() {

			   public void onClick(View arg0) {

						// Sets the flag before opening the calendar, which can later send the
						// chosen date back as the "dateCalend" extra.
						LoginKey.setTiaoZhuang("排班设置");
						Intent intent = new Intent(SchedulingActivity.this,
								CalenderActivity.class);
						startActivity(intent);
						finish();

			   }});
		
		qianyitian.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: "2024-03-01" becomes "2024-02-29". Saving it in LoginKey lets
				// initRootViewFind restore this day when the screen is rebuilt.
				Scheduling_date_text.setText(getDatesub(Scheduling_date_text
						.getText().toString(), 1));

				LoginKey.setDate(Scheduling_date_text.getText()
						.toString());
				// The dialog is shown again because the fetch thread dismisses it when it
				// finishes.
				dialog.show();
				myThread thread = new myThread();
				thread.start();

			}
		});

		houyitian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: "2024-02-29" becomes "2024-03-01"; the day is then saved and fetched
				// just like the previous-day button.
				Scheduling_date_text.setText(getDateadd(
						Scheduling_date_text.getText().toString(), 1));

				LoginKey.setDate(Scheduling_date_text.getText()
						.toString());
				dialog.show();
				myThread thread = new myThread();
				thread.start();

			}
		});

		bianzhijihua.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				try {
					// Both strings parse to midnight, so the current date passes the check and
					// only earlier dates are refused.
					Date date1 = simpleDateFormat.parse(
							Scheduling_date_text.getText().toString());
					Date date2  = simpleDateFormat.parse(nowdate);
					// 只能为今天及以后的日期排班
					if (date1.getTime() >= date2.getTime()) {

						Intent intent = new Intent(SchedulingActivity.this,
								SchedulingshezhiActivity.class);
						startActivity(intent);
						finish();

					} else {
						Toast.makeText(SchedulingActivity.this, "当前时间已过，无法排班",
								Toast.LENGTH_LONG).show();

					}
				} catch (ParseException e) {
					// A text that does not parse only prints a trace and the button does nothing.
					e.printStackTrace();
				}

			}
		});
		
		
		wujilu.setOnClickListener(new View.OnClickListener() { 
			// 单击的事件处理
			@Override 
			public void onClick(View v) 
			{ 
		
				// Tapping the empty-day notice retries the fetch for the date currently shown.
				myThread thread = new myThread();
				thread.start();
				
		
			}
		
		});
	}
	
	
	/**
	 * Adds whole days by adding dayAddNum × 86,400,000 ms to the parsed date at midnight and
	 * formatting the result back to "yyyy-MM-dd". With 1, "2023-12-31" becomes "2024-01-01".
	 */
	public static String getDateadd(String day, int dayAddNum) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		Date nowDate = null;
		try {
			nowDate = df.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The product is computed in int arithmetic before it is added to the long time.
		java.util.Date newDate2 = new Date(nowDate.getTime() + dayAddNum * 24 * 60
				* 60 * 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateOk = simpleDateFormat.format(newDate2);
		return dateOk;
	}

	/**
	 * Mirror of getDateadd that subtracts days. With 1, "2024-01-01" becomes "2023-12-31".
	 */
	public static String getDatesub(String day, int dayAddNum) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		Date nowDate = null;
		try {
			nowDate = df.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		Date newDate2 = new Date(nowDate.getTime() - dayAddNum * 24 * 60
				* 60 * 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateOk = simpleDateFormat.format(newDate2);
		return dateOk;
	}

	/**
	 * Modal prompt whose only button opens LoginActivity and closes this screen.
	 */
	private void showReloginDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("账号异常，请重新登录");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SchedulingActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();

			}
		});

		dialog.create().show();
	}

	/**
	 * Every back press goes to exitBy2Click, and false is returned whatever the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	private void ReadSDToken() {
		// Reread before each request, so a token saved elsewhere after login is picked up without
		// restarting this screen; a missing value gives "".
		Token = mPreferences.getString("Token", "");
	}

	// 双击退出函数
	private void exitBy2Click() {
		Timer tExit = null;
		// First press arms the flag and a timer clears it after 2000 ms. A second press inside
		// that window finishes the activity and ends the process.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			finish();
			System.exit(0); // 真正退出程序
		}
	}

	/**
	 * 自定义适配器
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * The adapter keeps a reference to the list it is given rather than a copy, so it shows
		 * whatever that list holds when the grid draws.
		 */
		private Context context;
		private ArrayList<SchedulingMessage> list;

		public MyAdapter() {

		}

		public MyAdapter(Context context, ArrayList<SchedulingMessage> list) {
			this.context = context;
			this.list = list;
		}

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

			// A new row is inflated on each call and convertView is not reused.
			View itemView = View.inflate(SchedulingActivity.this,
					R.layout.paiban_item, null);
			TextView txt_time = (TextView) itemView.findViewById(R.id.txt_time);
			TextView txt_data = (TextView) itemView.findViewById(R.id.txt_data);
			LinearLayout linear=(LinearLayout) itemView.findViewById(R.id.linear);
			// classTime is an hour, so "8" shows as "8:00"; the data line shows subject and
			// applicant count, for example "subject 3人".
			txt_time.setText(list.get(position).getClassTime() + ":00");
			txt_data.setText(list.get(position).getExerciSesubject() + " "
					+ list.get(position).getApplyPeopleNum() + "人");
			
			
			// Sessions with no applicants get one background colour and sessions with any
			// applicants get the other; the count is compared as the string "0".
			if(list.get(position).getApplyPeopleNum().equals("0")){
				linear.setBackgroundColor(Color.parseColor("#f6cb3b"));
			}
			else {

				linear.setBackgroundColor(Color.parseColor("#1bb647"));
			}
			
			return itemView;
		}
	}

	/**
	 * 请求数据
	 */
	class myThread extends Thread

	{

		@Override
		public void run() {
			// A new client is created per request and shut down in the finally block, so no
			// connection outlives the thread.
			HttpClient client = new DefaultHttpClient();
			ArrayList<BasicNameValuePair> lists = new ArrayList<BasicNameValuePair>();

			// 先在主线程中清空前一天的列表，请求失败时不再显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clearing and refreshing the views first means a failed request leaves an
					// empty day rather than the previous day's sessions.
					list.clear();
					listshangwu.clear();
					listxiawu.clear();
					listwanshang.clear();
					initRootViewData();
				}
			});

			// The shown date is sent as the "handler" query parameter, UTF-8 URL-encoded, on the
			// coach/GetDayClass path.
			lists.add(new BasicNameValuePair("handler", Scheduling_date_text.getText().toString()));

			String param = URLEncodedUtils.format(lists, "utf-8");

			HttpGet get = new HttpGet(Path + RecordPath + "?" + param);

			ReadSDToken();

			// 添加参数
			get.addHeader("token", Token);
			// 时间戳
			java.util.Date date = new Date(System.currentTimeMillis());
			// Reduced to whole seconds for the signature.
			Long time = date.getTime();
			time = time / 1000;
			// 签名 coachid:timestamp:role:signType

			String temp = String.valueOf(LoginKey.getCoachId()) + ":" + time
					+ ":" + "coach" + ":" + "GetDayClass";
			// The plain text is coachId:seconds:coach:GetDayClass, for example
			// "7:<seconds>:coach:GetDayClass", encrypted with the key held in LoginKey. If
			// encryption throws, the request is still sent without a sign header.
			try {

				String sign = RSAUtils.EncryptAsDoNet(temp, LoginKey.getKey());
				LoginKey.getKey();
				get.addHeader("sign", sign);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// 发送请求(GET方式)
				HttpResponse response = client.execute(get);

				int code = response.getStatusLine().getStatusCode();

				// Any non-200 status goes straight to NO; only a 200 body is parsed.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					HttpEntity entity = response.getEntity();
					byte[] byteArray = EntityUtils.toByteArray(entity);

					// 获取返回的数据，并转换为String

					String ResultRigist = new String(byteArray).trim();

					// The body is decoded with the platform default charset and trimmed, and an
					// empty body is treated as a failure.
					Message msg = Message.obtain();

					if (!TextUtils.isEmpty(ResultRigist)) {

						dialog.dismiss();
						Gson gson = new Gson();
						FlagResult flagResult = gson.fromJson(ResultRigist,
								FlagResult.class);
						// The body is parsed twice: first as FlagResult to read the flag, then as
						// the full type that flag selects. Flag 1 carries the day's sessions, and
						// any other value carries a message to show.
						switch (flagResult.getFlag()) {
						case 1:

							final schedulingresult json = gson.fromJson(
									ResultRigist, schedulingresult.class);
							// 表格显示的列表只在主线程中更换
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Runs on the main thread because the adapters read these same
									// lists while drawing.
									listshangwu.clear();
									listxiawu.clear();
									listwanshang.clear();
									// list is replaced by the server's collection, not filled, so
									// the four lists are in step only after this runnable has run.
									list = json
											.getMessage().getEntities();

									// 按上课时间分为上午、下午、晚上
									for (SchedulingMessage sm : list) {

										// Buckets by hour: 5–11 morning, 12–17 afternoon, 18–22
										// evening. For example "14" goes to the afternoon, while
										// "23" or "3" stay only in list and appear in no grid.
										int house = Integer
												.valueOf(sm.getClassTime());

										if (house > 4 && house < 12) {
											listshangwu.add(sm);

										} else if (house >= 12 && house < 18) {

											listxiawu.add(sm);

										} else if (house >= 18 && house < 23) {

											listwanshang.add(sm);

										}

									}
								}
							});
							
							// Sent after the runnable is queued, so the handler sees the filled
							// lists.
							msg.what = OK;
							handler.sendMessage(msg);

							break;

						default:

							final ResultMessage resultMessage = gson.fromJson(
									ResultRigist, ResultMessage.class);
							// Dismissal and toast run on the UI thread, and the previous lists
							// have already been cleared.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(SchedulingActivity.this,
											resultMessage.getMessage(), Toast.LENGTH_LONG).show();
								}
							});

							break;
						}

					} else {

						msg.what = NO;
						handler.sendMessage(msg);

					}
				} else {
					handler.sendEmptyMessage(NO);
				}

			} catch (UnsupportedEncodingException e1) {
				// This branch only prints the trace and sends no message to the handler.
				e1.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Protocol and I/O failures both report NO, which closes the dialog and shows the
				// network error.
				handler.sendEmptyMessage(NO);

			} catch (IOException e) {

				e.printStackTrace();
				handler.sendEmptyMessage(NO);
			} finally {
				client.getConnectionManager().shutdown();
			}

		}
	}

}
