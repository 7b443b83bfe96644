// Stand-in for the Facebook SDK's GraphRequest (not served by any registry here): answered from the
// local Facebook account's own data (no server): GET "/me" (or "/<id>") gives its id and name, GET
// "/<id>/friends" (or "/me/friends") gives {"data": [...]} of its friend list (kept in the stand-in's
// SharedPreferences under "friends", a JSON array of {"id","first_name"}; empty unless set). A token
// the stand-in did not issue gets an error (no JSON object).
package com.facebook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private HttpMethod httpMethod = HttpMethod.GET;
    private Bundle parameters = new Bundle();
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = executeAndWait();
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    public GraphResponse executeAndWait() {
        SharedPreferences store = AccessToken.store();
        String token = parameters.getString("access_token", accessToken != null ? accessToken.getToken() : null);
        try {
            String userId = token != null ? new JSONObject(store.getString("tokens", "{}")).optString(token, null) : null;
            if (userId == null || httpMethod != HttpMethod.GET) {
                return new GraphResponse(null);
            }
            if (graphPath.equals("/me") || graphPath.equals("/" + userId)) {
                String name = store.getString("account_name", "");
                return new GraphResponse(new JSONObject().put("id", userId).put("name", name)
                        .put("first_name", name.split(" ")[0]));
            }
            if (graphPath.equals("/me/friends") || graphPath.equals("/" + userId + "/friends")) {
                return new GraphResponse(new JSONObject().put("data", new JSONArray(store.getString("friends", "[]"))));
            }
        } catch (JSONException e) {
            // falls through to the error answer
        }
        return new GraphResponse(null);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
