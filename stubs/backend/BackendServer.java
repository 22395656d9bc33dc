// Stand-in for the app's web backend (the .php endpoints behind App_url and image_url): a small JDK HTTP
// server keeping its store in memory, loaded from stubs/backend/seed.txt (or -Dbackend.seed) at start
// and on reset(). Pushes it would send to devices go to outbox() and are logged.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers each request through handle: a path under /uploads/ returns a file from the temporary
 * folder that start creates and reset fills, and any other path is recorded in requests, merged
 * with its url-encoded or multipart form fields into one map, and passed to answer. answer picks
 * the endpoint by the name before .php and reads and changes the in-memory tables through rows,
 * find and add, all while holding the class lock, so two requests never change the tables at once.
 * A null answer becomes a 404, an IOException also gives 404, and any other exception gives 500.
 */
public class BackendServer
{
	public static class Push
	{
		public final String deviceToken, message, type;

		Push(String deviceToken, String message, String type)
		{
			this.deviceToken = deviceToken;
			this.message = message;
			this.type = type;
		}

		public String toString()
		{
			return "push " + type + " to " + deviceToken + ": " + message;
		}
	}

	static final int[] COLOURS = { 0x4A90D9, 0xD9534F, 0x5CB85C, 0xF0AD4E, 0x8E6CC9, 0x3FB8AF };
	static final Map<String, List<Map<String, String>>> db = new HashMap<String, List<Map<String, String>>>();
	static final List<Push> outbox = Collections.synchronizedList(new ArrayList<Push>());
	// Every request's address (path and query), as the server's access log would hold it.
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	static HttpServer server;
	static Path uploads;
	// Neither count restarts on reset, so no session id or file name is ever handed out twice.
	static int sessions, uploadCount;

	public static void main(String[] args) throws InterruptedException
	{
		start(8765);
		System.out.println("Backend stand-in serving on http://127.0.0.1:8765/");
		Thread.currentThread().join();
	}

