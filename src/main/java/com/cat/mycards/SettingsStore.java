package com.cat.mycards;

import android.content.Context;

import app.account.PreferenceStore;

/**
 * The older screens' settings: the same preferences file ("hurray") as PreferenceStore, read through
 * its members. The player at this device is player 0.
 */
public class SettingsStore {

    public SettingsStore(Context context, String name) {
    }

    public int getPlayerCount() {
        return PreferenceStore.getInstance().getPlayerCount();
    }

    public int getPhotoId() {
        return PreferenceStore.getInstance().getImageNo(0);
    }

    public String getPlayerName() {
        return PreferenceStore.getInstance().getPlayerName(0);
    }

    /**
     * The hands of a match, as text for the match point field.
     */
    public String getMatchPoint() {
        return Integer.toString(PreferenceStore.getInstance().getHandCountState());
    }
}
