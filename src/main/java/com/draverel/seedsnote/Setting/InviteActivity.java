/*
 * Shows the user's invite code, invite count and share text: first from values cached in the
 * "user" SharedPreferences, then from a POST to the get-invite endpoint. onCreate runs initViews
 * before getInviteInfo, so cached values appear at once and the network reply overwrites them when
 * it arrives. The reply handler runs on an OkHttp background thread. It stores the code and URL
 * back into preferences and posts text changes to the UI thread. It also updates the inviteUrl and
 * copied_text fields, which the copy button reads on each click.
 */
package com.draverel.seedsnote.Setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draverel.seedsnote.Base.BaseActivity;
import com.draverel.seedsnote.Main.View.CustomActionBar;
import com.draverel.seedsnote.R;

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

public class InviteActivity extends BaseActivity {

    private Context mContext;
    /**
     * Authorization value read by the interceptor. It stays empty when no token is stored, and the
     * header is then still sent with an empty value.
     */
    String authHeader = "";
    /** The invite URL the copy button appends, read at click time like copied_text. */
    String inviteUrl = "";
    /**
     * Default share text for the clipboard. A non-empty copied_text in a successful server reply
     * replaces it.
     */
    String copied_text = "如果你用数字笔记，期待回顾过去想法，还想将信息铺陈一处，来试试Seeds Note思记。\n邀请你一起用大纲卡片记录更多，在画布看见不一样的思考。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        CustomActionBar actionbar = findViewById(R.id.actionbar_1);
        actionbar.setStyle("邀请");

        mContext = this;

        // Order matters: initViews fills the views and inviteUrl from the cache before the request
        // that may overwrite them is started.
        initViews();
        getInviteInfo();
    }

    /**
     * Removes every double quote. A token stored with surrounding quotes, such as "abc", becomes
     * abc, and the header then reads Bearer abc.
     */
    public static String stringReplace(String str) {
        return str.replace("\"", "");
    }

    private void getInviteInfo() {

        SharedPreferences sharePref = getSharedPreferences("user", Context.MODE_PRIVATE);

        String token = sharePref.getString("userToken", "");
        if (!token.isEmpty()) {
            // The token comes from the same "user" preferences the rest of this class uses. With
            // no token, authHeader keeps its previous value.
            authHeader = "Bearer ".concat(stringReplace(token));
        }

        // Each request through this client is rebuilt with the same method and body plus an
        // Authorization header. The header takes authHeader's value at send time, and header()
        // replaces any existing value.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    //获取chain里面的request
                    Request original = chain.request();
                    //拿到request里面的原始请求，创建新的请求，添加Header
                    Request.Builder requestBuilder = original.newBuilder()
                            .method(original.method(), original.body());
                    requestBuilder.header("Authorization", authHeader);
                    Request request = requestBuilder.build();
                    //请求到拦截器链中的下一个
                    return chain.proceed(request);
                })
                .build();

        // An empty form body makes this a POST with no fields; only the Authorization header
        // carries anything from the user.
        RequestBody body = new FormBody.Builder()
                .build();
        Request inviteRequest = new Request.Builder()
                .post(body)
                .url("https://notes.example/v2/config/get-invite")
                .build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the UI
        // thread.
        okHttpClient.newCall(inviteRequest).enqueue(new Callback() {
            // On failure nothing changes, so the cached values set by initViews stay on screen.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole reply body into memory.
                String responseData = response.body().string();
                Log.e("data", "--------->>" + responseData);
                try {
                    JSONObject dataJson = new JSONObject(responseData);
                    // Only a code of 0 updates anything; any other code leaves the views, the
                    // cache and both fields as they were.
                    int retCode = dataJson.getInt("code");
                    if (retCode == 0) {
                        JSONObject userJson = dataJson.getJSONObject("data");
                        // getString throws JSONException when a key is absent. That jumps to the
                        // catch and skips every field read after it, in the order invite,
                        // invite_url, invite_description, right_placeholder, copied_text.
                        String invite = userJson.getString("invite");
                        // Empty values are ignored, so an empty reply never wipes the cached code
                        // or the default texts.
                        if (!invite.isEmpty()) {
                            saveUserInfo("inviteCode", invite);
                            // View updates must run on the UI thread, so they are posted with
                            // runOnUiThread from this worker callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView inviteCode = findViewById(R.id.inviteCode);
                                    inviteCode.setText(invite);
                                }
                            });
                        }

                        // Also kept in the field, so the next copy already carries the new URL.
                        String inviteUrl = userJson.getString("invite_url");
                        if (!inviteUrl.isEmpty()) {
                            saveUserInfo("inviteUrl", inviteUrl);
                            InviteActivity.this.inviteUrl = inviteUrl;
                        }

                        String invite_description = userJson.getString("invite_description");
                        if (!invite_description.isEmpty()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView description = findViewById(R.id.invite_description);
                                    description.setText(invite_description);
                                }
                            });
                        }

                        String right_placeholder = userJson.getString("right_placeholder");
                        if (!right_placeholder.isEmpty()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView placeholder = findViewById(R.id.right_placeholder);
                                    placeholder.setText(right_placeholder);
                                }
                            });
                        }

                        String copiedtext = userJson.getString("copied_text");
                        if (!copiedtext.isEmpty()) {
                            // Assigned from the worker thread; the copy handler picks it up on its
                            // next click.
                            copied_text = copiedtext;
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so initViews on
     * a later visit sees the saved value.
     */
    private void saveUserInfo(String key, String value) {
        SharedPreferences sharePref = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void initViews() {
        TextView inviteCode = findViewById(R.id.inviteCode);
        SharedPreferences sharePref = getSharedPreferences("user", Context.MODE_PRIVATE);
        String invite = sharePref.getString("inviteCode", "");
        inviteCode.setText(invite);

        // Cached URL, so copying works before the network reply arrives; it is empty if no URL was
        // ever saved.
        inviteUrl = sharePref.getString("inviteUrl", "");

        TextView inviteCount = findViewById(R.id.inviteCount);
        // inviteCount is an int written into the same preferences, for example by RefererActivity;
        // it shows 0 when absent.
        inviteCount.setText(String.valueOf(sharePref.getInt("inviteCount", 0)));

        Button btn_copy = findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Clipboard text is the share text, a blank line, then the URL. With no URL yet,
                // the text ends in the two newlines.
                ClipData clip = ClipData.newPlainText("Label", copied_text + "\n\n" + inviteUrl);
                clipboard.setPrimaryClip(clip);

                Toast toast = Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });


        Button button_readmore = findViewById(R.id.button_readmore);
        button_readmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MemberActivity on top of this screen.
                Intent intent = new Intent(mContext, MemberActivity.class);
                startActivity(intent);
            }
        });
    }
}
