/*
 * Callback that receives a string-keyed result map, which may be null.
 */
package app.account;

import java.util.Map;

public interface MapListener {
    void onResult(Map<String, Object> result);
}
