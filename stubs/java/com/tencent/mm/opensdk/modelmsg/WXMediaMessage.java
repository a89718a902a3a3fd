// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk 6.8.x), not the real one: the served AAR fails
// bytecode verification under Robolectric.
// A message to share: its title, text, thumbnail and content.
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
