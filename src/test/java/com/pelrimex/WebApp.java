package com.pelrimex;

import com.pelrimex.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application as web.xml joins it, served by an embedded Jetty, with the stand-ins of
 * stubs/ started as their users start them; and a whole application form.
 */
public class WebApp {

	/** Every line that the stand-ins printed. */
	public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
	private static final List<Process> standIns = new ArrayList<Process>();
	private static Server server;
	private static String base;

	/**
	 * Starts each stand-in, given as its command line after "java", then the application.
	 */
	public static void start(String[]... commands) throws Exception {
		for (String[] command : commands) {
			List<String> line = new ArrayList<String>();
			line.add(System.getProperty("java.home") + "/bin/java");
			line.addAll(Arrays.asList(command));
			Process process = new ProcessBuilder(line).redirectErrorStream(true).start();
			standIns.add(process);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			String first = reader.readLine();
			if (first == null || !first.contains("listening")) {
				throw new IllegalStateException(command[0] + " did not start: " + first);
			}
			Thread thread = new Thread(() -> {
				try {
					for (String read = reader.readLine(); read != null; read = reader.readLine()) {
						printed.add(read);
					}
				} catch (IOException ioe) {
					// the stand-in has stopped
				}
			});
			thread.setDaemon(true);
			thread.start();
		}
		CookieHandler.setDefault(new CookieManager());
		server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void stop() throws Exception {
		server.stop();
		for (Process process : standIns) {
			process.destroy();
			process.waitFor();
		}
		standIns.clear();
		printed.clear();
	}

	/** Forgets the session cookie, as a new browser would. */
	public static void newSession() {
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	/**
	 * Sends a GET, or a form POST where body is not null, to path on the application.
	 */
	public static HttpURLConnection open(String path, Map<String,String> body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (body != null) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String,String> entry : body.entrySet()) {
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return connection;
	}

	public static String request(String path, Map<String,String> body) throws IOException {
		return Util.getString(open(path, body).getInputStream());
	}

	public static String get(String path) throws IOException {
		return request(path, null);
	}

	/**
	 * Waits for a line that the stand-ins print and that matches regex, and gives its first group.
	 */
	public static String awaitPrinted(String regex) throws InterruptedException {
		Pattern pattern = Pattern.compile(regex);
		for (int i = 0; i < 100; i++) {
			synchronized (printed) {
				for (String line : printed) {
					Matcher matcher = pattern.matcher(line);
					if (matcher.find()) {
						return matcher.group(1);
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nothing printed matches " + regex + " in " + printed);
	}

	/**
	 * A whole form of an NTB applicant for a credit card, with a valid AIP.
	 */
	public static Map<String,String> form() {
		String[] pairs = {"Applicant", "NTB", "Uid", "u1", "Product", "creditcard", "RewardIds", "",
				"CardImageId", "", "CreditCardPersonilizationType", "", "Title", "Mr", "LastName", "Smith",
				"MiddleName", "", "FirstName", "John", "NameWritenOnCard", "John Smith",
				"Email", "john@example.com", "MobileNo", "9876543210", "DateOfBirth", "15/06/1980",
				"Gender", "M", "City", "Mumbai", "AddressLine1", "12 Main Road", "AddressLine2", "",
				"AddressLine3", "", "Pincode", "400001", "STDCode", "022", "State", "MH",
				"ResidencePhoneNumber", "22334455", "PanNo", "ABCDE1234F", "Qualification", "Graduate",
				"OccupationType", "Salaried", "NatureOfBusiness", "IT", "IndustryGroup", "IT",
				"IndustryGroupSector", "Services", "GrossAnnualIncome", "600000", "CompanyName", "Acme",
				"OfficeAddressLine1", "1 Office Park", "OfficeAddressLine2", "Andheri",
				"OfficeAddressLine3", "", "OfficePincode", "400002", "OfficeSTDCode", "022",
				"OfficeCity", "Mumbai", "OfficeStateCode", "MH", "OfficePhone", "22445566",
				"SupportingDocument", "", "SupportingDocValue", "", "isValidAIP", "True", "CorpCode", "",
				"DesigDesc", "", "DesigGrp", "Staff", "QualificationCode", "G", "IndGrpId", "1",
				"IndustryGroupSectorCode", "2", "PromoCode", "P1", "tAAINCOM", "600000"};
		Map<String,String> form = new LinkedHashMap<String,String>();
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		return form;
	}

	/** The form as the servlet request's parameter map holds it: values read from a request are not interned. */
	public static Map<String,String[]> parameters(Map<String,String> form) {
		Map<String,String[]> parameters = new LinkedHashMap<String,String[]>();
		for (Map.Entry<String,String> entry : form.entrySet()) {
			parameters.put(entry.getKey(), new String[] {new String(entry.getValue())});
		}
		return parameters;
	}
}
