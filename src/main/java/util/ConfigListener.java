package util;

/**
 * Listener that MainActivity.loadConfig takes for the loading of the server configuration.
 */
public interface ConfigListener {
}
