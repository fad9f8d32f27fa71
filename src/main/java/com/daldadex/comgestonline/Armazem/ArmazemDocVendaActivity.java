package com.daldadex.comgestonline.Armazem;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;

public class ArmazemDocVendaActivity extends AppCompatActivity {
	Connection con;
	/**
	 * These fields are static, so they hold the views of the most recently created instance.
	 */
	public static EditText inputData, inputNif, inputCod, inputNome;
	EditText inputVossaref, inputLote, inputSerie, inputValidade, inputDoc;
	EditText inputCxa, inputDestino, inputQnt;
	static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	Statement s;
	Spinner lista;
	ResultSet rs;
	RadioGroup radiouni;
	RadioButton un, cx;
	private ProgressDialog pDialog;
	HashMap<String, String> queryValues;
	ListView lv;
	SqlHandler sqldb;
	String pidlin, cab, lin, artigo, codarm;
	ImageButton btnEntidades, btnArtigos;
	SqlConnectionClass connectionClass;
	ArrayList<HashMap<String, String>> Linhas;
	ListAdapter2Cor adapter;
	Button btnEnvia, btnLanca;
	PreparedStatement ps;
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	String resultado3;
    LinearLayout lnum1, lnum2;

	int pedientidade = 0, pedepreco = 0;
	String z = "", clicod = "", clinif = "", myquery;
	String qntenc = "", tipodoc = "", artref = "", artdcr = "", artcst = "0", artiva = "0", artcodiva = "0";
	String artcstciva = "0", valbase = "0", valiva = "0", valtotal = "0", artfam = "";
	String artdsc = "0", artcxa = "0", artemb = "0", artarm = "0", maxlote = "0", txtLote = "", txtSerie = "", txtValidade = "";
	String embalagem = "", docori = "", datadoc, linori = "", dataval;
	int dt = 0, size = 0, verfor = 0, init = 1, guardado = 0;
    private static final String TAG_SUCCESS = "success";
	String separador = " - ", dborigem = "DocVenda", dbtipo = "V", referencia = "";
	int row = 0, success = 0, successcab = 0, limpa = 0, numero = 0, numeroant = 0;
	int icab = 0, ilin = 0, obrigalote = 1, movstk = 0, movdisponivel = 0, movfiscal = 0;
	JSONParser jsonParser = new JSONParser();
	List<String> ArrayID = new ArrayList<String>();
	Cursor cursor = null;
    String artlot="0", artser="0", arttam="0", linqnt = "0", linlot="", linval="", linser="";
    /**
     * The URL is built from LoginActivity.dbapi when the activity is created, so later changes to
     * dbapi do not reach it.
     */
    String cstlin="0", ccaixa="", postBody = "", postUrlVnd = LoginActivity.dbapi + "/api/DocumentoVenda", unidade = "UNI", movimento="";
    String resultado = "Erro ao integrar.", resultado2 = "Erro ao integrar.", nota = "";
    /**
     * Prints at most three decimals with no trailing zeros, so 2.5 gives "2.5" and 1.23456 gives
     * "1.235".
     */
    DecimalFormat df = new DecimalFormat("#######.###");
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    int linha = 0, fechadocori = 0;
    Boolean lotesmanuais;
    Boolean suspended = false;


    protected PowerManager.WakeLock mWakeLock;

    // Preenche a data escolhida (validade ou data do documento) e move o foco
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker reports months from 0 to 11, so one is added before formatting; January
            // arrives as 0 and is written as "01".
            month = month + 1;
            // Only dt == 1 targets the validity field; any other value of dt writes the document
            // date.
            if (dt == 1) {
				// Month and day are zero-padded to two digits to give yyyy-MM-dd text, so month 3
				// and day 5 become "03" and "05"; the year is used as given.
				String add = year+"-"+(month<10 ? "0"+String.valueOf(month) : String.valueOf(month))+"-"+(day<10 ? "0"+String.valueOf(day) : String.valueOf(day));
				inputValidade.setText(add);
                dataval = add;
                // With a lot already typed, focus skips ahead to the destination; otherwise it
                // returns to the lot field.
                if(inputLote.getText().toString().trim().length()>0){
                    inputDestino.requestFocus();
		            inputValidade.clearFocus();	
                }
                else {
		            inputLote.requestFocus();
		            inputValidade.clearFocus();
                }
			} else {
                String add = year+"-"+(month<10 ? "0"+String.valueOf(month) : String.valueOf(month))+"-"+(day<10 ? "0"+String.valueOf(day) : String.valueOf(day));
                inputData.setText(add);
                datadoc = add;
                // Focus goes to the article code only when a client code is set and z is the empty
                // literal; otherwise it goes to the NIF field.
                if(clicod.toString().trim().length()>0 && z == ""){
                    inputCod.requestFocus();
                    inputData.clearFocus();
                }
                else {
                    inputNif.requestFocus();
                    inputData.clearFocus();
                    inputCod.clearFocus();
                }
			}
        }
    };
}
