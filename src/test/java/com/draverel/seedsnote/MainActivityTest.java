/*
 * Robolectric tests of the settings start screen. They start MainActivity with prepared
 * preferences and extras, then read its ListView rows through the adapter. Taps are driven with
 * performItemClick, and the shadow's records of started activities and results are checked.
 * Preferences are written with commit so they exist before onCreate reads them.
 */
package com.draverel.seedsnote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.draverel.seedsnote.Setting.ApiActivity;
import com.draverel.seedsnote.Setting.DarkActivity;
import com.draverel.seedsnote.Setting.InviteActivity;
import com.draverel.seedsnote.Setting.MemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so the list is ready when the activity is returned.
     */
    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Binds the row at position into a fresh view and reads the text of the given child id.
     */
    private String row(ListView listView, int position, int id) {
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The start: stores the token, applies the saved appearance, shows the nine rows. */
    @Test
    public void startShowsTheSettingsList() {
        // Value 2 should map to MODE_NIGHT_YES, and level 1 should make row 0 read "Pro".
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putInt("appearance", 2).commit();
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("level", 1).commit();
        MainActivity main = start(new Intent(context, MainActivity.class).putExtra("token", "\"t1\""));

        // The token is stored exactly as passed, with its quotes.
        assertEquals("\"t1\"", context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userToken", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        ListView listView = main.findViewById(R.id.list_view);
        ListAdapter adapter = listView.getAdapter();
        // Nine rows, one for each entry in TITLES.
        assertEquals(9, adapter.getCount());
        StringBuilder screen = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            screen.append(row(listView, i, R.id.text_list)).append(' ').append(row(listView, i, R.id.lever_text)).append('\n');
        }
        System.out.print(screen);
        assertEquals("会员服务", row(listView, 0, R.id.text_list));
        assertEquals("Pro", row(listView, 0, R.id.lever_text));
        // Row 8's right-side text is the package versionName read in onCreate.
        assertEquals("1.0.0", row(listView, 8, R.id.lever_text));
    }

    /** A row recycled from the last position drops its center cell, version text, hidden line and top
     * padding when it is bound to a middle row. */
    @Test
    public void recycledRowTakesItsOwnLook() {
        ListView listView = start(new Intent(context, MainActivity.class)).findViewById(R.id.list_view);
        // Row 8 is bound first, into a new view, so that view has the last-row look.
        View row = listView.getAdapter().getView(8, null, listView);
        // Passing that view as convertView makes the adapter rebind it for row 6; the asserts
        // below check that no last-row state is left over.
        listView.getAdapter().getView(6, row, listView);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.centerCell).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.lever_text).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.line).getVisibility());
        assertEquals(0, row.getPaddingTop());
    }

    /** Rows 0–3 open their screens, 4–7 a help page; the member screen's result 1 refreshes the tier. */
    @Test
    public void rowsOpenTheirScreens() {
        MainActivity main = start(new Intent(context, MainActivity.class));
        ListView listView = main.findViewById(R.id.list_view);
        ShadowActivity shadow = shadowOf(main);
        Class<?>[] screens = {MemberActivity.class, InviteActivity.class, DarkActivity.class, ApiActivity.class,
                newWebview.class, newWebview.class, newWebview.class, newWebview.class};
        // Each click consumes its own start record, so every iteration reads the start made by
        // that click.
        for (int i = 0; i < screens.length; i++) {
            listView.performItemClick(null, i, i);
            Intent next = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i >= 4) {
                // Help rows must carry a url under the help base address.
                assertEquals(true, next.getStringExtra("url").startsWith("https://app.example/help/"));
            }
        }
        // No level was cached in this test, so the tier text starts empty.
        assertEquals("", row(listView, 0, R.id.lever_text));
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("level", 3).commit();
        // receiveResult matches the MemberActivity start recorded above, so the result arrives
        // with request code 0 and result code 1.
        shadow.receiveResult(new Intent(main, MemberActivity.class), 1, new Intent());
        // Level 3 was committed before the result, so the refreshed row reads "Pilot".
        assertEquals("Pilot", row(listView, 0, R.id.lever_text));
    }
}
