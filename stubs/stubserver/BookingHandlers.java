// Stand-in for the app's back-end server: students' booking requests (list, details, accept, decline).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Booking routes. A booking (list "bookings", TaskMessage's names) waits for the coach's answer while
 * its ApplyState is 预约中; accepting makes it 订单生效, declining 订单失效. A decline's text is kept
 * on the booking as CancelMessage (no entity of the app declares it; only this area uses it).
 * The app sends the booking's ApplyNo in the form field "studentid" to jiaoqued / jiaoquxiao.
 */
final class BookingHandlers {
	static final String WAITING = "预约中";
	static final String ACCEPTED = "订单生效";
	static final String CANCELLED = "订单失效";

	private BookingHandlers() {
	}

	static void register(StubServer s) {
		s.routeWithToken("/Coach/YYDriver", req -> waiting(s, req));
		s.route("/Coach/YYDriverInfo", req -> info(s, req));
		s.routeWithToken("/Coach/jiaoqued", req -> accept(s, req));
		s.routeWithToken("/Coach/jiaoquxiao", req -> decline(s, req));
	}

	/** Form: Token. message: JSON string of this coach's waiting bookings, oldest time first. */
	static JsonObject waiting(StubServer s, Request req) {
		JsonArray rows = new JsonArray();
		s.findAll("bookings", "CoachId", StubServer.str(req.coach, "coachId")).stream()
				.filter(b -> WAITING.equals(StubServer.str(b, "ApplyState")))
				.sorted((a, b) -> StubServer.str(a, "ApplyDateTime", "").compareTo(StubServer.str(b, "ApplyDateTime", "")))
				.forEach(b -> {
					JsonObject row = summary(s, b);
					row.addProperty("RequireMent", StubServer.str(b, "Demand"));
					row.addProperty("TipPrice", StubServer.str(b, "Tip"));
					rows.add(row);
				});
		return StubServer.reply(1, StubServer.json(rows));
	}

	/** Form: pointNum. message: JSON string with YYDriverInfoMessage's / MSDriverInfoMessage's names. */
	static JsonObject info(StubServer s, Request req) {
		JsonObject b = s.find("bookings", "ApplyNo", req.param("pointNum"));
		if (b == null) {
			return StubServer.reply(0, "没有该预约");
		}
		JsonObject student = s.find("students", "StudentId", StubServer.str(b, "StudentId"));
		JsonObject m = summary(s, b);
		m.addProperty("driverTime", StubServer.str(b, "HowHour"));
		m.addProperty("driverCost", StubServer.str(b, "CountMoney"));
		m.addProperty("needSelect", StubServer.str(b, "Demand"));
		m.addProperty("isPrice", StubServer.str(b, "Tip", "0"));
		m.addProperty("coachState", StubServer.str(b, "ApplyState"));
		m.addProperty("studentid", StubServer.str(b, "StudentId"));
		m.addProperty("studentPhone", StubServer.str(student, "StudentTell"));
		m.addProperty("carModel", StubServer.str(student, "TeachModels"));
		return StubServer.reply(1, StubServer.json(m));
	}

	/** Form: studentid (the ApplyNo), Token. 1 accepted, -2 the booking was cancelled, 0 otherwise. */
	static JsonObject accept(StubServer s, Request req) {
		JsonObject b = own(s, req);
		if (b != null && CANCELLED.equals(StubServer.str(b, "ApplyState"))) {
			return StubServer.reply(-2, "该时间点已取消");
		}
		if (b == null || !WAITING.equals(StubServer.str(b, "ApplyState"))) {
			return StubServer.reply(0, "没有待接受的预约");
		}
		b.addProperty("ApplyState", ACCEPTED);
		return StubServer.reply(1, "接受成功");
	}

	/** Form: studentid (the ApplyNo), Token, message. 1 declined, -2 already cancelled, 0 otherwise. */
	static JsonObject decline(StubServer s, Request req) {
		JsonObject b = own(s, req);
		if (b != null && CANCELLED.equals(StubServer.str(b, "ApplyState"))) {
			return StubServer.reply(-2, "该时间点已取消");
		}
		String state = b == null ? null : StubServer.str(b, "ApplyState");
		if (!WAITING.equals(state) && !ACCEPTED.equals(state)) {
			return StubServer.reply(0, "没有可取消的预约");
		}
		b.addProperty("ApplyState", CANCELLED);
		b.addProperty("CancelMessage", req.param("message", ""));
		return StubServer.reply(1, "取消成功");
	}

	/** The fields a booking's list row and its details share: number, time, subject, student's name and image. */
	private static JsonObject summary(StubServer s, JsonObject b) {
		JsonObject student = s.find("students", "StudentId", StubServer.str(b, "StudentId"));
		JsonObject m = new JsonObject();
		m.addProperty("pointNum", StubServer.str(b, "ApplyNo"));
		m.addProperty("pointTime", StubServer.str(b, "ApplyDateTime"));
		m.addProperty("pracSub", StubServer.str(b, "SubjectType"));
		m.addProperty("studentName", StubServer.str(student, "StudentName"));
		m.addProperty("headIame", StubServer.str(student, "StudentImg"));
		return m;
	}

	/** The booking named by the form field studentid, when it is the calling coach's. */
	private static JsonObject own(StubServer s, Request req) {
		JsonObject b = s.find("bookings", "ApplyNo", req.param("studentid"));
		return b != null && StubServer.str(req.coach, "coachId").equals(StubServer.str(b, "CoachId")) ? b : null;
	}
}
