/*
 * Main screen with one checkbox that turns the speed meter on or off, its state kept by
 * SaveSettingsPreference. On create it starts TimeService, then starts Servicedown if the saved
 * switch is on, which it is by default, then loads the exit ad. Pressing back shows that ad
 * instead of leaving the screen.
 */
package com.ixvetor.networkspeedmeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyleto.myexitadd.ExitAdd;

public class NextActivity extends Activity {

	SaveSettingsPreference mPreference;
	ExitAdd exitAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_next);
		mPreference = new SaveSettingsPreference(this);

		CheckBox speedmeter = findViewById(R.id.speedmeter);
		speedmeter.setChecked(mPreference.returnChecked());
		speedmeter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking only saves false here; ServicedownTest shows the service stops itself
				// at its next reading once it sees the switch off.
				mPreference.saveChecked(isChecked);
				if (isChecked) {
					startService(new Intent(NextActivity.this, Servicedown.class));
				}
			}
		});

		startService(new Intent(this, TimeService.class));
		if (mPreference.returnChecked()) {
			startService(new Intent(this, Servicedown.class));
		}

		exitAdd = new ExitAdd(this, android.R.drawable.ic_menu_close_clear_cancel);
		// Load must come before onBackPressed, which calls show on the same ExitAdd.
		exitAdd.Load();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; ExitAddTest shows the activity finishes only when the
		// dialog's ad image or close image is tapped.
		exitAdd.show();
	}
}
