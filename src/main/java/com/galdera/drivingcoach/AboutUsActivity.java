/*
 * Shows an "about us" text fetched from the server, and returns to SystemMesActivity when the left
 * image or the Back key is pressed. onCreate sets up the window and then calls init, which finds
 * the views, starts the AboutUSData request and registers the click handler, in that order.
 * AboutUSData sends a GET to Path + AboutPath off the UI thread and returns the trimmed body only
 * on HTTP 200, otherwise null. Its onPostExecute parses the body into a ResultMessage; when the
 * flag is 1 it turns the HTML message into plain text and displays it, and an empty result shows a
 * network error toast.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdera.drivingcoach.Utils.JsonReply;
import com.galdera.drivingcoach.entity.ResultMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity{

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the orientation so that turning the device does not rotate the screen.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		// Stored before init because the task and the click listener both use mContext.
		mContext = this;
		init();
	}
	Context mContext;
	ImageView mImageViewleft;
	
	/**
	 * 关于我们
	 */
	TextView mTextViewAboutUS;
	
	String Path = Webutils.NEW_WEB_URL;
	/**
	 * The request URL is Path followed directly by this segment, with no separator inserted
	 * between them.
	 */
	String AboutPath = "anyone/CoachAboutAs";
	/**
	 * The views must be found first, because the data step's task later writes to mTextViewAboutUS
	 * and the event step attaches a listener to mImageViewleft.
	 */
	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}
	private void initRootViewFind() {
		mImageViewleft = (ImageView) findViewById(R.id.AboutUs_left_imgageView01);
		mTextViewAboutUS = (TextView)findViewById(R.id.AboutUs_textView2);
	}
	private void initRootViewData() {
		// 获取关于我们
				AboutUSData mAboutUSData = new AboutUSData();
				// Only params[0] is read by doInBackground, so the two nulls have no effect.
				mAboutUSData.execute(Path + AboutPath, null, null);
	
	}
	/**
	 * 注册点击事件
	 */
	private void initRootViewEvent() {
				mImageViewleft.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Explicitly reopens SystemMesActivity and finishes, the same as the Back
						// key handler in onKeyDown.
						Intent i = new Intent(mContext, SystemMesActivity.class);
						startActivity(i); 
						finish();
					}
				});
	}

	/**
	 * 关于我们
	 */
	class AboutUSData extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// A new client is made for each request, and the finally block shuts down its
			// connection manager on every path.
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet(params[0]);
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			try {
				HttpResponse response = mHttpClient.execute(mHttpGet);
				int code = response.getStatusLine().getStatusCode();
				// Any other status falls through to return null, which onPostExecute reports as a
				// network error.
				if (code == 200) {
					HttpEntity entity = response.getEntity();
					byte[] data = EntityUtils.toByteArray(entity);
					// Decodes the bytes with the platform default charset.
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
			if (!TextUtils.isEmpty(result)) {
				Gson mGson = new Gson();
				ResultMessage message = JsonReply.parse(mContext, mGson, result, ResultMessage.class);
				// A null from JsonReply.parse ends the method silently, with no toast.
				if (message == null) {
					return;
				}
				if (message.getFlag() == 1) {
					// fromHtml decodes tags and entities, and the replacements below clean up what
					// is left in the decoded text; for example "a&amp;nbsp;b" decodes to
					// "a&nbsp;b" and then becomes "a b".
					Spanned charSequence = Html.fromHtml(message.getMessage());// 获取到的是带HTML标签的文本
					String afterReplace="";
				    if(charSequence.toString()!=null)
				    {
				    	Pattern pattern = Pattern.compile("&nbsp;");
					     Matcher matcher = pattern.matcher(charSequence.toString());
					     afterReplace = matcher.replaceAll(" ");//用空格替换&nbsp
				     
				    }
				     if(afterReplace!=null)
				     {
				    	// Literal match, so only a bare "<span>" with no attributes is removed.
				    	Pattern pattern = Pattern.compile("<span>");
					     Matcher matcher = pattern.matcher(afterReplace);
					     afterReplace  = matcher.replaceAll("");
				     }
				     if(afterReplace!=null)
				     {
				    	 Pattern pattern = Pattern.compile("</span>");
					     Matcher matcher = pattern.matcher(afterReplace);
					     afterReplace  = matcher.replaceAll("");
				     }
				    
				     // Only flag 1 changes the text; any other flag leaves the view as it was.
				     mTextViewAboutUS.setText(afterReplace); 
					
				} else if (message.getFlag() == 2) {

				}
			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held Back key act only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent i = new Intent(mContext, SystemMesActivity.class);
			startActivity(i); 
			finish();
			// Returning true consumes the key, so the default Back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
