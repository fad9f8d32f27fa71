/*
 * Shows, for a chosen date range and a chosen entry from the spinner, a table with one row per
 * payment or document type, giving a count and a value, plus a grand total. The rows come from
 * direct SQL against whichever back-end the login selected. Picking a date in either picker, or an
 * entry in the spinner, stores the choice in AnalisesActivity's static fields and starts a
 * LoadTotaisSQL task. That task reads the widgets, builds the query for the connector and the tax
 * mode, and fills Totais and saldo on a worker thread; onPostExecute then binds them to the list
 * and the total label. Tapping the quantity or value header sorts Totais in place, largest first,
 * and binds it again. Dates move through pickers, buttons and SQL as yyyyMMdd strings.
 */
package com.daldadex.comgestonline.Analises;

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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daldadex.comgestonline.DatePickerFragment;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.TimePickerFragment;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State here is shared between threads: LoadTotaisSQL writes Totais, saldo, numloja and
 * statusMessage in doInBackground, while the header click handlers and onPostExecute read them on
 * the UI thread.
 */
public class AnalisesFragmentTab4 extends Fragment
{
    Button btnde;
    Button btnate;
    Spinner spinnerloja;
    SqlConnectionClass connectionClass;
    /**
     * ps and rs are fields, not locals, so the task's finally block can close whatever the last
     * query left open.
     */
    PreparedStatement ps;
    ResultSet rs = null;
    ListView list;
    /**
     * Valor shows the rounded grand total; tQnt and tValor are column headers that also act as
     * sort buttons.
     */
    TextView Valor;
    TextView tQnt;
    TextView tValor;
    JSONParser jParser = new JSONParser();
    /**
     * Rows of the current result, one map per query row with keys qnt, des and val, all kept as
     * strings. Each load replaces the list, and a failed load sets it to null; the sort handlers
     * and onPostExecute both check for null before use.
     */
    ArrayList<HashMap<String, String>> Totais;
    /**
     * Assigned only on a failed connection, an empty result or an exception, and never reset to
     * empty. It reaches the user only through the toast shown when Totais is null.
     */
    String statusMessage = "";
    /**
     * The code taken from the selected spinner entry and spliced into the SQL filter for store or
     * seller entries.
     */
    String numloja="";
    /**
     * Row count of the last successful query; only the empty-result check reads it.
     */
    int size=0;
    /**
     * Each load builds a new dialog and stores it here, so the field always points at the dialog
     * of the most recently started task.
     */
    private ProgressDialog pDialog;
    private static final String TAG_TOTAIS = "totaldia";
    /**
     * TAG_QNT, TAG_VAL and TAG_DES serve at once as the SQL column aliases read from the
     * ResultSet, as the keys of each map in Totais, and as the from-keys given to ListAdapter2Cor.
     * Every query must therefore alias its columns exactly qnt, val and des.
     */
    private static final String TAG_QNT = "qnt";
    private static final String TAG_VAL = "val";
    private static final String TAG_DES = "des";
    private static final String TAG_SUCCESS = "success";
    int success = 0;
    JSONArray jTotais = null;
    /**
     * Running sum of every row's val that parses as a number. It is reset at the start of each
     * load and rounded to two decimals before display.
     */
    double saldo;
    /**
     * Kept so doInBackground can find the date buttons and the spinner again and read the current
     * range and selection from them.
     */
    View view;
    TextView Iva;
    JSONObject json;
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it Totais and saldo, when the activity is re-created.
        // onCreateView still runs again and binds the fields to a freshly inflated view.
        setRetainInstance(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.analises_tab4_layout, container, false);
        btnde = (Button)view.findViewById(R.id.btn_de);
        btnate = (Button) view.findViewById(R.id.btn_ate);
        spinnerloja = (Spinner) view.findViewById(R.id.spn_loja);
        list = (ListView) view.findViewById(R.id.list);
        Valor = (TextView)view.findViewById(R.id.tt3);
        tQnt = (TextView) view.findViewById(R.id.t1);
        tValor = (TextView) view.findViewById(R.id.t3);
        // The buttons show the range already held in AnalisesActivity's static fields.
        // doInBackground later reads the range back from these button labels, so the labels and
        // the static fields must stay in step.
        btnde.setText(AnalisesActivity.datainicio);
        btnate.setText(AnalisesActivity.datafim);

