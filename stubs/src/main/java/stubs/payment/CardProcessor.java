package stubs.payment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a card processor's authorization host, behind both payment server stand-ins
 * (CreditWebServiceServer and CreditSocketServer). It takes a transaction as its fields (leaf tag
 * or key -> text), decides it by plain rules and answers with the RStream reply XML the app's
 * connectors parse. Approved sales and returns are kept, so a void finds them.
 *
 * Sale and Return are approved when Purchase is above zero, EncryptedKey is 20 hex digits, and
 * EncryptedBlock is hex whose bytes, zero padding dropped, are a track 2
 * (";PAN=YYMM...?", PAN of 12 to 19 digits passing the Luhn check). The test readers do not
 * encrypt, so that hex is the track itself. VoidSale(ByRecordNo) and VoidReturn(ByRecordNo) are
 * approved when an unvoided approved Sale or Return with that RecordNo (or RefNo and AuthCode)
 * and the same amount is found; it is then voided.
 */
public class CardProcessor {

	private static final Pattern TRACK2 = Pattern.compile(";?(\\d{12,19})=(\\d{2})(\\d{2})\\d*\\??");
	private static final Pattern KSN = Pattern.compile("[0-9A-Fa-f]{20}");
	private static final Pattern HEX = Pattern.compile("([0-9A-Fa-f]{2})+");

	private static class Record {
		String tranCode;
		BigDecimal amount;
		String acctNo;
		String expDate;
		String cardType;
		String authCode;
		String refNo;
		String recordNo;
		String acqRefData;
		String processData;
		boolean voided;
	}

	private final List<Record> approved = new ArrayList<Record>();
	private int sequence;

	public synchronized String process(Map<String, String> fields) {
		String tranCode = fields.get("TranCode");
		if ("Sale".equals(tranCode) || "Return".equals(tranCode)) {
			return authorize(tranCode, fields);
		}
		if ("VoidSale".equals(tranCode) || "VoidSaleByRecordNo".equals(tranCode)) {
			return voidRecord("Sale", tranCode, fields);
		}
		if ("VoidReturn".equals(tranCode) || "VoidReturnByRecordNo".equals(tranCode)) {
			return voidRecord("Return", tranCode, fields);
		}
		return cmdOnly("Error", "100219", "INVALID TRANCODE", fields);
	}

	private String authorize(String tranCode, Map<String, String> fields) {
		BigDecimal amount = amount(fields);
		if (amount == null || amount.signum() <= 0) {
			return cmdOnly("Declined", "100211", "INVALID AMOUNT", fields);
		}
		String track = track2(fields.get("EncryptedBlock"));
		Matcher m = track == null ? null : TRACK2.matcher(track);
		String ksn = fields.get("EncryptedKey");
		if (m == null || !m.matches() || ksn == null || !KSN.matcher(ksn).matches()) {
			return cmdOnly("Declined", "100212", "INVALID CARD DATA", fields);
		}
		String pan = m.group(1);
		if (!luhn(pan)) {
			return cmdOnly("Declined", "100204", "INVALID ACCOUNT NUMBER", fields);
		}
		int n = ++sequence;
		Record r = new Record();
		r.tranCode = tranCode;
		r.amount = amount;
		r.acctNo = "XXXXXXXXXXXX" + pan.substring(pan.length() - 4);
		r.expDate = m.group(3) + m.group(2);
		r.cardType = cardType(pan);
		r.authCode = String.format("%06d", (n * 7919) % 1000000);
		r.refNo = String.format("%04d", n);
		r.recordNo = String.format("RN%08d", n);
		r.acqRefData = String.format("K%06d", n);
		r.processData = String.format("|%06d|", n);
		approved.add(r);
		return approvedReply(r, tranCode, fields);
	}

