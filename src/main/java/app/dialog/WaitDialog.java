package app.dialog;

import android.content.Context;

import com.cat.mycards.R;

/**
 * "Looking for players" notice with no button: a MessageDialog whose close (or the back key)
 * reports onDismiss, as GameRoomFragment builds its waiting dialog. The caller dismisses it.
 */
public class WaitDialog extends MessageDialog {

    public WaitDialog(Context context) {
        super(context, R.string.waitingForPlayers);
        setTitleText(context.getString(R.string.pleaseWait));
        setButtonHidden(true);
        setCloseVisible(true);
    }

    public void setListener(Listener listener) {
        setListener(new MessageListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }

            @Override
            public void onConfirm() {
            }
        });
    }

    public interface Listener {
        void onDismiss();
    }
}
