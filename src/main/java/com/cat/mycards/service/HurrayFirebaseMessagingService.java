/*
 * Receives Firebase Cloud Messaging callbacks and turns them into stored flags, in-app callbacks
 * or system notifications. A data map goes to handleDataPayload, which saves an optional disable
 * flag and dispatches on a numeric type: 1 for room invites, 2 for friend status. An invite goes
 * straight to the LoginManager callback when one is registered. Otherwise AvatarLoader fetches the
 * sender's picture off the main thread, crops it round, and posts a custom invite notification.
 * onNewToken saves a refreshed token locally and, for a signed-in user, writes it to the database,
 * marking it registered only once the write succeeds.
 */
package com.cat.mycards.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import util.AvatarUtils;
import app.account.PreferenceStore;
import app.account.LoginManager;
import app.account.ShareUtils;

import com.cat.mycards.MainActivity;
import com.cat.mycards.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HurrayFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * A message can carry both a data map and a notification, and each one is handled
     * independently.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("###", "Message data payload: " + remoteMessage.getData());
            handleDataPayload(remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            showDefaultNotification(remoteMessage.getNotification());
        }
    }

    private void handleDataPayload(Map<String, String> data) {
        // save the disableApp key pass in Firebase message.
        Log.d("###", "fcm: " + data);
        // An absent or empty value leaves the saved flag unchanged. Any text other than "true"
        // (ignoring case) parses to false.
        String disableApp = data.get("disableApp");
        if (disableApp != null && !disableApp.isEmpty()) {
            PreferenceStore.getInstance().setDisableApp(Boolean.parseBoolean(disableApp));
        }

        String type = data.get("type");
        if (type != null && !type.isEmpty()) {
            // Integer.parseInt throws NumberFormatException for a non-numeric type. Numbers other
            // than 1 and 2 are ignored.
            switch (Integer.parseInt(type)) {
                case 1: {
                    // indication received for join invite
                    handleRoomInvite(data);
                    break;
                }
                case 2: {
                    notifyFriendStatus(data);
                    break;
                }
            }
        }
    }

    /**
     * Nothing happens when no callback is registered, so friend status is never shown as a
     * notification.
     */
    private void notifyFriendStatus(Map<String, String> data) {
        if (LoginManager.getInstance().getCallback() != null) {
            LoginManager.getInstance().getCallback().onFriendStatusReceived(data.get("sId"),
                    data.get("sName"),
                    data.get("sAvatar"));
        }
    }

    private void handleRoomInvite(Map<String, String> data) {
        final String roomId = data.get("roomId");
        final String sName = data.get("sName");
        final String sAvatar = data.get("sAvatar");
        final String entryFee = data.get("entryFee");
        // An invite is dropped unless all four fields are present.
        if (roomId != null && sName != null &&
                sAvatar != null && entryFee != null) {
            // With a registered callback, the invite goes to the app directly and no notification
            // is posted.
            if (LoginManager.getInstance().getCallback() != null) {
                LoginManager.getInstance().getCallback().onInviteReceived(roomId, sName, sAvatar, entryFee);
            } else {
                // The avatar is loaded in the background. The notification is built only when the
                // loader reports back on the main thread.
                AvatarLoader avatarLoader = new AvatarLoader(this);
                avatarLoader.setCallback(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        onAvatarLoaded(sAvatar, roomId, sName, entryFee, bitmap);
                    }
                });
                avatarLoader.execute(sAvatar);
            }
        }
    }

    private void onAvatarLoaded(String sAvatar, String roomId, String sName, String entryFee,
            Bitmap bitmap) {
        Log.d("###", "userAvtar downloaded");
        if (bitmap != null) {
            showInviteNotification(sAvatar, bitmap, roomId, sName, entryFee);
        }
    }

    /**
     * Every call posts with id 0, so each new default notification replaces the previous one
     * instead of stacking.
     */
    private void showDefaultNotification(RemoteMessage.Notification notification) {
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            // Notification channels are required from Android O on. Creating a channel that
            // already exists just leaves it in place, so repeating this on every message is
            // harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "fcm_default_channel";
                NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                mNotifyMgr.createNotificationChannel(channel);
            }

            int pendingFlag;
            Intent notifyIntent;
            // Both branches build the same intent. Only the flags differ, because FLAG_IMMUTABLE
            // is only available from Android M on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                notifyIntent = new Intent(this, MainActivity.class);
                pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                notifyIntent = new Intent(this, MainActivity.class);
                pendingFlag = PendingIntent.FLAG_ONE_SHOT;
            }
            PendingIntent pendIntent = PendingIntent.getActivity(this, 0,
                    notifyIntent, pendingFlag);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "fcm_default_channel")
                    .setSmallIcon(R.drawable.invite_notif_icon)
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendIntent);
            mNotifyMgr.notify(0, mBuilder.build());
        }
    }

    /**
     * Builds an intent whose extras (type 1, sender, avatar, room, fee) let MainActivity open the
     * invite, then posts a custom-view notification grouped with other invites.
     */
    private void showInviteNotification(String sAvatar, Bitmap userAvatar,
            String roomId, String sName, String entryFee) {
        Log.d("###", "now creating notification");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("sName", sName);
        intent.putExtra("sAvatar", sAvatar);
        intent.putExtra("roomId", roomId);
        // entryFee must be a decimal integer; Long.parseLong throws NumberFormatException
        // otherwise.
        intent.putExtra("entryFee", Long.parseLong(entryFee));
        int pendingIntentFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlag = PendingIntent.FLAG_ONE_SHOT;
        }
        // The id comes from the current time cut to an int, so invites stack instead of replacing
        // each other. Two invites in the same millisecond share an id. It is also the request
        // code, so each invite keeps its own PendingIntent and extras.
        int notificationId = (int) Calendar.getInstance().getTimeInMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, pendingIntentFlag);

        // create notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "fcm_default_channel")
                .setSmallIcon(R.drawable.invite_notif_icon)
                .setContentTitle("Uno Challenge")
                .setContentText(sName + " challenged you to a match for " + ShareUtils.formatAmount(Long.parseLong(entryFee),
                        10000L).replace(" ", "") + " coins.")
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setGroup("com.cat.mycards.invitegroup")
                .setGroupSummary(true)
                .setContentIntent(pendingIntent);

        // The custom layout shows the round avatar next to a title and a description, replacing
        // the standard content view.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_invite);
        remoteViews.setImageViewBitmap(R.id.icon_inviteNotification, userAvatar);
        remoteViews.setTextViewText(R.id.title_inviteNotification, "Uno Challenge");
        remoteViews.setTextViewText(R.id.desc_inviteNotification, sName + " challenged you to a match for " +
                ShareUtils.formatAmount(Long.parseLong(entryFee), 10000L).replace(" ", "") + " coins.");

        notificationBuilder.setCustomContentView(remoteViews);

        NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notifyMgr != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "fcm_default_channel";
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notifyMgr.createNotificationChannel(channel);
            }
            Log.d("###", "now posting notification");
            notifyMgr.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Masks the bitmap with a rounded rectangle whose corner radius is half the width. A 150x150
     * image becomes a full circle, while a 100x200 image becomes a pill shape with radius 50.
     */
    private static Bitmap cropToCircle(Bitmap bitmap) {
        int width = bitmap.getWidth();
        Bitmap output = Bitmap.createBitmap(width,
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // Integer division happens before the float conversion, so an odd width of 151 gives a
        // radius of 75.
        final float roundPx = width / 2;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source pixels only where the mask was painted, so everything outside
        // the rounded shape stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    @Override
    public void onNewToken(String token) {
        Log.e("onNewToken", "onNewToken");
        if (!token.isEmpty()) {
            uploadToken(token);
        }
    }

    /**
     * The registered flag is cleared before the write, so a failed or skipped upload leaves it
     * false. With no signed-in user, the token is only stored locally.
     */
    private void uploadToken(String token) {
        if (token == null || token.isEmpty()) {
            return;
        }

        PreferenceStore.getInstance().setGcmIdRegistered(false);
        PreferenceStore.getInstance().setFcmId(token);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        if (firebaseAuth.getCurrentUser() != null) {
            // user is signed in: store the token under the user's id
            Map<String, Object> node = new HashMap<>();
            node.put(firebaseAuth.getCurrentUser().getUid(), token);
            // updateChildren merges this single uid key under "T" without touching other users'
            // tokens.
            root.child("T").updateChildren(node)
                    .addOnCompleteListener(new SaveTokenListener(this));
        }
    }

    /**
     * Marks the token as registered only when the database write completes successfully. A failure
     * leaves the flag false, as set in uploadToken.
     */
    static class SaveTokenListener implements OnCompleteListener<Void> {
        final HurrayFirebaseMessagingService service;

        SaveTokenListener(HurrayFirebaseMessagingService service) {
            this.service = service;
        }

        @Override
        public void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
                PreferenceStore.getInstance().setGcmIdRegistered(true);
            }
        }
    }

    interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Loads an avatar bitmap from a local resource or a URL. It holds the context only weakly, so
     * a destroyed service returns no result.
     */
    static class AvatarLoader extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<Context> contextRef;
        private BitmapCallback callback;

        AvatarLoader(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        public void setCallback(BitmapCallback callback) {
            this.callback = callback;
        }

        /**
         * Chooses the source from the avatar string. An empty value uses the default resource, a
         * local id uses its resource, an "fb_" id becomes a 150x150 profile-picture URL, and
         * anything else is opened as a URL. Any IOException yields null.
         */
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap;
            try {
                String userAvatar = args[0];
                Log.d("###", "userAvtar downloading : " + userAvatar);
                Context context = contextRef.get();
                if (context == null) {
                    return null;
                }
                if (userAvatar == null || userAvatar.isEmpty()) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(),
                            AvatarUtils.getAvatarResId(""));
                } else if (AvatarUtils.isLocalAvatar(userAvatar)) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(),
                            AvatarUtils.getAvatarResId(userAvatar));
                } else if (AvatarUtils.isFacebookAvatar(userAvatar)) {
                    // The "fb_" prefix is removed so that only the remaining id goes into the
                    // picture path.
                    URL fbAvatar = new URL("https://graph.facebook.com/" +
                            userAvatar.replace("fb_", "") + "/picture?width=150&height=150");
                    try (InputStream in = FirebasePerfUrlConnection.openStream(fbAvatar)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } else {
                    URL bitmapUrl = new URL(userAvatar);
                    try (InputStream in = FirebasePerfUrlConnection.openStream(bitmapUrl)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the main thread. A null bitmap is replaced by the launcher icon, so the callback
         * always receives a cropped bitmap unless the context is gone.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            if (callback != null) {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }

                if (result == null) {
                    // use mipmap
                    result = BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher);
                }
                callback.onBitmapReady(cropToCircle(result));
            }
        }
    }
}
