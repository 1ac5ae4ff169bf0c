/*
 * Receives a request's response text on success or its error message on failure.
 */
package com.norsatix.http;

public interface RequestCallback {

    public void onSuccess(String result);
    public void onFailure(String error);
}
