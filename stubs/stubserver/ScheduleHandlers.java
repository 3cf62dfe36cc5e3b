// Stand-in for the app's back-end server: scheduling (class slots and booking students into them).
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A slot (list "slots") holds SchedulingMessage's names: ClassNo, CoachNo, ClassDate
 * (yyyy-MM-ddT00:00:00), ClassTime (the whole hour as text, "8"), ExerciSesubject (科目二/科目三),
 * ApplyPeopleNum, plus ApplyLimitNum. ApplyPeopleNum is recounted from the bookings whenever a slot
 * is read: the coach's bookings, not 订单失效, whose hours (ApplyDateTime's hour, HowHour long)
 * cover the slot's hour. The slot-detail call is coach/GetClassApply (handler = date, hour),
 * answering KeChengResult: message is a KeChengMessage object.
 */
final class ScheduleHandlers {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

	private ScheduleHandlers() {
	}

	static void register(StubServer s) {
		s.route("/api/coach/GetDayClass", req -> dayClass(s, req));
		s.route("/api/coach/SetDayClass", req -> setDayClass(s, req));
		s.route("/api/coach/GetClassApply", req -> classApply(s, req));
		s.route("/api/coach/DoStudentApply", req -> studentApply(s, req));
	}

	/** handler: the date. message.Entities: the coach's slots that day, by hour. */
	static JsonObject dayClass(StubServer s, Request req) {
		String date = day(req.param("handler"));
		List<JsonObject> slots = new ArrayList<>();
		for (JsonObject slot : s.findAll("slots", "CoachNo", StubServer.str(req.coach, "coachId"))) {
			if (StubServer.str(slot, "ClassDate", "").startsWith(date)) {
				booked(s, slot);
				slots.add(slot);
			}
		}
		slots.sort((a, b) -> hour(StubServer.str(a, "ClassTime")) - hour(StubServer.str(b, "ClassTime")));
		JsonArray entities = new JsonArray();
		slots.forEach(entities::add);
		JsonObject message = new JsonObject();
		message.add("Entities", entities);
		return StubServer.reply(1, message);
	}

