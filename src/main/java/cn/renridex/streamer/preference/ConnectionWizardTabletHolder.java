/*
 * Hosts the connection wizard on tablets. It forwards this activity's extras to the wizard, then
 * finishes with whatever result and data the wizard returned.
 */
package cn.renridex.streamer.preference;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import cn.renridex.streamer.databinding.WizardHolderBinding;

/** On a tablet, holds the connection wizard over the settings and passes its result on. */
public class ConnectionWizardTabletHolder extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WizardHolderBinding.inflate(getLayoutInflater()).getRoot());
        // Registered on every onCreate, as it must be before the activity starts, so a recreated
        // holder still receives the wizard's result.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new MultiCallbackListener(this, 0));
        // Launched only on first creation. After a recreation the wizard is already open, and
        // launching again would stack a second one.
        if (savedInstanceState == null) {
            launcher.launch(new Intent(this, ConnectionWizard.class).putExtras(getIntent()));
        }
    }

    static void handleActivityResult(ConnectionWizardTabletHolder holder, ActivityResult result) {
        // Copies the result code and data unchanged, e.g. RESULT_OK after Save, then closes.
        holder.setResult(result.getResultCode(), result.getData());
        holder.finish();
    }
}
