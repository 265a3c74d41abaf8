package com.dsi.client.lib;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

/**
 * 
 * Storage for differing response values: the server document, the error
 * code to return to the calling application and an optional text override.
 * 
 */
public class Response {

	/**
	 * Fields stay null until their setter is called. There are no getters, so they are read only
	 * within the package.
	 */
	Document serverDoc;
	ErrCodes errCode;
	String textOverRide;

	public void setServerDoc(Document serverDoc) {
		this.serverDoc = serverDoc;
	}
	public void setErrCode(ErrCodes errCode) {
		this.errCode = errCode;
	}
	public void setTextOverRide(String textOverRide) {
		this.textOverRide = textOverRide;
	}


	/**
	 * The CmdResponse XML that tells the calling application of errCode, carrying its user trace.
	 */
	public String getXmlResponse(String userTrace) {
		TranResponse tr = new TranResponse(errCode);
		tr.setUserTrace(userTrace);
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", TranResponse.CMD_RESP);
			writeTag(serializer, TranResponse.RESP_ORIG, tr.getResponseOrigin());
			writeTag(serializer, TranResponse.RET_CODE, tr.getDsixReturnCode());
			writeTag(serializer, TranResponse.CMD_STAT, tr.getCmdStatus());
			writeTag(serializer, TranResponse.TEXT, tr.getTextResponse());
			writeTag(serializer, TranResponse.TRACE, tr.getUserTrace());
			serializer.endTag("", TranResponse.CMD_RESP);
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void writeTag(XmlSerializer serializer, String name, String text) throws IOException {
		serializer.startTag("", name);
		serializer.text(text);
		serializer.endTag("", name);
	}


}
