package stubs.backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the back-office application server the app syncs with (TServerMethodsWeb over DataSnap REST).
 * Listens on 127.0.0.1 only and answers the methods the app calls from the data files in
 * resources/backoffice/ (company.json: settings, setup values, tax tables, users with PINs, waiver
 * templates; inventory.json: categories and items; accounts.json: customer accounts), in chunks as asked.
 * What the app uploads is kept in getUploads(): invoices get the next invoice number back (and a completed
 * sale takes its lines off the stock), check-ins, checklists, scripts and waivers get a file name.
 *
 * Connect refuses every licence. Sessions exist only through openSession, the stand-in's own call for test
 * and try code; every method but WhoAmI answers a failure for a GUID that is not an open session.
 */
public class BackOfficeServer {

	private static final String PREFIX = "/datasnap/rest/";
	private static final String NOT_CONNECTED = "Not Connected";

	/** Open sessions: GUID (as Connect would give it, without quotes) to the licence number it was opened for. */
	private static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();

	private final JSONObject company = load("company.json");
	private final JSONObject inventory = load("inventory.json");
	private final JSONArray accounts = load("accounts.json").optJSONArray("Accounts");
	private final Set<String> dsSessions = Collections.synchronizedSet(new HashSet<String>());
	private final Map<String, String> uploads = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private int nextInvoice = company.optInt("NextInvoice");
	private HttpServer server;

	/**
	 * Opens a session as a past Connect for this licence number would have, and returns its GUID. The app
	 * keeps it as its token in the quoted form "'" + GUID + "'" (WindwardApplication.setSystem5TToken).
	 */
	public static String openSession(String licenseNo) {
		String guid = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
		SESSIONS.put(guid, licenseNo);
		return guid;
	}

