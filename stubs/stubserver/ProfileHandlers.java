// Stand-in for the app's back-end server: coach profile routes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Coach profile routes. The profile's photos are kept as uploads; the coach holds their names
 * under Coachcertificate (资格证), Drivinglicence (驾驶证) and License (行驶证).
 */
final class ProfileHandlers {
	private ProfileHandlers() {
	}

	static void register(StubServer s) {
		s.route("/api/coach/GetMyAllInfo", req -> StubServer.reply(1, details(req.coach)));
		s.route("/api/coach/GetSchoolList", req -> schools(s, req));
		s.route("/api/coach/UpdateCoachInfo", req -> updateInfo(s, req));
		s.route("/api/coach/UpdateImage", req -> updateImage(s, req));
		s.routeWithToken("/Coach/jiaoxiug", ProfileHandlers::changePassword);
	}

	/** Query: city, province (with or without its last character). The city's schools: schoolId, schoolName. */
	static JsonObject schools(StubServer s, Request req) {
		String province = req.param("province", "");
		JsonArray out = new JsonArray();
		for (JsonObject school : s.findAll("schools", "city", req.param("city", ""))) {
			String p = StubServer.str(school, "province", "");
			if (p.startsWith(province) || province.startsWith(p)) {
				JsonObject o = new JsonObject();
				o.addProperty("schoolId", StubServer.str(school, "schoolId"));
				o.addProperty("schoolName", StubServer.str(school, "schoolName"));
				out.add(o);
			}
		}
		return StubServer.reply(1, out);
	}

	/** Form field -> the coach's field (CoachDetailsMessage's names; coachName is the account's). */
	private static final String[][] INFO_FIELDS = { { "coachName", "coachName" }, { "coachSex", "CoachSex" },
			{ "identityCard", "IdentityCard" }, { "credentials", "QualificationCode" }, { "teachModels", "TeachModels" },
			{ "schoolAge", "TeachAge" }, { "motorcycle", "CarModelName" }, { "plateNumber", "CarNumber" },
			{ "Coachaddress", "Address" }, { "longitude", "Longitude" }, { "atitude", "Latitude" } };

	/** Stores the profile with the school's name, province and city; the account goes to 审核中. */
	static JsonObject updateInfo(StubServer s, Request req) {
		JsonObject school = s.find("schools", "schoolId", req.param("schoolId", ""));
		if (school == null) {
			return StubServer.reply(0, "请选择驾校");
		}
		JsonObject coach = req.coach;
		for (String[] f : INFO_FIELDS) {
			coach.addProperty(f[1], req.param(f[0], ""));
		}
		coach.addProperty("SchoolId", StubServer.str(school, "schoolId"));
		coach.addProperty("SchoolName", StubServer.str(school, "schoolName"));
		coach.addProperty("Province", StubServer.str(school, "province"));
		coach.addProperty("City", StubServer.str(school, "city"));
		coach.addProperty("state", "审核中");
		return StubServer.reply(1, "提交成功");
	}

	/** Multipart: classify (资格证/驾驶证/行驶证) and the file image; answers the upload's name. */
	static JsonObject updateImage(StubServer s, Request req) {
		String field = "资格证".equals(req.param("classify")) ? "Coachcertificate"
				: "驾驶证".equals(req.param("classify")) ? "Drivinglicence"
				: "行驶证".equals(req.param("classify")) ? "License" : null;
		Request.FilePart image = req.file("image");
		if (field == null || image == null || image.bytes.length == 0) {
			return StubServer.reply(0, "图片上传失败");
		}
		String name = s.saveUpload(image.bytes, ".jpg");
		req.coach.addProperty(field, name);
		return StubServer.reply(1, name);
	}

	/** Form: Token, oldPassword, Newpassword (both MD5 hex); -2 when the old one is wrong. */
	static JsonObject changePassword(Request req) {
		if (!req.param("oldPassword", "").equalsIgnoreCase(StubServer.str(req.coach, "Password", ""))) {
			return StubServer.reply(-2, "原密码有误");
		}
		req.coach.addProperty("Password", req.param("Newpassword", ""));
		return StubServer.reply(1, "修改成功");
	}

	/** The coach as CoachDetailsMessage: its profile fields, with the account fields under their names. */
	static JsonObject details(JsonObject coach) {
		JsonObject d = coach.deepCopy();
		for (String f : new String[] { "Password", "token", "cellPhone", "coachName", "coachImg", "coachId" }) {
			d.remove(f);
		}
		d.addProperty("CoachId", StubServer.str(coach, "coachId"));
		d.addProperty("CoachName", StubServer.str(coach, "coachName"));
		d.addProperty("CoachImg", StubServer.str(coach, "coachImg"));
		d.addProperty("CoachTell", StubServer.str(coach, "cellPhone"));
		return d;
	}
}
