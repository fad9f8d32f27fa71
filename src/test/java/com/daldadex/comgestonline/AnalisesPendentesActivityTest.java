/*
 * Reuses the AnalisesActivityTest helpers to seed one open client document and one open supplier
 * document, open the Pendentes tile, and check each tab's row and total. Pending is total minus
 * paid: 100 − 40 = 60 for Ana, and 80 − 0 = 80 for Papelaria.
 */
package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pending-documents screen, its client and supplier tabs. */
@RunWith(RobolectricTestRunner.class)
public class AnalisesPendentesActivityTest {

	@Test
	public void a10PendentesDeClientesEFornecedores() throws Exception {
		MainScreenActivity m = AnalisesActivityTest.entra("a10_pendentes", "INSERT INTO tdc (TDC_COD,TDC_MOV,TDC_ACM,TDC_DAD) VALUES ('FT','V','1','DAD'),('FC','C','1','DAD')",
				"INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (9,'Ana')", "INSERT INTO tfo (FOR_COD,FOR_NOM) VALUES (3,'Papelaria')",
				"INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_MOV,DAD_TOT,DAD_PGO,DAD_PDO) VALUES "
						+ "('FT1','FT',1,9,'2025-01-02','V',100,40,'0'),('FC1','FC',1,3,'2025-01-02','C',80,0,'0')");
		PendentesActivity a = AnalisesActivityTest.abre(m, "Pendentes", PendentesActivity.class);
		// The client tab is the one selected when the screen opens.
		assertEquals("Pendentes por Cliente", a.getActionBar().getSelectedTab().getText());
		List<Map<String, String>> l = AnalisesActivityTest.linhas(a, null);
		assertEquals("Ana", AnalisesActivityTest.col(l, "descricao"));
		assertEquals("60", AnalisesActivityTest.total(a));

		AnalisesActivityTest.aba(a, "Pendentes ao Fornecedor");
		l = AnalisesActivityTest.linhas(a, null);
		assertEquals("Papelaria", AnalisesActivityTest.col(l, "descricao"));
		assertEquals("80", AnalisesActivityTest.total(a));
	}
}