	/**
	 * handler (first day), startTime and endTime (hours "8:00", both included), days, subjectType
	 * (2/3), applyLimitNum: one slot per hour on each day; hours that already have a slot stay as
	 * they are. A start before now is refused.
	 */
	static JsonObject setDayClass(StubServer s, Request req) {
		LocalDate first = LocalDate.parse(day(req.param("handler")));
		int start = hour(req.param("startTime"));
		int end = hour(req.param("endTime"));
		int days = Integer.parseInt(req.param("days", "1"));
		String limit = String.valueOf(Integer.parseInt(req.param("applyLimitNum", "1")));
		if (first.atTime(start, 0).isBefore(LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES))) {
			return StubServer.reply(0, "开始时间已过，无法排班");
		}
		if (end < start) {
			return StubServer.reply(0, "结束时间须晚于开始时间");
		}
		String coachId = StubServer.str(req.coach, "coachId");
		int added = 0;
		for (int d = 0; d < days; d++) {
			String date = first.plusDays(d).toString();
			for (int h = start; h <= end; h++) {
				if (slot(s, coachId, date, h) != null) {
					continue;
				}
				JsonObject slot = new JsonObject();
				slot.addProperty("ClassNo", Integer.parseInt(s.newId("slots", "ClassNo")));
				slot.addProperty("CoachNo", Integer.parseInt(coachId));
				slot.addProperty("ClassDate", date + "T00:00:00");
				slot.addProperty("ClassTime", String.valueOf(h));
				slot.addProperty("ExerciSesubject", subject(req.param("subjectType")));
				slot.addProperty("ApplyPeopleNum", "0");
				slot.addProperty("ApplyLimitNum", limit);
				s.list("slots").add(slot);
				added++;
			}
		}
		if (added == 0) {
			return StubServer.reply(0, "所选时段已排班");
		}
		return StubServer.reply(1, "排班成功，共发布" + added + "个时段");
	}

	/** handler: the date, hour: the slot's hour. The slot with its booked students (EntitiesRusult). */
	static JsonObject classApply(StubServer s, Request req) {
		String date = day(req.param("handler"));
		JsonObject slot = slot(s, StubServer.str(req.coach, "coachId"), date, hour(req.param("hour")));
		if (slot == null) {
			return StubServer.reply(0, "该时段未排班");
		}
		Map<String, JsonObject> mine = new HashMap<>();
		for (JsonElement row : StudentHandlers.myStudents(s, req).getAsJsonArray("message")) {
			mine.put(StubServer.str(row.getAsJsonObject(), "StudentId"), row.getAsJsonObject());
		}
		JsonArray entities = new JsonArray();
		for (JsonObject b : booked(s, slot)) {
			String id = StubServer.str(b, "StudentId");
			JsonObject st = mine.getOrDefault(id, s.find("students", "StudentId", id));
			JsonObject e = new JsonObject();
			e.addProperty("ApplyNo", StubServer.str(b, "ApplyNo"));
			e.addProperty("ApplyState", StubServer.str(b, "ApplyState"));
			e.addProperty("ApplyHour", StubServer.str(b, "HowHour", "1"));
			e.addProperty("StudnetId", id);
			e.addProperty("StudentName", StubServer.str(st, "StudentName"));
			e.addProperty("Sex", StubServer.str(st, "Sex"));
			e.addProperty("StudentImg", StubServer.str(st, "StudentImg"));
			e.addProperty("SubjectType2Hour", StubServer.str(st, "SubjectType2Hour", "0"));
			e.addProperty("SubjectType3Hour", StubServer.str(st, "Subjecttype3Hour", "0"));
			entities.add(e);
		}
		JsonObject message = new JsonObject();
		message.addProperty("ApplyDate", StubServer.str(slot, "ClassDate"));
		message.addProperty("SubjectType", StubServer.str(slot, "ExerciSesubject"));
		message.addProperty("ApplyNum", StubServer.str(slot, "ApplyPeopleNum"));
		message.add("Entities", entities);
		return StubServer.reply(1, message);
	}

	/**
	 * handler: the date, hour, studentNo ("id1, id2"), subjectType (2/3): each of the coach's
	 * students gets an effective one-hour booking in that slot. All or none: a student who is not
	 * the coach's, or already in the slot, or more students than the slot's limit, refuses them all.
	 */
	static JsonObject studentApply(StubServer s, Request req) {
		String coachId = StubServer.str(req.coach, "coachId");
		String date = day(req.param("handler"));
		int h = hour(req.param("hour"));
		JsonObject slot = slot(s, coachId, date, h);
		if (slot == null) {
			return StubServer.reply(0, "该时段未排班");
		}
		List<JsonObject> booked = booked(s, slot);
		List<String> ids = new ArrayList<>();
		for (String id : req.param("studentNo", "").split(",")) {
			id = id.trim();
			JsonObject st = s.find("students", "StudentId", id);
			if (st == null || !coachId.equals(StubServer.str(st, "CoachId"))) {
				return StubServer.reply(0, "学员不存在");
			}
			for (JsonObject b : booked) {
				if (id.equals(StubServer.str(b, "StudentId"))) {
					return StubServer.reply(0, StubServer.str(st, "StudentName") + "已在该时段");
				}
			}
			ids.add(id);
		}
		int limit = Integer.parseInt(StubServer.str(slot, "ApplyLimitNum", "1"));
		if (booked.size() + ids.size() > limit) {
			return StubServer.reply(0, "该时段最多" + limit + "人，还可约" + (limit - booked.size()) + "人");
		}
		for (String id : ids) {
			JsonObject b = new JsonObject();
			b.addProperty("ApplyNo", s.newId("bookings", "ApplyNo"));
			b.addProperty("CoachId", coachId);
			b.addProperty("StudentId", id);
			b.addProperty("ApplyDateTime", String.format("%sT%02d:00:00", date, h));
			b.addProperty("SubjectType", subject(req.param("subjectType")));
			b.addProperty("HowHour", "1.0");
			b.addProperty("ApplyState", "订单生效");
			b.addProperty("DriveState", "未完成");
			b.addProperty("PayState", "未支付");
			b.addProperty("Demand", "");
			b.addProperty("Tip", "0");
			b.addProperty("IsAddPrice", "0");
			b.addProperty("HourPrice", "0");
			b.addProperty("CountMoney", "0");
			s.list("bookings").add(b);
		}
		booked(s, slot);
		return StubServer.reply(1, "预约成功");
	}

	/** The coach's slot at date (yyyy-MM-dd) and hour, or null. */
	private static JsonObject slot(StubServer s, String coachId, String date, int hour) {
		for (JsonObject slot : s.findAll("slots", "CoachNo", coachId)) {
			if (StubServer.str(slot, "ClassDate", "").startsWith(date)
					&& hour(StubServer.str(slot, "ClassTime")) == hour) {
				return slot;
			}
		}
		return null;
	}

	/** The bookings in the slot (see the class comment); sets its ApplyPeopleNum to their number. */
	private static List<JsonObject> booked(StubServer s, JsonObject slot) {
		String date = StubServer.str(slot, "ClassDate").substring(0, 10);
		int h = hour(StubServer.str(slot, "ClassTime"));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject b : s.findAll("bookings", "CoachId", StubServer.str(slot, "CoachNo"))) {
			String at = StubServer.str(b, "ApplyDateTime", "");
			if (at.length() < 13 || !at.startsWith(date) || "订单失效".equals(StubServer.str(b, "ApplyState"))) {
				continue;
			}
			int from = Integer.parseInt(at.substring(11, 13));
			if (from <= h && h < from + (int) Double.parseDouble(StubServer.str(b, "HowHour", "1"))) {
				out.add(b);
			}
		}
		slot.addProperty("ApplyPeopleNum", String.valueOf(out.size()));
		return out;
	}

	/** A date as the app sends it (2026-1-5 or 2026-01-05) as yyyy-MM-dd. */
	private static String day(String text) {
		return LocalDate.parse(text == null ? "" : text.trim(), DAY).toString();
	}

	/** The hour of "8", "8:00" or "08:00". */
	private static int hour(String text) {
		return Integer.parseInt(text.split(":")[0].trim());
	}

	private static String subject(String type) {
		return "2".equals(type) ? "科目二" : "科目三";
	}
}
