/*
 * Stand-in for the kindergarten school's server. The app's real server is not available, so this
 * small JDK-only program answers every call the teacher app makes:
 * login, class members, notices, homework, parents' messages, timetable, sign-in, daily comments,
 * growth records and their comments, feedback, password, avatar upload, version check, and GET of
 * media files. Its state lives in memory, seeded at start from stubs/server/seed.json (or the file
 * named by -Dschool.seed); seeded media come from stubs/server/files (or -Dschool.files), uploads go
 * to a temp folder (dataDir) and are served back at /upload/<name>.
 *
 * The app's URLs name made-up hosts; its JVM is pointed at this server as HTTP and HTTPS proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, same for https). A front socket on
 * 127.0.0.1:<port> reads each request head: CONNECT is answered "200 Connection Established" and
 * piped to an internal HttpsServer; anything else is piped, head included, to an internal HttpServer.
 * Both route by path, whatever the host. The TLS key is the PKCS12 file named by
 * -Djavax.net.ssl.trustStore (else target/stub-keystore.p12), made with keytool when missing.
 *
 * Run on its own from the project's root:  java stubs/server/schoolserver/SchoolServer.java [port]   (default 18080)
 * In tests:  SchoolServer.start(port)  (once per JVM; returns the running instance, null if the port is taken).
 */
package schoolserver;

