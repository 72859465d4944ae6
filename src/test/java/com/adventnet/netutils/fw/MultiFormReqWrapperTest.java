/*
 * Feeds a hand-built multipart body through WebClientUtilities.getMFRequest. It checks that the
 * returned wrapper gives plain fields as parameters and the upload both as a parameter holding its
 * file name and as a file item holding its content. The request is a dynamic proxy that answers
 * only method, content type, lengths and input stream, and returns null for every other call.
 */
package com.adventnet.netutils.fw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.netutils.fw.util.WebClientUtilities;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * An uploaded import form: its fields read as parameters (a repeated field as several values),
 * its file as a file item.
 */
public class MultiFormReqWrapperTest {

	@Test
	public void multipartFieldsAreParametersAndTheFileAnItem() throws Exception {
		// Parts are separated by the boundary XB named in the content type, with CRLF line ends,
		// and --XB-- closes the body. The LF inside the CSV belongs to the file, while the CRLF
		// before the next boundary does not.
		String body = "--XB\r\nContent-Disposition: form-data; name=\"subnet\"\r\n\r\n10.1.1.0\r\n"
				+ "--XB\r\nContent-Disposition: form-data; name=\"subnet\"\r\n\r\n10.1.2.0\r\n"
				+ "--XB\r\nContent-Disposition: form-data; name=\"mask\"\r\n\r\n255.255.255.0\r\n"
				+ "--XB\r\nContent-Disposition: form-data; name=\"csvFile\"; filename=\"subnets.csv\"\r\nContent-Type: text/csv\r\n\r\nSubnet,Mask\n10.1.3.0,24\r\n"
				+ "--XB--\r\n";
		// ISO-8859-1 maps each character of this ASCII body to one byte, so bytes.length is the
		// content length reported below.
		final byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		// Reads straight from the byte array: isFinished turns true once no bytes remain, and
		// isReady is always true because all the data is in memory.
		final ServletInputStream stream = new ServletInputStream() {
			public int read() {
				return in.read();
			}
			public int read(byte[] b, int off, int len) {
				return in.read(b, off, len);
			}
			public boolean isFinished() {
				return in.available() == 0;
			}
			public boolean isReady() {
				return true;
			}
			public void setReadListener(ReadListener l) {
			}
		};
		HttpServletRequest raw = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> {
					switch (m.getName()) {
					case "getMethod": return "POST";
					case "getContentType": return "multipart/form-data; boundary=XB";
					case "getContentLength": return bytes.length;
					// A proxy handler's result is unboxed to the method's return type, so the long
					// method needs a Long; an Integer here would throw ClassCastException.
					case "getContentLengthLong": return (long) bytes.length;
					case "getInputStream": return stream;
					default: return null;
					}
				});
		HttpServletRequest request = WebClientUtilities.getMFRequest(raw);
		assertTrue(request instanceof MultiFormReqWrapper);
		assertEquals("255.255.255.0", request.getParameter("mask"));
		assertEquals("10.1.1.0", request.getParameter("subnet"));
		assertArrayEquals(new String[] {"10.1.1.0", "10.1.2.0"}, request.getParameterValues("subnet"));
		// As a parameter, the file field yields its file name; getString on the item yields the
		// content without the CRLF that ends the part.
		assertEquals("subnets.csv", request.getParameter("csvFile"));
		assertEquals("Subnet,Mask\n10.1.3.0,24", ((MultiFormReqWrapper) request).getIOFileItem("csvFile").getString());
	}
}
