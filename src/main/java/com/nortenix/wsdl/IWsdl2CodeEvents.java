/*
 * Request lifecycle callbacks: started, ended, finished with named data, or failed.
 */
package com.nortenix.wsdl;

public interface IWsdl2CodeEvents {
	void Wsdl2CodeStartedRequest();

	void Wsdl2CodeEndedRequest();

	void Wsdl2CodeFinished(String methodName, Object Data);

	void Wsdl2CodeFinishedWithException(Exception ex);

}
