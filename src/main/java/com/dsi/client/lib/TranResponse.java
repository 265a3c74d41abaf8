/*
 * Holds the fields of a transaction response, namely origin, return code, command status, text and
 * user trace, and can build a client-side error response from an ErrCodes value.
 */
package com.dsi.client.lib;

public class TranResponse {
	public static final String RESP_ORIG = "ResponseOrigin";
	public static final String RET_CODE = "DSIXReturnCode";
	public static final String CMD_STAT = "CmdStatus";
	public static final String TEXT = "TextResponse";
	public static final String TRACE = "UserTraceData";
	public static final String CMD_RESP = "CmdResponse";

	String responseOrigin;
	String dsixReturnCode;
	String cmdStatus;
	String textResponse;
	String userTrace;
	
	public String getResponseOrigin() {
		return responseOrigin;
	}
	
	public void setResponseOrigin(String responseOrigin) {
		this.responseOrigin = responseOrigin;
	}
	
	public String getDsixReturnCode() {
		return dsixReturnCode;
	}
	
	public void setDsixReturnCode(String dsixReturnCode) {
		this.dsixReturnCode = dsixReturnCode;
	}
	
	public String getCmdStatus() {
		return cmdStatus;
	}
	
	public void setCmdStatus(String cmdStatus) {
		this.cmdStatus = cmdStatus;
	}
	
	public String getTextResponse() {
		return textResponse;
	}
	
	public void setTextResponse(String textResponse) {
		this.textResponse = textResponse;
	}
	
	public String getUserTrace() {
		// The only constructor never sets userTrace, so callers get an empty string until
		// setUserTrace is called.
		return userTrace == null ? "" : userTrace; //might get a null pointer exception otherwise
	}
	
	public void setUserTrace(String userTrance) {
		this.userTrace = userTrance;
	}
	
	//initialize a Transaction Response from an ErrCode object.
	public TranResponse(ErrCodes errCode) {
		// Origin "Client" and status "Error" mark the response as made locally, while the code and
		// text come from errCode.
		this.setResponseOrigin("Client");
		this.setDsixReturnCode(errCode.getCode());
		this.setCmdStatus("Error");
		this.setTextResponse(errCode.getDesc());
	}
	
}
