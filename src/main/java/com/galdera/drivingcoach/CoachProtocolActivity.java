/*
 * Shows the coach registration agreement from a string resource in a window with no title bar; the
 * back image only finishes the activity.
 */
package com.galdera.drivingcoach;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 教练注册协议
 */
public class CoachProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come after requestWindowFeature, because Android throws if a window feature is
		// requested once content is set.
		setContentView(R.layout.activity_coach_protocol);
		((TextView) findViewById(R.id.CoachProtocol_Content)).setText(R.string.coach_protocol_content);
		((ImageView) findViewById(R.id.CoachProtocol_left_imgageView01)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
