// Stand-in for the app's back-end server: a day's tasks, running a lesson (start, pause, resume, end by
// button or QR scan, and the student's confirmation), teaching records, labels, comments, finish requests.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Lesson routes. A booking's steps are kept in the top-level list "driverRecords", one row per step with
 * DriverRecordMessage's names: driverNum (the booking's ApplyNo), startType (开始/暂停/继续/结束),
 * driverState (未确认/已确认), startTime, coachText, startPerson, sudentText, createQrDt (QR steps).
 * A button step waits for the student's confirmation (POST /api/student/ConfirmDriver with applyNo and
 * studentId, what the student's phone sends); a QR step is confirmed at once. A confirmed step sets the
 * booking's ApplyState: 开始/继续 → 练车中 (开始 also sets DriverClassTime), 暂停 → 暂停, 结束 → 待支付.
 * Writing the teaching record sets DriveState 已完成. Finish requests go to the list "finishRequests"
 * (ApplyNo, CoachId, Context, UpdateDt).
 */
final class LessonHandlers {
	static final String TEACHING_DONE = "已完成";
	private static final int RECORDS_PER_PAGE = 20;

	private LessonHandlers() {
	}

	static void register(StubServer s) {
		s.route("/api/coach/GetApplyListInDay", req -> dayList(s, req));
		s.route("/Coach/GetDriverState", req -> driverState(s, req));
		s.route("/Coach/DriverRecord", req -> driverRecords(s, req));
		String[][] steps = { { "UpDriverState", "UpDriverQrState", "开始" }, { "UpDriverPause", "UpDriverQrPause", "暂停" },
				{ "UpDriverReset", "UpDriverQrReset", "继续" }, { "UpDriverEnd", "UpDriverQrEnd", "结束" } };
		for (String[] step : steps) {
			s.route("/api/coach/" + step[0], req -> step(s, req, step[2], false));
			s.route("/api/coach/" + step[1], req -> step(s, req, step[2], true));
		}
		s.route("/api/student/ConfirmDriver", req -> confirm(s, req));
		s.route("/api/coach/WriteTeachRecord", req -> writeTeachRecord(s, req));
		s.route("/api/coach/GetLabelList", req -> StubServer.reply(1, s.list("labels")));
		s.route("/api/coach/GetCommentByApplyNo", req -> comment(s, req));
		s.route("/api/coach/ApplyFinishDrive", req -> applyFinish(s, req));
	}

