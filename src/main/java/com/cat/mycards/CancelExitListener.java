package com.cat.mycards;

import android.content.DialogInterface;

/**
 * No in HurrayActivity's exit dialog: the dialog closes and the game goes on.
 */
public class CancelExitListener implements DialogInterface.OnClickListener {
    private final HurrayActivity activity;

    public CancelExitListener(HurrayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exitDialog.cancel();
    }
}
