package com.cat.mycards;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import app.account.PreferenceStore;

/**
 * Play on the match screen: saves the name and starts a match in HurrayActivity with the saved
 * player count and photo, the match point given and every player's score at 0.
 */
public class PlayMatchClickListener implements View.OnClickListener {
    private final PlayMatch activity;

    public PlayMatchClickListener(PlayMatch activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String name = activity.nameInput.getText().toString();
        PreferenceStore.getInstance().setPlayerName(0, name);
        int playerCount = activity.settings.getPlayerCount();
        Intent intent = new Intent(activity, HurrayActivity.class);
        intent.putExtra("PLAYER_COUNT", playerCount);
        intent.putExtra("PLAYER_NAME", name);
        intent.putExtra("PLAYER_IMAGE_ID", activity.settings.getPhotoId());
        intent.putExtra("MATCH_POINT", Integer.parseInt(activity.matchPointInput.getText().toString()));
        intent.putExtra("PLAYER_SCORES", new ArrayList<>(Collections.nCopies(playerCount, 0)));
        activity.startActivity(intent);
    }
}
