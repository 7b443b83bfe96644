package com.cat.mycards;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import app.account.PreferenceStore;

/**
 * Saves the photo chosen on an older setup screen as the avatar of the player at this device;
 * photo numbers start at 1. The spinner's first report of the position it was set to saves nothing.
 */
public class PhotoListener implements AdapterView.OnItemSelectedListener {
    private int position;

    public PhotoListener(Activity activity, int start) {
        position = start;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != this.position) {
            this.position = position;
            PreferenceStore.getInstance().setImageNo(0, position + 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