	private String voidRecord(String originalCode, String tranCode, Map<String, String> fields) {
		BigDecimal amount = amount(fields);
		boolean byRecordNo = tranCode.endsWith("ByRecordNo");
		for (Record r : approved) {
			boolean found = byRecordNo ? r.recordNo.equals(fields.get("RecordNo"))
					: r.refNo.equals(fields.get("RefNo")) && r.authCode.equals(fields.get("AuthCode"));
			if (found && !r.voided && r.tranCode.equals(originalCode) && amount != null && r.amount.compareTo(amount) == 0) {
				r.voided = true;
				return approvedReply(r, tranCode, fields);
			}
		}
		return cmdOnly("Declined", "100207", "NO MATCHING TRANSACTION", fields);
	}

	private static BigDecimal amount(Map<String, String> fields) {
		try {
			return new BigDecimal(fields.get("Purchase").trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The text of the hex block with its zero padding dropped, or null when it is not hex.
	 */
	private static String track2(String block) {
		if (block == null || !HEX.matcher(block).matches()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < block.length(); i += 2) {
			sb.append((char) Integer.parseInt(block.substring(i, i + 2), 16));
		}
		int end = sb.length();
		while (end > 0 && sb.charAt(end - 1) == 0) {
			end--;
		}
		return sb.substring(0, end);
	}

	private static boolean luhn(String pan) {
		int sum = 0;
		for (int i = 0; i < pan.length(); i++) {
			int d = pan.charAt(pan.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static String cardType(String pan) {
		int two = Integer.parseInt(pan.substring(0, 2));
		if (pan.startsWith("4")) {
			return "VISA";
		} else if ((two >= 51 && two <= 55) || (two >= 22 && two <= 27)) {
			return "M/C";
		} else if (two == 34 || two == 37) {
			return "AMEX";
		} else if (pan.startsWith("6011") || two == 65) {
			return "DCVR";
		} else if (two == 36 || two == 38 || two == 30) {
			return "DCLB";
		} else if (two == 35) {
			return "JCB";
		}
		return "OTHER";
	}

	private static String approvedReply(Record r, String tranCode, Map<String, String> fields) {
		String amount = r.amount.toPlainString();
		return "<?xml version=\"1.0\"?><RStream>"
				+ cmdResponse("Approved", "000000", "AP", fields)
				+ "<TranResponse>"
				+ tag("MerchantID", fields.get("MerchantID"))
				+ tag("AcctNo", r.acctNo)
				+ tag("ExpDate", r.expDate)
				+ tag("CardType", r.cardType)
				+ tag("TranCode", tranCode)
				+ tag("AuthCode", r.authCode)
				+ tag("CaptureStatus", "Captured")
				+ tag("RefNo", r.refNo)
				+ tag("InvoiceNo", fields.get("InvoiceNo"))
				+ tag("OperatorID", fields.get("OperatorID"))
				+ "<Amount>" + tag("Purchase", amount) + tag("Authorize", amount) + "</Amount>"
				+ tag("AcqRefData", r.acqRefData)
				+ tag("RecordNo", r.recordNo)
				+ tag("ProcessData", r.processData)
				+ "</TranResponse></RStream>";
	}

	private static String cmdOnly(String status, String code, String text, Map<String, String> fields) {
		return "<?xml version=\"1.0\"?><RStream>" + cmdResponse(status, code, text, fields) + "</RStream>";
	}

	private static String cmdResponse(String status, String code, String text, Map<String, String> fields) {
		return "<CmdResponse>"
				+ tag("ResponseOrigin", "Processor")
				+ tag("DSIXReturnCode", code)
				+ tag("CmdStatus", status)
				+ tag("TextResponse", text)
				+ tag("UserTraceData", fields.get("UserTraceData"))
				+ "</CmdResponse>";
	}

	/**
	 * The element with its text escaped; anything outside ASCII is written as a character
	 * reference and control characters are dropped, so the reply is plain ASCII.
	 */
	private static String tag(String name, String text) {
		StringBuilder sb = new StringBuilder("<").append(name).append('>');
		String value = text == null ? "" : text;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c > 126) {
				sb.append("&#").append((int) c).append(';');
			} else if (c >= 32) {
				sb.append(c);
			}
		}
		return sb.append("</").append(name).append('>').toString();
	}
}
