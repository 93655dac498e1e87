/*
 * Runs the app end to end in Robolectric as one JUnit test. It starts the local school server,
 * signs in with the account and password system properties, and waits for the sign-in screen to
 * finish. It then builds the main screen from the intent that the sign-in started and prints every
 * visible non-empty text on it. A sign-in that does not finish within the wait prints the latest
 * toast and returns without failing.
 */
package com.normero.teacher;

import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.teacher.activity.LoginActivity;
import com.normero.teacher.activity.MainBakActivity;
import com.normero.teacher.activity.MainBakActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric: the stand-in server, the sign-in screen, a sign-in with
 * -Daccount / -Dpassword (default teacher1 / 123456), then prints what the main screen shows.
 * Run: mvn -B -q test -Dtest=AppLauncher [-Daccount=teacher2 -Dpassword=654321]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		server();
		LoginActivity login = MainBakActivityTest.signIn(System.getProperty("account", "teacher1"), System.getProperty("password", "123456"));
		// waitFor gives up after ten seconds, so a sign-in screen that never finishes is reported
		// as a refused sign-in.
		if (!waitFor(login::isFinishing)) {
			System.out.println("sign-in failed: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		MainBakActivity main = Robolectric.buildActivity(MainBakActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertTrue(waitFor(() -> main.findViewById(R.id.pager_grid) != null));
		StringBuilder screen = new StringBuilder("main screen:\n");
		texts(main.getWindow().getDecorView(), screen);
		System.out.println(screen);
	}

	/**
	 * Depth-first walk in tree order. A view that is not VISIBLE is skipped along with all its
	 * children. Each TextView with text adds one line, indented by two spaces.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
