// Stand-in for the game's order server (the game's backend can't be had here): on a free loopback port,
// for one app, it answers POST /home/api/get_order; the payment stand-in never pays, so no order is paid.
package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderServer {
	public static final int UNPAID = 0;
	public static final int SIGN_ERROR = 1;
	private final String appid;
	private final String appkey;
	private final HttpServer server;

	public OrderServer(String appid, String appkey) throws IOException {
		this.appid = appid;
		this.appkey = appkey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/home/api/get_order", this::getOrder);
		server.start();
	}

	public String host() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void getOrder(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		boolean signed = "POST".equals(exchange.getRequestMethod()) && appid.equals(form.get("appid"))
				&& md5(appkey + form.get("orderId") + form.get("time")).equals(form.get("sign"));
		byte[] answer = ("{\"code\":\"" + (signed ? UNPAID : SIGN_ERROR) + "\",\"code_msg\":\"" + (signed ? "unpaid" : "sign error")
				+ "\",\"orderId\":" + JSONObject.quote(form.get("orderId")) + "}").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	private static String md5(String text) throws IOException {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