	/** Starts listening on 127.0.0.1; port 0 takes any free port (see getPort). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PREFIX, this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** What the app uploaded, by the file name (or "Invoice-" + number) the server gave it, in arrival order. */
	public Map<String, String> getUploads() {
		synchronized (uploads) {
			return new LinkedHashMap<String, String>(uploads);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject reply = new JSONObject();
		try {
			String pragma = exchange.getRequestHeaders().getFirst("Pragma");
			String dsSession = pragma != null && pragma.startsWith("dssession=") ? pragma.substring(10) : null;
			if (dsSession == null) {
				dsSession = UUID.randomUUID().toString();
				dsSessions.add(dsSession);
				exchange.getResponseHeaders().set("Pragma", "dssession=" + dsSession);
			}
			String[] path = exchange.getRequestURI().getRawPath().substring(PREFIX.length()).split("/", -1);
			String method = decode(path[1]).replace("\"", "");
			if (!dsSessions.contains(dsSession)) {
				reply.put("SessionExpired", "Session " + dsSession + " is not found");
			} else if (path[0].equals("DSAdmin") && method.equals("CloseSession")) {
				dsSessions.remove(dsSession);
				reply.put("result", new JSONArray());
			} else {
				List<Object> args = new ArrayList<Object>();
				for (int i = 2; i < path.length - 1; i++)
					args.add(decode(path[i]));
				String body = read(exchange.getRequestBody());
				if (body.length() > 0) {
					Object v = new JSONTokener(body).nextValue();
					JSONArray params = v instanceof JSONObject ? ((JSONObject) v).optJSONArray("_parameters") : null;
					if (params == null)
						args.add(v);
					else
						for (int i = 0; i < params.length(); i++)
							args.add(params.get(i));
				}
				Object result = path[0].equals("TServerMethodsWeb") ? call(method, args) : null;
				if (result == null) {
					status = 404;
					reply.put("error", "Method " + path[0] + "." + method + " not found");
				} else {
					reply.put("result", new JSONArray().put(result));
				}
			}
		} catch (Exception e) {
			status = 500;
			try {
				reply.put("error", String.valueOf(e.getMessage()));
			} catch (JSONException ignored) {
			}
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The method's result, or null for a method this server does not have. */
	private Object call(String method, List<Object> args) throws Exception {
		if (method.equals("Connect"))
			return failure("Serial number " + str(args, 1) + " is not licensed on this server");
		String licenseNo = SESSIONS.get(str(args, 0));
		if (method.equals("WhoAmI"))
			return licenseNo == null ? NOT_CONNECTED : "Terminal session for serial " + licenseNo;
		if (licenseNo == null && method.equals("SetupValue"))
			throw new IllegalStateException(NOT_CONNECTED);
		if (licenseNo == null)
			return failure(NOT_CONNECTED);
		switch (method) {
			case "Settings":
				return success().put("Settings", company.get("Settings"));
			case "SetupValue": {
				JSONObject section = company.getJSONObject("Setup").optJSONObject(str(args, 1));
				JSONArray values = section == null ? null : section.optJSONArray(str(args, 2));
				return values == null ? "" : values.optString(num(args, 3), "");
			}
			case "GetAccountsJSON":
				return chunk(accounts, num(args, 1), num(args, 2), "Accounts", null, 0);
			case "GetTaxTable": {
				JSONArray all = company.getJSONObject("Taxes").optJSONArray(str(args, 2));
				JSONArray taxes = new JSONArray();
				for (int i = 0; all != null && i < all.length(); i++)
					if (num(args, 1) == 0 || all.getJSONObject(i).getInt("Number") == num(args, 1))
						taxes.put(all.get(i));
				return success().put("Taxes", taxes);
			}
			case "Users":
				return users(licenseNo, str(args, 0));
			case "GetInventoryCategoriesJSON":
				return success().put("MainCategories", inventory.get("MainCategories"));
			case "GetSimpleInventoryJSONByCategory":
				return chunk(inventory.getJSONArray("Items"), num(args, 2), num(args, 3), "PartsList", str(args, 1), num(args, 4));
			case "GetInventory":
				return stock(str(args, 1), str(args, 2));
			case "ImportInvoiceJSON":
				return importInvoice((JSONObject) args.get(1));
			case "ImportCheckInOuts":
				return success().put("Filename", keep("CheckInOuts", args.get(1)));
			case "ImportCheckList":
				return success().put("Filename", keep("Checklists", args.get(1)));
			case "ExecuteScript":
				return success().put("Filename", keep("Script", args.get(1)));
			case "GenerateSigCaptureWaiver":
				return waiver((JSONObject) args.get(1), (JSONObject) args.get(2), str(args, 3));
			default:
				return null;
		}
	}

	/** Users with each PIN hashed as the app checks it: HmacMD5 hex of the PIN keyed with licence number + "'GUID'". */
	private JSONObject users(String licenseNo, String guid) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec((licenseNo + "'" + guid + "'").getBytes(StandardCharsets.UTF_8), "HmacMD5"));
		JSONArray all = company.getJSONArray("Users");
		JSONArray users = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject u = all.getJSONObject(i);
			StringBuilder hash = new StringBuilder();
			for (byte b : mac.doFinal(u.getString("Pin").getBytes(StandardCharsets.UTF_8)))
				hash.append(String.format("%02x", b & 0xff));
			users.put(new JSONObject().put("Words", new JSONObject().put("Unique", u.getString("Unique"))
					.put("User", u.getString("User")).put("HashPassword", hash.toString())
					.put("Flags", new JSONObject().put("Flag48", u.getString("Flag48")))));
		}
		return success().put("Users", users);
	}

