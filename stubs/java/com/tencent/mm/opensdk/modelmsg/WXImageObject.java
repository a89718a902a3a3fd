// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk 6.8.x), not the real one: the served AAR fails
// bytecode verification under Robolectric.
// A picture to share.
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public final Bitmap bitmap;

    public WXImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
