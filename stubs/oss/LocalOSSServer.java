/*
 * Stand-in for the Aliyun OSS object storage server, for module oss (OSSUtil over the SDK aliyun-sdk-oss) on machines
 * that cannot reach OSS. One file on the JDK's own HTTP server, no build step, not part of the war:
 *
 *     java stubs/oss/LocalOSSServer.java <port> <folder>
 *
 * Answers the requests the SDK sends for OSSUtil's calls, path-style (/{bucket}/{key}, what the SDK uses for an IP
 * endpoint), with no signature check: list buckets (GET /), put object (Content-Length or chunked; the zero-byte
 * "dir/" object too), get object (ranged too; 404 NoSuchKey), head object (?objectMeta too), multipart upload
 * (POST ?uploads, PUT ?partNumber&uploadId in any order, POST ?uploadId) and delete objects (POST /{bucket}/?delete).
 * Each bucket is a sub-folder of <folder>, made on its first write; each object a file named by its URL-encoded key,
 * with its headers (content type, disposition, cache control, x-oss-meta-*) and ETag in "<file>~meta" beside it.
 * Parts wait in <folder>/.uploads/<uploadId>/ until the upload is completed.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalOSSServer {

	static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
	static final String[] KEPT = { "content-type", "content-encoding", "content-disposition", "content-language", "cache-control", "expires" };
	static Path root;

	public static void main(String[] args) throws Exception {
		root = Paths.get(args[1]).toAbsolutePath();
		Files.createDirectories(root.resolve(".uploads"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 64);
		server.createContext("/", LocalOSSServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(16));
		server.start();
		System.out.println("LocalOSSServer on http://127.0.0.1:" + args[0] + ", objects in " + root);
	}

	static void handle(HttpExchange x) {
		try {
			x.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()).toUpperCase());
			String path = x.getRequestURI().getPath();
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			String m = x.getRequestMethod();
			int slash = path.indexOf('/', 1);
			String bucket = path.length() <= 1 ? "" : slash < 0 ? path.substring(1) : path.substring(1, slash);
			String key = slash < 0 ? "" : path.substring(slash + 1);
			if (bucket.isEmpty() && m.equals("GET")) {
				listBuckets(x);
			} else if (bucket.isEmpty() || bucket.startsWith(".")) {
				error(x, 400, "InvalidBucketName", "bucket " + bucket);
			} else if (key.isEmpty() && m.equals("POST") && q.containsKey("delete")) {
				deleteObjects(x, bucket);
			} else if (key.isEmpty()) {
				// A GET on a bucket itself, which OSS answers with the bucket's object list, gets
				// 501 here, as do all other bucket-level calls except delete objects.
				error(x, 501, "NotImplemented", m + " on bucket " + bucket);
			} else if (m.equals("PUT") && q.containsKey("uploadId")) {
				Path dir = uploadDir(q.get("uploadId"));
				if (dir == null) {
					error(x, 404, "NoSuchUpload", q.get("uploadId"));
				} else {
					String etag = store(x.getRequestBody(), dir.resolve(String.valueOf(Integer.parseInt(q.get("partNumber")))));
					x.getResponseHeaders().set("ETag", "\"" + etag + "\"");
					send(x, 200, null, null);
				}
			} else if (m.equals("PUT")) {
				Properties meta = headers(x);
				Path file = object(bucket, key, true);
				// A Content-MD5 request header is not checked against the body here, unlike OSS,
				// which rejects a body that does not match it.
				meta.setProperty("etag", store(x.getRequestBody(), file));
				saveMeta(file, meta);
				x.getResponseHeaders().set("ETag", "\"" + meta.getProperty("etag") + "\"");
				send(x, 200, null, null);
			} else if (m.equals("POST") && q.containsKey("uploads")) {
				String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				Path dir = Files.createDirectories(root.resolve(".uploads").resolve(id));
				Properties meta = headers(x);
				meta.setProperty("bucket", bucket);
				meta.setProperty("key", key);
				saveMeta(dir.resolve("upload"), meta);
				send(x, 200, "application/xml", "<InitiateMultipartUploadResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
						+ "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
			} else if (m.equals("POST") && q.containsKey("uploadId")) {
				complete(x, bucket, key, q.get("uploadId"));
			} else if (m.equals("GET") || m.equals("HEAD")) {
				getObject(x, bucket, key);
			} else {
				error(x, 501, "NotImplemented", m + " " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				error(x, 500, "InternalError", String.valueOf(e));
			} catch (Exception ignored) {
				// headers already sent
			}
		} finally {
			System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getResponseCode());
			x.close();
		}
	}

	static void listBuckets(HttpExchange x) throws IOException {
		// The owner ID and display name are fixed to "local", where OSS answers with the account's
		// own owner ID.
		StringBuilder sb = new StringBuilder("<ListAllMyBucketsResult><Owner><ID>local</ID><DisplayName>local</DisplayName></Owner><Buckets>");
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(root)) {
			for (Path p : ds) {
				String name = p.getFileName().toString();
				if (Files.isDirectory(p) && !name.startsWith(".")) {
					sb.append("<Bucket><Name>").append(esc(name)).append("</Name><CreationDate>")
							.append(Files.getLastModifiedTime(p).toInstant()).append("</CreationDate><Location>oss-local</Location>")
							.append("<ExtranetEndpoint>127.0.0.1</ExtranetEndpoint><IntranetEndpoint>127.0.0.1</IntranetEndpoint>")
							.append("<Region>local</Region><StorageClass>Standard</StorageClass></Bucket>");
				}
			}
		}
		// Query parameters such as prefix, marker and max-keys are ignored and every bucket folder
		// is listed in one page, unlike OSS, which filters and pages the list.
		send(x, 200, "application/xml", sb.append("</Buckets></ListAllMyBucketsResult>").toString());
	}

	static void getObject(HttpExchange x, String bucket, String key) throws IOException {
		Path file = object(bucket, key, false);
		boolean head = x.getRequestMethod().equals("HEAD");
		// A bucket folder that does not exist also gives NoSuchKey here, where OSS answers
		// NoSuchBucket.
		if (!Files.isRegularFile(file)) {
			error(x, 404, "NoSuchKey", "The specified key does not exist.");
			return;
		}
		Properties meta = loadMeta(file);
		long size = Files.size(file), from = 0, to = size - 1;
		int code = 200;
		Matcher r = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
		if (r.matches() && size > 0 && !(r.group(1).isEmpty() && r.group(2).isEmpty())) {
			if (r.group(1).isEmpty()) {
				from = Math.max(0, size - Long.parseLong(r.group(2)));
			} else {
				from = Long.parseLong(r.group(1));
				to = r.group(2).isEmpty() ? size - 1 : Math.min(size - 1, Long.parseLong(r.group(2)));
			}
			if (from > to) {
				error(x, 416, "InvalidRange", "The requested range cannot be satisfied.");
				return;
			}
			code = 206;
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		for (String h : KEPT) {
			if (meta.getProperty(h) != null) {
				x.getResponseHeaders().set(h, meta.getProperty(h));
			}
		}
		for (String h : meta.stringPropertyNames()) {
			if (h.startsWith("x-oss-meta-")) {
				x.getResponseHeaders().set(h, meta.getProperty(h));
			}
		}
		if (meta.getProperty("content-type") == null) {
			x.getResponseHeaders().set("Content-Type", "application/octet-stream");
		}
		x.getResponseHeaders().set("ETag", "\"" + meta.getProperty("etag", "") + "\"");
		x.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Files.getLastModifiedTime(file).toInstant()));
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		// Always Normal, even for an object built by complete, unlike OSS, which reports Multipart
		// for those.
		x.getResponseHeaders().set("x-oss-object-type", "Normal");
		long len = to - from + 1;
		if (head) {
			x.getResponseHeaders().set("Content-Length", String.valueOf(size));
			x.sendResponseHeaders(200, -1);
			return;
		}
		x.sendResponseHeaders(code, len == 0 ? -1 : len);
		try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = x.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[65536];
			for (long left = len; left > 0;) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	static void complete(HttpExchange x, String bucket, String key, String uploadId) throws Exception {
		Path dir = uploadDir(uploadId);
		if (dir == null) {
			error(x, 404, "NoSuchUpload", uploadId);
			return;
		}
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		List<Path> parts = new ArrayList<Path>();
		Matcher pn = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>").matcher(body);
		while (pn.find()) {
			// Parts are joined in the order the body lists them and their ETags are not compared,
			// unlike OSS, which rejects parts out of ascending order or with an ETag that does not
			// match.
			Path part = dir.resolve(String.valueOf(Integer.parseInt(pn.group(1))));
			if (!Files.isRegularFile(part)) {
				error(x, 400, "InvalidPart", "part " + pn.group(1) + " was not uploaded");
				return;
			}
			parts.add(part);
		}
		Path file = object(bucket, key, true);
		Path tmp = Files.createTempFile(dir, "complete", ".tmp");
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		try (OutputStream out = new DigestOutputStream(Files.newOutputStream(tmp), md5)) {
			for (Path part : parts) {
				Files.copy(part, out);
			}
		}
		Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
		Properties meta = loadMeta(dir.resolve("upload"));
		meta.remove("bucket");
		meta.remove("key");
		// The ETag is the MD5 of the joined content, as for a plain put, unlike OSS, whose
		// multipart ETag is not that MD5 and ends in a dash and the part count.
		meta.setProperty("etag", hex(md5.digest()));
		saveMeta(file, meta);
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
			for (Path p : ds) {
				Files.delete(p);
			}
		}
		Files.delete(dir);
		send(x, 200, "application/xml", "<CompleteMultipartUploadResult><Location>http://127.0.0.1/" + esc(bucket) + "/" + esc(key)
				+ "</Location><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key) + "</Key><ETag>\"" + meta.getProperty("etag")
				+ "\"</ETag></CompleteMultipartUploadResult>");
	}

	static void deleteObjects(HttpExchange x, String bucket) throws IOException {
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean quiet = body.matches("(?s).*<Quiet>\\s*true\\s*</Quiet>.*");
		StringBuilder sb = new StringBuilder("<DeleteResult>");
		Matcher k = Pattern.compile("(?s)<Key>(.*?)</Key>").matcher(body);
		while (k.find()) {
			String key = unesc(k.group(1));
			Path file = object(bucket, key, false);
			// Keys in a bucket that does not exist are reported as deleted here, where OSS answers
			// NoSuchBucket.
			Files.deleteIfExists(file);
			Files.deleteIfExists(meta(file));
			if (!quiet) {
				sb.append("<Deleted><Key>").append(esc(key)).append("</Key></Deleted>");
			}
		}
		send(x, 200, "application/xml", sb.append("</DeleteResult>").toString());
	}

	/** The object's file; its bucket folder is made when asked for a write. */
	static Path object(String bucket, String key, boolean write) throws IOException {
		Path dir = root.resolve(bucket);
		if (write) {
			Files.createDirectories(dir);
		}
		return dir.resolve(URLEncoder.encode(key, StandardCharsets.UTF_8));
	}

	static Path meta(Path file) {
		return file.resolveSibling(file.getFileName() + "~meta");
	}

	static Path uploadDir(String uploadId) {
		if (uploadId == null || !uploadId.matches("[0-9A-F]{32}")) {
			return null;
		}
		Path dir = root.resolve(".uploads").resolve(uploadId);
		return Files.isDirectory(dir) ? dir : null;
	}

	/** Writes the body to a temporary file, then moves it in place; returns the hex MD5 of the body. */
	static String store(InputStream in, Path file) throws Exception {
		Path tmp = Files.createTempFile(Files.createDirectories(root.resolve(".uploads")), "put", ".tmp");
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		try (OutputStream out = new DigestOutputStream(Files.newOutputStream(tmp), md5)) {
			in.transferTo(out);
		} catch (IOException e) {
			Files.deleteIfExists(tmp);
			throw e;
		}
		Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
		return hex(md5.digest());
	}

	/** The request headers that OSS keeps with an object. */
	static Properties headers(HttpExchange x) {
		Properties p = new Properties();
		for (Map.Entry<String, List<String>> e : x.getRequestHeaders().entrySet()) {
			String h = e.getKey().toLowerCase(Locale.ROOT);
			if (h.startsWith("x-oss-meta-") || List.of(KEPT).contains(h)) {
				p.setProperty(h, e.getValue().get(0));
			}
		}
		return p;
	}

	static Properties loadMeta(Path file) throws IOException {
		Properties p = new Properties();
		Path m = meta(file);
		if (Files.exists(m)) {
			try (InputStream in = Files.newInputStream(m)) {
				p.load(in);
			}
		}
		return p;
	}

	static void saveMeta(Path file, Properties p) throws IOException {
		try (OutputStream out = Files.newOutputStream(meta(file))) {
			p.store(out, null);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static void error(HttpExchange x, int code, String errorCode, String message) throws IOException {
		send(x, code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + errorCode + "</Code><Message>" + esc(message)
				+ "</Message><RequestId>" + x.getResponseHeaders().getFirst("x-oss-request-id") + "</RequestId><HostId>127.0.0.1</HostId></Error>");
	}

	static void send(HttpExchange x, int code, String type, String body) throws IOException {
		byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		if (type != null) {
			x.getResponseHeaders().set("Content-Type", type);
		}
		if (x.getRequestMethod().equals("HEAD")) {
			x.sendResponseHeaders(code, -1);
			return;
		}
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			x.getResponseBody().write(b);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte v : b) {
			sb.append(String.format("%02X", v));
		}
		return sb.toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
