/*
 * Shows one order to a coach and fills the screen from two background requests. The order number
 * and state come in as intent extras, and the state is shown at once. DriveInfo posts the order
 * number and, on a flag of 1, fills the student's details and head image and keeps the student id.
 * jiaolianpingjPath, started for every state except the two checked in initRootViewData, sends a
 * signed GET for the order's comment and sets both rating bars and the comment text. The student
 * id is shared state that the student-layout click reads later, and the token is read from the
 * "Token" preferences just before the signed request.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.entity.MSDriverInfoMessage;
import com.galdera.drivingcoach.entity.PingJiaResult;
import com.galdera.drivingcoach.entity.ResultMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

/**
 *评论
 */
public class EvaluateActivity extends Activity{
	RatingBar mBar1,mBar2;//星级
	ImageView mImageView,mImageView2Headimg;
	TextView mTextViewpointState;//订单状态
	SharedPreferences mPreferences;
	/**
	 * Order number from the "pointNum" intent extra, or null if the extra is absent; both requests
	 * send it.
	 */
	String pointNum="";
	
	TextView mTextViewpracSub;//学员的科目
	TextView mTextViewisPrice;//加不加价
	
	TextView mTextViewneedSelect;//练习要求
	TextView mTextViewdriverTime;//时间要求
	TextView mTextViewstudentName;//学员名字
	TextView mTextViewstudentPhone;//学员手机
	
	LinearLayout mlayout;
	/**
	 * Stays "" until DriveInfo gets a flag of 1, so tapping the student layout before that passes
	 * an empty id.
	 */
	String StudentNum="";
	TextView mTextViewstudentconten;//内容
	
	/**
	 * DriveInfo uses this base, while the comment query is built on Webutils.NEW_WEB_URL instead.
	 */
	String Path=Webutils.WEB_URL;
	String jiaolianpingjPath="coach/GetCommentByApplyNo";
	
	String YYDriverInfo="Coach/YYDriverInfo";
	/**
	 * Filled by ReadSDToken on the background thread right before signing; stays "" if no token
	 * was ever stored.
	 */
	String Token="";
	
