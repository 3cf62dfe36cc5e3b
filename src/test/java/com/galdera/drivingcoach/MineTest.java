/*
 * Tests the coach's "mine" tab against a stub server. data() builds the base JSON, and paid() adds
 * a paid booking with its payment before each test starts the server. The XListView helpers read
 * data rows past the header, and they fake pull-up and pull-down gestures with raw touch events
 * and main-looper time. dialog() and confirm() press the settings dialogs' positive button and
 * return the intent started as a result.
 */
package com.galdera.drivingcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.TabHost.IncomeActivity;
import com.galdera.drivingcoach.TabHost.MyMainActivity;
import com.galdera.drivingcoach.Utils.xlistview.XListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The 我的 tab: summary, income, my students, settings (version, about, feedback, call). */
public class MineTest extends AppTest {

	/**
	 * Both are fixed when the class loads. MONDAY is the Monday of the current Monday-to-Sunday
	 * week, so on a Sunday it lies six days back.
	 */
	private static final LocalDate TODAY = LocalDate.now();
	private static final LocalDate MONDAY = TODAY.with(DayOfWeek.MONDAY);

	/** Coach 1 (13800000001 / 123456) and coach 2, students 张三 (男) and 李四 (女) of coach 1. */
	private static JsonObject data() {
		return JsonParser.parseString("{\"coaches\":["
				+ "{\"coachId\":\"1\",\"coachName\":\"王建国\",\"cellPhone\":\"13800000001\","
				+ "\"Password\":\"e14fcd72fc01736928c70c08a0328de5\",\"coachImg\":\"\",\"state\":\"已开通\"},"
				+ "{\"coachId\":\"2\",\"coachName\":\"李明\",\"cellPhone\":\"13800000002\","
				+ "\"Password\":\"e14fcd72fc01736928c70c08a0328de5\",\"coachImg\":\"\",\"state\":\"已开通\"}],"
				+ "\"students\":["
				+ "{\"StudentId\":\"11\",\"StudentName\":\"张三\",\"Sex\":\"男\",\"CoachId\":\"1\"},"
				+ "{\"StudentId\":\"12\",\"StudentName\":\"李四\",\"Sex\":\"女\",\"CoachId\":\"1\"}],"
				+ "\"about\":\"<h3>驾校教练助手</h3><p>预约&nbsp;与<b>收入</b>管理</p>\","
				+ "\"version\":{\"Versionid\":\"1.0\",\"FileSize\":\"5M\","
				+ "\"DownloadAddress\":\"http://127.0.0.1:1530/up/app.apk\"}}").getAsJsonObject();
	}

