package app.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cat.mycards.MainApplication;
import com.cat.mycards.R;

public class ToastHelper {
    /**
     * A single Toast and inflated view are built once from the application context and reused for
     * every message.
     */
    @SuppressLint("StaticFieldLeak")
    private static ToastHelper instance = null;
    private final Toast toast;
    private final TextView textView;

    private ToastHelper(Context context) {
        this.toast = new Toast(context);
        // 0 is Toast.LENGTH_SHORT.
        this.toast.setDuration(0);
        View inflate = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        this.textView = inflate.findViewById(R.id.text_toast);
        this.toast.setView(inflate);
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper(MainApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Shows text only in debug mode. Otherwise the call does nothing.
     */
    public void showToast(String str) {
        if (PreferenceStore.getInstance().isDebugMode()) {
            Toast.makeText(MainApplication.getAppContext(), str, 0).show();
            return;
        }
    }

    public void showMessage(String str, boolean z) {
        if (z) {
            // 17 is Gravity.CENTER. 49 is TOP | CENTER_HORIZONTAL, placed 50 pixels below the top
            // edge.
            this.toast.setGravity(17, 0, 0);
        } else {
            this.toast.setGravity(49, 0, 50);
        }
        this.textView.setText(str);
        this.toast.show();
    }
}
