package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SqlHandler {
    SqlConnectionClass connectionClass;
    public String z;
    int size = 0;
    PreparedStatement ps;
    ResultSet rs;

    public ArrayList<HashMap<String, String>> getLotesEmArmazem(String ref,String linhaenc,String movenc) {
        ArrayList<String> params = new ArrayList<String>();

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        final ArrayList<HashMap<String, String>> lmlista = new ArrayList<HashMap<String, String>>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {


                if (LoginActivity.dbconnector.startsWith("3bc.pt")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "select art_ref as ref,lot_num as lote, art_qnt as qntexiste,lot_val as validade,lot_act as estado,art_loj as loja  from exs where art_qnt>0 and lot_act=1 and ART_REF like ? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? and ART_CBA!='') order by lot_val asc";
                    params.add(ref);
                    params.add(ref);
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    if(linhaenc.length()>0){
                        SqlConnectionClass.sqlquery = "select Mov_Venda_Lin.strCodArtigo as ref,Tbl_Gce_ArtigosArmLocalLote.strCodArmazem as loja,Mov_Venda_Lin.strCodLote as lote,CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as conta,CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as qntexiste,CASE WHEN CAST(dtmSaida as DATE) is NULL THEN '1900-01-01' ELSE CAST(dtmSaida as DATE) END as validade,CASE WHEN bitinactivo=1 THEN 0 ELSE 1 END as estado from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem=" + LoginActivity.loja + "  inner join Tbl_Gce_ArtigosLotes on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote where Mov_Venda_Lin.id=?";
                        params.add(linhaenc);
                    }else {
                    SqlConnectionClass.sqlquery = "select top 1 Mov_Venda_Lin.strCodArtigo as ref,Tbl_Gce_ArtigosArmLocalLote.strCodArmazem as loja,Mov_Venda_Lin.strCodLote as lote,CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as conta,CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as qntexiste,CASE WHEN CAST(dtmSaida as DATE) is NULL THEN '1900-01-01' ELSE CAST(dtmSaida as DATE) END as validade,CASE WHEN bitinactivo=1 THEN 0 ELSE 1 END as estado from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem=" + LoginActivity.loja + "  inner join Tbl_Gce_ArtigosLotes on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote where Mov_Venda_Lin.strCodArtigo=? and strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(?,11,7) and intNumero=SUBSTRING(?,21,7)";
                    params.add(ref);
                    params.add(movenc);
                    params.add(movenc);
                    params.add(movenc);
                    }
                }

                Log.e("LotesEmArm", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }
                } else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));

                if (size==0) {
                    HashMap<String, String> linha = new HashMap<String, String>();
                    linha.put("stkref", "SEM LOTES");
                    linha.put("stkloc", "");
                    linha.put("stkqnt", "");
                    linha.put("stklot", "");
                    linha.put("stkval", "");
                    linha.put("estado", "");

                    lmlista.add(linha);
                } else {
                    while (rs.next()) {
                        HashMap<String, String> linha = new HashMap<String, String>();
                        Log.e("Registos ref:", rs.getString("ref").trim());
                        linha.put("stkref", rs.getString("ref").trim());
                        linha.put("stkloc", rs.getString("loja").trim());
                        linha.put("stkqnt", rs.getString("qntexiste").trim());
                        linha.put("stklot", rs.getString("lote").trim());
                        linha.put("stkval", rs.getString("validade").trim());
                        linha.put("estado", rs.getString("estado").trim());

                        lmlista.add(linha);
                    }
                }
                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return lmlista;
    }

    public String getRefEmArmazem(String ref,String ref2, String entchv) {
        ArrayList<String> params = new ArrayList<String>();

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        String retorno = "";
        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {

                if (LoginActivity.dbconnector.startsWith("3bc.pt")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "select art_ref as codigo,lin_dcr as nome, SUM((lin_qnt-(lin_sat+lin_nsat))) as conta from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_ent=?  and lie.art_ref=? group by art_ref,lin_dcr";
                    params.add(entchv);
                    params.add(ref2);
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }
                } else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));

                if (size != 0) {

                    while (rs.next()) {
                        retorno = rs.getString("codigo").trim();
                        retorno = retorno + "|" + rs.getString("conta").trim();
                    }

                }
                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return retorno;
    }

    public String AtualizaLinhaEncSQL(String fatref, String artref, String lote,String validade, String qnt,String conta, String doc, String cflin,String segviva) {
        ArrayList<String> params = new ArrayList<String>();
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {

                DatabaseHandler.myquery = LoginActivity.dbprofile;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String doctimestamp = dateFormat.format(new Date());

                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                String data_string2 = dateFormat2.format(new Date());

                if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("eticadata"))) {
                    try {
                        con.setAutoCommit(false);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }


                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";


                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                    String linint;
                    if (cflin.length() == 0) {
                        linint = "0";
                    } else {
                        linint = cflin;
                    }
                    if (Float.parseFloat(qnt) < Float.parseFloat(conta) || Float.parseFloat(linint) < Float.parseFloat(segviva)) {
                        // partial quantity: the remainder goes to a new line without lot, the current line is updated
                        SqlConnectionClass.sqlquery = " DECLARE @maxlinhas DECIMAL(6,0) ; select @maxlinhas=max(lin_lin)+1 from lie where lin_dad=substring(?,1,16);INSERT INTO lie(LIN_CHV, LIN_DAD, LIN_QNT, LIN_LIN, LIN_LOT, LIN_VIVA, LIN_TOT, LIN_IVA, ESTADO, LIN_VAL, LIN_TAL, LIN_DSC, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_NUM, LIN_ENT, LIN_DAT, LIN_MOV,LIN_DMO,LIN_CST,LIN_MOT,LIN_MEM,LIN_ORI,LIN_DSC2,LIN_SAT,LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_UNI,LIN_QN2,LIN_ACM,LIN_LOJ,LIN_FUN,LIN_IMP,LIN_TDS,LIN_STK,LIN_REQ,LIN_INT,LIN_CNV,LIN_OUT,LIN_ENC,STK_TDC,DTALT) SELECT LIN_DAD+RIGHT(space(6) + cast(@maxlinhas as varchar(6)), 6), LIN_DAD, " + conta + "-" + qnt + ", @maxlinhas, 'S/LOTE', IIF(LIN_VIVA!=0,(LIN_VIVA/" + conta + ")*(" + conta + "-" + qnt + "),0), IIF(LIN_TOT!=0,(LIN_TOT/" + conta + ")*(" + conta + "-" + qnt + "),0), LIN_IVA, 9, LIN_VAL, LIN_TAL, LIN_DSC, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_NUM, LIN_ENT, LIN_DAT, LIN_MOV,LIN_DMO,LIN_CST,LIN_MOT,LIN_MEM,LIN_ORI,LIN_DSC2,LIN_SAT,LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_UNI,LIN_QN2,LIN_ACM,LIN_LOJ,LIN_FUN,LIN_IMP,LIN_TDS,LIN_STK,LIN_REQ,LIN_INT-" + linint + ",LIN_CNV,LIN_OUT,LIN_ENC,STK_TDC,'" + doctimestamp + "' from lie where lin_chv=?;Update lie set lin_int='" + linint + "',lin_tal='1',lin_qnt='" + qnt + "',LIN_VIVA=IIF(LIN_VIVA!=0,(LIN_VIVA/" + conta + ")*" + qnt + ",0), LIN_TOT=IIF(LIN_TOT!=0,(LIN_TOT/" + conta + ")*" + qnt + ",0), lin_lot=?,lin_val=?,estado=9,dtalt='" + doctimestamp + "' where lin_chv=? ;";
                        params.add(fatref);
                        params.add(fatref);
                        params.add(lote);
                        params.add(validade);
                        params.add(fatref);
                    } else if (Float.parseFloat(qnt) > Float.parseFloat(conta) || Float.parseFloat(linint) > Float.parseFloat(segviva)) {
                        SqlConnectionClass.sqlquery = " Update lie set lin_int='" + linint + "',lin_tal='1',lin_qnt='" + qnt + "',LIN_VIVA=IIF(LIN_VIVA!=0,(LIN_VIVA/" + conta + ")*" + qnt + ",0), LIN_TOT=IIF(LIN_TOT!=0,(LIN_TOT/" + conta + ")*" + qnt + ",0), lin_lot=?,lin_val=?,estado=9,dtalt='" + doctimestamp + "' where lin_chv=? ;";
                        params.add(lote);
                        params.add(validade);
                        params.add(fatref);
                    } else {
                        SqlConnectionClass.sqlquery = " Update lie set lin_int='" + linint + "',lin_tal='1',lin_lot=?,lin_val=?,estado=9,dtalt='" + doctimestamp + "' where lin_chv=? ";
                        params.add(lote);
                        params.add(validade);
                        params.add(fatref);
                    }


                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = " update SaleTransactionDetails set comments = CASE WHEN TRY_CONVERT(decimal, Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, Comments),0)+? ELSE ? END where SaleTransactionDetails.TransSerial+' | '+SaleTransactionDetails.TransDocument+' ['+CAST(SaleTransactionDetails.TransDocNumber as varchar(10))+']'+CAST(LineItemID as varchar(10))+'#'=?;";
                    params.add(qnt);
                    params.add(qnt);
                    params.add(fatref);


                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";


                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    if (Float.parseFloat(qnt) <= Float.parseFloat(conta)) {
                            SqlConnectionClass.sqlquery = " Update Mov_Venda_Lin set CA_Campo10=CA_Campo10+"+qnt+",CA_Campo08=? where id=? ;DECLARE @conta DECIMAL(4,0) ; select @conta=count(*) FROM Mov_Venda_Lin WHERE Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10)>0 and bitNaoMovStk=0 and strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(?,11,7) and intNumero=SUBSTRING(?,21,7) ; IF (@conta=0) begin  update Mov_Venda_Cab set  strCodEstadoDoc=3 where strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(?,11,7) and intNumero=SUBSTRING(?,21,7) end;";
                            params.add(LoginActivity.utilizador);
                            params.add(fatref);
                            params.add(doc);
                            params.add(doc);
                            params.add(doc);
                            params.add(doc);
                            params.add(doc);
                            params.add(doc);
                    }

                }

                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                bindParams(params);
                ps.executeUpdate();
                ps.close();
                if(LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("eticadata")) {
                    con.commit();
                    LogtoFile.add(" : Linha Atualizada ");
                }
                con.close();
                z = "OK";
            }
        } catch (Exception ex) {
            System.out.println(ex);
            z = "Erro ao atualizar";
            LogtoFile.add(" : Erro ao atualizar - "+ ex.getMessage());
            if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("eticadata"))) {
                try {con.rollback();} catch (SQLException e) { e.printStackTrace(); }
                try {con.setAutoCommit(true);} catch (SQLException e) {e.printStackTrace();}
            }
        }
        if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("eticadata")))
            try {con.setAutoCommit(true);} catch (SQLException e) {e.printStackTrace();}

        return z;
    }

    private void bindParams(ArrayList<String> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setString(i + 1, params.get(i));
        }
    }

}
