package net;

/**
 * The answer of one of the game's servers to a request: the response (a JSONObject), or an error
 * message.
 */
public interface ResponseCallback {
    void onSuccess(Object response);

    void onError(String message);
}