	/** handler = yyyy-MM-dd → this coach's bookings that day (TaskMessage rows, with the student's name, sex, image). */
	static JsonObject dayList(StubServer s, Request req) {
		String day = req.param("handler", "") + "T";
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject b : s.findAll("bookings", "CoachId", StubServer.str(req.coach, "coachId"))) {
			if (StubServer.str(b, "ApplyDateTime", "").startsWith(day)) {
				JsonObject row = b.deepCopy();
				JsonObject student = s.find("students", "StudentId", StubServer.str(b, "StudentId"));
				row.addProperty("StudentName", StubServer.str(student, "StudentName", ""));
				row.addProperty("Sex", StubServer.str(student, "Sex", ""));
				row.addProperty("StudentImg", StubServer.str(student, "StudentImg", ""));
				rows.add(row);
			}
		}
		rows.sort((a, b) -> StubServer.str(a, "ApplyDateTime").compareTo(StubServer.str(b, "ApplyDateTime")));
		return StubServer.reply(1, StubServer.tree(rows));
	}

	private static List<JsonObject> records(StubServer s, String applyNo) {
		return s.findAll("driverRecords", "driverNum", applyNo);
	}

	private static JsonObject lastRecord(StubServer s, String applyNo) {
		List<JsonObject> all = records(s, applyNo);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** pointNum → TarinState of the last step, as a JSON string; flag 0 before the first step. */
	static JsonObject driverState(StubServer s, Request req) {
		JsonObject last = lastRecord(s, req.param("pointNum"));
		if (last == null) {
			return StubServer.reply(0, "未开始练车");
		}
		JsonObject state = new JsonObject();
		state.addProperty("driverNum", StubServer.str(last, "driverNum"));
		state.addProperty("startType", StubServer.str(last, "startType"));
		state.addProperty("driverState", StubServer.str(last, "driverState"));
		return StubServer.reply(1, StubServer.json(state));
	}

	/** pointNum, page → the booking's steps in order (startTime, coachText, ...), as a JSON string. */
	static JsonObject driverRecords(StubServer s, Request req) {
		List<JsonObject> all = records(s, req.param("pointNum"));
		int page = Math.max(1, Integer.parseInt(req.param("page", "1")));
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * RECORDS_PER_PAGE; i < Math.min(all.size(), page * RECORDS_PER_PAGE); i++) {
			JsonObject row = all.get(i).deepCopy();
			boolean confirmed = "已确认".equals(StubServer.str(row, "driverState"));
			row.addProperty("coachText", StubServer.str(row, "coachText") + (confirmed ? "，学员已确认" : "，等待学员确认"));
			rows.add(row);
		}
		return StubServer.reply(1, StubServer.json(rows));
	}

	/** This coach's booking named by the field, or null. */
	private static JsonObject ownBooking(StubServer s, Request req, String field) {
		JsonObject b = s.find("bookings", "ApplyNo", req.param(field));
		return b != null && StubServer.str(b, "CoachId", "").equals(StubServer.str(req.coach, "coachId")) ? b : null;
	}

	/** One lesson step (pointNum; QR steps also studentTell, createQrDt, studentLongitude, studentlLatitude). */
	static JsonObject step(StubServer s, Request req, String type, boolean qr) {
		JsonObject booking = ownBooking(s, req, "pointNum");
		if (booking == null) {
			return StubServer.reply(0, "订单不存在");
		}
		JsonObject last = lastRecord(s, StubServer.str(booking, "ApplyNo"));
		String lastType = last == null ? "" : StubServer.str(last, "startType");
		boolean confirmed = last != null && "已确认".equals(StubServer.str(last, "driverState"));
		boolean allowed;
		switch (type) {
		case "开始":
			allowed = last == null && "订单生效".equals(StubServer.str(booking, "ApplyState"));
			break;
		case "暂停":
			allowed = confirmed && (lastType.equals("开始") || lastType.equals("继续"));
			break;
		case "继续":
			allowed = confirmed && lastType.equals("暂停");
			break;
		default:
			allowed = confirmed && !lastType.equals("结束");
			break;
		}
		if (!allowed) {
			return StubServer.reply(0, last != null && !confirmed ? "请等待学员确认" + lastType : "当前状态不能" + type + "练车");
		}
		if (qr) {
			String refused = checkStudent(s, req, booking);
			if (refused != null) {
				return StubServer.reply(0, refused);
			}
		}
		JsonObject record = new JsonObject();
		record.addProperty("driverNum", StubServer.str(booking, "ApplyNo"));
		record.addProperty("startType", type);
		record.addProperty("driverState", "未确认");
		record.addProperty("startTime", StubServer.now());
		record.addProperty("startPerson", StubServer.str(req.coach, "coachName", ""));
		record.addProperty("coachText", "教练" + type + "练车");
		if (qr) {
			record.addProperty("createQrDt", req.param("createQrDt"));
			confirmStep(booking, record, "扫码确认");
		}
		s.list("driverRecords").add(record);
		return StubServer.reply(1, qr ? type + "练车成功" : "已" + type + "，等待学员确认");
	}

	/** The scanned values must be the booking's student's: phone, and location when the data holds one. */
	private static String checkStudent(StubServer s, Request req, JsonObject booking) {
		JsonObject student = s.find("students", "StudentId", StubServer.str(booking, "StudentId"));
		if (student == null || !StubServer.str(student, "StudentTell", "").equals(req.param("studentTell"))) {
			return "二维码不是本订单学员的";
		}
		if (!samePlace(StubServer.str(student, "Longitude"), req.param("studentLongitude"))
				|| !samePlace(StubServer.str(student, "Latitude"), req.param("studentlLatitude"))) {
			return "学员位置与二维码不符";
		}
		if (parseTime(req.param("createQrDt")) == null) {
			return "二维码无效";
		}
		return null;
	}

	private static boolean samePlace(String known, String scanned) {
		if (known == null || known.isEmpty()) {
			return true;
		}
		try {
			return Math.abs(Double.parseDouble(known) - Double.parseDouble(scanned)) < 1e-6;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}

	private static Date parseTime(String t) {
		try {
			return t == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(t);
		} catch (ParseException e) {
			return null;
		}
	}

	private static void confirmStep(JsonObject booking, JsonObject record, String studentText) {
		String type = StubServer.str(record, "startType");
		record.addProperty("driverState", "已确认");
		record.addProperty("sudentText", studentText);
		if (type.equals("开始")) {
			booking.addProperty("DriverClassTime", StubServer.str(record, "startTime"));
		}
		booking.addProperty("ApplyState", type.equals("暂停") ? "暂停" : type.equals("结束") ? "待支付" : "练车中");
	}

	/** Student side: applyNo, studentId → the booking's unconfirmed step becomes 已确认. */
	static JsonObject confirm(StubServer s, Request req) {
		JsonObject booking = s.find("bookings", "ApplyNo", req.param("applyNo"));
		if (booking == null || !StubServer.str(booking, "StudentId", "").equals(req.param("studentId"))) {
			return StubServer.reply(0, "订单不存在");
		}
		JsonObject last = lastRecord(s, req.param("applyNo"));
		if (last == null || !"未确认".equals(StubServer.str(last, "driverState"))) {
			return StubServer.reply(0, "没有待确认的操作");
		}
		confirmStep(booking, last, "学员已确认");
		return StubServer.reply(1, "确认成功");
	}

	/** pointNum, content → a teaching record for the booking's student; the lesson must have ended. */
	static JsonObject writeTeachRecord(StubServer s, Request req) {
		JsonObject booking = ownBooking(s, req, "pointNum");
		if (booking == null) {
			return StubServer.reply(0, "订单不存在");
		}
		String state = StubServer.str(booking, "ApplyState", "");
		if (state.equals("预约中") || state.equals("订单生效") || state.equals("练车中") || state.equals("暂停")
				|| state.equals("订单失效")) {
			return StubServer.reply(0, "练车尚未结束");
		}
		String content = req.param("content", "");
		if (content.isEmpty()) {
			return StubServer.reply(0, "请撰写教学记录");
		}
		JsonObject record = entry(booking, req, content);
		record.addProperty("StudentId", StubServer.str(booking, "StudentId"));
		record.addProperty("CoachName", StubServer.str(req.coach, "coachName", ""));
		record.addProperty("SubjectType", StubServer.str(booking, "SubjectType"));
		s.list("teachRecords").add(record);
		booking.addProperty("DriveState", TEACHING_DONE);
		return StubServer.reply(1, "提交成功");
	}

	/** A row about the booking written now by this coach: ApplyNo, CoachId, Context, UpdateDt. */
	private static JsonObject entry(JsonObject booking, Request req, String context) {
		JsonObject row = new JsonObject();
		row.addProperty("ApplyNo", StubServer.str(booking, "ApplyNo"));
		row.addProperty("CoachId", StubServer.str(req.coach, "coachId"));
		row.addProperty("Context", context);
		row.addProperty("UpdateDt", StubServer.now());
		return row;
	}

	/** applyNo → the student's comment on this coach's booking (Pinlun); flag 0 and a null message when there is none. */
	static JsonObject comment(StubServer s, Request req) {
		for (JsonObject c : s.findAll("comments", "ApplyNo", req.param("applyNo"))) {
			if (StubServer.str(c, "CoachId", "").equals(StubServer.str(req.coach, "coachId"))) {
				return StubServer.reply(1, c);
			}
		}
		return StubServer.reply(0, null);
	}

	/** applyNo, context → a request to finish a past, unfinished booking. */
	static JsonObject applyFinish(StubServer s, Request req) {
		JsonObject booking = ownBooking(s, req, "applyNo");
		if (booking == null) {
			return StubServer.reply(0, "订单不存在");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (TEACHING_DONE.equals(StubServer.str(booking, "DriveState"))
				|| StubServer.str(booking, "ApplyDateTime", "").compareTo(today) >= 0) {
			return StubServer.reply(0, "只能申请结束以前未完成的订单");
		}
		String context = req.param("context", "");
		if (context.isEmpty()) {
			return StubServer.reply(0, "请填写申请理由");
		}
		s.list("finishRequests").add(entry(booking, req, context));
		return StubServer.reply(1, "申请已提交");
	}
}
