package com.daldadex.comgestonline;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Instalado pelo LoginActivity como handler por omissão: grava o erro que fechou a aplicação num
 * ficheiro em localPath e no log da aplicação, e depois passa-o ao handler anterior, que termina o
 * processo como de costume.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultUEH;
	private String localPath;

	public CustomizedExceptionHandler(String localPath) {
		this.localPath = localPath;
		Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
		// O LoginActivity instala um novo em cada onCreate: fica ligado ao handler do sistema, não ao anterior
		if (anterior instanceof CustomizedExceptionHandler) {
			anterior = ((CustomizedExceptionHandler) anterior).defaultUEH;
		}
		this.defaultUEH = anterior;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String agora = datah.format(new Date());
			LogtoFile.add(agora + " : Erro na aplicação (" + t.getName() + ") : " + sw.toString());
			String nome = "erro_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt";
			FileWriter fw = new FileWriter(new File(localPath, nome));
			fw.write(agora + "\n" + sw.toString());
			fw.close();
		} catch (Throwable ex) {
			Log.e("ExceptionHandler", "" + ex.getMessage());
		}
		if (defaultUEH != null) {
			defaultUEH.uncaughtException(t, e);
		}
	}
}
