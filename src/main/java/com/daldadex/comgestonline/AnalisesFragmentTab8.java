/*
 * Loads sales totals for a chosen date range and a chosen store or seller, and shows them as a
 * two-line list with a rounded grand total. onCreateView binds the views, fills the spinner from
 * MainScreenActivity.ArrayLojas and shows the range stored in AnalisesActivity.datainicio and
 * datafim. onViewCreated wires the two date buttons and the spinner, and each spinner selection or
 * picked date starts a LoadTotaisSQL task. That task copies the on-screen range and selection back
 * into AnalisesActivity, builds a query chosen by LoginActivity.dbconnector, and fills the shared
 * Totais list and saldo sum, which onPostExecute hands to the list and the Valor label. LoadTotais
 * fills the same fields from a JSON GET request, so whichever task finishes last decides what is
 * shown.
 */
package com.daldadex.comgestonline;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.Analises.AnalisesActivity;

public class AnalisesFragmentTab8 extends Fragment {

    View view;
    Button btnde;
    Button btnate;
    Spinner spinnerloja;

    TextView Valor;
    /**
     * Running sum of the parsed row totals; each load resets it to 0 and it is rounded to two
     * decimals only when it is displayed.
     */
    double saldo;

    ListView list;

    private ProgressDialog pDialog;

    /**
     * Result flag of the JSON request; LoadTotais shows rows only when the response carries 1
     * under TAG_SUCCESS.
     */
    int success = 0;
    JSONParser jParser = new JSONParser();
    JSONObject json;
    // lista
    ArrayList<HashMap<String, String>> Totais;
    // json je array
    JSONArray jTotais = null;
    /**
     * Keys shared by the JSON response, the row maps and the adapter's from-array; TAG_QNT,
     * TAG_DES and TAG_VAL name both the JSON fields and the map keys, while TAG_TOTAIS names the
     * JSON array of rows.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_QNT = "qnt";
    private static final String TAG_DES = "des";
    private static final String TAG_VAL = "val";
    private static final String TAG_TOTAIS = "totaldia";

    /**
     * Replaced with a new instance before each LoadTotaisSQL run; the task gets its JDBC
     * connection from CONN() and keeps the query text in the static SqlConnectionClass.sqlquery.
     */
    SqlConnectionClass connectionClass;
    /**
     * Held as fields so that the exception handler in LoadTotaisSQL can close whatever statement
     * and result set were opened before the failure.
     */
    PreparedStatement ps;
    ResultSet rs;

    /**
     * Text that LoadTotaisSQL returns and shows in its failure toast; it is only assigned on a
     * connection failure, an empty result or an exception, so it otherwise keeps the value from an
     * earlier run.
     */
    String statusMessage = "";
    /**
     * Code taken from the selected spinner entry and bound to the third query placeholder when the
     * query filters by store or seller.
     */
    String numloja = "";

    int size = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so Totais, saldo and the
        // other fields survive an activity rebuild.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.analises_tab1_layout, container, false);

        btnde = (Button) view.findViewById(R.id.btn_de);
        btnate = (Button) view.findViewById(R.id.btn_ate);
        spinnerloja = (Spinner) view.findViewById(R.id.spn_loja);
        list = (ListView) view.findViewById(R.id.list);
        Valor = (TextView) view.findViewById(R.id.tt3);

        // The buttons show the range kept in the static AnalisesActivity fields, in yyyyMMdd form,
        // and their text is read back as the query range when a load runs.
        btnde.setText(AnalisesActivity.datainicio);
        btnate.setText(AnalisesActivity.datafim);

