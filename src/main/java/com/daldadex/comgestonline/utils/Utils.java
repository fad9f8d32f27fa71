package com.daldadex.comgestonline.utils;

import java.text.Normalizer;

/**
 * Text helpers for the receipt printers.
 */
public class Utils {

	/**
	 * Returns the text in plain ASCII for the printer: accented letters lose their accents
	 * ("Ação" gives "Acao"), º and ª become o and a, € becomes EUR, and any other character
	 * outside ASCII becomes "?". Line breaks are kept.
	 */
	public static String formatAscii(String text) {
		if (text == null)
			return "";
		String semacentos = Normalizer.normalize(text, Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		StringBuilder sb = new StringBuilder(semacentos.length());
		for (int i = 0; i < semacentos.length(); i++) {
			char c = semacentos.charAt(i);
			if (c < 128) {
				sb.append(c);
			} else if (c == '\u00BA') {
				sb.append('o');
			} else if (c == '\u00AA') {
				sb.append('a');
			} else if (c == '\u20AC') {
				sb.append("EUR");
			} else {
				sb.append('?');
			}
		}
		return sb.toString();
	}
}
