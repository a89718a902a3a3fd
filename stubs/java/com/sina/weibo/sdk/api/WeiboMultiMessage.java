/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk 4.x), not the real one.
 * WeiboMultiMessage: what one share sends (an image or a web page).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
