/*
 * Hands setMultipartFiles two upload maps together with a request whose only behaviour is a
 * map-backed attribute store. The test then reads back the wrapper it stored on the request and
 * checks the files written from the uploaded bytes. cleanupTempDirForMultipart must delete those
 * files again.
 */
package com.adventnet.iam.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * Uploads handed over as maps become validated files on disk, found through the wrapper stored on the
 * request; the clean-up removes the files again.
 */
public class MSPSecurityUtilTest {

	@Test
	public void multipartFilesAreWrittenAndCleanedUp() throws Exception {
		Map<String, Object> attributes = new HashMap<>();
		// The proxy answers setAttribute and getAttribute from the attributes map; every other
		// request method returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (p, m, a) -> {
			if ("setAttribute".equals(m.getName())) {
				attributes.put((String) a[0], a[1]);
			} else if ("getAttribute".equals(m.getName())) {
				return attributes.get(a[0]);
			}
			return null;
		});
		List<Map> parts = new ArrayList<>();
		parts.add(upload("config", "running.txt", "hostname r1"));
		parts.add(upload("csv", "devices.csv", "ip\n127.0.0.1"));

		MSPSecurityUtil util = new MSPSecurityUtil();
		util.setMultipartFiles(parts, Collections.singleton("mode"), request);

		// The wrapper is looked up under the fully qualified class name, the key setMultipartFiles
		// stores it under.
		SecurityRequestWrapper wrapper = (SecurityRequestWrapper) attributes.get(SecurityRequestWrapper.class.getName());
		assertEquals(2, wrapper.getMultipartFiles().size());
		File config = wrapper.getMultipartParameter("config").getUploadedFile();
		File csv = wrapper.getMultipartParameter("csv").getUploadedFile();
		// The config file must hold exactly the uploaded bytes, so the content is written
		// unchanged.
		assertArrayEquals("hostname r1".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(config.toPath()));
		assertTrue(csv.exists());

		// The files are read before the clean-up, since they must not exist after it.
		util.cleanupTempDirForMultipart(wrapper);
		assertFalse(config.exists());
		assertFalse(csv.exists());
	}

	/**
	 * Builds one upload in the map shape setMultipartFiles reads: field name, file name, size in
	 * bytes, content as a byte array and content type. For example, "hostname r1" gives a fileSize
	 * of 11.
	 */
	private static Map<String, Object> upload(String field, String name, String content) {
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		Map<String, Object> part = new HashMap<>();
		part.put("fieldName", field);
		part.put("fileName", name);
		part.put("fileSize", Long.valueOf(bytes.length));
		part.put("uploadedFile", bytes);
		part.put("requestContentType", "text/plain");
		return part;
	}
}
