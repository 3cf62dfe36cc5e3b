// Stand-in for the app's back-end server: the 我的 area (income, version, about, feedback).
package stubserver;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The 我的 area's routes.
 * <p>
 * Income: a lesson is paid when payments holds an entry (ApplyNo, PayDate, FinishPay) for its
 * booking. Whoever records a payment also sets that booking's ApplyState to 已支付 (with PayState
 * 已支付 and DriveState 已完成); income reads the payments list joined with bookings (the coach's
 * own, by CoachId) and students (StudentName). Spans go by PayDate: 本周 is Monday 00:00 of the
 * current week up to the next Monday, 上周 the week before it, 本年 the current calendar year.
 * <p>
 * Version: the data file's "version" object (Versionid, FileSize, DownloadAddress). About: the data
 * file's "about" HTML text. Feedback is kept in list("feedbacks") as coachId, feedback, time.
 */
final class MineHandlers {
	/** Rows a page of coach/GetMoneyList holds. */
	static final int PAGE_SIZE = 10;

	private MineHandlers() {
	}

	static void register(StubServer s) {
		s.routeWithToken("/Coach/jiaolianshouru", req -> yearIncome(s, req));
		s.route("/api/coach/GetMoneyList", req -> moneyList(s, req));
		s.route("/Coach/banbenx", req -> version(s));
		s.route("/api/anyone/CoachAboutAs", req -> about(s));
		s.routeWithToken("/Coach/jiaofank", req -> feedback(s, req));
	}

	/** Form: Token, keyword (本年 / 本周 / 上周) → expense: the coach's paid total of that span. */
	static JsonObject yearIncome(StubServer s, Request req) {
		List<JsonObject> paid = paidLessons(s, req.coach, req.param("keyword", "本年"));
		if (paid == null) {
			return StubServer.reply(0, "参数错误");
		}
		JsonObject r = StubServer.reply(1, "获取成功");
		r.addProperty("expense", total(paid));
		return r;
	}

	/** Query: keyword (本周 / 上周 / 本年), page (from 1) → ShouRuResult: totalMoney, totalPage, list. */
	static JsonObject moneyList(StubServer s, Request req) {
		List<JsonObject> paid = paidLessons(s, req.coach, req.param("keyword", ""));
		int page;
		try {
			page = Integer.parseInt(req.param("page", "1"));
		} catch (NumberFormatException e) {
			page = 0;
		}
		if (paid == null || page < 1) {
			return StubServer.reply(0, "参数错误");
		}
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(paid.size(), page * PAGE_SIZE); i++) {
			list.add(paid.get(i));
		}
		JsonObject r = new JsonObject();
		r.addProperty("flag", 1);
		r.addProperty("totalMoney", total(paid));
		r.addProperty("totalPage", String.valueOf(Math.max(1, (paid.size() + PAGE_SIZE - 1) / PAGE_SIZE)));
		r.add("list", list);
		return r;
	}

	/**
	 * The coach's paid lessons whose PayDate falls in the span keyword names, newest first, as
	 * ShouRuMessage objects; null for an unknown keyword.
	 */
	static List<JsonObject> paidLessons(StubServer s, JsonObject coach, String keyword) {
		LocalDate today = LocalDate.now();
		LocalDate monday = today.with(DayOfWeek.MONDAY);
		LocalDate from;
		LocalDate to;
		if ("本周".equals(keyword)) {
			from = monday;
			to = monday.plusWeeks(1);
		} else if ("上周".equals(keyword)) {
			from = monday.minusWeeks(1);
			to = monday;
		} else if ("本年".equals(keyword)) {
			from = today.withDayOfYear(1);
			to = from.plusYears(1);
		} else {
			return null;
		}
		String coachId = StubServer.str(coach, "coachId");
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : s.list("payments")) {
			JsonObject pay = e.getAsJsonObject();
			JsonObject booking = s.find("bookings", "ApplyNo", StubServer.str(pay, "ApplyNo"));
			String payDate = StubServer.str(pay, "PayDate", "");
			if (booking == null || !coachId.equals(StubServer.str(booking, "CoachId")) || payDate.isEmpty()) {
				continue;
			}
			LocalDate day = LocalDateTime.parse(payDate).toLocalDate();
			if (day.isBefore(from) || !day.isBefore(to)) {
				continue;
			}
			JsonObject student = s.find("students", "StudentId", StubServer.str(booking, "StudentId"));
			JsonObject m = new JsonObject();
			m.addProperty("ApplyNo", StubServer.str(pay, "ApplyNo"));
			m.addProperty("StudentId", StubServer.str(booking, "StudentId"));
			m.addProperty("SubjectType", StubServer.str(booking, "SubjectType"));
			m.addProperty("StudentName", StubServer.str(student, "StudentName"));
			m.addProperty("PayDate", payDate);
			m.addProperty("DriveHour", StubServer.str(booking, "HowHour"));
			m.addProperty("FinishPay", StubServer.str(pay, "FinishPay", "0"));
			out.add(m);
		}
		out.sort((a, b) -> StubServer.str(b, "PayDate").compareTo(StubServer.str(a, "PayDate")));
		return out;
	}

	/** The sum of FinishPay, written without trailing zeros (e.g. "350", "99.5"). */
	static String total(List<JsonObject> paid) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject m : paid) {
			sum = sum.add(new BigDecimal(StubServer.str(m, "FinishPay")));
		}
		return sum.stripTrailingZeros().toPlainString();
	}

	/** message: a JSON string of UpdataRuanjian (Versionid, FileSize, DownloadAddress). */
	static JsonObject version(StubServer s) {
		JsonElement v = s.data().get("version");
		if (v == null || !v.isJsonObject()) {
			return StubServer.reply(0, "暂无版本信息");
		}
		return StubServer.reply(1, StubServer.json(v));
	}

	/** message: the about text (HTML). */
	static JsonObject about(StubServer s) {
		JsonElement about = s.data().get("about");
		if (about == null || about.isJsonNull()) {
			return StubServer.reply(2, "暂无内容");
		}
		return StubServer.reply(1, about.getAsString());
	}

	/** Form: Token, feedback → stored in list("feedbacks"). */
	static JsonObject feedback(StubServer s, Request req) {
		String text = req.param("feedback", "");
		if (text.trim().isEmpty()) {
			return StubServer.reply(0, "反馈内容不能为空");
		}
		JsonObject f = new JsonObject();
		f.addProperty("coachId", StubServer.str(req.coach, "coachId"));
		f.addProperty("feedback", text);
		f.addProperty("time", StubServer.now());
		s.list("feedbacks").add(f);
		return StubServer.reply(1, "反馈成功");
	}
}
