/*
 * Lets a coach type up to 100 characters of feedback and post it with the stored token. A
 * TextWatcher keeps a remaining-count label current and cuts input that passes the limit. The
 * submit button refuses empty text, reads the token from the "Token" preferences, and starts
 * FeedBackData, which posts Token and feedback form fields. A flag of 1 returns to
 * SystemMesActivity, and the back arrow and back key go there too.
 */
package com.galdera.drivingcoach;

import com.galdera.drivingcoach.Utils.Webutils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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

public class FeedBackActivity extends Activity {

	ImageView mImageViewLeft;
	TextView mTextViewSubmit;
	EditText mEditTextContent;
	Context mContext;
	
	int i=0;
	String Path=Webutils.WEB_URL;
	String FeedBackPath="Coach/jiaofank";
	
	String Token="";
	SharedPreferences mPreferences;
	SharedPreferences.Editor mEditor;
	
	/**
	 * Set in onTextChanged, which runs before afterTextChanged, so it holds the new text when the
	 * length check reads it.
	 */
	private CharSequence temp;  //监听前的文本  
	/**
	 * Limit used both for the counter label and for the trimming check.
	 */
	int num = 100;//只能输入100个字
	private int selectionStart;  
	private int selectionEnd; 
	TextView mTextViewFont;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_back);
		mContext=this;
		
		// Set before init so that the submit handler can read the token.
		mPreferences=getSharedPreferences("Token", MODE_PRIVATE);
		
		init();
	}
	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}
	private void initRootViewFind() {
		mImageViewLeft=(ImageView)findViewById(R.id.FeetBack_left_imgageView01);
		mTextViewSubmit=(TextView)findViewById(R.id.FeetBack_out_textView2);
		mEditTextContent=(EditText)findViewById(R.id.FeetBack_editText1);
		mTextViewFont=(TextView)findViewById(R.id.FeetBack_textView2);
	}
	private void initRootViewData() {
		
	}
	private void initRootViewEvent() {
		mImageViewLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,SystemMesActivity.class);
				startActivity(intent);
				finish();
			}
		});
		mTextViewSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a zero-length entry is refused; text made of spaces is sent.
				if (!TextUtils.isEmpty(mEditTextContent.getText().toString())) {
					ReadSDToken();
					FeedBackData feedbackdata=new FeedBackData();
					// Only params[0] is read by doInBackground; the two nulls are ignored.
					feedbackdata.execute(new String[]{Path+FeedBackPath,null,null});
				}else {
					Toast.makeText(mContext, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;  
				Log.d("dd", "onTextChanged:"+s+"-"+start+"-"+before+"-"+count);
			}
			/*
			 * 编辑框的内容发生改变之前的回调方法
			 */
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.d("dd", "beforeTextChanged:"+s+"-"+start+"-"+count+"-"+after);
			}
			/*
			 * 编辑框的内容改变之后的回调方法：更新剩余字数并限制长度
			 */
			
			public void afterTextChanged(Editable s) {
				Log.d("dd", "afterTextChanged:"+s);
				/** 剩余可输入的字数 **/
				int leftnum=num-s.length();
				mTextViewFont.setText(leftnum+"/"+num);
				
				selectionStart = mEditTextContent.getSelectionStart();  
	            selectionEnd = mEditTextContent.getSelectionEnd();  
	            // Over the limit, the character just before the cursor is deleted, then the text
	            // is set back and the cursor moved to the position saved before the deletion.
	            if (temp.length() > num) {     //利用备份的temp
	                s.delete(selectionStart-1, selectionEnd);  //当超过100个时 删除一个
	                int tempSelection = selectionStart;  
	                // setText fires the watcher again with the shortened text; at 100 characters
	                // the check is false, so it does not loop.
	                mEditTextContent.setText(s);  
	                mEditTextContent.setSelection(tempSelection);//恢复光标位置
	            }

			}
		});
	}
	
	private void ReadSDToken() {
		Token = mPreferences.getString("Token", "");//读取用户登陆成功后的Token
	}
	/*
	 * 返回键回到系统消息页面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent=new Intent(mContext,SystemMesActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 功能：反馈
	 * URL地址：Coach/jiaofank
	 * 请求方式：Post
	 * 请求参数：Token（标识码）、feedback（反馈内容）
	 */
	class FeedBackData extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			
			String resultStr=null;
			HttpClient client=new DefaultHttpClient();
			HttpPost pot=new HttpPost(params[0]);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			
			// Token comes from ReadSDToken in the submit handler and is "" if none was stored.
			list.add(new BasicNameValuePair("Token", Token));//标识码
			// Reads the edit box at send time, so edits made after tapping submit can still be
			// included.
			list.add(new BasicNameValuePair("feedback", mEditTextContent.getText().toString()));//反馈内容
			
			Log.d("tag", mEditTextContent.getText().toString());
			
			try {
				pot.setEntity(new UrlEncodedFormEntity(list,"utf-8"));
				HttpResponse response=client.execute(pot);
				
				// Any status other than 200, and any caught exception, returns null, which
				// onPostExecute shows as the network toast.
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
				ResultMessage fromJson = JsonReply.parse(mContext, gson, result, ResultMessage.class);
				// A null from JsonReply.parse ends handling here with no further toast.
				if (fromJson == null) {
					return;
				}
				// Flag 1 toasts, opens SystemMesActivity and closes this page; 0 only logs, and
				// other flags do nothing.
				switch (fromJson.getFlag()) {
				case 1:
					
					Toast.makeText(mContext, "反馈成功", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(mContext,SystemMesActivity.class);
					startActivity(intent);
					finish();
					
					break;
				case 0:
					Log.d("tag", "000000000");
					break;
				}
				
			}else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
