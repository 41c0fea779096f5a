/*
 * Robolectric test of InviteActivity against StandIn. It checks the fetched code, invite count and
 * share text, the clipboard text built from them, and the "read more" link.
 */
package com.draverel.seedsnote.Setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.draverel.seedsnote.Net;
import com.draverel.seedsnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    /** get-invite fills the code and texts and caches the code; copy takes the server's share text and
     * invite URL at once; "read more" opens the member screen. */
    @Test
    public void refreshFillsTheInvite() throws Exception {
        String token = Net.signIn("inviter@x.y", "");
        String invite = StandIn.user(token).invite;
        // One friend registers with the inviter's code, so the count shown should be 1.
        StandIn.register("friend@x.y", invite, "friend", "abcd1234", "1234");
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // copied_text is read straight from the activity; it starts with the inviter's nick once
        // the server answer has been applied.
        Net.until(() -> activity.copied_text.startsWith("nick-inviter@x.y"));
        assertEquals(invite, ((TextView) activity.findViewById(R.id.inviteCode)).getText().toString());
        assertEquals("已邀请 1 位好友", ((TextView) activity.findViewById(R.id.invite_description)).getText().toString());
        // The fetched code is also cached under "inviteCode".
        assertEquals(invite, activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("inviteCode", ""));

        activity.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the share text, a blank line, then the invite address ending in the
        // code.
        assertEquals(activity.copied_text + "\n\nhttps://app.example/invite/" + invite, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.button_readmore).performClick();
        // "Read more" opens MemberActivity.
        assertEquals(MemberActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