	public static synchronized void start(int port)
	{
		if (server != null)
			return;
		try
		{
			uploads = Files.createTempDirectory("backend-uploads");
			reset();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", BackendServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
			// the dispatcher thread takes its daemon flag from the thread that starts it
			Thread t = new Thread(server::start);
			t.setDaemon(true);
			t.start();
			t.join();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void reset()
	{
		try
		{
			db.clear();
			outbox.clear();
			requests.clear();
			List<Map<String, String>> rows = null;
			String[] head = null;
			for (String line : Files.readAllLines(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.txt"))))
			{
				if (line.isBlank() || line.startsWith("#"))
					continue;
				if (line.startsWith("["))
				{
					rows = table(line.substring(1, line.indexOf(']')));
					head = null;
					continue;
				}
				String[] f = line.split("\\|", -1);
				if (head == null)
				{
					head = f;
					continue;
				}
				Map<String, String> r = new LinkedHashMap<String, String>();
				for (int i = 0; i < head.length; i++)
					r.put(head[i], i < f.length ? f[i] : "");
				rows.add(r);
			}
			for (Map<String, String> l : table("lawyers"))
				find("users", "id", l.get("id")).putAll(l);
			List<Map<String, String>> users = table("users");
			for (int i = 0; i < users.size(); i++)
				Files.write(uploads.resolve(users.get(i).get("pic")), png(COLOURS[i % COLOURS.length]));
			Files.write(uploads.resolve("default.png"), png(0x9E9E9E));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public static List<String> requests()
	{
		return requests;
	}

	public static List<Push> outbox()
	{
		return outbox;
	}

	/** The rows of one table of the store (users, calls, payments, ratings, favourites, feedback, ...), live. */
	public static synchronized List<Map<String, String>> table(String name)
	{
		return db.computeIfAbsent(name, k -> new ArrayList<Map<String, String>>());
	}

	static void handle(HttpExchange ex) throws IOException
	{
		byte[] out;
		int code = 200;
		String type = "application/json; charset=utf-8";
		try
		{
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/uploads/"))
			{
				Path file = uploads.resolve(Paths.get(path).getFileName().toString());
				type = file.toString().endsWith(".png") ? "image/png" : "image/jpeg";
				out = Files.readAllBytes(file);
			}
			else
			{
				Object answer;
				requests.add(ex.getRequestURI().toString());
				String contentType = ex.getRequestHeaders().getFirst("Content-Type");
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				form(q, body, contentType);
				synchronized (BackendServer.class)
				{
					answer = answer(path.replaceAll("^.*/([^/]+)\\.php/?$", "$1"), q, body, contentType);
				}
				if (answer == null)
				{
					code = 404;
					answer = "Not found";
				}
				out = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		catch (IOException e)
		{
			code = 404;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	static Object answer(String name, Map<String, String> q, byte[] body, String contentType) throws Exception
	{
		Map<String, String> u;
		JSONArray a = new JSONArray();
		switch (name)
		{
		case "login":
			u = find("users", "user_name", q.get("username"));
			if (u == null || !u.get("password").equals(q.get("password")))
				return json("auth", "fail", "message", "Invalid username or password");
			if (!empty(q.get("deviceToken")))
				u.put("device_token", q.get("deviceToken"));
			return json("auth", "success").put("details", details(u));
		case "signup":
			if (find("users", "user_name", q.get("username")) != null)
				return json("auth", "fail", "message", "Username already exists");
			u = add("users", "id", nextId("users", "id"), "user_type", "N", "pic", "default.png", "device_token", "",
					"gender", "", "date_of_birth", "");
			for (String k : new String[] { "name", "email", "password", "address", "phone", "term_and_condition" })
				u.put(k, val(q, k));
			u.put("user_name", val(q, "username"));
			return json("auth", "success");
		case "forgot_password":
			for (Map<String, String> r : table("users"))
				if (r.get("email").equalsIgnoreCase(val(q, "email")))
					return json("message", "Your password has been sent to your e-mail");
			return json("message", "E-mail not found");
		case "logout":
			u = find("users", "id", q.get("id"));
			if (u != null)
				u.put("device_token", "");
			return json("status", "success");
		case "update_user":
		case "update_lawyer":
			u = find("users", "id", q.get("id"));
			Map<String, String> other = find("users", "user_name", q.get("username"));
			if (u == null || other != null && other != u)
				return json("auth", "fail", "message", "Username already exists");
			for (String k : new String[] { "name", "password", "email", "phone", "address", "date_of_birth", "gender", "description" })
				if (q.containsKey(k))
					u.put(k, q.get(k));
			if (q.containsKey("username"))
				u.put("user_name", q.get("username"));
			if (!empty(q.get("CC_cardno")))
			{
				Map<String, String> card = find("cards", "user_id", u.get("id"));
				if (card == null)
					card = add("cards", "user_id", u.get("id"));
				for (String k : new String[] { "CC_name", "CC_email", "CC_cardno", "CC_expiary_month", "CC_expiary_year", "CVC_no" })
					card.put(k, val(q, k));
			}
			byte[] pic = part(body, contentType, name.equals("update_user") ? "userimage" : "lawyerimage");
			if (pic != null)
			{
				u.put("pic", "u" + u.get("id") + "-" + (++uploadCount) + ".jpg");
				Files.write(uploads.resolve(u.get("pic")), pic);
			}
			return json("auth", "success").put(name.equals("update_user") ? "userdetails" : "details", details(u));
		case "CC_details":
			for (Map<String, String> r : rows("cards", "user_id", q.get("user_id")))
				a.put(new JSONObject(r));
			return a;
		case "feedback_list":
			add("feedback", "user_id", val(q, "userid"), "feedback", val(q, "feedback"), "date", now());
			return "success";
		case "all_states":
			for (Map<String, String> r : table("states"))
				a.put(json("state_id", r.get("state_id"), "state_name", r.get("state_name")));
			return a;
		case "lawyertype_list":
			for (Map<String, String> r : table("areas"))
				a.put(new JSONObject(r));
			return a;
		case "lawyer_states":
			for (String s : states(find("users", "id", q.get("id"))))
				a.put(json("state_id", s, "state_name", find("states", "state_id", s).get("state_name")));
			return a;
		case "lawyer_type_list":
			for (Map<String, String> r : rows("lawyer_areas", "lawyer_id", q.get("id")))
				a.put(json("typename", find("areas", "id", r.get("type_id")).get("type_name"), "note", r.get("note")));
			return a;
		case "lawyer_list":
		case "filter_lawyer_list":
		case "fab_list":
			String type = val(q, "type_id"), state = val(q, "state_id");
			for (Map<String, String> l : rows("users", "user_type", "L"))
			{
				if (!all(type) && find("lawyer_areas", "lawyer_id", l.get("id"), "type_id", type) == null
						|| !all(state) && !states(l).contains(state)
						|| name.equals("fab_list") && find("favourites", "user_id", q.get("userid"), "lawyer_id", l.get("id")) == null)
					continue;
				a.put(lawyerRow(l, q.get("userid"), type));
			}
			return a;
		case "get_online_lawyer_count":
			return rows("users", "online_status", "Y").size();
		case "update_onlnstatus":
			u = find("users", "id", q.get("id"));
			if (val(q, "status").equals("Y") && !u.get("online_status").equals("Y"))
				for (Map<String, String> c : rows("users", "user_type", "N"))
					push(c.get("device_token"), u.get("name") + " is online now", "lawOnline");
			u.put("online_status", val(q, "status"));
			return json("status", "success");
		case "fab_status":
			table("favourites").remove(find("favourites", "user_id", q.get("userid"), "lawyer_id", q.get("lawyer_id")));
			if (val(q, "status").equals("Y"))
				add("favourites", "user_id", q.get("userid"), "lawyer_id", q.get("lawyer_id"));
			return json("status", "success");
		case "favourites":
			table("ratings").remove(find("ratings", "user_id", q.get("userid"), "lawyer_id", q.get("lawyer_id")));
			add("ratings", "user_id", q.get("userid"), "lawyer_id", q.get("lawyer_id"), "rate", val(q, "rate"));
			return json("status", "success");
		case "get_token_session":
			u = find("users", "id", q.get("id"));
			newSession(u);
			return json("session_id", u.get("session_id"), "token", u.get("token"));
		case "lawyer_status":
			u = find("users", "id", q.get("id"));
			return json("session_id", val(u, "session_id"), "token", val(u, "token"));
		case "call_lawyer":
			u = find("users", "id", q.get("lawyer_id"));
			if (empty(u.get("session_id")))
				newSession(u);
			Map<String, String> call = add("calls", "id", nextId("calls", "id"), "user_id", val(q, "user_id"), "lawyer_id", u.get("id"),
					"time", now(), "duration", "00:00:00", "status", "NR");
			push(u.get("device_token"), "Someone is trying to call you", "call");
			return json("session_id", u.get("session_id"), "token", "T" + q.get("user_id") + "@" + u.get("session_id"), "call_id", call.get("id"));
		case "miscall_list":
			List<Map<String, String>> missed = rows("calls", "lawyer_id", q.get("id"), "status", "NR");
			if (missed.isEmpty())
				return json("misscall_count", 0);
			call = missed.get(missed.size() - 1);
			u = find("users", "id", call.get("user_id"));
			return json("id", call.get("id"), "user_id", u.get("id"), "user_name", u.get("name"), "user_pic", "uploads/normal/" + u.get("pic"),
					"deviceToken", u.get("device_token"), "misscall_count", rows("calls", "lawyer_id", q.get("id"), "status", "NR", "user_id", u.get("id")).size(),
					"time", call.get("time"), "email", u.get("email"), "phone", u.get("phone"), "rate", rate(u.get("id"), q.get("id")));
		case "recieve_call":
			missed = rows("calls", "lawyer_id", q.get("id"), "status", "NR");
			if (!missed.isEmpty())
				missed.get(missed.size() - 1).put("status", "R");
			return json("status", missed.isEmpty() ? "fail" : "success");
		case "updateduration":
			call = find("calls", "id", q.get("call_id"));
			if (call == null)
				return json("status", "fail");
			call.put("duration", val(q, "duration"));
			return json("status", "success");
		case "callDisforPush":
			u = find("users", "id", q.get("user_id"));
			String token = val(q, "deviceToken");
			push(empty(token) && u != null ? u.get("device_token") : token, "The lawyer declined your call", "calldis");
			return json("status", "success");
		case "payment":
			call = find("calls", "id", q.get("call_id"));
			// The client's own timer gives the length when the lawyer's duration update has not come yet.
			if (call != null && seconds(call.get("duration")) == 0 && !empty(q.get("duration")))
				call.put("duration", q.get("duration"));
			if (call == null || call.get("status").equals("NR") || seconds(call.get("duration")) == 0)
				return json("status", "fail", "message", "The call was not answered");
			Map<String, String> paid = find("payments", "call_id", call.get("id"));
			if (paid == null)
			{
				double price = Double.parseDouble(find("users", "id", call.get("lawyer_id")).get("price"));
				paid = add("payments", "payment_id", nextId("payments", "payment_id"), "call_id", call.get("id"),
						"amount", money(minutes(call) * price), "date", now());
			}
			return json("status", "success", "amount", paid.get("amount"));
		case "transaction_list":
			List<Map<String, String>> pays = new ArrayList<Map<String, String>>(table("payments"));
			Collections.reverse(pays);
			for (Map<String, String> p : pays)
			{
				call = find("calls", "id", p.get("call_id"));
				if (!call.get("user_id").equals(q.get("user_id")))
					continue;
				u = find("users", "id", call.get("lawyer_id"));
				a.put(json("date", p.get("date"), "lawyer_name", u.get("name"), "payment", p.get("amount"), "payment_id", p.get("payment_id"),
						"user_pic_thumb", "uploads/thumb/" + u.get("pic"), "time", call.get("time"), "duration", call.get("duration")));
			}
			return a;
		case "payment_ios":
			u = find("users", "id", q.get("lawyer_id"));
			int calls = 0, mins = 0;
			double sales = 0;
			for (Map<String, String> p : table("payments"))
			{
				call = find("calls", "id", p.get("call_id"));
				if (!call.get("lawyer_id").equals(u.get("id")))
					continue;
				calls++;
				mins += minutes(call);
				sales += Double.parseDouble(p.get("amount"));
				a.put(json("information", "Call with " + find("users", "id", call.get("user_id")).get("name") + " (" + call.get("duration") + ")",
						"amount", p.get("amount"), "date", p.get("date")));
			}
			double paidout = Double.parseDouble(u.get("paidout"));
			return json("total_calls", calls, "totalearn", sales, "total_duration_in_minutes", mins, "totalsales", sales, "paidout", paidout,
					"current_bal", sales - paidout, "payment", a.toString());
		case "call_list":
		case "call_list2":
			boolean lawyer = name.equals("call_list");
			List<Map<String, String>> list = rows("calls", lawyer ? "lawyer_id" : "user_id", q.get(lawyer ? "lawyer_id" : "user_id"));
			Collections.reverse(list);
			for (Map<String, String> c : list)
			{
				u = find("users", "id", c.get(lawyer ? "user_id" : "lawyer_id"));
				JSONObject o = json("user_id", c.get("user_id"), "lawyer_id", c.get("lawyer_id"), "email", u.get("email"), "phone", u.get("phone"),
						"name", u.get("name"), "address", u.get("address"), "status", c.get("status"), "user_pic_thumb", "uploads/thumb/" + u.get("pic"),
						"rate", rate(c.get("user_id"), c.get("lawyer_id")));
				if (lawyer)
					o.put("time", c.get("duration")).put("date", c.get("time"));
				else
				{
					JSONArray types = new JSONArray();
					for (Map<String, String> r : rows("lawyer_areas", "lawyer_id", u.get("id")))
						types.put(json("typename", find("areas", "id", r.get("type_id")).get("type_name")));
					o.put("time", c.get("time")).put("duration", c.get("duration")).put("type", types.toString());
				}
				a.put(o);
			}
			return a;
		}
		return null;
	}

	static JSONObject details(Map<String, String> u) throws Exception
	{
		JSONObject d = new JSONObject();
		for (String k : new String[] { "user_type", "user_name", "id", "name", "address", "gender", "email", "password", "phone", "date_of_birth",
				"term_and_condition" })
			d.put(k, val(u, k));
		d.put("user_pic_normal", "uploads/normal/" + u.get("pic"));
		if (u.get("user_type").equals("L"))
		{
			List<String> names = new ArrayList<String>();
			for (Map<String, String> r : rows("lawyer_areas", "lawyer_id", u.get("id")))
				names.add(find("areas", "id", r.get("type_id")).get("type_name"));
			d.put("description", val(u, "description")).put("type_name", String.join(", ", names));
		}
		return d;
	}

	static JSONObject lawyerRow(Map<String, String> l, String userid, String type) throws Exception
	{
		List<Map<String, String>> areas = rows("lawyer_areas", "lawyer_id", l.get("id"));
		String area = all(type) ? (areas.isEmpty() ? "" : areas.get(0).get("type_id")) : type;
		List<Map<String, String>> ratings = rows("ratings", "lawyer_id", l.get("id"));
		double sum = 0;
		for (Map<String, String> r : ratings)
			sum += Double.parseDouble(r.get("rate"));
		JSONArray names = new JSONArray(), abbreviations = new JSONArray();
		for (String s : states(l))
		{
			names.put(find("states", "state_id", s).get("state_name"));
			abbreviations.put(find("states", "state_id", s).get("abbreviation"));
		}
		Map<String, String> t = find("areas", "id", area);
		return json("lawyer_id", l.get("id"), "name", l.get("name"), "lawyer_image_normal", l.get("pic"), "type_name", t == null ? "" : t.get("type_name"),
				"online_status", l.get("online_status"), "description", l.get("description"),
				"fab_status", find("favourites", "user_id", userid, "lawyer_id", l.get("id")) == null ? "N" : "Y",
				"rating_count", ratings.size(), "rate", ratings.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / ratings.size()),
				"state_name", names.toString(), "abbreviation", abbreviations.toString());
	}

	static void newSession(Map<String, String> lawyer)
	{
		lawyer.put("session_id", "S" + lawyer.get("id") + "-" + (++sessions));
		lawyer.put("token", "T" + lawyer.get("id") + "@" + lawyer.get("session_id"));
	}

	static void push(String deviceToken, String message, String type)
	{
		if (empty(deviceToken))
			return;
		Push p = new Push(deviceToken, message, type);
		outbox.add(p);
		System.out.println("backend: " + p);
	}

	static String rate(String userId, String lawyerId)
	{
		Map<String, String> r = find("ratings", "user_id", userId, "lawyer_id", lawyerId);
		return r == null ? "0" : r.get("rate");
	}

	static List<String> states(Map<String, String> lawyer)
	{
		return empty(lawyer.get("states")) ? new ArrayList<String>() : Arrays.asList(lawyer.get("states").split(","));
	}

	static int seconds(String hms)
	{
		int s = 0;
		for (String f : hms.split(":"))
			s = s * 60 + Integer.parseInt(f.trim());
		return s;
	}

	/** Charged minutes: every started minute counts. */
	static int minutes(Map<String, String> call)
	{
		return (seconds(call.get("duration")) + 59) / 60;
	}

	static String money(double d)
	{
		return String.format(Locale.US, "%.2f", d);
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static boolean empty(String s)
	{
		return s == null || s.isEmpty() || s.equals("null");
	}

	static boolean all(String id)
	{
		return empty(id) || id.equals("0");
	}

	static String val(Map<String, String> m, String k)
	{
		return m == null || m.get(k) == null ? "" : m.get(k);
	}

	static String nextId(String table, String key)
	{
		int max = 0;
		for (Map<String, String> r : table(table))
			max = Math.max(max, Integer.parseInt(r.get(key)));
		return String.valueOf(max + 1);
	}

	/** The rows of a table whose fields have the given values (pairs of name and value). */
	static List<Map<String, String>> rows(String table, String... kv)
	{
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		rows: for (Map<String, String> r : table(table))
		{
			for (int i = 0; i < kv.length; i += 2)
				if (!val(r, kv[i]).equals(kv[i + 1]))
					continue rows;
			found.add(r);
		}
		return found;
	}

	static Map<String, String> find(String table, String... kv)
	{
		List<Map<String, String>> found = rows(table, kv);
		return found.isEmpty() ? null : found.get(0);
	}

	static Map<String, String> add(String table, String... kv)
	{
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			r.put(kv[i], kv[i + 1]);
		table(table).add(r);
		return r;
	}

	static JSONObject json(Object... kv) throws Exception
	{
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static Map<String, String> query(String raw)
	{
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String p : raw.split("&"))
			{
				int i = p.indexOf('=');
				q.put(decode(i < 0 ? p : p.substring(0, i)), decode(i < 0 ? "" : p.substring(i + 1)));
			}
		return q;
	}

	static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return s;
		}
	}

	/** Adds the text fields of a form body, url-encoded or multipart, to the query's. */
	static void form(Map<String, String> q, byte[] body, String contentType)
	{
		if (contentType == null)
			return;
		if (contentType.startsWith("application/x-www-form-urlencoded"))
			q.putAll(query(new String(body, StandardCharsets.UTF_8)));
		else if (contentType.contains("boundary="))
		{
			// a text part's header line ends after its name; a file part's goes on with its filename
			Matcher m = Pattern.compile("name=\"([^\"]+)\"\r\n").matcher(new String(body, StandardCharsets.ISO_8859_1));
			while (m.find())
				q.put(m.group(1), new String(part(body, contentType, m.group(1)), StandardCharsets.UTF_8));
		}
	}

	/** The bytes of one file part of a multipart/form-data body, or null. */
	static byte[] part(byte[] body, String contentType, String field)
	{
		if (contentType == null || !contentType.contains("boundary="))
			return null;
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int i = s.indexOf("name=\"" + field + "\"");
		if (i < 0)
			return null;
		int start = s.indexOf("\r\n\r\n", i) + 4;
		return s.substring(start, s.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A 64x64 PNG of one colour. */
	static byte[] png(int rgb) throws IOException
	{
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < 64; y++)
		{
			pixels.write(0);
			for (int x = 0; x < 64; x++)
				pixels.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z))
		{
			d.write(pixels.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException
	{
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
