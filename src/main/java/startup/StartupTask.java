package startup;

import android.os.AsyncTask;

import com.cat.mycards.MainActivity;

import app.account.PreferenceStore;

/**
 * The first start's data load, which MainActivity starts while PreferenceStore.isDataLoaded() is
 * false: the game's config is asked for, and the load is recorded, so that later starts only ask
 * for a missing config. Cancelled and released when the activity stops, it runs again at the next
 * cold start.
 */
public class StartupTask extends AsyncTask<String, Void, Void> {
    private MainActivity activity;

    public StartupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (activity != null && !activity.isFinishing()) {
            activity.loadConfig(null);
            PreferenceStore.getInstance().setDataLoaded(true);
        }
    }

    public void release() {
        activity = null;
    }
}
