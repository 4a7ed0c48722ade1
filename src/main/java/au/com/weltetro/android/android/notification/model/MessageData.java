/*
 * Holds the extra data of a push message, filled by Gson from snake_case JSON keys into camelCase
 * fields. Every value is a string, and a key that is absent from the payload leaves its field
 * null.
 */
package au.com.weltetro.android.android.notification.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageData {

    @Expose
    @SerializedName("sid")
    private String sid;

    @Expose
    @SerializedName("app_url")
    private String appUrl;

    @Expose
    @SerializedName("shop_id")
    private String shopId;

    @Expose
    @SerializedName("event_id")
    private String eventId;

    @Expose
    @SerializedName("product_id")
    private String productId;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}
