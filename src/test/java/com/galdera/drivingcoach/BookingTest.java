package com.galdera.drivingcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.TabHost.MyMainActivity;
import com.galdera.drivingcoach.TabHost.OrderActivity;
import com.galdera.drivingcoach.TabHost.SchedulingActivity;
import com.galdera.drivingcoach.TabHost.TodayTaskActivity;
import com.galdera.drivingcoach.entity.BadgeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;

/** Home tabs, the students' booking requests (list, details, accept, decline) and a student's details. */
public class BookingTest extends AppTest {

	static final String DATA = "{'coaches':[{'coachId':'1','coachName':'王建国','cellPhone':'13800000001',"
			+ "'Password':'e10adc3949ba59abbe56e057f20f883e','state':'已开通','token':'t1'},"
			+ "{'coachId':'2','cellPhone':'13800000002','Password':'x','state':'已开通','token':'t2'}],"
			+ "'students':[{'StudentId':'11','StudentName':'张三','StudentTell':'13900000011','Sex':'男',"
			+ "'StudentSex':'男','IdentityCard':'420100199001011234','TeachModels':'C1','CoachId':'1'},"
			+ "{'StudentId':'12','StudentName':'李四','StudentTell':'13900000012','Sex':'女','CoachId':'1'}],"
			+ "'bookings':[" + booking("101", "1", "11", "2026-12-20T09:30:00", "科目二", "预约中", "倒车入库", "10")
			+ "," + booking("102", "1", "12", "2026-12-21T14:00:00", "科目三", "预约中", "", "")
			+ "," + booking("103", "1", "11", "2026-12-19T08:00:00", "科目二", "订单生效", "", "")
			+ "," + booking("104", "2", "12", "2026-12-19T08:00:00", "科目二", "预约中", "", "")
			+ "]}";

	static String booking(String no, String coach, String student, String time, String subject, String state,
			String demand, String tip) {
		return "{'ApplyNo':'" + no + "','CoachId':'" + coach + "','StudentId':'" + student + "','ApplyDateTime':'"
				+ time + "','SubjectType':'" + subject + "','HowHour':'2','ApplyState':'" + state
				+ "','DriveState':'未完成','Demand':'" + demand + "','Tip':'" + tip + "','CountMoney':'200'}";
	}

	/** Logs in as coach 1 and brings up HomeActivity as the login screen starts it. */
	HomeActivity home() throws Exception {
		startServer(DATA);
		HomeActivity home = next(login("13800000001", "123456"), HomeActivity.class);
		idle();
		return home;
	}

	@Test
	public void homeOpensFourTabsSwitchedByRadioButtonsWithBadgeOfWaitingBookings() throws Exception {
		HomeActivity home = home();
		TabHost tabs = home.getTabHost();
		ShadowTabHost shadowTabs = shadowOf(tabs);
		String[] tags = { "tab01", "tab02", "tab03", "tab05" };
		Class<?>[] screens = { TodayTaskActivity.class, OrderActivity.class, SchedulingActivity.class,
				MyMainActivity.class };
		for (int i = 0; i < tags.length; i++) {
			Intent content = shadowOf(shadowTabs.getSpecByTag(tags[i])).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		assertEquals(0, tabs.getCurrentTab());
		int[] buttons = { R.id.yuyue, R.id.paiban, R.id.shouru, R.id.renwu };
		String[] labels = { "预约", "排班", "我的", "任务" };
		for (int i = 0; i < buttons.length; i++) {
			RadioButton b = home.findViewById(buttons[i]);
			assertEquals(labels[i], b.getText().toString());
			b.performClick();
			assertEquals((i + 1) % 4, tabs.getCurrentTab());
		}
		LinearLayout yuyue = home.findViewById(R.id.tabhost_linearlayout_yuyue);
		assertEquals(1, yuyue.getChildCount());
		BadgeView badge = (BadgeView) yuyue.getChildAt(0);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}
}
