/*
 * Checks how the My tab's avatar is changed, by reading the server's user record, its uploads and
 * its log of /picture requests. A default avatar is set and fetched at once with no review. An
 * album or camera picture goes through the crop screen, is uploaded as upload1, and waits for
 * review. A second launch shows that the uploaded picture is fetched again from the server.
 */
package com.prilavia.academy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;
import standin.backend.BackendServer;

/** The My tab's avatar: a default one, or a picture from the album or camera, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends AppTestBase {

    /**
     * Takes the first user in the server's map, which is the account these tests log in as.
     */
    private JSONObject user() {
        return server.users().values().iterator().next();
    }

    /**
     * Scans the request log for a /picture call whose id parameter equals the picture.
     */
    private boolean fetched(String picture) {
        for (BackendServer.Request request : server.requests()) {
            if (request.path.equals("/picture") && picture.equals(request.params.get("id"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aDefaultAvatarIsTheStandInsPictureAtOnce() throws Exception {
        // "iv_default_avatar:3" picks default avatar 3. The server then records headPicID "d3" and
        // a /picture URL on its own address.
        Device device = new Device().launch().tap("main_tab_my").back().tap("iv_my_photo").tap("tv_select_default")
                .tap("iv_default_avatar:3");

        assertEquals("d3", user().getString("headPicID"));
        assertEquals(server.address() + "/picture?id=d3", user().getString("headPicUrl"));
        assertTrue(fetched("d3"));
        // A default avatar is not put under review, so no review label is shown.
        assertTrue(device.screenText(), !device.screenText().contains("审核中"));
    }

    @Test
    public void anAlbumPictureIsCroppedUploadedAndShownFromTheStandInAfterARestart() throws Exception {
        Device device = new Device().launch().tap("main_tab_my").back().tap("iv_my_photo").tap("tv_select_album")
                .tap("crop_image_crop_tv");
        // The cropped album picture is shown as under review, and headStatus is "0". Its bytes are
        // kept under uploads as upload1 and must not be empty.
        assertTrue(device.screenText(), device.screenText().contains("审核中"));
        assertEquals("0", user().getString("headStatus"));
        assertTrue(((byte[]) server.store().getJSONObject("uploads").get("upload1")).length > 0);

        // A new Device launch acts as a restart, and the uploaded picture must now be fetched from
        // the server.
        new Device().launch().tap("main_tab_my");
        assertTrue(fetched("upload1"));
    }

    @Test
    public void aCameraPictureIsUploadedToo() throws Exception {
        new Device().launch().tap("main_tab_my").back().tap("iv_my_photo").tap("tv_select_take").tap("crop_image_crop_tv");
        // The camera path goes through the same crop and upload, so it also ends with the upload1
        // URL.
        assertEquals(server.address() + "/picture?id=upload1", user().getString("headPicUrl"));
    }
}
