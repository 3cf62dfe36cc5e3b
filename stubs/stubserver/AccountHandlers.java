// Stand-in for the app's back-end server: coach account routes (login).
package stubserver;

import com.google.gson.JsonObject;

/** Coach account routes. */
final class AccountHandlers {
	private AccountHandlers() {
	}

	static void register(StubServer s) {
		s.route("/api/anyone/CoachLogin", req -> login(s, req));
	}

	/** Form: cellPhone, Password (MD5 hex), coachLongitude, coachlLatitude, numbering, registrationId. */
	static JsonObject login(StubServer s, Request req) {
		JsonObject coach = s.find("coaches", "cellPhone", req.param("cellPhone"));
		String password = req.param("Password", "");
		if (coach == null || !password.equalsIgnoreCase(StubServer.str(coach, "Password", ""))) {
			return StubServer.reply(0, "账号或密码错误");
		}
		for (String field : new String[] { "coachLongitude", "coachlLatitude", "numbering", "registrationId" }) {
			String v = req.param(field, "");
			if (!v.isEmpty() && !v.equals("null")) {
				coach.addProperty(field, v);
			}
		}
		JsonObject r = StubServer.reply(1, "登录成功");
		r.addProperty("token", StubServer.str(coach, "token"));
		r.addProperty("key", s.publicKeyXml(coach));
		r.addProperty("coachId", StubServer.str(coach, "coachId"));
		r.addProperty("coachName", StubServer.str(coach, "coachName", ""));
		r.addProperty("coachImg", StubServer.str(coach, "coachImg", ""));
		r.addProperty("IsUseQrDriver", StubServer.str(coach, "IsUseQrDriver", "0"));
		r.addProperty("IsEnableButtonDrive", StubServer.str(coach, "IsEnableButtonDrive", "0"));
		r.addProperty("state", StubServer.str(coach, "state", "未填写"));
		return r;
	}
}
