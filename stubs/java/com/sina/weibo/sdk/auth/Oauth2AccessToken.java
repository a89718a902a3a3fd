/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk 4.x), not the real one.
 * Oauth2AccessToken is what a successful authorization would carry; this stand-in never authorizes.
 */
package com.sina.weibo.sdk.auth;

/**
 * Empty here, unlike the real class, which holds the token, user id and expiry.
 */
public class Oauth2AccessToken {
}
