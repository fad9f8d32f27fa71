package com.daldadex.comgestonline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Mostra o estado da sincronização que o AppAutosync lhe passa no extra "intntdata" numa
 * notificação (sempre a mesma, atualizada). Como é arrancado com startForegroundService, entra
 * em primeiro plano logo, e depois sai deixando a notificação. Tocar nela abre a aplicação.
 */
public class AppService extends Service {

	private static final String CANAL = "comgest_sync";
	private static final int NOTIFICACAO = 1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String texto = intent == null ? null : intent.getStringExtra("intntdata");
		if (texto == null) {
			texto = "";
		}
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CANAL, getString(R.string.mainscreen_notificacao_canal), NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CANAL)
				.setSmallIcon(android.R.drawable.stat_notify_sync)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(texto)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(texto))
				.setOnlyAlertOnce(true);
		Intent abrir = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (abrir != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, 0, abrir, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		Notification notificacao = builder.build();
		startForeground(NOTIFICACAO, notificacao);
		// Sai do primeiro plano mas a notificação fica visível
		stopForeground(false);
		nm.notify(NOTIFICACAO, notificacao);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
