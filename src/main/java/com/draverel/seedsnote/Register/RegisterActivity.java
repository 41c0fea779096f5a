/*
 * Collects a nickname and a password entered twice, checks them on the device, then posts them to
 * the register endpoint together with the username, invite code and verification code carried by
 * the launching Intent. initViews reads the Intent to show which address or number is being
 * registered and wires the done button. Only when every local check passes does the click reach
 * nextStep. nextStep sends the form asynchronously through OkHttp, whose callbacks run off the
 * main thread, so each UI change they make is posted back with runOnUiThread. A success code with
 * a non-empty token opens MainActivity carrying that token.
 */
package com.draverel.seedsnote.Register;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draverel.seedsnote.Base.BaseActivity;
import com.draverel.seedsnote.Main.View.CustomActionBar;
import com.draverel.seedsnote.MainActivity;
import com.draverel.seedsnote.R;
import com.draverel.seedsnote.Utils.LoadDialogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private Context mContext;
    /**
     * Loading dialog created in nextStep and closed by the network callbacks; each submit replaces
     * the reference with a new dialog.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        CustomActionBar bar = findViewById(R.id.actionbar_1);
        bar.setStyle("Seeds");
        mContext = this;

        initViews();
    }

    private void initViews() {
        TextView tipText = findViewById(R.id.twoText);
        Intent intent = getIntent();
        // regType 1 means the "email" extra holds an email address. Any other value, including the
        // default 0 when the extra is absent, is shown with the +86 prefix as a phone number.
        int regType = intent.getIntExtra("regType", 0);
        String email = intent.getStringExtra("email");
        if (regType == 1) {
            tipText.setText("正在通过" + email + "创建新账号");
        } else {
            tipText.setText("正在通过+86 " + email + "创建新账号");
        }
        final EditText nicknameEdit = findViewById(R.id.editNickname);
        final EditText pswEdit = findViewById(R.id.editPsw);
        final EditText pswAgainEdit = findViewById(R.id.editPswAgain);
        Button btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // All three inputs are trimmed, so leading or trailing spaces never count toward
                // the password or its length.
                final String userNickname = nicknameEdit.getText().toString().trim();
                final String psw = pswEdit.getText().toString().trim();
                final String pswAgain = pswAgainEdit.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure, so one click shows at
                // most one toast: empty nickname, empty password, password format, then mismatch.
                if (userNickname.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("请输入昵称");
                        }
                    });
                } else if (psw.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("请输入密码");
                        }
                    });
                } else if (!isLetterDigit(psw) || psw.length() < 8) {
                    // Reached for a password that fails isLetterDigit or is shorter than 8
                    // characters. For example, "abcd1234" passes, "12345678" fails for lacking a
                    // letter, and "abc123" fails on length. The keyboard is hidden before the
                    // toast appears.
                    hideKeyboard(v.getWindowToken());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("请设置8-20位同时包含字母和数字的密码");
                        }
                    });
                } else if (!psw.equals(pswAgain)) {
                    // Reached only with a valid password, so the mismatch check compares the two
                    // trimmed strings exactly.
                    hideKeyboard(v.getWindowToken());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("两次输入密码不一致");
                        }
                    });
                } else {
                    nextStep(userNickname, psw, pswAgain);
                }
            }
        });
    }

    /**
     * A null token, which a view not attached to a window returns, skips the call. HIDE_NOT_ALWAYS
     * leaves the keyboard open if the user opened it explicitly.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void nextStep(String userNickname, String psw, String pswAgain) {
        // The username, invite code and verification code are read from the launching Intent
        // rather than from this screen's fields.
        Intent intent = getIntent();
        final String inviteCode = intent.getStringExtra("inviteCode");
        final String email = intent.getStringExtra("email");
        final String code = intent.getStringExtra("code");
        // The loading dialog is shown before the request is built so that it covers the whole
        // network round trip.
        mDialog = LoadDialogUtils.createLoadingDialog(mContext, "加载中...");
        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        // OkHttp's FormBody.Builder.add rejects a null value, so each Intent extra read above has
        // to be present for the request to be built.
        RequestBody formBody = new FormBody.Builder()
                .add("username", email)
                .add("type", "register")
                .add("invite", inviteCode)
                .add("nick", userNickname)
                .add("password", psw)
                .add("code", code)
                .build();

        String url = "https://app.example/v2/user/register";
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .build();

        // enqueue returns at once; onFailure or onResponse is later called on an OkHttp worker
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called for connection and I/O errors. HTTP error statuses arrive in onResponse
                // instead.
                LoadDialogUtils.closeDialog(mDialog);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadDialogUtils.closeDialog(mDialog);
                        showToast("请求失败，请稍后再试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is closed before parsing, so it is already gone if the JSON is
                // malformed. In that case the request-failed toast appears.
                LoadDialogUtils.closeDialog(mDialog);
                // string() reads the whole body and closes it, so it can be called only once per
                // response.
                String responseStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // A nonzero code gets the registration-failed toast. A missing code, data or
                    // token field throws JSONException and lands in the catch.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        final String token = dataObject.getString("token");
                        // With a zero code, an empty token is reported with the request-failed
                        // toast rather than the registration-failed one.
                        if (!token.isEmpty()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    intent.putExtra("token", token);
                                    // The token and this flag are the only data handed to
                                    // MainActivity.
                                    intent.putExtra("fromLogin", true);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("请求失败，请稍后再试");
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("注册失败，请稍后再试");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> showToast("请求失败，请稍后再试"));
                }
            }
        });
    }

    @Override
    public void showToast(String text) {
        // Built from the application context, centered and shown for the long duration; every
        // message on this screen goes through this method.
        Toast mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static boolean isLetterDigit(String str) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {   //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true;
            } else if (Character.isLetter(str.charAt(i))) {  //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true;
            }
        }
        // The regex limits the whole string to ASCII letters and digits, which also rejects
        // non-ASCII letters that Character.isLetter accepted. The result therefore needs at least
        // one digit, at least one letter and nothing else. An empty string returns false because
        // neither flag is set.
        String regex = "^[a-zA-Z0-9]+$";
        return isDigit && isLetter && str.matches(regex);
    }

}