        // The spinner is filled here, before onViewCreated attaches the selection listener.
        setSpinnerContent(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Opens a date picker preset to the current start date; ondate stores the result.
        btnde.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePickerDe();
            }
        });

        // Opens a date picker preset to the current end date; ondate2 stores the result.
        btnate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePickerAte();
            }
        });


        //carregar lista
        spinnerloja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Every selection change starts a new SQL load, which reads the selected entry back
            // from the spinner.
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                if (LoginActivity.dboffline.startsWith("1")) {
                    // A new SqlConnectionClass is made before each task because the task reads
                    // connectionClass when it runs in the background.
                    connectionClass = new SqlConnectionClass();
                    new LoadTotaisSQL().execute();
                } else {
                    connectionClass = new SqlConnectionClass();
                    new LoadTotaisSQL().execute();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    // DatePickers
    private void showDatePickerDe() {
        DatePickerFragment date = new DatePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // datainicio is read as yyyyMMdd, with characters 0–3 as the year, 4–5 as the month and
        // 6–7 as the day; a shorter or non-numeric string throws here.
        args.putInt("year", Integer.parseInt(AnalisesActivity.datainicio.substring(0, 4)));
        // DatePicker months are zero-based, so a stored "03" is passed as 2.
        args.putInt("month", Integer.parseInt(AnalisesActivity.datainicio.substring(4, 6)) - 1);
        args.putInt("day", Integer.parseInt(AnalisesActivity.datainicio.substring(6, 8)));
        date.setArguments(args);
        // ondate receives the picked date and writes it back as the new start of the range.
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Same as showDatePickerDe, but it presets the picker from datafim and reports to ondate2, so
     * the end of the range changes.
     */
    private void showDatePickerAte() {
        DatePickerFragment date = new DatePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", Integer.parseInt(AnalisesActivity.datafim.substring(0, 4)));
        args.putInt("month", Integer.parseInt(AnalisesActivity.datafim.substring(4, 6)) - 1);
        args.putInt("day", Integer.parseInt(AnalisesActivity.datafim.substring(6, 8)));
        date.setArguments(args);
        date.setCallBack(ondate2);
        date.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Turns the picked date back into yyyyMMdd, stores it as the range start and reloads.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            String monthzero = "0" + String.valueOf(monthOfYear + 1);
            // monthOfYear is zero-based, so values below 9 (January to September) get a leading
            // zero after adding 1: monthOfYear 2 gives "03", monthOfYear 10 gives "11".
            String newmonth = monthOfYear < 9 ? monthzero : String.valueOf(monthOfYear + 1);
            String dayzero = "0" + String.valueOf(dayOfMonth);
            // Days below 10 are padded the same way: dayOfMonth 5 gives "05".
            String newday = dayOfMonth < 10 ? dayzero : String.valueOf(dayOfMonth);
            // With monthOfYear 2 and dayOfMonth 5 this yields the year followed by "0305", the
            // same 8-character form the pickers parse and the queries compare against.
            String data = String.valueOf(year) + "" + newmonth + "" + newday;
            btnde.setText(data);
            AnalisesActivity.datainicio = data;

            // Reloads right away with the new start date, since the task reads the range from the
            // button text just set.
            connectionClass = new SqlConnectionClass();
            new LoadTotaisSQL().execute();
        }
    };

    /**
     * Same as ondate, but it writes the result to the end button and AnalisesActivity.datafim
     * before reloading.
     */
    DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            String monthzero = "0" + String.valueOf(monthOfYear + 1);
            String newmonth = monthOfYear < 9 ? monthzero : String.valueOf(monthOfYear + 1);
            String dayzero = "0" + String.valueOf(dayOfMonth);
            String newday = dayOfMonth < 10 ? dayzero : String.valueOf(dayOfMonth);
            String data = String.valueOf(year) + "" + newmonth + "" + newday;
            btnate.setText(data);
            AnalisesActivity.datafim = data;

            connectionClass = new SqlConnectionClass();
            new LoadTotaisSQL().execute();
        }
    };

    /**
     * Writes hour and minute to the end button without padding, so 9 hours and 5 minutes shows as
     * "9:5".
     */
    TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            btnate.setText(String.valueOf(hourOfDay) + ":" + String.valueOf(minute));
        }
    };

    @SuppressWarnings("unused")
    private void showTimePicker() {
        // Opens a time picker preset to hour 11 and the current minute, with ontime as the
        // callback.
        TimePickerFragment time = new TimePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("hour", 11);
        args.putInt("minute", calender.get(Calendar.MINUTE));
        time.setArguments(args);
        time.setCallBack(ontime);
        time.show(getFragmentManager(), "Time Picker");
    }

    // SpinnerLojas
    private void setSpinnerContent(View view) {
        // The spinner lists the entries of the static MainScreenActivity.ArrayLojas; the first
        // character and the following code of the selected entry later choose the query and its
        // filter value.
        ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner, MainScreenActivity.ArrayLojas);
        spinnerloja.setAdapter(adp1);
        adp1.notifyDataSetChanged();
    }

    // JSON - Totais
    class LoadTotais extends AsyncTask<String, String, String> {
        /**
         * LoadTotais fetches the same kind of totals through
         * MainScreenActivity.url_analisestotaisvendas instead of a direct database connection, and
         * it shows a progress dialog while it runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("A actualizar...");
            if (pDialog != null) {
                pDialog.show();
            }
            // Cancelling the dialog cancels the task, and AsyncTask then skips onPostExecute.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... args) {
            // The range and the selection are copied from the views into the AnalisesActivity
            // statics so that the request and the other users of those fields see what is on
            // screen.
            AnalisesActivity.datainicio = ((Button) view.findViewById(R.id.btn_de)).getText().toString();
            AnalisesActivity.datafim = ((Button) view.findViewById(R.id.btn_ate)).getText().toString();
            AnalisesActivity.loja = ((Spinner) view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim();
            // Request parameters: the range, the trimmed selection, and the company, database and
            // tax flag values kept in LoginActivity.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("datainicio", AnalisesActivity.datainicio));
            params.add(new BasicNameValuePair("datafim", AnalisesActivity.datafim));
            params.add(new BasicNameValuePair("loja", AnalisesActivity.loja));
            params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
            params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
            params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
            params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
            params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
            params.add(new BasicNameValuePair("iva", LoginActivity.ivaana));
            JSONParser jParser = new JSONParser();
            json = null;
            // Sends a GET request; the response's "success" field and its "totaldia" array drive
            // the rest of this method.
            json = jParser.makeHttpRequest(MainScreenActivity.url_analisestotaisvendas, "GET", params);
            Log.d("Totais: ", json.toString());
            // The sum and the result flag are reset before parsing, so a failed parse leaves 0
            // rather than the previous run's values.
            saldo = 0;
            try {
                success = 0;
                success = json.getInt(TAG_SUCCESS);
                // A new list is built on every run; the adapter made in onPostExecute keeps a
                // reference to whichever list was current.
                Totais = null;
                Totais = new ArrayList<HashMap<String, String>>();
                if (success == 1) {
                    JSONArray totais = json.getJSONArray(TAG_TOTAIS);

                    // Each element must have qnt, des and val; a missing key throws JSONException,
                    // which ends the loop and keeps only the rows added so far.
                    for (int i = 0; i < totais.length(); i++) {
                        JSONObject c = totais.getJSONObject(i);
                        String qnt = c.getString(TAG_QNT);
                        String des = c.getString(TAG_DES);
                        String val = c.getString(TAG_VAL);
                        try {
                            // A val that does not parse as a number is left out of saldo but its
                            // row is still listed.
                            double fi = Double.parseDouble(val);
                            saldo = saldo + fi;
                        } catch (Exception e) {
                        }

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_QNT, qnt);
                        map.put(TAG_DES, des);
                        map.put(TAG_VAL, val);
                        Totais.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The dialog is dismissed in both outcomes, before the isAdded check.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // Rows are shown only when the fragment is still attached and the server reported
            // success; any other case clears the list and shows a fixed error toast.
            if (isAdded() && success == 1) {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
                // once.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Each key in the from-array fills the view at the same index: TAG_DES
                        // into R.id.num, TAG_QNT into R.id.descricao, TAG_VAL into R.id.valor and
                        // "nome" into R.id.nome.
                        ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), Totais,
                                R.layout.list_analises_2lines, new String[] { TAG_DES, TAG_QNT, TAG_VAL, "nome" },
                                new int[] { R.id.num, R.id.descricao, R.id.valor, R.id.nome });
                        list.setAdapter(adapter);
                        try {
                            // Rounds to cents: a saldo of 10.126 becomes 1012.6, rounds to 1013
                            // and is shown as 10.13.
                            double total = Math.round(saldo * 100);
                            total = total / 100d;
                            saldo = total;
                            Valor.setText(String.valueOf(saldo));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                // On failure the list is emptied and the label shows 0.0.
                list.setAdapter(null);
                try {
                    saldo = 0;
                    Valor.setText(String.valueOf(saldo));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getActivity().getApplicationContext(), "Não Consegui Conectar ao Servidor / Informação Indisponivél.", Toast.LENGTH_LONG).show();

            }
        }
    }

    // SQL
    class LoadTotaisSQL extends AsyncTask<String, String, String> {
        /**
         * Same dialog setup as LoadTotais; cancelling the dialog cancels this task, and
         * onPostExecute then does not run.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("A actualizar...");
            if (pDialog != null) {
                pDialog.show();
            }
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... args) {
            Connection con = null;
            try {
                // A null connection ends the run with an error message and a null Totais, which
                // onPostExecute shows as a toast.
                con = connectionClass.CONN();
                if (con == null) {
                    statusMessage = "Erro ao ligar ao server";
                    Totais = null;
                } else {
                    // The range and the selection are read back from the views, so the query uses
                    // exactly what the buttons and spinner display.
                    AnalisesActivity.datainicio = ((Button) view.findViewById(R.id.btn_de)).getText().toString();
                    AnalisesActivity.datafim = ((Button) view.findViewById(R.id.btn_ate)).getText().toString();
                    AnalisesActivity.loja = ((Spinner) view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim();
                    // Characters 2 and 3 of the selected entry, trimmed, become the filter value,
                    // e.g. "L 5 X" gives "5"; an entry shorter than four characters throws and
                    // ends in the failure message below.
                    numloja = AnalisesActivity.loja.substring(2, 4).trim();
                    saldo = 0;
                    // The query text and the flag start empty for every run, so a selection that
                    // matches no branch leaves sqlquery as an empty string, and that empty string
                    // is what gets prepared.
                    SqlConnectionClass.sqlquery = "";
                    boolean filtraLoja = false;
                    Totais = null;
                    Totais = new ArrayList<HashMap<String, String>>();
                    // For these connectors the rows come from table dad, keeping lines with
                    // dad_mov 'V', dad_mca at least 0 and dad_acm 'S', with dad_tot summed per day
                    // and store.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        if (AnalisesActivity.loja == "Todas") {
                            SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
                        } else if (AnalisesActivity.loja == "Todos") {
                            SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
                        } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                            // An entry starting with "L" adds dad_loj=? and sets filtraLoja so
                            // numloja is bound as the third parameter.
                            SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_loj=?  group by dad_dat,dad_loj order by dad_dat DESC";
                            filtraLoja = true;
                        } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                            // An entry starting with "V" filters on dad_ven instead, with the same
                            // third parameter.
                            SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_ven=?  group by dad_dat,dad_loj order by dad_dat DESC";
                            filtraLoja = true;
                        }
                    }


                    else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        // This connector uses the same query texts and filter rules as the branch
                        // above.
                        if (AnalisesActivity.loja == "Todas") {
                            SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
                        } else if (AnalisesActivity.loja == "Todos") {
                            SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=?  group by dad_dat,dad_loj order by dad_dat DESC";
                        } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                            SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_loj=?  group by dad_dat,dad_loj order by dad_dat DESC";
                            filtraLoja = true;
                        } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                            SqlConnectionClass.sqlquery = "select DAD_DAT,DAD_LOJ,' ' as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from dad where dad_mov='V' and dad_mca>=0 and dad_acm='S' AND DAD_DAT>=? and DAD_DAT<=? and dad_ven=?  group by dad_dat,dad_loj order by dad_dat DESC";
                            filtraLoja = true;
                        }
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // For this connector the filter code is three characters wide (indices 2
                        // to 4, trimmed), so it replaces the two-character value taken above.
                        numloja = AnalisesActivity.loja.substring(2, 5).trim();
                        // ivaana "S" sums TotalAmount; any other value uses TotalNetAmount in the
                        // queries below.
                        if (LoginActivity.ivaana == "S") {
                            if (AnalisesActivity.loja == "Todas") {
                                // The inner query groups sales per warehouse and day, negating the
                                // amount when the document's SignTaxReport is not '+', and counts
                                // only documents with UpdateTaxReport=1. The outer query merges
                                // those sign groups into one row per day and warehouse, newest day
                                // first. CONVERT style 112 gives yyyymmdd text, so the string
                                // comparison with the bound range follows calendar order.
                                SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse" + ",CreateDate,SignTaxReport,Warehouse.Description ) as a " + "group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse" + ",CreateDate,SignTaxReport,Warehouse.Description ) as a " + "group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                                // Same as the unfiltered query but restricted to
                                // DefaultWarehouse=?, bound to numloja.
                                SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and DefaultWarehouse=?    group by DefaultWarehouse" + ",CreateDate,SignTaxReport,Warehouse.Description ) as a " + "group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
                                filtraLoja = true;
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                                // Seller variant: it groups by SalesmanID and labels each row with
                                // the seller id and name, filtered by SalesmanID=?, and still
                                // exposes the columns as DAD_DAT, DAD_LOJ and DAD_TOT for the row
                                // loop.
                                SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SaleTransaction.SalesmanID AS Armazem, SUBSTRING(CAST(SaleTransaction.SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesman.SalesmanName,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as DAD_TOT from SaleTransaction,Documents,Salesman where SaleTransaction.SalesmanID=Salesman.SalesmanID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and SaleTransaction.SalesmanID=?     group by SaleTransaction.SalesmanID,CreateDate,SignTaxReport,Salesman.salesmanname ) as a " + "group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
                                filtraLoja = true;
                            }

                        } else {
                            // The queries below match the ones above, except that they sum
                            // TotalNetAmount.
                            if (AnalisesActivity.loja == "Todas") {
                                SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse" + ",CreateDate,SignTaxReport,Warehouse.Description ) as a " + "group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=?     group by DefaultWarehouse" + ",CreateDate,SignTaxReport,Warehouse.Description ) as a " + "group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                                SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,DefaultWarehouse AS Armazem, SUBSTRING(CAST(DefaultWarehouse AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Warehouse where SaleTransaction.DefaultWarehouse=Warehouse.WarehouseID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and DefaultWarehouse=?    group by DefaultWarehouse" + ",CreateDate,SignTaxReport,Warehouse.Description ) as a " + "group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
                                filtraLoja = true;
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                                SqlConnectionClass.sqlquery = "select CREATEDATE AS DAD_DAT,Armazem,DefaultWarehouse AS DAD_LOJ,CAST(sum(dad_tot2) AS DECIMAL(10,2)) as DAD_TOT2,CAST(sum(dad_tot) AS DECIMAL(10,2)) as DAD_TOT from (select CONVERT(VARCHAR(10),CREATEDATE,112) AS CREATEDATE,SaleTransaction.SalesmanID AS Armazem, SUBSTRING(CAST(SaleTransaction.SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesman.SalesmanName,1,20) AS DefaultWarehouse,0 as DAD_TOT2,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as DAD_TOT from SaleTransaction,Documents,Salesman where SaleTransaction.SalesmanID=Salesman.SalesmanID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>=? and CONVERT(VARCHAR(10),CREATEDATE,112)<=? and SaleTransaction.SalesmanID=?     group by SaleTransaction.SalesmanID,CreateDate,SignTaxReport,Salesman.salesmanname ) as a " + "group by CREATEDATE,Armazem,DefaultWarehouse  order by CREATEDATE DESC,Armazem";
                                filtraLoja = true;
                            }
                        }

                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // For this connector each row is one open document (fechada=0, ndos=1)
                        // from table bo, not a daily total. The customer name serves as DAD_LOJ,
                        // and an extra "nome" column is built from the year, ndos, nmdos and
                        // obrano.
                        if (AnalisesActivity.loja == "Todas") {
                            SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as nome," + "nome as DAD_LOJ,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT from bo where ndos=1 and CONVERT(VARCHAR(10),dataobra,112)>=? and CONVERT(VARCHAR(10),dataobra,112)<=? and fechada=0 order by dataobra desc ";
                        } else if (AnalisesActivity.loja == "Todos") {
                            SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as nome,nome as DAD_LOJ,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT from bo where ndos=1 and CONVERT(VARCHAR(10),dataobra,112)>=? and CONVERT(VARCHAR(10),dataobra,112)<=? and fechada=0 order by dataobra desc  ";
                        } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                            // When the store code is "1", armazem '1' and '0' are both matched
                            // through literals, so no third parameter is bound.
                            if ("1".equals(numloja)) {
                                SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as nome,nome as DAD_LOJ,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT from bo where ndos=1 and CONVERT(VARCHAR(10),dataobra,112)>=? and CONVERT(VARCHAR(10),dataobra,112)<=? and  (armazem='1' or armazem='0') and fechada=0 order by dataobra desc ";
                            } else {
                                // Any other store code filters on armazem=? with numloja bound as
                                // the third parameter.
                                SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as nome,nome as DAD_LOJ,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT from bo where ndos=1 and CONVERT(VARCHAR(10),dataobra,112)>=? and CONVERT(VARCHAR(10),dataobra,112)<=? and armazem=? and fechada=0 order by dataobra desc ";
                                filtraLoja = true;
                            }
                        } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                            // Seller entries filter on vendedor=?.
                            SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as nome,nome as DAD_LOJ,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT from bo where ndos=1 and CONVERT(VARCHAR(10),dataobra,112)>=? and CONVERT(VARCHAR(10),dataobra,112)<=? and vendedor=? and fechada=0 order by dataobra desc ";
                            filtraLoja = true;
                        }
                    }
                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps =null;
                    // Parameters 1 and 2 are always the start and end dates in yyyyMMdd; the third
                    // is bound only when the chosen query has a third placeholder, and filtraLoja
                    // tracks that.
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    ps.setString(1, AnalisesActivity.datainicio);
                    ps.setString(2, AnalisesActivity.datafim);
                    if (filtraLoja) {
                        ps.setString(3, numloja);
                    }
                    rs = null;
                    rs = ps.executeQuery();
                    // Every row becomes one map under the same keys as the JSON rows, so both
                    // tasks feed the same adapter layout.
                    while (rs.next()) {
                        String qnt = rs.getString("DAD_LOJ");
                        String des = rs.getString("DAD_DAT");
                        String val = rs.getString("DAD_TOT");
                        // Only the PHC queries select a "nome" column; for other connectors the
                        // key is set to an empty string so the fourth adapter field still has a
                        // value.
                        String nome = LoginActivity.dbconnector.startsWith("phc") ? rs.getString("nome") : "";
                        try {
                            // A null or non-numeric DAD_TOT is skipped in the sum, but its row is
                            // still added.
                            double fi = Double.parseDouble(val);
                            saldo = saldo + fi;
                        } catch (Exception e) {
                        }

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_QNT, qnt);
                        map.put(TAG_DES, des);
                        map.put(TAG_VAL, val);
                        map.put("nome", nome);
                        Totais.add(map);
                    }
                    // An empty result keeps Totais as an empty list, not null, so onPostExecute
                    // shows an empty list and no toast; the message set here is only logged.
                    if (Totais.size() == 0) {
                        statusMessage = "Sem dados a apresentar.";
                    }
                    Log.e("Estado", statusMessage);

                    //fechar conexoes
                    if (rs != null) {
                        rs.close();
                    }
                    if (ps != null) {
                        ps.close();
                    }
                    if (con != null) {
                        con.close();
                    }

                }
            } catch (Exception ex) {
                // Any failure, from query building through reading the rows, discards partial rows
                // by setting Totais to null and returns a generic connection message.
                statusMessage = "Não consegui connectar ao Servidor";
                Totais = null;
                // Close errors are ignored so that the original failure message is kept.
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (ps != null) {
                        ps.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (Exception e) {
                }
            }
            // The return value reaches onPostExecute as its argument, but onPostExecute reads the
            // statusMessage field directly.
            return statusMessage;
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // Once the fragment is detached there is no activity for the list or the toast, so the
            // result is dropped after the dialog is closed.
            if (!isAdded())
                return;
            // Null means a failure; an empty list still counts as a result.
            if (Totais != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Same key-to-view mapping as in LoadTotais, including the "nome" line
                        // used by the PHC rows.
                        ListAdapter2Cor adapter = new ListAdapter2Cor(getActivity(), Totais,
                                R.layout.list_analises_2lines, new String[] { TAG_DES, TAG_QNT, TAG_VAL, "nome" },
                                new int[] { R.id.num, R.id.descricao, R.id.valor, R.id.nome });
                        list.setAdapter(adapter);
                        try {
                            // Same cent rounding as in LoadTotais: 10.126 shows as 10.13.
                            double total = Math.round(saldo * 100);
                            total = total / 100d;
                            saldo = total;
                            Valor.setText(String.valueOf(saldo));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Clears the list and the total, then shows the message from doInBackground, such
                // as the connection error.
                list.setAdapter(null);
                try {
                    saldo = 0;
                    Valor.setText(String.valueOf(saldo));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getActivity().getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

}
