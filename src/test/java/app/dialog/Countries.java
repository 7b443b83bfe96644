package app.dialog;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.account.CsvDataLoader;

/** The country list of data.csv, loaded as the application loads it at start. */
final class Countries {
    private Countries() {
    }

    /** A fresh loader for this test's application; waits until its task has reported. */
    static void load() throws InterruptedException {
        CsvDataLoader.getInstance().reset();
        CsvDataLoader loader = CsvDataLoader.getInstance();
        boolean[] loaded = {false};
        loader.setListener(() -> loaded[0] = true);
        loader.load(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 500 && !loaded[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("country list loaded", loaded[0]);
    }
}
