// Stand-in for the app's back-end server: the core (HTTP, state, auth, envelope).
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's back-end server, on 127.0.0.1 only.
 *
 * Core API for handler classes (one class per area, see Routes):
 * <ul>
 * <li>{@code s.route("/api/coach/GetApplyListInDay", req -> ...)} registers a handler. Paths under
 * /api/coach/ are always sign-checked (headers token + sign); the handler runs only when they
 * are good and then finds the coach in {@code req.coach}. Other paths are not checked.</li>
 * <li>{@code s.routeWithToken("/Coach/YYDriver", req -> ...)}: older calls, checked by the form
 * field Token; the coach is in {@code req.coach}.</li>
 * <li>Failed checks answer {"flag":-1,"message":"token失效，请重新登录"}; unknown paths 404.</li>
 * <li>Handlers run under the server's single lock: read and change state freely.</li>
 * <li>State: {@link #list}, {@link #find}, {@link #findAll}, {@link #newId}, {@link #str},
 * {@link #now}; uploads: {@link #saveUpload}, served as /up/name.</li>
 * <li>Answers: {@link #reply}(flag, message) gives {"flag":n,"message":...}; add more top-level
 * fields to it when the app's entity wants them. {@link #json}(obj) makes a JSON string for a
 * message the app parses again; {@link #page}(html) answers a body that is no JSON.</li>
 * <li>New coaches (registration): add to list("coaches") and call {@link #prepareCoach}.</li>
 * </ul>
 */
public class StubServer {

	public static final int PORT = 1530;
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	public static final String TOKEN_FAILED = "token失效，请重新登录";
	static final long SIGN_WINDOW_SECONDS = 600;

	private final JsonObject data;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Set<String> tokenRoutes = new HashSet<>();
	private final Map<String, KeyPair> keys = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private HttpServer http;
	private ExecutorService executor;

	StubServer(JsonObject data) {
		this.data = data == null ? new JsonObject() : data;
		for (String name : new String[] { "coaches", "schools", "students", "bookings", "teachRecords",
				"comments", "payments", "labels", "slots" }) {
			list(name);
		}
		for (JsonElement c : list("coaches")) {
			prepareCoach(c.getAsJsonObject());
		}
		Routes.registerAll(this);
	}

	// ---------------------------------------------------------------- start / stop

	/** Loads the data file (null: empty state) and listens on 127.0.0.1:port. */
	public static StubServer start(int port, File dataFile) throws IOException {
		JsonObject data = null;
		if (dataFile != null) {
			try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
				data = JsonParser.parseReader(r).getAsJsonObject();
			}
		}
		return start(port, data);
	}

	/** Starts with the given state (used as is, not copied). */
	public static StubServer start(int port, JsonObject data) throws IOException {
		StubServer s = new StubServer(data);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::serve);
		s.executor = Executors.newCachedThreadPool();
		s.http.setExecutor(s.executor);
		s.http.start();
		return s;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	public static void main(String[] args) throws IOException {
		File file = new File(args.length > 0 ? args[0] : "stubs/data.json");
		start(PORT, file);
		System.out.println("Stand-in server listening on http://127.0.0.1:" + PORT + "/ (data: " + file + ")");
	}

	// ---------------------------------------------------------------- routes

	/** Registers a handler; /api/coach/* paths are sign-checked, others are not. */
	public synchronized void route(String path, Handler h) {
		routes.put(path, h);
	}

	/** Registers a handler checked by the form field Token (older /Coach/* calls). */
	public synchronized void routeWithToken(String path, Handler h) {
		routes.put(path, h);
		tokenRoutes.add(path);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			if (path.startsWith("/up/")) {
				byte[] file;
				synchronized (this) {
					file = uploads.get(path.substring(4));
				}
				if (file == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(path), file);
				}
				return;
			}
			Request req = new Request(this, ex);
			Object answer;
			synchronized (this) {
				Handler h = routes.get(path);
				if (h == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				answer = dispatch(path, h, req);
			}
			if (answer instanceof byte[]) {
				send(ex, 200, "text/html; charset=utf-8", (byte[]) answer);
				return;
			}
			String body = answer instanceof JsonElement ? answer.toString() : GSON.toJson(answer);
			send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Object dispatch(String path, Handler h, Request req) {
		try {
			if (path.startsWith("/api/coach/")) {
				req.coach = checkSign(req.header("token"), req.header("sign"), req.action());
				if (req.coach == null) {
					return reply(-1, TOKEN_FAILED);
				}
			} else if (tokenRoutes.contains(path)) {
				req.coach = coachByToken(req.param("Token"));
				if (req.coach == null) {
					return reply(-1, TOKEN_FAILED);
				}
			}
			return h.handle(req);
		} catch (Exception e) {
			e.printStackTrace();
			return reply(0, "服务器错误：" + e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- envelope

	/**
	 * {"flag":flag,"message":message}. A String message stays a string (also a JSON string made
	 * with json(..)); a JsonElement is used as is; anything else goes through Gson.
	 */
	public static JsonObject reply(int flag, Object message) {
		JsonObject o = new JsonObject();
		o.addProperty("flag", flag);
		o.add("message", tree(message));
		return o;
	}

	/** A 200 answer that is no JSON, such as a gateway's error page; a handler returns it as is. */
	public static byte[] page(String html) {
		return html.getBytes(StandardCharsets.UTF_8);
	}

	/** Gson serialization of obj, e.g. a message the app parses again with Gson. */
	public static String json(Object obj) {
		return obj instanceof JsonElement ? obj.toString() : GSON.toJson(obj);
	}

	/** obj as a JSON tree (String to a JSON string, JsonElement as is, else Gson). */
	public static JsonElement tree(Object obj) {
		if (obj instanceof JsonElement) {
			return (JsonElement) obj;
		}
		if (obj instanceof String) {
			return new JsonPrimitive((String) obj);
		}
		return GSON.toJsonTree(obj);
	}

	// ---------------------------------------------------------------- state helpers

	/** The whole state (top-level object of the data file). */
	public synchronized JsonObject data() {
		return data;
	}

	/** A top-level array of the state, created empty when missing. */
	public synchronized JsonArray list(String name) {
		JsonElement e = data.get(name);
		if (e == null || !e.isJsonArray()) {
			e = new JsonArray();
			data.add(name, e);
		}
		return e.getAsJsonArray();
	}

	/** The first object in list whose field (compared as text) equals value, or null. */
	public synchronized JsonObject find(String list, String field, String value) {
		List<JsonObject> all = findAll(list, field, value);
		return all.isEmpty() ? null : all.get(0);
	}

	/** All objects in list whose field (compared as text) equals value. */
	public synchronized List<JsonObject> findAll(String list, String field, String value) {
		List<JsonObject> out = new ArrayList<>();
		if (value == null) {
			return out;
		}
		for (JsonElement e : list(list)) {
			if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), field))) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** The next id for list: 1 + the largest number found in field (as text), at least "1". */
	public synchronized String newId(String list, String field) {
		long max = 0;
		for (JsonElement e : list(list)) {
			String v = e.isJsonObject() ? str(e.getAsJsonObject(), field) : null;
			try {
				if (v != null) {
					max = Math.max(max, Long.parseLong(v));
				}
			} catch (NumberFormatException ignored) {
				// non-numeric ids are skipped
			}
		}
		return String.valueOf(max + 1);
	}

	/** A field as text (numbers and booleans too), or null when missing or JSON null. */
	public static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A field as text, or def when missing or empty. */
	public static String str(JsonObject o, String field, String def) {
		String v = str(o, field);
		return v == null || v.isEmpty() ? def : v;
	}

	/** The app's time format yyyy-MM-ddTHH:mm:ss. */
	public static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
	}

	public static String now() {
		return time(System.currentTimeMillis());
	}

	// ---------------------------------------------------------------- uploads

	/** Keeps bytes as an upload under a new name (with extension ext, e.g. ".jpg"); returns the name. */
	public synchronized String saveUpload(byte[] bytes, String ext) {
		String name = UUID.randomUUID().toString().replace("-", "") + (ext == null ? "" : ext);
		uploads.put(name, bytes);
		return name;
	}

	public synchronized void putUpload(String name, byte[] bytes) {
		uploads.put(name, bytes);
	}

	public synchronized byte[] upload(String name) {
		return uploads.get(name);
	}

	// ---------------------------------------------------------------- coaches and auth

	/** Gives a coach a token (when it has none) and an RSA key pair (kept in memory). */
	public synchronized void prepareCoach(JsonObject coach) {
		if (str(coach, "coachId") == null) {
			coach.addProperty("coachId", newId("coaches", "coachId"));
		}
		if (str(coach, "token", "").isEmpty()) {
			coach.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		}
		String id = str(coach, "coachId");
		if (!keys.containsKey(id)) {
			try {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				keys.put(id, g.generateKeyPair());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The coach's public key as .NET XML: <RSAKeyValue><Modulus>..</Modulus><Exponent>..</Exponent></RSAKeyValue>. */
	public synchronized String publicKeyXml(JsonObject coach) {
		prepareCoach(coach);
		RSAPublicKey pub = (RSAPublicKey) keys.get(str(coach, "coachId")).getPublic();
		return "<RSAKeyValue><Modulus>" + b64(pub.getModulus().toByteArray()) + "</Modulus><Exponent>"
				+ b64(pub.getPublicExponent().toByteArray()) + "</Exponent></RSAKeyValue>";
	}

	private static String b64(byte[] twosComplement) {
		byte[] b = twosComplement;
		if (b.length > 1 && b[0] == 0) {
			b = Arrays.copyOfRange(b, 1, b.length); // unsigned big-endian, as .NET writes it
		}
		return Base64.getEncoder().encodeToString(b);
	}

	/** The coach with this token, or null. */
	public synchronized JsonObject coachByToken(String token) {
		return token == null || token.isEmpty() ? null : find("coaches", "token", token);
	}

	/**
	 * The coach when sign decrypts (with the key of the token's coach) to
	 * coachId:unixSeconds:coach:action with the right coach, action and a time within 10 minutes.
	 */
	synchronized JsonObject checkSign(String token, String sign, String action) {
		JsonObject coach = coachByToken(token);
		if (coach == null || sign == null) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, keys.get(str(coach, "coachId")).getPrivate());
			String text = new String(c.doFinal(Base64.getMimeDecoder().decode(sign)), StandardCharsets.UTF_8);
			String[] p = text.split(":");
			if (p.length != 4 || !p[0].equals(str(coach, "coachId")) || !p[2].equals("coach")
					|| !p[3].equals(action)) {
				return null;
			}
			long seconds = Long.parseLong(p[1]);
			if (Math.abs(System.currentTimeMillis() / 1000 - seconds) > SIGN_WINDOW_SECONDS) {
				return null;
			}
			return coach;
		} catch (Exception e) {
			return null;
		}
	}
}
