package com.daldadex.comgestonline;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes CSV lines: fields separated by commas, each one between double quotes (a quote inside a
 * field is doubled), one line per writeNext ending with "\n". A null field is written empty.
 */
public class CSVWriter {
	private PrintWriter pw;

	public CSVWriter(Writer writer) {
		this.pw = new PrintWriter(writer);
	}

	public void writeNext(String[] nextLine) {
		if (nextLine == null)
			return;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nextLine.length; i++) {
			if (i != 0) {
				sb.append(',');
			}
			String campo = nextLine[i];
			if (campo == null)
				continue;
			sb.append('"');
			sb.append(campo.replace("\"", "\"\""));
			sb.append('"');
		}
		sb.append('\n');
		pw.write(sb.toString());
	}

	public void close() throws IOException {
		pw.flush();
		pw.close();
		if (pw.checkError()) {
			throw new IOException("Erro ao escrever o ficheiro CSV");
		}
	}
}
