/* Stand-in for the Adjust SDK's AdjustEvent: holds what the app sets, for the Adjust stand-in. */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    public final String eventToken;
    public Double revenue = null;
    public String currency = null;
    public String orderId = null;
    public String callbackId = null;
    public final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
    public final Map<String, String> partnerParameters = new LinkedHashMap<String, String>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * This stub stores any key or value, including null or empty ones, and silently overwrites a
     * repeated key. The Adjust SDK validates both and logs the overwrite.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
}
