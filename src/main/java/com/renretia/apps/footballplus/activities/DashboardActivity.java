/*
 * Shows the push tables as a single-choice list with the stored DASH_ITEM pre-checked;
 * GlobalsToOverride.Push_Table is used when nothing is stored. A tap starts MainActivity with the
 * chosen table name and the FROM_DASHBOARD flag, then closes the dashboard.
 */
package com.renretia.apps.footballplus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;

/**
 * Lets the user switch between the push tables. The chosen table is handed to MainActivity,
 * which stores it under DASH_ITEM and rebuilds its drawer for it.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * The list rows and the click lookup both use this array, so a row's position is always the
     * index of its table here.
     */
    private static final String[] PUSH_TABLES = {"Portugal", "Denmark", "WEurope", "WFinals"};

    private ListView _lvDashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setTitle(R.string.menu_dashboard);

            _lvDashboard = new ListView(this);
            _lvDashboard.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            _lvDashboard.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, PUSH_TABLES));
            setContentView(_lvDashboard);

            // A stored value that matches no entry leaves every row unchecked, since the loop
            // below finds nothing to check.
            String current = PreferenceManager.getDefaultSharedPreferences(this).getString("DASH_ITEM", GlobalsToOverride.Push_Table);
            for (int i = 0; i < PUSH_TABLES.length; i++) {
                if (PUSH_TABLES[i].equals(current)) {
                    _lvDashboard.setItemChecked(i, true);
                    break;
                }
            }

            _lvDashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the adapter index, which matches PUSH_TABLES because the adapter
                    // was built from this same array.
                    openTable(PUSH_TABLES[position]);
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void openTable(String table) {
        try {
            Intent intent = new Intent(DashboardActivity.this, MainActivity.class);
            intent.putExtra("FROM_DASHBOARD", true);
            intent.putExtra("FROM_PUSH_TABLE_NAME", table);
            startActivity(intent);
            // Finishing removes the dashboard from the back stack, so going back from MainActivity
            // does not return to this list.
            finish();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
