/*
 * Exercises the Huawei install-referrer upload through DeepLinkApi against the ReferrerProvider
 * imitation. With no provider registered, the first call sends no zlink_huawei_referrer event. The
 * provider is then registered and given this package's referrer and times. A synchronous call with
 * false still sends nothing, while the async call with true must send exactly one event carrying
 * the stored referrer.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.huawei.appmarket.ReferrerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    @Test
    public void huaweiReferrerIsSentOnRequest() throws Exception {
        Game game = Game.start(Game.config("mygame"));
        DeepLinkApi.referrerAndUploadForHuaWei(game.application, true);
        assertEquals(0, Game.events("zlink_huawei_referrer").size());

        Robolectric.setupContentProvider(ReferrerProvider.class, ReferrerProvider.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put("package", game.application.getPackageName());
        values.put("referrer", "utm_source=friend_invite");
        values.put("click_time", "1700000000");
        values.put("install_time", "1700000100");
        // The provider keys the row by the "package" value and ignores the /item/5 path.
        game.application.getContentResolver().insert(Uri.parse("content://" + ReferrerProvider.AUTHORITY + "/item/5"), values);

        DeepLinkApi.referrerAndUploadForHuaWei(game.application, false);
        assertEquals(0, Game.events("zlink_huawei_referrer").size());
        DeepLinkApi.referrerAndUploadForHuaWeiAsync(game.application, true);
        Game.await(() -> Game.events("zlink_huawei_referrer").size() == 1);
        assertTrue(Game.events("zlink_huawei_referrer").get(0).contains("\"referrer\":\"utm_source=friend_invite\""));
    }
}
