/*
 * Displays, read-only, a coach profile that is passed in as seven string extras on the starting
 * Intent. init finds the views, copies the extras into fields and into their TextViews, and then
 * wires the back image. Both the back image and the Back key open AconntInFromationActivity and
 * finish this screen.
 */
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
	private String identityCard;
	private String coachName;
	private String coachSex;
	private String drivingSchool;
	private String teachModels;
	private String qualificationCode;
	private String coachSite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_coach_information_);
		mContext = this;
		init();
	}

	private void init() {
		// Finding the views comes first, because initRootViewData writes into them and
		// initRootViewEvent attaches a listener to mImageView_left.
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

		// A missing extra gives null, and setText then shows empty text.
		identityCard = i.getStringExtra("identityCard");
		coachName = i.getStringExtra("coachName");
		coachSex = i.getStringExtra("coachSex");
		drivingSchool = i.getStringExtra("drivingSchool");
		teachModels = i.getStringExtra("teachModels");
		qualificationCode = i.getStringExtra("qualificationCode");
		coachSite = i.getStringExtra("coachSite");

		//显示
		mTextView1.setText(coachName);
		// The view numbers do not follow the field order: identityCard goes into mTextView3, the
		// ID view, and coachSex goes into mTextView2.
		mTextView2.setText(coachSex);
		mTextView3.setText(identityCard);
		mTextView4.setText(drivingSchool);
		mTextView5.setText(teachModels);
		mTextView6.setText(qualificationCode);
		mTextView7.setText(coachSite);

	}

	/**
	 * 注册点击事件
	 */
	private void initRootViewEvent() {
		mImageView_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Explicitly opens AconntInFromationActivity and finishes, matching the Back key
				// handling.
				Intent i = new Intent(mContext, AconntInFromationActivity.class);
				startActivity(i);
				finish();
			}
		});
	}

	// 点击返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held Back key act only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent i = new Intent(mContext, AconntInFromationActivity.class);
			startActivity(i);
			finish();
			// Returning true consumes the key, so the default Back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
