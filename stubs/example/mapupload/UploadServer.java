/*
 * Stand-in for the map upload web site (http://www.mapupload.example/) that File > Upload and Quick
 * Upload post to through Util.postFile. That site can't be had here, so this small server takes its
 * place: it receives the posted image, stores it in the folder given on its command line, and
 * answers with the address of the stored image (http://<host>/X<id>.<ext>), which is the reply
 * ExportMapFrame counts as a success. It also serves GET of the files in that folder (for
 * example a properties file read by an update check). The program reaches it through the JVM's
 * proxy settings: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
 *
 * Usage: java -cp <classes> example.mapupload.UploadServer <folder> [port, default 8089]
 */
package example.mapupload;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UploadServer {

	/** The site's size limit for uploaded images, in pixels on each side. */
	static final int MAX_SIDE = 1200;

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("Usage: UploadServer <folder> [port]");
			System.exit(1);
		}
		Path folder = new File(args[0]).getCanonicalFile().toPath();
		Files.createDirectories(folder);
		int port = (args.length > 1) ? Integer.parseInt(args[1]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", ex -> {
			try {
				if ("POST".equals(ex.getRequestMethod())) {
					upload(ex, folder);
				} else {
					get(ex, folder);
				}
			} catch (Exception e) {
				reply(ex, 500, e.toString());
			}
		});
		server.start();
		System.out.println("Upload stand-in on port " + server.getAddress().getPort() + ", folder " + folder);
	}

	static void upload(HttpExchange ex, Path folder) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher bm = (type == null) ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (bm == null || !bm.find()) {
			reply(ex, 400, "Expected multipart/form-data");
			return;
		}
		// ISO-8859-1 maps each byte to one char, so the image bytes survive the split.
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		String filename = null;
		for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (end < 0 || !nm.find() || nm.start() > end) {
				continue;
			}
			String headers = part.substring(0, end);
			fields.put(nm.group(1), part.substring(end + 4, Math.max(end + 4, part.length() - 2)));
			Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (fm.find()) {
				filename = fm.group(1);
			}
		}
		String id = fields.get("id");
		String file = fields.get("file");
		if (id == null || !id.matches("[A-Za-z0-9_-]+") || file == null) {
			reply(ex, 400, "An id (letters, digits) and a file are required");
			return;
		}
		byte[] bytes = file.getBytes(StandardCharsets.ISO_8859_1);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null) {
			reply(ex, 415, "The file is not an image");
			return;
		}
		if (image.getWidth() > MAX_SIDE || image.getHeight() > MAX_SIDE) {
			reply(ex, 413, "Images are limited to " + MAX_SIDE + "x" + MAX_SIDE + " pixels; this one is " + image.getWidth() + "x" + image.getHeight());
			return;
		}
		String ext = (filename != null && filename.matches(".*\\.[A-Za-z]+")) ? filename.substring(filename.lastIndexOf('.') + 1).toLowerCase() : "png";
		String stored = "X" + id + "." + ext;
		Files.write(folder.resolve(stored), bytes);
		URI uri = ex.getRequestURI();
		String host = (uri.getHost() != null) ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		System.out.println("Stored " + stored + " (" + image.getWidth() + "x" + image.getHeight() + ", " + bytes.length + " bytes)");
		reply(ex, 200, "http://" + host + "/" + stored);
	}

	static void get(HttpExchange ex, Path folder) throws IOException {
		Path file = folder.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
		if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
			reply(ex, 404, "Not found");
			return;
		}
		byte[] bytes = Files.readAllBytes(file);
		String type = Files.probeContentType(file);
		ex.getResponseHeaders().set("Content-Type", (type == null) ? "application/octet-stream" : type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
