package com.norsatix.http;

public interface RequestCallback {

    public void onLoginSuccess(String result);
    public void onLoginFailure(String error);
}
