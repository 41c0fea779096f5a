/*
 * Robolectric test of MemberActivity against StandIn. It checks the profile and banner refresh on
 * resume, the Pro and Pilot orders, which open a type-1 pay page for a result, and the tier icon
 * after the server's level changes.
 */
package com.draverel.seedsnote.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverel.seedsnote.Net;
import com.draverel.seedsnote.R;
import com.draverel.seedsnote.newWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    /**
     * Taps an order button and waits for the pay page to be started for a result. It returns that
     * start's intent.
     */
    private Intent order(MemberActivity activity, int button) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(button).performClick();
        // peek leaves the record in place, and get then removes it, so the next order waits for
        // its own start.
        Net.until(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult().intent;
    }

    /** Resume refreshes the profile, right-list fills header and footer and caches the banners, Pro and
     * Pilot orders open their pay page with type 1 and leave the level unpaid; a raised level shows on
     * the next resume. */
    @Test
    public void membershipRefreshesAndOrders() throws Exception {
        String token = Net.signIn("member@x.y", "");
        ActivityController<MemberActivity> controller = Robolectric.buildActivity(MemberActivity.class).setup();
        MemberActivity activity = controller.get();
        TextView nickname = activity.findViewById(R.id.nickname);
        File images = new File(activity.getFilesDir(), "images");
        // Waits for the profile text and for all three images written under files/images.
        Net.until(() -> nickname.getText().toString().equals("Hi, nick-member@x.y")
                && new File(images, "pro.png").exists() && new File(images, "pilot.png").exists()
                && new File(images, "funList.png").exists());
        assertEquals("升级 Pro 或 Pilot，获得更多权益", ((TextView) activity.findViewById(R.id.member_tip)).getText().toString());
        assertEquals("权益以购买页说明为准", ((TextView) activity.findViewById(R.id.footer)).getText().toString());

        for (int button : new int[] {R.id.imageView_pro, R.id.imageView_pilot}) {
            Intent pay = order(activity, button);
            assertEquals(newWebview.class.getName(), pay.getComponent().getClassName());
            assertEquals("1", pay.getStringExtra("type"));
            assertTrue(pay.getStringExtra("url").startsWith("https://app.example/pay/"));
        }
        // Opening pay pages pays for nothing, so the server level is still 0.
        assertEquals(0, StandIn.user(token).level);

        StandIn.setLevel(token, 3);
        // The refresh runs on resume, so a pause and resume picks up level 3.
        controller.pause().resume();
        ImageView member = activity.findViewById(R.id.member);
        // Level 3 should show the Pilot icon resource.
        Net.until(() -> shadowOf(member.getDrawable()).getCreatedFromResId() == R.mipmap.icon_pilot);
    }
}
