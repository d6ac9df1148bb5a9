/*
 * Stand-in for the card-image service that the application reaches through
 * com.nordania.webservices.pcs._1.Information3Soap (SOAP 1.1, document/literal). It is not that
 * service: it holds in memory the card images named on its command line, each with the time it
 * started as its imageCheckingEndTimeStamp, and prints every value set on them. The servlets pass
 * the card id first and the key second, and this stand-in takes them so.
 *
 * Start: java stubs/CardImageService.java [port] [card id ...]   (default 8082, path /pcs; a first
 * argument that is a number is the port)
 * The key it takes: -DserverSideImageInformationKey=... (default: that of web.xml)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CardImageService {
	static final String NAMESPACE = "http://webservices.nordania.com/pcs/1/";
	static final String KEY = System.getProperty("serverSideImageInformationKey", "card-image-key");
	static final Map<String, Map<String, String>> images = new HashMap<>();

	public static void main(String[] args) throws IOException {
		boolean portGiven = args.length > 0 && args[0].matches("\\d+");
		int port = portGiven ? Integer.parseInt(args[0]) : 8082;
		String started = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
		for (int i = portGiven ? 1 : 0; i < args.length; i++) {
			Map<String, String> image = new LinkedHashMap<>();
			image.put("imageCheckingEndTimeStamp", started);
			images.put(args[i], image);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/pcs", CardImageService::handle);
		server.start();
		System.out.println("CardImageService listening on http://localhost:" + port + "/pcs with cards " + images.keySet());
	}

	static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node child = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
			while (!(child instanceof Element)) {
				child = child.getNextSibling();
			}
			String name = child.getLocalName();
			body = "<" + name + "Response xmlns=\"" + NAMESPACE + "\">" + answer(name, (Element) child) + "</" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></soap:Fault>";
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	static String answer(String name, Element operation) {
		boolean information = "ImageInformation".equals(name);
		String card = text(operation, information || "SetTransactionApprovalState".equals(name) ? "username" : "userName");
		Map<String, String> image = KEY.equals(text(operation, information ? "imageID" : "password")) ? images.get(card) : null;
		if (information) {
			if (image == null) {
				return "<ImageInformationResult xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>";
			}
			String email = image.get("emailAddress");
			return "<ImageInformationResult><imageCheckingEndTimeStamp>" + image.get("imageCheckingEndTimeStamp") + "</imageCheckingEndTimeStamp>"
					+ (email == null ? "" : "<emailAddress>" + escape(email) + "</emailAddress>") + "</ImageInformationResult>";
		}
		if ("SetTransactionApprovalState".equals(name)) {
			keep(image, "state", text(operation, "transactionID"));
			keep(image, "comment", text(operation, "state"));
		} else if ("SetEmailAddress".equals(name)) {
			keep(image, "emailAddress", text(operation, "emailAddress"));
		} else if ("SetCustomDataCapture".equals(name)) {
			keep(image, "customDataCapture", text(operation, "xmlRequestResponse"));
		} else {
			throw new IllegalArgumentException("operation not served: " + name);
		}
		System.out.println(name + " card " + card + ": " + (image == null ? "unknown card or wrong key" : image));
		return "<" + name + "Result>" + (image == null ? 0 : 1) + "</" + name + "Result>";
	}

	static void keep(Map<String, String> image, String name, String value) {
		if (image != null) {
			image.put(name, value);
		}
	}

	static String text(Element parent, String name) {
		Node node = parent.getElementsByTagNameNS("*", name).item(0);
		return node == null ? null : node.getTextContent();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
