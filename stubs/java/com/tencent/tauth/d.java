/*
 * Stand-in for the Tencent QQ open SDK (an obfuscated build: com.tencent.tauth.c = Tencent,
 * b = IUiListener, d = UiError, connect.c.b = QQShare, open.d.i = ThreadManager), not the real one.
 * d is UiError, the error a failed call would report (this stand-in never fails, it cancels).
 */
package com.tencent.tauth;

/**
 * Empty here; the real error carries a code, message and detail.
 */
public class d {
}
