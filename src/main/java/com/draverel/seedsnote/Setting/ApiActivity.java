/*
 * Shows the user's API token, kept under the "apiUrl" key of the "user" preferences, and lets the
 * user copy it, open a help page or regenerate it. The reset button asks for confirmation first.
 * refreshApiToken then posts an empty form to the update endpoint with a bearer header built from
 * the stored user token. On success the new token replaces the displayed text and is written back
 * to the same preference key, so the next visit shows it. Network callbacks run on a worker thread
 * and post their UI changes through runOnUiThread.
 */
package com.draverel.seedsnote.Setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.draverel.seedsnote.Base.BaseActivity;
import com.draverel.seedsnote.Main.View.CustomActionBar;
import com.draverel.seedsnote.R;
import com.draverel.seedsnote.Utils.LoadDialogUtils;
import com.draverel.seedsnote.Utils.StringUtils;
import com.draverel.seedsnote.newWebview;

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

public class ApiActivity extends BaseActivity {
    private Context mContext;
    /**
     * Set from preferences on start and replaced by the reset callback; the copy button reads its
     * current text, so it copies what is on screen.
     */
    private TextView apiText;
    /**
     * Authorization header value that the interceptor reads when the request is sent. It is
     * assigned only when a user token is stored.
     */
    String authHeader = "";
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api);
        CustomActionBar bar = findViewById(R.id.actionbar_1);
        bar.setStyle("API");
        mContext = this;
        initViews();
    }

    private void initViews() {
        SharedPreferences mysharePreferences = getSharedPreferences("user", MODE_PRIVATE);
        // Defaults to an empty string when no token has been saved yet, leaving the text view
        // blank.
        final String copyStr = mysharePreferences.getString("apiUrl", "");
        apiText = findViewById(R.id.api_text);
        apiText.setText(copyStr);
        ImageButton img = findViewById(R.id.imageButton);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, newWebview.class);
                intent.putExtra("url", "https://app.example/help/advanced/api/");
                startActivity(intent);
            }
        });

        Button resetApiBtn = findViewById(R.id.reset_api_btn);
        resetApiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
                mBuilder.setTitle("温馨提示");
                mBuilder.setMessage("现有API将失效，并生成新的API\n是否重置？");
                mBuilder.setCancelable(true);
                mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshApiToken();
                    }
                });
                // The negative button only dismisses the dialog; no request is sent.
                mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                mBuilder.create().show();
            }
        });

        Button copyBtn = findViewById(R.id.copy_btn);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", apiText.getText().toString());
// 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                Toast mToast = Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_LONG);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }
        });
    }

    private void refreshApiToken() {
        // The dialog is shown before the token is read, so it covers the whole request.
        mDialog = LoadDialogUtils.createLoadingDialog(mContext, "加载中...");
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        String key = share.getString("userToken", "");
        // When no user token is stored, authHeader keeps its current value, and the request still
        // goes out with the header set to that value.
        if (!key.isEmpty()) {
            authHeader = "Bearer " + StringUtils.stringReplace(key);
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // Each outgoing request is rebuilt with the same method and body. header()
                    // then sets Authorization, replacing any earlier value.
                    Request original = chain.request();
                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .method(original.method(), original.body());
                    requestBuilder.header("Authorization", authHeader);
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                })
                .build();

        // The endpoint takes no form fields, but post() in OkHttp requires a body, so an empty
        // form is sent.
        RequestBody formBody = new FormBody.Builder()
                .build();

        String url = "https://app.example/v2/user/update-api-token";
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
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
                // The dialog is closed before parsing, so it is gone on every response path,
                // whatever the JSON holds.
                LoadDialogUtils.closeDialog(mDialog);
                String responseStr = response.body().string();
                try {
                    // A nonzero code or a parse error shows the reset-failed toast. A zero code
                    // with an empty apiToken changes nothing and shows no message.
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        final String token = dataObject.getString("apiToken");
                        if (!token.isEmpty()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "重置成功", Toast.LENGTH_SHORT).show();
                                    apiText.setText(token);
                                }
                            });

                            // This runs on the worker thread alongside the UI update posted above,
                            // not after it. commit blocks until the write has finished.
                            SharedPreferences mysharePreferences = getSharedPreferences("user", MODE_PRIVATE);
                            SharedPreferences.Editor editor = mysharePreferences.edit();
                            editor.putString("apiUrl", token);
                            editor.commit();
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("重置失败，请稍后再试");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> showToast("重置失败，请稍后再试"));
                }
            }
        });
    }
}
