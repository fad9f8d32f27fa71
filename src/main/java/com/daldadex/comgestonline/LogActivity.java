/*
 * Shows the app's log text file, read from the folder named by LoginActivity.PATH_BACKUP, in a
 * scrollable text view with its lines in reverse order. onCreate does all the reading once; the
 * back key and the toolbar's up arrow both just close the activity.
 */
package com.daldadex.comgestonline;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class LogActivity extends AppCompatActivity{

    /**
     * Base name only; ".txt" is appended when the path is built below.
     */
    private static String filename = "daldadex_log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.versoes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.verlog));
        setSupportActionBar(toolbar);
        getString(R.string.app_name).startsWith("3bc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView textView_texto = (TextView)findViewById(R.id.texto);
        textView_texto.setMovementMethod(LinkMovementMethod.getInstance());
        try {
            boolean mExternalStorageAvailable;
            // A non-writable storage root skips all file work, so the text view keeps whatever the
            // layout gives it.
            if (Environment.getExternalStorageDirectory().canWrite()){
                mExternalStorageAvailable = true;
            }else{
                mExternalStorageAvailable = false;
            }

            if (mExternalStorageAvailable) {
                // The folder path and file name are joined by plain concatenation, so PATH_BACKUP
                // must already end with a separator.
                File daldadex_folder = new File(LoginActivity.PATH_BACKUP);
                if (!daldadex_folder.exists()) { //Cria o folder daldadex
                    daldadex_folder.mkdir();
                }
                File file = new File(LoginActivity.PATH_BACKUP + filename + ".txt");
                // Creating an empty file first lets the reader open without FileNotFoundException;
                // an empty file yields empty text.
                if (!file.exists()) {
                    try {
                        Log.d("File created ","File created ");
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(file));
                    String line;
                    StringBuilder text = new StringBuilder();
                    // newest lines first
                    while ((line = br.readLine()) != null) {
                        // Inserting each line at index 0 reverses the order: lines "a", "b", "c"
                        // build "c\nb\na\n". Every insert shifts the whole builder, so the cost
                        // grows with the square of the file's size.
                        text.insert(0, line + "\n");
                    }
                    textView_texto.setText(text);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    // Closing in finally releases the file even when reading fails partway.
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }catch (Exception e){
            // the log is simply not shown
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {

            // The up arrow enabled in onCreate ends here and behaves the same as the back key.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected( item );
        }
    }
}
