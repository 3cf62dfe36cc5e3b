/*
 * Drives the home tabs, the booking list, booking details and a student's details through the real
 * screens, against the stub server AppTest starts seeded with DATA. Each test enters through
 * home(), which logs in as coach 1, then taps real buttons. It checks both what the screen shows
 * and what the server stored. row() forces a layout so list rows exist before they are read, and
 * waitFor() advances the looper clock so delayed work runs.
 */
package com.galdera.drivingcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.TabHost.MyMainActivity;
import com.galdera.drivingcoach.TabHost.OrderActivity;
import com.galdera.drivingcoach.TabHost.SchedulingActivity;
import com.galdera.drivingcoach.TabHost.TodayTaskActivity;
import com.galdera.drivingcoach.Utils.xlistview.XListView;
import com.galdera.drivingcoach.entity.BadgeView;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Home tabs, the students' booking requests (list, details, accept, decline) and a student's details. */
public class BookingTest extends AppTest {

	/**
	 * Only bookings 101 and 102 are both coach 1's and 预约中: 103 is already 订单生效 and 104 belongs to
	 * coach 2. That is why the badge reads 2 and the list starts with two rows. Gson's JsonParser
	 * accepts the single quotes.
	 */
	static final String DATA = "{'coaches':[{'coachId':'1','coachName':'王建国','cellPhone':'13800000001',"
			+ "'Password':'e14fcd72fc01736928c70c08a0328de5','state':'已开通','token':'t1'},"
			+ "{'coachId':'2','cellPhone':'13800000002','Password':'x','state':'已开通','token':'t2'}],"
			+ "'students':[{'StudentId':'11','StudentName':'张三','StudentTell':'13900000011','Sex':'男',"
			+ "'StudentSex':'男','IdentityCard':'420100199001011234','TeachModels':'C1','CoachId':'1'},"
			+ "{'StudentId':'12','StudentName':'李四','StudentTell':'13900000012','Sex':'女','CoachId':'1'}],"
			+ "'bookings':[" + booking("101", "1", "11", "2026-12-20T09:30:00", "科目二", "预约中", "倒车入库", "10")
			+ "," + booking("102", "1", "12", "2026-12-21T14:00:00", "科目三", "预约中", "", "")
			+ "," + booking("103", "1", "11", "2026-12-19T08:00:00", "科目二", "订单生效", "", "")
			+ "," + booking("104", "2", "12", "2026-12-19T08:00:00", "科目二", "预约中", "", "")
			+ "],'teachRecords':[{'ApplyNo':'90','StudentId':'11','CoachId':'1','CoachName':'王建国',"
			+ "'Context':'坡道起步','UpdateDt':'2026-11-02T10:00:00','SubjectType':'科目二'},"
			+ "{'ApplyNo':'91','StudentId':'11','CoachId':'1','CoachName':'王建国','Context':'侧方停车',"
			+ "'UpdateDt':'2026-12-05T15:00:00','SubjectType':'科目二'}]}";

	/**
	 * Builds one booking row with HowHour fixed at 2.0, DriveState at 未完成 and CountMoney at 200.
	 * Arguments are pasted in unescaped, so none may contain a single quote.
	 */
	static String booking(String no, String coach, String student, String time, String subject, String state,
			String demand, String tip) {
		return "{'ApplyNo':'" + no + "','CoachId':'" + coach + "','StudentId':'" + student + "','ApplyDateTime':'"
				+ time + "','SubjectType':'" + subject + "','HowHour':'2.0','ApplyState':'" + state
				+ "','DriveState':'未完成','Demand':'" + demand + "','Tip':'" + tip + "','CountMoney':'200'}";
	}

	/** Logs in as coach 1 and brings up HomeActivity as the login screen starts it. */
	HomeActivity home() throws Exception {
		startServer(DATA);
		// next() asserts that the login screen's last started activity is HomeActivity and builds
		// it from that intent; idle() then runs the work its startup posted to the main looper.
		HomeActivity home = next(login("13800000001", "123456"), HomeActivity.class);
		idle();
		return home;
	}

