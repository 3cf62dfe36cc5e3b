package com.galdera.drivingcoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class CoachInformation_Activity extends Activity {
	Context mContext;
	ImageView mImageView_left;
	TextView mTextView1;
	TextView mTextView2;
	TextView mTextView3;
	TextView mTextView4;
	TextView mTextView5;
	TextView mTextView6;
	TextView mTextView7;

	// 取值
	private String stringExtra;
	private String stringExtra2;
	private String stringExtra3;
	private String stringExtra4;
	private String stringExtra5;
	private String stringExtra6;
	private String stringExtra7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_coach_information_);
		mContext = this;
		init();
	}

	private void init() {
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}

	/**
	 * 界面查找id
	 */
	private void initRootViewFind() {
		mImageView_left = (ImageView) findViewById(R.id.CoachInformation_left_imgageView01);
		mTextView1 = (TextView) findViewById(R.id.CoachInformation_textView_name);
		mTextView2 = (TextView) findViewById(R.id.CoachInformation_textview_sex);
		mTextView3 = (TextView) findViewById(R.id.CoachInformation_textview_ID);
		mTextView4 = (TextView) findViewById(R.id.CoachInformation_textview_School);
		mTextView5 = (TextView) findViewById(R.id.CoachInformation_textview_model);
		mTextView6 = (TextView) findViewById(R.id.CoachInformation_textview_code);
		mTextView7 = (TextView) findViewById(R.id.CoachInformation_textview_address);

	}

	/**
	 * 界面初始化
	 */
	private void initRootViewData() {
		// 获取值
		Intent i = getIntent();

		stringExtra = i.getStringExtra("identityCard");
		stringExtra2 = i.getStringExtra("coachName");
		stringExtra3 = i.getStringExtra("coachSex");
		stringExtra4 = i.getStringExtra("drivingSchool");
		stringExtra5 = i.getStringExtra("teachModels");
		stringExtra6 = i.getStringExtra("qualificationCode");
		stringExtra7 = i.getStringExtra("coachSite");

		//显示
		mTextView1.setText(stringExtra2);
		mTextView2.setText(stringExtra3);
		mTextView3.setText(stringExtra);
		mTextView4.setText(stringExtra4);
		mTextView5.setText(stringExtra5);
		mTextView6.setText(stringExtra6);
		mTextView7.setText(stringExtra7);

	}

	/**
	 * 注册点击事件
	 */
	private void initRootViewEvent() {
		mImageView_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, AconntInFromationActivity.class);
				startActivity(i);
				finish();
			}
		});
	}

	// 点击返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent i = new Intent(mContext, AconntInFromationActivity.class);
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
