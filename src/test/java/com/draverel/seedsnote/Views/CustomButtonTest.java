/*
 * Builds ApiActivity under Robolectric and checks that two of its CustomButtons got
 * GradientDrawable backgrounds whose fill colour and corner radius match what the layout gives
 * them.
 */
package com.draverel.seedsnote.Views;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;

import com.draverel.seedsnote.R;
import com.draverel.seedsnote.Setting.ApiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomButtonTest {

    /** A layout's CustomButton takes its colour from index 0 and its radius from index 1. */
    @Test
    public void readsColourAndRadiusFromItsAttributes() {
        ApiActivity activity = Robolectric.buildActivity(ApiActivity.class).setup().get();
        GradientDrawable reset = (GradientDrawable) activity.findViewById(R.id.reset_api_btn).getBackground();
        assertEquals(0xFFEB5757, reset.getColor().getDefaultColor());
        // The radius is expected in pixels, so 22 dp is scaled by density (22 px at 1.0, 66 px at
        // 3.0); the 0.5 tolerance absorbs rounding.
        assertEquals(22 * activity.getResources().getDisplayMetrics().density, reset.getCornerRadius(), 0.5f);
        GradientDrawable copy = (GradientDrawable) activity.findViewById(R.id.copy_btn).getBackground();
        // Compared with the resource colour rather than a literal, so the test follows
        // picture_color_blue if it changes.
        assertEquals(activity.getResources().getColor(R.color.picture_color_blue), copy.getColor().getDefaultColor());
    }
}
