/*
 * Checks that HttpRequestCache fetches a given URL and parameter set from the server only once and
 * answers repeats from its cache, even through a second instance built on the same application
 * context. Changing one parameter value must cause a fresh request. The server's per-path request
 * count is what proves the number of real fetches.
 */
package com.normero.teacher.update.cache;

import static com.normero.teacher.AppTestSupport.requests;
import static com.normero.teacher.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestCacheTest {

	@Test
	public void sameUrlAndParametersAreFetchedOnceThenAnsweredFromTheCache() throws Exception {
		SchoolServer server = server();
		String path = "/teacher/classCourse/findClassCourse", url = "http://www.school-portal.example" + path;
		Map<String, String> params = new HashMap<String, String>();
		params.put("classId", "c2");
		HttpRequestCache cache = new HttpRequestCache(RuntimeEnvironment.getApplication());
		int before = requests(server, path);
		String first = cache.request(url, params);
		assertTrue(first.contains("儿歌"));
		assertEquals(first, cache.request(url, params));
		assertEquals(first, cache.request(url, params));
		// A fresh instance also gets the cached reply, so the cache must outlive any single
		// HttpRequestCache object.
		assertEquals(first, new HttpRequestCache(RuntimeEnvironment.getApplication()).request(url, params));
		assertEquals(before + 1, requests(server, path));

		// The same map is changed in place, so the cache key must depend on the parameter values
		// and not on the map object.
		params.put("classId", "c1");
		assertTrue(cache.request(url, params).contains("语言"));
		assertEquals(before + 2, requests(server, path));
	}
}
