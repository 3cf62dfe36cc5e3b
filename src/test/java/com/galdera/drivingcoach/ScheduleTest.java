/*
 * Robolectric tests of the coach's 排班 tab and the screens it leads to, run against a stub server
 * that data() seeds before each test with one coach, four students, four class slots and two
 * bookings, all dated from TODAY. The helpers build on each other: schedulingTab logs in and opens
 * the tab, settle waits for its loader threads and runs what they posted, and chooseForSlot, book,
 * pick and pickDate drive the slot, student and setup screens. The tests check both the texts on
 * screen and the server's slots and bookings lists.
 */
package com.galdera.drivingcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galdera.drivingcoach.TabHost.ChooseStudentActivity;
import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.TabHost.KeChengXiangQingActivity;
import com.galdera.drivingcoach.TabHost.SchedulingActivity;
import com.galdera.drivingcoach.TabHost.SchedulingshezhiActivity;
import com.galdera.drivingcoach.TabHost.TodayTaskActivity;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.entity.MD5Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class ScheduleTest extends AppTest {
	/**
	 * Taken once when the class loads; every seeded date and every expected date text is built
	 * from it.
	 */
	static final LocalDate TODAY = LocalDate.now();

	/**
	 * JSON for one slot of coach 1 with no applicants; the hour is not padded, so slot(1, TODAY,
	 * 9, "科目二", 2) gives ClassTime "9", ApplyLimitNum "2" and ClassDate "<today>T00:00:00".
	 */
	static String slot(int no, LocalDate day, int hour, String subject, int limit) {
		return "{\"ClassNo\":" + no + ",\"CoachNo\":1,\"ClassDate\":\"" + day + "T00:00:00\",\"ClassTime\":\""
				+ hour + "\",\"ExerciSesubject\":\"" + subject + "\",\"ApplyPeopleNum\":\"0\",\"ApplyLimitNum\":\""
				+ limit + "\"}";
	}

	/**
	 * JSON for one 科目二 booking with coach 1; the hour is zero-padded, so booking(1, "11", TODAY,
	 * 8, 2, "订单生效") gives ApplyDateTime "<today>T08:00:00" and HowHour "2.0".
	 */
	static String booking(int no, String student, LocalDate day, int hour, int hours, String state) {
		return "{\"ApplyNo\":\"" + no + "\",\"CoachId\":\"1\",\"StudentId\":\"" + student
				+ "\",\"ApplyDateTime\":\"" + day + String.format("T%02d:00:00", hour)
				+ "\",\"SubjectType\":\"科目二\",\"HowHour\":\"" + hours + ".0\",\"ApplyState\":\"" + state
				+ "\",\"DriveState\":\"未完成\"}";
	}

	/**
	 * The phone number is "1390000" followed by the id, so student "11" gets "139000011".
	 */
	static String student(String id, String name, String sex, String coach) {
		return "{\"StudentId\":\"" + id + "\",\"StudentName\":\"" + name + "\",\"StudentTell\":\"1390000" + id
				+ "\",\"Sex\":\"" + sex + "\",\"TeachModels\":\"C1\",\"StudentImg\":\"\",\"CoachId\":\"" + coach
				+ "\"}";
	}

	@Before
	public void data() throws Exception {
		// LoginKey's values are static, so they are cleared here to keep a value set by one test,
		// through setDate or setTiaoZhuang, out of the next.
		LoginKey.setDate(null);
		LoginKey.setTiaoZhuang(null);
		// Student 14 belongs to coach 2, slot 4 lies two days back, booking 1 starts at 8:00 for
		// two hours and so reaches the 9:00 slot, and booking 2 at 9:00 is 订单失效; the tests below
		// rely on each of these.
		startServer("{\"coaches\":[{\"coachId\":\"1\",\"coachName\":\"王建国\",\"cellPhone\":\"13800000001\","
				+ "\"Password\":\"" + MD5Utils.encode("123456") + "\",\"state\":\"已开通\"}],"
				+ "\"students\":[" + student("11", "张三", "男", "1") + "," + student("12", "李丽", "女", "1") + ","
				+ student("13", "王五", "男", "1") + "," + student("14", "赵六", "男", "2") + "],"
				+ "\"slots\":[" + slot(1, TODAY, 9, "科目二", 2) + "," + slot(2, TODAY, 14, "科目三", 4) + ","
				+ slot(3, TODAY, 19, "科目二", 3) + "," + slot(4, TODAY.minusDays(2), 10, "科目三", 4) + "],"
				+ "\"bookings\":[" + booking(1, "11", TODAY, 8, 2, "订单生效") + ","
				+ booking(2, "12", TODAY, 9, 1, "订单失效") + "]}");
	}

	/** Waits for the 排班 tab's loading threads, then runs what they posted to the main thread. */
	private static void settle() throws InterruptedException {
		// Loader threads are found by class name and each is joined for up to 10 seconds; idle()
		// then runs the results they posted, without which the grids would still show the previous
		// day.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("SchedulingActivity$myThread")) {
				t.join(10000);
			}
		}
		idle();
	}

	/** The 排班 tab of a home screen showing it. */
	private static SchedulingActivity tabOf(HomeActivity home) throws InterruptedException {
		// Tab index 2 must be current, otherwise the cast below would get another tab's activity.
		assertEquals(2, home.getTabHost().getCurrentTab());
		settle();
		return (SchedulingActivity) home.getLocalActivityManager().getCurrentActivity();
	}

	/** Logs in and taps the 排班 tab. */
	private static SchedulingActivity schedulingTab() throws InterruptedException {
		HomeActivity home = next(login("13800000001", "123456"), HomeActivity.class);
		home.findViewById(R.id.paiban).performClick();
		return tabOf(home);
	}

	/** Each cell of a slot grid as "time subject N人". */
	private static List<String> cells(Activity a, int id) {
		// getView is called with no view to reuse, so each cell is inflated afresh; a grid with no
		// adapter gives an empty list.
		AdapterView<?> grid = a.findViewById(id);
		List<String> out = new ArrayList<>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			out.add(((TextView) cell.findViewById(R.id.txt_time)).getText() + " "
					+ ((TextView) cell.findViewById(R.id.txt_data)).getText());
		}
		return out;
	}

	/** Taps the row at pos of a list or grid as laid out on a 480x800 screen. */
	private static void tap(Activity a, int id, int pos) {
		AdapterView<?> list = a.findViewById(id);
		// performItemClick needs the row's view, and a list that has never been laid out has no
		// child views, so it is measured 480 wide and at most 800 high and laid out at that size;
		// only rows that fit in that height can be tapped.
		if (list.getChildCount() == 0) {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			list.layout(0, 0, 480, list.getMeasuredHeight());
		}
		// pos serves as both the position and the id.
		list.performItemClick(list.getChildAt(pos), pos, pos);
	}

	/** From the 排班 tab, taps the first slot of a grid, then the slot's 添加学员. */
	private static ChooseStudentActivity chooseForSlot(int grid) throws InterruptedException {
		SchedulingActivity s = schedulingTab();
		// Each grid holds a single slot today, so row 0 is that slot.
		tap(s, grid, 0);
		KeChengXiangQingActivity k = next(s, KeChengXiangQingActivity.class);
		idle();
		k.findViewById(R.id.img_xuanzhe).performClick();
		ChooseStudentActivity c = next(k, ChooseStudentActivity.class);
		idle();
		return c;
	}

	/** Ticks (or unticks) these rows, taps 完成 and returns the slot's screen it opens. */
	private static KeChengXiangQingActivity book(ChooseStudentActivity c, int... rows) {
		// A tap toggles a row, so book(c, 0, 1, 2, 0) ends with rows 1 and 2 ticked and row 0
		// cleared.
		for (int row : rows) {
			tap(c, R.id.listview, row);
		}
		c.findViewById(R.id.txt_wancheng).performClick();
		KeChengXiangQingActivity k = next(c, KeChengXiangQingActivity.class);
		idle();
		return k;
	}

	/** Opens a number dialog from the label, turns its picker to value and confirms. */
	private static void pick(Activity a, int label, int picker, int value) {
		pick(a, label, picker, value, DialogInterface.BUTTON_POSITIVE);
	}

	/** As above, but taps this button; a picker already at value is not turned. Hands back the picker. */
	private static NumberPicker pick(Activity a, int label, int picker, int value, int button) {
		a.findViewById(label).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker p = d.findViewById(picker);
		// NumberPicker.setValue does not call the change listener, so the listener the app
		// registered is taken from the shadow and called by hand with the old and new value; when
		// the wheel is already at value neither happens, as when it is not turned on a device.
		int old = p.getValue();
		if (value != old) {
			p.setValue(value);
			shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
		}
		d.getButton(button).performClick();
		idle();
		return p;
	}

	private static void pickDate(Activity a, LocalDate day) {
		a.findViewById(R.id.txt_paibanriqi).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months run from 0, hence the minus one.
		d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void dayShowsItsSlotsAndOtherDaysTheirs() throws Exception {
		SchedulingActivity s = schedulingTab();
		assertEquals(TODAY.toString(), text(s, R.id.Scheduling_date_text));
		// the 8:00 two-hour booking fills 9:00 too; the 订单失效 one does not count
		assertEquals(List.of("9:00 科目二 1人"), cells(s, R.id.gv_shangwu));
		assertEquals(List.of("14:00 科目三 0人"), cells(s, R.id.gv_xiawu));
		assertEquals(List.of("19:00 科目二 0人"), cells(s, R.id.gv_wanshang));
		assertEquals(View.GONE, s.findViewById(R.id.wujilu).getVisibility());

		// Tomorrow has no seeded slots, so wujilu shows and the morning block is hidden.
		s.findViewById(R.id.houyitian).performClick();
		settle();
		assertEquals(TODAY.plusDays(1).toString(), text(s, R.id.Scheduling_date_text));
		assertEquals(View.VISIBLE, s.findViewById(R.id.wujilu).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.linear_shangwu).getVisibility());

		// Two taps back from tomorrow reach yesterday, which also has none; slot 4 is one day
		// further back.
		s.findViewById(R.id.qianyitian).performClick();
		settle();
		s.findViewById(R.id.qianyitian).performClick();
		settle();
		assertEquals(TODAY.minusDays(1).toString(), text(s, R.id.Scheduling_date_text));
		assertEquals(View.VISIBLE, s.findViewById(R.id.wujilu).getVisibility());

		// the calendar left by the task list must still bring the date back to the 排班 tab
		LoginKey.setTiaoZhuang("alltask");
		s.findViewById(R.id.Scheduling_date_text).performClick();
		CalenderActivity c = next(s, CalenderActivity.class);
		LocalDate day = TODAY.minusDays(2);
		((DatePicker) c.findViewById(R.id.calendar_main)).updateDate(day.getYear(), day.getMonthValue() - 1,
				day.getDayOfMonth());
		// Setting the calendar's date is enough to bring up the home screen, which opens on tab 2
		// showing that day; the calendar starts nothing further.
		s = tabOf(next(c, HomeActivity.class));
		assertNull(shadowOf(c).getNextStartedActivity());
		assertEquals(day.toString(), text(s, R.id.Scheduling_date_text));
		// Two days back shows slot 4 alone: its 10:00 cell in the morning grid and no afternoon
		// block.
		assertEquals(List.of("10:00 科目三 0人"), cells(s, R.id.gv_shangwu));
		assertEquals(View.GONE, s.findViewById(R.id.linear_xiawu).getVisibility());
	}

	@Test
	public void dayThatFailsToLoadClosesTheDialogAndSaysSo() throws Exception {
		SchedulingActivity s = schedulingTab();
		// Three failing day loads, each of which must dismiss the dialog and show its message: a
		// 404, a reply with code 0 whose 查询失败 is shown as is, and a stopped server, which gives
		// the same 网络错误 as the 404.
		notFound("/api/coach/GetDayClass");
		s.findViewById(R.id.houyitian).performClick();
		settle();
		spinnerGone("网络错误");
		// the day before's slots are gone with its list
		assertEquals(View.GONE, s.findViewById(R.id.linear_shangwu).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.wujilu).getVisibility());

		server.route("/api/coach/GetDayClass", req -> StubServer.reply(0, "查询失败"));
		s.findViewById(R.id.houyitian).performClick();
		settle();
		spinnerGone("查询失败");

		server.stop();
		s.findViewById(R.id.qianyitian).performClick();
		settle();
		spinnerGone("网络错误");
	}

	@Test
	public void publishedSlotsShowOnEachDay() throws Exception {
		SchedulingActivity s = schedulingTab();
		// Yesterday is refused before the setup screen opens; one tap forward then returns to
		// today, which setup takes as its date.
		s.findViewById(R.id.qianyitian).performClick();
		settle();
		s.findViewById(R.id.bianzhijihua).performClick();
		assertEquals("当前时间已过，无法排班", toast());
		assertNull(shadowOf(s).getNextStartedActivity());

		s.findViewById(R.id.houyitian).performClick();
		settle();
		s.findViewById(R.id.bianzhijihua).performClick();
		SchedulingshezhiActivity set = next(s, SchedulingshezhiActivity.class);
		assertEquals(TODAY.toString(), text(set, R.id.txt_paibanriqi));
		LocalDate day = TODAY.plusDays(1);
		// A start of 9 sets the end to 13:00; ending at 11 instead and running 2 days gives 9:00
		// and 10:00 on each of the 2 days, the 4 slots the toast counts, and item 1 of the subject
		// list is 科目三.
		pickDate(set, day);
		pick(set, R.id.txt_kaishitime, R.id.time, 9);
		assertEquals("13:00", text(set, R.id.txt_endtime));
		pick(set, R.id.txt_endtime, R.id.time, 11);
		set.findViewById(R.id.txt_kemu).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		pick(set, R.id.txt_renshu, R.id.number, 3);
		pick(set, R.id.txt_tianshu, R.id.number, 2);
		set.findViewById(R.id.txt_fabu).performClick();
		idle();
		assertEquals("排班成功，共发布4个时段", toast());

		// Publishing returns to the home screen with the tab on today, not on the chosen day.
		s = tabOf(next(set, HomeActivity.class));
		assertEquals(TODAY.toString(), text(s, R.id.Scheduling_date_text));
		for (int i = 0; i < 2; i++) {
			s.findViewById(R.id.houyitian).performClick();
			settle();
			assertEquals(day.plusDays(i).toString(), text(s, R.id.Scheduling_date_text));
			assertEquals(List.of("9:00 科目三 0人", "10:00 科目三 0人"), cells(s, R.id.gv_shangwu));
		}
		// The four new slots follow the four seeded ones, so index 7 is the last one published, on
		// the second day, with the limit of 3 picked above.
		JsonObject last = server.list("slots").get(7).getAsJsonObject();
		assertEquals(day.plusDays(1) + "T00:00:00", StubServer.str(last, "ClassDate"));
		assertEquals("3", StubServer.str(last, "ApplyLimitNum"));
	}

	@Test
	public void slotShowsItsBookedStudents() throws Exception {
		// This active booking for student 13 at 9:00 joins booking 1, whose two hours from 8:00
		// cover 9:00; booking 2 is 订单失效, so the slot counts 2人 and lists two rows, with 王五 second.
		server.list("bookings").add(com.google.gson.JsonParser.parseString(
				booking(3, "13", TODAY, 9, 1, "订单生效")));
		SchedulingActivity s = schedulingTab();
		tap(s, R.id.gv_shangwu, 0);
		KeChengXiangQingActivity k = next(s, KeChengXiangQingActivity.class);
		idle();
		assertEquals(TODAY.toString(), text(k, R.id.txt_date));
		assertEquals("9:00", text(k, R.id.txt_time));
		assertEquals("科目二", text(k, R.id.txt_kemu));
		assertEquals("2人", text(k, R.id.txt_renshu));
		AdapterView<?> list = k.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("王五", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("订单生效", ((TextView) row.findViewById(R.id.txt_lasttime)).getText().toString());

		k.findViewById(R.id.img_back).performClick();
		// The back button starts its next screen with 3 in the check extra.
		assertEquals(3, shadowOf(k).getNextStartedActivity().getIntExtra("check", 0));
	}

	@Test
	public void tickedStudentsAreBookedIntoTheSlot() throws Exception {
		ChooseStudentActivity c = chooseForSlot(R.id.gv_wanshang);
		AdapterView<?> list = c.findViewById(R.id.listview);
		// Three of the four students are offered, the three of coach 1; student 14 belongs to
		// coach 2.
		assertEquals(3, list.getAdapter().getCount());
		// Rows 1 and 2 are students 12 and 13, as the server check below shows.
		KeChengXiangQingActivity k = book(c, 0, 1, 2, 0);
		assertEquals("预约成功", toast());
		assertEquals("2人", text(k, R.id.txt_renshu));

		List<String> booked = new ArrayList<>();
		// Only bookings at 19:00 today belong to this slot; the two seeded ones fall at 8:00 and
		// 9:00.
		for (JsonElement e : server.list("bookings")) {
			JsonObject b = e.getAsJsonObject();
			if ((TODAY + "T19:00:00").equals(StubServer.str(b, "ApplyDateTime"))) {
				assertEquals("1", StubServer.str(b, "CoachId"));
				assertEquals("科目二", StubServer.str(b, "SubjectType"));
				assertEquals("订单生效", StubServer.str(b, "ApplyState"));
				assertEquals("未完成", StubServer.str(b, "DriveState"));
				booked.add(StubServer.str(b, "StudentId"));
			}
		}
		assertEquals(List.of("12", "13"), booked);

		k.findViewById(R.id.img_back).performClick();
		HomeActivity home = next(k, HomeActivity.class);
		// The new bookings show both in this tab's evening cell and in the evening list of the
		// TodayTaskActivity tab.
		assertEquals(List.of("19:00 科目二 2人"), cells(tabOf(home), R.id.gv_wanshang));
		TodayTaskActivity tasks = tab(home, R.id.renwu);
		AdapterView<?> evening = tasks.findViewById(R.id.lv_wanshang);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < evening.getAdapter().getCount(); i++) {
			names.add(((TextView) evening.getAdapter().getView(i, null, evening).findViewById(R.id.txt_name)).getText()
					.toString());
		}
		assertEquals(List.of("李丽", "王五"), names);
	}

	@Test
	public void bookingWithoutStudentsOrBeyondTheLimitIsRefused() throws Exception {
		// The 9:00 slot has a limit of 2 and already holds booking 1, so one place is left.
		ChooseStudentActivity c = chooseForSlot(R.id.gv_shangwu);
		c.findViewById(R.id.txt_wancheng).performClick();
		assertEquals("请选择学员", toast());
		assertNull(shadowOf(c).getNextStartedActivity());

		// Ticking two students asks for two places; the refusal still returns to the slot screen,
		// with the count unchanged and no booking added to the two seeded ones.
		KeChengXiangQingActivity k = book(c, 1, 2);
		assertEquals("该时段最多2人，还可约1人", toast());
		assertEquals("1人", text(k, R.id.txt_renshu));
		assertEquals(2, server.list("bookings").size());
	}

	/** From the 排班 tab of today, taps 编制计划. */
	private static SchedulingshezhiActivity setup() throws InterruptedException {
		SchedulingActivity s = schedulingTab();
		s.findViewById(R.id.bianzhijihua).performClick();
		return next(s, SchedulingshezhiActivity.class);
	}

	@Test
	public void setupKeepsTheShownTimesWhenAWheelIsTurnedAndCancelled() throws Exception {
		SchedulingshezhiActivity set = setup();
		pick(set, R.id.txt_kaishitime, R.id.time, 10, DialogInterface.BUTTON_NEGATIVE);
		// After a start of 10 is turned and cancelled, the end wheel still offers 8 as its lowest
		// value.
		assertEquals(8, pick(set, R.id.txt_endtime, R.id.time, 15, DialogInterface.BUTTON_NEGATIVE).getMinValue());
		pick(set, R.id.txt_endtime, R.id.time, 12);
		assertEquals("12:00", text(set, R.id.txt_endtime));
		// If the start already shows 8 the wheel is not turned; either way, confirming must leave
		// 8:00 shown.
		pick(set, R.id.txt_kaishitime, R.id.time, 8);
		assertEquals("8:00", text(set, R.id.txt_kaishitime));
	}

	@Test
	public void setupRefusesAStartAlreadyPast() throws Exception {
		SchedulingshezhiActivity set = setup();
		// Yesterday's date puts the start in the past, so publishing is refused, no screen is
		// started and the server still holds only its four seeded slots.
		pickDate(set, TODAY.minusDays(1));
		set.findViewById(R.id.txt_fabu).performClick();
		idle();
		assertEquals("选择时间已过，无法排班", toast());
		assertNull(shadowOf(set).getNextStartedActivity());
		assertEquals(4, server.list("slots").size());
	}
}
