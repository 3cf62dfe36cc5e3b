/*
 * Lists the coach's income records for the keyword set in DriverTask, fetched page by page from
 * coach/GetMoneyList into a pull-to-refresh XListView. After onActivityCreated finds the list
 * view, every onResume resets list and page, starts a DriverTask and installs the refresh and
 * load-more listeners. Each task builds a signed GET in the background and, back on the UI thread,
 * appends the records to list and binds or notifies myAdapter, which renders from that list. The
 * page and json fields carry the paging state between the listeners and the task.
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

public class InCome_LWeek_fragment extends Fragment{
	
	
	XListView mListView;
	
	private Activity mActivity;
	
	private myAdapter adapter;

	private Handler mHandler;
	
	SharedPreferences mPreferences;//读取存放在data/data中SharedPreferences的key
	String Token = "";                    //得到SharedPreferences中的key
	
	String Path = Webutils.NEW_WEB_URL;
	String DriverTaskPath = "coach/GetMoneyList";
	
	ArrayList<Map<String, String>> mList2 = new ArrayList<Map<String,String>>();
	
	/**
	 * Rows rendered by myAdapter; emptied on resume and refresh, extended by each successful task.
	 */
	ArrayList<ShouRuMessage> list = new ArrayList<ShouRuMessage>();
	private ShouRuResult json;
	/**
	 * One-based page number; load-more raises it, resume and refresh reset it, and a failed later
	 * page lowers it again.
	 */
	private int page = 1;
	
	List<ShouRuMessage> mList = new ArrayList<ShouRuMessage>();
		

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity =activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.income_lweek_fragment, container, false);
		return view;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView= (XListView) mActivity.findViewById(R.id.income_lweek_fragment_listView1); 
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	 @Override
	 public void onResume() {
        super.onResume();
        // Emptying the rows before the reload keeps data from a previous visit from staying on
        // screen.
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        page = 1;
        initRootViewData();//加载页面数据
        initRootViewEvent();//加载页面事件
	 }
	
	
	
	
	
	private void initRootViewData() {
		//读取sharepreference 数据
		mPreferences = mActivity.getSharedPreferences("Token", Context.MODE_PRIVATE);
		//启用刷新和加载更多
	    mListView.setPullLoadEnable(true);
	    mListView.setPullRefreshEnable(true);
	    // Created on the main thread, so runnables posted by the listeners run on the UI thread.
	    mHandler = new Handler();
	    
		mList = new ArrayList<ShouRuMessage>();
		
		  /*
	     * 异步线程运行
	     *网络上查询收入列表
	     */
		    	  DriverTask task = new DriverTask();
			      // doInBackground reads only params[0], the full endpoint URL; the two nulls are
			      // unused.
			      task.execute(Path + DriverTaskPath,null,null);
	}
  
		
	

	private void initRootViewEvent() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mHandler.postDelayed(new Runnable() {
					/**
					 * 处理刷新
					 */
					@Override
					public void run() {
						//清空确保得到唯一数据
						list.clear();
						page = 1;
						//下拉刷新后重新加载数据
					     DriverTask task = new DriverTask();
					     // Runs asynchronously, so the notify that follows sees the emptied list
					     // and the rows appear later in onPostExecute.
					     task.execute(Path + DriverTaskPath,null,null);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						onLoad();
						
					}

				    
					 
				}, 2000);

			}

			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {
					/**
					 * 处理加载
					 */
				@Override
				public void run() {
					// json null, or totalPage text equal to page (e.g. "4" with page 4), only
					// closes the footer; otherwise the next page is fetched.
					if (json == null || json.getTotalPage().equals(page+"")) {
						onLoad();
					}else {
						page++;
							//上拉刷新后重新加载数据
							 DriverTask task = new DriverTask();
						     task.execute(Path + DriverTaskPath,null,null);
						
					    if (adapter != null) {
					    	adapter.notifyDataSetChanged();
					    }
						onLoad();
					}
					
				}
							
				}, 2000);

			}
		});

	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	
	
	//监听返回键
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			mActivity.finish(); 
		}
			return false;
		}
		   

	class DriverTask extends AsyncTask<String, String, String>{


		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			// Holds the query parameters; it hides the fragment's list field of the same name
			// inside this method.
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			//读取SharedPreferences中的key
			ReadSDToken();
			
			String keyword = "上周";
			list.add(new BasicNameValuePair("keyword", keyword));
			list.add(new BasicNameValuePair("page", page+""));
			// Produces a UTF-8 encoded query of the form keyword=...&page=N that is appended to
			// the endpoint URL.
			String params1 = URLEncodedUtils.format(list, "utf-8");
			///字符签名
			String signature = "";
			Date date = new Date(System.currentTimeMillis());
			Long Timestamp= date.getTime();
			String url = "coach";
			// Cut to whole seconds, e.g. 98765432 ms gives 98765, so the signed text reads
			// coachId:98765:coach:GetMoneyList.
			long timestamp = Timestamp/1000;
			String method = "GetMoneyList";
			signature = LoginKey.getCoachId()+ ":"+ timestamp+":"+url+":"+method;
			
			HttpGet get = new HttpGet(params[0] + "?" + params1);
			// If encryption throws, neither header is added, yet the request below is still sent.
			try {
				String enstr = RSAUtils.EncryptAsDoNet(signature, LoginKey.getKey());
				get.addHeader("sign", enstr);
				get.addHeader("token",Token);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			
			try {
			    HttpResponse response = client.execute(get);
				// A non-200 status skips the body and ends in return null, shown as a network
				// error toast.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					byte[] data = EntityUtils.toByteArray(entity);
					String str = new String(data).trim();
					Log.d("Regist", str);
					return  str;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Every task uses its own client and shuts it down here on success and failure
				// alike.
				client.getConnectionManager().shutdown();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)){
				//根据后台返回的flag处理结果
				Gson gson=new Gson();
				// Parsed once just for the flag; flag 1 is parsed again as ShouRuResult, anything
				// else as ResultMessage and shown in a toast.
				FlagResult flagResult=gson.fromJson(result, FlagResult.class);
				int flag=flagResult.getFlag();
				switch (flag) {
				case 1:
					json=gson.fromJson(result, ShouRuResult.class);
					list.addAll(json.getList());
					// Page 1 (or no adapter yet) attaches a new adapter over list; later pages
					// just notify the existing one.
					if (page > 1 && adapter != null) {
						adapter.notifyDataSetChanged();
					} else if (list !=null) {
						adapter = new myAdapter();
						mListView.setAdapter(adapter);
						}
				break;
				default:
					ResultMessage msg=gson.fromJson(result, ResultMessage.class);
					Toast.makeText(mActivity, msg.getMessage(), Toast.LENGTH_LONG).show();
					break;
				}
				
			}else {
				// Undoes the increment from load-more, so the same page is requested again next
				// time.
				if (page > 1) {
					page--;
				}
				Toast.makeText(mActivity.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
	    }
	}
	
	

	/**
	 * Backed directly by the fragment's list field, so each append or clear appears once notified.
	 */
	class myAdapter extends BaseAdapter{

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
			Viewhole viewhole = null;
			if (convertView == null) {
				viewhole = new Viewhole();
				convertView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.income_lweek_fragment_item, null);
				viewhole.name = (TextView) convertView.findViewById(R.id.income_lweek_name);
				viewhole.time = (TextView) convertView.findViewById(R.id.income_lweek_time);
				viewhole.momey = (TextView) convertView.findViewById(R.id.income_lweek_momey);
				
				convertView.setTag(viewhole);
				
			}else {
				viewhole = (Viewhole) convertView.getTag();
			}
			viewhole.name.setText(list.get(position).getSubjectType()+"/"+list.get(position).getStudentName());
			// Splits payDate on T into date and time parts and shows them separated by a space;
			// payDate must contain a T.
			String date = list.get(position).getPayDate().split("T")[0];
			String time = list.get(position).getPayDate().split("T")[1];
			viewhole.time.setText(date + " " + time);
			viewhole.momey.setText(list.get(position).getFinishPay()+"元");
			return convertView;
		}
		
	}

	class Viewhole{
		TextView name;
		TextView time;
		TextView momey;
		TextView fee;
	}
	
	
	/**
	 * 从SharedPreferences读取Token信息
	 */
	private void ReadSDToken(){
		    Token = mPreferences.getString("Token", "");
	}
	
	
}
