// Stand-in for the app's back-end server: the coach's students and their teaching records.
package stubserver;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The coach's students (MyStudentMessage rows) and one student's details with teaching records. */
final class StudentHandlers {
	private StudentHandlers() {
	}

	static void register(StubServer s) {
		s.route("/api/coach/GetMyStudent", req -> myStudents(s, req));
		s.route("/api/coach/GetTeachRecord", req -> teachRecord(s, req));
	}

	/** Students whose CoachId is this coach, with hours learnt per subject and the last lesson date. */
	static JsonObject myStudents(StubServer s, Request req) {
		String coachId = StubServer.str(req.coach, "coachId");
		JsonArray rows = new JsonArray();
		for (JsonObject st : s.findAll("students", "CoachId", coachId)) {
			String id = StubServer.str(st, "StudentId");
			int hours2 = 0;
			int hours3 = 0;
			String last = StubServer.str(st, "ApplyPreDate", "");
			for (JsonObject b : s.findAll("bookings", "StudentId", id)) {
				if (!coachId.equals(StubServer.str(b, "CoachId"))) {
					continue;
				}
				String day = StubServer.str(b, "ApplyDateTime", "").split("T")[0];
				if ("已完成".equals(StubServer.str(b, "DriveState"))) {
					int h = (int) Double.parseDouble(StubServer.str(b, "HowHour", "0"));
					if ("科目二".equals(StubServer.str(b, "SubjectType"))) {
						hours2 += h;
					} else {
						hours3 += h;
					}
				}
				if (day.compareTo(last) > 0) {
					last = day;
				}
			}
			JsonObject row = new JsonObject();
			for (String f : new String[] { "StudentId", "StudentName", "Sex", "StudentImg", "CoachId" }) {
				row.addProperty(f, StubServer.str(st, f));
			}
			row.addProperty("SubjectType2Hour", String.valueOf(hours2));
			row.addProperty("Subjecttype3Hour", String.valueOf(hours3));
			row.addProperty("ApplyPreDate", last);
			row.addProperty("strApplyPreDate", last);
			rows.add(row);
		}
		return StubServer.reply(1, rows);
	}

	/** StudentNum: the student (StudentMessage) and all its teaching records, newest first. */
	static JsonObject teachRecord(StubServer s, Request req) {
		JsonObject st = s.find("students", "StudentId", req.param("StudentNum"));
		if (st == null) {
			return StubServer.reply(0, "学员不存在");
		}
		JsonObject student = st.deepCopy();
		student.addProperty("StudentSex", StubServer.str(st, "StudentSex", StubServer.str(st, "Sex", "")));
		List<JsonObject> records = s.findAll("teachRecords", "StudentId", StubServer.str(st, "StudentId"));
		records.sort((a, b) -> StubServer.str(b, "UpdateDt", "").compareTo(StubServer.str(a, "UpdateDt", "")));
		JsonArray list = new JsonArray();
		records.forEach(list::add);
		JsonObject r = StubServer.reply(1, "");
		r.add("student", student);
		r.add("teachrecord", list);
		return r;
	}
}
