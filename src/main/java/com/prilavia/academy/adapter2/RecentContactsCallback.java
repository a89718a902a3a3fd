/*
 * Receives the list of RecentContact objects through onLoaded once loading is done.
 */
package com.prilavia.academy.adapter2;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * 最近联系人回调
 */
public interface RecentContactsCallback {
    void onLoaded(List<RecentContact> recents);
}
