/*
 * Shows short toast messages from one shared helper built on the application context. showMessage
 * reuses one Toast with a custom layout. showToast shows a plain toast only when PreferenceStore's
 * debug mode is on, and otherwise does nothing.
 */
package app.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cat.mycards.MainApplication;
import com.cat.mycards.R;

public class ToastHelper {
    /**
     * Lint is silenced because the helper keeps a Toast and its view in a static field. Both come
     * from the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static ToastHelper instance = null;
    private final Toast toast;
    private final TextView textView;

    private ToastHelper(Context context) {
        this.toast = new Toast(context);
        this.toast.setDuration(Toast.LENGTH_SHORT);
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        this.textView = layout.findViewById(R.id.text_toast);
        this.toast.setView(layout);
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper(MainApplication.getAppContext());
        }
        return instance;
    }

    public void showToast(String text) {
        if (PreferenceStore.getInstance().isDebugMode()) {
            Toast.makeText(MainApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    public void showMessage(String text, boolean centered) {
        // Gravity is set on every call because the reused Toast keeps whatever the previous call
        // chose. The top position sits 50 pixels down.
        if (centered) {
            this.toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            this.toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
        }
        this.textView.setText(text);
        this.toast.show();
    }
}
