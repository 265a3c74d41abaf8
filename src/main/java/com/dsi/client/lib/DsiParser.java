/*
 * Reads a flat XML request into a tag-to-text map and writes fixed CmdResponse error documents.
 * parse creates a fresh map and moves a pull parser to the first tag. It then hands the parser to
 * readInit, which keeps only the names in initVals, or to readRequest, which keeps every leaf
 * element except discarded ones and skips their subtrees through skipToEnd. The map stays in
 * valMap, so getMap returns the result of the latest parse call. The static error factories each
 * wrap one ErrCodes value in a TranResponse and serialize it through writeCmdResponse.
 */
package com.dsi.client.lib;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DsiParser {

	/**
	 * Replaced by each parse call; null until the first one.
	 */
	Map<String, String> valMap;

	/**
	 * Element names readInit copies; elements with any other name are passed over.
	 */
	private final String[] initVals = { "MerchantID", "TranCode", "TranType",
			"PadType", "SecureDevice", "ComPort", "OperatorID" };

	public boolean isManual() {
		// Always false in this class.
		return false;
	}

	public Map<String, String> getMap() {
		return valMap;
	}

	public Map<String, String> parse(ClientActivity.TranType tranType, String xmlInit)
			throws Exception {
		valMap = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(xmlInit));
			// nextTag skips the prolog and whitespace to the root start tag and throws if it meets
			// other content first, so both readers begin on a START_TAG.
			parser.nextTag();
			// Any transaction type other than INIT and REQUEST leaves the map empty.
			switch (tranType) {
			case INIT:
				readInit(parser, valMap);
				break;
			case REQUEST:
				readRequest(parser, valMap);
				Log.d("PARSER", "Dump ValMap: " + valMap.toString());
				break;
			}
			return valMap;
		} catch (Exception e) {
			// The exception is logged and then rethrown unchanged, so callers still see the parser
			// failure.
			Log.e("PARSE", "exception " + e.toString());
			throw e;
		}
	}

	/**
	 * Stores each element's first text under its name, and a later element with the same name
	 * overwrites the earlier value. For <A><B>1</B></A>, A is followed by a start tag, so the loop
	 * handles B again without advancing, and the map ends as {B=1}.
	 */
	private void readRequest(XmlPullParser parser, Map<String, String> valMap)
			throws XmlPullParserException, IOException {
		String name;
		String val;
		Set<String> discardTags = new HashSet<String>();
		Set<String> dismissTags = new HashSet<String>();

		// Add tags to remove from the request Hash container
		discardTags.addAll(Arrays.asList(new String[] { "DontWant", "Cindy" }));

		// collect tag/text pairs until the end of the document
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				// A listed element is skipped with its whole subtree: skipToEnd stops on its end
				// tag and next moves past it, so no text inside it reaches the map.
				if (discardTags.contains(name) || dismissTags.contains(name)) {
					skipToEnd(parser, name);
					eventType = parser.next();
					continue;
				}
				eventType = parser.next();
				if (eventType == XmlPullParser.TEXT) {
					val = parser.getText();
					valMap.put(name, parser.getText());
					Log.d("PARSE", String.format("%s:%s", name, val));
				} else if (eventType == XmlPullParser.START_TAG) {
					// Continuing without calling next keeps this child start tag as the current
					// event for the next pass.
					continue;
				}
			}
			// Reached for end tags, for text and for tags with no text, such as an empty element,
			// which is left out of the map.
			parser.next();
			eventType = parser.getEventType();
		}
	}

	/**
	 * Advances until an end tag with the given name, so a nested element of the same name ends the
	 * skip at its own end tag. Reaching the end of the document first throws, so a truncated
	 * document fails the parse.
	 */
	private void skipToEnd(XmlPullParser parser, String name)
			throws XmlPullParserException, IOException {
		String endTagName = null;

		do {
			parser.next();
			int eventType = parser.getEventType();
			if (eventType == XmlPullParser.END_DOCUMENT
					|| eventType == XmlPullParser.START_DOCUMENT) {
				throw new XmlPullParserException("End of doc while discarding");

			} else if (eventType == XmlPullParser.START_DOCUMENT) {
				System.out.println("Start document");
			} else if (eventType == XmlPullParser.END_TAG) {
				System.out.println("End tag " + parser.getName());
				endTagName = parser.getName();
			} else if (eventType == XmlPullParser.TEXT) {
				System.out.println("Text " + parser.getText());
			}
		} while (endTagName == null || endTagName.equals(name) == false);
	}

	/**
	 * Only an element whose name is in initVals must be followed directly by text; an empty one
	 * such as <ComPort/> throws, while unknown elements are passed over whatever they hold.
	 */
	private void readInit(XmlPullParser parser, Map<String, String> valMap)
			throws XmlPullParserException, IOException {
		int eventType;
		eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				for (String myString : initVals) {

					if (name.equals(myString)) {
						eventType = parser.next();
						if (eventType != XmlPullParser.TEXT) {
							throw new XmlPullParserException("wrong event type");
						}
						String val = parser.getText();
						valMap.put(myString, val);
						Log.d("PARSE", String.format("%s:%s", myString, val));
					}
				}
			}
			parser.next();
			eventType = parser.getEventType();
		}
	}

	/**
	 * Prints each parse event to standard output from the start of the document on. Unlike parse,
	 * it uses a namespace-aware parser from the factory and stores nothing.
	 */
	public void test(String xml) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();

		xpp.setInput(new StringReader(xml));
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
				System.out.println("Start document");
			} else if (eventType == XmlPullParser.START_TAG) {
				System.out.println("Start tag " + xpp.getName());
			} else if (eventType == XmlPullParser.END_TAG) {
				System.out.println("End tag " + xpp.getName());
			} else if (eventType == XmlPullParser.TEXT) {
				System.out.println("Text " + xpp.getText());
			}
			eventType = xpp.next();
		}
		System.out.println("End document");
	}

	/*
	 * outgoing xml serialization.
	 */

	private static String writeCmdResponse(TranResponse tr) {

		// create a new serializer
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			// Builds a standalone UTF-8 CmdResponse with the five TranResponse fields in fixed
			// order; a serializer failure surfaces as a RuntimeException.
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "CmdResponse");
			serializer.startTag("", "ResponseOrigin");
			serializer.text(tr.getResponseOrigin());
			serializer.endTag("", "ResponseOrigin");
			serializer.startTag("", "DSIXReturnCode");
			serializer.text(tr.getDsixReturnCode());
			serializer.endTag("", "DSIXReturnCode");
			serializer.startTag("", "CmdStatus");
			serializer.text(tr.getCmdStatus());
			serializer.endTag("", "CmdStatus");
			serializer.startTag("", "TextResponse");
			serializer.text(tr.getTextResponse());
			serializer.endTag("", "TextResponse");
			serializer.startTag("", "UserTraceData");
			serializer.text(tr.getUserTrace());
			serializer.endTag("", "UserTraceData");
			serializer.endTag("", "CmdResponse");
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Each of these factories differs only in the ErrCodes value handed to TranResponse.
	 */
	public static String notConnectedError() {

		TranResponse tr = new TranResponse(ErrCodes.READER_NOT_CONNECTED);
		return writeCmdResponse(tr);
	}

	public static String timedOutError() {

		TranResponse tr = new TranResponse(ErrCodes.TIMEOUT_ONSERVERRESPONSE);
		return writeCmdResponse(tr);
	}

	public static String swipeTimeOutError() {

		TranResponse tr = new TranResponse(ErrCodes.SWIPE_TIMEOUT);
		return writeCmdResponse(tr);
	}

	public static String swipeError() {

		TranResponse tr = new TranResponse(ErrCodes.BAD_SWIPE);
		return writeCmdResponse(tr);
	}

	public static String parseError() {

		TranResponse tr = new TranResponse(ErrCodes.XML_PARSEERROR);
		return writeCmdResponse(tr);
	}
}
