/*
 * Activity that shows the com_obterex_sdk_main_activity layout when created and leaves menu
 * handling to the defaults.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Activity bound to the com_obterex_sdk_main_activity layout.
 */
public class ObterexActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_obterex_sdk_main_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu is allowed to show but stays
        // empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
