package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldadex.comgestonline.gpslogger.GPSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A full sync from the main menu; after a restart of the app the last sync is remembered, and the auto-sync
 * alarm compares the device with the ERP and notifies (it does not sync by itself); "Sincronizar" brings the changes.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAutoTest {

	static long artigos(String ref) {
		return DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(),
				"tabart", "dbprofile='LOJA1' and pidart LIKE ?", new String[]{ref});
	}

	/** The alarm the login screen scheduled goes off, delivered as Android does; returns the broadcast's pending result. */
	static BroadcastReceiver.PendingResult dispara() {
		ShadowAlarmManager alarmes = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		Intent alarme = shadowOf(alarmes.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AppAutosync.class.getName(), alarme.getComponent().getClassName());
		AppAutosync r = new AppAutosync();
		r.setPendingResult(ReflectionHelpers.callStaticMethod(ShadowBroadcastPendingResult.class, "create", ClassParameter.from(int.class, 0),
				ClassParameter.from(String.class, null), ClassParameter.from(Bundle.class, null), ClassParameter.from(boolean.class, false)));
		BroadcastReceiver.PendingResult fim = r.getPendingResult();
		r.onReceive(RuntimeEnvironment.getApplication(), alarme);
		return shadowOf(r).wentAsync() ? fim : null;
	}

	/** The alarm goes off; once its work is done, returns the notifications it asked the service for. */
	static List<String> alarme() throws Exception {
		BroadcastReceiver.PendingResult fim = dispara();
		if (fim != null) shadowOf(fim).getFuture().get(30, TimeUnit.SECONDS);
		List<String> avisos = new ArrayList<>();
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			avisos.add(s.getStringExtra("intntdata"));
		}
		return avisos;
	}

	/** The alarm goes off while the ERP is slow to answer (a table it counts is locked): it does not hold the main thread. */
	@Test
	public void alarmeNaoEsperaPeloErpLento() throws Exception {
		Calendar quarta = Calendar.getInstance();
		quarta.set(2030, Calendar.JANUARY, 2, 12, 0, 0);
		SystemClock.setCurrentTimeMillis(quarta.getTimeInMillis());
		TestErp.entra("sync_lento", a -> {
			a.findViewById(R.id.btnprevenda).performClick();
			((CheckBox) a.findViewById(R.id.checkautosync)).setChecked(true);
		});
		Connection c = TestErp.connect("sync_lento");
		c.createStatement().execute("LOCK TABLES art WRITE");
		AtomicBoolean respondeu = new AtomicBoolean();
		new Thread(() -> { try { Thread.sleep(3000); respondeu.set(true); c.close(); } catch (Exception e) { } }).start();
		BroadcastReceiver.PendingResult fim = dispara();
		assertFalse(respondeu.get()); // onReceive came back while the ERP still held the count
		shadowOf(fim).getFuture().get(30, TimeUnit.SECONDS);
	}

	@Test
	public void lastSyncRememberedAfterRestartAndAlarmNotifiesChanges() throws Exception {
		// the alarm reports only in working hours (08-19h, not on Sunday): the device clock says Wednesday noon
		Calendar quarta = Calendar.getInstance();
		quarta.set(2030, Calendar.JANUARY, 2, 12, 0, 0);
		SystemClock.setCurrentTimeMillis(quarta.getTimeInMillis());
		// the user ticks the automatic sync among the configuration's parameters
		MainScreenActivity m = TestErp.entra("sync_l11", a -> {
			a.findViewById(R.id.btnprevenda).performClick();
			((CheckBox) a.findViewById(R.id.checkautosync)).setChecked(true);
		});
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Familia')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,DTALT) VALUES ('A1','Artigo 1','F1','2020-01-01'),('A2','Artigo 2','F1','2020-01-01')",
				"INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (1,'Cliente')", "INSERT INTO tfo (FOR_COD,FOR_NOM) VALUES (3,'Fornecedor')",
				"INSERT INTO tdc (TDC_COD,TDC_DCR,TDC_MOV,TDC_DAD,TDC_ACM) VALUES ('FT','Fatura','V','DAD','1')",
				"INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_MOV,DAD_TOT,DAD_PGO,DAD_PDO) VALUES ('FT26/1','FT26',1,1,'2026-01-10','V',100,40,'0')");
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida com Sucesso."));
		// the device matches the ERP (counts 2, 1, 1 and 1)
		assertEquals("[Dados Atualizados]", alarme().toString());
		String ultima = LoginActivity.dataact;
		assertNotEquals("1900-01-01 00:00:00", ultima);

		// the app restarts (a new process: fresh statics, the application's start); the login screen reads the profile
		TestErp.inicio();
		((GPSApplication) RuntimeEnvironment.getApplication()).onCreate();
		LoginActivity l = LoginOnlineTest.abre();
		assertEquals(ultima, LoginActivity.dataact);
		((TextView) l.findViewById(R.id.loginUtilizador)).setText("ANA");
		l.findViewById(R.id.btnLogin).performClick();
		Intent next = LoginOnlineTest.espera(l, 300);
		assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
		m = org.robolectric.Robolectric.buildActivity(MainScreenActivity.class, next).setup().get();

		// nothing changed in the ERP since that sync
		assertEquals("[Dados Atualizados]", alarme().toString());

		// a new article in the ERP: the alarm tells, and the automatic sync stays off (the sync screen syncs)
		TestErp.sql("INSERT INTO art (ART_REF,ART_DCR,ART_FAM,DTALT) VALUES ('A3','Artigo 3','F1','2099-01-01')");
		assertEquals("[Tem 1 registos a sincronizar.\nExistem 0 Encomendas por enviar.]", alarme().toString());
		assertEquals(0, artigos("A3"));
		assertTrue(TestErp.sincroniza(m, true).startsWith("Sincronização Concluida com Sucesso.\n3 registos recebidos."));
		assertEquals(1, artigos("A3"));
	}
}
