package com.daldadex.comgestonline;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LoginActivity extends ListActivity {

	PreparedStatement psemp;
	PreparedStatement psutl;

	ResultSet rsemp;
	ResultSet rsutl;

	/**
	 * Stays "ko" until a user row is read; "" then means the user was found.
	 */
	String userok = "ko";
	int recutl = 0, recemp = 0;
	int status = 0;

	HashMap<String, String> queryValues;

	// Column names of the user and company records
	private static String TAG_CODIGO = "codigo";
	private static String TAG_UTILIZADOR = "utilizador";
	private static String TAG_PASSWORD = "password";
	private static String TAG_PVENDAS = "vendas";
	private static String TAG_PCOMPRAS = "compras";
	private static String TAG_PCCORRENTES = "ccorrentes";
	private static String TAG_PFOBRA = "folhaobra";
	private static String TAG_PENCOMENDAS = "encomendas";
	private static String TAG_PDASHBOARD = "dashboard";
	private static String TAG_PCLIENTES = "clientes";
	private static String TAG_PFORNECEDORES = "fornecedores";
	private static String TAG_PGUIAS = "guias";
	private static String TAG_PPROFILE = "pprofile";
	private static String TAG_PVERCST = "vercst";
	private static String TAG_PALTPRC = "altprc";
	private static String TAG_PVERCLI = "vercli";
	private static String TAG_PVERCCC = "verccc";
	private static String TAG_PFAZREC = "fazrec";
	private static String TAG_PALTDSC = "altdsc";
	private static String TAG_PACESSOS = "acessos";
	private static String TAG_DOCSOK = "docsok";

	private static String TAG_EMPNOME = "nome";
	private static String TAG_EMPMORADA = "morada";
	private static String TAG_EMPCODPOSTAL = "codpostal";
	private static String TAG_EMPCONTRIB = "contrib";
	private static String TAG_EMPTELEFONE = "telefone";
	private static String TAG_EMPFAX = "fax";
	private static String TAG_EMPEMAIL = "email";
	private static String TAG_EMPIVA = "empiva";
	private static String TAG_EMPENCIVA = "empenciva";
	private static String TAG_EMPINTEIROS = "empinteiros";
	private static String TAG_EMPLOTES = "emplotes";

	public static String dbvendedor="";
	public static String utilizador="";
	public static String dbconnector="";
	public static String dboffline="";
	public static String dbserie="";
	public static String dbprofile="";

	public static String pvendas="0";
	public static String pcompras="0";
	public static String pccorrentes="0";
	public static String pfobra="0";
	public static String pencomendas="0";
	public static String pdashboard="0";
	public static String pclientes="0";
	public static String pfornecedores="0";
	public static String pguias="0";
	public static String pprofile;
	public static String pvercst="0";
	public static String paltprc="0";
	public static String pvercli="0";
	public static String pverccc="0";
	public static String pfazrec="0";
	public static String docsok="";
	public static String paltdsc="0";

	public static String ivaempresa = "";
	public static String ivaencomenda = "";

	public static String emplotes = "0";
	public static String empinteiros = "0";

	/**
	 * Defaults are fifteen '0' characters. pacessos is copied from Modulos when a user row loads.
	 */
	public static String Modulos = "000000000000000";
	public static String opcoes = "000000000000000";
	public static String pacessos = "000000000000000";


	public static String empnome ="";
	public static String empmorada="";
	public static String empcodpostal="";
	public static String empcontrib="";
	public static String emptelefone="";
	public static String empfax="";
	public static String empemail="";
	public static String empiva="";
	public static String empenciva="";

	private ProgressDialog pDialog;

	public static Date verificacao;
	Date dias30;

	public static Date ontem;

	EditText inputdbserie,inputdbvendedor,inputEmpresa;

	private DatabaseHandler db;

	ArrayList<HashMap<String, String>> Utilizadores;
	TextView loginErrorMsg;
	LinearLayout e,x;




	class LoadUserSQL extends AsyncTask<String, String, String> {

		String companyName = "";


		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Company and user rows are applied only while no error message is set; a
			// NumberFormatException or SQLException sets one, which the block at the end then
			// shows.
			if (companyName == ""){
				try {


					// Only the first company row is used. recemp becomes 1 only when that row
					// exists, and the error messages further down depend on it.
					for(int y=0;rsemp.next() && y<1 ;y++){
						recemp = 1;
						Log.e("Log", "Atualiza dados da emp");
						// An empty or null company name falls back to the profile name.
						empnome = rsemp.getString(TAG_EMPNOME) != null && rsemp.getString(TAG_EMPNOME).length()!= 0 ? rsemp.getString(TAG_EMPNOME) : dbprofile;
						empmorada = rsemp.getString(TAG_EMPMORADA) != null ? rsemp.getString(TAG_EMPMORADA) : "";
						empcodpostal = rsemp.getString(TAG_EMPCODPOSTAL) != null ? rsemp.getString(TAG_EMPCODPOSTAL) : "";
						// An empty tax number from the server is replaced by the value typed in
						// inputEmpresa.
						if (rsemp.getString(TAG_EMPCONTRIB).length()!= 0) {
							empcontrib = rsemp.getString(TAG_EMPCONTRIB);
						} else {
							empcontrib = inputEmpresa.getText().toString();
						}
						// The server's order series is used only when no series was entered, and
						// the field is filled so the user sees it.
						if (rsemp.getString("serieenc").length()!= 0 && dbserie.trim().isEmpty()) {
							dbserie = rsemp.getString("serieenc");
							inputdbserie.setText(rsemp.getString("serieenc"));
						}
						emptelefone = rsemp.getString(TAG_EMPTELEFONE) != null ? rsemp.getString(TAG_EMPTELEFONE) : "";
						empfax = rsemp.getString(TAG_EMPFAX) != null ? rsemp.getString(TAG_EMPFAX) : "";
						empemail = rsemp.getString(TAG_EMPEMAIL) != null ? rsemp.getString(TAG_EMPEMAIL) : "";
						empiva = rsemp.getString(TAG_EMPIVA);
						empenciva = rsemp.getString(TAG_EMPENCIVA);

						empinteiros = rsemp.getString(TAG_EMPINTEIROS);
						emplotes = rsemp.getString(TAG_EMPLOTES);


						queryValues = new HashMap<String, String>();
						queryValues.put("empnome", empnome);
						queryValues.put("empmorada", empmorada);
						queryValues.put("empcodpostal", empcodpostal);
						queryValues.put("empcontrib", empcontrib);
						queryValues.put("emptelefone", emptelefone);
						queryValues.put("empfax", empfax);
						queryValues.put("empemail", empemail);
						queryValues.put("empprofile", dbprofile);
						queryValues.put("empiva", empiva);
						queryValues.put("empenciva", empenciva);

						queryValues.put("empinteiros", empinteiros);
						queryValues.put("emplotes", emplotes);
						db.insertEmp(queryValues);

						// Only for connectors starting with "3bc". A value beginning with "1"
						// gives "S" and anything else gives "N". opcoes is three column values
						// followed by twelve '1' characters. If each column holds one character,
						// such as "1", "0" and "1", opcoes becomes "101111111111111", fifteen
						// characters like its default.
						if (dbconnector.startsWith("3bc")){
							if (rsemp.getString(TAG_EMPIVA).startsWith("1"))
								ivaempresa="S";
							else
								ivaempresa="N";
							if (rsemp.getString(TAG_EMPENCIVA).startsWith("1"))
								ivaencomenda="S";
							else
								ivaencomenda="N";

							opcoes=rsemp.getString("multiarm") + rsemp.getString("armprincipal") + rsemp.getString("compracentral") + "111111111111";
							db.updateCamposEmp(ivaempresa, ivaencomenda, opcoes);

						}
					}

					// Stored accesses for this user are reset before the fresh row is inserted
					// below.
					db.resetAceUsr(utilizador);
					// As with the company, only the first user row is read. Reading it sets recutl
					// to 1 and userok to "".
					for(int x=0;rsutl.next() && x<1;x++){
						recutl=1;
						Log.e("Log", "Atualiza dados do utl");
						String codigo =rsutl.getString(TAG_CODIGO);
						// This local variable shadows the static utilizador, so the static field
						// keeps the value it had before this loop.
						String utilizador =rsutl.getString(TAG_UTILIZADOR);
						String password =rsutl.getString(TAG_PASSWORD);
						pvendas =rsutl.getString(TAG_PVENDAS);
						pcompras =rsutl.getString(TAG_PCOMPRAS);
						pccorrentes =rsutl.getString(TAG_PVENDAS);
						pfobra =rsutl.getString(TAG_PCOMPRAS);
						pencomendas =rsutl.getString(TAG_PVENDAS);
						pdashboard =rsutl.getString(TAG_PDASHBOARD);
						pclientes =rsutl.getString(TAG_PVENDAS);
						pfornecedores =rsutl.getString(TAG_PCOMPRAS);
						pguias =rsutl.getString(TAG_PDASHBOARD);
						pvercst =rsutl.getString(TAG_PVERCST);
						paltprc =rsutl.getString(TAG_PALTPRC);
						// Only "3bcsql" connectors have their own discount permission column.
						// Other connectors reuse the price-change value.
						if (dbconnector.startsWith("3bcsql")){
							paltdsc =rsutl.getString(TAG_PALTDSC);
						}else{
							paltdsc =rsutl.getString(TAG_PALTPRC);
						}
						pvercli =rsutl.getString(TAG_PVERCLI);
						pverccc =rsutl.getString(TAG_PVERCCC);
						pfazrec =rsutl.getString(TAG_PFAZREC);
						if (dbconnector.startsWith("3bcsql")){
							docsok =rsutl.getString(TAG_DOCSOK);
						}else{
							docsok ="";
						}

						pprofile = dbprofile;

						pacessos = Modulos;

						// For "eticadata" the user's codigo becomes the seller code, both on
						// screen and in the local database.
						if (dbconnector.startsWith("eticadata")){
							dbvendedor = rsutl.getString(TAG_CODIGO);
							inputdbvendedor.setText(rsutl.getString(TAG_CODIGO));
							Log.e("Ven", dbvendedor);
							db.updateUserVen(dbvendedor);
						}

						// adding each child node to HashMap key => value
						HashMap<String, String> map = new HashMap<String, String>();

						// For "3bc" connectors the listed code is the seller code rather than the
						// user's codigo.
						if (dbconnector.startsWith("3bc")){
							map.put(TAG_CODIGO, dbvendedor);
						}else{
							map.put(TAG_CODIGO, codigo);
						}

						map.put(TAG_UTILIZADOR, utilizador);
						map.put(TAG_PASSWORD, password);
						map.put(TAG_PVENDAS, pvendas);
						map.put(TAG_PCOMPRAS, pcompras);
						map.put(TAG_PCCORRENTES, pccorrentes);
						map.put(TAG_PFOBRA, pfobra);
						map.put(TAG_PENCOMENDAS, pencomendas);
						map.put(TAG_PDASHBOARD, pdashboard);
						map.put(TAG_PCLIENTES, pclientes);
						map.put(TAG_PFORNECEDORES, pfornecedores);
						map.put(TAG_PGUIAS, pguias);
						map.put(TAG_PPROFILE, dbprofile);
						map.put(TAG_PVERCST, pvercst);
						map.put(TAG_PALTPRC, paltprc);
						map.put(TAG_PALTDSC, paltdsc);
						map.put(TAG_PVERCLI, pvercli);
						map.put(TAG_PVERCCC, pverccc);
						map.put(TAG_PFAZREC, pfazrec);
						map.put(TAG_DOCSOK, docsok);
						map.put(TAG_PACESSOS, pacessos);
						map.put("lastver",getString(R.string.versao));


						Utilizadores.add(map);
						db.insertAcessos(map);
						db.updateModulos(pacessos);
						// An empty userok is what the licence checks below require in order to
						// continue.
						userok = "";
					}

					runOnUiThread(new Runnable() {
						/**
						 * Shows the loaded user permissions in the ListView
						 * */
						@Override
						public void run() {
							SimpleAdapter adapter = new SimpleAdapter(
									LoginActivity.this,
									Utilizadores,
									R.layout.list_permissoes,
									new String[] { TAG_CODIGO, TAG_UTILIZADOR, TAG_PVENDAS, TAG_PCOMPRAS, TAG_PCCORRENTES,
											TAG_PFOBRA, TAG_PENCOMENDAS, TAG_PDASHBOARD, TAG_PCLIENTES, TAG_PFORNECEDORES,
											TAG_PGUIAS, TAG_PVERCST, TAG_PALTPRC, TAG_PACESSOS, TAG_PVERCLI, TAG_PVERCCC, TAG_PFAZREC, TAG_PALTDSC},
									new int[] { R.id.codigo, R.id.nome, R.id.pvendas, R.id.pcompras, R.id.pccorrentes, R.id.pfobra,
											R.id.pencomendas , R.id.pdashboard , R.id.pclientes , R.id.pfornecedores , R.id.pguias, R.id.pvercst, R.id.paltprc, R.id.pacessos, R.id.pvercli, R.id.pfazrec, R.id.paltdsc});
							setListAdapter(adapter);
						}
					});
					rsemp.close();
					rsutl.close();
					psemp.close();
					psutl.close();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					companyName = "Erro ao importar dados";
				} catch (SQLException e) {
					e.printStackTrace();
					companyName = "Erro ao importar dados";
				}
			}

			// Offline login is allowed only when the last verification falls within the last 30
			// days. For example, a verification 10 days ago is after dias30, while one 31 days ago
			// is not.
			if (verificacao != null) {
				Log.e("Log", "Verificação com DATA");
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE, -30);
				dias30 = calendar.getTime();

				if (verificacao.after(dias30) && dboffline =="1" && userok == "") {
					// Licence server reachable: the profile is saved. Otherwise PowerupApp gets
					// "5" when the server is up, status is 1 and ontem is after the verification;
					// in all other cases it gets "6".
					if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()) {
						new SaveProfile().execute();
					} else if (AppStatus.getInstance(LoginActivity.this).isServerAvailable() && status==1 && ontem.after(verificacao)) {
						PowerupApp("5");
					} else {
						PowerupApp("6");
					}
				}else{
					// The message depends on which records loaded. Both counters are reset so the
					// next attempt starts at zero.
					if (recemp == 0 && recutl == 0){
						companyName="Erro no Login da BD.";
					} else if (recemp == 1 && recutl == 0){
						companyName="Erro no Login.\n Utilizador/Password/Vendedor.";
					} else{
						companyName="Erro ao verificar licença";
					}
					recemp = 0;
					recutl = 0;
					AppStatus.Mensagem(LoginActivity.this, companyName);
				}

			}else{
				// With no stored verification date, login needs dboffline "0", a user row and a
				// reachable licence server.
				if(dboffline=="0" && userok == ""){
					if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()){
						new SaveProfile().execute();
					}else{
						companyName="Erro ao aceder ao servidor de licenças. Tente novamente.";
						Toast.makeText(getApplicationContext(), companyName, Toast.LENGTH_LONG).show();
					}

				}else{	
					companyName="Erro no Login, tente novamente";
					Toast.makeText(getApplicationContext(), companyName, Toast.LENGTH_LONG).show();
				}
			}

			// Any message set above is written to loginErrorMsg and x is hidden.
			if (companyName != ""){
				x.setVisibility(View.GONE); 

				loginErrorMsg.setText(companyName);
			}
		}
	}

}
