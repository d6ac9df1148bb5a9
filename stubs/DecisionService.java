/*
 * Stand-in for the decision service that the application reaches through
 * org.tempuri.IExternalSolutionExecution (SOAP 1.1, document/literal). It is not that service: it
 * keeps its applications in memory and sends email and SMS by printing them to standard output.
 * It serves ExecuteXMLString and ViewApplicationXMLString; any other operation is a SOAP fault.
 *
 * Start: java stubs/DecisionService.java [port]      (default 8081, path /dc)
 * The credentials it takes: -DsoapUserName=... -DsoapPassword=... (default: those of web.xml)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DecisionService {
	static final String NAMESPACE = "http://tempuri.org/";
	static final String USER = System.getProperty("soapUserName", "cardapp");
	static final String PASSWORD = System.getProperty("soapPassword", "cardapp-password");
	static final Map<String, Application> applications = new HashMap<>();
	static final SecureRandom random = new SecureRandom();
	static int lastId = 1000;

	static class Application {
		final Map<String, String> fields = new LinkedHashMap<>();
		String verificationCode;
		String decision;
		String smsStatus;
		String smsAlert;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/dc", DecisionService::handle);
		server.start();
		System.out.println("DecisionService listening on http://localhost:" + port + "/dc");
	}

	static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Element operation = firstElement(parse(exchange.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0));
			String name = operation.getLocalName();
			Element request = parse(new ByteArrayInputStream(text(operation, "xml").getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			String answer;
			if ("ExecuteXMLString".equals(name)) {
				answer = execute(request);
			} else if ("ViewApplicationXMLString".equals(name)) {
				answer = view(request);
			} else {
				throw new IllegalArgumentException("operation not served: " + name);
			}
			body = "<" + name + "Response xmlns=\"" + NAMESPACE + "\"><" + name + "Result>" + escape(answer)
					+ "</" + name + "Result></" + name + "Response>";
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

	static String execute(Element request) {
		if (!authenticated(request)) {
			return failure("authentication failed for user " + text(request, "UserId"));
		}
		String mode = text(request, "ExecutionMode");
		Map<String, String> fields = new LinkedHashMap<>();
		NodeList list = request.getElementsByTagNameNS("*", "Field");
		for (int i = 0; i < list.getLength(); i++) {
			Element field = (Element) list.item(i);
			fields.put(field.getAttribute("key"), field.getTextContent());
		}
		if ("NewWithContext".equals(mode)) {
			String id = String.valueOf(++lastId);
			Application application = new Application();
			application.fields.putAll(fields);
			application.verificationCode = String.format("%06d", random.nextInt(1000000));
			applications.put(id, application);
			email(id, application);
			if ("true".equals(fields.get("SMS_Active"))) {
				sms(id, application, fields.get("MobileNo"));
			}
			return success(id, "");
		}
		if (!"Send".equals(mode)) {
			return failure("ExecutionMode not served: " + mode);
		}
		String id = text(request, "ApplicationId");
		Application application = applications.get(id);
		if (application == null) {
			return failure("no application " + id);
		}
		application.fields.putAll(fields);
		if ("Process".equals(fields.get("TypeOfRequest"))) {
			if (!application.verificationCode.equals(fields.get("VerificationCd"))) {
				return failure("wrong verification code for application " + id);
			}
			application.decision = income(application.fields.get("GrossAnnualIncome")) >= 500000 ? "Approved" : "Declined";
		} else if ("SMSResend".equals(fields.get("TypeofRequest"))) {
			sms(id, application, fields.get("UpdatedMobileNum"));
			email(id, application);
		}
		return success(id, "");
	}

	static String view(Element request) {
		if (!authenticated(request)) {
			return failure("authentication failed for user " + text(request, "UserId"));
		}
		String id = text(request, "ApplicationId");
		Application application = applications.get(id);
		if (application == null) {
			return failure("no application " + id);
		}
		Map<String, String> context = new LinkedHashMap<>(application.fields);
		if (application.decision != null) {
			context.put("Decision", application.decision);
		}
		if (application.smsStatus != null) {
			context.put("SMS_Status", application.smsStatus);
			context.put("SMS_AlertMsg", application.smsAlert);
		}
		StringBuilder data = new StringBuilder("<ContextData>");
		for (Map.Entry<String, String> field : context.entrySet()) {
			data.append("<Field key=\"").append(escape(field.getKey())).append("\">").append(escape(field.getValue())).append("</Field>");
		}
		return success(id, data.append("</ContextData>").toString());
	}

	static boolean authenticated(Element request) {
		return USER.equals(text(request, "UserId")) && PASSWORD.equals(text(request, "Password"));
	}

	static void email(String id, Application application) {
		System.out.println("EMAIL for application " + id + " to " + application.fields.get("AnonymousEmailTo")
				+ ", subject: " + application.fields.get("AnonymousEmailSubject"));
		System.out.println(fill(application.fields.get("AnonymousEmailBody"), id, application));
	}

	static void sms(String id, Application application, String mobile) {
		String message = fill(application.fields.get("SMS_Message"), id, application);
		System.out.println("SMS for application " + id + " to " + mobile + ": " + message);
		application.smsStatus = "Sent";
		application.smsAlert = "SMS sent to " + mobile;
	}

	static String fill(String template, String id, Application application) {
		return String.valueOf(template).replace("{ApplicationId}", id).replace("{VerificationCode}", application.verificationCode);
	}

	static long income(String value) {
		try {
			return Long.parseLong(value.replace(" ", ""));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String success(String id, String data) {
		return "<DCResponse><Status>Success</Status><ResponseInfo><ApplicationId>" + id + "</ApplicationId></ResponseInfo>" + data + "</DCResponse>";
	}

	static String failure(String message) {
		return "<DCResponse><Status>Failure</Status><ErrorInfo><Message>" + escape(message) + "</Message></ErrorInfo></DCResponse>";
	}

	static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in);
	}

	static Element firstElement(Node parent) {
		Node child = parent.getFirstChild();
		while (!(child instanceof Element)) {
			child = child.getNextSibling();
		}
		return (Element) child;
	}

	static String text(Element parent, String name) {
		Node node = parent.getElementsByTagNameNS("*", name).item(0);
		return node == null ? null : node.getTextContent();
	}

	static String escape(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
