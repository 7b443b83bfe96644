/*
 * Shows a full-width room panel for a host. The panel holds the room id, the bet, a message chosen
 * by player count, share and copy actions, and a start button. Each button, and the back key, only
 * forwards to a HostDialogListener, passing the stored roomId where the action takes one. setBet
 * and setRoomId must be called before the dialog is first shown, since onCreate reads them once.
 * setPlayerCount and setStatus may come earlier or later, because onCreate replays the stored
 * values and later calls update the views directly. The context must be a MainActivity, as the
 * login state is read from its current user.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.cat.mycards.MainActivity;
import com.cat.mycards.R;

import app.account.LoginManager;
import app.account.ShareUtils;
import app.account.TypefaceCache;

public class HostRoomDialog extends Dialog {

    /**
     * Used for strings, animations and fonts, and cast to MainActivity to read the current user.
     */
    private final Context context;

    public interface HostDialogListener {
        /**
         * Called when the Facebook invite button is clicked.
         *
         * @param roomId id of the hosted room
         */
        void onFacebookInvite(String roomId);

        /**
         * Called when the copy button is clicked.
         *
         * @param roomId id of the hosted room
         */
        void onCopy(String roomId);

        /**
         * Called when the WhatsApp button is clicked.
         *
         * @param roomId id of the hosted room
         */
        void onWhatsApp(String roomId);

        /**
         * Called when the share button is clicked.
         *
         * @param roomId id of the hosted room
         */
        void onShare(String roomId);

        /**
         * Called when the start game button is clicked.
         */
        void onStartGame();

        /**
         * Called when the back key is pressed.
         */
        void cancel();
    }

    /**
     * May be null, and then the click and back handlers do nothing.
     */
    private HostDialogListener listener;
    private String roomId;
    private TextView messageView;
    private View whatsAppButton;
    private Button startButton, inviteButton;
    private long bet;
    /**
     * Compared with 2 in setStatus: 2 shows the start button and any other value removes it.
     */
    private int status;
    /**
     * Only 2, 3 and 4 get their own message. Any other value, 0 and 5 included, falls back to the
     * one-player message.
     */
    private int playerCount;

    public HostRoomDialog(Context context, int status) {
        super(context, R.style.SlidingDialog);
        this.status = status;
        this.context = context;
    }

    /**
     * Loads a new emphasis animation on each call and starts it on the given view, replacing any
     * animation that view already runs.
     */
    private void animateButton(View button) {
        Animation animation = AnimationUtils.loadAnimation(
                context,
                R.anim.button_emphasis
        );
        button.startAnimation(animation);
    }

    private void onFacebookInviteClick(View v) {
        if (listener != null) {
            listener.onFacebookInvite(roomId);
        }
    }

    private void onCopyClick(View v) {
        if (listener != null) {
            listener.onCopy(roomId);
        }
    }

    private void onWhatsAppClick(View v) {
        if (listener != null) {
            listener.onWhatsApp(roomId);
        }
    }

    private void onShareClick(View v) {
        if (listener != null) {
            listener.onShare(roomId);
        }
    }

    private void onStartClick(View v) {
        if (listener != null) {
            listener.onStartGame();
        }
    }

    public void setBet(long bet) {
        this.bet = bet;
    }

    public void setListener(HostDialogListener listener) {
        this.listener = listener;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
        // messageView is null until onCreate, so an earlier call only stores the count for
        // onCreate to replay.
        if (messageView != null) {
            switch (playerCount) {
                case 2:
                    messageView.setText(context.getString(R.string.roomMsg2P));
                    break;
                case 3:
                    messageView.setText(context.getString(R.string.roomMsg3P));
                    break;
                case 4:
                    messageView.setText(context.getString(R.string.roomMsg4P));
                    break;
                default:
                    messageView.setText(context.getString(R.string.roomMsg1P));
                    break;
            }
        }
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setStatus(int status) {
        this.status = status;
        // A non-null startButton shows that onCreate has run. Before that, only the status is
        // stored.
        if (startButton != null) {
            LoginManager loginManager = LoginManager.getInstance();
            int loginState = loginManager.getLoginState(((MainActivity) this.context).getCurrentUser());
            // Example with status 2: a playerCount of 4 animates the start button. A count of 3
            // instead animates the invite button when the login state is 5, or the whatsApp button
            // otherwise, and leaves the start button visible but still. The invite and whatsApp
            // animations are cleared first, so only one of them keeps its emphasis.
            if (status == 2) {
                inviteButton.clearAnimation();
                whatsAppButton.clearAnimation();
                if (this.playerCount > 3) {
                    animateButton(startButton);
                } else {
                    animateButton(loginState == 5 ? inviteButton : whatsAppButton);
                    startButton.clearAnimation();
                }
                startButton.setVisibility(View.VISIBLE);
            } else {
                // Any other status animates one share button, chosen by the same login-state rule,
                // and removes the start button from the layout.
                animateButton(loginState == 5 ? inviteButton : whatsAppButton);
                startButton.clearAnimation();
                startButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the system does not cancel the dialog. Closing is left to
        // the listener, and with no listener the key does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.cancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_host);
        try {
            // Width is stretched to the screen and height wraps the content. Any error only logs
            // and keeps the default size.
            WindowManager.LayoutParams layoutPrams = null;
            if (getWindow() != null) {
                layoutPrams = getWindow().getAttributes();
            }
            if (layoutPrams != null) {
                layoutPrams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutPrams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutPrams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView roomIdView = findViewById(R.id.roomId_hostDialog);
        startButton = findViewById(R.id.startGame_hostDialog);
        messageView = findViewById(R.id.message_hostDialog);
        TextView fee = findViewById(R.id.roomFee_hostDialog);
        // The bet is formatted, stripped of spaces, wrapped in the label text and parsed as HTML.
        // It is read only here.
        fee.setText(Html.fromHtml("(Bet : " + ShareUtils.formatAmount(bet, 10000L).replace(" ", "") + " Coins)"));

        inviteButton = findViewById(R.id.facebookFriendInvite_hostDialog);
        TypefaceCache.getInstance().applyFont(inviteButton, context.getString(R.string.boldFont));
        View separator = findViewById(R.id.inviteSeparator_hostDialog);
        View label = findViewById(R.id.facebookInviteDesc_hostDialog);
        whatsAppButton = findViewById(R.id.whatsApp_hostDialog);
        // Login state 5 shows the invite button with its separator and label, and any other state
        // removes all three. The same state later picks which share button setStatus animates.
        int loginState = LoginManager.getInstance().getLoginState(((MainActivity) context).getCurrentUser());
        inviteButton.setVisibility(loginState == 5 ? View.VISIBLE : View.GONE);
        separator.setVisibility(loginState == 5 ? View.VISIBLE : View.GONE);
        label.setVisibility(loginState == 5 ? View.VISIBLE : View.GONE);

        // Now that the views exist, the stored values are applied and the setters are rerun to set
        // the message, the start button's visibility and the animations.
        roomIdView.setText(this.roomId);
        setPlayerCount(this.playerCount);
        setStatus(status);

        inviteButton.setOnClickListener(this::onFacebookInviteClick);
        this.findViewById(R.id.copy_hostDialog).setOnClickListener(this::onCopyClick);
        whatsAppButton.setOnClickListener(this::onWhatsAppClick);
        this.findViewById(R.id.share_hostDialog).setOnClickListener(this::onShareClick);
        startButton.setOnClickListener(this::onStartClick);
    }
}
