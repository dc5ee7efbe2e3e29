/*
 * Callback for an authorization attempt: success with an id and a refresh token, error text, or
 * cancellation.
 */
package com.android.mznote.cloud.Interface;

public interface IAuthorization {
    public void onSuccess(String id,String refresh_token);
    
    public void onError(String error);
    
    public void onCancel();
}
