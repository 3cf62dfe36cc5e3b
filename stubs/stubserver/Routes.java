// Stand-in for the app's back-end server: the list of route areas.
package stubserver;

/**
 * Every area class has {@code static void register(StubServer s)}, which adds its
 * routes with s.route(..) / s.routeWithToken(..). Add one line here per area.
 */
final class Routes {
	private Routes() {
	}

	static void registerAll(StubServer s) {
		AccountHandlers.register(s);
		ProfileHandlers.register(s);
		StudentHandlers.register(s);
		BookingHandlers.register(s);
		ScheduleHandlers.register(s);
		LessonHandlers.register(s);
		MineHandlers.register(s);
	}
}