	@Test
	public void homeOpensFourTabsSwitchedByRadioButtonsWithBadgeOfWaitingBookings() throws Exception {
		HomeActivity home = home();
		TabHost tabs = home.getTabHost();
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof TodayTaskActivity);
		int[] buttons = { R.id.yuyue, R.id.paiban, R.id.shouru, R.id.renwu };
		String[] labels = { "预约", "排班", "我的", "任务" };
		Class<?>[] screens = { OrderActivity.class, SchedulingActivity.class, MyMainActivity.class,
				TodayTaskActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(labels[i], ((RadioButton) home.findViewById(buttons[i])).getText().toString());
			assertEquals(screens[i], tab(home, buttons[i]).getClass());
			// Buttons in this order land on tabs 1, 2, 3 and 0. The last, 任务 (i = 3), expects (3 +
			// 1) % 4 = 0, the TodayTaskActivity tab that home opened on.
			assertEquals((i + 1) % 4, tabs.getCurrentTab());
		}
		// The badge is the only child of the 预约 button's layout, and its 2 counts bookings 101 and
		// 102.
		LinearLayout yuyue = home.findViewById(R.id.tabhost_linearlayout_yuyue);
		assertEquals(1, yuyue.getChildCount());
		BadgeView badge = (BadgeView) yuyue.getChildAt(0);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	/** Opens the 预约 tab by its radio button. */
	OrderActivity bookings(HomeActivity home) {
		return tab(home, R.id.yuyue);
	}

	/** The list's row at this adapter position (the pull header is position 0), laid out on a 480x800 screen. */
	static View row(ListView list, int position) {
		// A list has no child views until it is measured and laid out; a fixed 480x800 pass
		// creates them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Child indexes count from the first visible position, so on an XListView position 1 is
		// the first booking below the header.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	String state(String applyNo) {
		// Reads ApplyState from the server's stored row, so checks see what the app sent rather
		// than what it shows.
		return StubServer.str(server.find("bookings", "ApplyNo", applyNo), "ApplyState");
	}

	static void waitFor(long millis) {
		// Advances the main looper's fake clock, running every task posted with a delay up to that
		// point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void bookingsTabListsWaitingOnesAcceptsDeclinesAndReloadsOnPull() throws Exception {
		OrderActivity order = bookings(home());
		XListView list = order.findViewById(R.id.Order_listView1);
		assertEquals(2, list.getmTotalItemCount());
		assertEquals(View.INVISIBLE, order.findViewById(R.id.wujilu).getVisibility());
		View first = row(list, 1);
		// The first line is the subject, a bar, the student's name, then ApplyDateTime as
		// month-day hour:minute.
		assertEquals("科目二|张三 12-20 09:30", text(first, R.id.Order_train_item_prasub));
		assertEquals("倒车入库 加价：10元", text(first, R.id.Order_train_item_distance));
		assertEquals("科目三|李四 12-21 14:00", text(row(list, 2), R.id.Order_train_item_prasub));
		// Booking 102's Demand and Tip are empty, so its second line starts with the joining space
		// and the tip reads 0.
		assertEquals(" 加价：0元", text(row(list, 2), R.id.Order_train_item_distance));

		first.findViewById(R.id.Order_train_item_agree).performClick();
		idle();
		assertEquals("成功", toast());
		assertEquals("订单生效", state("101"));
		// Accepting changes the server at once, but the row leaves the list only after the
		// 2-second wait lets the delayed update run.
		waitFor(2000);
		assertEquals(1, list.getmTotalItemCount());
		View left = row(list, 1);
		assertEquals("科目三|李四 12-21 14:00", text(left, R.id.Order_train_item_prasub));

		left.findViewById(R.id.Order_train_item_sorry).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定您的选择？", shadowOf(confirm).getMessage().toString());
		// Declining asks first; the server changes only after the positive button.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("取消成功", toast());
		assertEquals("订单失效", state("102"));
		waitFor(2000);
		assertEquals(0, list.getmTotalItemCount());

		// Added straight to the server, so only a reload can bring booking 105 into the list.
		server.list("bookings").add(JsonParser.parseString(
				booking("105", "1", "11", "2026-12-22T10:00:00", "科目三", "预约中", "夜间", "5")));
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to 400 with the list at its top. MOVE adds (400 - 10) / 1.8 = 216
		// pixels, truncated, to the header's visible height. UP finds the header past its height
		// and calls onRefresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(2000);
		assertEquals(1, list.getmTotalItemCount());
		assertEquals("科目三|张三 12-22 10:00", text(row(list, 1), R.id.Order_train_item_prasub));
	}

	/** Taps the list's row at this adapter position and brings up the booking details it opens. */
	static OrderDetailsMainActivity details(OrderActivity order, int position) {
		XListView list = order.findViewById(R.id.Order_listView1);
		// The position goes in as counted by the list, header included, so position 1 is booking
		// 101.
		list.performItemClick(row(list, position), position, position);
		OrderDetailsMainActivity details = next(order, OrderDetailsMainActivity.class);
		idle();
		return details;
	}

