package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;

import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** C2: the client card loaded from the ERP; save; the ways out (call, e-mail, maps, pending, receipts). */
@RunWith(RobolectricTestRunner.class)
public class ClientCardTest {
	EditClientActivity a;

	@Before
	public void abreFicha() throws Exception {
		TestErp.mysql("c12_ficha");
		TestErp.loggedIn();
		LoginActivity.dbprofile = "P1";
		TestErp.sql("INSERT INTO cdp VALUES ('4000-001','Porto')",
				"INSERT INTO cli (CLI_COD,CLI_NOM,CLI_MOR,CDP_COD,CLI_TEL,CLI_EML,CLI_PAG) VALUES (7,'Ana Lda','Rua A','4000-001','220000000','ana@x.pt','1')");
		a = Robolectric.buildActivity(EditClientActivity.class, new Intent().putExtra("pid", "7")).setup().get();
		espera(() -> texto(R.id.inputName).equals("Ana Lda"));
		assertEquals("Porto", texto(R.id.inputPostaldcr));
	}

	String texto(int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savesTheEditedCardWithPaymentAndDaysInTheirColumns() throws Exception {
		((EditText) a.findViewById(R.id.inputTelefone)).setText("222000111");
		((EditText) a.findViewById(R.id.inputPag)).setText("2");
		((EditText) a.findViewById(R.id.inputDias)).setText("60");
		((EditText) a.findViewById(R.id.inputPla)).setText("500");
		shadowOf(a).clickMenuItem(R.id.opt5);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		try (ResultSet rs = TestErp.connect("c12_ficha").createStatement().executeQuery("SELECT CLI_TEL,CLI_PAG,CLI_BLD FROM cli WHERE CLI_COD=7")) {
			rs.next();
			assertEquals("222000111 2 60", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		}
	}

	@Test
	public void callsMailsNavigatesAndOpensPendingAndReceipts() {
		a.findViewById(R.id.btnTel).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:220000000", i.getAction() + " " + i.getData());
		a.findViewById(R.id.btnEmail).performClick();
		i = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ana@x.pt", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		a.db.getWritableDatabase().execSQL("INSERT INTO tabmor (mornum,morcli,mormor,latitude,longitude,dbprofile)"
				+ " VALUES ('12','7','Rua B','41.15','-8.61','P1')");
		shadowOf(a).clickMenuItem(R.id.opt4);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(d.getListView()).performItemClick(0);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://maps.google.com/maps?q=loc:41.15,-8.61 (destino)", shadowOf(a).getNextStartedActivity().getDataString());

		BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
		nav.setSelectedItemId(R.id.action_pendentes);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(PendentesporClienteActivity.class.getName() + " 7 ana@x.pt", i.getComponent().getClassName() + " " + i.getStringExtra("pid") + " " + i.getStringExtra("email"));
		LoginActivity.dataact = "1900-01-01 00:00:00";
		LoginActivity.recdisponivel = LoginActivity.pfazrec = "1";
		nav.setSelectedItemId(R.id.action_recibos);
		assertEquals(RecebimentosporClienteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		LoginActivity.dboffline = "1";
		LoginActivity.dbcodenc = "EC";
		LoginActivity.dbserie = "ENCV";
		LoginActivity.dbvendedor = "3";
		shadowOf(a).clickMenuItem(R.id.opt2);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(EditDetalhesEncomendaActivity.class.getName() + " 7 ENCV03", i.getComponent().getClassName() + " " + i.getStringExtra("pidcli") + " " + i.getStringExtra("serie"));
	}

	@Test
	public void registersTheDevicePositionForAnAddressOnThePhcConnector() throws Exception {
		stubs.sqlserver.SqlServerDriver.register();
		LoginActivity.dbconnector = "phc";
		LoginActivity.dbserver = "127.0.0.1:14412";
		LoginActivity.dbdatabase = "c12_gps";
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:14412;databaseName=c12_gps;user=sa;password=sa;")) {
			c.createStatement().execute("INSERT INTO szadrs VALUES ('12','0.000000','0.000000')");
		}
		a.db.getWritableDatabase().execSQL("INSERT INTO tabmor (mornum,morcli,mormor,latitude,longitude,dbprofile)"
				+ " VALUES ('12','7','Rua B','0.000000','0.000000','P1')");
		shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.LocationManager lm = (android.location.LocationManager) a.getSystemService(android.content.Context.LOCATION_SERVICE);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(41.5);
		l.setLongitude(-8.25);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, l);

		shadowOf(a).clickMenuItem(R.id.opt4);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(d.getListView()).performItemClick(0);
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:14412;databaseName=c12_gps;user=sa;password=sa;");
				ResultSet rs = c.createStatement().executeQuery("SELECT latitude,longitude FROM szadrs")) {
			rs.next();
			assertEquals("41.5 -8.25", rs.getString(1) + " " + rs.getString(2));
		}
		DatabaseHandler.myquery = "SELECT latitude FROM tabmor WHERE mornum='12'";
		assertEquals("41.5", a.db.getFieldData());
	}
}
