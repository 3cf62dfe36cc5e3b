// Stand-in for the app's back-end server: coach profile routes.
package stubserver;

import com.google.gson.JsonObject;

/** Coach profile routes. */
final class ProfileHandlers {
	private ProfileHandlers() {
	}

	static void register(StubServer s) {
		s.route("/api/coach/GetMyAllInfo", req -> StubServer.reply(1, details(req.coach)));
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
