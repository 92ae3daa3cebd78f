/*
 * Holds a status code and message for a subscription check, and declares the listener through
 * which outcomes are reported as strings.
 */
package com.welritro.cms.front.subscription;

public class SubscriptionResult {

    public static int STATUS_NONE;
    public static int STATUS_ACTIVE = 1;
    public static int STATUS_INACTIVE = 2;

    /**
     * Starts at -1, which matches none of the status constants; STATUS_NONE defaults to 0.
     */
    public int status = -1;
    public String message = "";


    public void setStatus(int status){
        this.status = status;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public int getStatus(){
        return status;
    }

    public String getMessage(){
        return message;
    }

    public interface SubscriptionListener {

        public void onResult(String status, String message);

    }
}
