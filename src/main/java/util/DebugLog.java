package util;

import android.content.Context;

import app.account.PreferenceStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * In debug mode, writes a text to the file debug_log.txt of the app, appended or in place of what
 * was there.
 */
public class DebugLog {
    public static void write(Context context, String text, boolean append) {
        if (context == null || !PreferenceStore.getInstance().isDebugMode()) {
            return;
        }
        try (FileOutputStream out = context.openFileOutput("debug_log.txt",
                append ? Context.MODE_APPEND : Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
