/*
 * Shows the coach's income records for the week in a paged pull-to-refresh list, fetched from the
 * coach/GetMoneyList endpoint. Each onResume resets the list to page 1 and starts a DriverTask,
 * which sends a GET request with the keyword and page number plus sign and token headers.
 * onPostExecute parses the reply and appends its records to the shared list, which myAdapter reads
 * directly. The list, page, json and adapter fields are shared between the pull callbacks, the
 * task and the adapter. mListView must be found in onActivityCreated before onResume uses it.
 */
package com.galdera.drivingcoach.TabHost.fragment;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.tts.loopj.HttpGet;
import com.google.gson.Gson;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.galdera.drivingcoach.R;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.Utils.xlistview.XListView;
import com.galdera.drivingcoach.entity.FlagResult;
import com.galdera.drivingcoach.entity.ShouRuMessage;
import com.galdera.drivingcoach.entity.ResultMessage;
import com.galdera.drivingcoach.entity.ShouRuMessage;
import com.galdera.drivingcoach.entity.ShouRuResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class InCome_TWeek_fragment extends Fragment {

	/**
	 * Looked up through the activity in onActivityCreated, so it stays null until then.
	 */
	XListView mListView;
	/**
	 * Filled by ReadSDToken on the task's background thread before each request; stays empty when
	 * no token is stored.
	 */
	String Token = "";
	String Path = Webutils.NEW_WEB_URL;
	String DriverTaskPath = "coach/GetMoneyList";
	private Activity mActivity;
	SharedPreferences mPreferences;
	private myAdapter adapter;// 自定义适配器
	ArrayList<Map<String, String>> mList2 = new ArrayList<Map<String, String>>();
	List<ShouRuMessage> mList = new ArrayList<ShouRuMessage>();
	/**
	 * Last successfully parsed page; its total page count decides whether load-more sends another
	 * request.
	 */
	private ShouRuResult json = null;// json解析实体
	/**
	 * Records from all pages loaded so far, in arrival order; the adapter reads this list itself,
	 * so clearing it empties the view after a notify.
	 */
	ArrayList<ShouRuMessage> list = new ArrayList<ShouRuMessage>();
	/**
	 * Created on the main thread in initRootViewData; delays the refresh and load-more work by
	 * 2000 ms.
	 */
	private Handler mHandler;

	/**
	 * 1-based page number sent as the "page" parameter; load-more raises it before a request, and
	 * a failed request rolls it back.
	 */
	private int page = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.income_tweek_fragment,
				container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 查找视图
		mListView = (XListView) mActivity
				.findViewById(R.id.income_tweek_fragment_listView1);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Clears the rows and goes back to page 1 so the reply builds a new adapter; every resume also
	 * registers the listener again and starts a new request.
	 */
	@Override
	public void onResume() {
		super.onResume();

		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		page = 1;

		initRootViewData();
		initRootViewEvent();
	}

	/**
	 * 初始化界面数据
	 */
	private void initRootViewData() {

		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mHandler = new Handler();
		// ReadSDToken reads the "Token" entry from this preferences file, so it must be set before
		// the task runs.
		mPreferences = mActivity.getSharedPreferences("Token", Context.MODE_PRIVATE);

		DriverTask task = new DriverTask();
		// doInBackground reads only params[0], the full endpoint URL.
		task.execute(Path + DriverTaskPath, null, null);

	}

	/**
	 * 初始化界面事件
	 */

	private void initRootViewEvent() {

		mListView.setXListViewListener(new XListView.IXListViewListener() {
			// 下拉刷新
			@Override
			public void onRefresh() {
				// After 2 s, empties the list, resets to page 1 and starts a task; onLoad runs at
				// once, so the header stops before the reply arrives.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						list.clear();
						page = 1;
						DriverTask task = new DriverTask();
						task.execute(Path + DriverTaskPath, null, null);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						onLoad();

					}
				}, 2000);
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						// Compares the page as a string with the server's total, e.g. total "3"
						// and page 3 stops; page 2 moves to 3 and sends a request.
						if (json == null || json.getTotalPage().equals(page + "")) {
							onLoad();
						} else {
							page = page + 1;
							DriverTask task = new DriverTask();
							task.execute(Path + DriverTaskPath, null, null);
							// The new rows appear when onPostExecute notifies, because page is
							// then above 1.
							adapter.notifyDataSetChanged();
							onLoad();
						}

					}
				}, 2000);

			}
		});
	}

	// 读取Token
	private void ReadSDToken() {
		Token = mPreferences.getString("Token", "");
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	// 物理按键，返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			mActivity.finish();

		}
		return false;
	}

	/**
	 * Fetches one page off the main thread; onPostExecute then updates the shared list on the main
	 * thread.
	 */
	class DriverTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// DefaultHttpClient 默认客户端
			HttpClient mHttpClient = new DefaultHttpClient();

			// 将要传给服务器的参数存放到一个List集合里面去
			List<NameValuePair> value = new ArrayList<NameValuePair>();
			ReadSDToken();
			value.add(new BasicNameValuePair("keyword", "本周"));
			// page is read when the request is built, so a later change does not affect a request
			// that is already built.
			value.add(new BasicNameValuePair("page", page + ""));

			Date date = new Date(System.currentTimeMillis());// 获得当前日期

			Long millis = date.getTime();

			// Whole seconds, e.g. 5500 ms gives 5.
			Long nowtime = millis / 1000;

			// Signed text joins coach id, seconds and the endpoint's two path parts, e.g.
			// "12:5:coach:GetMoneyList".
			String md5SrcOld = LoginKey.getCoachId() + ":" + nowtime + ":"
					+ "coach" + ":" + "GetMoneyList";

			String query = URLEncodedUtils.format(value, "utf-8");

			HttpGet get = new HttpGet(params[0] + "?" + query);

			try {
				// If signing throws, neither header is added, but the request is still sent.
				String sign = RSAUtils.EncryptAsDoNet(md5SrcOld,
						LoginKey.getKey());

				get.addHeader("sign", sign);
				get.addHeader("token", Token);
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpResponse mHttpResponse = null;
			try {
				mHttpResponse = mHttpClient.execute(get); // 发送请求
				// Any status other than 200 falls through to return null, the same as an
				// exception.
				if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity mHttpEntity = mHttpResponse.getEntity();
					byte[] buffer = EntityUtils.toByteArray(mHttpEntity);
					String result = new String(buffer).trim();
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
				// Runs after the body has been read into memory, on every path.
				mHttpClient.getConnectionManager().shutdown();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// Null or empty result means a network failure and goes to the else branch.
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();

				// 先解析出返回标志
				FlagResult flag = gson.fromJson(result, FlagResult.class);
				// Flag 1 means the list is parsed; any other value shows the server's message.
				int s = flag.getFlag();

				switch (s) {
				case 1:
					// 获取json解析出来的数据
					json = gson.fromJson(result, ShouRuResult.class);
					list.addAll(json.getList());
					// On page 1, or when there is no adapter yet, a new adapter is set; later
					// pages only notify.
					if (page > 1 && adapter != null) {
						adapter.notifyDataSetChanged();
					} else if (list != null) {

						adapter = new myAdapter();
						mListView.setAdapter(adapter);
					}
					break;
				default:
					// 错误消息提示
					ResultMessage resultMessage = gson.fromJson(result,
							ResultMessage.class);
					Toast.makeText(mActivity, resultMessage.getMessage(),
							Toast.LENGTH_LONG).show();
					break;
				}

			} else {
				// Rolls back a failed load-more, e.g. page 3 fails and drops to 2, so the next
				// load-more asks for 3 again.
				if (page > 1) {
					page = page - 1;
				}
				Toast.makeText(mActivity.getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	class myAdapter extends BaseAdapter {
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

			Viewhole vh;

			if (convertView == null) {
				vh = new Viewhole();
				convertView = LayoutInflater.from(
						mActivity.getApplicationContext()).inflate(
						R.layout.income_tweek_fragment_item, null);

				vh.name = (TextView) convertView
						.findViewById(R.id.income_tweek_name);
				vh.time = (TextView) convertView
						.findViewById(R.id.income_tweek_time);
				vh.momey = (TextView) convertView
						.findViewById(R.id.income_tweek_momey);

				convertView.setTag(vh);
			} else {
				vh = (Viewhole) convertView.getTag();
			}

			vh.name.setText(list.get(position).getSubjectType() + "/"
					+ list.get(position).getStudentName());

			// PayDate must contain a "T"; the text before it becomes the date and the text after
			// it the time, joined by a space.
			String date = list.get(position).getPayDate().split("T")[0];
			String time = list.get(position).getPayDate().split("T")[1];
			vh.time.setText(date + " " + time);

			vh.momey.setText(list.get(position).getFinishPay() + "元");

			return convertView;
		}
	}

	/**
	 * Caches the row's TextViews in the view's tag, so recycled rows skip findViewById.
	 */
	class Viewhole {
		TextView name;
		TextView time;
		TextView momey;
		TextView fee;
	}
}
