package com.weldator.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.weldator.game.ddz.MainActivity;
import com.weldator.game.resource.Resource;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** A local HTTP server for tests: answers by path (absolute-form requests too) and records requests. */
public class TestServer {
	public final List<String> requests = new CopyOnWriteArrayList<>();
	public final Map<String, String> bodies = new ConcurrentHashMap<>();
	public final Map<String, Headers> headers = new ConcurrentHashMap<>();
	private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
	private final HttpServer server;
	/** Milliseconds to wait between 8 KB blocks of an answer, to keep downloads running. */
	public volatile int blockDelay = 0;

	public TestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/**
	 * Answers requests for path (or, failing that, for a method name such as "PUT") with code and
	 * body, plus header name/value pairs.
	 */
	public TestServer answer(String path, int code, byte[] body, String... headers) {
		answers.put(path, new Object[] {code, body, headers});
		return this;
	}

	public TestServer answer(String path, int code, String body, String... headers) {
		return answer(path, code, body.getBytes(StandardCharsets.UTF_8), headers);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		bodies.put(path, body);
		headers.put(path, exchange.getRequestHeaders());
		Object[] answer = answers.getOrDefault(path,
				answers.getOrDefault(exchange.getRequestMethod(), new Object[] {404, new byte[0], new String[0]}));
		String[] extra = (String[]) answer[2];
		for (int i = 0; i < extra.length; i += 2) {
			exchange.getResponseHeaders().set(extra[i], extra[i + 1]);
		}
		byte[] bytes = (byte[]) answer[1];
		exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int i = 0; i < bytes.length; i += 8192) {
				out.write(bytes, i, Math.min(8192, bytes.length - i));
				out.flush();
				if (blockDelay > 0) {
					Thread.sleep(blockDelay);
				}
			}
		} catch (InterruptedException | IOException e) {
			// the client went away
		}
	}

	/**
	 * Points the game server settings at this server and starts the app as Android does. Unless
	 * told otherwise, the server answers the update check with "no update".
	 */
	public MainActivity startApp() {
		answers.putIfAbsent("/app/check-update/", new Object[] {200, ("[{\"version_type\": \"small\","
				+ " \"is_need_update\": false, \"is_must_update\": false}]").getBytes(), new String[0]});
		Resource.gServerUrl = "127.0.0.1";
		Resource.gServerUrlList[0] = "127.0.0.1";
		Resource.gServerPort = String.valueOf(port());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds; fails after twenty seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** What the Lua bridge stand-in was called with, in order. */
	public static List<String> luaCalls() {
		List<String> calls = new java.util.ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			calls.add(item.msg);
		}
		return calls;
	}
}
