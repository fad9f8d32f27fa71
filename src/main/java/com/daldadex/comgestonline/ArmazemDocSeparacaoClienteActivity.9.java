package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArmazemDocSeparacaoClienteActivity extends AppCompatActivity {

	String lin;
	String cab;
	Connection con;
	SqlConnectionClass connectionClass;
	PreparedStatement getdbf;
	PreparedStatement ps;
	ResultSet rs;
	Statement s;
	String seldbf;
	String z = "";
	
	String lojcod = "";
	String tipodoc = "";
	int idbf = 0;
	int numero = 0;
	int numeroant = 0;
	String myquery;
	Cursor cursor = null;
	int linha = 0;

	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	private ProgressDialog pDialog;

	// Prepara um valor de texto para ser incluído entre plicas numa instrução SQL.
	private static String sqlTexto(String valor) {
		return valor.replace("'", "''");
	}

	// Envia as linhas do documento de separação para o servidor SQL num único batch.
	private class EnviaDocumentoSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
			pDialog.setMessage("A Enviar Documento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... pkk) {
			super.onProgressUpdate(pkk);
			pDialog.setMessage(z);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Enviar Encomendas
			ps = null;
			rs = null;
			numero =0;
			numeroant = 0;
			linha=0;
			
			lin="";
			cab="";
			myquery="";						
			
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			new SimpleDateFormat("HH:mm:ss").format(new Date());
			z="Enviando Encomendas";
			publishProgress(z);			
			Log.e("Log", z);
        	
			try {
				if (con == null){
					if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable())
					{
						connectionClass = new SqlConnectionClass();
						con = connectionClass.CONN(); // Connect to database
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				z= "Erro..";
			}
			
			if (con != null) {
				if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")) {
					try {
						con.setAutoCommit(false);
						s = null;
						s = con.createStatement();
					} catch (SQLException e2) {
						e2.printStackTrace();
					}
				}
			}
			
			if (cursor.moveToFirst()) {
				
				float totalnumero=0;
				float tiva=0;
				float tti=0;
				
				do { //Faz leitura
					linha++;
					cursor.getString(0).trim();
					String qtt = sqlTexto(cursor.getString(1).trim());
					String custo = cursor.getString(2).trim().replace('\"', '\"').replace("'", "''").replace("`", "").replace("´","").trim();
					String cnv = sqlTexto(cursor.getString(3).trim());
					String prc = sqlTexto(cursor.getString(4).trim());
					cursor.getString(5).trim();
					cursor.getString(6).trim();
					String lin_dtp = sqlTexto(cursor.getString(7).trim());
					cursor.getString(8).trim();
					cursor.getString(9).trim();
					cursor.getString(10).trim();
					cursor.getString(11).trim();
					cursor.getString(12).trim();					
					String lin_zon = sqlTexto(cursor.getString(13).trim());
					String lin_ref = sqlTexto(cursor.getString(14).trim());					
					cursor.getString(15).trim();					
					cursor.getString(16).trim();
					String cod_iva = sqlTexto(cursor.getString(17).trim());
					String totalvalor = sqlTexto(cursor.getString(18).trim());
					
					cursor.getString(19).trim();
					String tdc_acm = cursor.getString(20).trim();
					String tdc_acm_num = cursor.getString(21).trim();
					
					String block_linha = cursor.getString(22).trim();
					String block_cab = sqlTexto(cursor.getString(23).trim());
					
					cursor.getString(24).trim();
					String desc2 = sqlTexto(cursor.getString(25).trim());
					
					tti+=Float.parseFloat(tdc_acm.replace(",", "."));
					tiva+=Float.parseFloat(tdc_acm_num.replace(",", "."));
					
					float settotal = Float.parseFloat(block_linha.replace(",", "."));					
					
					totalnumero+=settotal;

					try {
						//ligaSQLserver
						if (con == null) {
							z = "Erro ao ligar ao sevidor";
							Log.e("Log", z);
							return z;
						} else if (con != null) {							
							
							z="Integrando Encomenda á loja nº "+lojcod+" linha:"+linha;
							publishProgress(z);
							
							Log.e("Log","Vou conetar.");
							
							try {								
								seldbf="SELECT COUNT(LIN_NUM) as conta FROM lie";
								getdbf = con.prepareStatement(seldbf);
								rs=null;
								rs = getdbf.executeQuery();
								while (rs.next()){
									idbf=0;
									idbf=Integer.parseInt(rs.getString("conta"));
								}
							} catch (SQLException e) {
								Log.e("Log", "Erro ao verificar se está em Sede DBF");
								LogtoFile.add(datah.format(new Date()) + " : Erro ao verificar se está em Sede DBF - " +e.getMessage());
								e.printStackTrace();
							}
							if (linha == 1) {
								if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
									cab="XXX";
								} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
									
									cab = "DECLARE @id INT ;" +
											" UPDATE ser with (xlock) SET ser_num=ser_num+1, @id = ser_num+1 WHERE  ser_chv = '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4);" +
											" INSERT INTO enc(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_DTC,DAD_VNC,DAD_TP1,DAD_VL1,DAD_TOT,DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_PDO,DAD_MOV," +
											"DAD_UTL,DAD_TER,DAD_CHV,DAD_VEN,ESTADO,DAD_MXL,DAD_NOM,DAD_MOR,DAD_CDP,DAD_VGT,DAD_TOT2,DAD_CNV,DAD_LOC,DAD_TDCACM,DAD_DMO,DAD_ETG,DAD_PRO," +
											"DAD_DTE,DAD_DEM,DAD_LEV,DAD_FIL,DAD_RSA,DAD_ACM,DAD_CON,DAD_DOC,DAD_ULT)" +
											" VALUES('" + tipodoc +"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + lojcod + "','"+block_cab+"','"+block_cab+"','"+block_cab+"','1'," +
											"'"+totalnumero+"','"+totalnumero+"','"+totalnumero+"','"+totalnumero+"',(select tdc_dcr from tdc where tdc_cod='"+tipodoc+"'),'"+tiva+"'," +
											"'"+tti+"',1,'A','" + LoginActivity.dbvendedor + "','99',"+
											"'"+tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),'"+ LoginActivity.dbvendedor +"','9','1','','','','','"+totalnumero+"','0'," +
											"'','0','"+ day +"','"+ day +"','" + day + "'," +
											"'"+date+"','"+date+"','"+date+"','0','COPIA DE DOCUMENTO ORIGINAL','N','',@id,'"+date+"')";
								}
							} else {
								cab = "UPDATE ENC SET DAD_VL1=DAD_VL1+" + block_linha +
										",DAD_TOT=DAD_TOT+" + block_linha +
										",DAD_DEB=DAD_DEB+" + block_linha +
										",DAD_CRE=DAD_CRE+" + block_linha +
										",DAD_TOT2=DAD_TOT2+" + block_linha +
										",DAD_IVA=DAD_IVA+" + tdc_acm_num + 
										",DAD_TTI=DAD_TTI+" + tdc_acm + 
										",DAD_MXL=DAD_MXL+1 where DAD_CHV='"+tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0) ;";
							}
							//Linhas
							if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
								lin ="XXX";
							} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								if (idbf > 0 ){
									lin = "INSERT INTO lie(LIN_CNV,LIN_OUT,LIN_TDS," +
											"LIN_LOJ,LIN_QN2,LIN_UNI,LIN_FUN,LIN_IMP,LIN_STK,LIN_REQ,LIN_INT," +
											"LIN_ENC,STK_TDC,DTALT,LIN_ACM,LIN_TAL," +
											" LIN_DSC, LIN_QNT, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_LIN," +
											" LIN_NUM, LIN_ENT, LIN_DAT, LIN_TOT, LIN_IVA, LIN_CHV,LIN_DAD,LIN_MOV,LIN_DMO,LIN_CST,ESTADO,LIN_MOT," +
											"LIN_MEM,LIN_ORI,LIN_DSC2,LIN_LOT,LIN_SAT,LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_VIVA)  VALUES(0,0,0,'"+LoginActivity.loja+"','" + desc2 + "',0,0,0," +
											"'','" + qtt + "',0,'','',"+
											"GETDATE(),(select CASE WHEN tdc_acm=0 THEN 'N' ELSE 'S' END from tdc where tdc_cod=substring('" + tipodoc + "',1,2)),'0','" + totalvalor + "', '" + lin_dtp + "', '" + lin_zon + "', '" + custo + "', '" + lin_ref + "', '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4), '" + linha + "', @id, " +
											"'" + lojcod + "', '" + day + "', '" + tdc_acm + "', '" + cod_iva + "', '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),'A', '" + day + "', " +
											"'" + lin_ref + "','9','','','','0','S/LOTE','0','0','0','0','0','0','0')";
									Log.e("lin", lin);
								} else {
									lin = "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC," +
									"LIN_DSC2,LIN_TOT,LIN_TDC,LIN_NUM,LIN_DAT,LIN_IVA,LIN_UNI," +
									"LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN," +
									"LIN_TAL,LIN_IMP,ESTADO,LIN_LIN,LIN_TDS,LIN_CST," +
									"LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV,LIN_DAD,LIN_CNV,LIN_OUT," +
									"LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa,lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt)  VALUES(" +
									"'"+lin_dtp+"','"+lin_zon+"','"+custo+"','"+lin_ref+"',0,0,'" + tdc_acm + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + day + "','" + cod_iva + "',1,'" + lojcod + "','" + desc2 + "',(select tdc_acm from tdc where tdc_cod='" + tipodoc + "'),'A','" + LoginActivity.loja + "',0,'',0,9,'" + linha + "',0,'" + lin_ref + "','','" + qtt + "',0,'" + prc + "','" + day + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),0,'',1,'','" + cnv + "','" + tdc_acm + "','" + block_linha + "','','','" + tdc_acm_num + "','',0,'" + date + "');  ";
								}
							}
							
							Log.e("Log", "Query CAB "+cab);
							s.addBatch(cab);
								
							Log.e("Log", "Query LININS " + lin);
							s.addBatch(lin);								
							
						}
					} catch (Exception e) {
						
						if (con != null) {
							if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")) {
								try {
									con.rollback();
									con.setAutoCommit(true);
								} catch (SQLException e1) {
									e1.printStackTrace();
									Log.e("Log", z);
								}
							}
						}
						
						z="Erro - Integração falhou na linha "+linha;
						return z;
					}
					
				} while (cursor.moveToNext());
			}
			
			try {
				s.executeBatch();
				
				con.commit();							
				con.setAutoCommit(true);							
				
				s.clearBatch();

				if (rs != null) {
					rs.close();
				}

				if (s != null) {
					s.close();
				}		

			} catch (SQLException e1) {
				e1.printStackTrace();
				z="Erro ao executar o Batch - Commit";
			}
			
			if (z.startsWith("Erro")) {
				Log.e("Erro", z);
			} else {
				DatabaseHandler.myquery=LoginActivity.dbprofile;
				db.updateestadoDocSep("0", "SC");
			}
			
			cursor.close();
			
			Log.e("Log Final", z);
			
			return z;
		}		

		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result);
			
			pDialog.dismiss();
				
			if (!z.startsWith("Erro")){
				z = "Envio de Documento efectuada com Sucesso.";
			}
			
			Mensagem();
			releaseWakeLock(); //termina lock
		}

	}

}
