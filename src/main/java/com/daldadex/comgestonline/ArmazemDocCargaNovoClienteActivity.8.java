package com.daldadex.comgestonline;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity{
    ResultSet rs;
    String z = "";
    Statement s;
    PreparedStatement ps;
    PreparedStatement getdbf;
    Connection con;
    SqlConnectionClass connectionClass;
    EditText inputDoc;
    String clicod = "";
    String lojcod = "";
    String lojdestcod = "";
    String tipodoc = "";
    String myquery;
    int descarga = 0;
    int idbf = 0;
    String rescli = "0";
    String resfor = "0";
    String sepdocdest = "";
    String separmori = "";
    String separmdest = "";
    String matricula="";
    int numero = 0;
    int numeroant = 0;
    Cursor cursor = null;
    String lin,cab,fim,seldbf;
    int linha = 0;
    /**
     * Pattern hh is the 12-hour clock with no AM/PM marker, so log entries from morning and
     * afternoon show the same hour.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    private ProgressDialog pDialog;


    /**
     * Copies an existing document (bo, bo2, bo3 and each bi/bi2 line) into a new document with a
     * new number, all in one transaction. The new document takes type sepdocdest and warehouses
     * separmori to separmdest. The cursor must be positioned on the selected lines before
     * execute().
     */
    private class EnviaDocumentoPHC extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            ps = null;
            rs = null;
            numero = 0;
            numeroant = 0;
            linha=0;
            String bostamp="";
            lin = "";
            cab = "";
            myquery = "";
            String dataenv = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String dbdata = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String hora = new SimpleDateFormat("HH:mm:ss").format(new Date());
            z = "Criando Documento";
            publishProgress(z);
            Log.e("Log", z);
            try {

                if (con == null) {
                    if (AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
                        connectionClass = new SqlConnectionClass();
                        con = connectionClass.CONN();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                z = "Erro..";
            }
            if (con != null) {
                try {
                    // With autocommit off, every insert below stays pending until the commit after
                    // FAZBOTOTAIS. A failure on any line rolls back the header and all earlier
                    // lines together.
                    con.setAutoCommit(false);
                    s = null;
                    s = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            tipodoc = sepdocdest;
            lojcod = separmori;
            lojdestcod = separmdest;
            String bostampori = "";
            String bi2stamp = "";
            String bistamp = "";
            String ref="";
            String qtt="";
            String qtdisp="";
            Log.e("1Doc", tipodoc);
            Log.e("1Loj", lojcod);
            Log.e("1LojDest", lojdestcod);
            Log.e("1Clicod", clicod);

            String codant="";
            String lote="";
            String iweb_order = "0";
            if (cursor.moveToFirst()) {

                do {

                    linha++;
                    // Cursor columns: 6 reference, 7 quantity to send, 17 available quantity, 27
                    // source line stamp, 28 source document stamp.
                    qtt = cursor.getString(7).trim();
                    cursor.getString(25).trim();
                    bi2stamp = cursor.getString(27).trim();
                    bostampori = cursor.getString(28).trim();
                    qtdisp = cursor.getString(17).trim();
                    ref = cursor.getString(6).trim();
                    try {
                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        }
                        z = "Integrando Documento " + inputDoc.getText().toString() + " na posicao:" + linha;
                        publishProgress(z);
                        Log.e("Log", "Vou conetar.");
                        // O cabeçalho só é criado na primeira linha
                        if (linha!=1){
                            cab = "";
                        }else{
                            try {
                                // The next number is max(obrano)+1 for this type and year.
                                // COALESCE makes the first document of a type and year get 1
                                // instead of null.
                                seldbf = "SELECT COALESCE(max(obrano),0)+1 as conta from bo  where ndos=? and boano=?";
                                Log.e("Getnum ", seldbf);
                                getdbf = con.prepareStatement(seldbf);
                                getdbf.setString(1, tipodoc);
                                // The year column boano is filtered by the series chosen at login.
                                getdbf.setString(2, String.valueOf(LoginActivity.dbserie));
                                rs = null;
                                rs = getdbf.executeQuery();
                                // The aggregate returns exactly one row, so idbf ends with that
                                // single value.
                                while (rs.next()) {
                                    idbf=0;
                                    idbf = Integer.parseInt(rs.getString("conta"));
                                }
                            } catch (SQLException e) {
                                Log.e("Log", "Erro ao verificar a numeração");
                                //Guardar o erro no ficheiro de log
                                LogtoFile.add(datah.format(new Date()) + " : " + "Erro ao verificar a numeração" + " - " + e.getMessage());
                                e.printStackTrace();
                            }
                            iweb_order = String.valueOf(idbf);
                            // Stops before any insert unless the connector is a PHC one and a
                            // positive number was obtained.
                            if (!LoginActivity.dbconnector.startsWith("phc") || idbf <= 0) {
                                z = "Erro ao verificar numerador";
                                Log.e("Log", z);
                                return z;
                            }
                            Log.e("Time", String.valueOf(System.currentTimeMillis())+" : "+String.valueOf(linha));
                            // Stamp layout is "CG-O" + date digits + type padded to 4 + number
                            // padded to 4 + "," + number padded to 4, with spaces then turned into
                            // zeros. For type "12" and number 57 the tail is "00120057,0057". %4s
                            // pads but never truncates, so longer values widen the stamp.
                            String bostamp2 = ("CG-O" +data.replace("-", "")+ String.format("%4s",tipodoc)+String.format("%4s",iweb_order)+","+String.format("%4s",iweb_order));
                            bostamp = bostamp2.replace(" ","0");
                            Log.e("stampbo",bostamp);
                            String bot1stamp = "CG-T" + data.replace("-", "") + String.format("%4s",tipodoc) + String.format("%5s",iweb_order) + ",001";
                            bot1stamp = bot1stamp.replace(" ", "0");
                            Log.e("stampbot1", bot1stamp);
                            String bot2stamp = "CG-T" + data.replace("-", "") + String.format("%4s",tipodoc)+ String.format("%5s",iweb_order)+ ",002";
                            bot2stamp = bot2stamp.replace(" ", "0");
                            Log.e("stampbot2", bot2stamp);
                            String bot3stamp = "CG-T" + data.replace("-", "") + String.format("%4s",tipodoc) + String.format("%5s",iweb_order) + ",003";
                            bot3stamp = bot3stamp.replace(" ", "0");
                            Log.e("stampbot3", bot3stamp);
                            String bot4stamp = "CG-T" + data.replace("-", "") + String.format("%4s",tipodoc) + String.format("%5s",iweb_order) + ",004";
                            bot4stamp = bot4stamp.replace(" ", "0");
                            Log.e("stampbot4", bot4stamp);

                            //insere no cabeçalho o numero do documento
                            cab = "INSERT INTO bo2 (" +
                                    "bo2stamp,pscm,zncm,excm,ptcm,encm,ntcm,pscmdesc,znregiao,excmdesc,ptcmdesc,encmdesc,ncin,ncout,usaintra,ttieca,adjbostamp,orcamento,autotipo,pdtipo," +
                                    "ttecoval,autobostamp,bo71_bins,bo71_iva,ebo71_bins,ebo71_iva,bo81_bins,bo81_iva,ebo81_bins,ebo81_iva,bo91_bins,bo91_iva,ebo91_bins,ebo91_iva,bo72_bins," +
                                    "bo72_iva,ebo72_bins,ebo72_iva,bo82_bins,bo82_iva,ebo82_bins,ebo82_iva,bo92_bins,bo92_iva,ebo92_bins,ebo92_iva,szzstamp1,zona1,armazem,ar2mazem,ttecoval2," +
                                    "xpddata,xpdhora,morada,local,codpost,cladrszona,telefone,contacto,email,area,mtotalciva,etotalciva,totalciva,cambiofixo,cambio," +
                                    "tiposaft,idserie,carga,descar,consfinal) SELECT ?,pscm,zncm,excm,ptcm,encm,ntcm,pscmdesc,znregiao,excmdesc,ptcmdesc,encmdesc,ncin,ncout,usaintra,ttieca,adjbostamp,orcamento,autotipo,pdtipo," +
                                    "ttecoval,autobostamp,bo71_bins,bo71_iva,ebo71_bins,ebo71_iva,bo81_bins,bo81_iva,ebo81_bins,ebo81_iva,bo91_bins,bo91_iva,ebo91_bins,ebo91_iva,bo72_bins," +
                                    "bo72_iva,ebo72_bins,ebo72_iva,bo82_bins,bo82_iva,ebo82_bins,ebo82_iva,bo92_bins,bo92_iva,ebo92_bins,ebo92_iva,szzstamp1,zona1,armazem,ar2mazem,ttecoval2," +
                                    "xpddata,xpdhora,morada,local,codpost,cladrszona,telefone,contacto,email,area,mtotalciva,etotalciva,totalciva,cambiofixo,cambio," +
                                    "tiposaft,idserie,carga,descar,consfinal from bo2 where bo2stamp=?";
                            Log.e("Log", "Query CAB "+ cab);
                            // Each header copy takes the new stamp first and the source stamp
                            // last. The ? order must match the SELECT.
                            executaQuery(cab, bostamp, bostampori);
                            cab = "INSERT INTO bo3 (" +
                                    "bo3stamp,codpais,descpais,distrito,taxpointdt,barcode,codmotiseimp,motiseimp)" +
                                    " SELECT ?,codpais,descpais,distrito,taxpointdt,barcode,codmotiseimp,motiseimp" +
                                    " from bo3 where bo3stamp=?";
                            Log.e("Log", "Query CAB "+ cab);
                            executaQuery(cab, bostamp, bostampori);
                            // Lets the insert into bo supply values for its identity column. SQL
                            // Server allows this on only one table per session, so it is switched
                            // OFF right after.
                            executaQuery("SET IDENTITY_INSERT bo ON");
                            cab = "INSERT INTO bo (" +
                                    "bostamp,nmdos,obrano,dataobra,nome,totaldeb,etotaldeb,tipo,datafinal,smoe4,smoe3,smoe2,smoe1,moetotal,sdeb2,sdeb1,sdeb4,sdeb3,sqtt14,sqtt13,sqtt12,sqtt11,sqtt24,sqtt23,sqtt22,sqtt21,vqtt24,vqtt23,vqtt22,vqtt21,vendedor,vendnm,stot1,stot2,stot3,stot4,no,obranome,boano,dataopen,datafecho,fechada,nopat,total,tecnico,tecnnm,nomquina,maquina,marca,serie,zona,obs,trab1,trab2,trab3,trab4,trab5,ndos,custo,moeda,estab,morada,local,codpost,ultfact,period,tabela1,ncont,logi1,logi2,logi3,logi4,logi5,logi6,logi7,logi8,segmento,impresso,userimpresso,fref,ccusto,ncusto,cobranca,infref,lifref,esdeb1,esdeb2,esdeb3,esdeb4,evqtt21,evqtt22,evqtt23,evqtt24,estot1,estot2,estot3,estot4,etotal,ecusto," +
                                    "bo_2tdesc1,bo_2tdesc2,ebo_2tdes1,ebo_2tdes2,descc,edescc,bo_1tvall,bo_2tvall,ebo_1tvall,ebo_2tvall,bo11_bins,bo11_iva,ebo11_bins,ebo11_iva,bo21_bins,bo21_iva,ebo21_bins,ebo21_iva,bo31_bins,bo31_iva,ebo31_bins,ebo31_iva,bo41_bins,bo41_iva,ebo41_bins,ebo41_iva,bo51_bins,bo51_iva,ebo51_bins,ebo51_iva,bo61_bins,bo61_iva,ebo61_bins,ebo61_iva,bo12_bins,bo12_iva,ebo12_bins,ebo12_iva,bo22_bins,bo22_iva,ebo22_bins,ebo22_iva,bo32_bins,bo32_iva,ebo32_bins,ebo32_iva,bo42_bins,bo42_iva,ebo42_bins,ebo42_iva,bo52_bins,bo52_iva,ebo52_bins,ebo52_iva,bo62_bins,bo62_iva,ebo62_bins,ebo62_iva," +
                                    "bo_totp1,bo_totp2,ebo_totp1,ebo_totp2,edi,memissao,nome2,pastamp,snstamp,mastamp,origem,orinopat,iiva,iunit,itotais,iunitiva,itotaisiva,site,pnome,pno,cxstamp,cxusername,ssstamp,ssusername,alldescli,alldesfor,series,series2,quarto,ocupacao,tabela2,obstab2,iemail,inome,situacao,lang,ean,iecacodisen,boclose,dtclose,tpstamp,tpdesc,emconf,statuspda,aprovado,boid,ousrinis,ousrdata,ousrhora,usrinis,usrdata,usrhora,marcada) " +
                                    " SELECT ?,(select nmdos from ts where ndos=?),?,?,nome,totaldeb,etotaldeb,tipo,?,smoe4,smoe3,smoe2,smoe1,moetotal,sdeb2,sdeb1,sdeb4,sdeb3,sqtt14,sqtt13,sqtt12,sqtt11,sqtt24,sqtt23,sqtt22,sqtt21,vqtt24,vqtt23,vqtt22,vqtt21,vendedor,vendnm,stot1,stot2,stot3,stot4,no,obranome,?,?,?," +
                                    "fechada,nopat,total,tecnico,tecnnm,nomquina,?,marca,serie,zona,obs,trab1,trab2,trab3,trab4,trab5,?,custo,moeda,estab,morada,local,codpost,ultfact,period," +
                                    "tabela1,ncont,logi1,logi2,logi3,logi4,logi5,logi6,logi7,logi8,segmento,impresso,userimpresso,fref,ccusto,ncusto,cobranca,infref,lifref,esdeb1,esdeb2,esdeb3,esdeb4,evqtt21,evqtt22,evqtt23,evqtt24,estot1,estot2,estot3,estot4,etotal," +
                                    "ecusto,bo_2tdesc1,bo_2tdesc2,ebo_2tdes1,ebo_2tdes2,descc,edescc,bo_1tvall,bo_2tvall,ebo_1tvall,ebo_2tvall,bo11_bins,bo11_iva,ebo11_bins,ebo11_iva,bo21_bins,bo21_iva,ebo21_bins,ebo21_iva,bo31_bins,bo31_iva,ebo31_bins,ebo31_iva," +
                                    "bo41_bins,bo41_iva,ebo41_bins,ebo41_iva,bo51_bins,bo51_iva,ebo51_bins,ebo51_iva,bo61_bins,bo61_iva,ebo61_bins,ebo61_iva,bo12_bins,bo12_iva,ebo12_bins,ebo12_iva,bo22_bins,bo22_iva,ebo22_bins,ebo22_iva,bo32_bins,bo32_iva,ebo32_bins," +
                                    "ebo32_iva,bo42_bins,bo42_iva,ebo42_bins,ebo42_iva,bo52_bins,bo52_iva,ebo52_bins,ebo52_iva,bo62_bins,bo62_iva,ebo62_bins,ebo62_iva,bo_totp1,bo_totp2,ebo_totp1," +
                                    "ebo_totp2,edi,memissao,nome2,pastamp,snstamp,mastamp,origem,orinopat,iiva,iunit,itotais,iunitiva,itotaisiva,site,pnome,pno,cxstamp,cxusername,ssstamp,ssusername,alldescli,alldesfor,series,series2,quarto,ocupacao,tabela2,obstab2,iemail,inome,situacao,lang,ean,iecacodisen,boclose,dtclose,tpstamp,tpdesc,emconf,statuspda,aprovado,boid,'CG',?,format(getdate(),'HH:mm:ss'),'CG',?,format(getdate(),'HH:mm:ss'),marcada from bo where bostamp=?";
                            Log.e("Log", "Query CAB "+ cab);
                            // The values go, in order, to: new bostamp, ndos for the nmdos lookup,
                            // obrano, dataobra, datafinal, boano, dataopen, datafecho, maquina
                            // (the plate), ndos, ousrdata, usrdata and the source bostamp.
                            executaQuery(cab, bostamp, tipodoc, iweb_order, data, data, String.valueOf(LoginActivity.dbserie), data, data, matricula, tipodoc, data, data, bostampori);
                            executaQuery("SET IDENTITY_INSERT bo OFF");
                        }
                        //Bistamp
                        bistamp = "CG-I" + data.replace("-", "") + String.format("%4s",tipodoc)+String.format("%4s",iweb_order) + "," + String.format("%3s", String.valueOf(linha));
                        bistamp = bistamp.replace(" ","0");
                        Log.e("stampbi",bistamp);

                        String iweb_bi = String.valueOf(Integer.parseInt(String.valueOf(linha)) * 10000);
                        String qttenv2 = "";
                        if (!qtdisp.contains(".")) {
                            qttenv2 = qtdisp + ".0";
                        }
                        // Novo lote sempre que a referência muda
                        if (ref.length()>1){
                            if (!codant.equals(ref)){
                                String sl = "yyMMddHHmmssSSS";
                                SimpleDateFormat format1 = new SimpleDateFormat(sl);
                                lote = "CG"+LoginActivity.dbvendedor + format1.format(new Date());
                            }
                        }
                        // A one-character reference never carries a lot.
                        if (ref.length()==1){
                            lote="";
                        }
                        lin = " INSERT INTO bi2 (bi2stamp,szzstamp1,zona1,semserprv,bostamp,cladrsdesc,morada,local,codpost,cladrszona,telefone,contacto,email,cladrsstamp) " +
                                "SELECT ?,szzstamp1,zona1,semserprv,?,cladrsdesc,morada,local,codpost,cladrszona,telefone,contacto,email,cladrsstamp from bi2 where bi2stamp=?";
                        Log.e("Log", "Query LININS "+ lin);
                        // The bi2 row is copied from the source line stamp (cursor column 27)
                        // under the new line stamp, linked to the new bostamp.
                        executaQuery(lin, bistamp, bostamp, bi2stamp);
                        lin = "INSERT INTO BI (bistamp, nmdos, obrano, ref, design, qtt, qtt2, iva, tabiva, armazem, pu, debito, prorc, stipo, no, pcusto, serie, nomquina, nopat, fno, fdata, nmdoc, ndoc, ndos, forref, txiva, rdata, " +
                                "dedata, atedata, lobs, ldossier, obranome, fechada, datafinal, dataobra, dataopen, datafecho, tecnico, maquina, marca, zona, litem, vumoeda, resfor, rescli, resrec, iprint, lobs2, litem2, lobs3, estab, resusr, ar2mazem, composto, compostoori, lrecno, lordem, " +
                                "fmarcada, producao, local, morada, codpost, nome, vendedor, vendnm, tabfor, tabela1, descli, reff, lote, ivaincl, cor, tam, segmento, bofref, bifref, grau, partes, partes2, altura, largura, espessura, biserie, infref, lifref, uni2qtt, epu, edebito, eprorc, epcusto, ttdeb, ettdeb, ttmoeda, " +
                                "adoc, binum1, binum2, codigo, cpoc, stns, obistamp, oobistamp, usr1, usr2, usr3, usr4, usr5, usr6, usalote, texteis, unidade, unidad2, oftstamp, ofostamp, promo, epromo, familia, sattotal, noserie, slvu, eslvu, sltt, esltt, slvumoeda, slttmoeda, ncmassa, ncunsup, ncvest, encvest, nccod, " +
                                "ncinteg, classif, classifc, posic, desconto, desc2, desc3, desc4, desc5, desc6, series, series2, ccusto, ncusto, num1, fechabo, oobostamp, ltab1, ltab2, ltab3, ltab4, ltab5, fami, pctfami, adjudicada, tieca, etieca, mtieca, volume, iecasug, iecagrad, iecacodisen, peso, pbruto, codfiscal, " +
                                "dgeral, temoci, temomi, temsubemp, encargo, eencargo, custoind, ecustoind, tiposemp, pvok, boclose, dtclose, quarto, emconf, efornecedor, efornec, efornestab, cativo, optstamp, oristamp, temeco, ecoval, eecoval, tecoval, etecoval, ecoval2, eecoval2, tecoval2, etecoval2, econotcalc, " +
                                "bostamp, ousrinis, ousrdata, ousrhora, usrinis, usrdata, usrhora, marcada, mntencargos, debitoori, edebitoori, trocaequi, tpromo, valdesc, evaldesc)" +
                                " SELECT ?, (select nmdos from ts where ndos=?),?, ref, design, ?, 0, iva, tabiva, ?, pu, debito, prorc, stipo, no, pcusto, " +
                                "serie, nomquina, nopat, fno, fdata, nmdoc, ndoc, ?, forref, txiva, rdata, dedata, atedata, lobs, ldossier, obranome, fechada, datafinal, dataobra, dataopen, datafecho, " +
                                "tecnico, maquina, marca, zona, litem, vumoeda, ?, ?, resrec, iprint, lobs2, litem2, lobs3, estab, resusr, ?, composto, compostoori, ?, ?*1000, " +
                                "fmarcada, producao, local, morada, codpost, nome, vendedor, vendnm, tabfor, tabela1, descli, reff, lote, ivaincl, cor, tam, segmento, bofref, bifref, grau, partes, partes2, altura, largura, espessura, " +
                                "biserie, infref, lifref, uni2qtt, epu, edebito, eprorc, epcusto, (ttdeb/qtt)*?, (ettdeb/qtt)*?, ttmoeda, adoc, binum1, binum2, codigo, cpoc, stns, ?, ?, " +
                                "usr1, usr2, usr3, usr4, usr5, usr6, usalote, texteis, unidade, unidad2, oftstamp, ofostamp, promo, epromo, familia, sattotal, noserie, slvu, eslvu, sltt, eslvu*?, slvumoeda, slttmoeda, " +
                                "ncmassa, ncunsup, ncvest, encvest, nccod, ncinteg, classif, classifc, posic, desconto, desc2, desc3, desc4, desc5, desc6, series, series2, ccusto, ncusto, num1, fechabo, oobostamp, ltab1, " +
                                "ltab2, ltab3, ltab4, ltab5, fami, pctfami, adjudicada, tieca, etieca, mtieca, volume, iecasug, iecagrad, iecacodisen, peso, pbruto, codfiscal, dgeral, temoci, temomi, temsubemp, encargo, " +
                                "eencargo, custoind, ecustoind, tiposemp, pvok, boclose, dtclose, quarto, emconf, efornecedor, efornec, efornestab, cativo, optstamp, oristamp, temeco, ecoval, eecoval, tecoval, etecoval, " +
                                "ecoval2, eecoval2, tecoval2, etecoval2, econotcalc, ?, 'CG', format(getdate(),'yyyy-MM-dd'), format(getdate(),'HH:mm:ss'), 'CG', format(getdate(),'yyyy-MM-dd'), format(getdate(),'HH:mm:ss'), marcada, " +
                                "mntencargos, debitoori, edebitoori, trocaequi, tpromo, valdesc, evaldesc FROM bi where bistamp=?";
                        Log.e("Log", "Query LININS "+ lin);
                        executaQuery(lin, bistamp, tipodoc, iweb_order, qtt, lojcod, tipodoc, resfor, rescli, lojdestcod, lote, String.valueOf(linha), qtt, qtt, bi2stamp, bi2stamp, qtt, bostamp, bi2stamp);
                    } catch (Exception e) {
                        // Undoes every insert made so far for this document, then restores
                        // autocommit for later use of the shared connection.
                        if (con != null) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                                Log.e("Log", z);
                            }
                        }
                        z = "Erro - Integração falhou na linha " + linha;
                        return z;
                    }
                    // Updated only after the row succeeded, so the lot comparison always uses the
                    // last inserted reference.
                    codant=ref;
                } while (cursor.moveToNext());
            }

            try {
                // Totals are computed by the stored procedure inside the same transaction, before
                // commit. The document is therefore never committed without totals.
                fim = "exec FAZBOTOTAIS ?";
                executaQuery(fim, bostamp);
                con.commit();
                con.setAutoCommit(true);
                s.clearBatch();
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException e) {
                e.printStackTrace();
                z = "Erro ao executar o Batch - Commit";
                try{
                    con.rollback();
                    con.setAutoCommit(true);
                    s.clearBatch();
                    if (rs != null) rs.close();
                    if (s != null) s.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    Log.e("Log", z);
                }
            }
            // Messages starting with "Erro" mark failure. The local separation state is reset only
            // when the send succeeded.
            if (z.startsWith("Erro")) {
                Log.e("Erro", z);
            } else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocSep("0","CR");
            }
            cursor.close();
            Log.e("Log Final",z);
            return z;
        }


        /**
         * Binds every value as a string in the order given to the ? placeholders. The statement is
         * closed even when execution fails. The SQLException reaches the caller, which rolls back.
         */
        private void executaQuery(String sql, String... valores) throws SQLException {
            PreparedStatement st = con.prepareStatement(sql);
            try {
                for (int i = 0; i < valores.length; i++) {
                    st.setString(i + 1, valores[i]);
                }
                st.execute();
            } finally {
                st.close();
            }
        }

        /**
         * Shows the shared field z rather than the published value, so the dialog shows the latest
         * status set by the task.
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // mostra o estado atual no diálogo
            pDialog.setMessage(z);
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String resposta) {
            super.onPostExecute(resposta);
            // fecha o diálogo de progresso
            pDialog.dismiss();
            // Success is decided by z, not by the returned value. Any status not starting with
            // "Erro" becomes the success message.
            if (!z.startsWith("Erro")){
                z = "Envio de Documento efectuada com Sucesso.";
                descarga=0;
            }
            Mensagem();
            releaseWakeLock();
        }

    }
}
