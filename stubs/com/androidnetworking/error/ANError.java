// Stands in for Fast Android Networking's ANError: the failure handed to DownloadListener.onError.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
