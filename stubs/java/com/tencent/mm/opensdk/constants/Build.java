// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk 6.8.x), not the real one: the served AAR fails
// bytecode verification under Robolectric.
// The SDK levels the app compares against, as the real SDK names them.
package com.tencent.mm.opensdk.constants;

public final class Build {

    public static final int TIMELINE_SUPPORTED_SDK_INT = 553779201;
    public static final int PAY_SUPPORTED_SDK_INT = 570425345;

    private Build() {
    }
}
