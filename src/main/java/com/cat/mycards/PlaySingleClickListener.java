package com.cat.mycards;

import android.content.Intent;
import android.view.View;

import app.account.PreferenceStore;

/**
 * Play on the single game screen: saves the name and starts a single game (MATCH_POINT -1) in
 * HurrayActivity with the saved player count and photo.
 */
public class PlaySingleClickListener implements View.OnClickListener {
    private final PlaySingle activity;

    public PlaySingleClickListener(PlaySingle activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String name = activity.nameInput.getText().toString();
        PreferenceStore.getInstance().setPlayerName(0, name);
        Intent intent = new Intent(activity, HurrayActivity.class);
        intent.putExtra("PLAYER_COUNT", activity.settings.getPlayerCount());
        intent.putExtra("PLAYER_NAME", name);
        intent.putExtra("PLAYER_IMAGE_ID", activity.settings.getPhotoId());
        intent.putExtra("MATCH_POINT", -1);
        activity.startActivity(intent);
    }
}
