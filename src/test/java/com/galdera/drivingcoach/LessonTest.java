/*
 * Tests the coach's task lists and lesson screens against a stub server. start() seeds one coach,
 * two students, one label, one comment and the bookings passed in, and tasksTab() logs that coach
 * in and returns the task tab. The list helpers either capture the intent a row tap starts (tap)
 * or bring up the screen it opens (openFirst). The lesson tests press the step buttons and then
 * post the student's confirmation straight to the server with studentConfirms. refresh() then
 * reopens the lesson screen so it reads the new state, and the QR variant feeds a generated camera
 * frame to the scanner instead.
 */
package com.galdera.drivingcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdera.drivingcoach.TabHost.AllTaskActivity;
import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.TabHost.MipcaActivityCapture;
import com.galdera.drivingcoach.TabHost.TodayTaskActivity;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.Webutils;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class LessonTest extends AppTest {

	/**
	 * Formats today's date shifted by offset days in the default time zone. The long literal makes
	 * offset * 86400000 a long product, so large offsets cannot overflow int; for example, -1
	 * gives yesterday's yyyy-MM-dd.
	 */
	static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/**
	 * Builds one booking as raw JSON with a fixed subject, 2.0 hours, an unpaid pay state and a
	 * price of 100. The 2.0 hours is what the rows show as "（2小时）". Values are concatenated
	 * without escaping, so arguments must not contain quotes.
	 */
	static String booking(String no, String coach, String student, String when, String state, String drive) {
		return "{\"ApplyNo\":\"" + no + "\",\"CoachId\":\"" + coach + "\",\"StudentId\":\"" + student
				+ "\",\"ApplyDateTime\":\"" + when + "\",\"SubjectType\":\"科目二\",\"HowHour\":\"2.0\",\"ApplyState\":\""
				+ state + "\",\"DriveState\":\"" + drive + "\",\"PayState\":\"未支付\",\"HourPrice\":\"100\"}";
	}

	/** Coach 1 (13800000001 / 123456, IsUseQrDriver qr), students 1 (张三) and 2 (李丽), and these bookings. */
	StubServer start(String qr, String... bookings) throws Exception {
		// qr fills IsUseQrDriver: the tests pass "0" for the button lesson flow and "1" for the
		// scan flow. The single comment belongs to booking 4 of student 2, with scores 4.5 and 3
		// and today's date, and finishedBooking... reads it. Only student 1 has coordinates.
		return startServer("{\"coaches\":[{\"coachId\":\"1\",\"coachName\":\"王建国\",\"cellPhone\":\"13800000001\","
				+ "\"Password\":\"e14fcd72fc01736928c70c08a0328de5\",\"IsUseQrDriver\":\"" + qr
				+ "\",\"IsEnableButtonDrive\":\"1\",\"state\":\"已开通\"}],"
				+ "\"students\":[{\"StudentId\":\"1\",\"StudentName\":\"张三\",\"StudentTell\":\"13900000001\",\"Sex\":\"男\","
				+ "\"CoachId\":\"1\",\"Longitude\":\"116.397\",\"Latitude\":\"39.909\"},"
				+ "{\"StudentId\":\"2\",\"StudentName\":\"李丽\",\"StudentTell\":\"13900000002\",\"Sex\":\"女\",\"CoachId\":\"1\"}],"
				+ "\"labels\":[{\"ParamType\":\"教学\",\"ParamContext\":\"熟练\"}],"
				+ "\"comments\":[{\"ApplyNo\":\"4\",\"CoachId\":\"1\",\"StudentId\":\"2\",\"Context\":\"教得很细心\","
				+ "\"CoachScore\":4.5,\"SchoolScore\":3,\"UpdateDt\":\"" + day(0) + "T12:00:00\"}],"
				+ "\"bookings\":[" + String.join(",", bookings) + "]}");
	}

	/** Logs coach 1 in; the home screen opens on the 任务 tab. */
	static TodayTaskActivity tasksTab() {
		// Waits for HomeActivity after login, then takes the child activity its
		// LocalActivityManager currently shows. The cast holds only while the tasks tab is the one
		// the home screen opens on.
		return (TodayTaskActivity) shown(login("13800000001", "123456"), HomeActivity.class)
				.getLocalActivityManager().getCurrentActivity();
	}

	static View row(ListView lv, int pos) {
		// A null convertView makes the adapter build a fresh row on every call, so the view
		// returned is not the one on screen. It serves only to read texts and as the click target.
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String rowText(ListView lv, int pos) {
		View v = row(lv, pos);
		// Joins subject, name, state and time with "|" so one assertion checks a whole row, e.g.
		// "科目二|李丽|待支付|08:00（2小时）".
		return ((TextView) v.findViewById(R.id.txt_kemu)).getText() + "|" + ((TextView) v.findViewById(R.id.txt_name)).getText()
				+ "|" + ((TextView) v.findViewById(R.id.txt_state)).getText() + "|" + ((TextView) v.findViewById(R.id.txt_time)).getText();
	}

	static Intent tap(Activity a, int listId, int pos) {
		ListView lv = (ListView) a.findViewById(listId);
		// The position also serves as the item id. The started intent is only read, not launched,
		// so the same list can be tapped again and again in one test.
		lv.performItemClick(row(lv, pos), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the first row of a task list and brings up the screen it opens. */
	static <T extends Activity> T openFirst(Activity a, int listId, Class<T> cls) {
		ListView lv = (ListView) a.findViewById(listId);
		lv.performItemClick(row(lv, 0), 0, 0);
		// Unlike tap, this brings the opened screen up through shown() so its state can be
		// asserted.
		return shown(a, cls);
	}

	/**
	 * Gets the started activity through next() and then calls idle() before returning, so the
	 * caller sees the screen after its queued work has run.
	 */
	static <T extends Activity> T shown(Activity from, Class<T> cls) {
		T a = next(from, cls);
		idle();
		return a;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static int image(Activity a, int id) {
		// Returns the resource id the drawable was created from, so tests compare it with
		// R.drawable ids such as pause_on.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** What the student's phone sends to confirm the last step. */
	static String studentConfirms(String applyNo, String studentId) throws Exception {
		// Plays the student's side outside the coach app. setDoOutput makes this a POST with a
		// form-encoded body, and reading the response makes the request complete before the test
		// goes on.
		HttpURLConnection c = (HttpURLConnection) new URL(Webutils.NEW_WEB_URL + "student/ConfirmDriver").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("applyNo=" + applyNo + "&studentId=" + studentId).getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	JsonObject bookingOnServer(String no) {
		// Returns the server's own booking object, so state changes the app causes show up here
		// without reloading.
		return server.find("bookings", "ApplyNo", no);
	}

	@Test
	public void todayTasksListByTimeOfDayAndOpenTheScreenOfEachState() throws Exception {
		// Booking 5 belongs to coach 2 and booking 6 is tomorrow, so neither appears. The morning
		// list therefore holds only bookings 4 and 1, ordered 08:00 before 09:00 even though
		// booking 4 was added later.
		start("0", booking("1", "1", "1", day(0) + "T09:00:00", "订单生效", "未完成"),
				booking("2", "1", "2", day(0) + "T14:00:00", "待支付", "未完成"),
				booking("3", "1", "1", day(0) + "T19:30:00", "预约中", "未完成"),
				booking("4", "1", "2", day(0) + "T08:00:00", "待支付", "已完成"),
				booking("5", "2", "1", day(0) + "T10:00:00", "订单生效", "未完成"),
				booking("6", "1", "1", day(1) + "T10:00:00", "订单生效", "未完成"));
		TodayTaskActivity tasks = tasksTab();
		ListView am = (ListView) tasks.findViewById(R.id.lv_shangwu);
		assertEquals(2, am.getAdapter().getCount());
		assertEquals("科目二|李丽|待支付|08:00（2小时）", rowText(am, 0));
		assertEquals("科目二|张三|订单生效|09:00（2小时）", rowText(am, 1));
		// Student 1's Sex field selects the boy icon.
		assertEquals(R.drawable.sex_boy, shadowOf(((ImageView) row(am, 1).findViewById(R.id.img_sex)).getDrawable()).getCreatedFromResId());
		assertEquals("科目二|李丽|待支付|14:00（2小时）", rowText((ListView) tasks.findViewById(R.id.lv_xiawu), 0));
		assertEquals("科目二|张三|预约中|19:30（2小时）", rowText((ListView) tasks.findViewById(R.id.lv_wanshang), 0));
		assertEquals("上午 " + day(0), text(tasks, R.id.txt_shangwu));
		assertEquals(View.GONE, tasks.findViewById(R.id.wujilu).getVisibility());

		// Each state opens a different screen: the valid booking 1 opens the lesson, the finished
		// booking 4 opens the evaluation, the unpaid unfinished booking 2 opens the end screen and
		// the pending booking 3 opens the order details. pointNum carries the ApplyNo in each
		// case.
		Intent i = tap(tasks, R.id.lv_shangwu, 1);
		assertEquals(TrainStartActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("pointNum"));
		assertEquals(day(0) + "T09:00:00", i.getStringExtra("timedate"));
		i = tap(tasks, R.id.lv_shangwu, 0);
		assertEquals(EvaluateActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("待支付", i.getStringExtra("pointState"));
		i = tap(tasks, R.id.lv_xiawu, 0);
		assertEquals(PracticeCarEndMainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("pointNum"));
		i = tap(tasks, R.id.lv_wanshang, 0);
		assertEquals(OrderDetailsMainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3", i.getStringExtra("pointNum"));

		// Empties the live list on the server, so a freshly built task screen shows the no-record
		// marker and hides the morning section.
		server.list("bookings").asList().clear();
		TodayTaskActivity empty = Robolectric.buildActivity(TodayTaskActivity.class).setup().get();
		idle();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.wujilu).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.linear_shangwu).getVisibility());

		// With the day-list endpoint made to fail, the screen's failure path is checked through
		// spinnerGone with this screen's message.
		notFound("/api/coach/GetApplyListInDay");
		Robolectric.buildActivity(TodayTaskActivity.class).setup();
		spinnerGone("网络错误");
	}

	@Test
	public void anyDaysTasksByPreviousNextAndCalendar() throws Exception {
		// The bookings fall yesterday, tomorrow and five days on, so today's list on the all-tasks
		// screen starts empty.
		start("0", booking("1", "1", "1", day(-1) + "T09:00:00", "订单生效", "未完成"),
				booking("2", "1", "2", day(1) + "T15:00:00", "订单生效", "未完成"),
				booking("3", "1", "1", day(5) + "T20:00:00", "预约中", "未完成"));
		TodayTaskActivity tasks = tasksTab();
		tasks.findViewById(R.id.txt_alltask).performClick();
		AllTaskActivity all = shown(tasks, AllTaskActivity.class);
		assertEquals(day(0), text(all, R.id.txt_data));
		assertEquals(View.VISIBLE, all.findViewById(R.id.wujilu).getVisibility());

		click(all, R.id.txt_qianyitian);
		assertEquals("上午 " + day(-1), text(all, R.id.txt_shangwu));
		assertEquals("科目二|张三|订单生效|09:00（2小时）", rowText((ListView) all.findViewById(R.id.lv_shangwu), 0));
		assertEquals(View.GONE, all.findViewById(R.id.linear_xiawu).getVisibility());

		// Two taps are needed because the screen is on yesterday: yesterday moves to today, then
		// today moves to tomorrow.
		click(all, R.id.houyitian);
		click(all, R.id.houyitian);
		assertEquals(day(1), text(all, R.id.txt_data));
		assertEquals("科目二|李丽|订单生效|15:00（2小时）", rowText((ListView) all.findViewById(R.id.lv_xiawu), 0));
		assertEquals(View.GONE, all.findViewById(R.id.linear_shangwu).getVisibility());

		all.findViewById(R.id.txt_data).performClick();
		CalenderActivity calendar = next(all, CalenderActivity.class);
		// DatePicker months are zero-based, hence the - 1 on the parsed month.
		String[] ymd = day(5).split("-");
		((DatePicker) calendar.findViewById(R.id.calendar_main)).updateDate(Integer.parseInt(ymd[0]),
				Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		// Exactly one AllTaskActivity is started per picked date, and the second read returning
		// null proves there is no duplicate.
		Intent first = shadowOf(calendar).getNextStartedActivity();
		assertNull(shadowOf(calendar).getNextStartedActivity());
		assertEquals(AllTaskActivity.class.getName(), first.getComponent().getClassName());
		// Robolectric does not launch started intents, so the picked-date screen is built by hand
		// from that intent.
		AllTaskActivity picked = Robolectric.buildActivity(AllTaskActivity.class, first).setup().get();
		idle();
		assertTrue(calendar.isFinishing());
		assertEquals(day(5), text(picked, R.id.txt_data));
		assertEquals("科目二|张三|预约中|20:00（2小时）", rowText((ListView) picked.findViewById(R.id.lv_wanshang), 0));

		// the server refuses the next day's list: no row of the cleared list is left on screen to tap
		server.route("/api/coach/GetApplyListInDay", req -> StubServer.reply(0, "查询失败"));
		// From five days on, the previous-day button asks for day four, which the rerouted
		// endpoint refuses.
		click(picked, R.id.txt_qianyitian);
		assertEquals("查询失败", toast());
		assertEquals(0, ((ListView) picked.findViewById(R.id.lv_wanshang)).getChildCount());
	}

	/** Taps the first row of a task list: the lesson screen shows student 1 and its buttons. */
	static TrainStartActivity lessonFrom(Activity list, int listId) {
		// Every caller taps a booking of student 1, and the start button must be showing for a
		// lesson still to run.
		TrainStartActivity lesson = openFirst(list, listId, TrainStartActivity.class);
		assertEquals("学员名：张三", text(lesson, R.id.PracticeCar_studentName));
		assertTrue(lesson.findViewById(R.id.PracticeCar_start).isShown());
		return lesson;
	}

	/** Taps 刷新 and returns the reopened lesson screen. */
	static TrainStartActivity refresh(TrainStartActivity lesson) {
		// The refresh button restarts the screen, and the reopened instance is returned. Callers
		// must replace their reference, because the old one no longer changes.
		lesson.findViewById(R.id.PracticeCar_left_shuaxin).performClick();
		return shown(lesson, TrainStartActivity.class);
	}

	@Test
	public void lessonByButtonWaitsForTheStudentAtEachStep() throws Exception {
		start("0", booking("1", "1", "1", day(0) + "T09:00:00", "订单生效", "未完成"));
		TrainStartActivity lesson = lessonFrom(tasksTab(), R.id.lv_shangwu);
		assertEquals("开始练车", text(lesson, R.id.PracticeCar_titile));

		// Starting adds a driver record of type start that stays unconfirmed until the student
		// answers.
		click(lesson, R.id.PracticeCar_start);
		assertEquals("开始", StubServer.str(server.list("driverRecords").get(0).getAsJsonObject(), "startType"));
		assertEquals("未确认", StubServer.str(server.list("driverRecords").get(0).getAsJsonObject(), "driverState"));
		// A second step before the student confirms is refused, and no second record is written.
		click(lesson, R.id.PracticeCar_Pause);
		assertEquals("请等待学员确认开始", toast());
		assertEquals(1, server.list("driverRecords").size());

		// After the confirmation only a reopened screen shows the running state, which the
		// server's booking also now has.
		studentConfirms("1", "1");
		lesson = refresh(lesson);
		assertEquals("练车中", text(lesson, R.id.PracticeCar_titile));
		assertEquals("练车中", StubServer.str(bookingOnServer("1"), "ApplyState"));
		assertTrue(lesson.findViewById(R.id.PracticeCar_Pause).isClickable());
		assertEquals(R.drawable.pause_on, image(lesson, R.id.PracticeCar_Pause));

		click(lesson, R.id.PracticeCar_Pause);
		studentConfirms("1", "1");
		lesson = refresh(lesson);
		assertEquals("暂停中", text(lesson, R.id.PracticeCar_titile));
		assertEquals("暂停", StubServer.str(bookingOnServer("1"), "ApplyState"));
		click(lesson, R.id.PracticeCar_Restart);
		studentConfirms("1", "1");
		lesson = refresh(lesson);
		assertEquals(R.drawable.stop_on, image(lesson, R.id.PracticeCar_over));
		// The end button's icon changes as soon as it is pressed, before the student confirms.
		click(lesson, R.id.PracticeCar_over);
		assertEquals(R.drawable.sotp_out, image(lesson, R.id.PracticeCar_over));
		studentConfirms("1", "1");
		lesson = refresh(lesson);

		// Four steps, each confirmed by the student, give four rows in order.
		ListView records = (ListView) lesson.findViewById(R.id.PracticeCar_listView1);
		assertEquals(4, records.getAdapter().getCount());
		String[] steps = { "教练开始练车，学员已确认", "教练暂停练车，学员已确认", "教练继续练车，学员已确认", "教练结束练车，学员已确认" };
		for (int i = 0; i < 4; i++) {
			View r = records.getAdapter().getView(i, null, records);
			assertEquals(steps[i], ((TextView) r.findViewById(R.id.train_star_item_record)).getText().toString());
		}
		// Once the end is confirmed, the booking moves to awaiting payment and the lesson screen
		// hands over to the end screen for booking 1 and finishes.
		assertEquals("待支付", StubServer.str(bookingOnServer("1"), "ApplyState"));
		PracticeCarEndMainActivity end = next(lesson, PracticeCarEndMainActivity.class);
		assertEquals("1", end.getIntent().getStringExtra("pointNum"));
		assertTrue(lesson.isFinishing());
	}

	static String studentCode(String tell, String lng, String lat) {
		// The scanner reads these JSON keys as spelled. createQrDt is taken from StubServer.now()
		// so the code is current.
		return "{\"createQrDt\":\"" + StubServer.now() + "\",\"studentTell\":\"" + tell + "\",\"studentLongitude\":\""
				+ lng + "\",\"studentlLatitude\":\"" + lat + "\"}";
	}

	/** The device: the surface appears, then the camera delivers one preview frame (NV21) showing the QR code. */
	static void showCode(MipcaActivityCapture capture, String text) throws Exception {
		// Calling the fake holder's surfaceCreated callbacks lets the scanner open its camera,
		// which is then read from the private field "camera".
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// An NV21 frame holds width*height luma bytes followed by width*height/2 chroma bytes; a
		// 640x480 preview, for example, needs 460800 bytes. Filling with 128 makes the chroma
		// neutral gray.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the luma plane is drawn: 16 for a set QR module (dark) and 235 for an empty
				// one (light).
				frame[y * size.width + x] = (byte) (m.get(x, y) ? 16 : 235);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** Taps a lesson button, shows the code to the scanner it opens, and returns the reopened lesson screen. */
	static TrainStartActivity scanStep(TrainStartActivity lesson, int button, String code) throws Exception {
		// Opening the scanner finishes the lesson screen, and an accepted code finishes the
		// scanner, which reopens the lesson screen that is returned.
		lesson.findViewById(button).performClick();
		MipcaActivityCapture capture = next(lesson, MipcaActivityCapture.class);
		assertTrue(lesson.isFinishing());
		showCode(capture, code);
		assertTrue(capture.isFinishing());
		return shown(capture, TrainStartActivity.class);
	}

	@Test
	public void lessonByQrScanConfirmsEachStepAndRefusesAnotherStudentsCode() throws Exception {
		// "1" switches the coach to the scan flow.
		start("1", booking("1", "1", "1", day(0) + "T09:00:00", "订单生效", "未完成"));
		TrainStartActivity lesson = lessonFrom(tasksTab(), R.id.lv_shangwu);
		String mine = studentCode("13900000001", "116.397", "39.909");

		lesson.findViewById(R.id.PracticeCar_start).performClick();
		MipcaActivityCapture capture = next(lesson, MipcaActivityCapture.class);
		// Text that is not a student code is refused with a toast, and the scanner stays open for
		// another try.
		showCode(capture, "ABC-123");
		assertEquals("不是学员的二维码", toast());
		assertFalse(capture.isFinishing());
		// Another student's valid code closes the scanner and returns to the lesson without
		// writing a record. Its phone number is still left in LoginKey.
		showCode(capture, studentCode("13900000002", "116.397", "39.909"));
		lesson = shown(capture, TrainStartActivity.class);
		assertEquals("二维码不是本订单学员的", toast());
		assertEquals(0, server.list("driverRecords").size());
		assertEquals("13900000002", LoginKey.getStudenttel());

		// In the scan flow the scan itself confirms each step, so the booking state changes
		// without studentConfirms.
		lesson = scanStep(lesson, R.id.PracticeCar_start, mine);
		assertEquals("练车中", StubServer.str(bookingOnServer("1"), "ApplyState"));
		assertEquals("练车中", text(lesson, R.id.PracticeCar_titile));
		lesson = scanStep(lesson, R.id.PracticeCar_Pause, mine);
		assertEquals("暂停", StubServer.str(bookingOnServer("1"), "ApplyState"));
		assertEquals("暂停中", text(lesson, R.id.PracticeCar_titile));
		lesson = scanStep(lesson, R.id.PracticeCar_Restart, mine);
		assertEquals("练车中", StubServer.str(bookingOnServer("1"), "ApplyState"));
		lesson = scanStep(lesson, R.id.PracticeCar_over, mine);
		assertEquals("待支付", StubServer.str(bookingOnServer("1"), "ApplyState"));
		assertEquals(4, ((ListView) lesson.findViewById(R.id.PracticeCar_listView1)).getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals("已确认", StubServer.str(server.list("driverRecords").get(i).getAsJsonObject(), "driverState"));
		}
		next(lesson, PracticeCarEndMainActivity.class);
	}

	@Test
	public void teachingRecordFromAPresetCommentReachesTheStudentAndOpensHome() throws Exception {
		// An unpaid, unfinished booking opens the end screen, where the teaching record is
		// written.
		start("0", booking("2", "1", "2", day(0) + "T14:00:00", "待支付", "未完成"));
		PracticeCarEndMainActivity end = openFirst(tasksTab(), R.id.lv_xiawu, PracticeCarEndMainActivity.class);
		end.findViewById(R.id.PracticeCarEnd__Commit).performClick();
		assertEquals("请撰写教学记录", toast());
		// The preset radio button fills the text field with its comment.
		end.findViewById(R.id.rb2).performClick();
		assertEquals("基本掌握,需再巩固。", text(end, R.id.PracticeCarEnd_editText1));
		click(end, R.id.PracticeCarEnd__Commit);
		assertEquals("提交成功", toast());
		// A successful commit opens home and finishes the end screen. It also stores the record
		// for student 2 and marks the booking's drive state finished, which the student's
		// information screen then lists.
		next(end, HomeActivity.class);
		assertTrue(end.isFinishing());
		JsonObject record = server.list("teachRecords").get(0).getAsJsonObject();
		assertEquals("基本掌握,需再巩固。", StubServer.str(record, "Context"));
		assertEquals("2", StubServer.str(record, "StudentId"));
		assertEquals("已完成", StubServer.str(bookingOnServer("2"), "DriveState"));
		StudentInformationActivity student = Robolectric.buildActivity(StudentInformationActivity.class,
				new Intent().putExtra("StudentNum", "2")).setup().get();
		idle();
		ListView records = (ListView) student.findViewById(R.id.StudentInformation_listView1);
		View first = records.getAdapter().getView(0, null, records);
		assertEquals("基本掌握,需再巩固。", ((TextView) first.findViewById(R.id.studentinformation_item_neiyong)).getText().toString());

		// a gateway's error page instead of an answer: the screen stays, saying the network failed
		server.route("/api/coach/GetLabelList", req -> StubServer.page("<html>502 Bad Gateway</html>"));
		server.route("/api/coach/WriteTeachRecord", req -> StubServer.page("<html>502 Bad Gateway</html>"));
		// The end screen is rebuilt from the same intent, so it loads its labels again through the
		// failing route before rb1 is tapped.
		end = Robolectric.buildActivity(PracticeCarEndMainActivity.class, end.getIntent()).setup().get();
		idle();
		end.findViewById(R.id.rb1).performClick();
		click(end, R.id.PracticeCarEnd__Commit);
		assertEquals("网络异常", toast());
		assertFalse(end.isFinishing());
	}

	@Test
	public void finishedBookingShowsTheStudentsStarsAndCommentOrEmptyStars() throws Exception {
		// Booking 4 has the seeded comment and booking 8 has none; both are finished and sort into
		// the morning.
		start("0", booking("4", "1", "2", day(0) + "T08:00:00", "待支付", "已完成"),
				booking("8", "1", "1", day(0) + "T09:00:00", "待支付", "已完成"));
		TodayTaskActivity tasks = tasksTab();
		EvaluateActivity evaluate = openFirst(tasks, R.id.lv_shangwu, EvaluateActivity.class);
		// The two bars show the comment's CoachScore and SchoolScore, 4.5 and 3.
		assertEquals(4.5f, ((RatingBar) evaluate.findViewById(R.id.Evaluate_ratingBar1)).getRating(), 0.01);
		assertEquals(3f, ((RatingBar) evaluate.findViewById(R.id.Evaluate_ratingBar2)).getRating(), 0.01);
		assertEquals("评价：教得很细心", text(evaluate, R.id.Evaluate_content));
		assertEquals("待支付", text(evaluate, R.id.Evaluate_pointState));

		// no comment yet: the screen still shows the booking, with empty stars
		ListView am = (ListView) tasks.findViewById(R.id.lv_shangwu);
		am.performItemClick(row(am, 1), 1, 1);
		evaluate = shown(tasks, EvaluateActivity.class);
		assertEquals("学员名：张三", text(evaluate, R.id.Evaluate_studentName));
		assertEquals(0f, ((RatingBar) evaluate.findViewById(R.id.Evaluate_ratingBar1)).getRating(), 0.01);
		assertEquals(0f, ((RatingBar) evaluate.findViewById(R.id.Evaluate_ratingBar2)).getRating(), 0.01);
		assertEquals("", text(evaluate, R.id.Evaluate_content));
	}

	/** Opens the lesson screen of the first morning booking of the given day through 全部任务. */
	static TrainStartActivity lessonOn(int dayOffset) {
		// Only one step back is taken, so any negative offset means yesterday and any other offset
		// means today.
		TodayTaskActivity tasks = tasksTab();
		tasks.findViewById(R.id.txt_alltask).performClick();
		AllTaskActivity all = shown(tasks, AllTaskActivity.class);
		if (dayOffset < 0) {
			click(all, R.id.txt_qianyitian);
		}
		return lessonFrom(all, R.id.lv_shangwu);
	}

	@Test
	public void finishRequestOnAPastUnfinishedBookingReachesTheServer() throws Exception {
		// A past booking that is still unfinished is the case for which the finish link is shown.
		start("0", booking("7", "1", "1", day(-1) + "T09:00:00", "订单生效", "未完成"));
		TrainStartActivity lesson = lessonOn(-1);
		assertTrue(lesson.findViewById(R.id.txt_finish).isShown());
		lesson.findViewById(R.id.txt_finish).performClick();
		ApplyFinishDriveActivity finish = next(lesson, ApplyFinishDriveActivity.class);
		// An empty reason is refused before anything is sent to the server.
		finish.findViewById(R.id.btn_go).performClick();
		assertEquals("请填写申请理由", toast());
		((EditText) finish.findViewById(R.id.edit_content)).setText("学员未到场");
		click(finish, R.id.btn_go);
		assertEquals("申请已提交", toast());
		assertTrue(finish.isFinishing());
		JsonObject request = server.list("finishRequests").get(0).getAsJsonObject();
		assertEquals("7", StubServer.str(request, "ApplyNo"));
		assertEquals("学员未到场", StubServer.str(request, "Context"));
	}

	@Test
	public void stepsAndRequestsOutOfTurnAreRefused() throws Exception {
		// A booking from today does not show the finish link.
		start("0", booking("1", "1", "1", day(0) + "T09:00:00", "订单生效", "未完成"));
		TrainStartActivity lesson = lessonOn(0);
		assertFalse(lesson.findViewById(R.id.txt_finish).isShown());

		// Ending while the start is still unconfirmed is refused.
		click(lesson, R.id.PracticeCar_start);
		click(lesson, R.id.PracticeCar_over);
		assertEquals("还有其他状态学员未确认", toast());
		studentConfirms("1", "1");
		lesson = refresh(lesson);
		// Pause followed at once by restart is refused as well. That leaves two records, start and
		// pause, and the booking still running.
		click(lesson, R.id.PracticeCar_Pause);
		click(lesson, R.id.PracticeCar_Restart);
		assertEquals("请等待学员确认暂停", toast());
		assertEquals(2, server.list("driverRecords").size());
		assertEquals("练车中", StubServer.str(bookingOnServer("1"), "ApplyState"));
	}

	@Test
	public void lessonStepsTheServerFailsLeaveNoSpinner() throws Exception {
		// Builds one running screen and one paused screen, since each step button is pressed from
		// the state that allows it.
		start("0", booking("1", "1", "1", day(0) + "T09:00:00", "订单生效", "未完成"));
		TrainStartActivity lesson = lessonFrom(tasksTab(), R.id.lv_shangwu);
		click(lesson, R.id.PracticeCar_start);
		studentConfirms("1", "1");
		TrainStartActivity running = refresh(lesson);
		click(running, R.id.PracticeCar_Pause);
		studentConfirms("1", "1");
		TrainStartActivity paused = refresh(running);

		// Failing all four step endpoints means that each button press, on the screen given at the
		// same index, ends in a network error that spinnerGone checks.
		notFound("/api/coach/UpDriverPause", "/api/coach/UpDriverReset", "/api/coach/UpDriverEnd", "/api/coach/UpDriverState");
		TrainStartActivity[] screens = { running, paused, paused, paused };
		int[] steps = { R.id.PracticeCar_Pause, R.id.PracticeCar_Restart, R.id.PracticeCar_over, R.id.PracticeCar_start };
		for (int i = 0; i < steps.length; i++) {
			screens[i].findViewById(steps[i]).performClick();
			spinnerGone("网络异常");
		}
	}
}
