// Stand-in for the app's back-end server: coach account routes (login, codes, registration, password reset).
package stubserver;

import java.util.Random;

import com.google.gson.JsonObject;

/**
 * Coach account routes. SMS is not rebuilt: a verification code is printed on the console and kept
 * in the state's list "codes" as {cellPhone, code, type} until it is used (one per phone).
 */
final class AccountHandlers {
	private AccountHandlers() {
	}

	static void register(StubServer s) {
		s.route("/api/anyone/CoachLogin", req -> login(s, req));
		s.route("/api/anyone/PostVerificationCode", req -> sendCode(s, req));
		s.route("/api/anyone/RegionCoach", req -> regist(s, req));
		s.route("/api/anyone/FindCoachPassword", req -> resetPassword(s, req));
	}

	/**
	 * Form: cellphone, type (ForGetPwd for a password reset, else registration). Registration refuses
	 * a phone already registered; a reset refuses one not registered.
	 */
	static JsonObject sendCode(StubServer s, Request req) {
		String phone = req.param("cellphone", "");
		String type = req.param("type", "Regist");
		boolean registered = s.find("coaches", "cellPhone", phone) != null;
		if (phone.isEmpty()) {
			return StubServer.reply(0, "手机号不能为空");
		}
		if (type.equals("ForGetPwd") ? !registered : registered) {
			return StubServer.reply(0, registered ? "该手机号已注册" : "该手机号未注册");
		}
		JsonObject entry = s.find("codes", "cellPhone", phone);
		if (entry == null) {
			entry = new JsonObject();
			entry.addProperty("cellPhone", phone);
			s.list("codes").add(entry);
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		entry.addProperty("code", code);
		entry.addProperty("type", type);
		System.out.println("验证码 " + phone + ": " + code);
		return StubServer.reply(1, "验证码已发送");
	}

	/** The code entry of this phone and type when the code matches (then it is used up), else null. */
	private static JsonObject useCode(StubServer s, String phone, String type, String code) {
		JsonObject entry = s.find("codes", "cellPhone", phone);
		if (entry == null || !type.equals(StubServer.str(entry, "type")) || !StubServer.str(entry, "code").equals(code)) {
			return null;
		}
		s.list("codes").remove(entry);
		return entry;
	}

	/** Form: cellphone, verification, password (MD5 hex), numbering. Answers RegistResult. */
	static JsonObject regist(StubServer s, Request req) {
		String phone = req.param("cellphone", "");
		if (s.find("coaches", "cellPhone", phone) != null) {
			return StubServer.reply(0, "该手机号已注册");
		}
		if (useCode(s, phone, "Regist", req.param("verification", "")) == null) {
			return StubServer.reply(0, "验证码错误");
		}
		JsonObject coach = new JsonObject();
		coach.addProperty("coachId", s.newId("coaches", "coachId"));
		coach.addProperty("coachName", "");
		coach.addProperty("cellPhone", phone);
		coach.addProperty("Password", req.param("password", ""));
		coach.addProperty("coachImg", "");
		coach.addProperty("IsUseQrDriver", "0");
		coach.addProperty("IsEnableButtonDrive", "0");
		coach.addProperty("state", "未填写");
		coach.addProperty("numbering", req.param("numbering", ""));
		s.list("coaches").add(coach);
		s.prepareCoach(coach);
		JsonObject r = StubServer.reply(1, "注册成功");
		r.addProperty("token", StubServer.str(coach, "token"));
		r.addProperty("key", s.publicKeyXml(coach));
		r.addProperty("coachId", StubServer.str(coach, "coachId"));
		return r;
	}

	/** Form: cellphone, verification, password (the new one, MD5 hex). */
	static JsonObject resetPassword(StubServer s, Request req) {
		String phone = req.param("cellphone", "");
		JsonObject coach = s.find("coaches", "cellPhone", phone);
		if (coach == null) {
			return StubServer.reply(0, "该手机号未注册");
		}
		if (useCode(s, phone, "ForGetPwd", req.param("verification", "")) == null) {
			return StubServer.reply(0, "验证码错误");
		}
		coach.addProperty("Password", req.param("password", ""));
		return StubServer.reply(1, "密码重置成功");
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
