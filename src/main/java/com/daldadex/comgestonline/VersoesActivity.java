/*
 * Shows a scrollable-link HTML text whose content comes from one of two string resources; the
 * toolbar Up button and the back key both just close the screen.
 */
package com.daldadex.comgestonline;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

public class VersoesActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.versoes);
		// Set up the toolbar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.verversoes));
		setSupportActionBar(toolbar);

		// Show menu icon
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		ab.setDisplayShowHomeEnabled(true);

		final TextView tv01 = (TextView) findViewById(R.id.texto);
		// Makes links in the rendered HTML respond to taps.
		tv01.setMovementMethod(LinkMovementMethod.getInstance());

		// An app name starting with "3bc" picks ver3bc, otherwise versoes is shown.
		if (getString(R.string.app_name).startsWith("3bc")) {
			tv01.setText(Html.fromHtml(getString(R.string.ver3bc)));
		}
		else{
			tv01.setText(Html.fromHtml(getString(R.string.versoes)));
		}

	}

	/**
	 * Handling clicks on back button.
	 */
	@Override
	public void onBackPressed() {
		// Closes the screen directly instead of using the default back handling.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
