package com.daldadex.comgestonline;

import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

// Builds the SQL queries for supplier and customer totals and pending balances, and for the
// lists of sales order document types, runs them and fills in the status message.
public class SqlHandler {
    /**
     * Shared by every instance and only ever appended to, never cleared here; it must be set
     * before getTotalPendenteFor or getTotalPendenteCli run, and each of those calls adds to what
     * is already there.
     */
    public static StringBuilder sb;
    /**
     * Status text from the last call: "Dados Atualizados" only when the query ran and every handle
     * was closed, otherwise a connection or no-results message.
     */
    public String z;
    int size = 0;
    SqlConnectionClass connectionClass;
    PreparedStatement ps;
    ResultSet rs;

    /**
     * Returns the supplier name and purchase total for one document key as a flat list [name,
     * total, name, total, ...], or a single "ERRO" when no row is reported.
     */
    public List<String> getTotalDocCompra(String pchave) {
        Connection con = null;


        connectionClass = new SqlConnectionClass();

        con = connectionClass.CONN();

        List<String> list = new ArrayList<>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {

                // Values bound to the query placeholders, in order
                List<String> params = new ArrayList<>();

                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    // With SUM and no GROUP BY this always returns exactly one row, so the single
                    // "ERRO" case never happens here; when nothing matches, FOR_NOM comes back
                    // null (listed as "ERRO") and COALESCE turns the total into 0.
                    SqlConnectionClass.sqlquery = "SELECT FOR_NOM,COALESCE(ROUND(SUM(LIN_TOT),2),0) AS DAD_SUM FROM lin,tfo WHERE LIN_ENT=FOR_COD AND LIN_DAD=?";
                    params.add(pchave);
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT FOR_NOM,ROUND(SUM(LIN_TOT),2) AS DAD_SUM FROM lin,tfo WHERE LIN_ENT=FOR_COD AND LIN_DAD=? GROUP BY FOR_NOM,LIN_DAD";
                    params.add(pchave);
                }
                else if(LoginActivity.dbconnector.startsWith("sage")) {
                    // The key is sliced by position: characters 1-3 are the serial, 7-9 the
                    // document and 13-18 the number, so the same key is bound once per
                    // placeholder.
                    SqlConnectionClass.sqlquery = "SELECT OrganizationName AS FOR_NOM,ROUND(SUM(TotalAmount),2) AS DAD_SUM FROM Supplier,BuyTransactionDetails WHERE Supplier.SupplierID=BuyTransactionDetails.PartyID AND TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) GROUP BY Supplier.OrganizationName";
                    params.add(pchave);
                    params.add(pchave);
                    params.add(pchave);
                }
                else if(LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "SELECT nome AS FOR_NOM,ROUND(SUM(etotal),2) AS DAD_SUM FROM fo WHERE fostamp=? GROUP BY nome";
                    params.add(pchave);
                }
                else if(LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "SELECT nome AS FOR_NOM,ROUND(SUM(etotal),2) AS DAD_SUM FROM fo WHERE fostamp=? GROUP BY nome";
                    params.add(pchave);
                }
                else if (LoginActivity.dbconnector.startsWith("eticadata")) { //eticadata
                    // Slices the key at 1-7, 11-17 and 21-27. The total comes back as text with "
                    // €" appended, unlike the plain numbers from the other connectors.
                    SqlConnectionClass.sqlquery = "SELECT strFCDNome as FOR_NOM, CONCAT(CAST(ROUND((SUM(fltValorLiquido)),2) AS DECIMAL(10,2)),' €') AS DAD_SUM FROM Mov_Compra_Lin as Lin inner join Mov_Compra_Cab as Cab on Lin.strCodExercicio=Cab.strCodExercicio and Lin.strAbrevTpDoc=Cab.strAbrevTpDoc and Lin.intNumero=Cab.intNumero WHERE Lin.strCodExercicio=Substring(?,1,7) and Lin.strAbrevTpDoc=SUBSTRING(? ,11,7) and Lin.intNumero=SUBSTRING(?,21,7) group by Lin.strCodExercicio,Lin.strAbrevTpDoc,Lin.intNumero,Cab.strFCDNome";
                    params.add(pchave);
                    params.add(pchave);
                    params.add(pchave);
                }
                else if (LoginActivity.dbconnector.startsWith("primavera")) { //primavera
                    // The key is bound as is, with no wildcards added, so LIKE only widens the
                    // match if the key itself holds % or _.
                    SqlConnectionClass.sqlquery = "SELECT Nome as FOR_NOM, CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_SUM FROM CabecCompras where Id like ? ";
                    params.add(pchave);
                }
                else if (LoginActivity.dbconnector.startsWith("wintouch")) { //wintouch
                    // The total is the four tax bases plus the four VAT amounts, rounded to 2
                    // places; the key is sliced at the same offsets as eticadata.
                    SqlConnectionClass.sqlquery = "SELECT Nome as FOR_NOM, CAST(ROUND(base1+base2+base3+base4+iva1+iva2+iva3+iva4,2) AS DECIMAL(10,2)) AS DAD_SUM FROM wgcdoccab where Serie=SUBSTRING(?,1,7) and TipoDoc=SUBSTRING(?,11,7) and NumDoc=SUBSTRING(?,21,7) ";
                    params.add(pchave);
                    params.add(pchave);
                    params.add(pchave);
                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // Values are bound in list order, so each branch must add them in the same order
                // as its ? placeholders.
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }

                rs = ps.executeQuery();

                size = 0;
                // Peeks at the first row and steps back, so the loop below still reads it.
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }
                }
                else size = rs.getFetchSize();

                Log.e("Registos devolvidos:", String.valueOf(size));

                if (size == 0) { //size==0 Quer dizer que não obteve resultados para esta query
                    list.add("ERRO");
                }
                else {
                    // Null columns become "ERRO" so the list always keeps its name/total pairing.
                    while (rs.next()) {
                        list.add(rs.getString("FOR_NOM") != null ? rs.getString("FOR_NOM") : "ERRO");
                        list.add(rs.getString("DAD_SUM")!= null ? rs.getString("DAD_SUM"): "ERRO");
                    }
                }

                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";

            }
        } catch (Exception ex) {
            // Any failure, including one while reading rows, leaves the rows added so far in the
            // returned list.
            z = "Não foram devolvidos resultados";

        }

        return list;
    }

    /**
     * Returns the supplier's pending balance as [name, total] pairs and appends a letter-style
     * heading plus the column header to sb.
     */
    public List<String> getTotalPendenteFor(String pno) {

        Connection con = null;

        connectionClass = new SqlConnectionClass();

        con = connectionClass.CONN();

        List<String> list = new ArrayList<>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {

                    // Values bound to the query placeholders, in order
                    List<String> params = new ArrayList<>();

                    if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        // Like the purchase total, this aggregate has no GROUP BY and yields one
                        // row even for a supplier with nothing pending; the name then reads
                        // "ERRO".
                        SqlConnectionClass.sqlquery = "SELECT FOR_NOM,FOR_EML,ROUND(SUM(DAD_TOT-DAD_PGO),2) AS DAD_SUM FROM dad,tdc,tfo WHERE DAD_MOV='C' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' AND DAD_ENT=FOR_COD  order by DAD_DAT DESC";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT FOR_NOM,FOR_EML,ROUND(SUM(DAD_TOT-DAD_PGO),2) AS DAD_SUM FROM dad,tdc,tfo WHERE DAD_MOV='C' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' AND DAD_ENT=FOR_COD  GROUP BY FOR_COD,FOR_NOM,FOR_EML";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage")) {
                        SqlConnectionClass.sqlquery = "SELECT OrganizationName AS FOR_NOM, EmailAddress AS FOR_EML, ROUND(SUM(TotalPendingAmount),2) AS DAD_SUM FROM Supplier,SupplierLedgerAccount WHERE Supplier.SupplierID=SupplierLedgerAccount.PartyID and TotalPendingAmount<>0 and SupplierLedgerAccount.PartyID=? GROUP BY Supplier.OrganizationName,Supplier.EmailAddress";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // Pending is (credit - debit) minus the already settled (credit - debit);
                        // lines that net to 0 after rounding, negative amounts and receipted lines
                        // are left out.
                        SqlConnectionClass.sqlquery = "SELECT fc.nome AS FOR_NOM, email AS FOR_EML, Cast(ROUND(SUM((ecred-edeb)-(ecredf-edebf)),2) AS DECIMAL(15,2)) AS DAD_SUM FROM fl,fc WHERE fl.no=fc.no and ROUND((ecred-edeb)-(ecredf-edebf),2)<>0 and fc.no=?  and edeb>=0 and ecred>=0 and recibado=0 GROUP BY fc.nome,fl.email";
                        params.add(pno);
                    }

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }

                rs = ps.executeQuery();

                size = 0;
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }
                }
                else size = rs.getFetchSize();

                Log.e("Registos devolvidos:", String.valueOf(size));

                if (size == 0) { //size==0 Quer dizer que não obteve resultados para esta query
                    list.add("ERRO");
                }
                else {
                    while (rs.next()) {
                        list.add(rs.getString("FOR_NOM") != null ? rs.getString("FOR_NOM") : "ERRO");
                        list.add(rs.getString("DAD_SUM")!= null ? rs.getString("DAD_SUM"): "ERRO");
                        // One greeting, name and total block is written per row returned.
                        sb.append("Exmo.(s)");
                        sb.append("\n\n");
                        sb.append(rs.getString("FOR_NOM") != null ? rs.getString("FOR_NOM") : "ERRO");
                        sb.append("\n");
                        sb.append("\n");
                        sb.append("Total em divida:             ").append(rs.getString("DAD_SUM") != null ? rs.getString("DAD_SUM") : "ERRO").append("   Euros");
                    }
                    // The column header and dashed rule are written once, after all rows, and only
                    // when rows were reported.
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("DATA").append("                  ").append("DOCUMENTO").append("              ").append("TOTAL").append("            ").append("PAGO").append("       ").append("PENDENTE");
                    sb.append("\n");
                    sb.append("--------------------------------------------------------------------------------");

                }

                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";

            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }

        return list;
    }

    /**
     * Customer counterpart of getTotalPendenteFor: same list shape and the same text appended to
     * sb, read from the CLI_ columns.
     */
    public List<String> getTotalPendenteCli(String pno) {

        Connection con = null;

        connectionClass = new SqlConnectionClass();

        con = connectionClass.CONN();

        List<String> list = new ArrayList<>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {

                    // Values bound to the query placeholders, in order
                    List<String> params = new ArrayList<>();

                    if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        SqlConnectionClass.sqlquery = "SELECT CLI_NOM,CLI_EML,ROUND(SUM(DAD_TOT-DAD_PGO),2) AS DAD_SUM FROM dad,tdc,cli WHERE DAD_MOV='V' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' AND DAD_ENT=CLI_COD  order by DAD_DAT DESC";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT CLI_NOM,CLI_EML,ROUND(SUM(DAD_TOT-DAD_PGO),2) AS DAD_SUM FROM dad,tdc,cli WHERE DAD_MOV='V' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' AND DAD_ENT=CLI_COD  GROUP BY CLI_COD,CLI_NOM,CLI_EML";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage")) {
                        SqlConnectionClass.sqlquery = "SELECT OrganizationName AS CLI_NOM, EmailAddress AS CLI_EML, ROUND(SUM(TotalPendingAmount),2) AS DAD_SUM FROM Customer,CustomerLedgerAccount WHERE Customer.PartyID=CustomerLedgerAccount.PartyID and TotalPendingAmount<>0 and CustomerLedgerAccount.PartyID=? GROUP BY Customer.OrganizationName,EmailAddress";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // Customer balance is the mirror of the supplier one: (debit - credit)
                        // minus the settled (debit - credit).
                        SqlConnectionClass.sqlquery = "SELECT cc.nome AS CLI_NOM, email AS CLI_EML, Cast(ROUND(SUM((edeb-ecred)-(edebf-ecredf)),2) AS DECIMAL(15,2)) AS DAD_SUM FROM cl,cc WHERE cl.no=cc.no and ROUND((edeb-ecred)-(edebf-ecredf),2)<>0 and cc.no=?  and edeb>=0 and ecred>=0 and recibado=0 GROUP BY cc.nome,cl.email";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        // pno is bound twice, once for the name lookup and once for the entity
                        // filter. The email is always empty for this connector.
                        SqlConnectionClass.sqlquery = "SELECT (Select strNome from Tbl_Clientes where intCodigo=?) AS CLI_NOM, '' AS CLI_EML, Cast(ROUND(SUM(fltValorPendente*intsinal),2) AS DECIMAL(15,2)) AS DAD_SUM FROM Mov_Venda_Cab WHERE fltValorPendente<>0 and intCodEntidade=? and bitAnulado=0  GROUP BY intCodEntidade";
                        params.add(pno);
                        params.add(pno);
                    }

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }

                rs = ps.executeQuery();

                size = 0;
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }
                }
                else size = rs.getFetchSize();

                Log.e("Registos devolvidos:", String.valueOf(size));

                if (size == 0) { //size==0 Quer dizer que não obteve resultados para esta query
                    list.add("ERRO");
                }
                else {
                    while (rs.next()) {
                        list.add(rs.getString("CLI_NOM") != null ? rs.getString("CLI_NOM") : "ERRO");
                        list.add(rs.getString("DAD_SUM")!= null ? rs.getString("DAD_SUM"): "ERRO");
                        sb.append("Exmo.(s)");
                        sb.append("\n\n");
                        sb.append(rs.getString("CLI_NOM") != null ? rs.getString("CLI_NOM") : "ERRO");
                        sb.append("\n");
                        sb.append("\n");
                        sb.append("Total em divida:             ").append(rs.getString("DAD_SUM") != null ? rs.getString("DAD_SUM") : "ERRO").append("   Euros");
                    }
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("DATA").append("                  ").append("DOCUMENTO").append("              ").append("TOTAL").append("            ").append("PAGO").append("       ").append("PENDENTE");
                    sb.append("\n");
                    sb.append("--------------------------------------------------------------------------------");
                }

                rs.close();
                ps.close();
                con.close();

                z = "Dados Atualizados";

            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }

        return list;
    }

    public List<String> getDocumentosEnc(String parnome, String pano, String pven, String bearer) {


        Connection con = null;

        connectionClass = new SqlConnectionClass();

        con = connectionClass.CONN();

        List<String> list = new ArrayList<>();

        // Drops the salesman filter on dashboards other than "0" or when the third character of
        // Modulos is "0". Modulos must have at least 3 characters; this runs outside the try, so a
        // shorter value throws to the caller.
        if (!LoginActivity.pdashboard.equals("0") || LoginActivity.Modulos.substring(2, 3).equals("0"))
            pven = "%";

        // parnome must not be null; this call is outside the try.
        int ano = parnome.length();
        try {
            // An empty search becomes "%", so the patterns below become "%%%" and "%" and match
            // every customer.
            if (ano == 0)
                parnome = "%";

            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                // Values bound to the query placeholders, in order
                List<String> params = new ArrayList<>();

                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    // Binding order is salesman, name contains, tax number contains, then code as
                    // given. Code is matched with LIKE, so a % typed by the user still acts as a
                    // wildcard.
                    SqlConnectionClass.sqlquery = "SELECT DAD_TDC as tpdoc FROM dad,cli,tdc where CLI_VEN LIKE ? and (CLI_NOM LIKE ? or CLI_NCO LIKE ? or CLI_COD LIKE ?) AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' GROUP BY DAD_TDC";
                    params.add(pven);
                    params.add("%" + parnome + "%");
                    params.add("%" + parnome + "%");
                    params.add(parnome);
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT DAD_TDC as tpdoc FROM cli,tdc,enc where CLI_VEN LIKE ? and (CLI_NOM LIKE ? or CLI_NCO LIKE ? or CLI_COD LIKE ?) AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' GROUP BY DAD_TDC";
                        params.add(pven);
                        params.add("%" + parnome + "%");
                        params.add("%" + parnome + "%");
                        params.add(parnome);
                }
                else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "select DISTINCT(TransDocument) as tpdoc from SaleTransaction (nolock) inner join Documents (nolock) on SaleTransaction.TransDocument=Documents.TransDocumentID and TransactionNatureID=1060 WHERE SalesmanID LIKE ? and (PartyName LIKE ? or PartyFederalTaxID LIKE ? or PartyID LIKE ?)";
                    params.add(pven);
                    params.add("%" + parnome + "%");
                    params.add("%" + parnome + "%");
                    params.add(parnome);
                }
                else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "select rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) from bo group by rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20)";
                }
                else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    // Here only the name is a contains-match; the entity code and tax number are
                    // bound as given, in that placeholder order.
                    SqlConnectionClass.sqlquery = "SELECT strAbrevTpDoc as tpdoc FROM Mov_Encomenda_Cab where intCodVendedor LIKE ? and (strECVDNome LIKE ? or intCodEntidade LIKE ? or strECVDNumContrib LIKE ?) and bitAnulado=0 and bitquotation>=0 and strAbrevTpDoc in (SELECT strAbreviatura FROM Tbl_Tipos_Documentos where bitInactivo=0) group by strAbrevTpDoc ";
                    params.add(pven);
                    params.add("%" + parnome + "%");
                    params.add(parnome);
                    params.add(parnome);
                }
                else if (LoginActivity.dbconnector.startsWith("primavera")) {
                    SqlConnectionClass.sqlquery = "XXXENC";
                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }

                rs = ps.executeQuery();

                // Added before the rows so it always sits at index 0 as the "no filter" choice.
                list.add("Todos");

                while (rs.next()) {
                    list.add(rs.getString("tpdoc"));
                }

                rs.close();
                ps.close();
                con.close();

                z = "Dados Atualizados";
            }

        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }

        return list;
    }


}
