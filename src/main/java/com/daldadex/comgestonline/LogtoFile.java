package com.daldadex.comgestonline;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * Log da aplicação: cada linha é acrescentada ao ficheiro que o LogActivity mostra
 * (LoginActivity.PATH_BACKUP + "daldadex_log.txt"). Os chamadores já põem a data no início da linha.
 */
public class LogtoFile {

	private static final String filename = "daldadex_log";

	public static synchronized void add(String linha) {
		// Chamado em blocos catch, receivers e threads de fundo, por isso nunca lança exceções.
		try {
			File pasta = new File(LoginActivity.PATH_BACKUP);
			if (!pasta.exists()) {
				pasta.mkdirs();
			}
			FileWriter fw = new FileWriter(new File(LoginActivity.PATH_BACKUP + filename + ".txt"), true);
			fw.write(linha + "\n");
			fw.close();
		} catch (Exception e) {
			Log.e("LogtoFile", "" + e.getMessage());
		}
	}
}
