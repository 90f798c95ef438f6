/*
 * Stand-in for the station's feed server, which is not available here: a small HTTP server on
 * 127.0.0.1 that answers what the app asks its backend for, so runs and tests work offline.
 *
 *   GET  /feed?typ=&subtyp=&ver=          versioned feed answers (README "Feed format"); the rows of
 *                                         each data key come from data/<key>.json and put(key, json)
 *   GET|POST /nowplaying                  now-playing list {"d":[{streamkey,title,artist,coverurl,dt_start}]}
 *   GET  .../get-playlist-day.php?d=&c=   songs of one day and channel (PlaylistResponse)
 *   GET  /weatherpic..., /img/...         a small PNG
 *   GET  /stream/<key>.mp3                endless WAV (8 kHz, 8 bit, mono) with a tone per stream
 *   GET  /podcast/<id>.mp3                30 s WAV with Content-Length, byte ranges supported
 *   GET  /web/...                         a small HTML page
 *   POST /upload                          reporter uploads (multipart) and messages (form)
 *   POST /push                            push registrations (form)
 * Every request is logged and every POST is kept in memory for the tests (getRequests, getPosts,
 * getUploads, getMessages, getPushRegistrations).
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import loopback.LoopbackServer;

public class FeedServer extends LoopbackServer {

	public static final int DEFAULT_PORT = 18080;

	/** audio of the stand-in streams: 8 kHz, 8 bit unsigned PCM, mono (8000 bytes a second) */
	private static final int SAMPLE_RATE = 8000;
	private static final int PODCAST_SECONDS = 30;
	/** declared length of the endless stream (about 9 hours); no 0xFF byte in the header */
	private static final int STREAM_DATA_SIZE = 0x10000000;

	private final File dataDir;
	private volatile boolean running;

	/** feeds by data key */
	private final Map<String, Feed> feeds = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> nowPlaying = new LinkedHashMap<>();

	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<Received> posts = Collections.synchronizedList(new ArrayList<Received>());
	private final List<Received> uploads = Collections.synchronizedList(new ArrayList<Received>());
	private final List<Received> messages = Collections.synchronizedList(new ArrayList<Received>());
	private final List<Received> pushRegistrations = Collections.synchronizedList(new ArrayList<Received>());

	public FeedServer() {
		this(DEFAULT_PORT);
	}

	public FeedServer(int port) {
		this(port, defaultDataDir());
	}

	/**
	 * @param dataDir folder with one &lt;data key&gt;.json per feed; may be null (no feeds until put)
	 */
	public FeedServer(int port, File dataDir) {
		super(port, "feedserver");
		this.dataDir = dataDir;
		setNowPlaying("saw", "Sunny Day", "The Examples", baseUrl(port) + "/img/cover_saw.png");
		setNowPlaying("saw80er", "Neon Nights", "Synth Club", baseUrl(port) + "/img/cover_saw80er.png");
		loadDataDir();
	}

	/**
	 * Folder of the sample data: system property feedserver.data, else stubs/feedserver/data below the
	 * working directory or one of its parents.
	 */
	private static File defaultDataDir() {
		String configured = System.getProperty("feedserver.data");
		if (configured != null) {
			return new File(configured);
		}
		return findFolder("stubs/feedserver/data");
	}

	private void loadDataDir() {
		if (dataDir == null || !dataDir.isDirectory()) {
			return;
		}
		File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			try {
				String key = file.getName().substring(0, file.getName().length() - ".json".length());
				put(key, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), false);
			} catch (IOException | RuntimeException e) {
				throw new IllegalStateException("can't read feed data " + file + ": " + e.getMessage(), e);
			}
		}
	}

	@Override
	public synchronized void start() throws IOException {
		running = true;
		super.start();
	}

	@Override
	public synchronized void stop() {
		running = false;
		super.stop();
	}

	public int getPort() {
		return port;
	}

	public String getBaseUrl() {
		return baseUrl(port);
	}

	private static String baseUrl(int port) {
		return "http://127.0.0.1:" + port;
	}

	/**
	 * Replaces the data of a data key and bumps its version: rows that are new or changed get the new
	 * version, rows that are gone are answered as "del" to clients that have an older version.
	 *
	 * @param key  data key (the name of its data file), e.g. "news" or "podcast_talk"
	 * @param json a feed in the README format ({"typ", "subtyp", "minver", "del", "data": [rows]}, typ and
	 *             subtyp may be left out) or just the array of rows
	 */
	public void put(String key, String json) {
		put(key, json, true);
	}

	private synchronized void put(String key, String json, boolean bump) {
		Object parsed = Json.parse(json);
		Map<String, Object> doc;
		if (parsed instanceof List) {
			doc = new LinkedHashMap<>();
			doc.put("data", parsed);
		} else {
			doc = Json.asObject(parsed);
		}
		Feed feed = feeds.get(key);
		if (feed == null) {
			feed = new Feed(key);
			feeds.put(key, feed);
			bump = false;
		}
		feed.update(doc, bump);
	}

	/** current version of a data key, 0 when it has none */
	public synchronized long getVersion(String key) {
		Feed feed = feeds.get(key);
		return feed == null ? 0 : feed.ver;
	}

	/** sets the now-playing entry of a stream (key = k1 of the stream row) */
	public synchronized void setNowPlaying(String streamKey, String title, String artist, String coverUrl) {
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("streamkey", streamKey);
		entry.put("title", title);
		entry.put("artist", artist);
		entry.put("coverurl", coverUrl);
		entry.put("dt_start", java.time.LocalDateTime.now(ZoneId.of("Europe/Berlin")).withNano(0).toString().replace('T', ' '));
		nowPlaying.put(streamKey, entry);
	}

	/** "METHOD uri" of every request so far */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** every POST so far */
	public List<Received> getPosts() {
		synchronized (posts) {
			return new ArrayList<>(posts);
		}
	}

	/** multipart POSTs to /upload (reporter uploads with a file) */
	public List<Received> getUploads() {
		synchronized (uploads) {
			return new ArrayList<>(uploads);
		}
	}

	/** form POSTs to /upload (reporter messages without a file) */
	public List<Received> getMessages() {
		synchronized (messages) {
			return new ArrayList<>(messages);
		}
	}

	/** form POSTs to /push (pushkey, devkey, vc, reg_main, debug) */
	public List<Received> getPushRegistrations() {
		synchronized (pushRegistrations) {
			return new ArrayList<>(pushRegistrations);
		}
	}

	public void clearRecorded() {
		requests.clear();
		posts.clear();
		uploads.clear();
		messages.clear();
		pushRegistrations.clear();
	}

	/** One POST as received. */
	public static final class Received {
		public final String path;
		public final String query;
		public final String contentType;
		/** form fields (urlencoded or the non-file parts of a multipart body) */
		public final Map<String, String> fields;
		/** file part of a multipart body, null without one */
		public final String fileName;
		public final byte[] file;
		public final byte[] body;

		Received(String path, String query, String contentType, Map<String, String> fields, String fileName, byte[] file, byte[] body) {
			this.path = path;
			this.query = query;
			this.contentType = contentType;
			this.fields = Collections.unmodifiableMap(fields);
			this.fileName = fileName;
			this.file = file;
			this.body = body;
		}

		@Override
		public String toString() {
			return path + " " + fields + (fileName == null ? "" : " file=" + fileName + " (" + file.length + " bytes)");
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* requests                                                                                 */
	/* ---------------------------------------------------------------------------------------- */

	@Override
	protected void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			requests.add(method + " " + exchange.getRequestURI());
			Map<String, String> query = parseForm(rawQuery);
			byte[] body = readAll(exchange.getRequestBody());

			if (path.equals("/feed") || path.startsWith("/feed/")) {
				sendJson(exchange, answer(query.get("typ"), query.get("subtyp"), query.get("ver")));
			} else if (path.startsWith("/nowplaying")) {
				sendJson(exchange, nowPlayingJson());
			} else if (path.endsWith("get-playlist-day.php")) {
				sendJson(exchange, playlistDay(query.get("d"), query.get("c")));
			} else if ("POST".equals(method)) {
				receive(exchange, path, rawQuery, body);
			} else if (path.startsWith("/weatherpic") || path.startsWith("/img")) {
				send(exchange, 200, "image/png", png(path));
			} else if (path.startsWith("/stream/")) {
				sendStream(exchange, path);
			} else if (path.startsWith("/podcast/")) {
				sendEpisode(exchange, path);
			} else if (path.startsWith("/web")) {
				send(exchange, 200, "text/html; charset=utf-8", ("<html><head><title>Radio</title></head><body><h1>Radio</h1><p>"
						+ path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// client went away
		} catch (RuntimeException e) {
			try {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException | RuntimeException ignored) {
				// headers were sent already
			}
		} finally {
			exchange.close();
		}
	}

	private void receive(HttpExchange exchange, String path, String rawQuery, byte[] body) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> fields = new LinkedHashMap<>();
		String[] file = new String[2];
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(contentType, body, fields, file);
		} else {
			fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
		}
		Received received = new Received(path, rawQuery, contentType, fields, file[0],
				file[1] == null ? null : file[1].getBytes(StandardCharsets.ISO_8859_1), body);
		posts.add(received);
		if (path.startsWith("/push")) {
			pushRegistrations.add(received);
		} else if (path.startsWith("/upload")) {
			if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
				uploads.add(received);
			} else {
				messages.add(received);
			}
		}
		send(exchange, 200, "application/json", "{\"error\":0}".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The feed answer for a client that has version ver of typ/subtyp: the rows changed since then, the
	 * ids removed since then and the current version; eof is always set.
	 */
	synchronized String answer(String typ, String subtyp, String ver) {
		String t = typ == null ? "" : typ;
		String s = subtyp == null ? "" : subtyp;
		long clientVer;
		try {
			clientVer = Long.parseLong(ver);
		} catch (NumberFormatException e) {
			clientVer = 0;
		}
		Feed feed = null;
		for (Feed candidate : feeds.values()) {
			if (candidate.typ.equals(t) && candidate.subtyp.equals(s)) {
				feed = candidate;
				break;
			}
		}

		Map<String, Object> out = new LinkedHashMap<>();
		out.put("typ", t);
		out.put("subtyp", s);
		List<Object> data = new ArrayList<>();
		if (feed == null) {
			out.put("ver", "0");
		} else {
			out.put("ver", String.valueOf(feed.ver));
			if (clientVer < feed.ver) {
				if (feed.minver != null) {
					out.put("minver", feed.minver);
				}
				List<Object> del = new ArrayList<>();
				if (clientVer > 0) {
					for (Map.Entry<String, Long> deleted : feed.deleted.entrySet()) {
						if (deleted.getValue() > clientVer) {
							del.add(deleted.getKey());
						}
					}
				}
				if (!del.isEmpty()) {
					out.put("del", del);
				}
				for (Row row : feed.rows.values()) {
					if (row.ver > clientVer) {
						Map<String, Object> copy = new LinkedHashMap<>(row.values);
						copy.put("ver", String.valueOf(row.ver));
						data.add(copy);
					}
				}
			}
		}
		out.put("eof", 1L);
		out.put("data", data);
		return Json.write(out);
	}

	private synchronized String nowPlayingJson() {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("d", new ArrayList<Object>(nowPlaying.values()));
		return Json.write(out);
	}

	/** six songs for the day d (yyyy-MM-dd, today when missing) on channel c */
	private String playlistDay(String day, String channel) {
		ZoneId zone = ZoneId.of("Europe/Berlin");
		LocalDate date;
		try {
			date = LocalDate.parse(day);
		} catch (DateTimeParseException | NullPointerException e) {
			date = LocalDate.now(zone);
		}
		String c = channel == null ? "" : channel;
		List<Object> data = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			int hour = 6 + 3 * i;
			Map<String, Object> song = new LinkedHashMap<>();
			song.put("i", date + "-" + c + "-" + i);
			song.put("v", 1L);
			song.put("s", date.atTime(hour, 0).atZone(zone).toEpochSecond());
			song.put("k1", "Artist " + (i + 1));
			song.put("k2", "Song " + (i + 1) + " (" + c + ")");
			song.put("st", String.format("%02d:00", hour));
			song.put("tid", c + date.toString().replace("-", "") + i);
			data.add(song);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("typ", "playlist");
		out.put("subtyp", c);
		out.put("ver", "1");
		out.put("minver", "1");
		out.put("eof", 1L);
		out.put("del", new ArrayList<Object>());
		out.put("data", data);
		return Json.write(out);
	}

	private void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* audio and pictures                                                                       */
	/* ---------------------------------------------------------------------------------------- */

	/** one second of a sine tone; a whole number of periods, so it loops without a click */
	private static byte[] toneSecond(int frequency) {
		byte[] samples = new byte[SAMPLE_RATE];
		for (int i = 0; i < samples.length; i++) {
			// 28..228: unsigned 8 bit, never 0xFF, so no MPEG sync pattern shows up in the data
			samples[i] = (byte) (128 + Math.round(100 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE)));
		}
		return samples;
	}

	private static int frequencyFor(String name) {
		return 220 + Math.floorMod(name.hashCode(), 12) * 40;
	}

	private static byte[] wavHeader(int dataSize) {
		byte[] header = new byte[44];
		putAscii(header, 0, "RIFF");
		putInt(header, 4, 36 + dataSize);
		putAscii(header, 8, "WAVE");
		putAscii(header, 12, "fmt ");
		putInt(header, 16, 16);
		header[20] = 1; // PCM
		header[22] = 1; // mono
		putInt(header, 24, SAMPLE_RATE);
		putInt(header, 28, SAMPLE_RATE); // bytes per second
		header[32] = 1; // block align
		header[34] = 8; // bits per sample
		putAscii(header, 36, "data");
		putInt(header, 40, dataSize);
		return header;
	}

	private static void putAscii(byte[] target, int offset, String text) {
		for (int i = 0; i < text.length(); i++) {
			target[offset + i] = (byte) text.charAt(i);
		}
	}

	private static void putInt(byte[] target, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			target[offset + i] = (byte) (value >>> (8 * i));
		}
	}

	private static String baseName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.indexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** live stream: a WAV that does not end while the client reads (chunked) */
	private void sendStream(HttpExchange exchange, String path) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "audio/wav");
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, 0);
		byte[] second = toneSecond(frequencyFor(baseName(path)));
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(wavHeader(STREAM_DATA_SIZE));
			for (long sent = 0; running && sent + second.length <= STREAM_DATA_SIZE; sent += second.length) {
				out.write(second);
				out.flush();
			}
		}
	}

	/** podcast episode: a finite WAV; answers byte ranges (206) for seeking */
	private void sendEpisode(HttpExchange exchange, String path) throws IOException {
		int dataSize = PODCAST_SECONDS * SAMPLE_RATE;
		byte[] second = toneSecond(frequencyFor(baseName(path)));
		byte[] file = new byte[44 + dataSize];
		System.arraycopy(wavHeader(dataSize), 0, file, 0, 44);
		for (int i = 0; i < PODCAST_SECONDS; i++) {
			System.arraycopy(second, 0, file, 44 + i * SAMPLE_RATE, SAMPLE_RATE);
		}

		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring("bytes=".length()).split("-", -1);
			try {
				int start = Integer.parseInt(bounds[0].trim());
				int end = bounds.length > 1 && !bounds[1].trim().isEmpty() ? Math.min(Integer.parseInt(bounds[1].trim()), file.length - 1) : file.length - 1;
				if (start >= file.length || start > end) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
					send(exchange, 416, "audio/wav", new byte[0]);
					return;
				}
				exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
				send(exchange, 206, "audio/wav", Arrays.copyOfRange(file, start, end + 1));
				return;
			} catch (NumberFormatException e) {
				// not a simple range: whole file
			}
		}
		send(exchange, 200, "audio/wav", file);
	}

	/** an 8x8 PNG in one colour taken from the path */
	private static byte[] png(String path) throws IOException {
		int rgb = path.hashCode() & 0xFFFFFF;
		int size = 8;
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int y = 0; y < size; y++) {
			int row = y * (1 + 3 * size);
			raw[row] = 0; // filter: none
			for (int x = 0; x < size; x++) {
				raw[row + 1 + 3 * x] = (byte) (rgb >> 16);
				raw[row + 2 + 3 * x] = (byte) (rgb >> 8);
				raw[row + 3 + 3 * x] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();

		byte[] ihdr = new byte[13];
		putBigEndian(ihdr, 0, size);
		putBigEndian(ihdr, 4, size);
		ihdr[8] = 8; // bit depth
		ihdr[9] = 2; // truecolour

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		pngChunk(out, "IHDR", ihdr);
		pngChunk(out, "IDAT", compressed.toByteArray());
		pngChunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] length = new byte[4];
		putBigEndian(length, 0, data.length);
		out.write(length);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		byte[] crcBytes = new byte[4];
		putBigEndian(crcBytes, 0, (int) crc.getValue());
		out.write(crcBytes);
	}

	private static void putBigEndian(byte[] target, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			target[offset + i] = (byte) (value >>> (24 - 8 * i));
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* forms                                                                                    */
	/* ---------------------------------------------------------------------------------------- */

	private static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (form == null || form.isEmpty()) {
			return fields;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(decode(name), decode(value));
		}
		return fields;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}

	/**
	 * Multipart body (lines end with "\r\n"; a bare "\n" is read too): fields go into fields as
	 * UTF-8 text, the part with a filename into file[0] (name) and file[1] (bytes as ISO-8859-1 text).
	 */
	private static void parseMultipart(String contentType, byte[] body, Map<String, String> fields, String[] file) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = contentType.substring(b + "boundary=".length()).trim();
		if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int pos = text.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			if (text.startsWith("--", start)) {
				break;
			}
			start = skipLineEnd(text, start);
			int next = text.indexOf(delimiter, start);
			if (next < 0) {
				break;
			}
			String part = stripLineEnd(text.substring(start, next));
			int headerEnd = part.indexOf("\n\n");
			int crlfEnd = part.indexOf("\r\n\r\n");
			int contentStart;
			if (crlfEnd >= 0 && (headerEnd < 0 || crlfEnd < headerEnd)) {
				headerEnd = crlfEnd;
				contentStart = crlfEnd + 4;
			} else {
				contentStart = headerEnd + 2;
			}
			if (headerEnd >= 0) {
				String headers = part.substring(0, headerEnd);
				String content = part.substring(contentStart);
				String name = headerParam(headers, "name");
				String fileName = headerParam(headers, "filename");
				if (fileName != null) {
					file[0] = fileName;
					file[1] = content;
				} else if (name != null) {
					fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int skipLineEnd(String text, int pos) {
		if (text.startsWith("\r\n", pos)) {
			return pos + 2;
		}
		return text.startsWith("\n", pos) ? pos + 1 : pos;
	}

	private static String stripLineEnd(String text) {
		if (text.endsWith("\r\n")) {
			return text.substring(0, text.length() - 2);
		}
		return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
	}

	private static String headerParam(String headers, String param) {
		String marker = " " + param + "=\"";
		int i = headers.indexOf(marker);
		if (i < 0) {
			marker = ";" + param + "=\"";
			i = headers.indexOf(marker);
		}
		if (i < 0) {
			return null;
		}
		int start = i + marker.length();
		int end = headers.indexOf('"', start);
		return end < 0 ? null : headers.substring(start, end);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* feed data                                                                                */
	/* ---------------------------------------------------------------------------------------- */

	private static final class Row {
		final Map<String, Object> values;
		final String text;
		final long ver;

		Row(Map<String, Object> values, long ver) {
			this.values = values;
			this.text = Json.write(values);
			this.ver = ver;
		}
	}

	/** the rows of one data key with a version per row and the ids removed per version */
	private static final class Feed {
		final String key;
		String typ;
		String subtyp;
		long ver;
		String minver;
		final Map<String, Row> rows = new LinkedHashMap<>();
		final Map<String, Long> deleted = new LinkedHashMap<>();

		Feed(String key) {
			this.key = key;
			// the update strategy asks for key "podcast_x" with typ podcast, subtyp x; others with typ = key
			if (key.contains("podcast_")) {
				typ = "podcast";
				subtyp = key.replace("podcast_", "");
			} else {
				typ = key;
				subtyp = "";
			}
		}

		/**
		 * @param bump false for the first data of the key: the version comes from the document ("ver",
		 *             default 1) and the rows keep their own "ver"
		 */
		void update(Map<String, Object> doc, boolean bump) {
			if (doc.get("typ") != null) {
				typ = String.valueOf(doc.get("typ"));
			}
			if (doc.get("subtyp") != null) {
				subtyp = String.valueOf(doc.get("subtyp"));
			}
			minver = doc.get("minver") == null ? null : String.valueOf(doc.get("minver"));

			long newVer;
			if (bump) {
				newVer = ver + 1;
			} else {
				newVer = doc.get("ver") == null ? 1 : Long.parseLong(String.valueOf(doc.get("ver")));
			}

			Map<String, Row> newRows = new LinkedHashMap<>();
			Object data = doc.get("data");
			if (data != null) {
				int index = 0;
				for (Object item : (List<?>) data) {
					Map<String, Object> values = new LinkedHashMap<>(Json.asObject(item));
					index++;
					if (values.get("did") == null) {
						values.put("did", key + "-" + index);
					}
					String did = String.valueOf(values.get("did"));
					values.put("did", did);
					Object rowVer = values.remove("ver");
					long version = newVer;
					if (!bump && rowVer != null) {
						version = Long.parseLong(String.valueOf(rowVer));
					}
					Row row = new Row(values, version);
					Row old = rows.get(did);
					if (bump && old != null && old.text.equals(row.text)) {
						row = old;
					}
					newRows.put(did, row);
					newVer = Math.max(newVer, row.ver);
				}
			}
			if (minver != null) {
				// the client drops its rows below minver before it writes the answer's rows, so every
				// row below minver is sent again with the new version
				long min = Long.parseLong(minver);
				newVer = Math.max(newVer, min);
				for (Map.Entry<String, Row> entry : newRows.entrySet()) {
					if (entry.getValue().ver < min) {
						entry.setValue(new Row(entry.getValue().values, newVer));
					}
				}
			}
			for (String did : rows.keySet()) {
				if (!newRows.containsKey(did)) {
					deleted.put(did, newVer);
				}
			}
			Object del = doc.get("del");
			if (del instanceof List) {
				for (Object did : (List<?>) del) {
					newRows.remove(String.valueOf(did));
					deleted.put(String.valueOf(did), newVer);
				}
			}
			for (String did : newRows.keySet()) {
				deleted.remove(did);
			}
			rows.clear();
			rows.putAll(newRows);
			ver = Math.max(newVer, ver);
		}
	}

	/** Just enough JSON: objects (LinkedHashMap), arrays (ArrayList), strings, Long/Double, booleans, null. */
	static final class Json {
		private final String text;
		private int pos;

		private Json(String text) {
			this.text = text;
		}

		static Object parse(String text) {
			Json json = new Json(text);
			json.skipSpace();
			Object value = json.value();
			json.skipSpace();
			if (json.pos != text.length()) {
				throw json.error("trailing text");
			}
			return value;
		}

		@SuppressWarnings("unchecked")
		static Map<String, Object> asObject(Object value) {
			if (!(value instanceof Map)) {
				throw new IllegalArgumentException("JSON object expected: " + value);
			}
			return (Map<String, Object>) value;
		}

		private IllegalArgumentException error(String message) {
			return new IllegalArgumentException(message + " at " + pos);
		}

		private void skipSpace() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		private Object value() {
			if (pos >= text.length()) {
				throw error("value expected");
			}
			char c = text.charAt(pos);
			if (c == '{') {
				Map<String, Object> object = new LinkedHashMap<>();
				pos++;
				skipSpace();
				if (text.charAt(pos) == '}') {
					pos++;
					return object;
				}
				while (true) {
					skipSpace();
					String name = string();
					skipSpace();
					expect(':');
					skipSpace();
					object.put(name, value());
					skipSpace();
					if (text.charAt(pos) == ',') {
						pos++;
					} else {
						expect('}');
						return object;
					}
				}
			}
			if (c == '[') {
				List<Object> array = new ArrayList<>();
				pos++;
				skipSpace();
				if (text.charAt(pos) == ']') {
					pos++;
					return array;
				}
				while (true) {
					skipSpace();
					array.add(value());
					skipSpace();
					if (text.charAt(pos) == ',') {
						pos++;
					} else {
						expect(']');
						return array;
					}
				}
			}
			if (c == '"') {
				return string();
			}
			if (text.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			}
			if (text.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			}
			if (text.startsWith("null", pos)) {
				pos += 4;
				return null;
			}
			int start = pos;
			while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
				pos++;
			}
			String number = text.substring(start, pos);
			if (number.isEmpty()) {
				throw error("unexpected '" + c + "'");
			}
			if (number.contains(".") || number.contains("e") || number.contains("E")) {
				return Double.valueOf(number);
			}
			return Long.valueOf(number);
		}

		private void expect(char c) {
			if (pos >= text.length() || text.charAt(pos) != c) {
				throw error("'" + c + "' expected");
			}
			pos++;
		}

		private String string() {
			expect('"');
			StringBuilder out = new StringBuilder();
			while (true) {
				if (pos >= text.length()) {
					throw error("unterminated string");
				}
				char c = text.charAt(pos++);
				if (c == '"') {
					return out.toString();
				}
				if (c != '\\') {
					out.append(c);
					continue;
				}
				char e = text.charAt(pos++);
				switch (e) {
					case 'n': out.append('\n'); break;
					case 't': out.append('\t'); break;
					case 'r': out.append('\r'); break;
					case 'b': out.append('\b'); break;
					case 'f': out.append('\f'); break;
					case 'u':
						out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default: out.append(e);
				}
			}
		}

		static String write(Object value) {
			StringBuilder out = new StringBuilder();
			write(out, value);
			return out.toString();
		}

		private static void write(StringBuilder out, Object value) {
			if (value == null) {
				out.append("null");
			} else if (value instanceof Map) {
				out.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					if (!first) {
						out.append(',');
					}
					first = false;
					writeString(out, String.valueOf(entry.getKey()));
					out.append(':');
					write(out, entry.getValue());
				}
				out.append('}');
			} else if (value instanceof List) {
				out.append('[');
				boolean first = true;
				for (Object item : (List<?>) value) {
					if (!first) {
						out.append(',');
					}
					first = false;
					write(out, item);
				}
				out.append(']');
			} else if (value instanceof Number || value instanceof Boolean) {
				out.append(value);
			} else {
				writeString(out, value.toString());
			}
		}

		private static void writeString(StringBuilder out, String text) {
			out.append('"');
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				switch (c) {
					case '"': out.append("\\\""); break;
					case '\\': out.append("\\\\"); break;
					case '\n': out.append("\\n"); break;
					case '\r': out.append("\\r"); break;
					case '\t': out.append("\\t"); break;
					default:
						if (c < 0x20) {
							out.append(String.format("\\u%04x", (int) c));
						} else {
							out.append(c);
						}
				}
			}
			out.append('"');
		}
	}

	/**
	 * Starts the server: {@code FeedServer [port [data folder]]}; stops on Ctrl-C.
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		FeedServer feedServer = args.length > 1 ? new FeedServer(port, new File(args[1])) : new FeedServer(port);
		feedServer.start();
		Runtime.getRuntime().addShutdownHook(new Thread(feedServer::stop));
		System.out.println("feed server on " + feedServer.getBaseUrl() + " (data: " + feedServer.dataDir + ")");
		Thread.currentThread().join();
	}
}