import com.sun.net.httpserver.*;
import javax.net.ssl.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class SchoolServer {
	private static SchoolServer running;
	private static final String[] DAY_KEYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "weekday"};
	private static final String[] DAY_NAMES = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

	/** Folder holding uploaded files; an upload stored as dataDir/NAME is served at /upload/NAME. */
	public final File dataDir;
	private final File mediaDir;
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	private Map<String, Object> version = new LinkedHashMap<>();
	private int seq = 1000;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		if (start(port) == null) {
			System.err.println("port " + port + " is already in use");
			return;
		}
		System.out.println("school stand-in server listening on 127.0.0.1:" + port);
		new CountDownLatch(1).await();
	}

	/** Starts the server once per JVM and returns it; null when another process holds the port. */
	public static synchronized SchoolServer start(int port) {
		if (running != null) return running;
		ServerSocket front;
		try {
			front = new ServerSocket();
			front.setReuseAddress(true);
			front.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		} catch (IOException e) {
			return null;
		}
		try {
			running = new SchoolServer(front);
		} catch (Exception e) {
			try { front.close(); } catch (IOException ignored) { }
			throw new IllegalStateException("school stand-in server failed to start", e);
		}
		return running;
	}

	/**
	 * The live records of one kind. Names and keys:
	 * teachers (teacherId, teacherAccount, password, teacherPetName, teacherRealName, schoolId, schoolName,
	 *   teacherSex, teacherBrithday, teacherBackgroundImgUrl, teacherHeadphotoImgUrl);
	 * classes (id, name, teacherId, schoolId);
	 * students (id, name, classId, stuheadphoto, linkphone, safeType int);
	 * notices (id, schoolId, title, keyword, content, createtime, updateTime, readBy: list of teacher ids);
	 * corner (id, icon, link_file, content_desc, child_name);
	 * options (id, baseType, baseTypeDefaultComment, imgUrl, commentValue);
	 * tasks (id, title, sendobject, publisher, keyword, homeworkcontent, imgurl, classgradeid, classgradename, createtime);
	 * messages (id, studentid, teacherid, content, sound, soundlength, createtime, isread bool, publish "1" teacher / "0" parent);
	 * records (id, studentid, publisher, publisher_header_url, content, time, pictureList, sound {url, soundLength}?,
	 *   video {videoUrl, firstFramePic, playLength}?, favorite {count, votes [{realname}]}, readCount, deviceType);
	 * comments (id, recordid, content, headphoto, sendername, sendertype, recommentid, time, senderid);
	 * courses (id, classId, date yyyy-MM-dd, course_type 1 am / 2 pm, content, use_time);
	 * healthFiles (id, teacherId, studentId, content, baseTypeEat .. baseTypeAward, createtime);
	 * suggestions (id, content, createtime); signs (id, teacherId, studentId, safeType, createtime);
 * requests (path, cookie, params, tls: every request received, in order; tls is true for HTTPS; a login that succeeds sets a session cookie).
	 */
	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) throw new IllegalArgumentException("no table " + name + "; tables: " + tables.keySet());
		return t;
	}

	/** The live version object (name, code, releaseNote, releaseTime, url) answered by /findItemVersion. */
	public synchronized Map<String, Object> version() {
		return version;
	}

	// ---------------------------------------------------------------- start-up

	@SuppressWarnings("unchecked")
	private SchoolServer(ServerSocket front) throws Exception {
		File seed = new File(System.getProperty("school.seed", "stubs/server/seed.json"));
		mediaDir = new File(System.getProperty("school.files", new File(seed.getAbsoluteFile().getParentFile(), "files").getPath()));
		dataDir = Files.createTempDirectory("school-uploads").toFile();
		Map<String, Object> s = (Map<String, Object>) new Json(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).value();
		for (Map.Entry<String, Object> e : s.entrySet()) {
			if (e.getKey().equals("version")) version = (Map<String, Object>) e.getValue();
			else tables.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
		}
		for (String n : new String[] {"teachers", "classes", "students", "notices", "corner", "options", "tasks", "messages",
				"records", "comments", "courses", "healthFiles", "suggestions", "signs", "requests"}) tables.putIfAbsent(n, new ArrayList<>());
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		for (Map<String, Object> c : tables.get("courses")) {
			Object off = c.remove("dayOffset");
			if (off != null) c.put("date", monday.plusDays(Long.parseLong(str(off))).toString());
		}

		ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "school-server"); t.setDaemon(true); return t; });
		InetSocketAddress loop = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		HttpServer plain = HttpServer.create(loop, 0);
		HttpsServer tls = HttpsServer.create(loop, 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer h : new HttpServer[] {plain, tls}) {
			h.createContext("/", this::handle);
			h.setExecutor(pool);
		}
		// started from a daemon thread so that their dispatcher threads are daemons too and never hold the JVM open
		Thread starter = new Thread(() -> { plain.start(); tls.start(); });
		starter.setDaemon(true);
		starter.start();
		starter.join();
		int plainPort = plain.getAddress().getPort(), tlsPort = tls.getAddress().getPort();
		pool.execute(() -> {
			while (true) {
				try {
					Socket c = front.accept();
					pool.execute(() -> proxy(c, plainPort, tlsPort));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static SSLContext sslContext() throws Exception {
		File ks = new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.p12"));
		if (!ks.exists()) {
			if (ks.getAbsoluteFile().getParentFile() != null) ks.getAbsoluteFile().getParentFile().mkdirs();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-storetype", "PKCS12",
					"-storepass", "changeit", "-keypass", "changeit", "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=www.school-portal.example", "-ext", "SAN=dns:www.school-portal.example,dns:www.edu-portal.example,dns:www.school-app.example",
					"-keystore", ks.getPath()).inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("keytool failed for " + ks);
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Front door: CONNECT goes to the HTTPS server, anything else (head included) to the HTTP server. */
	private static void proxy(Socket client, int plainPort, int tlsPort) {
		try {
			InputStream in = new BufferedInputStream(client.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int b, state = 0;
			while (state < 4 && (b = in.read()) >= 0 && head.size() < 65536) {
				head.write(b);
				state = (b == '\r' && (state == 0 || state == 2)) || (b == '\n' && (state == 1 || state == 3)) ? state + 1 : (b == '\r' ? 1 : 0);
			}
			if (state < 4) { client.close(); return; }
			boolean connect = head.toString(StandardCharsets.ISO_8859_1).regionMatches(true, 0, "CONNECT ", 0, 8);
			Socket inner = new Socket(InetAddress.getLoopbackAddress(), connect ? tlsPort : plainPort);
			OutputStream innerOut = inner.getOutputStream();
			if (connect) client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			else innerOut.write(head.toByteArray());
			int[] open = {2};
			Thread up = new Thread(() -> pipe(in, innerOut, inner, client, open), "school-proxy");
			up.setDaemon(true);
			up.start();
			pipe(inner.getInputStream(), client.getOutputStream(), client, inner, open);
		} catch (IOException e) {
			try { client.close(); } catch (IOException ignored) { }
		}
	}

	private static void pipe(InputStream in, OutputStream out, Socket to, Socket from, int[] open) {
		byte[] buf = new byte[16384];
		try {
			for (int n; (n = in.read(buf)) >= 0; ) { out.write(buf, 0, n); out.flush(); }
			to.shutdownOutput();
			synchronized (open) {
				if (--open[0] > 0) return;
			}
		} catch (IOException ignored) {
		}
		try { to.close(); } catch (IOException ignored) { }
		try { from.close(); } catch (IOException ignored) { }
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private static final class Part {
		final String filename; final byte[] data; String saved;
		Part(String filename, byte[] data) { this.filename = filename; this.data = data; }
	}

	private static final class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, Part> files = new HashMap<>();
		String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = request(ex);
			String reply;
			synchronized (this) { // replies hold live records: written out under the same lock
				tables.get("requests").add(obj("path", path, "cookie", ex.getRequestHeaders().getFirst("Cookie"), "params", new TreeMap<>(r.p), "tls", ex instanceof HttpsExchange));
				Object o = route(path, r);
				reply = o == null ? null : toJson(o);
				if (path.equals("/teacher/login") && o instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) o).get("success")))
					ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + r.get("account") + "-" + (++seq) + "; Path=/");
			}
			if (reply != null) send(ex, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
			else if (!serveFile(ex, path)) send(ex, 404, "application/json; charset=UTF-8", toJson(fail("找不到 " + path)).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8", toJson(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) ex.getResponseBody().write(body);
	}

	private boolean serveFile(HttpExchange ex, String path) throws IOException {
		String m = ex.getRequestMethod();
		if (!(m.equalsIgnoreCase("GET") || m.equalsIgnoreCase("HEAD")) || path.contains("..") || path.endsWith("/")) return false;
		File f = path.startsWith("/upload/") ? new File(dataDir, path.substring(8)) : null;
		if (f == null || !f.isFile()) f = new File(mediaDir, path);
		if (!f.isFile()) return false;
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		String type = switch (ext) {
			case "png" -> "image/png"; case "jpg", "jpeg" -> "image/jpeg"; case "gif" -> "image/gif";
			case "aac" -> "audio/aac"; case "amr" -> "audio/amr"; case "mp3" -> "audio/mpeg"; case "mp4" -> "video/mp4";
			case "apk" -> "application/vnd.android.package-archive"; default -> "application/octet-stream"; };
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
		return true;
	}

	private static Req request(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(ex.getRequestURI().getRawQuery(), r);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
		if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && bm.find()) multipart(body, bm.group(1), r);
		else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r);
		return r;
	}

	private static void form(String s, Req r) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			try {
				r.p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		if (pos < 0) return;
		pos += first.length;
		while (pos + 2 <= body.length && body[pos] != '-') {
			int headStart = pos + 2, headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0) return;
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
			Matcher name = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (!file.find()) r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				else if (data.length > 0 || !file.group(1).isEmpty()) r.files.put(name.group(1), new Part(file.group(1), data));
			}
			pos = end + next.length;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Stores an uploaded part once and returns its server-relative path, or null when the part is absent. */
	private String upload(Req r, String part) throws IOException {
		Part f = r.files.get(part);
		if (f == null) return null;
		if (f.saved == null) {
			String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
			String name = "u" + (++seq) + "_" + Long.toString(System.currentTimeMillis(), 36) + (ext.length() > 6 ? ext.substring(0, 6) : ext);
			Files.write(new File(dataDir, name).toPath(), f.data);
			f.saved = "/upload/" + name;
		}
		return f.saved;
	}

	// ---------------------------------------------------------------- endpoints

	private Object route(String path, Req r) throws IOException {
		if (path.startsWith("/teacher/classGrade/getClassGradeStudents")) return classStudents(tail(path, r.get("classGradeId")));
		if (path.startsWith("/teacher/classGrade/getTeacherStudents")) return teacherStudents(tail(path, r.get("teacherId")));
		switch (path) {
			case "/teacher/login": return login(r);
			case "/teacher/findEducation": return ok(tables.get("corner"));
			case "/teacher/schoolGradeNotice/findSchoolGradeNotice": return notices(r);
			case "/teacher/reportViewed/read": return read(r);
			case "/teacher/reportViewed/getUnreadCount": return unreadCount(r);
			case "/teacher/studentHomework/findHomework": return homework(r);
			case "/teacher/studentHomework/saveStudentHomework": return saveHomework(r);
			case "/teacher/studentTeacherMessage/findStudentMessage": return messages(r);
			case "/teacher/studentTeacherMessage/saveStudentTeacherMessage": return saveMessage(r);
			case "/teacher/classCourse/findClassCourse": return courses(r);
			case "/teacher/classCourse/saveClassCourse": return saveCourse(r);
			case "/teacher/studentHealthFile/saveMoreSchoolSafe": return signIn(r, r.get("studentIds"));
			case "/teacher/studentHealthFile/saveOneSchoolSafe": return signIn(r, r.get("studentId"));
			case "/teacher/studentHealthFile/saveStudentHealthFile": return saveHealthFile(r);
			case "/teacher/studentHealthFile/getBaseComments": return ok(tables.get("options"));
			case "/teacher/studentGrowupRecord/findStudentGrowupRecord": return records(r);
			case "/teacher/studentGrowupRecord/saveStudentGrowupRecordNoFile":
			case "/teacher/studentGrowupRecord/saveStudentGrowupRecord": return saveRecord(r);
			case "/teacher/studentGrowupRecord/GrowthRecordComment": return comments(r);
			case "/family/reportViewed/comment": return saveComment(r);
			case "/common/saveSuggestion": return saveSuggestion(r);
			case "/teacher/updatePassword": return updatePassword(r);
			case "/teacher/updateUserImg": return updateUserImg(r);
			case "/findItemVersion": return version;
			default: return null;
		}
	}

	private Object login(Req r) {
		Map<String, Object> t = find("teachers", "teacherAccount", r.get("account"));
		if (t == null || !str(t.get("password")).equals(r.p.get("password"))) return refuse("账号或密码错误");
		Map<String, Object> msg = new LinkedHashMap<>();
		for (String k : new String[] {"schoolId", "teacherId", "teacherPetName", "teacherAccount", "teacherRealName", "schoolName",
				"teacherSex", "teacherBrithday", "teacherBackgroundImgUrl", "teacherHeadphotoImgUrl"}) msg.put(k, t.get(k));
		List<Object> grades = new ArrayList<>();
		for (Map<String, Object> c : classesOf(str(t.get("teacherId")))) grades.add(obj("categoryname", c.get("name"), "organizecategoryid", c.get("id")));
		msg.put("classGrades", grades);
		msg.put("menuList", new ArrayList<>());
		return ok(msg);
	}

	private Object classStudents(String classId) {
		if (find("classes", "id", classId) == null) return refuse("班级不存在");
		return ok(studentsOf(List.of(classId)));
	}

	private Object teacherStudents(String teacherId) {
		if (find("teachers", "teacherId", teacherId) == null) return refuse("老师不存在");
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> c : classesOf(teacherId)) ids.add(str(c.get("id")));
		return ok(studentsOf(ids));
	}

	private List<Object> studentsOf(List<String> classIds) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> s : tables.get("students"))
			if (classIds.contains(str(s.get("classId"))))
				out.add(obj("id", s.get("id"), "name", s.get("name"), "stuheadphoto", s.get("stuheadphoto"), "linkphone", s.get("linkphone"),
						"safeType", Integer.parseInt(str(s.get("safeType")).isEmpty() ? "0" : str(s.get("safeType")))));
		return out;
	}

	/** Notices of the teacher's school, newest first; page is 1-based; the refresh asks for page 0, which is the first page too. */
	private Object notices(Req r) {
		Map<String, Object> t = teacher(r.get("teacherId"));
		if (t == null) return refuse("老师不存在");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> n : noticesOf(t)) {
			Map<String, Object> o = obj("id", n.get("id"), "title", n.get("title"), "keyword", n.get("keyword"), "content", n.get("content"),
					"createtime", n.get("createtime"), "updateTime", n.get("updateTime"), "isread", readBy(n).contains(t.get("teacherId")));
			list.add(o);
		}
		list.sort((a, b) -> str(b.get("createtime")).compareTo(str(a.get("createtime"))));
		return ok(page(list, num(r.p.containsKey("page") ? r.get("page") : r.get("offline"), 0), num(r.get("rows"), 10), 1));
	}

	private Object read(Req r) {
		Map<String, Object> t = teacher(r.get("teacherId"));
		if (t == null) return fail("老师不存在");
		String type = r.get("contentType"), id = r.get("contentId");
		if (type.equals("6")) {
			Map<String, Object> m = find("messages", "id", id);
			if (m == null || !str(m.get("teacherid")).equals(t.get("teacherId"))) return fail("留言不存在");
			if (!"1".equals(m.get("publish"))) m.put("isread", true);
			return ok("已读");
		}
		if (!type.equals("5") && !type.isEmpty()) return fail("不支持的内容类型");
		Map<String, Object> n = find("notices", "id", id);
		if (n == null || !noticesOf(t).contains(n)) return fail("通知不存在");
		if (!readBy(n).contains(t.get("teacherId"))) readBy(n).add(str(t.get("teacherId")));
		return ok("已读");
	}

	private Object unreadCount(Req r) {
		Map<String, Object> t = teacher(r.get("teacherId"));
		if (t == null) return refuse("老师不存在");
		int notices = 0, msgs = 0;
		for (Map<String, Object> n : noticesOf(t)) if (!readBy(n).contains(t.get("teacherId"))) notices++;
		for (Map<String, Object> m : tables.get("messages"))
			if (str(m.get("teacherid")).equals(t.get("teacherId")) && !"1".equals(m.get("publish")) && !Boolean.TRUE.equals(m.get("isread"))) msgs++;
		return ok(obj("list", List.of(obj("contentType", "5", "count", String.valueOf(notices), "subSection", new ArrayList<>()),
				obj("contentType", "6", "count", String.valueOf(msgs), "subSection", new ArrayList<>()))));
	}

	/** Homework of the teacher's classes, newest first; page is 1-based (0 or less = first page). */
	private Object homework(Req r) {
		Map<String, Object> t = teacher(r.get("teacherId"));
		if (t == null) return refuse("老师不存在");
		List<String> classIds = new ArrayList<>();
		for (Map<String, Object> c : classesOf(str(t.get("teacherId")))) classIds.add(str(c.get("id")));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> h : tables.get("tasks"))
			if (!Collections.disjoint(classIds, Arrays.asList(str(h.get("classgradeid")).split(",")))) list.add(h);
		list.sort((a, b) -> str(b.get("createtime")).compareTo(str(a.get("createtime"))));
		return ok(page(list, num(r.p.containsKey("page") ? r.get("page") : "1", 1), num(r.get("rows"), 10), 1));
	}

	private Object saveHomework(Req r) throws IOException {
		List<String> names = new ArrayList<>(), ids = new ArrayList<>();
		for (String id : r.get("organizeCategoryIds").split(",")) {
			if (id.trim().isEmpty()) continue;
			Map<String, Object> c = find("classes", "id", id.trim());
			if (c == null) return fail("班级不存在");
			ids.add(id.trim());
			names.add(str(c.get("name")));
		}
		if (ids.isEmpty()) return fail("请选择班级");
		if (r.get("title").isEmpty()) return fail("请输入作业标题");
		String content = r.get("homeworkContent"), img = upload(r, "url");
		tables.get("tasks").add(0, obj("id", "h" + (++seq), "title", r.get("title"), "sendobject", r.get("sendobject"), "publisher", r.get("publisher"),
				"keyword", content.length() > 30 ? content.substring(0, 30) : content, "homeworkcontent", content, "imgurl", img == null ? "" : img,
				"classgradeid", String.join(",", ids), "classgradename", String.join(",", names), "createtime", now("yyyy-MM-dd HH:mm:ss")));
		return ok("发布成功");
	}

	/**
	 * Without studentId: one row per student who has messages with this teacher (the newest message; isread false
	 * while the parent has unread messages), newest first. With studentId: that conversation, newest first, and
	 * the parent's messages in it become read. page is 1-based.
	 */
	private Object messages(Req r) {
		Map<String, Object> t = teacher(r.get("teacherId"));
		if (t == null) return refuse("老师不存在");
		String tid = str(t.get("teacherId")), sid = r.get("studentId");
		int page = num(r.get("page"), 1), rows = num(r.get("rows"), 10);
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> m : tables.get("messages")) if (str(m.get("teacherid")).equals(tid)) mine.add(0, m); // later ones first on equal times
		mine.sort((a, b) -> str(b.get("createtime")).compareTo(str(a.get("createtime"))));
		List<Map<String, Object>> list = new ArrayList<>();
		if (!sid.isEmpty()) {
			if (find("students", "id", sid) == null) return refuse("学生不存在");
			for (Map<String, Object> m : mine) {
				if (!str(m.get("studentid")).equals(sid)) continue;
				if (!"1".equals(m.get("publish"))) m.put("isread", true);
				list.add(messageRow(m, null));
			}
		} else {
			Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
			Set<String> unread = new HashSet<>();
			for (Map<String, Object> m : mine) {
				latest.putIfAbsent(str(m.get("studentid")), m);
				if (!"1".equals(m.get("publish")) && !Boolean.TRUE.equals(m.get("isread"))) unread.add(str(m.get("studentid")));
			}
			for (Map.Entry<String, Map<String, Object>> e : latest.entrySet()) list.add(messageRow(e.getValue(), !unread.contains(e.getKey())));
		}
		return ok(page(list, page, rows, 1));
	}

	private Map<String, Object> messageRow(Map<String, Object> m, Boolean isread) {
		Map<String, Object> s = find("students", "id", str(m.get("studentid")));
		return obj("id", m.get("id"), "studentid", m.get("studentid"), "realname", s == null ? "" : s.get("name"),
				"stuheadphoto", s == null ? "" : s.get("stuheadphoto"), "content", m.get("content"), "sound", m.get("sound"),
				"soundlength", m.get("soundlength"), "createtime", m.get("createtime"),
				"isread", isread != null ? isread : Boolean.TRUE.equals(m.get("isread")), "publish", m.get("publish"));
	}

	private Object saveMessage(Req r) throws IOException {
		Map<String, Object> t = teacher(r.get("teacherId"));
		if (t == null) return fail("老师不存在");
		if (find("students", "id", r.get("studentId")) == null) return fail("学生不存在");
		String sound = upload(r, "url");
		if (sound == null && r.get("content").isEmpty()) return fail("留言内容不能为空");
		tables.get("messages").add(obj("id", "m" + (++seq), "studentid", r.get("studentId"), "teacherid", t.get("teacherId"),
				"content", sound == null ? r.get("content") : "", "sound", sound == null ? "" : sound,
				"soundlength", sound == null ? "0" : r.get("soundlength").isEmpty() ? "1" : r.get("soundlength"),
				"createtime", now("yyyy-MM-dd HH:mm:ss"), "isread", false, "publish", "1"));
		return ok(sound == null ? "留言成功" : sound);
	}

	/** The class's courses in the week holding firstTime (this week when absent); message is never null. */
	private Object courses(Req r) {
		String classId = r.get("classId");
		if (find("classes", "id", classId) == null) return obj("success", false, "message", new ArrayList<>(), "msg", "班级不存在");
		LocalDate monday = monday(r.get("firstTime"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : tables.get("courses")) {
			if (!str(c.get("classId")).equals(classId) || str(c.get("content")).isEmpty()) continue;
			long d = monday.until(LocalDate.parse(str(c.get("date"))), java.time.temporal.ChronoUnit.DAYS);
			if (d < 0 || d > 6) continue;
			list.add(obj("course_record_id", c.get("id"), "dayofweek", DAY_NAMES[(int) d], "content", c.get("content"),
					"use_time", c.get("use_time"), "course_type", Integer.parseInt(str(c.get("course_type"))), "date", c.get("date")));
		}
		list.sort(Comparator.comparing((Map<String, Object> m) -> str(m.get("date"))).thenComparing(m -> str(m.get("course_type"))));
		return ok(list);
	}

	private Object saveCourse(Req r) {
		String classId = r.get("organizeCategory");
		if (find("classes", "id", classId) == null) return fail("班级不存在");
		LocalDate monday = monday(r.get("firstDay"));
		int changed = 0;
		for (int d = 0; d < 7; d++)
			for (int type = 1; type <= 2; type++) {
				String key = DAY_KEYS[d] + (type == 1 ? "Am" : "Pm");
				if (!r.p.containsKey(key)) continue;
				changed++;
				String date = monday.plusDays(d).toString(), text = r.get(key);
				Map<String, Object> slot = null;
				for (Map<String, Object> c : tables.get("courses"))
					if (str(c.get("classId")).equals(classId) && str(c.get("date")).equals(date) && str(c.get("course_type")).equals(String.valueOf(type))) slot = c;
				if (text.isEmpty()) { if (slot != null) tables.get("courses").remove(slot); }
				else if (slot != null) slot.put("content", text);
				else tables.get("courses").add(obj("id", "cr" + (++seq), "classId", classId, "date", date, "course_type", type, "content", text,
						"use_time", type == 1 ? "09:00-11:00" : "14:30-16:00"));
			}
		return changed == 0 ? fail("没有要保存的课程") : ok("保存成功");
	}

	private Object signIn(Req r, String studentIds) {
		Map<String, Object> t = teacher(r.get("teacherId"));
		if (t == null) return fail("老师不存在");
		String type = r.get("safeType");
		if (!type.equals("1") && !type.equals("2")) return fail("签到类型错误");
		List<Map<String, Object>> students = new ArrayList<>();
		for (String id : studentIds.split(",")) {
			if (id.trim().isEmpty()) continue;
			Map<String, Object> s = find("students", "id", id.trim());
			if (s == null) return fail("学生不存在");
			students.add(s);
		}
		if (students.isEmpty()) return fail("请选择学生");
		for (Map<String, Object> s : students) {
			s.put("safeType", Integer.parseInt(type));
			tables.get("signs").add(obj("id", "g" + (++seq), "teacherId", t.get("teacherId"), "studentId", s.get("id"), "safeType", type,
					"createtime", now("yyyy-MM-dd HH:mm:ss")));
		}
		String what = type.equals("1") ? "签到成功" : "签退成功";
		return ok(students.size() == 1 ? students.get(0).get("name") + what : students.size() + "名学生" + what);
	}

	private Object saveHealthFile(Req r) {
		Map<String, Object> t = teacher(r.get("teacherId"));
		if (t == null) return fail("老师不存在");
		String[] keys = {"baseTypeEat", "baseTypeDrink", "baseTypeSleep", "baseTypeShit", "baseTypeTemperature", "baseTypeMood", "baseTypeAward"};
		for (String k : keys) if (!r.get(k).isEmpty() && find("options", "id", r.get(k)) == null) return fail("评价选项不存在");
		List<String> ids = new ArrayList<>();
		for (String id : r.get("studentIds").split(",")) {
			if (id.trim().isEmpty()) continue;
			if (find("students", "id", id.trim()) == null) return fail("学生不存在");
			ids.add(id.trim());
		}
		if (ids.isEmpty()) return fail("请选择学生");
		for (String id : ids) {
			Map<String, Object> h = obj("id", "d" + (++seq), "teacherId", t.get("teacherId"), "studentId", id, "content", r.get("content"));
			for (String k : keys) h.put(k, r.get(k));
			h.put("createtime", now("yyyy-MM-dd HH:mm:ss"));
			tables.get("healthFiles").add(h);
		}
		return ok("提交成功");
	}

	/** A student's growth records, newest first; num is the 0-based page, 10 rows a page. */
	private Object records(Req r) {
		String sid = r.get("studentId");
		if (find("students", "id", sid) == null) return refuse("学生不存在");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> rec : tables.get("records")) {
			if (!str(rec.get("studentid")).equals(sid)) continue;
			Map<String, Object> o = new LinkedHashMap<>(rec);
			o.putIfAbsent("pictureList", new ArrayList<>());
			o.putIfAbsent("favorite", obj("count", "0", "votes", new ArrayList<>()));
			o.putIfAbsent("readCount", "0");
			o.put("commentCount", String.valueOf(commentsOf(str(rec.get("id"))).size()));
			list.add(o);
		}
		list.sort((a, b) -> str(b.get("time")).compareTo(str(a.get("time"))));
		return ok(page(list, num(r.get("num"), 0), num(r.get("rows"), 10), 0));
	}

	private Object saveRecord(Req r) throws IOException {
		List<String> ids = new ArrayList<>();
		for (String id : r.get("studentIds").split(",")) {
			if (id.trim().isEmpty()) continue;
			if (find("students", "id", id.trim()) == null) return fail("学生不存在");
			ids.add(id.trim());
		}
		if (ids.isEmpty()) return fail("请选择学生");
		List<String> pictures = new ArrayList<>();
		for (int i = 1; i <= 9; i++) { String p = upload(r, "file" + i); if (p != null) pictures.add(p); }
		String sound = upload(r, "file10"), video = upload(r, "fileVideo"), frame = upload(r, "firstFramePic");
		if (r.get("content").isEmpty() && pictures.isEmpty() && sound == null && video == null) return fail("发布内容不能为空");
		String time = now("yyyy-MM-dd HH:mm");
		for (String id : ids) {
			Map<String, Object> rec = obj("id", "r" + (++seq), "studentid", id, "publisher", r.get("publisher"),
					"publisher_header_url", r.get("publisherHeaderUrl"), "content", r.get("content"), "time", time, "pictureList", new ArrayList<>(pictures),
					"favorite", obj("count", "0", "votes", new ArrayList<>()), "readCount", "0", "deviceType", r.get("deviceType"));
			if (sound != null) rec.put("sound", obj("url", sound, "soundLength", r.get("soundLength").isEmpty() ? "1" : r.get("soundLength")));
			if (video != null) rec.put("video", obj("videoUrl", video, "firstFramePic", frame == null ? "" : frame, "playLength", r.get("playLength")));
			tables.get("records").add(0, rec);
		}
		return ok("发布成功");
	}

	private Object comments(Req r) {
		if (find("records", "id", r.get("recordId")) == null) return refuse("成长记录不存在");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : commentsOf(r.get("recordId"))) {
			Map<String, Object> o = new LinkedHashMap<>(c);
			o.remove("recordid");
			list.add(o);
		}
		list.sort(Comparator.comparing(m -> str(m.get("time"))));
		return ok(obj("list", list));
	}

	private Object saveComment(Req r) {
		if (find("records", "id", r.get("recordId")) == null) return fail("成长记录不存在");
		if (r.get("cmtContent").isEmpty()) return fail("评论内容不能为空");
		String re = r.get("recomentId").isEmpty() ? "-1" : r.get("recomentId");
		if (!re.equals("-1") && find("comments", "id", re) == null) return fail("回复的评论不存在");
		String name, photo, type = r.get("senderType").isEmpty() ? "1" : r.get("senderType");
		if (type.equals("1")) {
			Map<String, Object> t = teacher(r.get("senderId"));
			if (t == null) return fail("老师不存在");
			name = str(t.get("teacherPetName"));
			photo = str(t.get("teacherHeadphotoImgUrl"));
		} else {
			name = "家长";
			photo = "";
		}
		tables.get("comments").add(obj("id", "k" + (++seq), "recordid", r.get("recordId"), "content", r.get("cmtContent"), "headphoto", photo,
				"sendername", name, "sendertype", type, "recommentid", re, "time", now("yyyy-MM-dd HH:mm"), "senderid", r.get("senderId")));
		return ok(re.equals("-1") ? "评论成功" : "回复成功");
	}

	private Object saveSuggestion(Req r) {
		if (r.get("content").isEmpty()) return fail("反馈内容不能为空");
		tables.get("suggestions").add(obj("id", "f" + (++seq), "content", r.get("content"), "createtime", now("yyyy-MM-dd HH:mm:ss")));
		return ok("提交成功，感谢您的反馈");
	}

	private Object updatePassword(Req r) {
		Map<String, Object> t = teacher(r.get("userId"));
		if (t == null) return fail("用户不存在");
		if (!str(t.get("password")).equals(r.p.get("password"))) return fail("原密码错误");
		if (r.get("newPassword").isEmpty()) return fail("新密码不能为空");
		t.put("password", r.get("newPassword"));
		return ok("密码修改成功");
	}

	private Object updateUserImg(Req r) throws IOException {
		Map<String, Object> t = teacher(r.get("userId"));
		if (t == null) return fail("用户不存在");
		String field = r.get("type").equals("1") ? "teacherHeadphotoImgUrl" : r.get("type").equals("2") ? "teacherBackgroundImgUrl" : null;
		if (field == null) return fail("图片类型错误");
		String path = upload(r, "url");
		if (path == null) return fail("没有上传图片");
		t.put(field, path);
		return ok(path);
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> ok(Object message) { return obj("success", true, "message", message); }

	/** A refusal where the app's model has a String message: the text goes in message (and msg). */
	private static Map<String, Object> fail(String text) { return obj("success", false, "message", text, "msg", text); }

	/** A refusal where the app's model has an object or list message (a string there would break Gson): message null, text in msg. */
	private static Map<String, Object> refuse(String text) { return obj("success", false, "message", null, "msg", text); }

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String str(Object o) { return o == null ? "" : o instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : o.toString(); }

	private static int num(String s, int dflt) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return dflt; }
	}

	private static String tail(String path, String fallback) {
		String t = path.substring(path.lastIndexOf('/') + 1);
		return t.isEmpty() || t.startsWith("get") ? fallback : t;
	}

	private static String now(String pattern) { return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern)); }

	/** Monday of the week holding a date written as yyyy-MM-dd (any separators) or yyyyMMdd; this week when absent. */
	private static LocalDate monday(String s) {
		LocalDate d = LocalDate.now();
		String[] g = s.trim().split("\\D+");
		try {
			if (g.length >= 3 && g[0].length() == 4) d = LocalDate.of(Integer.parseInt(g[0]), Integer.parseInt(g[1]), Integer.parseInt(g[2]));
			else if (g.length >= 1 && g[0].length() >= 8) d = LocalDate.parse(g[0].substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (Exception ignored) {
		}
		return d.with(DayOfWeek.MONDAY);
	}

	/** Paging: start is 0 or 1 (the number meaning the first page); counters go out as strings. */
	private static Map<String, Object> page(List<Map<String, Object>> all, int page, int rows, int start) {
		rows = Math.max(rows, 1);
		int from = Math.max(page - start, 0) * rows;
		List<Map<String, Object>> list = from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
		return obj("pageSize", String.valueOf(rows), "pageNumber", String.valueOf(page), "pageCount", String.valueOf((all.size() + rows - 1) / rows),
				"totalCount", String.valueOf(all.size()), "list", list);
	}

	private Map<String, Object> find(String table, String key, String value) {
		if (value == null || value.isEmpty()) return null;
		for (Map<String, Object> m : tables.get(table)) if (value.equals(str(m.get(key)))) return m;
		return null;
	}

	private Map<String, Object> teacher(String id) { return find("teachers", "teacherId", id); }

	private List<Map<String, Object>> classesOf(String teacherId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : tables.get("classes")) if (str(c.get("teacherId")).equals(teacherId)) out.add(c);
		return out;
	}

	private List<Map<String, Object>> noticesOf(Map<String, Object> teacher) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> n : tables.get("notices")) if (str(n.get("schoolId")).equals(teacher.get("schoolId"))) out.add(n);
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> readBy(Map<String, Object> notice) {
		Object l = notice.get("readBy");
		if (!(l instanceof List)) notice.put("readBy", l = new ArrayList<>());
		return (List<Object>) l;
	}

	private List<Map<String, Object>> commentsOf(String recordId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : tables.get("comments")) if (str(c.get("recordid")).equals(recordId)) out.add(c);
		return out;
	}

	// ---------------------------------------------------------------- JSON

	static String toJson(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) sb.append("null");
		else if (o instanceof Boolean || o instanceof Integer || o instanceof Long) sb.append(o);
		else if (o instanceof Number n) sb.append(str(n));
		else if (o instanceof Map<?, ?> m) {
			sb.append('{');
			for (Map.Entry<?, ?> e : m.entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection<?> c) {
			sb.append('[');
			for (Object e : c) {
				if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
				write(sb, e);
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char ch : o.toString().toCharArray()) {
				switch (ch) {
					case '"' -> sb.append("\\\"");
					case '\\' -> sb.append("\\\\");
					case '\n' -> sb.append("\\n");
					case '\r' -> sb.append("\\r");
					case '\t' -> sb.append("\\t");
					default -> { if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
				}
			}
			sb.append('"');
		}
	}

	/** Minimal JSON reader: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
	private static final class Json {
		private final String s;
		private int i;
		Json(String s) { this.s = s; }

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') { i++; return m; }
				do {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("bad JSON object at " + i);
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') { i++; return l; }
				do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("bad JSON array at " + i);
				return l;
			}
			if (c == '"') return string();
			for (String w : new String[] {"true", "false", "null"})
				if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(st, i);
			if (n.isEmpty()) throw new IllegalArgumentException("bad JSON value at " + i);
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"'; ) {
				if (c != '\\') { b.append(c); continue; }
				c = s.charAt(i++);
				switch (c) {
					case 'n' -> b.append('\n');
					case 't' -> b.append('\t');
					case 'r' -> b.append('\r');
					case 'b' -> b.append('\b');
					case 'f' -> b.append('\f');
					case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
					default -> b.append(c);
				}
			}
			return b.toString();
		}

		private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

		private void expect(char c) {
			if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
		}
	}
}
