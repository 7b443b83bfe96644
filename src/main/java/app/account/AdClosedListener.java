/*
 * Single-method callback for reporting that an ad was closed.
 */
package app.account;

public interface AdClosedListener {
    void onAdClosed();
}
