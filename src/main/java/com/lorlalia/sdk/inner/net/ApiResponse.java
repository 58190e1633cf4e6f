/*
 * One server reply: the "state" object (code and msg) and the "data" object. Both stay null when
 * the request failed or the reply was not a JSON object.
 */
package com.lorlalia.sdk.inner.net;

import org.json.JSONObject;

public class ApiResponse {
    public JSONObject state;
    public JSONObject data;

    @Override
    public String toString() {
        return "ApiResponse{state=" + state + ", data=" + data + "}";
    }
}
