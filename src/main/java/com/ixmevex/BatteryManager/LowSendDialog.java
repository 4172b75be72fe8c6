/*
 * Lets the user pick a percentage from 0 to 100 on a seek bar and stores it under
 * "share_condition" in the app preferences as the bar moves. The bar starts at the stored value,
 * or at 30 when none is saved, and the label beside it shows the bar as "N%". Pressing OK returns
 * the bar's current value to the calling activity as the "lowlevel" extra with RESULT_OK.
 */
package com.ixmevex.BatteryManager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixmevex.BatteryManager.util.BatteryUtil;

public class LowSendDialog extends Activity implements OnClickListener, OnSeekBarChangeListener {

    Button confirmButton;
    SeekBar seekBar;
    TextView progressText;
    SharedPreferences prefs;
    Intent resultIntent;
    int progress;

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.ok_button:
            // Read from the bar itself rather than the progress field; both hold the same value
            // once any listener has run.
            resultIntent.putExtra("lowlevel", seekBar.getProgress());
            this.setResult(Activity.RESULT_OK, resultIntent);
            finish();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lowdialog);
        prefs = BatteryUtil.createPreference(this);
        resultIntent = new Intent();
        confirmButton = (Button) findViewById(R.id.ok_button);
        confirmButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.lowbar);
        progressText = (TextView) findViewById(R.id.lowvalue);
        seekBar.setMax(100);
        progress = prefs.getInt("share_condition", 30);
        progressText.setText(progress + "%");
        seekBar.setProgress(progress);
        // Attached after setProgress so the initial positioning does not fire onProgressChanged
        // and rewrite the stored value.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        progressText.setText(this.progress + "%");
        // Commits on every step, so dragging from 30 to 40 can write the preference up to ten
        // times; onStopTrackingTouch then writes the final value once more.
        prefs.edit().putInt("share_condition", this.progress).commit();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        progress = seekBar.getProgress();
        progressText.setText(progress + "%");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progress = seekBar.getProgress();
        progressText.setText(progress + "%");
        prefs.edit().putInt("share_condition", progress).commit();
    }
}
