// Stand-in for Google Play services' com.google.android.gms.common.api.Status: a status code carried in an Intent.
package com.google.android.gms.common.api;

import java.io.Serializable;

/**
 * Serializable here, where the Play services class is Parcelable.
 */
public class Status implements Serializable {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
