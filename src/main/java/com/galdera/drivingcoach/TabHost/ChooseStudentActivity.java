/*
 * Lets a coach pick one or more of their students for a lesson slot and submit the selection. On
 * creation it reads the saved token, shows the slot's date, hour and subject from LoginKey, and
 * starts GETSTUDENTTASK, whose reply fills studentlist and the list adapter. Row taps toggle each
 * row's checkbox and keep studentidlist in step. The done button turns that list into a
 * comma-separated string and starts SENDSTUDENTTASK with it. Both tasks sign their request with
 * the coach id and the current time in seconds, and both report failures as toasts; the done
 * button, the back arrow and the back key all return to KeChengXiangQingActivity.
 */
package com.galdera.drivingcoach.TabHost;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.galdera.drivingcoach.R;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.entity.FlagResult;
import com.galdera.drivingcoach.entity.MyStudentMessage;
import com.galdera.drivingcoach.entity.ResultMessage;
import com.galdera.drivingcoach.entity.StudentResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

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

public class ChooseStudentActivity extends Activity {

	private TextView txt_wancheng;
	private String Path=Webutils.NEW_WEB_URL;
	/**
	 * Endpoint suffixes appended to Path; the text each task signs repeats the same endpoint name
	 * after "coach:".
	 */
	private String GetStudentPath="coach/GetMyStudent";
	private String SendStudentPath="coach/DoStudentApply";
	private ProgressDialog dialog;
	/**
	 * Replaced as a whole by the list the load task returns; MyAdapter and the row click handler
	 * both index into it by row position.
	 */
	private ArrayList<MyStudentMessage> studentlist=new ArrayList<MyStudentMessage>();
	private String Token;
	/**
	 * Ids of the ticked students, in the order they were ticked; the done button sends them and
	 * refuses to send when the list is empty.
	 */
	private ArrayList<String> studentidlist=new ArrayList<String>();
	private TextView txt_date,txt_time,txt_kemu;
	private ListView listView;
	/**
	 * Shared by getView and the row click handler, each of which reassigns it to the checkbox of
	 * the row at hand before using it.
	 */
	private CheckBox check_if;
	private ImageView img_back;
	/**
	 * Set by the done button just before SENDSTUDENTTASK starts, and read by that task on its
	 * worker thread.
	 */
	private String timehour,studentid;
	SharedPreferences sharedPreferences;
	private LinearLayout wujilu;
	private String kemu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xuanzhexuanyue_activity);
		// When no token has been saved, the empty default is still sent as the token header.
		sharedPreferences=this.getSharedPreferences("Token", Context.MODE_PRIVATE);
		Token=sharedPreferences.getString("Token", "");
		initViewFind();
		initViewEvent();
		initViewData();
	}
	
	private void initViewFind(){
		txt_wancheng=(TextView) findViewById(R.id.txt_wancheng);
		txt_date=(TextView) findViewById(R.id.txt_date);
		txt_time=(TextView) findViewById(R.id.txt_time);
		txt_kemu=(TextView) findViewById(R.id.txt_kemu);
		img_back=(ImageView) findViewById(R.id.img_back);
		listView=(ListView) findViewById(R.id.listview);
		wujilu=(LinearLayout) findViewById(R.id.wujilu);
	}
	
	private void initViewEvent(){
		txt_wancheng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For ids 12 and 15 the list text is "[12, 15]", length 8, so the substring below
				// gives "12, 15", with a space after the comma. An empty list gives "[]" and an
				// empty string, so this runs before the emptiness check without throwing.
				int len=studentidlist.toString().length();
				timehour=LoginKey.getTime();
				// 去掉列表字符串两端的方括号，得到逗号分隔的学员编号
				studentid=studentidlist.toString().substring(1, len-1);
				// Any subject other than the literal 科目二 is sent as subject type 3.
				if(LoginKey.getKemu().equals("科目二")){
					kemu="2";
				}else{
					kemu="3";
				}
				if(studentidlist.size()==0){
					Toast.makeText(ChooseStudentActivity.this, "请选择学员", Toast.LENGTH_LONG).show();
				}else{
				SENDSTUDENTTASK sendstudent=new SENDSTUDENTTASK();
				// The task is only started here; the next activity opens and this one finishes
				// without waiting, so the outcome appears only as the task's toast.
				sendstudent.execute(Path+SendStudentPath,null,null);
				Intent intent=new Intent(ChooseStudentActivity.this,KeChengXiangQingActivity.class);
				startActivity(intent);
				finish();
				}
			}
		});
		
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ChooseStudentActivity.this,KeChengXiangQingActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				check_if=(CheckBox) view.findViewById(R.id.check_if);
				check_if.setChecked(!check_if.isChecked());
				if(check_if.isChecked()){
					studentidlist.add(studentlist.get(pos).getStudentId());
				}else{
					// Removes every copy of the row's id. Stepping i back after a removal keeps
					// the element that slid into slot i from being skipped: for ids [7, 7, 9],
					// unticking 7 removes index 0, i returns to 0, the next 7 is removed, and [9]
					// remains.
					for(int i=0;i<studentidlist.size();i++){
						if(studentidlist.get(i).equals(studentlist.get(pos).getStudentId())){
							studentidlist.remove(i);
							i-=1;
						}
					}
				}
				
			}
		});
	}
	
	private void initViewData(){
		txt_date.setText(LoginKey.getDate());
		// A stored value of "9" is displayed as "9:00".
		txt_time.setText((LoginKey.getTime())+":00");
		txt_kemu.setText(LoginKey.getKemu());
		GETSTUDENTTASK getstudent=new GETSTUDENTTASK();
		getstudent.execute(Path+GetStudentPath,null,null);
	}
	
	class GETSTUDENTTASK extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			HttpClient client=new DefaultHttpClient();
			HttpGet get=new HttpGet(params[0]);
			get.addHeader("token", Token);
			Date date=new Date(System.currentTimeMillis());
			 Long t=date.getTime()/1000;
			 // The signed text joins the coach id, the Unix time in seconds and the endpoint name
			 // with colons; coach id 42 at t = 1000 gives "42:1000:coach:GetMyStudent".
			 String param=LoginKey.getCoachId()+":"+t+":coach:GetMyStudent";
			 String sign;
			try {
					sign=RSAUtils.EncryptAsDoNet(param, LoginKey.getKey());
					get.addHeader("sign", sign);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			
			try {
				HttpResponse response=client.execute(get);
				int code=response.getStatusLine().getStatusCode();
				// Any status other than 200, or an I/O error, falls through to return null, which
				// onPostExecute reports as a network error.
				if(response.getStatusLine().getStatusCode()==200){
					HttpEntity entity=response.getEntity();
					byte []b=EntityUtils.toByteArray(entity);
					// The bytes are decoded with the platform's default charset.
					String result=new String(b).trim();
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
			dialog=new ProgressDialog(ChooseStudentActivity.this);
			dialog.setMessage("正在加载中....");
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if(!TextUtils.isEmpty(result)){
				Gson gson=new Gson();
				// The body is parsed twice: first only for its flag, then as StudentResult on flag
				// 1, or as ResultMessage otherwise so that its message can be shown.
				FlagResult flag=gson.fromJson(result, FlagResult.class);
				int s=flag.getFlag();
				if(s==1){
					StudentResult json=gson.fromJson(result, StudentResult.class);
					studentlist=json.getMessage();
					// An empty list hides the done button and shows the no-records layout, so
					// nothing can be submitted.
					if(studentlist.size()==0){
						txt_wancheng.setVisibility(View.GONE);
						wujilu.setVisibility(View.VISIBLE);
					}else{
						wujilu.setVisibility(View.GONE);
						txt_wancheng.setVisibility(View.VISIBLE);
					}
					// A new adapter is attached after each load; it reads the studentlist field
					// directly rather than holding its own list.
					MyAdapter adapter=new MyAdapter();
					listView.setAdapter(adapter);
				}else{
					ResultMessage resultMessage=gson.fromJson(result, ResultMessage.class);
					Toast.makeText(ChooseStudentActivity.this, resultMessage.getMessage(), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(ChooseStudentActivity.this, "网络错误", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * Inflates a fresh row for each call and fills it from studentlist at that position.
	 */
	class MyAdapter extends BaseAdapter{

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
		public View getView(int pos, View arg1, ViewGroup arg2) {
			View view=View.inflate(ChooseStudentActivity.this, R.layout.xuanzexueyuan_item, null);
			TextView txt_name=(TextView) view.findViewById(R.id.txt_name);
			TextView txt_xueshi=(TextView) view.findViewById(R.id.txt_xueshi);
			TextView txt_lasttime=(TextView) view.findViewById(R.id.txt_lasttime);
			ImageView img_sex=(ImageView) view.findViewById(R.id.img_sex);
			ImageView img_head=(ImageView) view.findViewById(R.id.img_head);
			check_if=(CheckBox) view.findViewById(R.id.check_if);
			txt_name.setText(studentlist.get(pos).getStudentName());
			String kemu=LoginKey.getKemu();
			// For subject two the text is 已学, the hour count from getSubjectType2Hour, then 学时;
			// otherwise getSubjecttype3Hour is shown as it is.
			if("科目二".equals(kemu)){
				txt_xueshi.setText("已学"+studentlist.get(pos).getSubjectType2Hour()+"学时");
			}else{
				txt_xueshi.setText(studentlist.get(pos).getSubjecttype3Hour());
			}
			txt_lasttime.setText(studentlist.get(pos).getStrApplyPreDate());
			String sex=studentlist.get(pos).getSex();
			// Only the literal 男 selects the boy icon; any other value, including null, gets the
			// girl icon.
			if("男".equals(sex)){
				img_sex.setImageResource(R.drawable.sex_boy);
			}else{
				img_sex.setImageResource(R.drawable.sex_girl);
			}
			// The head image is loaded only when an image name is present, from WEB_URL followed
			// by "up/" and that name.
			if(!TextUtils.isEmpty(studentlist.get(pos).getStudentImg())){
				BitmapUtils bitmapUtils=new BitmapUtils(ChooseStudentActivity.this);
				bitmapUtils.display(img_head, Webutils.WEB_URL + "up/"+studentlist.get(pos).getStudentImg());
			}
			// Non-clickable, so a tap reaches the list's item click handler, which flips the box
			// and keeps studentidlist in step.
			check_if.setClickable(false);
			return view;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens KeChengXiangQingActivity and finishes this activity, then still passes the
		// key to the default handler.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent(ChooseStudentActivity.this,KeChengXiangQingActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	class SENDSTUDENTTASK extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> properties=new ArrayList<NameValuePair>();
			// handler carries the stored date, hour and subjectType the values the done button
			// set, and studentNo the comma-separated id string.
			properties.add(new BasicNameValuePair("handler", LoginKey.getDate()));
			properties.add(new BasicNameValuePair("hour", timehour));
			properties.add(new BasicNameValuePair("studentNo", studentid));
			properties.add(new BasicNameValuePair("subjectType", kemu));
			HttpPost post=new HttpPost(params[0]);
			post.addHeader("token", Token);
			Date date=new Date(System.currentTimeMillis());
			 Long t=date.getTime()/1000;
			 String param=LoginKey.getCoachId()+":"+t+":coach:DoStudentApply";
			 String sign;
				try {
					sign=RSAUtils.EncryptAsDoNet(param, LoginKey.getKey());
					post.addHeader("sign", sign);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			try {
				HttpClient client=new DefaultHttpClient();
				// The form is encoded as UTF-8; the signature covers only the coach id, time and
				// endpoint name, not these fields.
				post.setEntity(new UrlEncodedFormEntity(properties, "utf-8"));
				HttpResponse response=client.execute(post);
				if(response.getStatusLine().getStatusCode()==200){
					HttpEntity entity=response.getEntity();
					byte[]b=EntityUtils.toByteArray(entity);
					String result=new String(b).trim();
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
				Gson gson=new Gson();
				ResultMessage json=gson.fromJson(result, ResultMessage.class);
				// Both flag values show the server's message; the flag changes nothing else.
				if(json.getFlag()==1){
					Toast.makeText(ChooseStudentActivity.this, json.getMessage(), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(ChooseStudentActivity.this, json.getMessage(), Toast.LENGTH_LONG).show();
				}
				}else{
				Toast.makeText(ChooseStudentActivity.this, "网络错误", Toast.LENGTH_LONG).show();
			}
		}
		
	}

}
