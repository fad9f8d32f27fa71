package com.daldadex.comgestonline;

import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each method opens its own connection and picks the SQL by the prefix of
 * LoginActivity.dbconnector. It writes that SQL to the shared static SqlConnectionClass.sqlquery
 * and reports its outcome in z. ps, rs and connectionClass are instance fields reused by every
 * call, so one instance must serve only one call at a time.
 */
public class SqlHandler {
    PreparedStatement ps;
    ResultSet rs;
    /**
     * Status text of the last call: connection failure, success, or the no-results message for any
     * exception.
     */
    public String z;
    SqlConnectionClass connectionClass;

    /**
     * Returns document IDs for the current connector; tiposaftdestino is bound only for sage and
     * phc. On a null connection or any exception, z holds an error text and the list keeps the
     * rows read before the failure, possibly none. A null serietrdocumento fails this way for
     * sage.
     */
    public List<String>getListDocTRDocumento(String tiposaftdestino,String serietrdocumento) {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                z = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                // MySQL joins strings with CONCAT, while the 3bcsql branch targets SQL Server,
                // where '+' joins them. ID keeps the first 2 code characters and 20 description
                // characters, e.g. code "GTR" with "Guia de transporte" gives "GT - Guia de
                // transporte".
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    SqlConnectionClass.sqlquery="select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20)) as ID from tdc where tdc_mov='A' and tdc_stk='E' and tdc_dad='DAD'";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                    SqlConnectionClass.sqlquery="select SUBSTRING(tdc_cod,1,2)+' - '+SUBSTRING(tdc_dcr,1,20) as ID from tdc where tdc_mov='A' and tdc_stk='N'";
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    // Each row reads "serial | document [number] - party (pending)". Pending is
                    // Quantity minus DestinationQuantity minus CountedQuantity over lines other
                    // than PENVIO, grouped by CountedQuantity and then summed. For example, lines
                    // of 10 and 4 with 6 and 0 already moved and nothing counted give "(8)".
                    // Without a customer, the party part shows outgoing->receiving warehouse plus
                    // the receiving warehouse description. Listed documents must be under 365 days
                    // old, not converted, with status not 1 and comments not starting with "Ok",
                    // and must have at least one line whose remaining quantity, rounded to 6
                    // places, is non-zero.
                    SqlConnectionClass.sqlquery="SELECT StockTransaction.TransSerial+' | '+StockTransaction.TransDocument+' ['+CAST(StockTransaction.TransDocNumber as varchar(10))+'] - '" +
                            "+CASE WHEN Customer.OrganizationName is null THEN CONCAT(StockTransaction.WarehouseOutgoing,'->',StockTransaction.WarehouseReceipt,' ',(select warehouse.description from warehouse where warehouse.WarehouseID=StockTransaction.WarehouseReceipt)) " +
                            "ELSE Customer.OrganizationName END+' ('+(\n" +
                            "select CAST(sum(TRY_CONVERT(decimal, qnt)) as varchar(10)) from (select \n" +
                            "sum(det.Quantity)-sum(det.DestinationQuantity)-det.CountedQuantity as qnt \n" +
                            "from StockTransactionDetails as det where det.TransSerial=StockTransaction.TransSerial and det.TransDocNumber=StockTransaction.TransDocNumber \n" +
                            "and det.TransDocument=StockTransaction.TransDocument AND det.ItemID!='PENVIO' group by det.CountedQuantity ) as q )+')'" +
                            " as ID \n" +
                            "from StockTransaction inner join StockTransactionDetails on StockTransactionDetails.TransSerial=StockTransaction.TransSerial and " +
                            "StockTransactionDetails.TransDocNumber=StockTransaction.TransDocNumber \n" +
                            "and StockTransactionDetails.TransDocument=StockTransaction.TransDocument " +
                            "left join Customer on  StockTransaction.PartyID=Customer.PartyID " +
                            "WHERE StockTransaction.TransSerial "+(serietrdocumento.length()!=0?"in (?)":" like '%%'")+" \n" +
                            "and StockTransaction.TransDocument in (?) and StockTransaction.TransStatus!=1 and StockTransaction.TransactionConverted=0 AND Substring(StockTransaction.Comments,1,2) != 'Ok' AND ROUND(StockTransactionDetails.[Quantity] - StockTransactionDetails.[DestinationQuantity],6) <> 0 \n" +
                            "and (StockTransaction.TransDocument='ENL' OR (StockTransaction.PartyID!=0 and StockTransaction.PartyTypeCode=0)) AND StockTransaction.CreateDate>getdate()-365 group by StockTransaction.TransSerial,StockTransaction.TransDocument,StockTransaction.TransDocNumber,Customer.OrganizationName,StockTransaction.WarehouseOutgoing,StockTransaction.WarehouseReceipt order by StockTransaction.TransDocument,StockTransaction.TransDocNumber ASC";
                    // The serial placeholder exists only when serietrdocumento is non-empty.
                    // Otherwise the query uses like '%%' and has one placeholder, so the serial
                    // must be added before the document type to keep positions aligned. "in (?)"
                    // binds one value, so a comma-separated list is compared as a single string.
                    if(serietrdocumento.length()!=0){
                        params.add(serietrdocumento);
                    }
                    params.add(tiposaftdestino);
                }else if(LoginActivity.dbconnector.startsWith("phc")){
                    // ndos is matched with LIKE, so the caller may pass a pattern such as "%" for
                    // all types or an exact number. The text after -- is an SQL comment and not
                    // part of the filter. char(3) pads short numbers, so ndos 5 gives "5   -
                    // name".
                    SqlConnectionClass.sqlquery="select CAST(ndos as char(3))+' - '+SUBSTRING(nmdos,1,30) as ID,ndos,nmdos,nmdosa,preco2,qtt1,qtt2,qprecocusto,usaiva,producao,tiposaft,idserie,stocks,bdempresas,cmstocks,cm2stocks,rescli,resfor from ts where ndos like ? order by nmdos --where bdempresas='CL'";
                    params.add(tiposaftdestino);
                }
                Log.e("Query: ",SqlConnectionClass.sqlquery);
                // JDBC numbers placeholders from 1, hence i+1. params must follow the order of the
                // ? marks in the chosen query.
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                // ArrayDocumentos is reset on every call although this method never fills it, so
                // callers see it empty afterwards.
                MainScreenActivity.ArrayDocumentos = new ArrayList<>();
                while (rs.next()) {
                    results.add(rs.getString("ID"));
                }
                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
        }catch(Exception e){
            z="Não foram devolvidos resultados";
        }
        return results;
    }

    public List<String>getListDocSeparacao(String tiposaftdestino) {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                z = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    SqlConnectionClass.sqlquery="select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20)) as ID from tdc where tdc_mov='A' and tdc_stk='E' and tdc_dad='DAD'";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                    SqlConnectionClass.sqlquery="select SUBSTRING(tdc_cod,1,2)+' - '+SUBSTRING(tdc_dcr,1,20) as ID from tdc where tdc_mov='A' and tdc_stk='N'";
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(Documents.TransDocumentID,1,3)+' - '+SUBSTRING(DocumentsName.Description,1,20) as ID," +
                            "Documents.TransDocumentID,DocumentsName.Description,TransactionNatureID,OperationID,StockBehavior,DefaultPrice FROM Documents " +
                            "inner join DocumentsName on Documents.TransDocumentID=DocumentsName.TransDocumentID and DocumentsName.LanguageID='PTG' where transdoctype=2 and stockbehavior in (0,5,6)" +
                            " and Operationid in (1,108,106,114,101,113) order by Description";
                }else if(LoginActivity.dbconnector.startsWith("phc")){
                    SqlConnectionClass.sqlquery="select CAST(ndos as char(3))+' - '+SUBSTRING(nmdos,1,30) as ID,ndos,nmdos,nmdosa,preco2,qtt1,qtt2,qprecocusto,usaiva,producao,tiposaft,idserie," +
                            "stocks,bdempresas,cmstocks,cm2stocks,rescli,resfor from ts where ndos like ? order by nmdos --where bdempresas='CL'";
                    params.add(tiposaftdestino);
                }
                Log.e("Query: ",SqlConnectionClass.sqlquery);
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                // Cleared before reading so it holds only this query's rows. It is filled for phc
                // only, one map per row in the same order as results, and stays empty for other
                // connectors.
                MainScreenActivity.ArrayDocumentos = new ArrayList<>();
                while (rs.next()) {
                    results.add(rs.getString("ID"));
                    if(LoginActivity.dbconnector.startsWith("phc")){
                        HashMap<String,String> aList=new HashMap<>();
                        aList.put("ID",rs.getString("ID"));
                        aList.put("TIPO",rs.getString("preco2"));
                        aList.put("STOCKS",rs.getString("stocks"));
                        aList.put("ENTIDADES",rs.getString("bdempresas"));
                        aList.put("SAISTOCKS",rs.getString("cmstocks"));
                        aList.put("ENTSTOCKS",rs.getString("cm2stocks"));
                        aList.put("RESCLI",rs.getString("rescli"));
                        aList.put("RESFOR",rs.getString("resfor"));
                        // A missing SAF-T type is stored as "--", so SAFT is never null; the other
                        // keys may hold null. TIPO carries preco2.
                        aList.put("SAFT",rs.getString("tiposaft")!=null?rs.getString("tiposaft"):"--");
                        MainScreenActivity.ArrayDocumentos.add(aList);
                    }
                }
                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
        }catch(Exception e){
            z="Não foram devolvidos resultados";
        }
        return results;
    }

    public List<String>getListDocProducao() {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                z = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    SqlConnectionClass.sqlquery="select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20)) as ID from tdc where tdc_mov='A' and tdc_stk='E' and tdc_dad='DAD'";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                    SqlConnectionClass.sqlquery="select SUBSTRING(tdc_cod,1,2)+' - '+SUBSTRING(tdc_dcr,1,20) as ID from tdc where tdc_mov='A' and tdc_stk='N'";
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(Documents.TransDocumentID,1,3)+' - '+SUBSTRING(DocumentsName.Description,1,20) as ID," +
                            "Documents.TransDocumentID,DocumentsName.Description,TransactionNatureID,OperationID,StockBehavior,DefaultPrice FROM Documents " +
                            "inner join DocumentsName on Documents.TransDocumentID=DocumentsName.TransDocumentID and DocumentsName.LanguageID='PTG' where transdoctype=2 and stockbehavior in (0,5,6)" +
                            " and Operationid in (1,108,106,114,101,113) order by Description";
                }else if(LoginActivity.dbconnector.startsWith("phc")){
                    // rtrim strips the char(4) padding, so ndos 12 gives "[12] - name". The
                    // production type binds to the first placeholder and the transformation type
                    // to the second.
                    SqlConnectionClass.sqlquery="select '['+rtrim(CAST(ndos as char(4)))+'] - '+SUBSTRING(nmdos,1,30) as ID,ndos,nmdos,nmdosa,preco2,qtt1,qtt2,qprecocusto,usaiva,producao," +
                            "tiposaft,idserie,stocks,bdempresas,cmstocks,cm2stocks,rescli,resfor from ts where ndos like ? or ndos like ? order by nmdos --where bdempresas='CL'";
                    params.add(String.valueOf(MainScreenActivity.docproducao));
                    params.add(String.valueOf(MainScreenActivity.doctransformacao));
                }else if(LoginActivity.dbconnector.startsWith("primavera")){
                    // Returns one fixed row without reading any table.
                    SqlConnectionClass.sqlquery="select '['+rtrim(CAST('1' as char(4)))+'] - '+'Ordem de Produção' as ID";
                }
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                while (rs.next()) {
                    Log.e("ID-----",rs.getString("ID"));
                    results.add(rs.getString("ID"));
                }
                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
        }catch(Exception e){
            z="Não foram devolvidos resultados";
        }
        return results;
    }

    /**
     * Returns warehouse labels from column LOJ_COD. Only phc filters by allowedwarehouse, through
     * LIKE, so "%" lists all. Other connectors ignore it, and 3bc lists only rows with loj_pri=1.
     */
    public List<String>getArmazemOri(String allowedwarehouse) {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                z = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    // The alias LOJ_COD replaces the raw code in the result. The label keeps the
                    // first 2 code characters followed by two spaces before the dash.
                    SqlConnectionClass.sqlquery="SELECT CONCAT(SUBSTRING(LOJ_COD,1,2),'  - ',SUBSTRING(LOJ_DCR,1,20)) as LOJ_COD,LOJ_DCR FROM loj where loj_pri=1 order by LOJ_COD";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(convert(varchar, LOJ_COD ),1,2)+'  - '+SUBSTRING(LOJ_DCR,1,20) as LOJ_COD,LOJ_DCR FROM loj where loj_pri=1 order by LOJ_COD";
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    // CAST to CHAR without a length pads the ID, and SUBSTRING keeps 3 characters.
                    // ID 7 gives "7   - Description", and ID 1234 is cut to "123".
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(CAST(WarehouseID AS CHAR),1,3)+' - '+SUBSTRING(Description,1,25)  as LOJ_COD,Description as LOJ_DCR FROM Warehouse order by WarehouseID";
                }
                else if(LoginActivity.dbconnector.startsWith("phc")){
                    SqlConnectionClass.sqlquery="select CAST(no as char(3))+' - '+SUBSTRING(nome,1,20) as LOJ_COD,no,nome from sz where no like ? " +
                            "order by no";
                    params.add(allowedwarehouse);
                }
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                while (rs.next()) {
                    results.add(rs.getString("LOJ_COD"));
                }
                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
        }catch(Exception e){
            z="Não foram devolvidos resultados";
        }
        return results;
    }

    /**
     * Runs the same queries as getArmazemOri; the two lists differ only when callers pass
     * different allowedwarehouse values.
     */
    public List<String>getArmazemDest(String allowedwarehouse) {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                z = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    SqlConnectionClass.sqlquery="SELECT CONCAT(SUBSTRING(LOJ_COD,1,2),'  - ',SUBSTRING(LOJ_DCR,1,20)) as LOJ_COD,LOJ_DCR FROM loj where loj_pri=1 order by LOJ_COD";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(convert(varchar, LOJ_COD ),1,2)+'  - '+SUBSTRING(LOJ_DCR,1,20) as LOJ_COD,LOJ_DCR FROM loj where loj_pri=1 order by LOJ_COD";
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(CAST(WarehouseID AS CHAR),1,3)+' - '+SUBSTRING(Description,1,25)  as LOJ_COD,Description as LOJ_DCR FROM Warehouse order by WarehouseID";
                }
                else if(LoginActivity.dbconnector.startsWith("phc")){
                    SqlConnectionClass.sqlquery="select CAST(no as char(3))+' - '+SUBSTRING(nome,1,20) as LOJ_COD,no,nome from sz where no like ? " +
                            "order by no";
                    params.add(allowedwarehouse);
                }
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                while (rs.next()) {
                    results.add(rs.getString("LOJ_COD"));
                }
                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
        }catch(Exception e){
            z="Não foram devolvidos resultados";
        }
        return results;
    }

    /**
     * Returns "name [code]" strings from column Cliente. With a non-empty filtro, names match
     * anywhere in the text. For 3bc and eticadata the code must equal filtro exactly, since no %
     * is added. phc ignores filtro and lists customers of docselecionado. A null filtro throws,
     * and the catch then leaves the list empty.
     */
    public List<String>getClientesSep(String filtro,String docselecionado) {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                z = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                if(filtro.length()>0){
                    if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        SqlConnectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ? OR CLI_NCO LIKE ? OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%"+filtro+"%");
                        params.add("%"+filtro+"%");
                        // The code is bound without wildcards, so it matches only whole codes.
                        params.add(filtro);
                    }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                        SqlConnectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ? OR CLI_NCO LIKE ? OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%"+filtro+"%");
                        params.add("%"+filtro+"%");
                        params.add(filtro);
                    }else if(LoginActivity.dbconnector.startsWith("sage")){
                        // sage searches the name only and lists active customers only; CustomerID
                        // 42 shows as "name [42]".
                        SqlConnectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,OrganizationName As CLI_NOM," +
                                "FederalTaxID AS CLI_CON FROM Customer where OrganizationName LIKE ? and ActiveParty=1 order by OrganizationName";
                        params.add("%"+filtro+"%");
                    }else if(LoginActivity.dbconnector.startsWith("phc")){
                        // Lists customers that have open (fechada=0), non-cancelled (anulado=0)
                        // documents of type docselecionado with lines where qtt>0 and qtt differs
                        // from qtt2. Grouping yields one row per customer, and both filter
                        // branches run this same query.
                        SqlConnectionClass.sqlquery="select rtrim(bo.nome)+' ['+CAST(bo.no as varchar(15))+']' as Cliente from bo " +
                                "inner join bo2 on bo.bostamp=bo2.bo2stamp inner join bi on bo.bostamp=bi.bostamp and bi.qtt>0 and bi.qtt<>bi.qtt2 and bo.fechada=0 " +
                                "and bo2.anulado=0 and bo.ndos=? group by bo.no,bo.nome order by bo.no asc";
                        params.add(docselecionado);
                    }else if(LoginActivity.dbconnector.startsWith("eticadata")){
                        // The name matches partially, while the code and tax number must match
                        // whole.
                        SqlConnectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE ? or intCodigo LIKE ? or strNumContrib LIKE ? order by strNome ";
                        params.add("%"+filtro+"%");
                        params.add(filtro);
                        params.add(filtro);
                    }
                } else {
                    if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        SqlConnectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                        SqlConnectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }else if(LoginActivity.dbconnector.startsWith("sage")){
                        SqlConnectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM," +
                                "FederalTaxID AS CLI_CON FROM Customer where ActiveParty=1 order by OrganizationName";
                    }else if(LoginActivity.dbconnector.startsWith("phc")){
                        SqlConnectionClass.sqlquery="select rtrim(bo.nome)+' ['+CAST(bo.no as varchar(15))+']' as Cliente from bo " +
                                "inner join bo2 on bo.bostamp=bo2.bo2stamp inner join bi on bo.bostamp=bi.bostamp and bi.qtt>0 and bi.qtt<>bi.qtt2 and bo.fechada=0 " +
                                "and bo2.anulado=0 and bo.ndos=? group by bo.no,bo.nome order by bo.no asc";
                        params.add(docselecionado);
                    }else if(LoginActivity.dbconnector.startsWith("eticadata")){
                        SqlConnectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";
                    }
                }
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                while (rs.next()) {
                    results.add(rs.getString("Cliente"));
                }
                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
        }catch(Exception e){
            z="Não foram devolvidos resultados";
        }
        return results;
        }

}