        ArrayAdapter<String> dataAdapterLojas = new ArrayAdapter<String>(this.getActivity(), R.layout.spinner, MainScreenActivity.ArrayLojas);
        dataAdapterLojas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerloja.setAdapter(dataAdapterLojas);
        return view;
    }
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The label reflects the tax mode in LoginActivity.ivaana; the same flag chooses which
        // amount column every query sums.
        Iva = (TextView)view.findViewById(R.id.tt1);
        if("S".equals(LoginActivity.ivaana))Iva.setText("C/Iva");
        else Iva.setText("S/Iva");

        tQnt.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Totais is null before the first load finishes and after a failed one, so there
                // is nothing to sort.
                if (Totais == null) return;
                // Sorts the shared list in place, so the order persists until the next load or the
                // next header tap.
                Collections.sort(Totais, new Comparator()
                {
                    public int compare(Object o1, Object o2)
                    {
                        HashMap<String, String> m1 = (HashMap<String,String>) o1;
                        HashMap<String, String> m2 = (HashMap<String,String>) o2;
                        // Comparing m2 to m1 reverses the natural order, giving a descending sort:
                        // quantities 3, 10 and 5 end up as 10, 5, 3. Double.valueOf throws on null
                        // or non-numeric text, so every row's qnt must hold a number here.
                        return Double.valueOf(m2.get(TAG_QNT)).compareTo(Double.valueOf(m1.get(TAG_QNT)));
                    }
                });
                // A new adapter is built over the re-sorted list, with the same mapping
                // onPostExecute uses, so the list redraws in the new order.
                ListAdapter adapter = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises,
                        new String[]
                                { TAG_QNT, TAG_DES, TAG_VAL }, new int[]
                                { R.id.num, R.id.descricao, R.id.valor });
                list.setAdapter(adapter);
            }
        });
        tValor.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (Totais == null) return;
                Collections.sort(Totais, new Comparator()
                {
                    public int compare(Object o1, Object o2)
                    {
                        HashMap<String, String> m1 = (HashMap<String,String>) o1;
                        HashMap<String, String> m2 = (HashMap<String,String>) o2;
                        // Same descending pattern on val, so values 12.5, 40 and 7 show as 40,
                        // 12.5, 7. Any row whose val is null or non-numeric throws here.
                        return Double.valueOf(m2.get(TAG_VAL)).compareTo(Double.valueOf(m1.get(TAG_VAL)));
                    }
                });
                ListAdapter adapter = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises,
                        new String[]
                                { TAG_QNT, TAG_DES, TAG_VAL }, new int[]
                                { R.id.num, R.id.descricao, R.id.valor });
                list.setAdapter(adapter);
            }
        });
        btnde.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Opens a date picker seeded from AnalisesActivity.datainicio; the chosen date
                // comes back through ondate.
                showDatePickerDe();
            }
        });
        btnate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens a date picker seeded from AnalisesActivity.datafim; the chosen date comes
                // back through ondate2.
                showDatePickerAte();
            }
        });
        // A Spinner reports its initial selection once it is laid out, so this listener also
        // starts the first load after the view appears, not only later user choices.
        spinnerloja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                if (LoginActivity.dboffline.startsWith("1"))
                {
                    // Each load gets a new SqlConnectionClass; doInBackground calls CONN() on it
                    // to open its own connection.
                    connectionClass = new SqlConnectionClass();
                    new LoadTotaisSQL().execute();
                } else
                    {
                    connectionClass = new SqlConnectionClass();
                    new LoadTotaisSQL().execute();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }
        });
    }
    /**
     * Callback for the start-date picker. It writes the new date to the button and to the shared
     * static field, then reloads.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // DatePicker months are zero-based, hence month+1. Values under 10 get a leading zero;
            // '0' plus a String concatenates as text. Month index 8 and day 3 thus become "09" and
            // "03", appended to the four-digit year, which gives the 8-character yyyyMMdd form
            // that the pickers and the SQL expect.
            String sdata = year + "" + ((month+1) < 10 ? '0' + String.valueOf(month+1) : String.valueOf(month+1)) + "" + (day < 10 ? '0' + String.valueOf(day) : String.valueOf(day));
            btnde.setText(sdata);
            // The static field is updated for other readers, but the task reads the range back
            // from the button text set just above.
            AnalisesActivity.datainicio=sdata;
            connectionClass = new SqlConnectionClass();
            new LoadTotaisSQL().execute();
        }
    };
    /**
     * Callback for the end-date picker, mirroring ondate but for btnate and
     * AnalisesActivity.datafim.
     */
    DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            String sdata = year + "" + ((month+1)  < 10 ? '0' + String.valueOf(month+1) : String.valueOf(month+1)) + "" + (day < 10 ? '0' + String.valueOf(day) : String.valueOf(day));
            btnate.setText(sdata);
            AnalisesActivity.datafim=sdata;
            connectionClass = new SqlConnectionClass();
            new LoadTotaisSQL().execute();
        }
    };
    /**
     * Writes an hour and minute to the end-date button without zero padding and starts no reload.
     * Hour 9 and minute 5 produce "9:5".
     */
    TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            btnate.setText(String.valueOf(hourOfDay)+":"+String.valueOf(minute));
        }
    };
    /**
     * Requires datainicio to hold at least eight digits in yyyyMMdd form. A shorter or non-numeric
     * value throws here, on the UI thread.
     */
    private void showDatePickerDe()
    {
        DatePickerFragment DatePickerFragment = new DatePickerFragment();
        final Calendar c = Calendar.getInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("year", Integer.parseInt(AnalisesActivity.datainicio.substring(0,4)));
        // Characters 4 to 5 hold the month from 1 to 12; subtracting 1 gives the zero-based month
        // DatePicker expects, so "09" is passed as 8.
        bundle.putInt("month", Integer.parseInt(AnalisesActivity.datainicio.substring(4,6))-1);
        bundle.putInt("day", Integer.parseInt(AnalisesActivity.datainicio.substring(6,8)));
        DatePickerFragment.setArguments(bundle);
        // The picker fragment receives its start values through the "year", "month" and "day"
        // argument keys and reports the pick to ondate.
        DatePickerFragment.setCallBack(ondate);
        DatePickerFragment.show(getFragmentManager(), "Date Picker");
    }
    private void showDatePickerAte()
    {
        DatePickerFragment DatePickerFragment = new DatePickerFragment();
        final Calendar c = Calendar.getInstance();
        Bundle bundle = new Bundle();
        // Same parsing as showDatePickerDe, applied to datafim; the result is reported to ondate2.
        bundle.putInt("year", Integer.parseInt(AnalisesActivity.datafim.substring(0,4)));
        bundle.putInt("month", Integer.parseInt(AnalisesActivity.datafim.substring(4,6))-1);
        bundle.putInt("day", Integer.parseInt(AnalisesActivity.datafim.substring(6,8)));
        DatePickerFragment.setArguments(bundle);
        DatePickerFragment.setCallBack(ondate2);
        DatePickerFragment.show(getFragmentManager(), "Date Picker");
    }
    /**
     * Opens a time picker that always starts at hour 11 with the current minute, and reports the
     * pick to ontime.
     */
    private void showTimePicker()
    {
        TimePickerFragment TimePickerFragment = new TimePickerFragment();
        final Calendar c = Calendar.getInstance();
        Bundle bundlet = new Bundle();
        bundlet.putInt("hour", 11);
        bundlet.putInt("minute", c.get(Calendar.MINUTE));
        TimePickerFragment.setArguments(bundlet);
        TimePickerFragment.setCallBack(ontime);
        TimePickerFragment.show(getFragmentManager(), "Time Picker");
    }
    /**
     * Loads the totals for the current range and entry. onPreExecute shows a progress dialog,
     * doInBackground builds and runs the query and fills Totais and saldo, and onPostExecute binds
     * the result or shows statusMessage.
     */
    class LoadTotaisSQL extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog needs an attached activity as its context; getActivity() returns null
            // after the fragment detaches.
            pDialog = new ProgressDialog(AnalisesFragmentTab4.this.getActivity());
            pDialog.setMessage("A actualizar...");
            if (pDialog!=null) {pDialog.show();}
            // Cancelling the dialog, for example with the back button, cancels the task.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    // cancel(true) also interrupts the worker thread. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the list and total keep their
                    // previous contents.
                    cancel( true );
                }
            });
        }
        protected String doInBackground(String... params)
        {
            Connection con = null;
            try
            {
                con = connectionClass.CONN();
                // On a null connection only statusMessage changes. Totais keeps whatever the
                // previous load left, and onPostExecute shows the toast only when that value is
                // null.
                if (con == null) {
                    statusMessage = "Erro ao ligar ao server";
                } else {
                    // Reads the range and entry from the widgets themselves, so the query follows
                    // whatever the buttons and spinner currently show.
                    AnalisesActivity.datainicio = ((Button) view.findViewById(R.id.btn_de)).getText().toString();
                    AnalisesActivity.datafim = ((Button) view.findViewById(R.id.btn_ate)).getText().toString();
                    AnalisesActivity.loja = ((Spinner) view.findViewById(R.id.spn_loja)).getSelectedItem().toString().trim();
                    // Takes the two characters at index 2 and 3 and trims them; an entry whose
                    // characters there are "7 " yields "7". An entry shorter than four characters
                    // throws, which the outer catch turns into the connection-error message.
                    numloja = AnalisesActivity.loja.substring(2,4).trim();
                    // Resets the total, the query text and the row list, so each load starts from
                    // empty state. The rows of an earlier load are not mixed in.
                    saldo = 0;
                    connectionClass.sqlquery = "";
                    Totais = null;
                    Totais = new ArrayList<HashMap<String, String>>();
                    // The connector prefix chooses the schema and SQL dialect; inside each branch,
                    // ivaana "S" chooses the tax-inclusive amount and the entry chooses the
                    // filter. A combination that matches no inner case leaves sqlquery empty from
                    // the reset above.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                    {
                        // With tax, each payment type dad_tp1 sums dad_tot directly and counts its
                        // dad_tdc values.
                        if ("S".equals(LoginActivity.ivaana)) {
                            if (AnalisesActivity.loja == "Todas") {
                                SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,sum(dad_tot) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' group by dad_tp1 order by val DESC";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,sum(dad_tot) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' group by dad_tp1 order by val DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                                // Entries whose first character is L add a filter on dad_loj equal
                                // to numloja.
                                SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,sum(dad_tot) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim  + "' and dad_loj='"+numloja+"' group by dad_tp1 order by val DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                                // Entries whose first character is V filter on dad_ven instead.
                                SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,sum(dad_tot) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' and dad_ven='"+numloja+"' group by dad_tp1 order by val DESC";
                            }
                        }
                        else {
                            // Without tax, an inner query groups by dad_tdc and dad_tp1 and sums
                            // dad_tti, negating the sum when DAD_TOT is not positive. A group with
                            // dad_tti 10 and a negative DAD_TOT contributes -10. The outer query
                            // then adds those groups per payment type.
                            if (AnalisesActivity.loja == "Todas") {
                                SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1,count(dad_tdc) as qnt,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' group by dad_tdc,dad_tp1 ) a group by dad_tp1 order by val DESC";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1,count(dad_tdc) as qnt,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' group by dad_tdc,dad_tp1 ) a group by dad_tp1 order by val DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                                SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1,count(dad_tdc) as qnt,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim  + "' and dad_loj='"+numloja+"' group by dad_tdc,dad_tp1 ) a group by dad_tp1 order by val DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                                SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1,count(dad_tdc) as qnt,IF(DAD_TOT>0,sum(dad_tti),sum(-dad_tti)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' and dad_ven='"+numloja+"' group by dad_tdc,dad_tp1 ) a group by dad_tp1 order by val DESC";
                            }
                        }

                    } else if (LoginActivity.dbconnector.startsWith("3bcsql"))
                    {
                        // Same totals as the first branch, but the value is cast to DECIMAL(10,2).
                        // pag_dcr is added to GROUP BY because it is selected without an
                        // aggregate.
                        if ("S".equals(LoginActivity.ivaana)) {
                            if (AnalisesActivity.loja == "Todas") {
                                SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,CAST(sum(dad_tot) AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' group by dad_tp1,pag_dcr order by val DESC";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,CAST(sum(dad_tot) AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' group by dad_tp1,pag_dcr order by val DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                                SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,CAST(sum(dad_tot) AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim  + "' and dad_loj='"+numloja+"' group by dad_tp1,pag_dcr order by val DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                                SqlConnectionClass.sqlquery = "select count(dad_tdc) as qnt,CAST(sum(dad_tot) AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' and dad_ven='"+numloja+"' group by dad_tp1,pag_dcr order by val DESC";
                            }
                        }
                        else {
                            if (AnalisesActivity.loja == "Todas") {
                                // Here the sign test uses AVG(DAD_TOT) inside a CASE, and the
                                // outer query orders by sum(val) and groups by des as well as
                                // dad_tp1.
                                SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1, count(dad_tdc) as qnt,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' group by dad_tdc,dad_tp1,pag_dcr ) a group by dad_tp1,des order by sum(val) DESC";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1, count(dad_tdc) as qnt,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' group by dad_tdc,dad_tp1,pag_dcr ) a group by dad_tp1,des order by sum(val) DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                                SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1, count(dad_tdc) as qnt,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' and dad_loj='"+numloja+"' group by dad_tdc,dad_tp1,pag_dcr ) a group by dad_tp1,des order by sum(val) DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                                SqlConnectionClass.sqlquery = "select sum(qnt) as qnt,sum(val) as val,des from ( select dad_tp1, count(dad_tdc) as qnt,CAST (CASE WHEN AVG(DAD_TOT)>0 THEN sum(dad_tti) ELSE sum(-dad_tti) END AS DECIMAL(10,2)) as val,pag_dcr AS des from dad,pag where dad_tp1=pag_cod and dad_mov='V' and (dad_mca>=0 or (dad_mca=-1 and dad.dad_tti>0)) and dad_ven>=0 and dad_acm='S' AND DAD_DAT>='" + AnalisesActivity.datainicio + "' and DAD_DAT<='" + AnalisesActivity.datafim + "' and dad_ven='"+numloja+"' group by dad_tdc,dad_tp1,pag_dcr ) a group by dad_tp1,des order by sum(val) DESC";
                            }
                        }
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // This connector reads three characters, index 2 to 4, so its numloja can
                        // hold codes up to three characters, such as "12 " trimmed to "12".
                        numloja = AnalisesActivity.loja.substring(2, 5).trim();
                        if ("S".equals(LoginActivity.ivaana)) {
                            if (AnalisesActivity.loja == "Todas") {
                                // des joins the first three characters of the document code with
                                // the payment description. The sign comes from SignTaxReport,
                                // where '+' keeps the sum and anything else negates it. CONVERT
                                // style 112 renders CREATEDATE as yyyymmdd, so it compares
                                // directly with the button strings. Rows are ordered by PaymentID,
                                // not by value.
                                SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='" + AnalisesActivity.datafim + "'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='" + AnalisesActivity.datafim + "'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                                // Store entries filter on DefaultWarehouse, seller entries on
                                // SalesmanID.
                                SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='" + AnalisesActivity.datafim + "' and DefaultWarehouse='"+numloja+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                                SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalAmount),2) ELSE Round(sum(-TotalAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='" + AnalisesActivity.datafim + "' and SalesmanID='"+numloja+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
                            }
                        } else {
                            if (AnalisesActivity.loja == "Todas") {
                                // Without tax, the same query sums TotalNetAmount instead of
                                // TotalAmount.
                                SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='" + AnalisesActivity.datafim + "'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='" + AnalisesActivity.datafim + "'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                                SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='" + AnalisesActivity.datafim + "' and DefaultWarehouse='"+numloja+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                                SqlConnectionClass.sqlquery = "select Count(Saletransaction.PaymentID) as qnt,CAST(SaleTransaction.TransDocument AS CHAR(3))+' - '+Payment.Description as des,CASE WHEN Documents.SignTaxReport='+' then Round(sum(TotalNetAmount),2) ELSE Round(sum(-TotalNetAmount),2) END as val from SaleTransaction,Documents,Payment where SaleTransaction.PaymentID=Payment.PaymentID and SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CONVERT(VARCHAR(10),CREATEDATE,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),CREATEDATE,112)<='" + AnalisesActivity.datafim + "' and SalesmanID='"+numloja+"'  group by Saletransaction.PaymentID,Payment.Description,SignTaxReport,SaleTransaction.TransDocument order by SaleTransaction.PaymentID DESC";
                            }
                        }
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        if ("S".equals(LoginActivity.ivaana)) {
                            if (AnalisesActivity.loja == "Todas") {
                                // Counts and sums per tpdesc, keeping only documents whose
                                // td.tipodoc is below 4. With tax the sum is over etotal, and ties
                                // in value are ordered by tpdesc.
                                SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),fdata,112)<='" + AnalisesActivity.datafim + "'  group by tpdesc order by val DESC,tpdesc DESC";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),fdata,112)<='" + AnalisesActivity.datafim + "' group by tpdesc order by val DESC,tpdesc DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                                // Store code "1" also takes rows whose armazem is '0'; any other
                                // code must match armazem exactly.
                                if ("1".equals(numloja)) {
                                    SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),fdata,112)<='" + AnalisesActivity.datafim + "' and (armazem='1' or armazem='0') group by tpdesc order by val DESC,tpdesc DESC";
                                } else {
                                    SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),fdata,112)<='" + AnalisesActivity.datafim + "' and armazem='"+numloja+"' group by tpdesc order by val DESC,tpdesc DESC";
                                }
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                                // Seller entries filter on vendedor.
                                SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(etotal),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),fdata,112)<='" + AnalisesActivity.datafim + "' and vendedor='"+numloja+"' group by tpdesc order by val DESC,tpdesc DESC";
                            }
                        }
                        else {
                            if (AnalisesActivity.loja == "Todas") {
                                // Without tax, the sum is over ettiliq, with the same filters and
                                // ordering.
                                SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as val from ft,td  where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),fdata,112)<='" + AnalisesActivity.datafim + "' group by tpdesc order by val DESC,tpdesc DESC";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),fdata,112)<='" + AnalisesActivity.datafim + "' group by tpdesc order by val DESC,tpdesc DESC";
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("L")) {
                                if ("1".equals(numloja)) {
                                    SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),fdata,112)<='" + AnalisesActivity.datafim + "' and (armazem='1' or armazem='0') group by tpdesc order by val DESC,tpdesc DESC";
                                } else {
                                    SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),fdata,112)<='" + AnalisesActivity.datafim + "' and armazem='"+numloja+"' group by tpdesc order by val DESC,tpdesc DESC";
                                }
                            } else if (AnalisesActivity.loja.substring(0, 1).trim().startsWith("V")) {
                                SqlConnectionClass.sqlquery = "select Count(fno) as qnt,tpdesc as des,CAST(Round(sum(ettiliq),2) AS DECIMAL(10,2)) as val from ft,td where ft.ndoc=td.ndoc and td.tipodoc<4 and CONVERT(VARCHAR(10),fdata,112)>='" + AnalisesActivity.datainicio + "' and CONVERT(VARCHAR(10),fdata,112)<='" + AnalisesActivity.datafim + "' and vendedor='"+numloja+"' group by tpdesc order by val DESC,tpdesc DESC";
                            }
                        }
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        if ("S".equals(LoginActivity.ivaana)) {
                            if (AnalisesActivity.loja == "Todas") {
                                // Sums fltTotal times intsinal per payment condition, so the
                                // stored sign decides whether a document adds or subtracts. Only
                                // documents whose type has bitAfectaVolumeVnd = 1 are joined in.
                                SqlConnectionClass.sqlquery = "select count(Mov_Venda_Cab.strCodCondPag) as qnt,Tbl_CondPagamento.strDescricao as des,CAST(Round(sum(fltTotal*intsinal),2) AS DECIMAL(10,2)) as val from Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 inner join Tbl_CondPagamento on Mov_Venda_Cab.strCodCondPag=Tbl_CondPagamento.strCodigo and Mov_Venda_Cab.dtmdata>='" + AnalisesActivity.datainicio + "' and Mov_Venda_Cab.dtmdata<='" + AnalisesActivity.datafim + "' group by Tbl_CondPagamento.strDescricao order by val DESC";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select count(Mov_Venda_Cab.strCodCondPag) as qnt,Tbl_CondPagamento.strDescricao as des,CAST(Round(sum(fltTotal*intsinal),2) AS DECIMAL(10,2)) as val from Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 inner join Tbl_CondPagamento on Mov_Venda_Cab.strCodCondPag=Tbl_CondPagamento.strCodigo and Mov_Venda_Cab.dtmdata>='" + AnalisesActivity.datainicio + "' and Mov_Venda_Cab.dtmdata<='" + AnalisesActivity.datafim + "' group by Tbl_CondPagamento.strDescricao order by val DESC";
                            }
                        }
                        else {
                            if (AnalisesActivity.loja == "Todas") {
                                // Without tax, fltSubTotal is used in place of fltTotal.
                                SqlConnectionClass.sqlquery = "select count(Mov_Venda_Cab.strCodCondPag) as qnt,Tbl_CondPagamento.strDescricao as des,CAST(Round(sum(fltSubTotal*intsinal),2) AS DECIMAL(10,2)) as val from Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 inner join Tbl_CondPagamento on Mov_Venda_Cab.strCodCondPag=Tbl_CondPagamento.strCodigo and Mov_Venda_Cab.dtmdata>='" + AnalisesActivity.datainicio + "' and Mov_Venda_Cab.dtmdata<='" + AnalisesActivity.datafim + "' group by Tbl_CondPagamento.strDescricao order by val DESC";
                            } else if (AnalisesActivity.loja == "Todos") {
                                SqlConnectionClass.sqlquery = "select count(Mov_Venda_Cab.strCodCondPag) as qnt,Tbl_CondPagamento.strDescricao as des,CAST(Round(sum(fltSubTotal*intsinal),2) AS DECIMAL(10,2)) as val from Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and  bitAfectaVolumeVnd=1 inner join Tbl_CondPagamento on Mov_Venda_Cab.strCodCondPag=Tbl_CondPagamento.strCodigo and Mov_Venda_Cab.dtmdata>='" + AnalisesActivity.datainicio + "' and Mov_Venda_Cab.dtmdata<='" + AnalisesActivity.datafim + "' group by Tbl_CondPagamento.strDescricao order by val DESC";
                            }
                        }
                    }
                    // Logs the final SQL, which helps when checking which branch was taken.
                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps = null;
                    // Runs whatever text the branches left in the static sqlquery. The dates and
                    // numloja are already spliced into that text, so no parameters are bound.
                    ps = con.prepareStatement(connectionClass.sqlquery);
                    rs = null;
                    rs = ps.executeQuery();
                    // Columns are read by alias, so each branch's query must return qnt, des and
                    // val.
                    while (rs.next()) {
                        String qnt = rs.getString(TAG_QNT);
                        String des = rs.getString(TAG_DES);
                        String val = rs.getString(TAG_VAL);
                        try {
                            // Adds only values that parse as numbers; null or unparseable text is
                            // skipped for the total but the row is still listed. Values "12.50"
                            // and "7.25" give a saldo of 19.75.
                            saldo += Double.parseDouble(val);
                        }
                        catch (Exception ignored) {}
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_QNT, qnt);
                        map.put(TAG_DES, des);
                        map.put(TAG_VAL, val);
                        Totais.add(map);
                    }
                    // An empty result sets the message, but Totais stays an empty list rather than
                    // null. onPostExecute therefore shows an empty list with no toast.
                    size = Totais.size();
                    if (size == 0) {
                        statusMessage = "Sem dados a apresentar.";
                    }
                    Log.e("Estado", statusMessage);
                    // Closes the statement objects on the normal path; the finally block repeats
                    // these closes so an early exception still releases them.
                    if (rs != null) {
                        rs.close();
                    }
                    if (ps != null) {
                        ps.close();
                    }
                    if(con!=null) {con.close();}
                }
            }catch (Exception ex){
                // Any exception, whether from connecting, building the query, a substring or SQL,
                // discards the rows. Setting Totais to null makes onPostExecute clear the list,
                // zero the total and show this message.
                statusMessage = "Não consegui connectar ao Servidor";
                Totais = null;
            } finally {
                // Each close sits in its own try, so a failing close cannot skip the others or
                // replace the returned message.
                try { if (rs != null) rs.close(); } catch (Exception ignored) {}
                try { if (ps != null) ps.close(); } catch (Exception ignored) {}
                try { if (con != null) con.close(); } catch (Exception ignored) {}
            }
            // onPostExecute receives this text, though it reads the statusMessage field directly
            // when it shows the toast.
            return statusMessage;
        }
        protected void onPostExecute(String result)
        {
            // Dismisses only the dialog referenced by the field, which belongs to the most
            // recently started task.
            if (pDialog != null)
            {
                pDialog.dismiss();
            }
            // If the fragment detached while the query ran, there is no activity to bind to, so
            // the result is dropped.
            if (getActivity() == null) return;
            if (Totais!=null)
            {
                // onPostExecute already runs on the UI thread, so the Runnable runs there as well.
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Binds the counts, descriptions and values from each map to the num,
                        // descricao and valor views of list_analises.
                        ListAdapter adapter = new ListAdapter2Cor(getActivity(), Totais, R.layout.list_analises,
                                new String[]
                                        { TAG_QNT, TAG_DES, TAG_VAL }, new int[]
                                { R.id.num, R.id.descricao, R.id.valor });
                        list.setAdapter(adapter);
                        try{
                            // Rounds to two decimals: 19.756 times 100 is 1975.6, Math.round gives
                            // 1976, and dividing by 100 gives 19.76.
                            saldo=(double)(Math.round(saldo*100))/100;
                            // String.valueOf on a double always shows at least one decimal, so a
                            // total of 20 appears as "20.0" and 19.7 stays "19.7".
                            Valor.setText(String.valueOf(saldo));}
                        catch (NullPointerException e) {e.printStackTrace();}
                    }
                });
            }
            else
            {
                // The failure path clears the list and shows a zero total, so figures from an
                // earlier range are not left on screen.
                list.setAdapter(null);
                try{saldo=0;
                    Valor.setText(String.valueOf(saldo));}
                catch (NullPointerException e) {e.printStackTrace();}
                // The toast uses the application context and shows the last statusMessage set by
                // doInBackground.
                Toast.makeText(getActivity().getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
