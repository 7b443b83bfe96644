/*
 * Shows a saved room's id and entry fee and asks yes or no, reporting through SavedRoomListener.
 * The room id and fee are read only in onCreate, so they must be set before the first show. Yes
 * and No forward to the listener without closing the dialog; the close icon cancels it without a
 * callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.cat.mycards.R;

import app.account.ShareUtils;

import java.util.Locale;

public class SavedRoomDialog extends Dialog {
    private final Context context;
    private SavedRoomListener listener;
    /**
     * Zero or less, including the unset default, shows the not-available text instead of an
     * amount.
     */
    private long entryFee;
    private String roomId;

    public SavedRoomDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    /**
     * The listener is read at click time; with none set, the click does nothing.
     */
    private void onYesClicked(View view) {
        if (this.listener != null) this.listener.onYes();
    }

    private void onNoClicked(View view) {
        if (this.listener != null) this.listener.onNo();
    }

    private void onCloseClicked(View view) {
        cancel();
    }

    public void setListener(SavedRoomListener listener) {
        this.listener = listener;
    }

    public void setEntryFee(long entryFee) {
        this.entryFee = entryFee;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_saved_room);
        try {
            WindowManager.LayoutParams layoutParams = (getWindow() != null ? getWindow().getAttributes() : null);
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        var roomIdTextView = (TextView) findViewById(R.id.roomId_savedRoomDialog);
        // %1s has a minimum width of one, so the id prints unpadded; an unset id prints as null.
        roomIdTextView.setText(String.format("Room id : %1s", roomId));
        var entryFeeTextView = (TextView) findViewById(R.id.entryFee_savedRoomDialog);
        if (entryFee > 0)
            entryFeeTextView.setText(String.format(Locale.ENGLISH, "Entry fee : %1s coins", ShareUtils.formatAmount(entryFee, 10000).replace(" ", "")));
        else
            entryFeeTextView.setText(R.string.entryfeena);
        Button yes = findViewById(R.id.yes_savedRoomDialog);
        var no = findViewById(R.id.no_savedRoomDialog);
        yes.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        yes.setOnClickListener(this::onYesClicked);
        no.setOnClickListener(this::onNoClicked);
        var closeDialog = findViewById(R.id.close_exitDialog);
        closeDialog.setOnClickListener(this::onCloseClicked);
    }

    public interface SavedRoomListener {
        void onYes();

        void onNo();
    }
}
