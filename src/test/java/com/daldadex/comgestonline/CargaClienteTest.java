/*
 * Drives the warehouse loading screen end to end against a seeded SQL Server database. Two
 * customers, each with one order line, are inserted into ts, bo and bi, and the screen is opened
 * from the separation tile's intent. A customer is picked, its lines are received, one article is
 * scanned, and the load is sent with a plate. The second test breaks the ERP login between the
 * scan and a second receive, then checks that the scanned line survives in the device table
 * tabmov. Every wait goes through TestErp.espera, since the lists and dialogs fill in
 * asynchronously.
 */
package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.daldadex.comgestonline.Armazem.ArmazemDocCargaClienteActivity;
import com.daldadex.comgestonline.Armazem.ArmazemTestes;

/**
 * Vehicle loading by customer, from the long press of the warehouse menu's separation tile (phc, SQL Server
 * stand-in): the customers with orders to load, the chosen customer's order lines received on the device, a line
 * checked by scanning its article, and the send with the plate (the loaded quantity onto bi.u_qttcrg, the plate onto
 * bo.matricula).
 */
@RunWith(RobolectricTestRunner.class)
public class CargaClienteTest {

	@Test
	public void recebeLinhasDoClienteEConfereArtigo() throws Exception {
		// Each test logs in with the "phc" connector on its own database name, x4_carga here, so
		// the two seeds stay apart.
		TestErp.entraSqlServer("phc", "x4_carga");
		// One order type (ndos 1) with two orders: B1 for customer 77 and B2 for customer 78, each
		// with a single line (A7 quantity 3 and A8 quantity 2).
		ArmazemTestes.sqlsrv("INSERT INTO ts (ndos, nmdos, preco2, bdempresas) VALUES (1, 'Encomenda de Cliente', 'Venda', 'CL')",
				"INSERT INTO bo (bostamp, ndos, no, nome) VALUES ('B1', 1, 77, 'Mercearia Sol'), ('B2', 1, 78, 'Casa Lima')",
				"INSERT INTO bi (bistamp, bostamp, ndos, no, ref, design, qtt, lordem) VALUES ('L1', 'B1', 1, 77, 'A7', 'Cadeira', 3, 1), ('L2', 'B2', 1, 78, 'A8', 'Mesa', 2, 1)");
		// Both preferences are set to "1", the ndos of the seeded order type; commit writes them
		// synchronously, before the activity reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefSepdocori", "1").putString("prefSepdocdest", "1").commit();

		// The true flag takes the tile's long-press intent, which must target the loading
		// activity; the activity is then built from that same intent.
		Intent i = ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), "Separa Enc.", true);
		assertEquals(ArmazemDocCargaClienteActivity.class.getName(), i.getComponent().getClassName());
		ArmazemDocCargaClienteActivity c = Robolectric.buildActivity(ArmazemDocCargaClienteActivity.class, i).setup().get();
		Spinner clientes = c.findViewById(R.id.listacli);
		// The customer spinner fills from the ERP asynchronously, so the test waits until it holds
		// more than one item before reading position 1.
		TestErp.espera(() -> clientes.getAdapter() != null && clientes.getAdapter().getCount() > 1);
		assertEquals("Casa Lima [78]", clientes.getAdapter().getItem(1).toString().trim());
		// setSelection only queues the selection callback; idling the main looper runs it, so the
		// chosen customer is in place before the lines are received.
		clientes.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();

		// Menu item opt1 receives the selected customer's lines; with customer 78 chosen only L2
		// comes back, hence a count of 1.
		shadowOf(c).clickMenuItem(R.id.opt1);
		ListView lv = c.findViewById(R.id.list);
		TestErp.espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		assertEquals(1, lv.getAdapter().getCount());
		((EditText) c.findViewById(R.id.inputCod)).setText("A8");
		// Typing A8 and pressing the button checks one unit against the line, so movqnt becomes 1
		// while qntenc stays at the ordered 2.00.
		c.findViewById(R.id.btnLanca).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Map<?, ?> linha = (Map<?, ?>) lv.getAdapter().getItem(0);
		assertEquals("A8 Mesa 1 2.00", linha.get("movref") + " " + linha.get("movdcr") + " " + linha.get("movqnt") + " " + linha.get("qntenc"));

		// The send button opens the plate dialog; after its positive button, the next dialog's
		// positive button must also be pressed before the send runs.
		c.findViewById(R.id.btnEnvia).performClick();
		AlertDialog placa = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) placa.findViewById(R.id.matricula)).setText("aa-12-bb");
		placa.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The send has finished once the latest dialog is titled Sincronização.
		TestErp.espera(() -> "Sincronização".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The loaded quantity 1 comes back cast as 1.000, and the plate is stored upper-cased, so
		// aa-12-bb becomes AA-12-BB.
		assertEquals("1.000 AA-12-BB", ArmazemTestes.valor("SELECT CAST(u_qttcrg AS VARCHAR(9))+' '+matricula FROM bi, bo WHERE bistamp='L2' AND bo.bostamp=bi.bostamp"));
	}

	/** The ERP connection lost before receiving the customer's lines again: the line checked stays, and the failure is told. */
	@Test
	public void receberSemLigacaoGuardaLinhaConferida() throws Exception {
		// Same seed as the first test, on its own database x4_semligacao.
		TestErp.entraSqlServer("phc", "x4_semligacao");
		ArmazemTestes.sqlsrv("INSERT INTO ts (ndos, nmdos, preco2, bdempresas) VALUES (1, 'Encomenda de Cliente', 'Venda', 'CL')",
				"INSERT INTO bo (bostamp, ndos, no, nome) VALUES ('B1', 1, 77, 'Mercearia Sol'), ('B2', 1, 78, 'Casa Lima')",
				"INSERT INTO bi (bistamp, bostamp, ndos, no, ref, design, qtt, lordem) VALUES ('L1', 'B1', 1, 77, 'A7', 'Cadeira', 3, 1), ('L2', 'B2', 1, 78, 'A8', 'Mesa', 2, 1)");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefSepdocori", "1").putString("prefSepdocdest", "1").commit();
		ArmazemDocCargaClienteActivity c = Robolectric.buildActivity(ArmazemDocCargaClienteActivity.class,
				ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), "Separa Enc.", true)).setup().get();
		Spinner clientes = c.findViewById(R.id.listacli);
		TestErp.espera(() -> clientes.getAdapter() != null && clientes.getAdapter().getCount() > 1);
		clientes.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(c).clickMenuItem(R.id.opt1);
		ListView lv = c.findViewById(R.id.list);
		TestErp.espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		((EditText) c.findViewById(R.id.inputCod)).setText("A8");
		c.findViewById(R.id.btnLanca).performClick();
		// Waits until the scan's progress dialog has been replaced, so the scan has finished
		// before the login breaks.
		TestErp.espera(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		LoginActivity.dbpass = "mudada"; // the ERP no longer accepts the login
		// The dialog showing now is kept, so the wait below can tell a new dialog from it.
		AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(c).clickMenuItem(R.id.opt1);
		// The second receive must end in a dialog of its own whose message is not the success
		// text.
		TestErp.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != antes && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertNotEquals("Sincronização Concluida com Sucesso.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// getstk runs whatever query the static myquery holds, so it is set first; the SC row for
		// A8 with quantity 1 is the scanned check still on the device.
		DatabaseHandler.myquery = "SELECT artigo||' '||quantidade FROM tabmov WHERE tipo='SC'";
		assertEquals("A8 1", DatabaseHandler.getInstance(c).getstk());
	}
}
