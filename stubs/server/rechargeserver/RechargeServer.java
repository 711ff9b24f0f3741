/*
 * Stand-in for the recharge server (login.aspx, ChangePIN.aspx), which can't be had here.
 * It holds the accounts of a small data file (accounts.csv beside it) in memory, checks
 * logins against them and changes their PINs; a restart reads the file again.
 * Start it from the project's root: java stubs/server/rechargeserver/RechargeServer.java [port] [accounts file]
 */
package rechargeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class RechargeServer {
	public static final int PORT = 8089;
	public static final String ACCOUNTS = "stubs/server/rechargeserver/accounts.csv";
	private static final int MOBILE = 0, PASSWORD = 1, PIN = 2, NAME = 3, EMAIL = 4, USERTYPE = 5,
			BALANCE = 6, BALANCE2 = 7, WHATSAPP = 8, SERIAL = 9;

	private final Map<String, String[]> accounts = new HashMap<>();
	private final HttpServer server;

	public RechargeServer(int port, Path accountsFile) throws IOException {
		for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				String[] account = line.split(",", -1);
				accounts.put(account[MOBILE], account);
			}
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/login.aspx", exchange -> answer(exchange, this::login));
		server.createContext("/ChangePIN.aspx", exchange -> answer(exchange, this::changePin));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new RechargeServer(port, Paths.get(args.length > 1 ? args[1] : ACCOUNTS));
		System.out.println("Recharge server on http://localhost:" + port + "/");
	}

	public void stop() {
		server.stop(0);
	}

	private String login(Map<String, String> query) {
		String[] account = signedIn(query);
		if (account == null)
			return data("Failure", "Invalid mobile number or password");
		boolean otherDevice = !account[SERIAL].isEmpty() && !account[SERIAL].equals(query.get("SerialNo"));
		if (otherDevice)
			return data("Success", "Enter the OTP sent to your mobile", "askotp", "yes");
		// This server keeps no recharges, so the failed, success, pending and refund counts are 0.
		return data("Success", "Login successful", "askotp", "no", "balance", account[BALANCE],
				"balance2", account[BALANCE2], "usertype", account[USERTYPE], "email", account[EMAIL],
				"name", account[NAME], "f", "0", "s", "0", "p", "0", "r", "0", "color", "", "news", "",
				"whatsapp", account[WHATSAPP]);
	}

	private String changePin(Map<String, String> query) {
		String[] account = signedIn(query);
		if (account == null)
			return data("Failure", "Invalid mobile number or password");
		if (!account[PIN].equals(query.get("OldPassword")))
			return data("Failure", "Old PIN is wrong");
		account[PIN] = query.get("NewPassword");
		return data("Success", "PIN changed successfully");
	}

	/** The account that UserName and Password name, or null. */
	private String[] signedIn(Map<String, String> query) {
		String[] account = accounts.get(query.get("UserName"));
		return account != null && account[PASSWORD].equals(query.get("Password")) ? account : null;
	}

	/** The XML answer the app reads: data with status, message and the given tag/value pairs. */
	private static String data(String status, String message, String... tagsAndValues) {
		StringBuilder xml = new StringBuilder("<data><status>" + status + "</status><message>" + escape(message) + "</message>");
		for (int i = 0; i < tagsAndValues.length; i += 2)
			xml.append('<').append(tagsAndValues[i]).append('>').append(escape(tagsAndValues[i + 1]))
					.append("</").append(tagsAndValues[i]).append('>');
		return xml.append("</data>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void answer(HttpExchange exchange, Function<Map<String, String>, String> page) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		byte[] body = page.apply(query).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
