/*
 * Checks, under Robolectric, how the SDK's network layer turns raw answers into values:
 * ServerAddresses.parse on an address document, ResponseWrapper.parseAs on responses built in
 * memory from a status code and a body stream, decodeBitmap's closing of that stream, HttpClient's
 * timeout and refused-connection flags, and the text and value Result gives for each payload. Most
 * cases go through the wrapper helper and touch no network; only the timeout test opens loopback
 * sockets. Each parse builds a fresh wrapper, since a wrapper can be read only once.
 */
package com.s1.lib.internal;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.s1.lib.config.InitConfig;
import com.s1.lib.net.HttpResponse;
import com.s1.lib.plugin.Result;
import com.s1.lib.plugin.Result.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

/**
 * The rules the SDK's requests and their answers rest on: ServerAddresses.parse, ResponseWrapper's
 * branches as ClassRequestRunnable uses it (parseAs(Class)), and Result's kinds.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {

	/**
	 * Builds a GET response by hand, with the status and a UTF-8 body stream, so that parseAs and
	 * the other readers consume it as they would a network answer.
	 */
	private static ResponseWrapper wrapper(int code, String body) {
		HttpResponse response = new HttpResponse("GET", "http://localhost/api/x");
		response.statusCode = code;
		response.inputStream = new ByteArrayInputStream(body.getBytes(UTF_8));
		return new ResponseWrapper(response);
	}

	private static Object parse(int code, String body, Class<?> type) {
		return wrapper(code, body).parseAs(type);
	}

	private static String addresses(String feed, String exp) {
		return "{\"result\":{\"feed\":" + feed + ",\"service\":\"http://s\",\"secure\":\"https://s\","
				+ "\"payment\":\"http://p\",\"sns_feed\":\"http://f\",\"exp\":" + exp + "}}";
	}

	@Test
	public void serverAddressesNeedFiveHttpUrlsAndAPositiveExpiry() {
		ServerAddresses set = ServerAddresses.parse(addresses("\"http://feed\"", "3600"));
		assertEquals("http://feed", set.feedUrl);
		assertEquals("https://s", set.secureUrl);
		assertEquals("http://f", set.snsFeedUrl);
		assertEquals(3600, set.expiration);

		// Each document breaks one rule, and parse returns null for each: the payment URL removed,
		// an empty feed, an ftp feed, an expiry of 0.
		assertNull(ServerAddresses.parse(addresses("\"http://feed\"", "3600").replace(",\"payment\":\"http://p\"", "")));
		assertNull(ServerAddresses.parse(addresses("\"\"", "3600")));
		assertNull(ServerAddresses.parse(addresses("\"ftp://feed\"", "3600")));
		assertNull(ServerAddresses.parse(addresses("\"http://feed\"", "0")));
	}

	@Test
	public void okBodiesGiveTheResultTheWholeBodyOrAnError() {
		// A 200 body maps from its "result" member, or from the whole body when there is none, and
		// arrays follow the same rule. A string "result" cannot map to InitConfig and gives the
		// shared PARSE_ERROR, hence assertSame. A null or String type returns the body text
		// unchanged.
		assertTrue(((InitConfig) parse(200, "{\"result\":{\"fake\":true}}", InitConfig.class)).fake);
		assertTrue(((InitConfig) parse(200, "{\"fake\":true}", InitConfig.class)).fake);
		assertTrue(((InitConfig[]) parse(200, "{\"result\":[{\"fake\":true}]}", InitConfig[].class))[0].fake);
		assertTrue(((InitConfig[]) parse(200, "[{\"fake\":true}]", InitConfig[].class))[0].fake);
		assertSame(ResponseWrapper.PARSE_ERROR, parse(200, "{\"result\":\"yes\"}", InitConfig.class));
		assertEquals("{\"result\":\"yes\"}", parse(200, "{\"result\":\"yes\"}", null));
		assertEquals("{\"result\":\"yes\"}", parse(200, "{\"result\":\"yes\"}", String.class));

		// A body that does not map and has "error": a ServerError of code 200 with "msg"; without "msg", or
		// not JSON at all, PARSE_ERROR.
		assertEquals("ServerError 200: denied",
				parse(200, "{\"error\":1,\"msg\":\"denied\",\"fake\":[]}", InitConfig.class).toString());
		assertSame(ResponseWrapper.PARSE_ERROR, parse(200, "{\"error\":1,\"fake\":[]}", InitConfig.class));
		assertSame(ResponseWrapper.PARSE_ERROR, parse(200, "<html>busy</html>", InitConfig.class));

		// The body is read once: after the first parseAs, a second parseAs or writeToFile throws
		// IllegalStateException, so each response yields one value.
		ResponseWrapper once = wrapper(200, "{}");
		once.parseAs(InitConfig.class);
		assertThrows(IllegalStateException.class, () -> once.parseAs(InitConfig.class));
		assertThrows(IllegalStateException.class, () -> once.writeToFile("/tmp/never"));
	}

	@Test
	public void otherCodesGiveServerErrors() {
		// Outside 200 the message comes from the body: the err_detail of a JSON error for 401, the
		// plain text for 404, the whole JSON text for 500. A 403 with plain text gets a fixed
		// message instead of its body.
		assertEquals("ServerError 401: no token",
				parse(401, "{\"err_code\":401,\"err_detail\":\"no token\"}", InitConfig.class).toString());
		assertEquals("ServerError 404: not found", parse(404, "not found", InitConfig.class).toString());
		assertEquals("ServerError 403: \u7f51\u7edc\u9519\u8bef", parse(403, "forbidden", InitConfig.class).toString());
		// First-commit behaviour: an empty 4xx body maps to null, not to a ServerError.
		assertNull(parse(400, "", InitConfig.class));
		assertEquals("ServerError 500: {\"err_code\":1,\"err_detail\":\"x\"}",
				parse(500, "{\"err_code\":1,\"err_detail\":\"x\"}", InitConfig.class).toString());
	}

	@Test
	public void decodeBitmapClosesTheBody() {
		// A success and an error status are both tried with a body that is not an image, so the
		// stream must be closed whether decoding fails or the status is refused. The one-element
		// array lets the anonymous stream record the close where the test can read it.
		for (int code : new int[] { 200, 404 }) {
			boolean[] closed = new boolean[1];
			HttpResponse response = new HttpResponse("GET", "http://localhost/api/x.png");
			response.statusCode = code;
			response.inputStream = new ByteArrayInputStream("not an image".getBytes(UTF_8)) {
				@Override
				public void close() {
					closed[0] = true;
				}
			};
			new ResponseWrapper(response).decodeBitmap();
			assertTrue("closed after " + code, closed[0]);
		}
	}

	@Test
	public void timeoutAndFailedConnectionGiveTheSharedErrors() throws IOException {
		HttpClient.Builder builder = new HttpClient.Builder();
		builder.setTimeout(300);
		// A loopback socket with a backlog of 1 that never accepts lets the connection complete
		// but never answers, so the 300 ms timeout set above trips and the response is flagged
		// timedOut.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			builder.setUrl("http://127.0.0.1:" + silent.getLocalPort() + "/api/x"); // never answers
			HttpResponse response = builder.build().execute(HttpClient.CONFIG);
			assertTrue(response.timedOut);
			assertSame(ResponseWrapper.TIMEOUT_ERROR, new ResponseWrapper(response).parseAs(InitConfig.class));
		}
		int closed;
		// Opening and at once closing a socket leaves a loopback port with no listener, so the
		// connect is refused and the response is flagged failed, not timed out.
		try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = gone.getLocalPort();
		}
		builder.setUrl("http://127.0.0.1:" + closed + "/api/x");
		HttpResponse response = builder.build().execute(HttpClient.CONFIG);
		assertTrue(response.failed);
		assertSame(ResponseWrapper.IO_ERROR, new ResponseWrapper(response).parseAs(InitConfig.class));
	}

	@Test
	public void resultKinds() {
		// A status alone carries its label.
		assertEquals(List.of("OK", "Error", "Cancel", "Wait"),
				List.of(ResultCode.values()).stream().map(code -> new Result(code).getText()).toList());
		// The casts choose the constructor overload; a null String gives neither text nor value.
		Result none = new Result(ResultCode.OK, (String) null);
		assertNull(none.getText());
		assertNull(none.getValue());
		// A JSON tree is kept as the value itself and serialised for the text. A number or a list
		// is kept as given and shown through toString: 5 gives "5", and List.of(1, 2) gives "[1,
		// 2]".
		JsonObject tree = new JsonObject();
		tree.addProperty("id", 7);
		Result json = new Result(ResultCode.OK, tree);
		assertEquals("{\"id\":7}", json.getText());
		assertSame(tree, json.getValue());
		Result number = new Result(ResultCode.OK, 5);
		assertEquals("5", number.getText());
		assertEquals(5, number.getValue());
		Result object = new Result(ResultCode.ERROR, (Object) List.of(1, 2));
		assertEquals("[1, 2]", object.getText());
		assertNull(new Result(ResultCode.CANCEL, (Object) null).getText());
	}
}
