/*
 * Stands in for the app market's server behind WebDefine.EOE_HOST, which can't be had here.
 * Serves the catalogue (system property market.catalogue, default stubs/market/catalogue.tsv)
 * on 127.0.0.1:80 in the XML the app reads; stubs/hosts sends the host name here
 * (-Djdk.net.hosts.file=stubs/hosts).
 */
package com.ixmevex.market;

import com.ixmevex.BatteryManager.WebDefine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

public class MarketServer implements HttpHandler {

	static final int PAGE_SIZE = 3;
	static final int ID = 0, PACKAGE = 1, NAME = 2, AUTHOR = 3, VERSION_CODE = 4, VERSION_NAME = 5,
			SIZE = 6, RATING = 7, DOWNLOADS = 8, DESCRIPTION = 9;

	private final List<String[]> apps = new ArrayList<String[]>();
	private HttpServer server;

	public static MarketServer start() throws IOException {
		MarketServer market = new MarketServer();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("market.catalogue",
				"stubs/market/catalogue.tsv")), StandardCharsets.UTF_8))
			if (line.length() > 0 && !line.startsWith("#"))
				market.apps.add(line.split("\t"));
		market.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		market.server.createContext("/", market);
		market.server.start();
		return market;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("market stand-in on 127.0.0.1:80 for " + WebDefine.EOE_HOST);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			HashMap<String, String> query = new HashMap<String, String>();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null)
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			if (path.equals("/m1/home/hots"))
				hots(ex, query.get("page"));
			else if (path.equals("/m1/tools/check_app_version"))
				checkVersion(ex, query.get("package"), query.get("ver"));
			else if (path.startsWith("/m1/apps/info/"))
				info(ex, find(path.substring("/m1/apps/info/".length())));
			else if (path.startsWith("/m1/icons/") && path.endsWith(".png"))
				icon(ex, find(path.substring("/m1/icons/".length(), path.length() - 4)));
			else if (path.startsWith("/m1/apps/download/") && path.endsWith(".apk"))
				apk(ex, find(path.substring("/m1/apps/download/".length(), path.length() - 4)));
			else
				error(ex, 404, "没有这个接口");
		} finally {
			ex.close();
		}
	}

	private void hots(HttpExchange ex, String pageParam) throws IOException {
		int page;
		try {
			page = pageParam == null ? 1 : Integer.parseInt(pageParam);
		} catch (NumberFormatException e) {
			page = 0;
		}
		int from = (page - 1) * PAGE_SIZE;
		if (page < 1 || from >= apps.size()) {
			error(ex, 404, "没有这一页");
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String[] a : apps.subList(from, Math.min(from + PAGE_SIZE, apps.size())))
			sb.append("<application").append(attr("icon", WebDefine.EOE_HOST_V + "/icons/" + a[ID] + ".png"))
					.append(attr("name", a[NAME])).append(attr("author", a[AUTHOR])).append(attr("size", a[SIZE]))
					.append(attr("rating", a[RATING])).append(attr("uri", WebDefine.HOSTV_HOME_APPS_DETAIL + a[ID]))
					.append(attr("download_uri", apkUri(a))).append(attr("versionName", a[VERSION_NAME]))
					.append(attr("download_num", a[DOWNLOADS])).append("/>");
		if (from + PAGE_SIZE < apps.size())
			sb.append("<more").append(attr("uri", WebDefine.HOSTV_HOME_HOTS + "?page=" + (page + 1))).append("/>");
		xml(ex, 200, sb.toString());
	}

	private void info(HttpExchange ex, String[] a) throws IOException {
		if (a == null)
			error(ex, 404, "没有这个应用");
		else
			xml(ex, 200, "<applicationDetail><description>" + esc(a[DESCRIPTION]) + "</description></applicationDetail>");
	}

	private void checkVersion(HttpExchange ex, String pkg, String ver) throws IOException {
		int current = -1;
		try {
			current = Integer.parseInt(ver);
		} catch (NumberFormatException e) {
		}
		if (pkg == null || current < 0) {
			error(ex, 400, "缺少包名或版本号");
			return;
		}
		String update = "";
		for (String[] a : apps)
			if (a[PACKAGE].equals(pkg) && Integer.parseInt(a[VERSION_CODE]) > current)
				update = "<update" + attr("versionCode", a[VERSION_CODE]) + attr("versionName", a[VERSION_NAME])
						+ attr("uri", apkUri(a)) + ">" + esc(a[DESCRIPTION]) + "</update>";
		xml(ex, 200, update);
	}

	private void icon(HttpExchange ex, String[] a) throws IOException {
		if (a == null) {
			error(ex, 404, "没有这个图标");
			return;
		}
		// Unlike a real market icon, this is a generated 48x48 PNG filled with one colour taken
		// from the id's hash, so each id always gets the same flat square.
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = (a[ID].hashCode() * 0x9E3779B1) & 0xFFFFFF;
		for (int i = 0; i < 48 * 48; i++)
			img.setRGB(i % 48, i / 48, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	private void apk(HttpExchange ex, String[] a) throws IOException {
		if (a == null)
			error(ex, 404, "没有这个应用");
		else
			send(ex, 200, "application/vnd.android.package-archive", new byte[Integer.parseInt(a[SIZE])]);
	}

	private String[] find(String id) {
		for (String[] a : apps)
			if (a[ID].equals(id))
				return a;
		return null;
	}

	private static String apkUri(String[] a) {
		return WebDefine.EOE_HOST_V + "/apps/download/" + a[ID] + ".apk";
	}

	private static String attr(String name, String value) {
		return " " + name + "=\"" + esc(value) + "\"";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void error(HttpExchange ex, int code, String text) throws IOException {
		xml(ex, code, "<msg code=\"" + code + "\">" + esc(text) + "</msg>");
	}

	private static void xml(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result status=\""
				+ (status == 200) + "\">" + body + "</result>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
