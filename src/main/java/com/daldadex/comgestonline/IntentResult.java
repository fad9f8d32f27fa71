package com.daldadex.comgestonline;

/**
 * Result of a scan made by the Barcode Scanner app, as read by IntentIntegrator.parseActivityResult.
 * getContents() is null when the scan was cancelled.
 */
public final class IntentResult {
	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	/**
	 * @return the scanned text, or null
	 */
	public String getContents() {
		return contents;
	}
}
