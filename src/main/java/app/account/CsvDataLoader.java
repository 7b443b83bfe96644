/*
 * Loads a key/value table from the data.csv asset into one shared map on a background AsyncTask,
 * then notifies a single listener. load starts LoadTask. doInBackground sets the loading flag and
 * calls readData. onPostExecute calls onLoaded and then clears the flag, so the listener sees a
 * filled map.
 */
package app.account;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class CsvDataLoader {
    private static CsvDataLoader instance = null;
    /**
     * Keeps file order. A repeated key overwrites its value but keeps its first position. getMap
     * returns this same live map.
     */
    private final LinkedHashMap<String, String> data = new LinkedHashMap<>();
    private boolean loading;
    private Listener listener;

    private CsvDataLoader() {
    }

    // Each line holds "value#key"; entries are stored as key -> value.
    static void readData(CsvDataLoader csvDataLoader, Context context) {
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open("data.csv")))) {
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    return;
                }
                // For the line "Hello#greet", split gives [Hello, greet] and stores greet ->
                // Hello. A line with no '#' makes split[1] throw, the catch ends reading, and
                // entries already read stay in the map.
                String[] split = readLine.split("#");
                csvDataLoader.data.put(split[1], split[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CsvDataLoader getInstance() {
        if (instance == null) {
            instance = new CsvDataLoader();
        }
        return instance;
    }

    public LinkedHashMap<String, String> getMap() {
        return this.data;
    }

    public void load(Context context) {
        // The flag becomes true only inside doInBackground, so it blocks a second load only once a
        // task has begun running.
        if (!this.loading) {
            new LoadTask(this, context).execute();
        }
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Clears only the static reference, so the next getInstance builds an empty loader. Holders of
     * the old one keep its map and listener.
     */
    public void reset() {
        instance = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onLoaded();
    }

    private static class LoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Weak references let the loader and context be collected while the task waits. If either
         * is gone, nothing is read.
         */
        private final WeakReference<CsvDataLoader> loaderRef;
        private final WeakReference<Context> contextRef;

        LoadTask(CsvDataLoader csvDataLoader, Context context) {
            this.loaderRef = new WeakReference<>(csvDataLoader);
            this.contextRef = new WeakReference<>(context);
        }

        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... params) {
            CsvDataLoader csvDataLoader = this.loaderRef.get();
            Context context = this.contextRef.get();
            if (csvDataLoader != null && context != null) {
                CsvDataLoader.setLoading(csvDataLoader, true);
                CsvDataLoader.readData(csvDataLoader, context);
            }
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Void result) {
            CsvDataLoader csvDataLoader = this.loaderRef.get();
            if (csvDataLoader != null) {
                // onPostExecute runs on the main thread, so onLoaded may touch views.
                if (CsvDataLoader.getListener(csvDataLoader) != null) {
                    CsvDataLoader.getListener(csvDataLoader).onLoaded();
                }
                CsvDataLoader.setLoading(csvDataLoader, false);
            }
        }
    }

    static void setLoading(CsvDataLoader csvDataLoader, boolean loading) {
        csvDataLoader.loading = loading;
    }

    static Listener getListener(CsvDataLoader csvDataLoader) {
        return csvDataLoader.listener;
    }
}
