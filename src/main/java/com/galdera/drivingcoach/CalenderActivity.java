/*
 * Shows a date picker that starts at today and, on the first date change, leaves with that date as
 * yyyy-MM-dd. LoginKey.getTiaoZhuang() picks the target: "alltask" sends the date to
 * AllTaskActivity as an extra, and any other value stores it in LoginKey and opens HomeActivity
 * with check 3.
 */
package com.galdera.drivingcoach;

import java.util.Calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.galdera.drivingcoach.TabHost.AllTaskActivity;
import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.Utils.LoginKey;

/**
 * 日历：选中一天后回到打开它的页面（全部任务或排班）。
 */
public class CalenderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calender);
		DatePicker picker = (DatePicker) findViewById(R.id.calendar_main);
		Calendar c = Calendar.getInstance();
		picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int month, int day) {
						// Ignores change events that come after finish() has already been called
						// for an earlier change.
						if (isFinishing()) {
							return;
						}
						// DatePicker months are zero-based, so year 7, month 0, day 9 becomes
						// "0007-01-09".
						String date = String.format("%04d-%02d-%02d", year,
								month + 1, day);
						Intent intent;
						if ("alltask".equals(LoginKey.getTiaoZhuang())) {
							intent = new Intent(CalenderActivity.this,
									AllTaskActivity.class);
							intent.putExtra("dateCalend", date);
						} else {
							LoginKey.setDate(date);
							intent = new Intent(CalenderActivity.this,
									HomeActivity.class);
							intent.putExtra("check", 3);
						}
						startActivity(intent);
						finish();
					}
				});
	}
}
