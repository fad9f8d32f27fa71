package com.daldadex.comgestonline;
import android.util.Log;

import com.daldadex.comgestonline.Armazem.ArmazemActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class SqlHandler {

    SqlConnectionClass connectionClass;
    int size = 0;

    PreparedStatement ps;
    ResultSet rs;
    public String z;

    public ArrayList<HashMap<String, String>> getDetalhesComEnc(String tipo, String enc, int rename, String caixamin) {
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        try {
            if (connection == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                enc = enc.replaceAll("'", "''");

                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    Log.d("Filtros", MainScreenActivity.docsatenc + "##" + MainScreenActivity.sersatenc);
                    String temp = MainScreenActivity.docsatenc.replace(",", "','");
                    String temp2 = MainScreenActivity.sersatenc;
                    if (temp2.length() != 0)
                        temp2 = "in ('" + temp2.replace(",", "','") + "')";
                    else
                        temp2 = "like '%%'";
                    temp = temp.replace("'',''", "','");
                    temp2 = temp2.replace("'',''", "','");
                    if (tipo.startsWith("2")) {
                        SqlConnectionClass.sqlquery = "select lin_int,art_enc,'' as lote,lin_chv as chave,lie.art_ref as codigo,lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as conta from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD inner join art on lie.art_ref=art.art_ref where enc.dad_mov='V' and enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_lot='S/LOTE' and Substring(dad_chv,1,2) in ('" + temp + "') and dad_loj=" + LoginActivity.lojatrab + " and lin_tal='' and lin_stk='' order by lie.lin_dcr";
                    } else {
                        SqlConnectionClass.sqlquery = "select lin_int,art_enc,'' as lote,lin_chv as chave,lie.art_ref as codigo,lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as conta from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD inner join art on lie.art_ref=art.art_ref where enc.dad_mov='V' and enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_ent='" + enc + "' and lin_lot='S/LOTE' and Substring(dad_chv,1,2) in ('" + temp + "') and dad_loj=" + LoginActivity.lojatrab + " and lin_tal='' and lin_stk='' order by lie.lin_dcr ";
                    }
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    String temp = MainScreenActivity.docsatenc.replace(",", "','");
                    String temp2 = MainScreenActivity.sersatenc;
                    if (temp2.length() != 0)
                        temp2 = "in ('" + temp2.replace(",", "','") + "')";
                    else
                        temp2 = "like '%%'";
                    temp = temp.replace("'',''", "','");
                    temp2 = temp2.replace("'',''", "','");
                    if (tipo.startsWith("2")) {
                        if (rename == 1) {
                            if (MainScreenActivity.satdocs.trim().length() == 4) {
                                if (ArmazemActivity.numenc == 0) {
                                    String top = "top " + String.valueOf(ArmazemActivity.numenc);
                                }
                                SqlConnectionClass.sqlquery = "select * from (\n" +
                                        "   SELECT top " + ArmazemActivity.numenc + " RegistrationPlate as caixa,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' as ID\n" +
                                        "    from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial \n" +
                                        "    and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                        "    and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument  \n" +
                                        "    WHERE SaleTransaction.TransSerial " + temp2 + " and SaleTransaction.TransDocument in ('" + temp + "') and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 \n" +
                                        "    AND SaleTransactionDetails.[TransactionDetailClosed] = 0     AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity] -CASE WHEN TRY_CONVERT(decimal, SaleTransactionDetails.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, SaleTransactionDetails.Comments),0) ELSE 0 END,6) > 0 \n" +
                                        "    and LineItemsCount<=10 and RegistrationPlate=''\n" +
                                        "    group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,SaleTransaction.RegistrationPlate,SaleTransaction.CreateDate  \n" +
                                        "    order by SaleTransaction.CreateDate,SaleTransaction.TransDocument ASC,SaleTransaction.TransDocNumber ASC \n" +
                                        "UNION ALL \n" +
                                        "SELECT RegistrationPlate as caixa,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' as ID\n" +
                                        "    from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial \n" +
                                        "    and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                        "    and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument  \n" +
                                        "    WHERE SaleTransaction.TransSerial " + temp2 + " and SaleTransaction.TransDocument in ('" + temp + "') and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 \n" +
                                        "    AND SaleTransactionDetails.[TransactionDetailClosed] = 0     AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity] -CASE WHEN TRY_CONVERT(decimal, SaleTransactionDetails.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, SaleTransactionDetails.Comments),0) ELSE 0 END,6) > 0 \n" +
                                        "    and RegistrationPlate>0 and RectificationMotive=?\n" +
                                        "    group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,SaleTransaction.RegistrationPlate,SaleTransaction.CreateDate  \n" +
                                        "    --order by SaleTransaction.CreateDate,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC \n" +
                                        ") as x";
                            } else {
                                SqlConnectionClass.sqlquery = "SELECT RegistrationPlate as caixa,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' as ID\n" +
                                        "    from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial \n" +
                                        "    and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                        "    and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument  \n" +
                                        "    WHERE SaleTransaction.TransSerial " + temp2 + " and SaleTransaction.TransDocument in ('" + temp + "') and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 \n" +
                                        "    AND SaleTransactionDetails.[TransactionDetailClosed] = 0     AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity] -CASE WHEN TRY_CONVERT(decimal, SaleTransactionDetails.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, SaleTransactionDetails.Comments),0) ELSE 0 END,6) > 0 \n" +
                                        "    and RegistrationPlate>0 and RectificationMotive=?\n" +
                                        "    group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,SaleTransaction.RegistrationPlate,SaleTransaction.CreateDate  \n" +
                                        "    --order by SaleTransaction.CreateDate,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC \n" +
                                        "    order by RegistrationPlate ";
                            }
                            Log.e("Query", SqlConnectionClass.sqlquery);
                            ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                            ps.setString(1, String.valueOf(LoginActivity.meuimei));
                            rs = ps.executeQuery();
                            size = 0;
                            size = rs.getFetchSize();
                            Log.e("Registos devolvidos:", String.valueOf(size));
                            if (size != 0) {
                                MainScreenActivity.satdocs = "";
                                rename = 0;
                                while (rs.next()) {
                                    if (MainScreenActivity.satdocs.trim().length() == 0) {
                                        MainScreenActivity.satdocs = rs.getString("ID").trim().replace("'", "''");
                                    } else {
                                        MainScreenActivity.satdocs = MainScreenActivity.satdocs + "','" + rs.getString("ID").trim().replace("'", "''");
                                    }
                                    // Documento sem caixa: associa-lhe a primeira caixa livre
                                    if (rs.getString("caixa").equals("0") || rs.getString("caixa").length() == 0) {
                                        String updateCaixa;
                                        if(caixamin.equalsIgnoreCase("0")) {
                                            updateCaixa = "IF EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Mega_Caixas_Expedicao') " +
                                                    "BEGIN update Mega_Caixas_Expedicao set DocAssociado='' where DocAssociado in \n" +
                                                    "(select SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' from SaleTransaction \n" +
                                                    "where SaleTransaction.TransStatus=1 or SaleTransaction.TransactionConverted=1 and \n" +
                                                    "SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' in (select DocAssociado from Mega_Caixas_Expedicao))\n" +
                                                    "DECLARE @cxa int ; select top 1 @cxa=min(Caixa) from Mega_Caixas_Expedicao where armazem=? and DocAssociado='' and Bloqueada=0\n" +
                                                    "Update Mega_Caixas_Expedicao set DocAssociado=? where Armazem=1 and Caixa=@cxa\n" +
                                                    "update SaleTransaction set RectificationMotive=?,RegistrationPlate = @cxa where SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']'=?;\n\nEND\n";
                                        }else{
                                            updateCaixa = "IF EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Mega_Caixas_Expedicao') " +
                                                    "BEGIN update Mega_Caixas_Expedicao set DocAssociado='' where DocAssociado in \n" +
                                                    "(select SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' from SaleTransaction \n" +
                                                    "where SaleTransaction.TransStatus=1 or SaleTransaction.TransactionConverted=1 and \n" +
                                                    "SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' in (select DocAssociado from Mega_Caixas_Expedicao))\n" +
                                                    "DECLARE @cxa int ; select top 1 @cxa=min(Caixa) from Mega_Caixas_Expedicao where armazem=? and DocAssociado='' and Bloqueada=0 and Caixa>=?\n" +
                                                    "Update Mega_Caixas_Expedicao set DocAssociado=? where Armazem=1 and Caixa=@cxa\n" +
                                                    "update SaleTransaction set RectificationMotive=?,RegistrationPlate = @cxa where SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']'=?;\n\nEND\n";
                                        }
                                        Log.e("Query", updateCaixa);
                                        ps = null;
                                        ps = connection.prepareStatement(updateCaixa);
                                        int param = 1;
                                        ps.setString(param++, String.valueOf(LoginActivity.loja));
                                        if (!caixamin.equalsIgnoreCase("0")) {
                                            ps.setString(param++, caixamin);
                                        }
                                        ps.setString(param++, rs.getString("ID"));
                                        ps.setString(param++, String.valueOf(LoginActivity.meuimei));
                                        ps.setString(param, rs.getString("ID"));
                                        ps.executeUpdate();
                                        rename = 1;
                                    }
                                }
                                MainScreenActivity.satdocs = "('" + MainScreenActivity.satdocs + "')";
                            } else {
                                MainScreenActivity.satdocs = "('')";
                                rename = 0;
                            }
                            rs.close();
                            ps.close();


                            if (rename == 1) {
                                SqlConnectionClass.sqlquery = "SELECT  RegistrationPlate as caixa,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' as ID\n" +
                                        "    from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial \n" +
                                        "    and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                        "    and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument  \n" +
                                        "    WHERE SaleTransaction.TransSerial " + temp2 + " and SaleTransaction.TransDocument in ('" + temp + "') and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 \n" +
                                        "    AND SaleTransactionDetails.[TransactionDetailClosed] = 0     AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity] -CASE WHEN TRY_CONVERT(decimal, SaleTransactionDetails.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, SaleTransactionDetails.Comments),0) ELSE 0 END,6) > 0 \n" +
                                        "    and RegistrationPlate>0 and RectificationMotive=?\n" +
                                        "    group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,SaleTransaction.RegistrationPlate,SaleTransaction.CreateDate  \n" +
                                        "    --order by SaleTransaction.CreateDate,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC \n" +
                                        "    order by RegistrationPlate ";
                                Log.e("Query", SqlConnectionClass.sqlquery);
                                ps = null;
                                rs = null;
                                ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                                ps.setString(1, String.valueOf(LoginActivity.meuimei));
                                rs = ps.executeQuery();
                                size = 0;
                                size = rs.getFetchSize();
                                Log.e("Registos devolvidos:", String.valueOf(size));
                                if (size != 0) {
                                    MainScreenActivity.satdocs = "";
                                    while (rs.next()) {
                                        if (MainScreenActivity.satdocs.trim().length() == 0) {
                                            MainScreenActivity.satdocs = rs.getString("ID").trim().replace("'", "''");
                                        } else {
                                            MainScreenActivity.satdocs = MainScreenActivity.satdocs + "','" + rs.getString("ID").trim().replace("'", "''");
                                        }
                                        MainScreenActivity.caixassep=MainScreenActivity.caixassep+","+rs.getString("caixa");
                                    }
                                    MainScreenActivity.caixassep=MainScreenActivity.caixassep+",";
                                    MainScreenActivity.satdocs = "('" + MainScreenActivity.satdocs + "')";
                                } else {
                                    MainScreenActivity.satdocs = "('')";
                                }
                                rs.close();
                                ps.close();
                            }
                            SqlConnectionClass.sqlquery = "SELECT  RegistrationPlate as caixa    from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial \n" +
                                    "    and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument \n" +
                                    "    WHERE SaleTransaction.TransSerial " + temp2 + " and SaleTransaction.TransDocument in ('" + temp + "') and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 \n" +
                                    "    AND SaleTransactionDetails.[TransactionDetailClosed] = 0     AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity] -CASE WHEN TRY_CONVERT(decimal, SaleTransactionDetails.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, SaleTransactionDetails.Comments),0) ELSE 0 END,6) > 0 \n" +
                                    "    and RegistrationPlate>0 and RectificationMotive=?\n" +
                                    "    group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,SaleTransaction.RegistrationPlate,SaleTransaction.CreateDate  \n" +
                                    "    --order by SaleTransaction.CreateDate,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC \n" +
                                    "    order by RegistrationPlate";
                            Log.e("Query", SqlConnectionClass.sqlquery);
                            ps = null;
                            rs = null;
                            ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                            ps.setString(1, String.valueOf(LoginActivity.meuimei));
                            rs = ps.executeQuery();
                            size = 0;
                            size = rs.getFetchSize();
                            Log.e("Registos devolvidos:", String.valueOf(size));
                            if (size != 0) {
                                MainScreenActivity.caixassep = "";
                                while (rs.next()) {
                                    MainScreenActivity.caixassep=MainScreenActivity.caixassep+","+rs.getString("caixa");
                                }
                                MainScreenActivity.caixassep=MainScreenActivity.caixassep+",";
                            } else {
                                MainScreenActivity.caixassep = "";
                            }
                            rs.close();
                            ps.close();
                            //Update automático
                            SqlConnectionClass.sqlquery = "update SaleTransactionDetails set POSItemID=isnull((select POSItemID from POSIdentity as p where p.ItemID=SaleTransactionDetails.ItemID \n" +
                                    "and p.ColorID=SaleTransactionDetails.ColorID and p.SizeID=SaleTransactionDetails.SizeID),'') \n" +
                                    "where POSItemID='' and ItemID not in (" + MainScreenActivity.ignoraartigos+ ") and TransSerial+' | '+TransDocument+' ['+CAST(TransDocNumber as varchar(10))+']' in " + MainScreenActivity.satdocs + "; \n" +
                                    "update SaleTransactionDetails set Comments=TRY_CONVERT(decimal, Quantity) where ItemID not in (" + MainScreenActivity.ignoraartigos+") \n" +
                                    "AND LineItemSubID=0 and ItemID in (select Item.ItemID from Item where ItemType>1) and TransSerial+' | '+TransDocument+' ['+CAST(TransDocNumber as varchar(10))+']' in " + MainScreenActivity.satdocs + "\n";
                        } else {
                            SqlConnectionClass.sqlquery = "";
                        }

                        SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + "select * from ( select linhas.PosItemID as cba,RegistrationPlate as caixa,'' as lin_int,'' as art_enc,'' as nserie,'' as lote\n" +
                                ",linhas.TransSerial+' | '+linhas.TransDocument+' ['+CAST(linhas.TransDocNumber as varchar(10))+']'+CAST(LineItemID as varchar(10))+'#' as chave\n" +
                                ",CONCAT(linhas.ItemID,'') as codigo\n" +
                                ",linhas.description+iif(linhas.ColorID=0,'','\n'+s.Description+' - '+c.Description) as nome\n" +
                                ",(linhas.Quantity-linhas.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, linhas.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, linhas.Comments),0)  ELSE 0 END as conta \n" +
                                ",iif(Stock.BinLocation='',(Select Binlocation from Item where linhas.itemid=Item.ItemID),Stock.Binlocation) as local\n" +
                                " from SaleTransactionDetails as linhas inner join SaleTransaction on linhas.TransSerial=SaleTransaction.TransSerial \n" +
                                "and linhas.TransDocNumber=SaleTransaction.TransDocNumber and linhas.TransDocument=SaleTransaction.TransDocument left join Color as c on linhas.ColorID=c.ColorID left join Size as s on linhas.SizeID=s.SizeID \n" +
                                "left join Stock on Stock.WarehouseID="+LoginActivity.loja+" and Stock.ItemID=linhas.ItemID and Stock.ColorID=linhas.ColorID and Stock.SizeID=linhas.SizeID and Stock.LotID=linhas.LotID \n" +
                                "where linhas.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and linhas.ItemID not in (select Item.ItemID from Item where ItemType>1) \n" +
                                "and linhas.TransSerial+' | '+linhas.TransDocument+' ['+CAST(linhas.TransDocNumber as varchar(10))+']' in " + MainScreenActivity.satdocs + " \n" +
                                "and (linhas.Quantity-linhas.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, linhas.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, linhas.Comments),0)  ELSE 0 END != 0 \n" +
                                ") as x order by CASE WHEN len(local)<4 THEN RIGHT('000'+ISNULL(substring(local,2,len(local)),''),3)  ELSE local END,nome";
                    } else
                        SqlConnectionClass.sqlquery = "XX-XX";

                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    if (tipo.startsWith("2")) {
                        SqlConnectionClass.sqlquery = "select '0' as lin_int,'0' as art_enc,'0' as nserie,'' as lote,lin_chv as chave,art_ref as codigo,lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as conta from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_lot='S/LOTE' and lin_tal='' and lin_stk='' order by lie.lin_dcr";
                    } else {
                        SqlConnectionClass.sqlquery = "update Mov_Venda_Lin set CA_Campo10=0 where CA_Campo10 is null and strCodExercicio=Substring('" + enc + "',1,7) and strAbrevTpDoc=SUBSTRING('" + enc + "' ,11,7) and intNumero=SUBSTRING('" + enc + "',21,7) ; "
                                + "select '0' as lin_int,'0' as art_enc,(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as local,(select count(*) as nserie from Mov_Venda_LinNrSerie where Mov_Venda_Lin.strCodExercicio=Mov_Venda_LinNrSerie.strCodExercicio and Mov_Venda_Lin.strCodSeccao=Mov_Venda_LinNrSerie.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_LinNrSerie.strAbrevTpDoc and Mov_Venda_Lin.intNumero=Mov_Venda_LinNrSerie.intNumero and Mov_Venda_Lin.intNumLinha=Mov_Venda_LinNrSerie.intNumLinha) as nserie,"
                                + "id as chave,strCodLote as lote,strCodArtigo as codigo,strDescArtigo as nome, CAST(fltQuantidade-(CA_Campo10) as decimal (10,2)) as conta "
                                + "from Mov_Venda_Lin where fltQuantidade>(CA_Campo10) and strCodExercicio=Substring('" + enc + "',1,7) and strAbrevTpDoc=SUBSTRING('" + enc + "',11,7) and intNumero=SUBSTRING('" + enc + "',21,7) and bitNaoMovStk=0 and strCodArtigo is not null  order by strDescArtigo";
                    }

                }

                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();

                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    size = 0;
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    }
                } else
                    size = rs.getFetchSize();

                Log.e("Registos devolvidos:", String.valueOf(size));
                if (size != 0) {
                    while (rs.next()) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("chave", rs.getString("chave").trim());
                        hashMap.put("cod", rs.getString("codigo").trim());

                        if (rs.getString("lote").trim().length() > 0) {
                            if (LoginActivity.dbconnector.startsWith("eticadata")) {
                                if (tipo.startsWith("1") && Integer.parseInt(rs.getString("nserie").trim()) > 0) {
                                    hashMap.put("nome", rs.getString("nome").trim() + "\nLote: " + rs.getString("lote").trim());
                                } else {
                                    hashMap.put("nome", rs.getString("nome").trim() + "\nLote: " + rs.getString("lote").trim());
                                    hashMap.put("local", "(" + rs.getString("local").trim() + ")");
                                }
                            } else {
                                if (rs.getString("lote").trim().length() < 60)
                                    hashMap.put("nome", rs.getString("nome").trim() + "\nLote: " + rs.getString("lote").trim());
                                else
                                    hashMap.put("nome", rs.getString("nome").trim() + " Lote: " + rs.getString("lote").trim());
                            }
                        } else
                            hashMap.put("nome", rs.getString("nome").trim());

                        if (LoginActivity.dbconnector.startsWith("eticadata") || LoginActivity.dbconnector.startsWith("sage")) {
                            hashMap.put("local", "(" + rs.getString("local").trim() + ")");
                        } else
                            hashMap.put("local", "");

                        hashMap.put("conta", rs.getString("conta").trim());
                        hashMap.put("lote", rs.getString("lote").trim());
                        if (LoginActivity.dbconnector.startsWith("eticadata")) {
                            if (Float.parseFloat(rs.getString("nserie").trim()) > 0) {
                                hashMap.put("nserie", "NS");
                            }
                        } else
                            hashMap.put("nserie", "");

                        if (LoginActivity.dbconnector.startsWith("sage")) {
                            hashMap.put("uni", rs.getString("caixa").trim());
                            hashMap.put("cba", rs.getString("cba").trim());
                        } else {
                            hashMap.put("uni", rs.getString("art_enc").trim());
                            hashMap.put("cba", "");
                        }

                        hashMap.put("inteiros", rs.getString("lin_int").trim());
                        arrayList.add(hashMap);
                    }
                    MainScreenActivity.semregistos = 0;
                } else {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("chave", "");
                    hashMap.put("cod", "");
                    hashMap.put("nome", "SEM NECESSIDADES");
                    hashMap.put("conta", "");
                    hashMap.put("lote", "");
                    hashMap.put("inteiros", "");
                    hashMap.put("uni", "");
                    hashMap.put("cba", "");
                    arrayList.add(hashMap);
                    MainScreenActivity.semregistos = 1;
                }
                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
        } catch (Exception e) {
            z = "Não foram devolvidos resultados";
        }

        return arrayList;
    }
}
