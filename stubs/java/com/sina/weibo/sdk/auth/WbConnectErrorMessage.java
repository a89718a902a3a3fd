/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk 4.x), not the real one.
 * WbConnectErrorMessage is the error of a failed authorization (never made here: authorize answers cancel).
 */
package com.sina.weibo.sdk.auth;

/**
 * Empty here; the real class carries an error code and message.
 */
public class WbConnectErrorMessage {
}