	/**
	 * Up to limit records of list (those of sub-category cat, if given) with Unique >= first; LastChunk "N"
	 * while more remain, LastId the last Unique sent. Inventory records come in the PartsList shape for department dept.
	 */
	private JSONObject chunk(JSONArray list, int first, int limit, String key, String cat, int dept) throws JSONException {
		JSONArray page = new JSONArray();
		int lastId = first;
		boolean more = false;
		for (int i = 0; i < list.length(); i++) {
			JSONObject rec = list.getJSONObject(i);
			if (cat != null && !rec.getString("Cat").equals(cat) || rec.getInt("Unique") < first)
				continue;
			if (page.length() == limit) {
				more = true;
				break;
			}
			page.put(cat == null ? rec : part(rec, String.valueOf(dept)));
			lastId = rec.getInt("Unique");
		}
		return success().put(key, page).put("LastChunk", more ? "N" : "Y").put("LastId", String.valueOf(lastId));
	}

	/** One inventory record in the PartsList shape: costs, department rows, the department's price levels and barcodes under FullXML. */
	private JSONObject part(JSONObject item, String dept) throws JSONException {
		String cost = item.getString("Cost");
		JSONObject inv = new JSONObject().put("@id", item.getString("Unique"));
		for (String kind : new String[] { "WholeSale_", "Landed_" })
			for (String when : new String[] { "Standard", "Next", "Average" })
				inv.put(kind + when, cost);
		if (item.has("Comment"))
			inv.put("InvoiceComment", new JSONObject().put("InvoiceComment", "Y")
					.put("CommentData", new JSONObject().put("Comment", item.getString("Comment")).put("CommentData", "")));
		JSONArray depts = new JSONArray();
		JSONArray prices = new JSONArray();
		JSONArray all = company.getJSONObject("Settings").getJSONArray("Departments");
		for (int i = 0; i < all.length(); i++)
			depts.put(new JSONObject().put("DepartmentNumber", all.getJSONObject(i).getString("No")).put("SaleStart", "")
					.put("SaleEnd", "").put("DefaultPriceLevel", "0"));
		JSONArray levels = item.getJSONArray("Prices");
		for (int l = 0; l < levels.length(); l++)
			prices.put(new JSONObject().put("@id", String.valueOf(l)).put("Schedule", l == 0 ? "Regular" : "Level " + l)
					.put("Schedule_Sale", "").put("Price", levels.getString(l)).put("Price_Sale", levels.getString(l))
					.put("PriceDept", dept));
		inv.put("InvDepartment", depts).put("PriceSchedule", prices);
		JSONArray codes = item.getJSONArray("Barcodes");
		JSONArray alt = new JSONArray();
		for (int i = 0; i < codes.length(); i++)
			alt.put(new JSONObject().put("Part_Unique", item.getString("Unique")).put("PartNumber", codes.getString(i))
					.put("Preferred", "3"));
		// as the server's XML turns into JSON: one supplier entry is an object, several an array
		if (alt.length() == 1)
			inv.put("AltSuply", alt.get(0));
		else if (alt.length() > 1)
			inv.put("AltSuply", alt);
		return new JSONObject().put("MiscType", item.getString("MiscType")).put("Price", item.getJSONArray("Prices").getString(0))
				.put("InStock", item.getString("InStock")).put("Desc", item.getString("Desc"))
				.put("PartNo", item.getString("PartNo")).put("Unique", item.getString("Unique"))
				.put("WarningComment", item.optString("WarningComment")).put("Tax", item.getJSONArray("Tax"))
				.put("LookupWords", item.getJSONArray("LookupWords")).put("FullXML", new JSONObject().put("Inventry", inv));
	}

	/** The live stock record(s) of a part number (within a sub-category, if given). */
	private JSONObject stock(String cat, String partNo) throws JSONException {
		JSONArray found = new JSONArray();
		JSONArray items = inventory.getJSONArray("Items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getString("PartNo").equalsIgnoreCase(partNo) && (cat.isEmpty() || item.getString("Cat").equals(cat)))
				found.put(new JSONObject().put("Inventry", new JSONObject().put("MiscType", item.getString("MiscType"))
						.put("Cat", item.getString("Cat")).put("InStock", item.getString("InStock"))
						.put("Desc", item.getString("Desc")).put("Part", item.getString("PartNo"))
						.put("Unique", item.getString("Unique"))));
		}
		return success().put("Inventory", found);
	}

