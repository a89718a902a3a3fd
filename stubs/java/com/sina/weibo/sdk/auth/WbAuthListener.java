/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk 4.x), not the real one.
 * WbAuthListener: the answer of SsoHandler.authorize.
 */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
