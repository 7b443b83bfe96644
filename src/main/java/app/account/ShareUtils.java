package app.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Small helpers of the account and social screens.
 */
public class ShareUtils {

    /**
     * The bet rooms used until the server sends its own list: one room with an entry fee of 100.
     */
    public static String getDefaultBetRooms() {
        return "[{\"id\":1,\"e\":100}]";
    }

    /**
     * The country code (ISO 3166, as in data.csv) of the device's locale, for a new profile.
     */
    public static String getProfileInfo(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    /**
     * Amounts from the threshold up are shortened to thousands or millions, e.g. 25000 -> "25 K".
     */
    public static String formatAmount(long amount, long threshold) {
        if (amount < threshold) {
            return Long.toString(amount);
        }
        if (amount < 1000000L) {
            return amount / 1000 + " K";
        }
        return amount / 1000000 + " M";
    }

    public static void openLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
