/*
 * Robolectric test of DarkActivity. Each choice must save its "appearance" value and set the
 * global night mode at once. The bar's back control must close the screen.
 */
package com.draverel.seedsnote.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.draverel.seedsnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DarkActivityTest {

    /** Each choice saves its value and sets the night mode; the bar's back control closes the screen. */
    @Test
    public void choiceIsSavedAndApplied() {
        // setup() creates, starts and resumes, so the choice views exist and respond to clicks.
        ActivityController<DarkActivity> controller = Robolectric.buildActivity(DarkActivity.class).setup();
        controller.get().findViewById(R.id.darkCir).performClick();
        // Dark saves 2, the value MainActivity maps to MODE_NIGHT_YES.
        assertEquals(2, controller.get().getSharedPreferences("app", Context.MODE_PRIVATE).getInt("appearance", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        controller.get().findViewById(R.id.light).performClick();
        assertEquals(1, controller.get().getSharedPreferences("app", Context.MODE_PRIVATE).getInt("appearance", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        controller.get().findViewById(R.id.system).performClick();
        // The read default is 1 here, so a missing key could not pass as the expected 0.
        assertEquals(0, controller.get().getSharedPreferences("app", Context.MODE_PRIVATE).getInt("appearance", 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        ((android.view.ViewGroup) controller.get().findViewById(R.id.actionbar_1)).getChildAt(0).performClick();
        // The click above taps child 0 of the bar, which CustomActionBar adds as the back button,
        // and that finishes the activity.
        assertTrue(controller.get().isFinishing());
    }
}
