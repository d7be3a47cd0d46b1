// Stand-in for the organization's web service, which can't be had here: a small HTTP server on this
// machine that answers each service the app calls (WebServiceUrl) from one JSON data file, whose
// keys are the servicecontracts' field names. The data file is stubs/webservice/data.json, or the
// one the system property service.data or the environment variable SERVICE_DATA names; it is read
// again for every request. LogAction writes "actionId query" lines to the file that the property
// service.log names (target/service-actions.log by default). Other paths serve the images in
// stubs/webservice/images.
package webservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceStandIn
{
	static final String DIR = "stubs/webservice";
	static final int PAGE_SIZE = 15;
	private static final ObjectMapper mapper = new ObjectMapper();
	private static HttpServer server;

	/**
	 * Serves at the host and port of hostUrl, e.g. "http://localhost:8089". A port that is taken
	 * already is taken as this stand-in serving there from an earlier start in this process.
	 */
	public static synchronized void start(String hostUrl) throws IOException
	{
		if (server != null)
			return;
		URI uri = URI.create(hostUrl);
		try
		{
			server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		}
		catch (BindException e)
		{
			return;
		}
		server.createContext("/", ServiceStandIn::handle);
		server.start();
	}

	public static File dataFile()
	{
		String path = System.getProperty("service.data", System.getenv("SERVICE_DATA"));
		return new File(path != null ? path : DIR + "/data.json");
	}

	public static File logFile()
	{
		return new File(System.getProperty("service.log", "target/service-actions.log"));
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			File image = new File(DIR + "/images", path.substring(path.lastIndexOf('/') + 1));
			if (path.startsWith("/images/") && image.isFile())
			{
				send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
				return;
			}
			JsonNode answer = answer(path.substring(path.lastIndexOf('/') + 1), query == null ? "" : query);
			if (answer == null)
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else
				send(exchange, 200, "application/json", mapper.writeValueAsBytes(answer));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The answer of one service to its query, or null for what the data doesn't hold.
	 */
	static JsonNode answer(String service, String query) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		JsonNode data = mapper.readTree(dataFile());

		switch (service)
		{
		case "LoadOrganization":
			return data.path("Organizations").get(q.get("organizationId"));
		case "LoadSearchCategories":
			return data.path("Organizations").path(q.get("organizationId")).get("CategoryGroups");
		case "LoadMenu":
			return data.path("Menus").get(q.get("menuId"));
		case "LoadPlexes":
			return data.path("Plexes").get(q.get("dashboardId"));
		case "LoadOffers":
			return data.path("Offers").get(q.get("dashboardId"));
		case "LoadCalendars":
			JsonNode calendars = data.path("Calendars").get(q.get("dashboardId"));
			if (calendars == null)
				return null;
			ArrayNode list = mapper.createArrayNode();
			for (JsonNode calendar : calendars)
				list.add(((ObjectNode) calendar.deepCopy()).without("Events"));
			return list;
		case "LoadCalendar":
			for (JsonNode dashboardCalendars : data.path("Calendars"))
				for (JsonNode calendar : dashboardCalendars)
					if (calendar.path("CalendarID").asText().equals(q.get("calendarId")))
						return calendar;
			return null;
		case "LoadLocation":
			for (JsonNode location : data.path("Locations"))
				if (location.path("LocationID").asText().equals(q.get("locationId")))
					return withDistance(location, q).set("Dashboard", data.path("Dashboards").get(location.path("DashboardID").asText()));
			return null;
		case "LocationSearch":
			return locationSearch(data, q);
		case "LogAction":
			Files.write(logFile().toPath(), (q.get("actionId") + " " + query + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return mapper.createObjectNode().put("Success", true);
		default:
			return null;
		}
	}

	/**
	 * The organization's locations in any of the listed categories (all when none is listed),
	 * nearest first, page resultSet (from 1) of PAGE_SIZE; null for an organization not held.
	 */
	private static JsonNode locationSearch(JsonNode data, Map<String, String> q)
	{
		if (!data.path("Organizations").has(String.valueOf(q.get("organizationId"))))
			return null;
		String categories = q.get("categoryIdList");
		List<String> wanted = categories == null || categories.isEmpty() ? null : Arrays.asList(categories.split(","));
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (JsonNode location : data.path("Locations"))
		{
			if (!location.path("OrganizationID").asText().equals(q.get("organizationId")))
				continue;
			boolean inCategory = wanted == null;
			for (JsonNode category : location.path("CategoryIDs"))
				inCategory |= wanted != null && wanted.contains(category.asText());
			if (inCategory)
				found.add(withDistance(location, q));
		}
		found.sort((a, b) -> Double.compare(a.path("Distance").asDouble(), b.path("Distance").asDouble()));

		int page = q.containsKey("resultSet") ? Integer.parseInt(q.get("resultSet")) : 1;
		ArrayNode result = mapper.createArrayNode();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++)
			result.add(found.get(i));
		return result;
	}

	/**
	 * A copy of the location with Distance in miles from the query's latitude and longitude, 0
	 * when the query has no position.
	 */
	private static ObjectNode withDistance(JsonNode location, Map<String, String> q)
	{
		double distance = 0;
		try
		{
			double lat1 = Math.toRadians(Double.parseDouble(q.get("latitude")));
			double lon1 = Math.toRadians(Double.parseDouble(q.get("longitude")));
			double lat2 = Math.toRadians(location.path("Lat").asDouble());
			double lon2 = Math.toRadians(location.path("Long").asDouble());
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
			distance = 2 * 3958.8 * Math.asin(Math.sqrt(h));
		}
		catch (NullPointerException | NumberFormatException e)
		{
			// no position in the query
		}
		return ((ObjectNode) location.deepCopy()).put("Distance", distance);
	}
}
