/*
 * Submits a request to end driving for the order named by the "applyid" extra, with a reason typed
 * by the coach. onCreate reads the extra and the stored token, then registers the handlers: the
 * back image closes the screen, and the submit button checks that the reason is not empty before
 * running CommitFinish. CommitFinish POSTs applyNo and context as a UTF-8 form with a "token"
 * header and a "sign" header. The sign header is an RSA encryption, using LoginKey's key, of the
 * coach id, the current time in seconds and the fixed "coach" and "ApplyFinishDrive" parts. The
 * server's message is always shown, and the screen closes only when the flag is 1.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ApplyFinishDriveActivity extends Activity {
	
	/**
	 * Endpoint for the finish-drive request, built from the shared base URL.
	 */
	private String Path = Webutils.NEW_WEB_URL + "coach/ApplyFinishDrive";

	private ImageView img_back;// 返回
	private EditText edit_content;// 申请结驾理由
	private Button btn_go;// 提交申请

	//申请学员订单号码
	private String applyid="";
	//Token
	private String Token="";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.applyfinish_activity);
		
		// Null when the starting Intent has no "applyid" extra, which replaces the empty default.
		applyid = getIntent().getStringExtra("applyid");
		
		SharedPreferences sp = getSharedPreferences("Token",Activity.MODE_PRIVATE);
		// Falls back to an empty string when no token has been saved; the header is still sent.
		Token = sp.getString("Token", "");

		img_back = (ImageView) findViewById(R.id.img_back);
		edit_content = (EditText) findViewById(R.id.edit_content);
		btn_go = (Button) findViewById(R.id.btn_go);
		// 返回
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 提交申请
		btn_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only empty text is rejected, so a reason made only of spaces passes.
				if (TextUtils.isEmpty(edit_content.getText())) {
					Toast.makeText(ApplyFinishDriveActivity.this, "请填写申请理由", Toast.LENGTH_LONG)
							.show();
				} else {
					// 提交申请理由
					CommitFinish mFinish = new CommitFinish();
					// A fresh task is made on each tap, because an AsyncTask instance can be
					// executed only once.
					mFinish.execute(Path,null,null );
				}

			}
		});

	}
	
	class CommitFinish extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params) {
			
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("applyNo", applyid));
			// The reason is read when the request is built, not when the button was tapped.
			parms.add(new BasicNameValuePair("context", edit_content.getText().toString()));
			
			HttpPost mHttpPost = new HttpPost(params[0]);
			mHttpPost.addHeader("token", Token);
				 
				Date now  = new Date(System.currentTimeMillis());
				Long time = now.getTime();
				// Converts milliseconds to whole seconds; for example 12345678 ms becomes 12345.
				time = time/1000;
                String signstr = LoginKey.getCoachId() + ":" + time + ":" + "coach" + ":" + "ApplyFinishDrive";
				try {
					 // If encryption throws, the request still goes out, but without a sign
					 // header.
					 String key = RSAUtils.EncryptAsDoNet(signstr,LoginKey.getKey());
					 mHttpPost.addHeader("sign", key);
				} catch (Exception e) {
					e.printStackTrace();
				}
			HttpClient mHttpClient = new DefaultHttpClient();
			try {

				// UTF-8 encoding keeps non-ASCII reason text intact in the form body.
				mHttpPost.setEntity(new UrlEncodedFormEntity(parms, "utf-8"));
				HttpResponse response = mHttpClient.execute(mHttpPost);
				int code = response.getStatusLine().getStatusCode();
				// A non-200 status returns null, which leads to the network error toast.
				if (code == 200) {
					HttpEntity entity = response.getEntity();
					byte[] data = EntityUtils.toByteArray(entity);
					String conent = new String(data).trim();
					Log.d("Regist", conent);
					return conent;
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
		protected void onPostExecute(String result) {
			 if(!TextUtils.isEmpty(result)){
		    	  Gson mGson = new  Gson(); 
		    	  // Parsed directly with Gson here, not through JsonReply.
		    	  ResultMessage message = mGson.fromJson(result, ResultMessage.class);
		    	  // The server message is shown whatever the flag is.
		    	  Toast.makeText(ApplyFinishDriveActivity.this, message.getMessage(), Toast.LENGTH_LONG).show();
		    	  if(message.getFlag()==1){
		    		  // Closes only on success, so the coach can edit the reason and resend after
		    		  // a failure.
		    		  ApplyFinishDriveActivity.this.finish();
		    	  }
		      }
		      else{
		    	  Toast.makeText(ApplyFinishDriveActivity.this, "网络错误", Toast.LENGTH_LONG).show();
		      }
		}
		
	}
	
	
	
}
