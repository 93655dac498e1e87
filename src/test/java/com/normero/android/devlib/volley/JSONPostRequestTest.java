/*
 * Robolectric tests that drive JSONPostRequest against the test server from a BaseActivity. They
 * cover a plain load, a multipart upload, cached loads with cookie-carrying calls, and an
 * unreachable address. Every request reports through the same listener into answers, so each test
 * waits for the list to reach the expected size and reads results by position.
 */
package com.normero.android.devlib.volley;

import static com.normero.teacher.AppTestSupport.requests;
import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.teacher.model.BaseModel;
import com.normero.teacher.model.LearningCornerResult;
import com.normero.teacher.model.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** The app's one way to call the server, in its four forms. */
@RunWith(RobolectricTestRunner.class)
public class JSONPostRequestTest {
	private final BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
	/**
	 * Holds listener results in arrival order, including null for failed calls.
	 */
	private final List<Object> answers = new ArrayList<Object>();

	private <T> JSONPostRequest<T> request() {
		JSONPostRequest<T> request = new JSONPostRequest<T>();
		request.setOnLoadCompleteListener(answers::add);
		return request;
	}

	private static HashMap<String, String> login(String account, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		return params;
	}

	@Test
	public void startLoadHandsTheParsedModelToTheListener() throws Exception {
		server();
		this.<LoginResult>request().startLoad(activity, null, "http://www.edu-portal.example/teacher/login", LoginResult.class, login("teacher1", "123456"));
		assertTrue(waitFor(() -> answers.size() == 1));
		LoginResult result = (LoginResult) answers.get(0);
		assertTrue(result.success);
		assertEquals("t1", result.message.teacherId);
		assertEquals("大一班", result.message.classGrades.get(0).categoryname);
	}

	@Test
	public void startFileUploadSendsTheFileAndTheFields() throws Exception {
		SchoolServer server = server();
		File picture = File.createTempFile("avatar", ".png");
		// Five known bytes, so the file served back after upload can be compared byte for byte.
		Files.write(picture.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		Map<String, String> files = new HashMap<String, String>();
		files.put("url", picture.getPath());
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "t2");
		params.put("oldurl", "");
		params.put("type", "2");
		this.<BaseModel>request().startFileUpload(activity, "http://www.school-portal.example/teacher/updateUserImg", BaseModel.class, files, params);
		assertTrue(waitFor(() -> answers.size() == 1));
		BaseModel result = (BaseModel) answers.get(0);
		assertEquals("true", result.success);
		InputStream in = new URL("http://www.school-portal.example" + result.message).openStream();
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, in.readAllBytes());
		in.close();
		// The server tables are read under the server's lock because its request threads share
		// them. Row 1 of teachers is expected to hold the new path for the userId t2 sent above.
		synchronized (server) {
			assertEquals(result.message, server.table("teachers").get(1).get("teacherBackgroundImgUrl"));
		}
	}

	@Test
	public void cachedLoadIsAnsweredFromTheCacheAndTheSessionCookieIsSentAgain() throws Exception {
		SchoolServer server = server();
		int before = requests(server, "/teacher/findEducation");
		// Two identical cached loads each answer the listener. The server must see only one more
		// /teacher/findEducation request, so the second answer came from the cache.
		for (int i = 1; i <= 2; i++) {
			JSONPostRequest<LearningCornerResult> cached = request();
			cached.setUseCache(true);
			cached.startLoad(activity, null, "http://www.school-portal.example/teacher/findEducation", LearningCornerResult.class, new HashMap<String, String>());
			final int n = i;
			assertTrue(waitFor(() -> answers.size() == n));
			assertEquals("true", ((LearningCornerResult) answers.get(i - 1)).success);
		}
		assertEquals(before + 1, requests(server, "/teacher/findEducation"));

		// Logging in as teacher2 with cookies stores a session. The following call must send it,
		// which is checked on the last row of the request log.
		this.<LoginResult>request().startLoadWithCookie(activity, null, "http://www.edu-portal.example/teacher/login", LoginResult.class, login("teacher2", "654321"));
		assertTrue(waitFor(() -> answers.size() == 3));
		this.<BaseModel>request().startLoadWithCookie(activity, null, "http://www.edu-portal.example/common/saveSuggestion", BaseModel.class, new HashMap<String, String>());
		assertTrue(waitFor(() -> answers.size() == 4));
		synchronized (server) {
			List<Map<String, Object>> log = server.table("requests");
			assertTrue(String.valueOf(log.get(log.size() - 1).get("cookie")).startsWith("SESSIONID=teacher2-"));
		}
	}

	@Test
	public void unreachableServerHandsTheListenerNull() throws Exception {
		// Port 1 on localhost is expected to refuse connections, so the listener receives null
		// instead of a model and no test server is needed.
		this.<BaseModel>request().startLoadData(activity, "http://localhost:1/common/saveSuggestion", BaseModel.class, null);
		assertTrue(waitFor(() -> answers.size() == 1));
		assertNull(answers.get(0));
	}
}
