/*
 * Checks DeepLinkApi's clipboard helpers before and after start. Observers are told only when
 * getClipBoardContent is called with true. clearClipBoard with text removes only the item matching
 * that text, and the no-argument form leaves one empty item.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ClipData;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.bytedance.ug.sdk.deeplink.interfaces.AbstractClipboardObserver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardApiTest {

    @Test
    public void clipboardCallsDoWhatTheyAreNamed() throws Exception {
        // Before start, both clear calls throw IllegalStateException, while a read returns null.
        assertThrows(IllegalStateException.class, () -> DeepLinkApi.clearClipBoard());
        assertThrows(IllegalStateException.class, () -> DeepLinkApi.clearClipBoard("text", null));
        assertNull(DeepLinkApi.getClipBoardContent(false));

        Game game = Game.start(Game.config("mygame"));
        final List<Integer> observed = new CopyOnWriteArrayList<>();
        DeepLinkApi.registerClipboardObserver(new AbstractClipboardObserver() {
            @Override
            public void onClipboardChecked(ClipData clipData, long readTime) {
                observed.add(clipData.getItemCount());
            }
        });
        game.copy("first");
        // append adds a new item to the existing clip rather than replacing it.
        DeepLinkApi.appendTextToClipboard(game.application, "second");
        assertEquals(Arrays.asList("first", "second"), game.clipboardTexts());

        ClipData clip = DeepLinkApi.getClipBoardContent(false);
        assertEquals(2, clip.getItemCount());
        // false skips the observers; the call with true notifies them once with the clip's 2
        // items.
        assertEquals(Collections.emptyList(), observed);
        DeepLinkApi.getClipBoardContent(true);
        assertEquals(Arrays.asList(2), observed);

        // The item equal to "first" is dropped from that clip, and "second" stays on the
        // clipboard.
        DeepLinkApi.clearClipBoard("first", clip);
        assertEquals(Arrays.asList("second"), game.clipboardTexts());

        // write replaces the whole clip and sets its label.
        DeepLinkApi.writeTextToClipboard(game.application, "hello", "label");
        assertEquals(Arrays.asList("hello"), game.clipboardTexts());
        assertEquals("label", game.clipboard().getPrimaryClip().getDescription().getLabel());

        DeepLinkApi.clearClipBoard();
        assertEquals(Arrays.asList(""), game.clipboardTexts());
    }
}