	@Test
	public void rowOpensBookingDetailsWhoseButtonsAcceptAndDecline() throws Exception {
		OrderActivity order = bookings(home());
		OrderDetailsMainActivity details = details(order, 1);
		View screen = details.getWindow().getDecorView();
		assertEquals("练习科目：科目二", text(screen, R.id.Order_Detaile_pracSub));
		assertEquals("学车时长：2.0小时", text(screen, R.id.Order_Detaile_driverTime));
		assertEquals("手    机：13900000011", text(screen, R.id.Order_Detaile_studentPhone));
		assertEquals("加        价：10元", text(screen, R.id.Order_Detaile_isPrice));
		assertEquals("练习需求：倒车入库", text(screen, R.id.Order_Detaile_needSelect));
		assertEquals("学员名：张三", text(screen, R.id.Order_Detaile_studentName));
		assertEquals("练车时间：12-20 09:30", text(screen, R.id.Order_Detaile_pointTime));

		details.findViewById(R.id.Order_Detaile_imageView_Agree).performClick();
		idle();
		assertEquals("预约成功", toast());
		assertEquals("订单生效", state("101"));
		// Accepting from details starts HomeActivity and finishes the details screen.
		assertEquals(HomeActivity.class.getName(),
				shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertTrue(details.isFinishing());

		details = details(order, 2);
		assertEquals("学员名：李四", text(details.getWindow().getDecorView(), R.id.Order_Detaile_studentName));
		details.findViewById(R.id.Order_Detaile_imageView_Sorry).performClick();
		idle();
		assertEquals("取消预约", toast());
		assertEquals("订单失效", state("102"));
		assertEquals("教练员因", StubServer.str(server.find("bookings", "ApplyNo", "102"), "CancelMessage"));
		assertTrue(details.isFinishing());
	}

	@Test
	public void acceptingACancelledBookingIsRefusedAndABadTokenAsksToLogInAgain() throws Exception {
		OrderActivity order = bookings(home());
		XListView list = order.findViewById(R.id.Order_listView1);
		// The server now holds 101 as 订单失效 while the list still offers it; the accept is refused
		// with a toast, and nothing changes.
		server.find("bookings", "ApplyNo", "101").addProperty("ApplyState", "订单失效");
		row(list, 1).findViewById(R.id.Order_train_item_agree).performClick();
		idle();
		assertEquals("该时间点已取消", toast());
		assertEquals("订单失效", state("101"));

		// Coach 1's stored token no longer matches the one the app logged in with, so the next
		// accept gets the relogin dialog and changes nothing.
		server.find("coaches", "coachId", "1").addProperty("token", "renewed");
		row(list, 2).findViewById(R.id.Order_train_item_agree).performClick();
		idle();
		AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("账号异常，请重新登录", shadowOf(relogin).getMessage().toString());
		relogin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(order).getNextStartedActivity().getComponent().getClassName());
		assertTrue(order.isFinishing());
		assertEquals("预约中", state("102"));
	}

	@Test
	public void detailsIconShowsTheStudentWithTeachingRecordsAndCallsAfterConfirming() throws Exception {
		OrderDetailsMainActivity details = details(bookings(home()), 1);
		// Order_Detaile_xiangqing opens the details of the booking's student, 11.
		details.findViewById(R.id.Order_Detaile_xiangqing).performClick();
		StudentInformationActivity student = next(details, StudentInformationActivity.class);
		idle();
		View screen = student.getWindow().getDecorView();
		assertEquals("张三", text(screen, R.id.StudentInformation_name));
		assertEquals("男", text(screen, R.id.StudentInformation_sex));
		assertEquals("420100199001011234", text(screen, R.id.StudentInformation_ID));
		assertEquals("C1", text(screen, R.id.StudentInformation_model));
		ListView records = student.findViewById(R.id.StudentInformation_listView1);
		// Both of student 11's teaching records are listed.
		assertEquals(2, records.getCount());
		// This list has no header, so position 0 is its first row: the record with the later
		// UpdateDt, since records come newest first.
		View newest = row(records, 0);
		assertEquals("侧方停车", text(newest, R.id.studentinformation_item_neiyong));
		assertEquals("王建国", text(newest, R.id.studentinformation_item_shichang));
		// Only the date part of UpdateDt is shown.
		assertEquals("2026-12-05", text(newest, R.id.studentinformation_item_shijian));
		assertEquals("科目二", text(newest, R.id.studentinformation_item_kemu));
		assertEquals("坡道起步", text(row(records, 1), R.id.studentinformation_item_neiyong));

		// Calling first asks for confirmation, showing the student's StudentTell; only the
		// positive button starts the call.
		student.findViewById(R.id.StudentInformation_call).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否呼叫:13900000011", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = shadowOf(student).getNextStartedActivity();
		// ACTION_CALL places the call directly, with the number as a tel: URI.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000011", dial.getDataString());
	}
}
