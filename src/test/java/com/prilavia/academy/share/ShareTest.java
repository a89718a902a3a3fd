/*
 * Checks two share paths where no share app completes a share. The My tab's advertisement picture
 * opens a share sheet, and choosing 微信 only toasts that WeChat must be installed. A talk-tab
 * banner opens WebViewActivity; sharing that page to QQ空间 with the QQ package registered ends in
 * the "取消分享" toast, after the app has asked the server for banner 1's share image.
 */
package com.prilavia.academy.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;

import com.prilavia.academy.R;
import com.prilavia.academy.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;
import standin.backend.BackendServer;

/** Sharing the My tab's invitation picture and a banner's page: the share apps answer not shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTestBase {

    @Test
    public void theInvitationPictureOffersItsShareWhereWeChatIsMissing() throws Exception {
        Device device = new Device().launch().tap("main_tab_my").back().tap("main_my_advertisement_iv");
        // The sheet's entries are expected as indented lines in exactly this order, ending with
        // 取消.
        assertTrue(device.screenText(), device.screenText().contains("  微信\n  朋友圈\n  微博\n  取消"));
        device.tap("微信");
        assertEquals("请先安装微信", device.lastToast());
    }

    @Test
    public void aBannersPageGoesToQQWhichSharesNothing() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering this PackageInfo with Robolectric's package manager makes
        // com.tencent.mobileqq look installed, so QQ targets can be offered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        Device device = new Device().launch();
        ViewPager banners = device.current().findViewById(R.id.talk_banner_pvp);
        device.tap(banners.getChildAt(banners.getCurrentItem()));
        assertEquals(WebViewActivity.class, device.current().getClass());
        assertTrue(device.screenText(), device.screenText().contains("[web page] http://h5.example/activity/1"));

        device.tap("webview_title_share_iv").tap("QQ空间");
        assertEquals("取消分享", device.lastToast());
        boolean asked = false;
        for (BackendServer.Request request : server.requests()) {
            // The |= operator keeps asked true once any request to /outer/conf/shareAdImg has
            // carried adID 1, whatever comes after it.
            asked |= request.path.equals("/outer/conf/shareAdImg") && "1".equals(request.params.get("adID"));
        }
        assertTrue(asked);
    }
}
