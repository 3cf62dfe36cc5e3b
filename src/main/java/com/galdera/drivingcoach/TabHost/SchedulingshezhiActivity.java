/*
 * Lets a coach set up and publish a class schedule: a date, a start and end hour, a subject, a
 * booking limit and a number of days. Each picker dialog writes its choice straight into a label,
 * and the labels are the only store that publishing reads back. On publish, the chosen date and
 * start time are checked against the current minute, and then the PAIBAN task posts a form with a
 * token header and an RSA sign header. A success flag sends the user back to HomeActivity with
 * check=3, which is the same target used by the back arrow and the back key.
 */
package com.galdera.drivingcoach.TabHost;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdera.drivingcoach.R;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.MyApplication;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.entity.ResultMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SchedulingshezhiActivity extends Activity {

	private ImageView img_back;
	private ImageView img_paibanriqi;
	private ImageView img_kaishitime;
	private ImageView img_endtime;
	private ImageView img_kemu;
	private ImageView img_renshu;
	private ImageView img_tianshu;
	
	private TextView txt_paibanriqi;
	private TextView txt_kaishitime;
	private TextView txt_endtime;
	private TextView txt_kemu;
	private TextView txt_renshu;
	private TextView txt_tianshu;
	private TextView txt_fabu;
	
	/**
	 * Year, month (0-based, as Calendar gives it) and day, used to open the date picker on the
	 * last chosen date.
	 */
	public int myyear;
	public int mymonth;
	public int myday;
	public Calendar calendar;
	
	private String[] kemuitems = new String[] {"科目二","科目三"};
	private String[] tianshus = new String[] {"1","2","3","4","5","6","7"};
	private String Path = Webutils.NEW_WEB_URL;
	private String PAIBAN = "coach/SetDayClass";
	/**
	 * Read once in onCreate from the "Token" preferences; it is an empty string when nothing is
	 * saved, and it is sent as the "token" header.
	 */
	private String Token; //令牌
	SharedPreferences mPreferences;
	private ProgressDialog dialog;
	
	/**
	 * Despite its name, this holds the start hour chosen in starttimeDialog; endtimeDialog uses it
	 * to propose a default end hour.
	 */
	private int endmin=8;
	/**
	 * The end hour as an int, kept alongside the txt_endtime label by both time dialogs.
	 */
	private int endtime=12;
	/**
	 * Set when a start time is confirmed, and cleared the next time the end dialog opens.
	 */
	private Boolean STARTON=false; //是否点了开始时间选择
	
	/**
	 * Shared by the seat-limit and day-count dialogs; each one reassigns it when it inflates its
	 * own picker.
	 */
	NumberPicker picker;
	NumberPicker endtimepicker;
	/**
	 * Handles clicks for every view in the layout, so an icon and its label both open the same
	 * dialog.
	 */
	View.OnClickListener myListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				Intent cheIntent=new Intent(SchedulingshezhiActivity.this, HomeActivity.class);
				cheIntent.putExtra("check", 3);
				startActivity(cheIntent);
				finish();
				break;
			//科目
			case R.id.txt_kemu:
				kemuDialog();
				break;
			//人数
			case R.id.txt_renshu:
				renshuDialog();
				break;
			//排班日期
			case R.id.txt_paibanriqi:
				new DatePickerDialog(SchedulingshezhiActivity.this, mdatelister, myyear, mymonth, myday).show();
				break;
			case R.id.img_paibanriqi:
				new DatePickerDialog(SchedulingshezhiActivity.this, mdatelister, myyear, mymonth, myday).show();
				break;
				//开始时间和结束时间选择
			case R.id.txt_kaishitime:
				starttimeDialog();
				break;
			case R.id.img_kaishitime:
				starttimeDialog();
				break;
			case R.id.txt_endtime:
				endtimeDialog();
				break;
			case R.id.img_endtime:
				endtimeDialog();
				break;
			case R.id.img_kemu:
				kemuDialog();
				break;
			case R.id.img_renshu:
				renshuDialog();
				break;
			//排班天数
			case R.id.txt_tianshu:
				tianshuDialog();
				break;
			case R.id.img_tianshu:
				tianshuDialog();
				break;
			case R.id.txt_fabu:
				// Builds something like "yyyy-M-d H:00" from the two labels; SimpleDateFormat
				// parsing accepts the unpadded month, day and hour.
				String xuanzhetimeString=txt_paibanriqi.getText().toString()+" "+txt_kaishitime.getText().toString();
				Date nowtime=new Date(System.currentTimeMillis());
				long xuanztimeint=0;
				long nowtimeint=0;
				// The current time goes through the same format, so seconds are dropped and a
				// start in the current minute still counts as not past.
				SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String nowtimeString=simpleDateFormat.format(nowtime);
				try {
					// If parsing fails, xuanztimeint stays 0, which is below the current time, so
					// the "time has passed" toast is shown instead of a request.
					xuanztimeint=simpleDateFormat.parse(xuanzhetimeString).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				try {
					nowtimeint=simpleDateFormat.parse(nowtimeString).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				if(xuanztimeint>=nowtimeint){
					PAIBAN paiban =new PAIBAN();
					// The URL is the base web address plus "coach/SetDayClass"; the two nulls are
					// extra varargs that doInBackground ignores.
					paiban.execute(Path+PAIBAN,null,null);
				}else {
					Toast.makeText(SchedulingshezhiActivity.this, "选择时间已过，无法排班", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paibanshezhi_layout);
		MyApplication.getInstance().addActivity(this);
		// This must run before initViewFind/initViewData so that Token is set before any publish
		// click.
		mPreferences=getSharedPreferences("Token", MODE_PRIVATE);
		Token=mPreferences.getString("Token", "");
		
		initViewFind();
		initViewData();
	}

	/**
	 * Sets today's date on the picker fields, and uses the date held by LoginKey for the label if
	 * it has one.
	 */
	public void initViewData(){
		calendar=Calendar.getInstance();
		myyear=calendar.get(Calendar.YEAR);
		mymonth=calendar.get(Calendar.MONTH);
		myday=calendar.get(Calendar.DAY_OF_MONTH);
		if (!TextUtils.isEmpty(LoginKey.getDate())) {
			txt_paibanriqi.setText(LoginKey.getDate());
		}else {
			// Calendar months start at 0, so 1 is added for display; the parts are not
			// zero-padded.
			txt_paibanriqi.setText(myyear+"-"+(mymonth+1)+"-"+myday);
		}
		
	}
	
	 //初始化控件
		public void initViewFind() {
			img_back= (ImageView) findViewById(R.id.img_back);
			img_paibanriqi= (ImageView) findViewById(R.id.img_paibanriqi);
			img_kaishitime= (ImageView) findViewById(R.id.img_kaishitime);
			img_endtime= (ImageView) findViewById(R.id.img_endtime);
			img_kemu= (ImageView) findViewById(R.id.img_kemu);
			img_renshu= (ImageView) findViewById(R.id.img_renshu);
			img_tianshu= (ImageView) findViewById(R.id.img_tianshu);
			
			txt_paibanriqi= (TextView) findViewById(R.id.txt_paibanriqi);
			txt_kaishitime= (TextView) findViewById(R.id.txt_kaishitime);
			txt_endtime= (TextView) findViewById(R.id.txt_endtime);
			txt_kemu= (TextView) findViewById(R.id.txt_kemu);
			txt_renshu= (TextView) findViewById(R.id.txt_renshu);
			txt_tianshu= (TextView) findViewById(R.id.txt_tianshu);
			txt_fabu=(TextView) findViewById(R.id.txt_fabu);
			
			img_back.setOnClickListener(myListener);	
			txt_fabu.setOnClickListener(myListener);
			img_paibanriqi.setOnClickListener(myListener);
			img_kaishitime.setOnClickListener(myListener);
			img_endtime.setOnClickListener(myListener);
			img_kemu.setOnClickListener(myListener);
			img_renshu.setOnClickListener(myListener);
			img_tianshu.setOnClickListener(myListener);
			
			txt_paibanriqi.setOnClickListener(myListener);
			txt_kaishitime.setOnClickListener(myListener);
			txt_endtime.setOnClickListener(myListener);
			txt_kemu.setOnClickListener(myListener);
			txt_renshu.setOnClickListener(myListener);
			txt_tianshu.setOnClickListener(myListener);
		}
	//日期监听
	private DatePickerDialog.OnDateSetListener mdatelister=new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			// The chosen values are stored so that the next DatePickerDialog opens on them, not on
			// today.
			myyear=year;
			mymonth=monthOfYear;
			myday=dayOfMonth;
			txt_paibanriqi.setText(myyear+"-"+(mymonth+1)+"-"+myday);
			
		}
	};
	//开始时间选择Dialog
	private void starttimeDialog(){
		final AlertDialog.Builder builder=new AlertDialog.Builder(SchedulingshezhiActivity.this);
		View view=getLayoutInflater().inflate(R.layout.timedialog, null);
		builder.setView(view);	
		builder.setTitle("开始时间");
		// This picker offers hours 5 to 22.
		NumberPicker picker=(NumberPicker) view.findViewById(R.id.time);
		picker.setMaxValue(22);
		picker.setMinValue(5);
		picker.setWrapSelectorWheel(false);
		String startmenu=txt_kaishitime.getText().toString();
		// The label must hold "<hour>:..." with an integer before the colon, or the parse here
		// throws.
		int indext=startmenu.indexOf(":");
		String endmenustr=startmenu.substring(0, indext);
		int s=Integer.valueOf(endmenustr);
		picker.setValue(s);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				endmin=Integer.valueOf(newVal);
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The value is read again from the picker at confirm time, so a scroll without
				// confirming is overwritten anyway.
				endmin=picker.getValue();
				txt_kaishitime.setText(endmin+":00");
				// The end hour defaults to the start plus 4, capped at 22: a start of 9 gives
				// 13:00, and a start of 20 gives 22:00.
				if(endmin+4>22){
					txt_endtime.setText("22:00");
					endtime=22;
				}else{
					txt_endtime.setText((endmin+4)+":00");
					endtime=endmin+4;
				}
				// This tells endtimeDialog that a new start hour was just confirmed.
				STARTON=true;
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				builder.create().dismiss();
				
			}
		});
		final AlertDialog dialog=builder.create();
		dialog.show();
		
	}
	
	//结束时间选择框
	private void endtimeDialog(){
		final AlertDialog.Builder builder=new AlertDialog.Builder(SchedulingshezhiActivity.this);
		View view=getLayoutInflater().inflate(R.layout.timedialog, null);
		builder.setView(view);	
		builder.setTitle("结束时间");
		endtimepicker=(NumberPicker) view.findViewById(R.id.time);
		endtimepicker.setMaxValue(23);
		// Taking the start hour as the minimum keeps the confirmed end hour from falling before
		// the start hour.
		endtimepicker.setMinValue(Integer.valueOf(txt_kaishitime.getText().toString().split(":")[0]));
		endtimepicker.setWrapSelectorWheel(false);
		// After a new start time, the picker is first preset to start+4 capped at 23; the label
		// value set just below then takes effect.
		if(STARTON){
			if (endmin+4>23) {
				endtimepicker.setValue(23);
			}else{	
				endtimepicker.setValue(endmin+4);
			}
			STARTON=false;
		}
		String str=txt_endtime.getText().toString();
		int s=str.indexOf(":");
		String ss=txt_endtime.getText().toString().substring(0, s);
		// The final preset comes from the end label, which starttimeDialog already set to start+4
		// capped at 22.
		endtimepicker.setValue(Integer.valueOf(ss));
		endtimepicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				endtime=newVal;
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Only the confirm button updates the label; cancelling leaves txt_endtime
				// unchanged, though endtime may already hold a scrolled value.
				endtime=endtimepicker.getValue();
				txt_endtime.setText(endtime+":00");
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				builder.create().dismiss();
				
			}
		});
		final AlertDialog dialog=builder.create();
		dialog.show();	
		
	}

	//科目Dialog
	private void kemuDialog(){
		
		final AlertDialog.Builder builder=new AlertDialog.Builder(SchedulingshezhiActivity.this);
		builder.setTitle("请选择科目");
		builder.setItems(kemuitems, new  DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The label text is what PAIBAN later maps to a subject code.
				txt_kemu.setText(kemuitems[arg1].toString());					
			}
		});
		
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	
	//人数Dialog
	private void renshuDialog(){
		final AlertDialog.Builder builder=new AlertDialog.Builder(SchedulingshezhiActivity.this);
		builder.setTitle("最大预约人数");
		View view=getLayoutInflater().inflate(R.layout.numberpicjer, null);
		builder.setView(view);
		picker=(NumberPicker) view.findViewById(R.id.number);
		picker.setMaxValue(10);
		picker.setMinValue(1);
        picker.setValue(Integer.valueOf(txt_renshu.getText().toString()));
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The label updates on every scroll, so confirm only closes the dialog and nothing
				// reverts on dismiss.
				txt_renshu.setText(newVal+"");
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				builder.create().dismiss();							
			}
		});
		final AlertDialog dialog=builder.create();
		dialog.show();
	}

	/**
	 * Day-count picker from 1 to 7, working the same way as renshuDialog: it starts from the label
	 * and writes back to it on every scroll.
	 */
	private void tianshuDialog(){
		final AlertDialog.Builder builder=new AlertDialog.Builder(SchedulingshezhiActivity.this);
		builder.setTitle("排班天数");
		View view=getLayoutInflater().inflate(R.layout.numberpicjer, null);
		builder.setView(view);
		picker=(NumberPicker) view.findViewById(R.id.number);
		picker.setMaxValue(7);
		picker.setMinValue(1);
		picker.setValue(Integer.valueOf(txt_tianshu.getText().toString()));
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				txt_tianshu.setText(newVal+"");
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				builder.create().dismiss();							
			}
		});
		final AlertDialog dialog=builder.create();
		dialog.show();
	}
	//发布排班
	class PAIBAN extends AsyncTask<String,String,String>{
		@Override
		protected String doInBackground(String... arg0) {
			HttpClient client;
			HttpResponse response;
			String kamu = null;
			// A label equal to the first subject item sends "2"; any other text sends "3".
			if (txt_kemu.getText().equals("科目二")) {
				kamu="2";
			}else{
				kamu="3";
			}
			//判断结束时间
			int idofendtime=Integer.valueOf(txt_endtime.getText().toString().split(":")[0])-1;
			ArrayList<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
			// The schedule date is sent under the "handler" field name.
			requestParams.add(new BasicNameValuePair("handler", txt_paibanriqi.getText().toString()));
			requestParams.add(new BasicNameValuePair("startTime", txt_kaishitime.getText().toString()));
			requestParams.add(new BasicNameValuePair("endTime", idofendtime+":00"));
			requestParams.add(new BasicNameValuePair("days", txt_tianshu.getText().toString()));
			requestParams.add(new BasicNameValuePair("subjectType", kamu));
			requestParams.add(new BasicNameValuePair("applyLimitNum", txt_renshu.getText().toString()));
			HttpPost httpPost=new HttpPost(arg0[0]);
			httpPost.addHeader("token", Token);
			Date date=new Date(System.currentTimeMillis());
			Long millis=date.getTime();
			// The timestamp is in whole seconds, not milliseconds.
			Long timestamp= millis/1000;
		    StringBuilder sBuilder=new StringBuilder();
		    // The signed text is "<coachId>:<seconds>:coach:SetDayClass", encrypted with the key
		    // held by LoginKey.
		    sBuilder.append(LoginKey.getCoachId()).append(":").append(timestamp)
		            .append(":").append("coach").append(":").append("SetDayClass");
		    try {
				String sign =RSAUtils.EncryptAsDoNet(sBuilder.toString(), LoginKey.getKey());
				httpPost.addHeader("sign", sign);
			} catch (Exception e) {	
				e.printStackTrace();
			}
			try {
			client=new DefaultHttpClient();
			// The form is URL-encoded as UTF-8, so the date and time strings are sent as shown in
			// the labels.
			httpPost.setEntity(new UrlEncodedFormEntity(requestParams, "utf-8"));
			response=client.execute(httpPost);
			// Only HTTP 200 returns the body; other statuses and every caught exception fall
			// through to null.
			if (response.getStatusLine().getStatusCode()==200) {
				byte[] buffer=EntityUtils.toByteArray(response.getEntity());
				// The bytes are decoded with the platform default charset and trimmed before being
				// parsed as JSON.
				String result=new String(buffer).trim();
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
		protected void onPreExecute() {
			dialog=new ProgressDialog(SchedulingshezhiActivity.this);
			dialog.setMessage("正在加载中....");
			dialog.show();
		}	
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// A null or empty result, meaning a non-200 status or a network error, shows the
			// generic "network error" toast.
			if (!TextUtils.isEmpty(result)) {
				Gson gsonBuilder=new Gson();
				ResultMessage remessage=gsonBuilder.fromJson(result, ResultMessage.class);
				// Flag 1 is success and leaves the screen after showing the server message; any
				// other flag shows the message and stays, so the user can adjust and publish
				// again.
				switch (remessage.getFlag()) {
				case 1:
					Toast.makeText(SchedulingshezhiActivity.this, remessage.getMessage(), Toast.LENGTH_SHORT).show();
					Intent myIntent=new Intent(SchedulingshezhiActivity.this, HomeActivity.class);
					myIntent.putExtra("check", 3);
					startActivity(myIntent);
					finish();
					break;
				default:
					Toast.makeText(SchedulingshezhiActivity.this, remessage.getMessage(), Toast.LENGTH_SHORT).show();
					break;
				}
			}else {
				Toast.makeText(SchedulingshezhiActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}		
	}
	//返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leads to HomeActivity with check=3, the same as the back arrow, not to the
		// previous activity.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			Intent mIntent=new Intent(SchedulingshezhiActivity.this, HomeActivity.class);
			mIntent.putExtra("check", 3);
			startActivity(mIntent);
			finish();
		}
		// False is returned for every key, the back key included, after the navigation above.
		return false;
	}
	
}
