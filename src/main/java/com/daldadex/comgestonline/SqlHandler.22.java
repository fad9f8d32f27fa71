package com.daldadex.comgestonline;
import android.util.Log;
import com.daldadex.comgestonline.Armazem.ArmazemPickingActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SqlHandler {

    public String z;
    PreparedStatement ps;
    ResultSet rs;
    SqlConnectionClass connectionClass;

    public ArrayList<HashMap<String, String>> getStocksLoja(String artigo) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();

        try {
            if (con == null) { z = "Erro ao ligar ao SQL server";
            } else {
                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "select ART_REF,ART_QNT,CONCAT(CAST(ART_LOJ AS CHAR)) AS LOJAID,CONCAT(CAST(ART_LOJ AS CHAR),' - ',SUBSTR(loj.LOJ_DCR,1,20)) AS  ART_LOJ from exs,loj WHERE ART_LOJ=LOJ_COD AND ART_REF = '"+artigo+"' order by ART_LOJ";
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    connectionClass.sqlquery = "select ART_REF,ROUND(ART_QNT,1) AS ART_QNT,SUBSTRING(CAST(ART_LOJ AS CHAR),1,2) AS LOJAID,SUBSTRING(CAST(ART_LOJ AS CHAR),1,2)+' - '+SUBSTRING(loj.LOJ_DCR,1,20) AS  ART_LOJ from exs,loj WHERE ART_LOJ=LOJ_COD AND ART_REF = '"+artigo+"' order by ART_LOJ DESC";
                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                    connectionClass.sqlquery = "select Stock.ItemID AS ART_REF,Stock.WarehouseID AS LOJAID,ROUND(Sum(AvailableQty),1) AS ART_QNT,SUBSTRING(CAST(Stock.WareHouseID AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS  ART_LOJ from Stock,Warehouse WHERE Stock.WareHouseID=WareHouse.WareHouseID AND Stock.ItemID = '"+artigo+"' GROUP BY Stock.ItemID,Stock.WarehouseID,Warehouse.Description order by Stock.WareHouseID";
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "select ref AS ART_REF,SUBSTRING(CAST(armazem AS CHAR),1,3) as LOJAID,CAST(ROUND(Sum(stock),1) AS DECIMAL(10,2)) AS ART_QNT,SUBSTRING(CAST(armazem AS CHAR),1,3)+' - '+SUBSTRING(nome,1,20) AS  ART_LOJ from sa,sz where sa.armazem=sz.no AND ref = '"+artigo+"' GROUP BY ref,armazem,nome order by armazem";
                }

                Log.e("Query", connectionClass.sqlquery);
                ps = con.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();

                while (rs.next()) {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("pid", rs.getString("LOJAID"));
                    map.put("loja", rs.getString("ART_LOJ"));
                    map.put("qnt", rs.getString("ART_QNT"));

                    contactList.add(map);
                }
                rs.close();
                ps.close();
                z = "Dados Atualizados";
            }
        } catch (Exception e) { z = "Não foram devolvidos resultados"; }

        return contactList;
    }

    public String InsereLinhasMovSQL(String docid,String referencia,String serie,String lote,String validade,String origem,String destino,String quantidade,String tipomov,String operador,String doc) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) { z = "Erro ao ligar ao SQL server";}

            else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date today = new Date();
                String pickingTime = df.format(today);
                DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                Date today1 = new Date();
                String pickingTimeid = df1.format(today1);

                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    if (doc.toString().trim().startsWith("0")) {
                        connectionClass.sqlquery = "DECLARE @artigo CHAR(15) ; DECLARE @descricao CHAR(60); "
                                + " SELECT @artigo= ART_REF, @descricao= ART_DCR FROM ART WHERE ART_REF='"
                                + referencia + "' OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA='"
                                + referencia + "'); "
                                + " IF (@artigo is null) begin "
                                + " set @artigo = '" + referencia + "' " + " end; "
                                + "if (@descricao is null) begin "
                                + " set @descricao = 'ARTIGO INEXISTENTE' " + " end; "
                                + " INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave) "
                                + " VALUES(@artigo,@descricao,'" + lote + "','" + validade + "','" + origem
                                + "','" + destino + "','" + quantidade + "','" + tipomov + "',9,'" + operador
                                + "','" + pickingTime + "',newid()); " + " SET @artigo='*'; SET @descricao='*'; ";
                    } else {
                        String nlinha = String.format("%6s", doc);
                        connectionClass.sqlquery = "DECLARE @artigo CHAR(15) ; DECLARE @descricao CHAR(60); "
                                + " SELECT @artigo= ART_REF, @descricao= ART_DCR FROM ART WHERE ART_REF='"
                                + referencia + "' OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA='"
                                + referencia + "'); "
                                + " IF (@artigo is null) begin "
                                + " set @artigo = '" + referencia + "' " + " end; "
                                + "if (@descricao is null) begin "
                                + " set @descricao = 'ARTIGO INEXISTENTE' " + " end; "
                                + " INSERT INTO ficpdt(LIN_DCR,LIN_FUN,LIN_DAD,LIN_QNT, ART_REF, LIN_TAL, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO, LIN_LIN) "
                                + "\tVALUES(@descricao,'"
                                + LoginActivity.dbvendedor.trim()
                                + "','"
                                + doc
                                + "','"
                                + quantidade
                                + "', @artigo,'"
                                + referencia
                                + "','"
                                + lote
                                + "', '"
                                + quantidade
                                + "', '"
                                + pickingTimeid
                                + "', '"
                                + pickingTimeid
                                + "', '"
                                + doc
                                + "', '"
                                + nlinha
                                + "'+SUBSTRING(CAST((select COALESCE(max(lin_lin)+1,1) from ficpdt where lin_num='1') AS CHAR),1,4), '9', (select COALESCE(max(lin_lin)+1,1) from ficpdt where lin_num='"
                                + doc
                                + "')); "
                                + " INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave) "
                                + " VALUES(@artigo,@descricao,'" + lote + "','" + validade + "','" + origem
                                + "','" + destino + "','" + quantidade + "','" + tipomov + "',9,'" + operador
                                + "','" + pickingTime + "',newid()); " + " SET @artigo='*'; SET @descricao='*'; ";
                    }

                    // the stored procedure call replaces the query built above
                    connectionClass.sqlquery = "if (select count(*) as conta from armazem where CHAVE in ('"+origem+"'))=0" + "\n" +
                                               "SELECT 1 as valor"+"\n" +
                                               "else if (select count(*) as conta from armazem where CHAVE in ('"+destino+"'))=0"+"\n"+
                                               "SELECT 2 as valor"+"\n" +
                                               "else if (select count(*) as conta from armazemstk where local = '"+origem+"' and Quantidade<"+quantidade+" )=0"+"\n"+
                                               "SELECT 3 as valor"+"\n" +
                                               "else"+"\n"+
                                               "begin"+"\n"+
                                               "exec loja_pda_movimenta '" + docid + "','"+ serie + "','"+lote+"','"+validade+"','"+origem+"','"+destino+"',0,"+quantidade+","+LoginActivity.lojatrab +","+doc+",'"+referencia+"'" +
                                               "select 0 as valor" + "\n" +
                                               "end";

                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                }
                Log.e("Query", connectionClass.sqlquery);
                ps = con.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();

                while (rs.next()) {
                       z = rs.getString("valor");
                }
                rs.close();
                ps.close();
                con.close();
            }
        } catch (Exception e) { System.out.println(e); z = "Erro ao inserir dados no ERP";}
        return z;
    }

    public String InsereLinhasMovSQL2(String docid,String referencia,String serie,String lote,String validade,String origem,String destino,String quantidade,String tipomov,String operador,String doc) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) { z = "Erro ao ligar ao SQL server";}

            else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date today = new Date();
                String pickingTime = df.format(today);
                DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                Date today1 = new Date();
                String pickingTimeid = df1.format(today1);

                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    connectionClass.sqlquery = "exec loja_pda_armazem '"+ docid + "','"+referencia+"','"+ serie + "','"+lote+"','"+validade+"','"+origem+"','"+destino+"','"+quantidade+"','"+tipomov+"','"+operador+"','"+doc+"'";
                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                }
                Log.e("Query", connectionClass.sqlquery);
                ps = con.prepareStatement(connectionClass.sqlquery);
                ps.executeUpdate();

                ps.close();
                con.close();
                z = "OK";
            }
        } catch (Exception e) { System.out.println(e); z = "Não foram devolvidos resultados";}
        return z;
    }

    public String InsereLinhasPickingSQL(String identificador,String referencia,String quantidade,String codbar,String caixadestino,String lote,String validade,String custo,String referenciacaixa,String quantidadecaixa,String caixa) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) { z = "Erro ao ligar ao SQL server";}
            else {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date today = new Date();
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                String pickingTime = df.format(today);
                String cbareltarnativo="";
                if (ArmazemPickingActivity.piksede.startsWith("1")) {
                    cbareltarnativo="0";
                } else {
                    cbareltarnativo=LoginActivity.loja.trim();
                }

                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "INSERT INTO ficpdt(LIN_VAL,LIN_DCR,LIN_FUN,LIN_DAD,LIN_QNT, ART_REF, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO, LIN_LIN) \tSELECT '"+ validade + "',(select art.art_dcr from art where art.art_ref='"+ referencia + "' limit 1) ,'"+ LoginActivity.dbvendedor.trim()+ "','"+ identificador.replace(".","").replace(",","")+ "','"+ quantidade+ "', '"+referencia+"','"+ lote + "', '"+ quantidade+ "', '"+pickingTime+ "', '"+pickingTime+ "', '"+ identificador.replace(".","").replace(",","")+ "', COALESCE(max(lin_chv)+1,1), '9',COALESCE(max(lin_lin)+1,1) from ficpdt ";
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    connectionClass.sqlquery = "INSERT INTO ficpdt(LIN_CST,LIN_VAL,LIN_DCR,LIN_FUN,LIN_DAD,LIN_QNT, ART_REF, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO, LIN_LIN, LIN_LOJ, LIN_ALT,LIN_LOT) " +
                            "VALUES('" + custo+ "','" + validade + "',(select top 1 substring(art.art_dcr,1,59) from art left join cba on  art.art_ref=cba.art_ref where art.art_ref='"+ referencia+ "' or cba.art_cba='" + referencia + "') " +
                            ",'" + LoginActivity.dbvendedor.trim()+ "','" + identificador.replace(".","").replace(",","")	+ "','"+ quantidade+ "', '" +referencia+"','" +referencia+
                            "', '"+ quantidade+ "', '"+pickingTime+ "', '"+pickingTime+ "', '"+ identificador.replace(".","").replace(",","")+
                            "', (select COALESCE(max(lin_chv)+1,1) from ficpdt), '9'," +
                            "(select COALESCE(max(lin_lin)+1,1) from ficpdt where lin_num='"+identificador.replace(".","").replace(",","")+"'),'"+cbareltarnativo+"',0,'"+lote+"' )";

                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                  if (ArmazemPickingActivity.codarm.trim().length()!=0) {
                      connectionClass.sqlquery = "INSERT INTO Mega_Picking ([Imei],[PickingID],[Tipo],[Data],[Armazem],[Armazem2],[Caixa],[Referencia],[Descricao],[Cor],[Tam],[Lote],[CBarras],[Quantidade],[Stock],[Diferenca],[Processado],[DataProcessado],[Utilizador],[Dtalt],[QuantidadeCxa],[Validade]) VALUES "
                              + "('" + LoginActivity.meuimei + "','" + ArmazemPickingActivity.identificador + "','" + ArmazemPickingActivity.newdir + "',CAST(getdate() as DATE),'" + ArmazemPickingActivity.codarm + "','" + ArmazemPickingActivity.codarmdestino + "','" + caixa + "','" + referenciacaixa + "','','','','" + lote + "','" + referencia + "','" + quantidade + "',0,0,0,'1900-01-01','" + LoginActivity.dbvendedor + "',getdate(),'" + quantidadecaixa + "','" + validade + "')";
                  } else {
                      connectionClass.sqlquery = "XXX";
                  }
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                }

                ps = con.prepareStatement(connectionClass.sqlquery);
                ps.executeUpdate();

                ps.close();
                con.close();
                z = "OK";
                MainScreenActivity.success = 1;
            }
        } catch (Exception e) { System.out.println(e); z = "Erro ao inserir os dados na Base de dados"; MainScreenActivity.success = 0;}

        return z;
    }

    public String AlteraPVPSQL(String artigo,String pvpvenda) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) { z = "Erro ao ligar ao SQL server";
            } else {

                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date today = new Date();
                String pickingTime = df.format(today);

                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "UPDATE art SET art_ven='" + pvpvenda+ "',estado=9,dtalt='" + pickingTime+ "' WHERE art_ref='" +artigo+ "'; "+
                                               " UPDATE prc SET prc_prc='" + pvpvenda+ "',estado=9 WHERE art_ref='" +artigo+ "' and prc_loj=0 and prc_lin=0;";
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    connectionClass.sqlquery = "UPDATE art SET ART_VEN='" + pvpvenda+ "',estado=9,dtalt='" + pickingTime+ "' WHERE art_ref='" +artigo+ "'; "+
                                               " UPDATE prc SET prc_prc='" + pvpvenda+ "',estado=9 WHERE art_ref='" +artigo+ "' and prc_loj=0 and prc_lin=0; ";
                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                    connectionClass.sqlquery = "update Item set Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where ItemID='"+artigo+"'; "
                                            +"update ItemSellingprices set dtalt=cast(getdate() as date),hralt=CAST(CAST(CONVERT(VARCHAR(8), getdate(), 108) AS datetime) AS decimal(15,15)),TAXINCLUDEDPRICE='"+pvpvenda+"',UnitPrice=(select '"+pvpvenda+"'/(1+(taxrate/100)) from  TaxTable,taxablegrouprules,Item where Item.ItemID='"+artigo+"' and taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' and item.TaxableGroupID=TaxableGroupRules.TaxableGroupID) where ItemID='"+artigo+"' and PriceLineID='"+LoginActivity.dbprice+"' and SizeID=0";
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                }
                Log.e("Query", connectionClass.sqlquery);
                ps = con.prepareStatement(connectionClass.sqlquery);
                ps.executeUpdate();
                ps.close();
                con.close();
                z = "OK";
            }
        } catch (Exception e) { System.out.println(e); z = "Não foram devolvidos resultados";}
        return z;
    }

    public String AlteraDataLote(String artigo,String lotes,String data) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) { z = "Erro ao ligar ao SQL server";
            } else {

                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                    connectionClass.sqlquery = "UPDATE StockProperty SET ExpirationDate='"+data+"' , Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) "
                            + "where itemid='"+artigo+"' and PropertyValue1='"+lotes+"'; "
                            + "\nUPDATE TransactionPropDetails SET ExpirationDate='"+data+"' where itemid='"+artigo+"' and PropertyValue1='"+lotes+"';";
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                }

                Log.e("Query", connectionClass.sqlquery);
                ps = con.prepareStatement(connectionClass.sqlquery);
                ps.executeUpdate();
                ps.close();
                con.close();
                z = "OK";
            }
        } catch (Exception e) { System.out.println(e); z = "Não foram devolvidos resultados";}
        return z;
    }
}
