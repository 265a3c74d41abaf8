package com.dsi.client.lib;

import org.w3c.dom.Document;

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


	public String getXmlResponse(String userTrace) {
		
		return "stub";
	}


}
