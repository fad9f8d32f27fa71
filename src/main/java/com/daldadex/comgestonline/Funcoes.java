package com.daldadex.comgestonline;

import com.daldadex.comgestonline.utils.Utils;

import java.nio.charset.StandardCharsets;

/**
 * Helpers for the Bluetooth receipt printer.
 */
public class Funcoes {

	/**
	 * Converts receipt text to the ASCII bytes sent to the printer (accents removed as in
	 * Utils.formatAscii). An empty text gives an empty array.
	 */
	public static byte[] convertToASCII2(String text) {
		return Utils.formatAscii(text).getBytes(StandardCharsets.US_ASCII);
	}
}
