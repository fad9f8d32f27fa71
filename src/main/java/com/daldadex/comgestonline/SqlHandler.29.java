package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each public method opens its own connection, picks its SQL by the prefix of
 * LoginActivity.dbconnector, and reports its outcome in z rather than by throwing. ps and rs are
 * instance fields reused by every method, so one instance runs one query at a time.
 */
public class SqlHandler {
    /**
     * Status of the last call: "Erro ao ligar ao SQL server" when no connection was made, "Dados
     * Atualizados" or "OK" on success, and "Não foram devolvidos resultados" after any exception.
     */
    public String z;

    SqlConnectionClass connectionClass;

    ResultSet rs;
    PreparedStatement ps;

    /**
     * Binds in list order to 1-based placeholders, so the order of params.add calls must match the
     * order of "?" in the query. Every value is bound as a string, including those compared with
     * numeric code columns.
     */
    private void bindParams(List<String> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setString(i + 1, params.get(i));
        }
    }

    /**
     * Returns the "Cliente" labels ("name [code]"), or an empty list on any failure. Check z to
     * tell an empty result from an error. A null filt throws inside the try and ends in the catch.
     */
    public List<String> getClientesCrg(String filt, String docfiltro) {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        List<String> data = new ArrayList<String>();
        List<String> params = new ArrayList<String>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {

                // Name fields are wrapped in "%", while the code is passed unwrapped. For filt
                // "12" the values are "%12%", "%12%" and "12", so the code only matches exactly
                // unless filt itself holds wildcards.
                if (filt.length() > 0) {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        connectionClass.sqlquery = "SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ?"
                                + " OR CLI_NCO LIKE ?"
                                + " OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%" + filt + "%");
                        params.add("%" + filt + "%");
                        params.add(filt);
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ?"
                                + " OR CLI_NCO LIKE ?"
                                + " OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%" + filt + "%");
                        params.add("%" + filt + "%");
                        params.add(filt);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // For sage, only the name is searched, and inactive customers are excluded
                        // in both branches.
                        connectionClass.sqlquery = "SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,OrganizationName As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer where OrganizationName LIKE ?"
                                + " and ActiveParty=1 order by OrganizationName";
                        params.add("%" + filt + "%");
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // For phc, filt is ignored. Both branches run this same query keyed only
                        // on docfiltro, as the document series bound to bo.ndos.
                        connectionClass.sqlquery = "select rtrim(bo.nome)+' ['+CAST(bo.no as varchar(15))+']' as Cliente from bo inner join bi on bo.bostamp=bi.bostamp and bi.qtt>0 and bi.qtt<>bi.qtt2 and bi.qtt<>u_qttcrg and bo.ndos=? group by bo.no,bo.nome order by bo.no asc";
                        params.add(docfiltro);
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE ?"
                                + " or intCodigo LIKE ?"
                                + " or strNumContrib LIKE ?"
                                + " order by strNome ";
                        params.add("%" + filt + "%");
                        // For eticadata, only the name is wrapped in "%". Code and tax number are
                        // matched as typed.
                        params.add(filt);
                        params.add(filt);
                    }

                } else {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        connectionClass.sqlquery = "SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer WHERE ActiveParty=1 order by OrganizationName";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "select rtrim(bo.nome)+' ['+CAST(bo.no as varchar(15))+']' as Cliente from bo inner join bi on bo.bostamp=bi.bostamp and bi.qtt>0 and bi.qtt<>bi.qtt2 and bi.qtt<>u_qttcrg and bo.ndos=? group by bo.no,bo.nome order by bo.no asc";
                        params.add(docfiltro);
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";
                    }

                }

                // The branches leave one query per connector prefix. A prefix matching none keeps
                // whatever the shared query last held.
                ps = con.prepareStatement(connectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();
                while (rs.next()) {
                    // Only the "Cliente" label is read. The other selected columns are not used
                    // here.
                    data.add(rs.getString("Cliente"));
                }

                rs.close();
                ps.close();
                con.close();

                z = "Dados Atualizados";

            }

        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return data;

    }

    /**
     * Same contract as getClientesCrg, except that phc searches the ag table by name, number or
     * tax number instead of pending document lines.
     */
    public List<String> getClientesObrSep(String filt) {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        List<String> data = new ArrayList<String>();
        List<String> params = new ArrayList<String>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {

                if (filt.length() > 0) {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        connectionClass.sqlquery = "SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ?"
                                + " OR CLI_NCO LIKE ?"
                                + " OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%" + filt + "%");
                        params.add("%" + filt + "%");
                        params.add(filt);
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ?"
                                + " OR CLI_NCO LIKE ?"
                                + " OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%" + filt + "%");
                        params.add("%" + filt + "%");
                        params.add(filt);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,OrganizationName As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer where OrganizationName LIKE ?"
                                + " and ActiveParty=1 order by OrganizationName";
                        params.add("%" + filt + "%");
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM ag where nome LIKE ?"
                                + " or no LIKE ?"
                                + " or ncont LIKE ?"
                                + " order by nome ";
                        // The same order rule applies as for eticadata: the name is wrapped, the
                        // number and tax number are exact.
                        params.add("%" + filt + "%");
                        params.add(filt);
                        params.add(filt);
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE ?"
                                + " or intCodigo LIKE ?"
                                + " or strNumContrib LIKE ?"
                                + " order by strNome ";
                        params.add("%" + filt + "%");
                        params.add(filt);
                        params.add(filt);
                    }


                } else {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        connectionClass.sqlquery = "SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer WHERE ActiveParty=1 order by OrganizationName";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM ag order by nome";
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";
                    }

                }

                ps = con.prepareStatement(connectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();
                while (rs.next()) {
                    data.add(rs.getString("Cliente"));
                }

                rs.close();
                ps.close();
                con.close();

                z = "Dados Atualizados";

            }

        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return data;

    }

    /**
     * Returns distinct non-blank registrations from phc invoices of types 1 and 4 that are
     * unapproved, numbered, and still have lines with quantity not yet matched by num1.
     */
    public ArrayList<String> getMatriculas() {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        ArrayList<String> data = new ArrayList<String>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {


                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "";

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    connectionClass.sqlquery = "";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    // "with (nolock)" lets this read run without waiting on locks held by other
                    // writers.
                    connectionClass.sqlquery = "SELECT distinct ft.matricula FROM ft with (nolock) inner join fi with (nolock) on ft.ftstamp=fi.ftstamp where fi.qtt>0 and fi.ref<>'' and fi.qtt<>fi.num1 and ft.tipodoc in (1,4) and aprovado=0 and ft.fno>0 and len(rtrim(ft.matricula))!=0 order by ft.matricula";
                }
                Log.e("Query: ", connectionClass.sqlquery);

                ps = con.prepareStatement(connectionClass.sqlquery);
                rs = ps.executeQuery();
                while (rs.next()) {
                    data.add(rs.getString("matricula"));
                }

                rs.close();
                ps.close();
                con.close();

                z = "Dados Atualizados";

            }

        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return data;

    }

    public ArrayList<String> getUsersErp() {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        ArrayList<String> data = new ArrayList<String>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {


                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "";

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    connectionClass.sqlquery = "";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    connectionClass.sqlquery = "IF OBJECT_ID (N'Tabelaxxx', N'U') IS NOT NULL SELECT 1 AS existe ELSE SELECT 0 AS existe;";
                }
                Log.e("Query: ", connectionClass.sqlquery);

                ps = con.prepareStatement(connectionClass.sqlquery);
                rs = ps.executeQuery();
                while (rs.next()) {
                    data.add(rs.getString("username"));
                }

                rs.close();
                ps.close();
                con.close();

                z = "Dados Atualizados";

            }

        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return data;

    }

    /**
     * Returns z, so the caller gets "OK" or an error text rather than a row count.
     */
    public String InsereLinhasInvSQL() {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        // Creates the inventory table when missing, then runs the pending query
        String sqlquery = "IF OBJECT_ID('dbo.sx_inventarios', 'U') IS NULL \n" +
                "begin\n" +
                "  CREATE TABLE [dbo].[sx_inventarios](\n" +
                "[ProductCategory] [nvarchar](25) NOT NULL DEFAULT (''),\n" +
                "[ItemID] [nvarchar](25) NOT NULL DEFAULT (''),\n" +
                "[Description] [nvarchar](150) NOT NULL DEFAULT (''),\n" +
                "[Barcode] [nvarchar](25) NOT NULL DEFAULT (''),\n" +
                "[PhysicalQty] decimal(10,2) NOT NULL DEFAULT (0),\n" +
                "[UnitOfMeasure] [nvarchar](10) NOT NULL DEFAULT ('UNI'),\n" +
                "[WarehouseID] [int] NOT NULL DEFAULT (0),\n" +
                "[DtAlt] [datetime] NOT NULL DEFAULT (CAST(getdate() as date)),\n" +
                "[PCM] [float] NOT NULL DEFAULT ((0)),\n" +
                "[PCU] [float] NOT NULL DEFAULT ((0)),\n" +
                "[PCM_StockValue] [float] NOT NULL DEFAULT ((0)),\n" +
                "[PCU_StockValue] [float] NOT NULL DEFAULT ((0)),\n" +
                "[ColorID] [int] NOT NULL DEFAULT (0),\n" +
                "[SizeID] [int] NOT NULL DEFAULT (0),\n" +
                "[LoteID] [nvarchar](25) NULL DEFAULT ('0'),\n" +
                "[Validade] [date] NULL DEFAULT ('1900-01-01'),\n" +
                "[CountedQty] [decimal](10,2) NOT NULL DEFAULT (0),\n" +
                "[PickingID] [float] NULL DEFAULT (0),\n" +
                "[TerminalID] [nvarchar](25) NULL DEFAULT ('0'),\n" +
                ")\n" +
                "end\n";

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {

                // sqlquery is read through the class, so it is the shared static query. Every
                // getXxx method in this class overwrites it, so the statement to append must be
                // set right before this call.
                String sqlquery1 = SqlConnectionClass.sqlquery;
                // The appended statement follows "end\n", so it runs whether or not the table was
                // just created, in the same batch.
                sqlquery+= sqlquery1;
                Log.e("Query", sqlquery);

                ps = con.prepareStatement(sqlquery);
                ps.executeUpdate();
                ps.close();
                con.close();

                z = "OK";
            }

        } catch (Exception ex) {
            System.out.println(ex);
            z = "Não foram devolvidos resultados";
        }

        return z;

    }

    /**
     * ArtigosValidos is a comma-separated list of codes. The result lists each code found neither
     * as a POS id, nor as a barcode or id of an item without colors, as ",A,B". It is "" when all
     * codes are known.
     */
    public String getCBAInvalidos(String ArtigosValidos) {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        String artsinal = "";
        List<String> params = new ArrayList<String>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {


                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    // The same list is bound once as the STRING_SPLIT argument and is also
                    // inspected as raw text below to decide whether the color/size union is added.
                    params.add(ArtigosValidos);
                    // The dash-dash line is a SQL comment that ends at its "\n"; removing that
                    // newline would comment out the live WHERE clause that follows.
                    connectionClass.sqlquery = "select value from ( SELECT value FROM STRING_SPLIT(?, ',')) as a\n" +
                            " --where value not in (select POSIdentity.POSItemID from POSIdentity with (NOLOCK)) and value not in (select Item.BarCode from Item with (NOLOCK))\n" +
                            " where value not in (select POSIdentity.POSItemID from POSIdentity with (NOLOCK) \n" +
                            " union all select Item.BarCode from Item with (NOLOCK) where itemid not in (select itemid from ItemColor)\n" +
                            " union all select ItemID from Item with (NOLOCK) where itemid not in (select itemid from ItemColor)\n "+
                            ((ArtigosValidos.contains("'2")||ArtigosValidos.contains("'0")||ArtigosValidos.contains(",2")||ArtigosValidos.contains(",0"))?" union all select CASE WHEN len(value)=14 and len(Barcode)=7 THEN CONCAT('0',Barcode,FORMAT(ItemColor.ColorID,'000'),FORMAT(ItemSize.SizeID,'000')) \n" +
                            " WHEN len(value)=14 and len(Barcode)=8 THEN CONCAT(Barcode,FORMAT(ItemColor.ColorID,'000'),FORMAT(ItemSize.SizeID,'000')) ELSE '' END \n" +
                            " from Item with (NOLOCK) inner join ItemColor with (NOLOCK) on Item.ItemID=ItemColor.ItemID inner join ItemSize with (NOLOCK) on Item.ItemID=ItemSize.ItemID\n":"")+
                            ")";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";

                }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    connectionClass.sqlquery = "XXX";

                }
                Log.e("Query Cba.:",connectionClass.sqlquery);

                ps = con.prepareStatement(connectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();

                while (rs.next()) {
                    // Each value is prefixed with a comma, so a non-empty result always starts
                    // with ",".
                    artsinal += "," + rs.getString("value");
                }

                rs.close();
                ps.close();
                con.close();

                z = "Dados Atualizados";

            }

        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
            Log.e("Vend.", "Erro");
        }

        return artsinal;
    }

    /**
     * CaixasValidas is a comma-separated list of box codes. The result holds the codes missing
     * from MEGA_Mapa_armazem_caixa, each prefixed with ",".
     */
    public String getCaixasInvalidas(String CaixasValidas) {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        String artsinal = "";
        List<String> params = new ArrayList<String>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {


                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    params.add(CaixasValidas);
                    // If that table does not exist, the query returns the single value "Erro na
                    // tabela de Caixas", so the caller receives ",Erro na tabela de Caixas"
                    // instead of box codes.
                    connectionClass.sqlquery = "IF EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='MEGA_Mapa_armazem_caixa') \n" +
                            "select value from ( SELECT value FROM STRING_SPLIT(?, ',')) as a where value not in (select code from MEGA_Mapa_armazem_caixa with (NOLOCK)) \n" +
                            "ELSE \n"+
                            "select 'Erro na tabela de Caixas' as value";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";

                }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    connectionClass.sqlquery = "XXX";

                }

                ps = con.prepareStatement(connectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();

                while (rs.next()) {
                    artsinal += "," + rs.getString("value");
                }

                rs.close();
                ps.close();
                con.close();

                z = "Dados Atualizados";

            }

        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
            Log.e("Vend.", "Erro");
        }

        return artsinal;
    }

        /**
         * Returns ",id" entries for items on the given document whose stock row in the outgoing
         * warehouse, for the same color and size, has PhysicalQty below zero. An item appears once
         * per matching detail line.
         */
        public String getArtigosNegativos(String documento) {

            connectionClass = new SqlConnectionClass();
            Connection con = connectionClass.CONN();

            String artinv = "";
            List<String> params = new ArrayList<String>();

            try {
                if (con == null) {
                    z = "Erro ao ligar ao SQL server";
                } else {


                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        connectionClass.sqlquery = "XXX";

                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // documento must be written as "TransSerial/TransDocument/TransDocNumber",
                        // for example "A/FT/123", to equal the CONCAT on the server.
                        connectionClass.sqlquery = "select det.ItemID as ItemID from stocktransactiondetails as det WITH (NOLOCK)\n" +
                                "inner join stock WITH (NOLOCK) on det.itemid=stock.itemid and det.ColorID=stock.colorid and det.SizeID=stock.SizeID and det.WarehouseOutgoing=stock.WarehouseID\n" +
                                "where CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber)=? and PhysicalQty<0";
                        params.add(documento);
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "XXX";

                    }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "XXX";

                    }
                    Log.e("Query Cba.:",connectionClass.sqlquery);

                    ps = con.prepareStatement(connectionClass.sqlquery);
                    bindParams(params);
                    rs = ps.executeQuery();

                    while (rs.next()) {
                        artinv += "," + rs.getString("ItemID");
                    }

                    rs.close();
                    ps.close();
                    con.close();

                    z = "Dados Atualizados";

                }

            } catch (Exception ex) {
                z = "Não foram devolvidos resultados";
                Log.e("Artigos Invalidos. ", "Erro");
            }

            return artinv;
        }

    }
