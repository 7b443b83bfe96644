package app.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cat.mycards.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.AvatarUtils;

/**
 * Shows avatars (see AvatarUtils for their strings). Built-in ones come from the resources; a
 * Facebook picture or a URL is downloaded in the background, and the default avatar stands in when
 * that fails.
 */
public class AvatarLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService DOWNLOADS = Executors.newSingleThreadExecutor();

    public static void loadAvatar(Context context, ImageView view, String avatar) {
        loadWithPlaceholder(context, view, avatar, R.drawable.default_avatar);
    }

    /**
     * The placeholder shows until a downloaded picture arrives.
     */
    public static void loadWithPlaceholder(Context context, ImageView view, String avatar, int placeholder) {
        if (context == null || view == null) {
            return;
        }
        if (isRemote(avatar)) {
            view.setImageResource(placeholder);
            loadBitmap(context, avatar, 0, (bitmap, id) -> view.setImageBitmap(bitmap));
        } else {
            view.setImageResource(AvatarUtils.getAvatarResId(avatar));
        }
    }

    /**
     * Hands the avatar's bitmap to the listener on the main thread, with the id it was given.
     */
    public static void loadBitmap(Context context, String avatar, int id, BitmapListener listener) {
        Resources resources = context.getResources();
        if (!isRemote(avatar)) {
            listener.onImageReady(BitmapFactory.decodeResource(resources, AvatarUtils.getAvatarResId(avatar)), id);
            return;
        }
        DOWNLOADS.execute(() -> {
            Bitmap bitmap = download(avatar);
            Bitmap result = bitmap != null ? bitmap : BitmapFactory.decodeResource(resources, R.drawable.default_avatar);
            MAIN.post(() -> listener.onImageReady(result, id));
        });
    }

    /**
     * The flag drawable "flag_<code>" of a country, or 0 when the app has none.
     */
    public static int getFlagResource(Context context, String countryCode) {
        if (context == null || countryCode == null || countryCode.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ROOT), "drawable",
                context.getPackageName());
    }

    private static boolean isRemote(String avatar) {
        return AvatarUtils.isFacebookAvatar(avatar) || (avatar != null && avatar.startsWith("http"));
    }

    private static Bitmap download(String avatar) {
        String url = AvatarUtils.isFacebookAvatar(avatar)
                ? "https://graph.facebook.com/" + avatar.substring(3) + "/picture?width=150&height=150"
                : avatar;
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
