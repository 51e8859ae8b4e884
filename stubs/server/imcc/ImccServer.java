/*
 * Stand-in for the IM service ("imcc") that the chat screen talks to, which can't be had here.
 * It relays between the customer (the app) and an adviser, over plain HTTP, with nothing beyond
 * the JDK:
 *   POST /imcc            the app's <imcc> packets: sendmessage2, getcache2, closesession
 *   POST /upload          a multipart part "file", kept under a new name: <url>name</url><size>n</size>
 *   GET  /download/NAME   serves an uploaded file back
 *   POST /adviser/send?cust=NUMBER     the body (UTF-8) is queued as a text for that customer
 *   POST /adviser/close?cust=NUMBER    queues a closesession and ends that customer's session
 *   GET  /adviser/received?cust=NUMBER what that customer has sent, a line each
 * Start: java stubs/server/imcc/ImccServer.java [port] [folder for uploads]
 */
package imcc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImccServer {

	/** One request queued for a customer: a text from the adviser, or a closesession. */
	static class Request {
		final long sequence;
		final String command;
		final String text;
		final String dateTime;

		Request(long sequence, String command, String text) {
			this.sequence = sequence;
			this.command = command;
			this.text = text;
			this.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
	}

	/** What the server keeps of one customer. */
	static class Customer {
		final List<Request> queue = new ArrayList<Request>();
		final List<String> received = new ArrayList<String>();
		long lastSequence;
		String ticket;
	}

	private final Map<String, Customer> customers = new HashMap<String, Customer>();
	private final Map<String, String> tickets = new HashMap<String, String>();
	private final AtomicLong counter = new AtomicLong();
	private final File folder;
	private final HttpServer http;

	public ImccServer(int port, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/imcc", exchange -> reply(exchange, 200, packet(read(exchange))));
		http.createContext("/upload", this::upload);
		http.createContext("/download/", this::download);
		http.createContext("/adviser/", this::adviser);
	}

	public ImccServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File folder = new File(args.length > 1 ? args[1] : "target/imcc-files");
		new ImccServer(port, folder).start();
		System.out.println("imcc stand-in server on http://127.0.0.1:" + port + ", files in " + folder);
	}

	// ---------------------------------------------------------------- the adviser's side

	/** Queues a text from the adviser for the customer. */
	public synchronized void send(String cust, String text) {
		queue(cust, "sendmessage2", text);
	}

	/** Queues a closesession for the customer and ends the session. */
	public synchronized void close(String cust) {
		queue(cust, "closesession", null);
		endSession(customer(cust));
	}

	/** The texts the customer has sent, oldest first. */
	public synchronized List<String> received(String cust) {
		return new ArrayList<String>(customer(cust).received);
	}

	/** Whether the customer has a session open. */
	public synchronized boolean inSession(String cust) {
		return customer(cust).ticket != null;
	}

	private void queue(String cust, String command, String text) {
		Customer c = customer(cust);
		c.queue.add(new Request(++c.lastSequence, command, text));
		System.out.println("[adviser -> " + cust + "] " + command + (text == null ? "" : ": " + text));
	}

	private void adviser(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String cust = query != null && query.startsWith("cust=")
				? URLDecoder.decode(query.substring(5), "UTF-8") : null;
		if (cust == null) {
			reply(exchange, 400, "cust=NUMBER is needed\n");
		} else if (path.equals("/adviser/send")) {
			send(cust, new String(read(exchange), StandardCharsets.UTF_8).trim());
			reply(exchange, 200, "queued\n");
		} else if (path.equals("/adviser/close")) {
			close(cust);
			reply(exchange, 200, "closed\n");
		} else if (path.equals("/adviser/received")) {
			StringBuilder text = new StringBuilder();
			for (String line : received(cust)) {
				text.append(line).append('\n');
			}
			reply(exchange, 200, text.toString());
		} else {
			reply(exchange, 404, "no such call\n");
		}
	}

	// ---------------------------------------------------------------- the app's packets

	synchronized String packet(byte[] body) {
		Document doc;
		try {
			// The parser reads the packet in the charset that its XML declaration names.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			return response(1, "bad packet: " + e.getMessage(), null, "");
		}
		String command = text(doc, "code");
		String cust = text(doc, "cust-im-number");
		String message = text(doc, "message");
		if ("sendmessage2".equals(command) && cust != null && message != null) {
			Customer c = customer(cust);
			if (c.ticket == null) {
				c.ticket = "T" + counter.incrementAndGet();
				tickets.put(c.ticket, cust);
				System.out.println("[" + cust + "] session " + c.ticket + " opened, " + properties(doc));
			}
			c.received.add(message);
			System.out.println("[" + cust + " -> adviser] " + message);
			return response(0, "", c.ticket, "");
		}
		if ("getcache2".equals(command) && cust != null) {
			Customer c = customer(cust);
			long after = Long.parseLong(text(doc, "cache-sequence"));
			long size = Long.parseLong(text(doc, "cache-size"));
			StringBuilder requests = new StringBuilder();
			int n = 0;
			for (Request r : c.queue) {
				if (r.sequence > after && n < size) {
					n++;
					requests.append("<request sequence=\"").append(r.sequence)
							.append("\" command=\"").append(r.command).append("\">");
					if (r.text != null) {
						requests.append("<message message-type=\"1\" msg-flag=\"0\" date-time=\"")
								.append(r.dateTime).append("\">").append(escape(r.text))
								.append("</message>");
					}
					requests.append("</request>");
				}
			}
			return response(0, "", c.ticket, requests.toString());
		}
		if ("closesession".equals(command)) {
			String owner = tickets.get(text(doc, "session-ticket"));
			if (owner == null) {
				return response(1, "no such session", null, "");
			}
			endSession(customer(owner));
			System.out.println("[" + owner + "] closed the session");
			return response(0, "", null, "");
		}
		return response(1, "unknown command " + command, null, "");
	}

	private void endSession(Customer c) {
		if (c.ticket != null) {
			tickets.remove(c.ticket);
			c.ticket = null;
		}
	}

	private Customer customer(String cust) {
		Customer c = customers.get(cust);
		if (c == null) {
			c = new Customer();
			customers.put(cust, c);
		}
		return c;
	}

	private static String response(int code, String reason, String ticket, String requests) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><imcc><response><code>" + code
				+ "</code><reason>" + escape(reason) + "</reason>"
				+ (ticket == null ? "" : "<session-ticket>" + ticket + "</session-ticket>")
				+ "</response><requests>" + requests + "</requests></imcc>";
	}

	private static String text(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private static String properties(Document doc) {
		StringBuilder text = new StringBuilder();
		NodeList nodes = doc.getElementsByTagName("property");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			text.append(i == 0 ? "" : ", ").append(e.getAttribute("key")).append('=')
					.append(e.getAttribute("value"));
		}
		return text.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- files

	private void upload(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = read(exchange);
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			reply(exchange, 400, "multipart/form-data is needed\n");
			return;
		}
		byte[] data = null;
		String fileName = "";
		byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		for (int start = indexOf(body, boundary, 0); start >= 0 && data == null; ) {
			int next = indexOf(body, boundary, start + boundary.length);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			if (headers.contains("name=\"file\"")) {
				data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
				int f = headers.indexOf("filename=\"");
				if (f >= 0) {
					fileName = headers.substring(f + 10, headers.indexOf('"', f + 10));
				}
			}
			start = next;
		}
		if (data == null) {
			reply(exchange, 400, "no part \"file\"\n");
			return;
		}
		int dot = fileName.lastIndexOf('.');
		String name = "f" + System.currentTimeMillis() + "_" + counter.incrementAndGet()
				+ (dot >= 0 ? fileName.substring(dot) : "");
		Files.write(new File(folder, name).toPath(), data);
		System.out.println("[upload] " + fileName + " kept as " + name + ", " + data.length + " bytes");
		reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upload><url>" + name
				+ "</url><size>" + data.length + "</size></upload>");
	}

	private void download(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/download/".length());
		File file = new File(folder, name);
		if (name.contains("/") || name.contains("\\") || !file.isFile()) {
			reply(exchange, 404, "no such file\n");
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- HTTP

	private static byte[] read(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		in.transferTo(body);
		in.close();
		return body.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				text.startsWith("<?xml") ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
