package util;

import com.cat.mycards.R;

/**
 * The avatar strings of the game: "1" to "45" for the built-in avatars, "fb_<id>" for a Facebook
 * picture, and anything else for a picture URL.
 */
public class AvatarUtils {
    private static final int[] AVATARS = {
            R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4, R.drawable.avatar_5,
            R.drawable.avatar_6, R.drawable.avatar_7, R.drawable.avatar_8, R.drawable.avatar_9, R.drawable.avatar_10,
            R.drawable.avatar_11, R.drawable.avatar_12, R.drawable.avatar_13, R.drawable.avatar_14, R.drawable.avatar_15,
            R.drawable.avatar_16, R.drawable.avatar_17, R.drawable.avatar_18, R.drawable.avatar_19, R.drawable.avatar_20,
            R.drawable.avatar_21, R.drawable.avatar_22, R.drawable.avatar_23, R.drawable.avatar_24, R.drawable.avatar_25,
            R.drawable.avatar_26, R.drawable.avatar_27, R.drawable.avatar_28, R.drawable.avatar_29, R.drawable.avatar_30,
            R.drawable.avatar_31, R.drawable.avatar_32, R.drawable.avatar_33, R.drawable.avatar_34, R.drawable.avatar_35,
            R.drawable.avatar_36, R.drawable.avatar_37, R.drawable.avatar_38, R.drawable.avatar_39, R.drawable.avatar_40,
            R.drawable.avatar_41, R.drawable.avatar_42, R.drawable.avatar_43, R.drawable.avatar_44, R.drawable.avatar_45
    };

    public static boolean isLocalAvatar(String avatar) {
        return avatar != null && avatar.matches("\\d{1,2}") && Integer.parseInt(avatar) >= 1
                && Integer.parseInt(avatar) <= AVATARS.length;
    }

    public static boolean isFacebookAvatar(String avatar) {
        return avatar != null && avatar.startsWith("fb_");
    }

    /**
     * The drawable of a built-in avatar; any other string gives the default avatar.
     */
    public static int getAvatarResId(String avatar) {
        return isLocalAvatar(avatar) ? AVATARS[Integer.parseInt(avatar) - 1] : R.drawable.default_avatar;
    }
}
