package app.account;

/**
 * Receives the pushed room invites and friend status messages, as strings.
 */
public interface GameCallback {
    void onInviteReceived(String roomId, String senderName, String senderAvatar, String entryFee);

    void onFriendStatusReceived(String friendId, String friendName, String friendAvatar);
}