	Context mContext;
	/**订单的状态**/
	String pointState="";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evaluate);
		mContext=this;
		init();
	}

	/**
	 * Views must be found before the data step, because that step writes into them right away.
	 */
	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}

	private void initRootViewFind() {
		mImageView= (ImageView)findViewById(R.id.Evaluate_left_imgageView01);
		mlayout= (LinearLayout)findViewById(R.id.Evaluate_StudentInform_layout01);
		
		
		mTextViewpracSub=(TextView)findViewById(R.id.Evaluate_pracSub);//学员的科目
		mTextViewisPrice=(TextView)findViewById(R.id.Evaluate_isPrice);//加不加价
		mTextViewneedSelect=(TextView)findViewById(R.id.Evaluate_needSelect);//练习要求
		mTextViewdriverTime=(TextView)findViewById(R.id.Evaluate_driverTime);//时间要求
		mTextViewstudentName=(TextView)findViewById(R.id.Evaluate_studentName);//学员名字
		mTextViewstudentPhone=(TextView)findViewById(R.id.Evaluate_studentPhone);//学员手机
		
		mImageView2Headimg=(ImageView)findViewById(R.id.Evaluate_headimg);
		mTextViewstudentconten=(TextView)findViewById(R.id.Evaluate_content);
		
		mTextViewpointState=(TextView)findViewById(R.id.Evaluate_pointState);
		
		mBar1=(RatingBar)findViewById(R.id.Evaluate_ratingBar1);
		mBar2=(RatingBar)findViewById(R.id.Evaluate_ratingBar2);
	}

	private void initRootViewData() {
		Intent intent = getIntent();
		pointNum=intent.getStringExtra("pointNum");
		pointState=intent.getStringExtra("pointState");
		
		// Must be set before the comment task starts, since its doInBackground reads the
		// preferences through ReadSDToken.
		mPreferences=getSharedPreferences("Token", MODE_PRIVATE);
		
		if (pointState!=null) {
			mTextViewpointState.setText(pointState);
		}
		// A null state makes both equals calls false, so the comment query still runs; only the
		// two listed states skip it.
		if (!"订单失效".equals(pointState)&&!"待评价".equals(pointState)) {
			jiaolianpingjPath asy=new jiaolianpingjPath();
			asy.execute(new String[]{Webutils.NEW_WEB_URL+jiaolianpingjPath});
		}
		
		DriveInfo drive=new DriveInfo();
		// Only params[0] is read by doInBackground; the two nulls are ignored.
		drive.execute(new String[]{Path+YYDriverInfo,null,null});
	}
		
	private void initRootViewEvent() {
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes whatever StudentNum holds at tap time, which depends on whether DriveInfo
				// has finished.
				Intent intent=new Intent(mContext,StudentInformationActivity.class);
				intent.putExtra("StudentNum", StudentNum);
				Log.d("tag", pointNum+"tttttttttttttttt");
				startActivity(intent);
			}
		});
	}
		
	/**
	 * 查询订单的评价
	 * URL地址：coach/GetCommentByApplyNo
	 * 请求方式：Get
	 * 请求头：sign（签名）、token
	 * 请求参数：applyNo（订单号）
	 */
	class jiaolianpingjPath extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			
			String resultStr=null;
			HttpClient client=new DefaultHttpClient();
			
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			// Reloads Token from preferences on each run, so the header carries the latest stored
			// value.
			ReadSDToken();
			list.add(new BasicNameValuePair("applyNo", pointNum));//订单号 
			
			// Encodes the pair as a query string, e.g. order 123 gives "applyNo=123".
			String str = URLEncodedUtils.format(list,"utf-8");
			HttpGet get=new HttpGet(params[0]+"?"+str);
			
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间	       
			Long timestamp = curDate.getTime();
			// Milliseconds to whole seconds by integer division, e.g. 5,999 ms becomes 5.
			timestamp = timestamp/1000;
			
			// Plaintext for the sign header: coach id, seconds, "coach" and the method name,
			// joined by colons.
			String StringBuilder=LoginKey.getCoachId()+   ":"+
								 timestamp  +            ":"+
								 "coach"+                ":"+
								"GetCommentByApplyNo";
			
			// If encryption throws, neither sign nor token is added and the GET is still sent
			// without them.
			try {
				//此方法是对StringBuilder进行RSA加密
				String sign= RSAUtils.EncryptAsDoNet(StringBuilder,LoginKey.getKey());
				get.addHeader("sign", sign);	
				get.addHeader("token", Token);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				HttpResponse response=client.execute(get);
				int code=response.getStatusLine().getStatusCode();
				// Any status other than 200, and any caught exception, falls through to return
				// null, which onPostExecute reports with the network toast.
				if (response.getStatusLine().getStatusCode()==200) {
					HttpEntity entity=response.getEntity();
					byte[] bytes=EntityUtils.toByteArray(entity);
					// new String(bytes) decodes with the platform default charset.
					resultStr=new String(bytes).trim();
					
					Log.d("Regist", resultStr);
					return resultStr;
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
			if (!TextUtils.isEmpty(result)) {
				
				Gson gson=new Gson();
				PingJiaResult fromJson = gson.fromJson(result,PingJiaResult.class);
				// Only flag 1 changes the screen; 0 and any other flag leave the bars and text as
				// they are.
				switch (fromJson.getFlag()) {
				case 1:
					
					mBar1.setRating(fromJson.getMessage().getCoachScore());
					mBar2.setRating(fromJson.getMessage().getSchoolScore());
					
					// A null comment leaves the text view with its layout content.
					if (fromJson.getMessage().getContext()!=null) {
						mTextViewstudentconten.setText("评价："+fromJson.getMessage().getContext());
					}
					break;
				case 0:
					
					break;
				}
			}else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 订单信息查询
	 * 方法：POST
	 * 请求地址：Coach/YYDriverInfo
	 * 传入参数：pointNum（订单号）
	 */
	class DriveInfo extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			
			String resultStr=null;
			HttpClient client=new DefaultHttpClient();
			// Sends only the pointNum form field, with no sign or token header.
			HttpPost pot=new HttpPost(params[0]);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			
			list.add(new BasicNameValuePair("pointNum", pointNum));//订单号 
			Log.d("pointNum", "pointNum="+pointNum);
			
			try {
				pot.setEntity(new UrlEncodedFormEntity(list,"utf-8"));
				HttpResponse response=client.execute(pot);
				
				if (response.getStatusLine().getStatusCode()==200) {
					HttpEntity entity=response.getEntity();
					byte[] bytes=EntityUtils.toByteArray(entity);
					resultStr=new String(bytes).trim();
					
					Log.d("Regist", resultStr);
					return resultStr;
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
			if (!TextUtils.isEmpty(result)) {
				
				Gson gson=new Gson();
				ResultMessage message = gson.fromJson(result,ResultMessage.class);
				switch (message.getFlag()) {
				case 1:
					
					// The message field holds a JSON string of its own, which is parsed a second
					// time into the order details.
					MSDriverInfoMessage fromJson = gson.fromJson(message.getMessage(),MSDriverInfoMessage.class);
					
					fromJson.getCoachState();//接单状态
					fromJson.getHeadIame();//头像
					fromJson.getDriverCost();//支出费用
					fromJson.getPointNum();//订单号
					fromJson.getStudentid();//一个学员编号
					fromJson.getCarModel();//车辆型号
					
					mTextViewpracSub.setText("练习科目："+fromJson.getPracSub());//学员的科目
					mTextViewisPrice.setText("是否加价："+fromJson.getIsPrice());//加不加价
					mTextViewneedSelect.setText("练习需求："+fromJson.getNeedSelect());//练习要求
					mTextViewdriverTime.setText("发布时间："+fromJson.getDriverTime());//时间要求
					mTextViewstudentName.setText("学员名："+fromJson.getStudentName());//学员名字
					mTextViewstudentPhone.setText("手机："+fromJson.getStudentPhone());//学员手机
					
					mTextViewdriverTime.setText("学车时长："+fromJson.getDriverTime()+"小时");
					BitmapUtils bitmapUtils=new BitmapUtils(mContext);
					// Image URL is the base path plus "up/" plus the returned head-image name.
					bitmapUtils.display(mImageView2Headimg, Path+"up/"+fromJson.getHeadIame());
					
					// Saves the student id that the student-layout click forwards.
					StudentNum=fromJson.getStudentid();
					break;
				case 0:
					
					break;
				}
				
				
			}else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void ReadSDToken() {
		Token = mPreferences.getString("Token", "");//读取用户登陆成功后的Token
	}
	/*
	 * 返回键直接关闭当前页面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes the page; repeats and other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
