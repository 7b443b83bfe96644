package com.cat.mycards;

import android.content.DialogInterface;

/**
 * Yes in HurrayActivity's exit dialog: the game ends and MainActivity comes back.
 */
public class ConfirmExitListener implements DialogInterface.OnClickListener {
    private final HurrayActivity activity;

    public ConfirmExitListener(HurrayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.returnToMain();
    }
}
