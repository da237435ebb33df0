/*
 * Packages a JSON object, a key and a value with a JsonHandler so the handling can happen later;
 * run passes the three stored values to handle in that order.
 */
package com.ironsource.adqualitysdk.sdk.evaluation;

import org.json.JSONObject;

final class DeferredCall extends Task2 {
    private JSONObject json;
    private Object key;
    private Object value;
    private JsonHandler handler;

    DeferredCall(JsonHandler jsonHandler, JSONObject jSONObject, Object obj, Object obj2) {
        this.handler = jsonHandler;
        this.json = jSONObject;
        this.key = obj;
        this.value = obj2;
    }

    @Override
    public final void run() {
        this.handler.handle(this.json, this.key, this.value);
    }
}
