// Stand-in for the app's back-end server: one route's handler.
package stubserver;

/**
 * Answers one route. Runs while holding the server's lock, so it may read and
 * change the state freely. Return a JsonObject (usually from StubServer.reply)
 * or any object Gson can serialize; it is sent as the JSON body with HTTP 200.
 */
public interface Handler {
	Object handle(Request req) throws Exception;
}
