/*
 * Turns push payload JSON into model objects with Gson, reading only fields marked with @Expose.
 */
package au.com.weltetro.android.android.notification;

import au.com.weltetro.android.android.notification.model.MessageData;
import au.com.weltetro.android.android.notification.model.NotificationMessage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class DecodePushMessage {

    /**
     * Parses with JSONObject first as a syntax check and returns null on malformed input; the
     * re-serialised string is then handed to Gson.
     */
    public static MessageData getExtraData(String message){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();

        try{
            JSONObject jsonObject = new JSONObject(message);
            return gson.fromJson(jsonObject.toString(), MessageData.class);
        }catch (JSONException e){
            return null;
        }
    }

    /**
     * Unlike getExtraData, this does not catch malformed input, so Gson's JsonSyntaxException
     * reaches the caller.
     */
    public static NotificationMessage decodeMessage(String message){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();

        return gson.fromJson(message, NotificationMessage.class);
    }

}
