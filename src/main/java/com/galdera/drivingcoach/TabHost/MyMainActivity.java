/*
 * Coach home screen: header with name and photo, yearly income, student count, and tiles that open
 * other screens. Three independent AsyncTasks fill it: GETCOACHINFO and GETSTUDENTTASK send signed
 * GET requests to the newer base URL, while AllMoneyTask posts the token and a keyword to the
 * older one. All three start in onCreate and again in onResume, so every return to the screen
 * reloads the data. The back key goes through a two-press exit guarded by a static flag that a
 * timer resets after two seconds.
 */
package com.galdera.drivingcoach.TabHost;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.galdera.drivingcoach.AconntInFromationActivity;
import com.galdera.drivingcoach.MyStudnetActivity;
import com.galdera.drivingcoach.R;
import com.galdera.drivingcoach.SystemMesActivity;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.entity.CoachDetailsMessage;
import com.galdera.drivingcoach.entity.CoachInfoResult;
import com.galdera.drivingcoach.entity.FlagResult;
import com.galdera.drivingcoach.entity.MyStudentMessage;
import com.galdera.drivingcoach.entity.ResultMessage;
import com.galdera.drivingcoach.entity.StudentResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MyMainActivity extends Activity {
	// 资料信息 消息 教学学校
	private LinearLayout lin_mystudent, lin_myshouru, lin_myziliao,
			lin_myxiaoxi, lin_myjiaxiao, lin_wenti;
	private ImageView img_head, img_shezhi;
	private TextView txt_name, txt_shouru, txt_studentnum, txt_yuyuenum;
	/**
	 * Two base URLs: the income request uses Path, the coach-info and student requests use
	 * NewPath.
	 */
	private String Path = Webutils.WEB_URL;
	private String NewPath=Webutils.NEW_WEB_URL;
	private String coachinfoPath="coach/GetMyAllInfo";
	private String allMoneyPath = "Coach/jiaolianshouru";
	private String getStudentPath="coach/GetMyStudent";
	/**
	 * Read once in onCreate, null when nothing is saved; the background tasks read this field, so
	 * it must be set before they execute.
	 */
	private String Token;
	/**
	 * Static, so it belongs to the class rather than one instance; set true by the first back
	 * press and reset by the timer.
	 */
	private static Boolean isExit = false;
	/**
	 * One dialog shared by the screen; only AllMoneyTask shows and dismisses it.
	 */
	private ProgressDialog dialog;
	/**
	 * Filled from the coach-info response once flag 1 arrives.
	 */
	private String coachid,schoolid;
	 /**
	  * Replaced wholesale by the list in each successful student response; its size drives the
	  * student count text.
	  */
	 private ArrayList<MyStudentMessage> studentlist=new ArrayList<MyStudentMessage>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mymain_activity);
		dialog =new ProgressDialog(this);
		initViewFind();
		initViewEvent();
		Token = getSharedPreferences("Token", Context.MODE_PRIVATE)
				.getString("Token", null);
		// The three tasks run independently and may finish in any order; each writes only its own
		// views, so no ordering between them is needed.
		GETCOACHINFO coachinfo=new GETCOACHINFO();
		coachinfo.execute(NewPath+coachinfoPath,null,null);
		 AllMoneyTask AllMoneyTask = new AllMoneyTask();
		 AllMoneyTask.execute(Path + allMoneyPath, null, null);
		 GETSTUDENTTASK stu=new GETSTUDENTTASK();
		 stu.execute(NewPath+getStudentPath, null, null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 加载数据
		GETCOACHINFO coachinfo=new GETCOACHINFO();
		coachinfo.execute(NewPath+coachinfoPath,null,null);
		 AllMoneyTask AllMoneyTask = new AllMoneyTask();
		 AllMoneyTask.execute(Path + allMoneyPath, null, null);
		 GETSTUDENTTASK stu=new GETSTUDENTTASK();
		 stu.execute(NewPath+getStudentPath, null, null);
	}
	private void initViewFind() {
		lin_mystudent = (LinearLayout) findViewById(R.id.lin_mystudent);
		lin_myshouru = (LinearLayout) findViewById(R.id.lin_myshouru);
		lin_myziliao = (LinearLayout) findViewById(R.id.lin_myziliao);
		lin_myxiaoxi = (LinearLayout) findViewById(R.id.lin_myxiaoxi);
		lin_myjiaxiao = (LinearLayout) findViewById(R.id.lin_myjiaxiao);
		lin_wenti = (LinearLayout) findViewById(R.id.lin_wenti);
		img_head = (ImageView) findViewById(R.id.img_head);
		img_shezhi = (ImageView) findViewById(R.id.img_shezhi);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_shouru = (TextView) findViewById(R.id.txt_shouru);
		txt_studentnum = (TextView) findViewById(R.id.txt_studentnum);
		txt_yuyuenum = (TextView) findViewById(R.id.txt_yuyuenum);
	}

	private void initViewEvent() {
		lin_mystudent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MyMainActivity.this,MyStudnetActivity.class);
				startActivity(intent);
				
			}
		});
		lin_myshouru.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMainActivity.this,
						IncomeActivity.class);
				startActivity(intent);
			}
		});
		lin_myziliao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMainActivity.this,
						AconntInFromationActivity.class);
				startActivity(intent);
			}
		});
		lin_myxiaoxi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		lin_myjiaxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		
		img_shezhi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MyMainActivity.this,SystemMesActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The back key is routed to exitBy2Click without calling the superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// First press sets isExit and schedules a reset after 2000 ms; a second press inside that
		// window finishes the activity and ends the process with System.exit(0). Example: presses
		// at 0 s and 1.5 s exit; presses at 0 s and 2.5 s only show the toast twice.
		Timer tExit = null;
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
			System.exit(0);
		}
	}

	class AllMoneyTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the dialog is visible before the request
			// starts.
			dialog.setMessage("正在加载中....");
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(params[0]);
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("Token", Token));
			pairs.add(new BasicNameValuePair("keyword", "本年"));
			try {
				post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					byte[] datas = EntityUtils.toByteArray(entity);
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
			} finally {
				// Runs on success and failure alike; the body has already been copied into a byte
				// array, so shutting the connection manager here loses nothing.
				client.getConnectionManager().shutdown();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so the dialog closes whatever the outcome.
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				ResultMessage ds = gson.fromJson(result, ResultMessage.class);

				// Flag 1 shows the amount; any other flag shows the server's own message in a
				// toast.
				switch (ds.getFlag()) {
				case 1:
					txt_shouru.setText(ds.getExpense() + "元");
					break;
				default:
					Toast.makeText(MyMainActivity.this, ds.getMessage(), Toast.LENGTH_LONG).show();
					break;
				}

			} else {
				Toast.makeText(MyMainActivity.this, "网络异常", Toast.LENGTH_SHORT).show();

			}

		}
	}
	class GETCOACHINFO extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
			Date d1 = new Date(System.currentTimeMillis());

			Long time = d1.getTime();
			// Milliseconds are cut to whole seconds by integer division, e.g. 12,345 ms becomes
			// 12.
			time = time / 1000; // 转换为秒
			// The signed text joins coach id, seconds, the literal coach and the action name with
			// colons; with id 7 at 12 s it reads 7:12:coach:GetMyAllInfo. GETSTUDENTTASK builds
			// the same shape ending in GetMyStudent.
			String msg=LoginKey.getCoachId()+":"+time+":"+"coach"+":"+"GetMyAllInfo";
			try {
				// Both headers are added inside this try, so if signing throws, the request still
				// goes out but without the token header as well as without the sign header.
				String enString=RSAUtils.EncryptAsDoNet(msg, LoginKey.getKey());
				get.addHeader("sign",enString);
				get.addHeader("token",Token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				HttpResponse response = client.execute(get);
				int state=response.getStatusLine().getStatusCode();
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					byte[] datas = EntityUtils.toByteArray(entity);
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
			} finally {
				client.getConnectionManager().shutdown();
			}
			return null;

		}
		@Override
		protected void onPostExecute(String result) {

			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				// The body is parsed twice: first as FlagResult just to read the flag, then as
				// CoachInfoResult on flag 1 or as ResultMessage to get the error text.
				FlagResult fgs=gson.fromJson(result, FlagResult.class);
				int flag=fgs.getFlag();
				if(flag==1){
				CoachInfoResult ds = gson.fromJson(result,
						CoachInfoResult.class);
				 CoachDetailsMessage cdt=ds.getMessage();
				 // The photo is loaded only when a file name is present, from WEB_URL plus "up/"
				 // plus that name.
				 if(cdt.getCoachImg()!=null){
				 BitmapUtils bitmapUtils = new BitmapUtils(MyMainActivity.this);
				 bitmapUtils.display(img_head,Webutils.WEB_URL + "up/"+cdt.getCoachImg());
				 }
				 txt_name.setText(cdt.getCoachName());
				 coachid=cdt.getCoachId();
				 schoolid=cdt.getSchoolId();
				}else{
					ResultMessage rm = gson.fromJson(result,
							ResultMessage.class);
					Toast.makeText(MyMainActivity.this,rm.getMessage(), Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(MyMainActivity.this,"网络错误", Toast.LENGTH_LONG).show();

			}

		}

	}

	class GETSTUDENTTASK extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();

			ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			String str = URLEncodedUtils.format(nvps, "utf-8");
			HttpGet get = new HttpGet(params[0] + "?" + str);
			// 设置消息头部
			get.addHeader("token", Token);
			Date d1 = new Date(System.currentTimeMillis());

			Long time = d1.getTime();
			time = time / 1000; // 转换为秒
			String msg = LoginKey.getCoachId() + ":" + time + ":" + "coach"
					+ ":" + "GetMyStudent";
			try {
				String enString = RSAUtils.EncryptAsDoNet(msg,
						LoginKey.getKey());
				get.addHeader("sign", enString);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					byte[] datas = EntityUtils.toByteArray(entity);
					String result = new String(datas).trim();
					return result;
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
				FlagResult fgs = gson.fromJson(result, FlagResult.class);
				int flag = fgs.getFlag();
				// The count shown is the list size, e.g. 12 entries display as "12人".
				if (flag == 1) {
					StudentResult ds = gson.fromJson(result,
							StudentResult.class);
					studentlist = ds.getMessage();
					txt_studentnum.setText(studentlist.size() + "人");
				} else {
					ResultMessage rm = gson.fromJson(result,
							ResultMessage.class);
					Toast.makeText(MyMainActivity.this, rm.getMessage(), Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(MyMainActivity.this, "网络错误", Toast.LENGTH_LONG).show();

			}

		}

	}
}
