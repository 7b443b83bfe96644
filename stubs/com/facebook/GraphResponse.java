// Stand-in for the Facebook SDK's GraphResponse (not served by any registry here): the JSON answer
// of a GraphRequest, or none when the request failed.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (jsonObject != null ? "graphObject: " + jsonObject : "error") + "}";
    }
}
