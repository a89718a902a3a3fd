/*
 * Holds the defaults for one share action: logo, icon, site address, app name, title and
 * description. Callers overwrite the public fields directly.
 */
package com.prilavia.academy.share;

import android.graphics.Bitmap;

import com.prilavia.academy.R;

/**
 *
 * 用于：分享的时候需要用到的数据
 * 如有需要在外面添加参数即可
 */
public class ShareInfo {
    public Bitmap logoBitmap;//logo
    public int iconRes = R.mipmap.ic_launcher;
    public String siteUrl = "http://academy.example/";//网址
    public String appName = "知心学堂";//app 名称
    public String shareTitle = "知心学堂";//分享标题
    public String description = "";   //分享描述

}
