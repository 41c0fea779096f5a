/*
 * Waits two seconds after opening, asks whether a payment finished, then refreshes the stored user
 * profile from the userinfo endpoint. It closes with result code 1 once the reply parses as JSON.
 * Both dialog answers start the same refresh. getUserInfo creates a loading dialog and sends an
 * authorized POST. Non-empty fields from the reply go into the "user" SharedPreferences, where
 * InviteActivity reads the invite code, URL and count. A network or parse failure closes the
 * loading dialog, shows a toast and leaves the activity open.
 */
package com.draverel.seedsnote.Setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.draverel.seedsnote.Base.BaseActivity;
import com.draverel.seedsnote.Main.View.CustomActionBar;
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

public class RefererActivity extends BaseActivity {

    private Context mContext;
    String authHeader = "";
    /**
     * Loading dialog created for each request and closed at the start of both callbacks.
     */
    private Dialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        CustomActionBar actionbar = findViewById(R.id.actionbar_1);
        actionbar.setStyle("WX");

        mContext = this;

        initViews();
        // The Handler is created on the main thread, so showAlertView runs there 2000 ms after
        // onCreate.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                showAlertView();
            }
        }, 2000);

    }

    private void showAlertView() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("温馨提示");
        dialog.setMessage("请确认支付是否已完成？");
        // Cancelable: backing out of the dialog starts no request and leaves the activity open.
        dialog.setCancelable(true);
        dialog.setPositiveButton("已完成支付", new DialogInterface.OnClickListener() {//点击按钮的响应事件
            public void onClick(DialogInterface dialog, int which) {
                getUserInfo("");
            }
        });

        dialog.setNegativeButton("未支付", new DialogInterface.OnClickListener() {//点击按钮的响应事件
            public void onClick(DialogInterface dialog, int which) {
                // The negative answer runs the same refresh as the positive one.
                getUserInfo("");
            }


        });
        dialog.create().show();
    }

    /**
     * Strips every double quote from the stored token before it is prefixed with Bearer.
     */
    public static String stringReplace(String str) {
        return str.replace("\"", "");
    }

    private void getUserInfo(String code) {

        mDialog = LoadDialogUtils.createLoadingDialog(mContext, "加载中...");
        SharedPreferences sharePref = getSharedPreferences("user", Context.MODE_PRIVATE);

        String token = sharePref.getString("userToken", "");
        if(!token.isEmpty()){
            // With no stored token, authHeader keeps its previous value, and the interceptor still
            // adds the header.
            authHeader = "Bearer ".concat(stringReplace(token));
        }

        // Every request through this client gets Authorization set from authHeader at the moment
        // it is sent.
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

        RequestBody body = new FormBody.Builder()
                .build();
        Request userInfoRequest = new Request.Builder()
                .post(body)
                .url("https://notes.example/v2/user/userinfo")
                .build();
        // Callbacks run on an OkHttp worker thread, so toasts are posted to the UI thread.
        okHttpClient.newCall(userInfoRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LoadDialogUtils.closeDialog(mDialog);
                runOnUiThread(() -> showToast("请求失败，请稍后再试"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoadDialogUtils.closeDialog(mDialog);
                String responseData = response.body().string();

                try {

                    JSONObject dataJson = new JSONObject(responseData);
                    int retCode = dataJson.getInt("code");
                    // Fields are saved only for code 0, but setResult and finish below run for any
                    // code once the JSON parses.
                    if(retCode == 0){
                        JSONObject userJson = dataJson.getJSONObject("data");
                        // Each getString throws if its key is missing, ending the save sequence.
                        // Keys saved before that stay written, since each save is applied on its
                        // own.
                        String userId = userJson.getString("_id");
                        if(!userId.isEmpty()){
                            saveUserInfo("userId", userId);
                        }

                        String nick = userJson.getString("nick");
                        if(!nick.isEmpty()){
                            saveUserInfo("nick", nick);
                        }

                        String inviteCode = userJson.getString("invite");
                        if(!inviteCode.isEmpty()){
                            saveUserInfo("inviteCode", inviteCode);
                        }

                        String inviteUrl = userJson.getString("inviteUrl");
                        if(!inviteUrl.isEmpty()){
                            saveUserInfo("inviteUrl", inviteUrl);
                        }

                        // The apiToken value is stored under the preference key apiUrl.
                        String apiUrl = userJson.getString("apiToken");
                        if(!apiUrl.isEmpty()){
                            saveUserInfo("apiUrl", apiUrl);
                        }

                        String createAt = userJson.getString("createdAt");
                        if(!createAt.isEmpty()){
                            saveUserInfo("createAt", createAt);
                        }

                        String expireAt = userJson.getString("expiredAt");
                        if(!expireAt.isEmpty()){
                            saveUserInfo("expireAt", expireAt);
                        }

                        int inviteCount = userJson.getInt("inviteCount");
                        // Non-positive counts are stored as 0, e.g. -2 becomes 0 and 5 stays 5;
                        // level below follows the same rule.
                        if(inviteCount > 0){
                            saveIntUserInfo("inviteCount", inviteCount);
                        }else{
                            saveIntUserInfo("inviteCount", 0);
                        }

                        int level = userJson.getInt("level");
                        if(level > 0){
                            saveIntUserInfo("level", level);
                        }else{
                            saveIntUserInfo("level", 0);
                        }

                      }

                    Intent intent = new Intent();
                    // Result code 1 with an empty intent goes back to the caller, then the
                    // activity closes.
                    setResult(1,intent);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a parse error the activity stays open with the toast shown; fields
                    // saved before the error remain.
                    runOnUiThread(() -> showToast("请求失败，请稍后再试"));
                }
            }
        });

    }

    private void saveUserInfo(String key, String value) {
        SharedPreferences sharePref = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Int counterpart of saveUserInfo, used for inviteCount and level.
     */
    private void saveIntUserInfo(String key, int value) {
        SharedPreferences sharePref = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void initViews() {


    }

}
