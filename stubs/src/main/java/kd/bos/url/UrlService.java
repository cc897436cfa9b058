// Stand-in for the host platform: the server's addresses, from system property host.url (default http://localhost:8080/app).
package kd.bos.url;

public class UrlService {
	private static String base() {
		return System.getProperty("host.url", "http://localhost:8080/app");
	}

	public static String getImageFullUrl(String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return base() + "/attachment/download.do?path=" + path;
	}

	public static String getWebSocketPreUrl() {
		return base().replaceFirst("^http", "ws") + "/websocket";
	}
}
