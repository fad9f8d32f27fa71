/*
 * Runs a settings screen backed by the default SharedPreferences. onCreate loads the preference
 * layout, empties the categories that do not apply to the connector prefix in
 * LoginActivity.dbconnector, and writes the stored value of each String preference into its
 * summary through onSharedPreferenceChanged. onResume, onPause and onDestroy each copy the sync
 * interval and the article price filter into static fields of LoginActivity and
 * MainScreenActivity. onDestroy also gathers a fixed set of keys into a map and saves it through
 * DatabaseHandler.insertPref. The change listener is registered in onResume and removed in
 * onPause, so summaries and label lists react to edits only while the screen is in front.
 */
package com.daldadex.comgestonline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Assigned only in onDestroy, from the DatabaseHandler singleton.
	 */
	private DatabaseHandler db;
	/**
	 * Scratch value for onSharedPreferenceChanged: the summary with any " : [value]" suffix
	 * removed.
	 */
	private String summaryStr;
	/**
	 * Preference matching the key last passed to onSharedPreferenceChanged; null when that key has
	 * no entry on this screen.
	 */
	private Preference pref; 
	/**
	 * String value of that key, or "" when the stored value is not a String.
	 */
	String prefixStr;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// The toolbar lives in the preferencias_main layout, so the content view must be set
		// before findViewById.
		setContentView(R.layout.preferencias_main);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("Preferencias");
		mToolbar.setNavigationIcon(R.drawable.ic_action_previous_item);
		// The navigation arrow closes the screen, like the home menu item does.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The findPreference lookups below need the preference hierarchy loaded first.
		addPreferencesFromResource(R.layout.preferencias);
		
		CheckBoxPreference pedeuser = (CheckBoxPreference)findPreference("prefPedeUser");
		// Shown but cannot be toggled; onDestroy still copies its stored value into the database
		// map.
		pedeuser.setEnabled(false);

		if(!LoginActivity.dbconnector.startsWith("eticadata") && !LoginActivity.dbconnector.startsWith("sage") && !LoginActivity.dbconnector.startsWith("3bcsql")){}
		if(!LoginActivity.dbconnector.startsWith("phc")){}

		// Separation, loading and production settings keep their entries only for connectors whose
		// name starts with "phc". removeAll clears the category's children.
		if(!LoginActivity.dbconnector.startsWith("phc")){
			PreferenceCategory separaConfig = (PreferenceCategory) findPreference("separa");
			separaConfig.removeAll();
		}
		if(!LoginActivity.dbconnector.startsWith("phc")){
			PreferenceCategory carregaConfig = (PreferenceCategory) findPreference("carga");
			carregaConfig.removeAll();
		}
		if(!LoginActivity.dbconnector.startsWith("phc")){
			PreferenceCategory prodConfig = (PreferenceCategory) findPreference("producao");
			prodConfig.removeAll();
		}

		// This test uses the prefix "3bc", while the printer test below uses "3bcsql". A connector
		// named "3bcxyz" therefore keeps the satisfaction settings but loses the printer settings.
		if(!LoginActivity.dbconnector.startsWith("eticadata") && !LoginActivity.dbconnector.startsWith("sage") && !LoginActivity.dbconnector.startsWith("3bc") && !LoginActivity.dbconnector.startsWith("phc")){
			PreferenceCategory satConfig = (PreferenceCategory) findPreference("satisfaz");
			satConfig.removeAll();
		}
		if(!LoginActivity.dbconnector.startsWith("sage") && !LoginActivity.dbconnector.startsWith("eticadata") && !LoginActivity.dbconnector.startsWith("3bcsql")){
			PreferenceCategory Imprime = (PreferenceCategory) findPreference("impressoras");
			Imprime.removeAll();
		}
		// Warehouse settings stay only for connectors starting with "sage".
		if(!LoginActivity.dbconnector.startsWith("sage")){
			PreferenceCategory armazens = (PreferenceCategory) findPreference("armazens");
			armazens.removeAll();
		}
		
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// getAll holds only keys that already have a stored value. Preferences never saved keep
		// the summary given by the layout.
		Map<String,?> keys = sharedPref.getAll();

		// Refresh the summary of every string preference
		for(Map.Entry<String,?> entry : keys.entrySet()){	
			Log.d("map values",entry.getKey() + ": " + entry.getValue().toString());
			Log.d("data type",entry.getValue().getClass().toString());	
			// Only String values are sent through the change handler. For example, a list
			// preference stored as "2" gets the summary "Title : [2]". The handler is called
			// directly here because the listener is only registered in onResume.
			if (entry.getValue().getClass().equals(String.class)){
				Log.d("data type","String");
				onSharedPreferenceChanged(sharedPref, entry.getKey());
			}
			else if (entry.getValue().getClass().equals(Integer.class))
				Log.d("data type","Integer");
			else if (entry.getValue().getClass().equals(Boolean.class))
				Log.d("data type","boolean");
		}
		
		// Label template lists are filled only for "sage"; after that, the change handler refills
		// them whenever a printer type changes.
		if(LoginActivity.dbconnector.startsWith("sage")){
			carregaetq(getBaseContext());
		}
	}
	
	// Fills the label template lists: ZPL files when the printer type is "0", TSC files otherwise
	public void carregaetq(Context context){
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		List<String> listazpl = new ArrayList<String>();
		List<String> listatsc = new ArrayList<String>();
		// listFiles returns null when the folder is missing or is not a directory. In that case
		// both lists hold only the empty entry.
		File pastaet = new File(LoginActivity.PATH_ETIQUETAS);
		File[] listaf = pastaet.listFiles();
		// The leading empty entry lets the user choose no template.
		listazpl.add(new String(""));
		listatsc.add(new String(""));
		if(listaf!=null)
			for (File file : listaf) 
			{
				if (file.isFile())
				{
					// Matches the text anywhere in the name, not only the extension. A name
					// containing both "zpl" and "tsc" goes only to the ZPL list.
					if(file.getName().contains("zpl"))
						listazpl.add(new String(file.getName()));
					else if(file.getName().contains("tsc"))
						listatsc.add(new String(file.getName()));
					Log.e("File", file.getName());
				}
			}

		CharSequence[] cs = listazpl.toArray(new CharSequence[listazpl.size()]);
		CharSequence[] cst = listatsc.toArray(new CharSequence[listatsc.size()]);
		for (CharSequence i : cs) {
			System.out.println(i);
		}
		for (CharSequence i : cst) {
			System.out.println(i);
		}
		
		// The default "0" selects the ZPL list when no printer type has been saved yet.
		String prefImpressoraPrecos = sharedPref.getString("prefImpressoraPrecos", "0");
		if(prefImpressoraPrecos.equalsIgnoreCase("0")){
				// Entries and values use the same array, so the stored value is the file name
				// itself.
				ListPreference etqDef = (ListPreference)this.findPreference("prefImpressoraPrecosEtqDef");
				etqDef.setEntries(cs);
				etqDef.setEntryValues(cs);
		}else{
				ListPreference etqDef = (ListPreference)this.findPreference("prefImpressoraPrecosEtqDef");
				etqDef.setEntries(cst);
				etqDef.setEntryValues(cst);
		}
		String prefImpressoraDocumentos = sharedPref.getString("prefImpressoraDocumentos", "0");
		if(prefImpressoraDocumentos.equalsIgnoreCase("0")){
			ListPreference etqDef2 = (ListPreference)this.findPreference("prefImpressoraDocumentosEtqDef");
			etqDef2.setEntries(cs);
			etqDef2.setEntryValues(cs);
		}else{
			ListPreference etqDef2 = (ListPreference)this.findPreference("prefImpressoraDocumentosEtqDef");
			etqDef2.setEntries(cst);
			etqDef2.setEntryValues(cst);
		}
	}

	/**
	 * Stores the list in the preferences file arrayName as key_size plus key_0 up to key_(n-1).
	 * apply writes in the background. Entries at indexes beyond a shorter new list stay in the
	 * file, but key_size limits what getArrayPrefs reads.
	 */
	public static void setArrayPrefs(String arrayName, String key, ArrayList<String> array, Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(arrayName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key + "_size", array.size());
		for(int i=0;i<array.size();i++) {
			editor.putString(key + "_" + i, array.get(i));
		}
		editor.apply();
	}
	/**
	 * Returns an empty list when key_size is absent. An index with no stored string becomes a null
	 * element.
	 */
	public static ArrayList<String> getArrayPrefs(String arrayName, String key, Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(arrayName, Context.MODE_PRIVATE);
		int size = prefs.getInt(key + "_size", 0);
		ArrayList<String> array = new ArrayList<String>(size);
		for(int i=0;i<size;i++)
			array.add(prefs.getString(key + "_" + i, null));
		return array;
	}

	// Builds the article filter for the chosen price line; the line is part of a column name
	private static String filtroPreco(String linhaprc) {
		String linha = linhaprc.trim();
		// After trimming, "2" gives " and artprc2civa<>'0' ". An empty value, or one such as "2;x"
		// with other characters, falls back to " and artven<>'0' ".
		if (linha.length() != 0 && linha.matches("[A-Za-z0-9_]+"))
			return " and artprc"+linha+"civa<>'0' ";
		return " and artven<>'0' ";
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// 30 is used when no sync frequency has been stored.
		LoginActivity.synctime = sharedPref.getInt("syncFrequencyValues", 30);
		String linhaprc = sharedPref.getString("preflinhapreco", "");
		MainScreenActivity.filtroartigospvp = sharedPref.getBoolean("prefFiltroArtigosPrc", false);

		// filtroartigo is only overwritten when the filter flag is on; otherwise it keeps whatever
		// value it held before.
		if (MainScreenActivity.filtroartigospvp){
			MainScreenActivity.filtroartigo = filtroPreco(linhaprc);
		}
		// Set up a listener whenever a key changes
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		// Stop listening for key changes while paused
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
		// Repeats the refresh from onResume so the static fields reflect edits made while the
		// screen was visible.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		LoginActivity.synctime = sharedPref.getInt("syncFrequencyValues", 30);
		String linhaprc = sharedPref.getString("preflinhapreco", "");
		MainScreenActivity.filtroartigospvp = sharedPref.getBoolean("prefFiltroArtigosPrc", false);

		if (MainScreenActivity.filtroartigospvp){
			MainScreenActivity.filtroartigo = filtroPreco(linhaprc);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		LoginActivity.synctime = sharedPref.getInt("syncFrequencyValues", 30);
		String linhaprc = sharedPref.getString("preflinhapreco", "");
		MainScreenActivity.filtroartigospvp = sharedPref.getBoolean("prefFiltroArtigosPrc", false);

		if (MainScreenActivity.filtroartigospvp){
			MainScreenActivity.filtroartigo = filtroPreco(linhaprc);
		}

		// Boolean settings are stored as the text "true" or "false"; missing string settings are
		// stored as "".
		HashMap<String, String> prefs = new HashMap<String, String>();
		prefs.put("prefUsername", sharedPref.getString("prefUsername", ""));
		prefs.put("prefFiltroArtigosPrc", String.valueOf(sharedPref.getBoolean("prefFiltroArtigosPrc", false)));
		prefs.put("preflinhapreco", sharedPref.getString("preflinhapreco", ""));
		prefs.put("prefSepdocori", sharedPref.getString("prefSepdocori", ""));
		prefs.put("prefSepdocdest", sharedPref.getString("prefSepdocdest", ""));
		prefs.put("prefSeparmori", sharedPref.getString("prefSeparmori", ""));
		prefs.put("prefSeparmdest", sharedPref.getString("prefSeparmdest", ""));
		prefs.put("prefCrgdocori", sharedPref.getString("prefCrgdocori", ""));
		prefs.put("prefCrgdocdest", sharedPref.getString("prefCrgdocdest", ""));
		prefs.put("prefCrgarmori", sharedPref.getString("prefCrgarmori", ""));
		prefs.put("prefCrgarmdest", sharedPref.getString("prefCrgarmdest", ""));
		prefs.put("prefEtiqprod", String.valueOf(sharedPref.getBoolean("prefEtiqprod", false)));
		prefs.put("prefProddocori", sharedPref.getString("prefProddocori", ""));
		prefs.put("prefTransdocori", sharedPref.getString("prefTransdocori", ""));
		prefs.put("prefProddocdest", sharedPref.getString("prefProddocdest", ""));
		prefs.put("prefTransdocdest", sharedPref.getString("prefTransdocdest", ""));
		prefs.put("prefProdfichatec", sharedPref.getString("prefProdfichatec", ""));
		prefs.put("prefSatdocori", sharedPref.getString("prefSatdocori", ""));
		prefs.put("prefSatseppede", String.valueOf(sharedPref.getBoolean("prefSatseppede", false)));
		prefs.put("prefSatsepqnt", String.valueOf(sharedPref.getBoolean("prefSatsepqnt", false)));
		prefs.put("prefPickingPreco", sharedPref.getString("prefPickingPreco", "0"));
		prefs.put("prefPedeDoc", String.valueOf(sharedPref.getBoolean("prefPedeDoc", false)));
		prefs.put("prefDoctransferenciastk", sharedPref.getString("prefDoctransferenciastk", ""));
		prefs.put("prefSeriestransferenciastk", sharedPref.getString("prefSeriestransferenciastk", ""));
		prefs.put("prefSatserori", sharedPref.getString("prefSatserori", ""));
		prefs.put("prefImpressoraPrecos", sharedPref.getString("prefImpressoraPrecos", ""));
		prefs.put("prefImpressoraPrecosEtqDef", sharedPref.getString("prefImpressoraPrecosEtqDef", ""));
		prefs.put("prefIPIPrecos", sharedPref.getString("prefIPIPrecos", ""));
		prefs.put("prefImpressoraDocumentos", sharedPref.getString("prefImpressoraDocumentos", ""));
		prefs.put("prefImpressoraDocumentosEtqDef", sharedPref.getString("prefImpressoraDocumentosEtqDef", ""));
		prefs.put("prefIPIDocumentos", sharedPref.getString("prefIPIDocumentos", ""));
		prefs.put("prefArmazemRes", sharedPref.getString("prefArmazemRes", ""));
		prefs.put("prefArmazemTmp", sharedPref.getString("prefArmazemTmp", ""));
		prefs.put("prefSerieArm", sharedPref.getString("prefSerieArm", ""));
		prefs.put("prefDocCompra", sharedPref.getString("prefDocCompra", ""));
		prefs.put("prefDocCompra2", sharedPref.getString("prefDocCompra2", ""));
		prefs.put("prefPedeUser", String.valueOf(sharedPref.getBoolean("prefPedeUser", false)));
		prefs.put("prefSatloteman", String.valueOf(sharedPref.getBoolean("prefSatloteman", false)));
		prefs.put("prefSatlotenao", String.valueOf(sharedPref.getBoolean("prefSatlotenao", false)));
		// The fallback image address chosen by empcontrib applies only when prefUrlImg is blank.
		MainScreenActivity.urlImg = sharedPref.getString("prefUrlImg", "");
		// Default image URL per company tax number
		if(MainScreenActivity.urlImg.trim().length() == 0){
			if(LoginActivity.empcontrib.equalsIgnoreCase("514207280"))
				MainScreenActivity.urlImg = "http://shop1.example/images_prods_static/SKU_GROUP/";
			else if(LoginActivity.empcontrib.equalsIgnoreCase("503490253"))
				MainScreenActivity.urlImg = "http://shop2.example/files/product_photos/";
			else if(LoginActivity.empcontrib.equalsIgnoreCase("513237909"))
				MainScreenActivity.urlImg = "http://shop3.example/img/import/";
			else if(LoginActivity.empcontrib.equalsIgnoreCase("508608880"))
				MainScreenActivity.urlImg = "http://shop4.example/images/products/";
		}
		// getString returns any stored value, even a blank one. So the fallback address reaches
		// the map only when prefUrlImg was never saved; urlImg itself still receives the fallback.
		prefs.put("prefUrlImg", sharedPref.getString("prefUrlImg", MainScreenActivity.urlImg));
		prefs.put("prefArmazens", sharedPref.getString("prefArmazens", ""));
		prefs.put("prefDocStocks", sharedPref.getString("prefDocStocks", ""));
		prefs.put("prefDocCompras", sharedPref.getString("prefDocCompras", ""));
		prefs.put("prefDocVendas", sharedPref.getString("prefDocVendas", ""));
		// Uses the shared handler instance, with this activity as context.
		this.db = DatabaseHandler.getInstance(UserPreferencesActivity.this);
		this.db.insertPref(prefs);	
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// Returns null for keys with no entry on screen, such as those in emptied categories. The
		// summary step then throws inside its try block and nothing changes.
		pref = findPreference(key);
		Log.e("Class", key.getClass().toString());
		Log.e("Key", key);
		try {
			// A printer type change reloads the template lists so the choices match ZPL or TSC.
			if(key.equalsIgnoreCase("prefImpressoraPrecos") || key.equalsIgnoreCase("prefImpressoraDocumentos")){
				carregaetq(getBaseContext());
			}
		}catch(Exception ex){  }
		try{
			// getString throws ClassCastException for boolean or int values, which are then
			// treated as empty.
			prefixStr = sharedPreferences.getString(key, "");
		}catch(ClassCastException cce){
			prefixStr = "";
		}
		// Append the current value to the preference summary
		try{
			summaryStr = (String)pref.getSummary();
			// Removes the earlier " : [...]" suffix so that repeated changes do not stack. For
			// example, "Armazém : [A1]" changed to A2 becomes "Armazém : [A2]".
			if(summaryStr.indexOf(" : [") >= 0)
				summaryStr = summaryStr.substring(0, summaryStr.indexOf(" : ["));
			// An empty value restores the bare summary without brackets.
			if(prefixStr.length() != 0)
				pref.setSummary((summaryStr.concat(" : [")).concat(prefixStr).concat("]"));
			else
				pref.setSummary(summaryStr);
			Log.e("Summary", (summaryStr.concat(" : [")).concat(prefixStr).concat("]"));
		}catch(Exception ex){
			
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflates the shared five-option menu and hides every item, so only the navigation arrow
		// is usable on this screen.
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);
		MenuItem opt1 = menu.findItem(R.id.opt1);
		opt1.setIcon(R.drawable.ic_action_rotate_left);
		opt1.setTitle("Limpar");
		opt1.setVisible(false);
		MenuItem opt2 = menu.findItem(R.id.opt2);
		opt2.setIcon(R.drawable.ic_action_save);
		opt2.setTitle("Gravar");
		opt2.setVisible(false);
		MenuItem opt3 = menu.findItem(R.id.opt3);
		opt3.setIcon(R.drawable.ic_action_import_export);
		opt3.setTitle("Mudar Ordem");
		opt3.setVisible(false);
		MenuItem opt4 = menu.findItem(R.id.opt4);
		opt4.setIcon(R.drawable.ic_action_search);
		opt4.setTitle("Procurar");
		opt4.setVisible(false);
		MenuItem opt5 = menu.findItem(R.id.opt5);
		opt5.setIcon(R.drawable.ic_action_accept);
		opt5.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Home closes the screen. opt1 is consumed without any action; other ids go to the
		// superclass.
		case android.R.id.home:
			finish();
			return true;
		case R.id.opt1:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


}
