/*
 * Shows a room code and entry fee in a full-width sliding dialog and passes each button press to a
 * listener. The setters only store values. onCreate reads roomId and roomFee once to build the
 * texts, while the click handlers read the fields when clicked. A setter called after the first
 * show therefore changes what the listener receives but not what is displayed.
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

/**
 * An invitation to a room: its code and entry fee, with Copy, Join and close. Set the room id and
 * fee before the first show(), since onCreate reads them once. The buttons only notify the
 * listener.
 */
public class RoomCodeDialog extends Dialog {
    private final Context context;
    private Listener listener;
    private String roomId;
    private String roomFee;

    public RoomCodeDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    private void onCopyClicked(View view) {
        // Copy passes only the code. Join also passes the fee as the stored string, which may be
        // null or empty even though the text then shows the not-available string.
        if (listener != null) listener.onCopy(roomId);
    }

    private void onJoinClicked(View view) {
        if (listener != null) listener.onJoin(roomId, roomFee);
    }

    private void onCloseClicked(View view) {
        if (listener != null) listener.onClose();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomFee(String roomFee) {
        this.roomFee = roomFee;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_room_code);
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
        TextView roomIdView = findViewById(R.id.roomId_roomCodeDialog);
        // A null room id prints as the text null, because String.format writes null for a null
        // argument.
        roomIdView.setText(String.format("Room id : %s", roomId));
        TextView roomFeeView = findViewById(R.id.roomFee_roomCodeDialog);
        // The fee comes as text from the invite link; none shows the not-available string.
        if (roomFee != null && !roomFee.isEmpty())
            roomFeeView.setText(String.format("Entry fee : %s coins", roomFee));
        else
            roomFeeView.setText(R.string.entryfeena);
        Button join = findViewById(R.id.join_roomCodeDialog);
        join.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        join.setOnClickListener(this::onJoinClicked);
        findViewById(R.id.copy_roomCodeDialog).setOnClickListener(this::onCopyClicked);
        // Close only notifies the listener; the dialog stays open until the listener dismisses it.
        findViewById(R.id.close_roomCodeDialog).setOnClickListener(this::onCloseClicked);
    }

    /**
     * Each callback receives roomId and roomFee as they are at click time.
     */
    public interface Listener {
        void onCopy(String code);

        void onClose();

        void onJoin(String code, String fee);
    }
}
