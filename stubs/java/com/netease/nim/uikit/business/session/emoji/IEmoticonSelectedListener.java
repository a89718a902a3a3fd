// Stand-in for the NetEase NIM UI kit (not the real one): what EmoticonPickerView reports: an
// emoji's text ("/DEL" for the delete key) or a sticker.
package com.netease.nim.uikit.business.session.emoji;

public interface IEmoticonSelectedListener {
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName);
}
