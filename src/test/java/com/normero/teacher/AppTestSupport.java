package com.normero.teacher;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.teacher.config.Constants;
import com.normero.teacher.model.LoginGradeInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/** Helpers shared by the tests: the stand-in server, waiting for answers, the signed-in teacher. */
public final class AppTestSupport {

	/** The stand-in server, started inside the test (the sandbox) on the build's stub.port. */
	public static SchoolServer server() {
		SchoolServer server = SchoolServer.start(Integer.getInteger("stub.port", 18080));
		assertNotNull("the stand-in server's port is taken by another process", server);
		return server;
	}

	/** Runs the main looper until the condition holds; false after 10 s. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** How many requests for this path the server has had. */
	public static int requests(SchoolServer server, String path) {
		synchronized (server) {
			int n = 0;
			for (Map<String, Object> r : server.table("requests")) {
				if (path.equals(r.get("path"))) {
					n++;
				}
			}
			return n;
		}
	}

	/** The last request for this path the server has had, null before the first. */
	public static Map<String, Object> lastRequest(SchoolServer server, String path) {
		synchronized (server) {
			Map<String, Object> last = null;
			for (Map<String, Object> r : server.table("requests")) {
				last = path.equals(r.get("path")) ? r : last;
			}
			return last;
		}
	}

	/** Stores a seeded teacher's profile under the sign-in's keys; returns the teacher's classes (the classList extra). */
	public static ArrayList<LoginGradeInfo> signIn(SchoolServer server, String teacherId) {
		IConfig config = ((GlobalApplication) RuntimeEnvironment.getApplication()).getPreferenceConfig();
		ArrayList<LoginGradeInfo> classes = new ArrayList<LoginGradeInfo>();
		synchronized (server) {
			for (Map<String, Object> t : server.table("teachers")) {
				if (teacherId.equals(t.get("teacherId"))) {
					for (String key : new String[] { Constants.Login.PARAM_TEACHER_ID, Constants.Login.PARAM_TEA_REAL_NAME,
							Constants.Login.PARAM_TEA_PET_NAME, Constants.Login.PARAM_BG_PHOTO_URL, Constants.Login.PARAM_TEA_PHOTO_URL,
							Constants.Login.PARAM_SCHOOL_NAME, Constants.Login.PARAM_SCHOOL_ID }) {
						config.setString(key, String.valueOf(t.get(key)));
					}
				}
			}
			for (Map<String, Object> c : server.table("classes")) {
				if (teacherId.equals(c.get("teacherId"))) {
					LoginGradeInfo grade = new LoginGradeInfo();
					grade.categoryname = (String) c.get("name");
					grade.organizecategoryid = (String) c.get("id");
					classes.add(grade);
				}
			}
		}
		return classes;
	}
}