	/** A paid lesson: booking applyNo of coachId's student, and its payment. */
	private static void paid(JsonObject data, int applyNo, String coachId, String studentId, LocalDateTime payDate,
			String money) {
		// Each booking is marked paid and finished; coachId decides whose income and students it
		// counts for.
		JsonObject b = new JsonObject();
		b.addProperty("ApplyNo", String.valueOf(applyNo));
		b.addProperty("CoachId", coachId);
		b.addProperty("StudentId", studentId);
		b.addProperty("SubjectType", "科目二");
		b.addProperty("HowHour", "2.0");
		b.addProperty("ApplyState", "已支付");
		b.addProperty("DriveState", "已完成");
		array(data, "bookings").add(b);
		JsonObject p = new JsonObject();
		p.addProperty("ApplyNo", String.valueOf(applyNo));
		// PayDate is written as an ISO local date-time, e.g. 08:05 today as "…T08:05:00", and the
		// amount stays a string.
		p.addProperty("PayDate", payDate.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
		p.addProperty("FinishPay", money);
		array(data, "payments").add(p);
	}

	private static JsonArray array(JsonObject data, String name) {
		// Creates the array on first use, so paid() works on data that has no bookings or payments
		// yet.
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** Logs in as coach 1 and taps the 我的 tab. */
	private static MyMainActivity mine() {
		// The tab with id shouru is the one that opens MyMainActivity.
		return tab(next(login("13800000001", "123456"), HomeActivity.class), R.id.shouru);
	}

	private static SystemMesActivity settings() {
		MyMainActivity mine = mine();
		mine.findViewById(R.id.img_shezhi).performClick();
		return next(mine, SystemMesActivity.class);
	}

	/** The data rows of an XListView (its header and footer left out). */
	private static View row(XListView list, int i) {
		ListAdapter a = list.getAdapter();
		// The adapter counts header views, so the header count is added to reach data row i.
		return a.getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** Scrolls to the end and drags the list up past the footer, then lets the delayed load run. */
	private static void pullUp(XListView list) {
		// Jumps to the second-to-last position and lets 100 ms of looper time pass before dragging
		// up from y 400 to 100.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(list, 400, 300, 100);
	}

	/** Drags the list down past the header from its top, then lets the delayed refresh run. */
	private static void pullDown(XListView list) {
		drag(list, 100, 200, 400);
	}

	private static void drag(XListView list, int from, int via, int to) {
		// All four events share one down time and are 10 ms apart. After the up event, two seconds
		// of looper time let the list's delayed load or refresh run before idle().
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, via, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, to, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		idle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Taps the row, then the dialog's button with this text; the intent the screen then started. */
	private static Intent confirm(SystemMesActivity settings, int row, String button) {
		settings.findViewById(row).performClick();
		idle();
		// The button label is checked before it is pressed, so a different dialog fails the test
		// rather than being confirmed.
		Button yes = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(button, yes.getText().toString());
		yes.performClick();
		idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void summaryShowsNameHeadYearIncomeAndStudentsThenMyStudentsOpenOne() throws Exception {
		JsonObject data = data();
		data.getAsJsonArray("coaches").get(0).getAsJsonObject().addProperty("coachImg", "head.png");
		// Coach 1 earns 120 today and 80.5 at the first instant of the year. The 1000 paid one
		// second before the year starts and coach 2's 300 are left out, giving 200.5.
		paid(data, 1, "1", "11", TODAY.atTime(8, 0), "120");
		paid(data, 2, "1", "12", TODAY.withDayOfYear(1).atStartOfDay(), "80.5");
		paid(data, 3, "1", "12", TODAY.withDayOfYear(1).minusDays(1).atTime(23, 59, 59), "1000");
		paid(data, 4, "2", "13", TODAY.atTime(9, 0), "300");
		// The first booking gets an ApplyDateTime, which the student list shows as that student's
		// last time.
		array(data, "bookings").get(0).getAsJsonObject().addProperty("ApplyDateTime", "2026-03-05T08:00:00");
		startServer(data.toString());
		// The uploaded head image is the app's own boy drawable, which is 16 pixels wide.
		server.putUpload("head.png", Files.readAllBytes(Paths.get("src/main/res/drawable/sex_boy.png")));

		MyMainActivity mine = mine();
		View screen = mine.getWindow().getDecorView();
		assertEquals("王建国", text(screen, R.id.txt_name));
		assertEquals("200.5元", text(screen, R.id.txt_shouru));
		assertEquals("2人", text(screen, R.id.txt_studentnum));
		ImageView head = (ImageView) mine.findViewById(R.id.img_head);
		// The head image arrives asynchronously, so this polls up to 100 times, 50 ms apart, until
		// a 16-pixel-wide bitmap is shown.
		for (int i = 0; i < 100 && !(head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 16); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(16, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

		mine.findViewById(R.id.lin_mystudent).performClick();
		MyStudnetActivity students = next(mine, MyStudnetActivity.class);
		idle();
		XListView list = (XListView) students.findViewById(R.id.MyStudent_listView1);
		assertEquals(2, list.getmTotalItemCount());
		View zhang = row(list, 0);
		assertEquals("张三", text(zhang, R.id.txt_name));
		assertEquals("2026-03-05", text(zhang, R.id.txt_lasttime));
		assertEquals(R.drawable.sex_boy, shadowOf(((ImageView) zhang.findViewById(R.id.img_sex)).getDrawable())
				.getCreatedFromResId());
		View li = row(list, 1);
		assertEquals("李四", text(li, R.id.txt_name));
		assertEquals(R.drawable.sex_girl, shadowOf(((ImageView) li.findViewById(R.id.img_sex)).getDrawable())
				.getCreatedFromResId());
		assertEquals(View.GONE, students.findViewById(R.id.wujilu).getVisibility());

		// The position includes the header and the id is the data index, so this opens the second
		// student, 12.
		list.performItemClick(li, list.getHeaderViewsCount() + 1, 1);
		assertEquals("12", next(students, StudentInformationActivity.class).getIntent().getStringExtra("StudentNum"));

		// a refresh that fails closes its dialog
		notFound("/api/coach/GetMyStudent");
		pullDown(list);
		spinnerGone("网络错误");
	}

	@Test
	public void incomeShowsYearTotalAndThreePagesLoadingMoreUpToTheLast() throws Exception {
		JsonObject data = data();
		// Twelve payments today at 08:01 through 08:12; even numbers go to student 12 and odd ones
		// to 11.
		for (int i = 1; i <= 12; i++) {
			paid(data, i, "1", i % 2 == 0 ? "12" : "11", TODAY.atTime(8, i), "100");
		}
		// Monday minus three days is the Friday of the week before. In early January that Friday
		// falls in the previous year, which is why the year total is either 1250.5 or 1200.
		LocalDate lastWeek = MONDAY.minusDays(3);
		paid(data, 20, "1", "11", lastWeek.atTime(9, 30), "50.5");
		startServer(data.toString());

		MyMainActivity mine = mine();
		mine.findViewById(R.id.lin_myshouru).performClick();
		ActivityController<IncomeActivity> screen = started(mine, IncomeActivity.class);
		IncomeActivity income = screen.get();
		idle();
		boolean lastWeekThisYear = lastWeek.getYear() == TODAY.getYear();
		assertEquals("总金额:" + (lastWeekThisYear ? "1250.5" : "1200") + "元", text(income.getWindow().getDecorView(),
				R.id.CoachInformation_out_yue));

		XListView week = (XListView) income.findViewById(R.id.income_tweek_fragment_listView1);
		// The first page holds 10 rows, newest first, so the top row is 08:12, paid by student 12.
		assertEquals(10, week.getmTotalItemCount());
		View first = row(week, 0);
		assertEquals("科目二/李四", text(first, R.id.income_tweek_name));
		assertEquals(TODAY + " 08:12:00", text(first, R.id.income_tweek_time));
		assertEquals("100元", text(first, R.id.income_tweek_momey));
		// The pull-up loads the remaining 2 rows. Because that page was short, the screen asks for
		// no more, and the 9 rows added next stay unseen.
		pullUp(week);
		assertEquals(12, week.getmTotalItemCount());
		assertEquals(TODAY + " 08:01:00", text(row(week, 11), R.id.income_tweek_time));
		for (int i = 1; i <= 9; i++) { // a 3rd page now, unknown to the screen
			paid(server.data(), 30 + i, "1", "11", TODAY.atTime(7, i), "100");
		}
		pullUp(week);
		assertEquals(12, week.getmTotalItemCount());

		income.findViewById(R.id.income_radio1).performClick();
		idle();
		// The payment from the week before is the only row on the second tab.
		XListView before = (XListView) income.findViewById(R.id.income_lweek_fragment_listView1);
		assertEquals(1, before.getmTotalItemCount());
		assertEquals("科目二/张三", text(row(before, 0), R.id.income_lweek_name));
		assertEquals(lastWeek + " 09:30:00", text(row(before, 0), R.id.income_lweek_time));
		assertEquals("50.5元", text(row(before, 0), R.id.income_lweek_momey));

		income.findViewById(R.id.income_radio2).performClick();
		idle();
		XListView year = (XListView) income.findViewById(R.id.income_history_fragment_listView1);
		assertEquals(10, year.getmTotalItemCount());
		// The year list also pages 10 at a time, so one pull-up gives 20 of the 21 or more
		// payments in this year.
		pullUp(year);
		assertEquals(20, year.getmTotalItemCount());

		// left and reopened: each list starts again from its first page
		screen.pause().stop().restart().start().resume();
		idle();
		assertEquals(10, year.getmTotalItemCount());
		assertEquals(TODAY + " 08:12:00", text(row(year, 0), R.id.income_history_time));
	}

	@Test
	public void incomeListWhoseFirstLoadFailedIsRefreshedLater() throws Exception {
		JsonObject data = data();
		paid(data, 1, "1", "11", TODAY.atTime(8, 0), "100");
		startServer(data.toString());
		MyMainActivity mine = mine();
		// The income endpoint fails before the screen opens, so the week list starts empty.
		notFound("/api/coach/GetMoneyList");
		mine.findViewById(R.id.lin_myshouru).performClick();
		IncomeActivity income = next(mine, IncomeActivity.class);
		idle();
		XListView week = (XListView) income.findViewById(R.id.income_tweek_fragment_listView1);
		pullDown(week); // fails again, with no list shown yet
		assertEquals("网络异常", toast());

		// A fresh server with the same data has no failing route, and the new login gives the app
		// a valid token.
		server.stop(); // the same data again, logged in anew
		startServer(data.toString());
		login("13800000001", "123456");
		pullDown(week);
		assertEquals(1, week.getmTotalItemCount());
	}

	@Test
	public void incomeWithAStaleTokenAsksToLogInAgain() throws Exception {
		startServer(data().toString());
		MyMainActivity mine = mine();
		// Changing the coach's token on the server makes the app's stored token stale for the next
		// income call.
		server.find("coaches", "coachId", "1").addProperty("token", "replaced-by-another-login");
		mine.findViewById(R.id.lin_myshouru).performClick();
		IncomeActivity income = next(mine, IncomeActivity.class);
		idle();
		assertEquals("token失效，请重新登录", toast());
		AlertDialog dialog = dialog();
		assertEquals("账号异常，请重新登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		next(income, LoginActivity.class);
		assertTrue(income.isFinishing());
	}

	@Test
	public void settingsComparesVersionOpensDownloadAndCalls() throws Exception {
		startServer(data().toString());
		SystemMesActivity settings = settings();

		// The server's version equals the app's, so no dialog is shown.
		settings.findViewById(R.id.System_layout_banbengengxin).performClick();
		idle();
		assertEquals("已经是最新版本", toast());

		// Raising the server's version makes the check show the update dialog, and its button
		// opens the download address.
		server.data().getAsJsonObject("version").addProperty("Versionid", "1.1");
		Intent download = confirm(settings, R.id.System_layout_banbengengxin, "立即更新");
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:1530/up/app.apk", download.getDataString());

		Intent call = confirm(settings, R.id.System_layout_call, "确定");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0000-1234567", call.getDataString());

		server.route("/Coach/banbenx", req -> StubServer.page("<html>502 Bad Gateway</html>"));
		settings.findViewById(R.id.System_layout_banbengengxin).performClick();
		idle();
		assertEquals("网络异常", toast());
	}

	@Test
	public void aboutShowsTheTextWithItsHtmlRemoved() throws Exception {
		startServer(data().toString());
		SystemMesActivity settings = settings();
		settings.findViewById(R.id.System_layout01).performClick();
		AboutUsActivity about = next(settings, AboutUsActivity.class);
		idle();
		String text = text(about.getWindow().getDecorView(), R.id.AboutUs_textView2);
		assertTrue(text, text.startsWith("驾校教练助手"));
		// The &nbsp; arrives as U+00A0, so it is turned into a plain space before the check.
		assertTrue(text, text.replace('\u00a0', ' ').contains("预约 与收入管理"));
		assertFalse(text, text.contains("<"));

		server.route("/api/anyone/CoachAboutAs", req -> StubServer.page("<html>502 Bad Gateway</html>"));
		Robolectric.buildActivity(AboutUsActivity.class).setup();
		idle();
		assertEquals("网络异常", toast());
	}

	@Test
	public void feedbackCountsCharactersAndIsStoredOnTheServer() throws Exception {
		startServer(data().toString());
		SystemMesActivity settings = settings();
		settings.findViewById(R.id.System_layout02).performClick();
		FeedBackActivity feedback = next(settings, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.FeetBack_editText1)).setText("希望增加夜间排班");
		// The counter shows the characters remaining: 8 typed leaves 92 of 100.
		assertEquals("92/100", text(feedback.getWindow().getDecorView(), R.id.FeetBack_textView2));

		feedback.findViewById(R.id.FeetBack_out_textView2).performClick();
		idle();
		assertEquals("反馈成功", toast());
		JsonObject stored = server.list("feedbacks").get(0).getAsJsonObject();
		assertEquals("1", stored.get("coachId").getAsString());
		assertEquals("希望增加夜间排班", stored.get("feedback").getAsString());
		// After a stored feedback, the screen goes back to settings.
		next(feedback, SystemMesActivity.class);
	}

	@Test
	public void feedbackRefusesEmptyTextAndStopsAtOneHundredCharacters() throws Exception {
		startServer(data().toString());
		// No login happens here, so an empty submit is refused before any request.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.FeetBack_out_textView2).performClick();
		idle();
		assertEquals("反馈内容不能为空", toast());
		assertEquals(0, server.list("feedbacks").size());

		EditText edit = (EditText) feedback.findViewById(R.id.FeetBack_editText1);
		// Fills exactly 100 characters and moves the cursor to the end, so the appended 101st
		// character is dropped. Length stays 100 and the counter reads 0/100.
		edit.setText(new String(new char[100]).replace('\0', '好'));
		edit.setSelection(100);
		edit.append("了");
		assertEquals(100, edit.getText().length());
		assertEquals("0/100", text(feedback.getWindow().getDecorView(), R.id.FeetBack_textView2));
	}

	@Test
	public void studentActivityListsItsRows() {
		// No stub server is started in this test, and the screen still lists five rows. The third
		// row shows the valid state with both buttons, and the first row's ImgPic has no
		// background.
		StudentActivity a = Robolectric.buildActivity(StudentActivity.class).setup().get();
		XListView list = (XListView) a.findViewById(R.id.Student_listView1);
		assertEquals(5, list.getmTotalItemCount());
		View third = row(list, 2);
		assertEquals("订单生效", text(third, R.id.State));
		assertEquals("张教练", text(third, R.id.Name));
		assertEquals("取消订单", text(third, R.id.ImgPic));
		assertEquals("确认开始", text(third, R.id.ImgPicM));
		assertEquals("取消预约", text(row(list, 0), R.id.ImgPicM));
		assertNull(row(list, 0).findViewById(R.id.ImgPic).getBackground());
	}
}