	/** Numbers the invoice; a completed sale ("C") takes its lines' quantities off the stock. */
	private JSONObject importInvoice(JSONObject json) throws JSONException {
		JSONObject invoice = json.getJSONObject("Invoice");
		String number = String.valueOf(nextInvoice++);
		keep("Invoice-" + number, json);
		JSONObject layer = invoice.optJSONObject("Layer");
		JSONArray lines = layer == null ? null : layer.optJSONArray("Line");
		if ("C".equals(invoice.optString("Invoice_Type")) && lines != null) {
			JSONArray items = inventory.getJSONArray("Items");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				for (int j = 0; line.has("Line_Part") && j < items.length(); j++) {
					JSONObject item = items.getJSONObject(j);
					if (item.getInt("Unique") == line.getInt("Line_Part"))
						item.put("InStock", new BigDecimal(item.getString("InStock"))
								.subtract(new BigDecimal(line.getString("Line_Quantity"))).stripTrailingZeros().toPlainString());
				}
			}
		}
		return success().put("Invoice", new JSONObject().put("Unique", String.valueOf(uploads.size())).put("NVNo", number));
	}

	/** Fills the named template with the invoice's reference, customer and receipt and keeps the completed waiver. */
	private JSONObject waiver(JSONObject invoiceJson, JSONObject receipt, String template) throws JSONException {
		String text = company.getJSONObject("WaiverTemplates").optString(template, null);
		if (text == null)
			return success().put("Info", new JSONObject().put("Result", "The template " + template + " does not exist"));
		JSONObject invoice = invoiceJson.getJSONObject("Invoice");
		JSONObject account = invoice.optJSONObject("Account");
		StringBuilder lines = new StringBuilder();
		JSONArray receiptLines = receipt.getJSONArray("Receipt");
		for (int i = 0; i < receiptLines.length(); i++)
			lines.append(receiptLines.getString(i)).append('\n');
		text = text.replace("{ReferenceNo}", invoice.optString("ReferenceNo"))
				.replace("{Customer}", account == null ? "" : account.optString("AName"))
				.replace("{Signed}", invoice.has("signatureSVGBase64") ? "signed" : "not signed")
				.replace("{Receipt}", lines.toString());
		return success().put("Info", new JSONObject().put("Result", "Success").put("Filename", keep("Waiver", text)));
	}

	/** Keeps an upload under a new file name and returns the name. */
	private String keep(String kind, Object data) {
		synchronized (uploads) {
			String name = kind.startsWith("Invoice-") ? kind : kind + "-" + (uploads.size() + 1) + (data instanceof String ? ".txt" : ".json");
			uploads.put(name, data.toString());
			return name;
		}
	}

	private static JSONObject success() throws JSONException {
		return new JSONObject().put("Response", "Success");
	}

	private static JSONObject failure(String reason) throws JSONException {
		return new JSONObject().put("Response", "Failed").put("Reason", reason);
	}

	/** Argument i as text, without the single quotes the app puts around some values. */
	private static String str(List<Object> args, int i) {
		String s = String.valueOf(args.get(i));
		return s.length() >= 2 && s.startsWith("'") && s.endsWith("'") ? s.substring(1, s.length() - 1) : s;
	}

	private static int num(List<Object> args, int i) {
		return Integer.parseInt(str(args, i));
	}

	private static String decode(String segment) throws IOException {
		return URLDecoder.decode(segment, "UTF-8");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; )
			buf.write(b, 0, n);
		return buf.toString("UTF-8");
	}

	private static JSONObject load(String name) {
		try (InputStream in = BackOfficeServer.class.getResourceAsStream("/backoffice/" + name)) {
			return new JSONObject(read(in));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read backoffice/" + name, e);
		}
	}
}
