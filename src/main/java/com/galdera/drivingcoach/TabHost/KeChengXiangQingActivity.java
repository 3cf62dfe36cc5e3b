/*
 * Shows one schedule slot. The date, hour and subject stored in LoginKey fill the header at once.
 * A background GET for that date and hour then returns the subject, the booking count and the
 * booked students. The request carries the token from the "Token" preferences and an RSA-encrypted
 * "coachId:seconds:coach:GetClassApply" sign header. The students go into studentlist, which
 * MyAdapter reads directly, and an empty list shows the no-record view. Back and the back key
 * return to HomeActivity's tab 3, while the choose-student button opens ChooseStudentActivity.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.galdera.drivingcoach.R;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.entity.EntitiesRusult;
import com.galdera.drivingcoach.entity.FlagResult;
import com.galdera.drivingcoach.entity.KeChengMessage;
import com.galdera.drivingcoach.entity.KeChengResult;
import com.galdera.drivingcoach.entity.ResultMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 课程详情：某一时段的日期、时间、科目和已约学员
 */
public class KeChengXiangQingActivity extends Activity {

	private String Path = Webutils.NEW_WEB_URL;
	private String KeChengPath = "coach/GetClassApply";
	private TextView txt_date, txt_time, txt_kemu, txt_renshu;
	private ImageView img_back;
	private View img_xuanzhe;
	private ListView listView;
	private LinearLayout wujilu;
	private ProgressDialog dialog;
	private String Token;
	/**
	 * Starts empty and is replaced by the server's list on each successful load; the adapter reads
	 * this field on every call rather than keeping a copy.
	 */
	private ArrayList<EntitiesRusult> studentlist = new ArrayList<EntitiesRusult>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kechengxiangq);
		SharedPreferences sharedPreferences = getSharedPreferences("Token", Context.MODE_PRIVATE);
		Token = sharedPreferences.getString("Token", "");
		txt_date = (TextView) findViewById(R.id.txt_date);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_kemu = (TextView) findViewById(R.id.txt_kemu);
		txt_renshu = (TextView) findViewById(R.id.txt_renshu);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_xuanzhe = findViewById(R.id.img_xuanzhe);
		listView = (ListView) findViewById(R.id.listview);
		wujilu = (LinearLayout) findViewById(R.id.wujilu);

		txt_date.setText(LoginKey.getDate());
		// LoginKey holds only the hour, so ":00" is appended, e.g. "9" shows "9:00".
		txt_time.setText(LoginKey.getTime() + ":00");
		txt_kemu.setText(LoginKey.getKemu());

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToScheduling();
			}
		});
		img_xuanzhe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KeChengXiangQingActivity.this, ChooseStudentActivity.class);
				startActivity(intent);
				finish();
			}
		});

		KECHENGTASK task = new KECHENGTASK();
		// Only params[0] is read; the two nulls have no effect.
		task.execute(Path + KeChengPath, null, null);
	}

	private void backToScheduling() {
		Intent intent = new Intent(KeChengXiangQingActivity.this, HomeActivity.class);
		// check 3 selects the tab HomeActivity opens on; the calendar page passes the same value.
		intent.putExtra("check", 3);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back-key event, repeats included, is consumed and routed to HomeActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToScheduling();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class KECHENGTASK extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(KeChengXiangQingActivity.this);
			dialog.setMessage("正在加载中....");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<BasicNameValuePair> lists = new ArrayList<BasicNameValuePair>();
			// The date is sent under the parameter name "handler" and the hour as "hour",
			// URL-encoded into the query string.
			lists.add(new BasicNameValuePair("handler", LoginKey.getDate()));
			lists.add(new BasicNameValuePair("hour", LoginKey.getTime()));
			HttpGet get = new HttpGet(params[0] + "?" + URLEncodedUtils.format(lists, "utf-8"));
			get.addHeader("token", Token);
			Long t = new Date(System.currentTimeMillis()).getTime() / 1000;
			try {
				// If encryption fails, only the stack trace is printed and the request goes out
				// without a sign header.
				get.addHeader("sign", RSAUtils.EncryptAsDoNet(LoginKey.getCoachId() + ":" + t
						+ ":coach:GetClassApply", LoginKey.getKey()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					return new String(EntityUtils.toByteArray(response.getEntity())).trim();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any check, so the dialog closes whatever the outcome.
			dialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(KeChengXiangQingActivity.this, "网络错误", Toast.LENGTH_LONG).show();
				return;
			}
			Gson gson = new Gson();
			// A flag other than 1 reparses the text only for its message; flag 1 reparses it as
			// KeChengResult.
			if (gson.fromJson(result, FlagResult.class).getFlag() != 1) {
				ResultMessage resultMessage = gson.fromJson(result, ResultMessage.class);
				Toast.makeText(KeChengXiangQingActivity.this, resultMessage.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}
			KeChengMessage message = gson.fromJson(result, KeChengResult.class).getMessage();
			// The server's subject replaces the header value from LoginKey, and getView later
			// compares rows against this text.
			txt_kemu.setText(message.getSubjectType());
			txt_renshu.setText(message.getApplyNum() + "人");
			studentlist = message.getEntities();
			// The no-record view is shown only for an empty list; otherwise it is hidden.
			wujilu.setVisibility(studentlist.size() == 0 ? View.VISIBLE : View.GONE);
			listView.setAdapter(new MyAdapter());
		}
	}

	class MyAdapter extends BaseAdapter {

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
		public View getView(int pos, View convertView, ViewGroup parent) {
			EntitiesRusult student = studentlist.get(pos);
			// A new row is inflated on every call, and convertView is not used.
			View view = View.inflate(KeChengXiangQingActivity.this, R.layout.xuanzexueyuan_item, null);
			((TextView) view.findViewById(R.id.txt_name)).setText(student.getStudentName());
			// The hours shown depend on the current subject text: "科目二" picks the subject-2 hours,
			// and any other text picks the subject-3 hours.
			String hour = "科目二".equals(txt_kemu.getText().toString()) ? student.getSubjectType2Hour()
					: student.getSubjectType3Hour();
			((TextView) view.findViewById(R.id.txt_xueshi)).setText("已学" + hour + "学时");
			((TextView) view.findViewById(R.id.txt_lasttime)).setText(student.getApplyState());
			((ImageView) view.findViewById(R.id.img_sex)).setImageResource(
					"男".equals(student.getSex()) ? R.drawable.sex_boy : R.drawable.sex_girl);
			if (!TextUtils.isEmpty(student.getStudentImg())) {
				new BitmapUtils(KeChengXiangQingActivity.this).display((ImageView) view.findViewById(R.id.img_head),
						Webutils.WEB_URL + "up/" + student.getStudentImg());
			}
			// The selection check is hidden because this list only displays bookings.
			view.findViewById(R.id.check_if).setVisibility(View.GONE);
			return view;
		}
	}
}
