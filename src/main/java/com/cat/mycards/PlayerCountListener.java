package com.cat.mycards;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import app.account.PreferenceStore;

/**
 * Saves the number of players chosen on an older setup screen; its spinner's positions start at
 * two players. The spinner's first report of the position it was set to saves nothing.
 */
public class PlayerCountListener implements AdapterView.OnItemSelectedListener {
    private int position;

    public PlayerCountListener(Activity activity, int start) {
        position = start;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != this.position) {
            this.position = position;
            PreferenceStore.getInstance().setPlayerCount(position + 2);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
