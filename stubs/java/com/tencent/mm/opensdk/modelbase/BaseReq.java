// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk 6.8.x), not the real one: the served AAR fails
// bytecode verification under Robolectric.
// A request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
