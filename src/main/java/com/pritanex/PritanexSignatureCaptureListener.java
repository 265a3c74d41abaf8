/*
 * Event callbacks from PritanexSignatureCapture: start and stop presses, batches of pen points as
 * PritanexSignatureCapturePoint arrays, and pen-up.
 */
package com.pritanex;

/**
 * Receives the events of PritanexSignatureCapture.
 */
public interface PritanexSignatureCaptureListener {
	public void signatureCaptureStartPressed();
	public void signatureCaptureStopPressed();
	public void signatureCapturePenPoints(PritanexSignatureCapturePoint[] points);
	public void signatureCapturePenUp();
}
