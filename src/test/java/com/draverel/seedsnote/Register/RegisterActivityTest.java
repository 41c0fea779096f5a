/*
 * Robolectric tests of RegisterActivity. The first checks the local field checks, which must
 * reject bad input before any request is sent. The second runs real registrations against StandIn:
 * it checks the MainActivity launch, the invite count, the taken-username toast, and the toast
 * shown once the server is stopped.
 */
package com.draverel.seedsnote.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.draverel.seedsnote.MainActivity;
import com.draverel.seedsnote.Net;
import com.draverel.seedsnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Fills nickname, password and repeat, taps done, and runs the main looper. It returns the
     * latest toast, which is the first failed check's message when a check fails.
     */
    private String submit(RegisterActivity activity, String nick, String psw, String again) {
        ((EditText) activity.findViewById(R.id.editNickname)).setText(nick);
        ((EditText) activity.findViewById(R.id.editPsw)).setText(psw);
        ((EditText) activity.findViewById(R.id.editPswAgain)).setText(again);
        activity.findViewById(R.id.btn_done).performClick();
        // Runs anything the click posted to the main thread before the toast is read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The field checks run in order and only the first failure is shown; none sends a request. */
    @Test
    public void fieldChecksRunInOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("email", "a@b.c").putExtra("regType", 1);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // The header text is built from the "email" extra.
        assertEquals("正在通过a@b.c创建新账号", ((TextView) activity.findViewById(R.id.twoText)).getText().toString());

        // A nickname of only a space counts as empty.
        assertEquals("请输入昵称", submit(activity, " ", "", ""));
        // With a nickname given, a blank password is the first failure, even though the repeat
        // field is empty too.
        assertEquals("请输入密码", submit(activity, "nick", " ", ""));
        // "abc123" has six characters, below the 8 to 20 range.
        assertEquals("请设置8-20位同时包含字母和数字的密码", submit(activity, "nick", "abc123", "abc123"));
        // "abcdefgh" has the right length but no digit, so it gets the same message.
        assertEquals("请设置8-20位同时包含字母和数字的密码", submit(activity, "nick", "abcdefgh", "abcdefgh"));
        // Both values pass the rule, so the mismatch check is reached.
        assertEquals("两次输入密码不一致", submit(activity, "nick", "abcd1234", "abcd12345"));
        // No check started MainActivity, which shows no request completed.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /** Through the stand-in: success opens MainActivity with the token and counts the invite; a taken
     * username and a server that is down each show their toast. */
    @Test
    public void registerOpensMainWithTheToken() throws Exception {
        // The inviter signs in first so its invite code can be passed to the new user.
        String inviter = Net.signIn("register-inviter@x.y", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("email", "new@x.y").putExtra("code", "1234")
                .putExtra("inviteCode", StandIn.user(inviter).invite).putExtra("regType", 1);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        submit(activity, "new", "abcd1234", "abcd1234");
        // Waits until the success callback starts MainActivity.
        Net.until(() -> shadow.peekNextStartedActivity() != null);
        Intent main = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The token extra is the new user's, whose nick is the one typed.
        assertEquals("new", StandIn.user(main.getStringExtra("token")).nick);
        assertEquals(true, main.getBooleanExtra("fromLogin", false));
        // Registering with the inviter's code raises its invite count from 0 to 1.
        assertEquals(1, StandIn.user(inviter).inviteCount);

        // The same details a second time hit the taken username, so StandIn refuses the
        // registration.
        submit(activity, "new", "abcd1234", "abcd1234");
        Net.until(() -> "注册失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the request itself fails, which gives a different toast from a
        // refusal.
        StandIn.stop();
        submit(activity, "new", "abcd1234", "abcd1234");
        Net.until(() -> "请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The MainActivity start was already taken off the list above, so null means neither
        // failure started anything.
        assertNull(shadow.getNextStartedActivity());
    }
}
