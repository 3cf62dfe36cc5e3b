/*
 * Shows a coach's pending appointments in an XListView, fetched by posting the saved token to a
 * server, and lets the coach accept or decline each one. onCreate finds the views, reads the token
 * and starts the first load. onResume and the list callbacks reload after a 2-second delay. Three
 * AsyncTasks post form-encoded requests off the UI thread and read a JSON envelope whose flag
 * decides the outcome. Loaded rows go into mlist2, which the adapter reads directly, and the
 * accept and decline taps hand the chosen row to their tasks through the shared pointNum field.
 */
package com.galdera.drivingcoach.TabHost;

import com.galdera.drivingcoach.Utils.Webutils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.galdera.drivingcoach.LoginActivity;
import com.galdera.drivingcoach.OrderDetailsMainActivity;
import com.galdera.drivingcoach.R;
import com.galdera.drivingcoach.Utils.xlistview.XListView;
import com.galdera.drivingcoach.entity.OrderTarin;
import com.galdera.drivingcoach.entity.ResultMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressLint("SimpleDateFormat")
public class OrderActivity extends Activity implements XListView.IXListViewListener {
    Context mContext;
    List<OrderTarin> mList = new ArrayList<OrderTarin>();
    ImageView mImageViewleft;
    EditText mEditText;
    XListView mListView;
    SharedPreferences mPreferences;
    String Path = Webutils.WEB_URL;
    /**
     * Relative endpoints; every task is started with Path plus one of these as its only parameter
     * (list, accept, decline).
     */
    String OrderDataPath = "Coach/YYDriver";
    String YYDriverAgree = "Coach/jiaoqued";
    String YYDriversorry = "Coach/jiaoquxiao";
    MyAdapter adapter;
    private Handler mHandler;
    private ProgressDialog dialog;
    private String JiaoLianID;
    /**
     * Copied from the "Token" preference; stays empty if nothing was stored and is sent as-is with
     * every request.
     */
    String Token = "";
    /**
     * Set by the row click handlers and read later in doInBackground, so it carries the chosen row
     * into the request under the "studentid" key.
     */
    String pointNum = "";
    /**
     * One string map per appointment from the server; keys read here are pointNum, pointTime,
     * pracSub, studentName, headIame, RequireMent and TipPrice.
     */
    ArrayList<Map<String, String>> mlist2 = new ArrayList<Map<String, String>>();
    /**
     * Dialog acts only when this equals "否", which the decline tap sets.
     */
    String isAgree = "";
    String message = "";
    // 下面是关于时间 问题
    Date dat1, dat2;
    /**
     * Placeholder made visible when a successful load yields no rows, hidden otherwise.
     */
    private LinearLayout wujilu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Must come before setContentView; Android rejects window feature requests once content is
	// set.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_order);
	mContext = this;
	init();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Runs on every return to this screen, so the list reloads after the details screen closes; on
	// first start this adds a second fetch 2 s after the one started in onCreate.
	onRefresh();
    }

    private void init() {
	// Order matters: views must be found before the data step uses mListView, and events are bound
	// last.
	initRootViewFind();
	initRootViewData();
	initRootViewEvent();
    }

    private void initRootViewFind() {
	mImageViewleft = (ImageView) findViewById(R.id.Order_left_imgageView01);
	mListView = (XListView) findViewById(R.id.Order_listView1);
	wujilu = (LinearLayout) findViewById(R.id.wujilu);
    }

    private void initRootViewData() {
	mPreferences = getSharedPreferences("Token", Activity.MODE_PRIVATE);
	ReadSDToken();
	// The Handler must exist before onResume calls onRefresh, which holds because onCreate always
	// runs first.
	mHandler = new Handler();
	mListView.setXListViewListener(this);
	// Load-more footer is switched off, so only pull refresh drives onLoadMore/onRefresh in
	// practice.
	mListView.setPullLoadEnable(false);
	OrderData orderData = new OrderData();
	// The first fetch can start before the adapter is attached because onPostExecute runs later on
	// the UI thread and sets the adapter again.
	orderData.execute(Path + OrderDataPath, null, null);
	adapter = new MyAdapter();
	mListView.setAdapter(adapter);

    }

    private void initRootViewEvent() {
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped and the rest shifted by one, so tapping position 3 opens the
		// details for mlist2.get(2).
		if (position != 0) {
		    Intent intent = new Intent(mContext, OrderDetailsMainActivity.class);
		    pointNum = mlist2.get(position - 1).get("pointNum");
		    intent.putExtra("pointNum", pointNum);
		    startActivity(intent);
		}
	    }
	});
    }

    /**
     * Confirmation for a row action; only the "否" choice sends the decline request, any other
     * value just closes the dialog.
     */
    public void Dialog(final String choice) {

	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	builder.setMessage("是否确定您的选择？");
	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {

		if (choice.equals("否")) {
		    Log.d("tag", "是是是试试好似好似");
		    YYDriverInfoDataSorry yyDriverInfoDataSorry = new YYDriverInfoDataSorry();
		    yyDriverInfoDataSorry.execute(Path + YYDriversorry, null, null);
		}

	    }
	});
	builder.setNegativeButton("取消", null);
	builder.create().show();
    }

    private void ReadSDToken() {
	// Falls back to an empty string when no token was saved.
	Token = mPreferences.getString("Token", "");
    }

    /* 关于 xlistview 的一些动作 */
    private void onLoad() {
	// Resets both the refresh header and load-more footer and labels the last refresh as just now.
	mListView.stopRefresh();
	mListView.stopLoadMore();
	mListView.setRefreshTime("刚刚");
    }

    /**
     * Reads mlist2 live, so any change to that list has to be followed by notifyDataSetChanged or
     * setAdapter before the view shows it.
     */
    class MyAdapter extends BaseAdapter {

	@Override
	public int getCount() {
	    return mlist2.size();
	}

	@Override
	public Object getItem(int position) {
	    return mlist2.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

	    ViewHole hole;
	    // Inflates a row only when no recycled view is supplied and stores the holder in its tag
	    // for reuse.
	    if (convertView == null) {// 没有 缓存的时候
		hole = new ViewHole();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.order_tarincar_item, null);
		hole.Headimg = (ImageView) convertView.findViewById(R.id.Order_train_item_headimg);
		hole.Couse = (TextView) convertView.findViewById(R.id.Order_train_item_prasub);
		hole.Time = (TextView) convertView.findViewById(R.id.Order_train_item_distance);
		hole.Agree = (TextView) convertView.findViewById(R.id.Order_train_item_agree);
		hole.Sorry = (TextView) convertView.findViewById(R.id.Order_train_item_sorry);
		hole.Right = (ImageView) convertView.findViewById(R.id.Order_train_item_right);

		convertView.setTag(hole);

	    } else {
		hole = new ViewHole();
		// A recycled row reuses the holder saved in its tag, so no findViewById calls are
		// repeated.
		hole = (ViewHole) convertView.getTag();
	    }
	    // 关于时间 处理
	    int size = mlist2.get(position).get("pointTime").indexOf("T") + 1;
	    // pointTime is split at the first 'T': for "yyyy-MM-ddTHH:mm:ss" the T is at index 10,
	    // size is 11, the date part is characters 0–9 and the time part starts at 11; without a
	    // 'T' size is 0 and substring(0, -1) throws.
	    String date2 = mlist2.get(position).get("pointTime").substring(size);
	    String date1 = mlist2.get(position).get("pointTime").substring(0, size - 1);
	    SimpleDateFormat format1;
	    SimpleDateFormat format2;
	    // Reformats to "MM-dd" and "HH:mm"; if parsing fails the raw substrings are shown
	    // unchanged.
	    try {

		dat1 = new SimpleDateFormat("yyyy-MM-dd").parse(date1);
		format1 = new SimpleDateFormat("MM-dd");
		date1 = format1.format(dat1);

		dat2 = new SimpleDateFormat("HH:mm:ss").parse(date2);
		format2 = new SimpleDateFormat("HH:mm");
		date2 = format2.format(dat2);

	    } catch (ParseException e) {
		e.printStackTrace();
	    }

	    hole.Couse.setText(mlist2.get(position).get("pracSub") + "|" + mlist2.get(position).get("studentName") + " " + date1 + " " + date2);
	    // Avatar URL is Path + "up/" + the row's headIame value.
	    BitmapUtils bitmapUtils = new BitmapUtils(mContext);
	    bitmapUtils.display(hole.Headimg, Path + "up/" + mlist2.get(position).get("headIame"));
	    String fangshi = mlist2.get(position).get("RequireMent");
	    String xiaofei = mlist2.get(position).get("TipPrice");
	    // A missing requirement becomes empty and a missing tip becomes "0", so the line reads
	    // e.g. " 加价：0元".
	    if (fangshi == null || fangshi.equals("")) {
		fangshi = "";
	    }
	    if (xiaofei == null || xiaofei.equals("")) {
		xiaofei = 0 + "";
	    }

	    hole.Time.setText(fangshi + " " + "加价：" + xiaofei + "元");

	    // Listeners are rebound on every getView so a recycled row acts on its current position,
	    // not the one it was first built for.
	    hole.Agree.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Accept goes straight to the server, while decline below first asks for confirmation
		    // through Dialog.
		    pointNum = mlist2.get(position).get("pointNum");
		    YYDriverInfoDataAgree yyDriverInfoDataAgree = new YYDriverInfoDataAgree();
		    yyDriverInfoDataAgree.execute(Path + YYDriverAgree, null, null);
		}
	    });
	    hole.Sorry.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    pointNum = mlist2.get(position).get("pointNum");
		    isAgree = "否";
		    Dialog(isAgree);
		}
	    });
	    return convertView;
	}
    }

    @Override
    public void onRefresh() {
	// After 2 s clears the rows, empties the view, starts a new fetch and stops the refresh
	// indicator at once, before the fetch returns.
	mHandler.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		mlist2.clear();
		adapter.notifyDataSetChanged();
		OrderData orderData = new OrderData();
		orderData.execute(Path + OrderDataPath, null, null);
		onLoad();
	    }
	}, 2000);
    }

    @Override
    public void onLoadMore() {
	// Same reload as onRefresh; the clear happens before the asynchronous fetch, so notifying
	// after execute still shows an empty list until data arrives.
	mHandler.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		mlist2.clear();
		OrderData orderData = new OrderData();
		orderData.execute(Path + OrderDataPath, null, null);
		adapter.notifyDataSetChanged();
		onLoad();

	    }
	}, 2000);
    }

    /**
     * Static, so it is shared by every instance; the Timer thread resets it 2 s after the first
     * back press.
     */
    private static Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// super.onKeyDown is never called, so back presses only go through exitBy2Click.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    exitBy2Click();
	}
	return false;

    }

    private void exitBy2Click() {
	// First press arms the flag and shows a hint; a second press within 2 s finishes the activity
	// and ends the whole process with System.exit.
	if (isExit == false) {
	    isExit = true;
	    Toast.makeText(OrderActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	    Timer tExit = new Timer();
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
     * 账号异常，需要用户重新登录
     */
    private void showReloginDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this.mContext);
	builder.setMessage("账号异常，请重新登录");
	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// Opens the login screen and finishes this one so back does not return to an invalid
		// session.
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
		finish();
	    }
	});
	builder.create().show();

    }

    /**
     * Holds a row's subviews so a recycled row skips the lookups.
     */
    class ViewHole {
	ImageView Headimg;
	TextView Couse;
	TextView Time;
	TextView Agree;
	TextView Sorry;
	ImageView Right;
    }

    /**
     * Posts only the token to the list endpoint; returns the trimmed body on HTTP 200 and null on
     * any other status or I/O error.
     */
    class OrderData extends AsyncTask<String, String, String> {

	@Override
	protected String doInBackground(String... params) {
	    HttpClient mHttpClient = new DefaultHttpClient();
	    HttpPost mHttpPost = new HttpPost(params[0]);
	    ArrayList<NameValuePair> mArrayList = new ArrayList<NameValuePair>();
	    mArrayList.add(new BasicNameValuePair("Token", Token));
	    try {
		mHttpPost.setEntity(new UrlEncodedFormEntity(mArrayList, HTTP.UTF_8));
		HttpResponse mResponse = mHttpClient.execute(mHttpPost);
		if (mResponse.getStatusLine().getStatusCode() == 200) {
		    HttpEntity mHttpEntity = mResponse.getEntity();
		    byte[] b = EntityUtils.toByteArray(mHttpEntity);
		    // new String(b) decodes with the platform default charset.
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
	    } finally {
		// Shutting down in finally releases the client on every path, including the early return.
		mHttpClient.getConnectionManager().shutdown();
	    }
	    return null;
	}

	@Override
	protected void onPostExecute(String result) {
	    if (!TextUtils.isEmpty(result)) {
		Gson gson = new Gson();
		ResultMessage resultMessage = gson.fromJson(result, ResultMessage.class);
		// Flag -1 shows the server's message; flag 1 carries the rows as a JSON array string
		// inside the message field; other flags change nothing.
		switch (resultMessage.getFlag()) {
		case -1:
		    // Token 码失效
		    Toast.makeText(OrderActivity.this, resultMessage.getMessage(), Toast.LENGTH_LONG).show();
		    break;

		case 1:
		    mlist2.clear();
		    ArrayList<Map<String, String>> list = gson.fromJson(resultMessage.getMessage(), new TypeToken<ArrayList<Map<String, String>>>() {
		    }.getType());
		    mlist2.addAll(list);
		    // Re-setting the adapter instead of notifying forces every visible row to rebind.
		    mListView.setAdapter(adapter);
		    if (mListView.getmTotalItemCount() > 0) {
			wujilu.setVisibility(View.INVISIBLE);
		    } else {
			wujilu.setVisibility(View.VISIBLE);
		    }
		    break;
		}
	    } else {
		Toast.makeText(OrderActivity.this.mContext, "网络异常", Toast.LENGTH_SHORT).show();
	    }
	}
    }

    /**
     * Posts pointNum as "studentid" with the token to the accept endpoint behind a progress
     * dialog; flag 1 reloads, -1 asks for login, 0 only logs, -2 reports the slot already
     * cancelled.
     */
    class YYDriverInfoDataAgree extends AsyncTask<String, String, String> {
	@Override
	protected String doInBackground(String... params) {
	    HttpClient mHttpClient = new DefaultHttpClient();
	    HttpPost mHttpPost = new HttpPost(params[0]);
	    ArrayList<NameValuePair> mArrayList = new ArrayList<NameValuePair>();
	    // Re-reads the token so the request uses whatever is stored now, not the value from
	    // onCreate.
	    ReadSDToken();
	    mArrayList.add(new BasicNameValuePair("studentid", pointNum));
	    mArrayList.add(new BasicNameValuePair("Token", Token));
	    try {
		mHttpPost.setEntity(new UrlEncodedFormEntity(mArrayList, HTTP.UTF_8));
		HttpResponse mResponse = mHttpClient.execute(mHttpPost);
		if (mResponse.getStatusLine().getStatusCode() == 200) {
		    HttpEntity mHttpEntity = mResponse.getEntity();
		    byte[] b = EntityUtils.toByteArray(mHttpEntity);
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
	    } finally {
		mHttpClient.getConnectionManager().shutdown();
	    }
	    return null;
	}

	@Override
	protected void onPreExecute() {
	    // Both action tasks write the same dialog field, so each onPostExecute dismisses whichever
	    // dialog was stored last.
	    dialog = new ProgressDialog(OrderActivity.this.mContext);
	    dialog.setMessage("正在加载中....");
	    dialog.show();
	}

	@Override
	protected void onPostExecute(String result) {
	    dialog.dismiss();
	    if (!TextUtils.isEmpty(result)) {
		Gson gson = new Gson();
		ResultMessage resultMessage = gson.fromJson(result, ResultMessage.class);
		switch (resultMessage.getFlag()) {
		case 1:
		    Toast.makeText(OrderActivity.this.mContext, "成功", Toast.LENGTH_SHORT).show();
		    Log.d("tag", "成功成功成功成功成功" + pointNum);
		    // A successful accept reloads the list after the usual 2-second delay.
		    onRefresh();
		    break;

		case -1:
		    Log.d("tag", "Token 码失效Token 码失效Token 码失效" + pointNum);
		    showReloginDialog();
		    break;
		case 0:
		    Log.d("tag", "没有数据没有数据" + pointNum);
		    break;
		case -2:
		    Toast.makeText(OrderActivity.this.mContext, "该时间点已取消", Toast.LENGTH_SHORT).show();
		    break;

		}
	    } else {
		Toast.makeText(OrderActivity.this.mContext, "网络异常", Toast.LENGTH_SHORT).show();
	    }
	}

    }

    /**
     * Same request shape as the accept task, aimed at the decline endpoint; only flags 1 (reload)
     * and -1 (login) are acted on.
     */
    class YYDriverInfoDataSorry extends AsyncTask<String, String, String> {
	@Override
	protected String doInBackground(String... params) {
	    HttpClient mHttpClient = new DefaultHttpClient();
	    HttpPost mHttpPost = new HttpPost(params[0]);
	    ArrayList<NameValuePair> mArrayList = new ArrayList<NameValuePair>();
	    ReadSDToken();
	    mArrayList.add(new BasicNameValuePair("studentid", pointNum));
	    mArrayList.add(new BasicNameValuePair("Token", Token));
	    try {
		mHttpPost.setEntity(new UrlEncodedFormEntity(mArrayList, HTTP.UTF_8));
		HttpResponse mResponse = mHttpClient.execute(mHttpPost);
		if (mResponse.getStatusLine().getStatusCode() == 200) {
		    HttpEntity mHttpEntity = mResponse.getEntity();
		    byte[] b = EntityUtils.toByteArray(mHttpEntity);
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
	    } finally {
		mHttpClient.getConnectionManager().shutdown();
	    }
	    return null;
	}

	@Override
	protected void onPreExecute() {
	    dialog = new ProgressDialog(OrderActivity.this.mContext);
	    dialog.setMessage("正在加载中....");
	    dialog.show();
	}

	@Override
	protected void onPostExecute(String result) {
	    dialog.dismiss();
	    if (!TextUtils.isEmpty(result)) {
		Gson gson = new Gson();
		ResultMessage resultMessage = gson.fromJson(result, ResultMessage.class);
		switch (resultMessage.getFlag()) {

		case 1:
		    // 取消成功
		    Toast.makeText(OrderActivity.this.mContext, "取消成功", Toast.LENGTH_SHORT).show();
		    onRefresh();
		    break;
		case -1:
		    //  Token 码失效
		    showReloginDialog();
		    break;
		}
	    } else {
		Toast.makeText(OrderActivity.this.mContext, "网络异常", Toast.LENGTH_SHORT).show();
	    }
	}

    }

}
