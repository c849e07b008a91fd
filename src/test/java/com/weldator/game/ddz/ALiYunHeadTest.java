/*
 * Drives the avatar upload against a local TestServer that also serves as the HTTP proxy, so the
 * PUT addressed to the OSS bucket host arrives there in absolute form and is recorded under its
 * path. setUp serves STS credentials, starts the app, writes a small PNG-headed file and sets Lua
 * callback ids: 7 for progress and 8 for the picture address. Lua calls are read back from the
 * log.
 */
package com.weldator.game.ddz;

import static com.weldator.game.TestServer.luaCalls;
import static com.weldator.game.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldator.game.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ALiYunHeadTest {
	private TestServer server;
	private File png;

	@Before
	public void setUp() throws Exception {
		// The upload signs with these credentials; the asserts below look for this key id and
		// security token.
		server = new TestServer().answer("/aliyun/avatar-sts-write-token/", 200, "{\"Credentials\": {"
				+ "\"AccessKeyId\": \"key-id\", \"AccessKeySecret\": \"key-secret\", \"SecurityToken\": \"sts-token\","
				+ " \"Expiration\": \"2099-01-01T00:00:00Z\"}}");
		// uploads must reach the local server, never the bucket's real host
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		server.startApp();
		png = File.createTempFile("avatar", ".png");
		Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		ALiYunHead.setmPlayerId("42");
		ALiYunHead.setmUpProgress(7);
		ALiYunHead.setmGetPicCallback(8);
	}

	@After
	public void tearDown() {
		// Proxy properties are JVM-wide, so they are cleared before the next test runs.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
		png.delete();
	}

	@Test
	public void theAvatarGoesToTheBucketAndItsAddressToLua() throws Exception {
		// A PUT to any path that has no answer of its own gets 200.
		server.answer("PUT", 200, "");
		ALiYunHead.uploadimgmsg(png.getPath());
		String prefix = "callLuaFunctionWithString 8 http://avatar.game.example/v1/42/";
		waitFor("the picture callback", () -> luaCalls().stream().anyMatch(call -> call.startsWith(prefix)));

		// Cutting the scheme and host off leaves the object key, for example /v1/42/123.png, which
		// is also the path the proxy recorded.
		String key = luaCalls().stream().filter(call -> call.startsWith(prefix)).findFirst().get()
				.substring("callLuaFunctionWithString 8 http://avatar.game.example".length());
		assertTrue(key, key.matches("/v1/42/\\d+\\.png"));
		assertTrue(server.requests.contains("PUT http://ddz-avatar.oss-cn-hangzhou.aliyuncs.com" + key));
		assertEquals(new String(Files.readAllBytes(png.toPath()), "UTF-8"), server.bodies.get(key));
		assertEquals("sts-token", server.headers.get(key).getFirst("x-oss-security-token"));
		assertTrue(server.headers.get(key).getFirst("Authorization").startsWith("OSS key-id:"));
		// Progress callback 7 is called exactly once, with an empty string, and callback 8 is
		// released after it fires.
		assertEquals(1, luaCalls().stream().filter(call -> call.equals("callLuaFunctionWithString 7 ")).count());
		assertTrue(luaCalls().contains("releaseLuaFunction 8"));
		new Aliyunos().init();
	}

	@Test
	public void aRefusedUploadHandsLuaAnEmptyAddress() throws Exception {
		server.answer("PUT", 403, "<Error><Code>AccessDenied</Code></Error>");
		ALiYunHead.uploadimgmsg(png.getPath());
		// On a 403 the picture callback still fires, with nothing after the id.
		waitFor("the picture callback", () -> luaCalls().contains("callLuaFunctionWithString 8 "));
	}
}
