/*
 * Lets the user pick a stored Connection from a spinner and opens settings from a button or from
 * rapid taps on a label. Connections are read by ids 1 to count, and spinner position p stands for
 * the pair of ids 2p+1 and 2p+2. Choosing an item marks that pair active and every other
 * connection inactive, and also marks every stored IncomingConnection active. The first selection
 * event, fired by the setup's own setSelection, is skipped through the initial flag so the stored
 * state is left unchanged.
 */
package cn.renridex.streamer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.renridex.streamer.preference.SettingsActivity;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class ChooseActivity extends AppCompatActivity {

    /**
     * Count of quick successive taps on the txzb label.
     */
    private int clickCount;
    private long lastClickTime;

    /**
     * False until the first onItemSelected call has been seen.
     */
    private boolean initial = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_choose);

        Spinner spinner = findViewById(R.id.connections_spinner);
        setupSpinner(spinner, mSelectListener);

        Button settingsBtn = findViewById(R.id.settings_btn);

        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(ChooseActivity.this, SettingsActivity.class);
                startActivity(intent);

            }
        });

        TextView txzb = findViewById(R.id.txzb);
        clickCount = 0;
        lastClickTime = System.currentTimeMillis();
        System.out.println(lastClickTime);
        txzb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(System.currentTimeMillis() - lastClickTime + " " + clickCount);
                // A tap within 1000 ms of the previous one adds to the count, and a slower tap
                // restarts it at 0. Because lastClickTime starts at onCreate, the first tap can
                // count too.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                // Reaching ten quick taps opens settings, and the count is not reset after it
                // does.
                if (clickCount >= 10) {
                    Intent intent;
                    intent = new Intent(ChooseActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back navigation handles the up arrow, and then the default result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    protected final AdapterView.OnItemSelectedListener mSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("onItemSelected");
            System.out.println(position);
            System.out.println(id);
            if (initial) {

                System.out.println("--1");
                Box<Connection> connectionBox = ObjectBox.get().boxFor(Connection.class);
                // For example, position 1 activates ids 3 and 4 and deactivates the rest.
                for (int i = 1; i <= connectionBox.count(); i++) {
                    Connection connection = connectionBox.get(i);
                    if (position*2+1==i){
                        connection.active = true;
                    } else if (position*2+2==i){
                        connection.active = true;
                    } else {
                        connection.active = false;
                    }

                    connectionBox.put(connection);
                }
                Box<IncomingConnection> incomingConnectionBox = ObjectBox.get().boxFor(IncomingConnection.class);
                System.out.println("size:" + incomingConnectionBox.count());
                // Every incoming connection is activated, whichever position was chosen.
                for (int i = 1; i < incomingConnectionBox.count() + 1; i++) {
                    IncomingConnection incomingConnection = incomingConnectionBox.get(i);
                    incomingConnection.active = true;
                    incomingConnectionBox.put(incomingConnection);
                }
            } else {
                System.out.println("--2");
                // The next selection will update the stored records.
                initial = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            System.out.println("onNothingSelected");
        }
    };


    /**
     * Fills the spinner with connection names and preselects the item for the first active id. For
     * id 3, active_index is 3/2+1 = 2, so selection index 1 is chosen.
     */
    public void setupSpinner(Spinner spinner, AdapterView.OnItemSelectedListener listener) {
        Box<Connection> connectionBox = ObjectBox.get().boxFor(Connection.class);
        System.out.println("connectionBox:"+connectionBox.count());
        int active = 0;
        int active_index = 0;
        List<String> spinnerData = new ArrayList<String>();
        for (int i = 1; i <= connectionBox.count(); i++) {
            System.out.println(connectionBox.get(i).name);
            if (active==0 && connectionBox.get(i).active){
                active = i;
                active_index = active/2+1;
                System.out.println("i:"+i);
                System.out.println("active_index:"+active_index);
            }
            // Connections whose streamid contains "A," are left out of the list but still take
            // part in the id numbering.
            if (!connectionBox.get(i).streamid.contains("A,")){
                spinnerData.add(connectionBox.get(i).name);
            }

        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, spinnerData);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(listener);
        spinner.setSelection(active_index-1);
    }

}
