/*
 * Shows the user's membership state and lets them start a Pro or Pilot purchase, keeping three
 * server-supplied pictures and two text blocks cached on the device. onCreate fills the screen
 * from the "user" preferences and cached image files through initViews, then getRightList fetches
 * the rights list and persists its header, footer and pictures for the next visit. onResume runs
 * getUserInfo, which refreshes the stored profile and reruns initViews so the screen follows the
 * new level. The purchase buttons call makeOrder, which asks the server for an order and opens the
 * returned page in newWebview. All three requests answer on OkHttp worker threads, reach the views
 * through runOnUiThread, and share the authHeader field, which each request method rebuilds from
 * the stored token before its call is made.
 */
package com.draverel.seedsnote.Setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.draverel.seedsnote.Base.BaseActivity;
import com.draverel.seedsnote.Main.View.CustomActionBar;
import com.draverel.seedsnote.R;
import com.draverel.seedsnote.Utils.LoadDialogUtils;
import com.draverel.seedsnote.Utils.StringUtils;
import com.draverel.seedsnote.newWebview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity {
    /**
     * Set in onCreate before any request starts; the callbacks use it for file paths, toasts and
     * intents.
     */
    private Context mContext;
    /**
     * Holds the loading dialog of the latest makeOrder call only; each call replaces it, and both
     * the failure and the response path close it.
     */
    private Dialog mDialog;
    /**
     * Bearer value sent by every request. It stays empty until a non-empty token is found and
     * keeps its last value if the token later becomes empty. The interceptors read it when a
     * request is sent, not when the client is built.
     */
    String authHeader = "";
    /**
     * Membership level last read from preferences by initViews: 0 shows the normal icon, 1 the Pro
     * icon, 2 or 3 the Pilot icon. The callbacks and makeOrder declare their own variables of the
     * same name, so they never touch this field.
     */
    int level = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        CustomActionBar mTopBar = findViewById(R.id.actionbar_1);
        mTopBar.setStyle("会员服务");
        mContext = MemberActivity.this;

        // Draws from stored data first, so the screen is filled before any network answer arrives.
        initViews();

        // Fetched once per creation; its reply refreshes header, footer and the three pictures.
        getRightList();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes through; the order page started with request code 1 returns here, and its
        // result is not read.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, including right after onCreate and after the order
        // page closes, so a level changed on the server is shown once the reply arrives.
        getUserInfo();

    }


    /**
     * Fills the views from the "user" preferences and cached files and attaches the click
     * listeners. getUserInfo calls it again, and each run overwrites texts, images and listeners
     * with the current stored values.
     */
    private void initViews() {
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String nick = sharedPreferences.getString("nick", "");
        TextView textView = findViewById(R.id.nickname);
        textView.setText("Hi, " + nick);

        // A missing key gives 0. A value outside 0 to 3 matches no branch, so icon and tip keep
        // whatever they showed before.
        level = sharedPreferences.getInt("level", 0);
        ImageView imageView = findViewById(R.id.member);
        TextView tv2 = findViewById(R.id.member_tip);
        ImageButton proBtn = findViewById(R.id.imageView_pro);
        ImageButton pilotBtn = findViewById(R.id.imageView_pilot);

        if (level == 0){
            imageView.setImageResource(R.mipmap.icon_normal);
            tv2.setText("您的\"Pro\"权益已失效。\n感谢您选择Seeds思记，期待与你一同成长。");
        }else if (level == 1){
            imageView.setImageResource(R.mipmap.icon_pro);
            String expireAt = sharedPreferences.getString("expireAt", "");
            // expireAt is expected as ISO text with milliseconds and a literal Z, as stored by
            // getUserInfo; the parser is pinned to UTC so that Z is honoured.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // An empty or malformed value throws ParseException, and the tip then keeps the
                // text it had before.
                Date date = sdf.parse(expireAt);
                // The new formatter uses the device time zone, so the shown day is the local date
                // of the UTC instant and can differ from the UTC day near midnight.
                sdf = new SimpleDateFormat("yyyy年MM月dd日");
                tv2.setText("您的\"Pro\"权益将持续至" + sdf.format(date) + "。\n感谢您选择Seeds思记，期待与你一同成长。");

            } catch (ParseException e) {

                e.printStackTrace();
            }


        }else if (level == 2 || level == 3){
            tv2.setText("您将享受\"Pilot领航版\"。\n感谢你成为Seeds领航员。");
            imageView.setImageResource(R.mipmap.icon_pilot);
        }

        // The Pro button orders level 1 and the Pilot button orders level 3; level 2 is displayed
        // as Pilot but never ordered from this screen.
        proBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeOrder(1);
            }
        });

        pilotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeOrder(3);

            }
        });

        // Pictures saved by getRightList on an earlier visit are shown if present; without a file
        // the layout's own image stays. If the file exists but cannot be decoded, decodeFile gives
        // null and the button shows no image. Any exception is swallowed so the screen still
        // opens.
        try {
            String filePath = mContext.getFilesDir() + "/images";
            File msgImgPath = new File(filePath, "pro" + ".png");
            if (msgImgPath.exists()) {
                Bitmap bgBitmap = BitmapFactory.decodeFile(filePath + "/pro" + ".png");
                proBtn.setImageBitmap(bgBitmap);
                // The background is switched only when a cached picture replaces the default one.
                proBtn.setBackgroundColor(getResources().getColor(R.color.mainBgColor));
            }
        }catch (Exception e){}

        try {
            String filePath = mContext.getFilesDir() + "/images";
            File msgImgPath = new File(filePath, "pilot" + ".png");
            if (msgImgPath.exists()) {
                Bitmap bgBitmap = BitmapFactory.decodeFile(filePath + "/pilot" + ".png");
                pilotBtn.setImageBitmap(bgBitmap);
                pilotBtn.setBackgroundColor(getResources().getColor(R.color.mainBgColor));
            }
        }catch (Exception e){}

        // Same cache lookup as the buttons, for the function-list picture under the name
        // funList.png.
        ImageView mobileView = findViewById(R.id.imageView_funlist);
        try {
            String filePath = mContext.getFilesDir() + "/images";
            File msgImgPath = new File(filePath, "funList" + ".png");
            if (msgImgPath.exists()) {
                Bitmap bgBitmap = BitmapFactory.decodeFile(filePath + "/funList" + ".png");
                mobileView.setImageBitmap(bgBitmap);
                mobileView.setBackgroundColor(getResources().getColor(R.color.mainBgColor));
            }
        }catch (Exception e){}


        // A stored header replaces the level tip set above, since both write member_tip; the text
        // was saved by getRightList.
        String header = sharedPreferences.getString("header", "");
        if (!header.isEmpty()){
            TextView head = findViewById(R.id.member_tip);
            head.setText(header);
        }

        // The footer is stored by getRightList in the same way; an empty value leaves the layout
        // text.
        String footer = sharedPreferences.getString("footer", "");
        if (!footer.isEmpty()){
            TextView head = findViewById(R.id.footer);
            head.setText(footer);
        }


        TextView service = findViewById(R.id.service);
        ForegroundColorSpan grayColor = new ForegroundColorSpan(Color.parseColor("#ADB5BC"));
        ForegroundColorSpan greenColor = new ForegroundColorSpan(Color.parseColor("#2FD467"));

        // The span ranges below are character offsets into this exact text. 8 covers the lead-in
        // before the title brackets, the bracketed title runs 21 characters to offset 29, and the
        // rest is 14 more characters up to 43, the full length. Changing the wording needs new
        // offsets, and an end past the length makes setSpan throw IndexOutOfBoundsException.
        service.setText("购买即视为您同意《Seeds Pro/Pilot服务协议》并同意开通Seeds会员服务");

        // Built from the plain text just set, so the offsets count characters of that string.
        SpannableStringBuilder builder = new SpannableStringBuilder(service.getText().toString());
        builder.setSpan(grayColor,0,8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(greenColor,8,29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ADB5BC")),29,43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        service.setText(builder);

        // The whole line is one click target, not only the green title.
        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(mContext, newWebview.class);
                String url = "https://app.example/help/others/pro-terms/";
                in1.putExtra("url", url);
                startActivity(in1);
            }
        });

    }

    /**
     * Downloads and decodes an image synchronously on the calling thread, so it must not run on
     * the main thread; here it is only called from OkHttp callbacks. It returns null when the URL
     * is malformed, the connection or read fails, or the bytes are not a decodable image.
     */
    public static final Bitmap returnBitMap(String url) {
        Bitmap bitmap = null;

        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null rather than throwing when the data is not an image.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes bm into the images folder under the files directory as name, creating the folder on
     * first use. If the folder cannot be created, nothing is written and only a log line remains.
     * An existing file with the same name is overwritten by FileOutputStream.
     */
    static void saveBitmap(String name, Bitmap bm, Context mContext) {
        Log.d("Save Bitmap", "Ready to save picture");
        //指定我们想要存储文件的地址
        String TargetPath = mContext.getFilesDir() + "/images/" ;
        Log.d("Save Bitmap", "Save Path=" + TargetPath);
        //判断指定文件夹的路径是否存在
        if (!fileIsExist(TargetPath)) {
            Log.d("Save Bitmap", "TargetPath isn't exist");
        } else {
            //如果指定文件夹创建成功，那么我们则需要进行图片存储操作
            File saveFile = new File(TargetPath, name);
            try {
                FileOutputStream saveImgOut = new FileOutputStream(saveFile);
                //判断是什么格式图片
                String fileEnd = name.substring(name.lastIndexOf("/") + 1);
                //采用压缩转档方法
                if (!fileEnd.toUpperCase().contains("PNG")) {
                    // The format comes from the part after the last slash: "pro.png" becomes
                    // "PRO.PNG", which contains PNG, so PNG is used; a name such as "a.jpg" has no
                    // PNG in it and is written as JPEG at quality 100. PNG ignores the quality
                    // value.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, saveImgOut);
                } else {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, saveImgOut);
                }
                //转档完成
                saveImgOut.flush();
                // If compress or flush throws, this close is skipped and the exception is only
                // printed.
                saveImgOut.close();
                Log.d("Save Bitmap", "The picture is save to your phone!");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the path exists; otherwise it tries mkdirs, which also creates missing
     * parents, and returns that result. An existing plain file at the path also counts as true.
     */
    static boolean fileIsExist(String fileName) {
        //有则返回true，无则创建并返回是否创建成功
        File file = new File(fileName);
        if(file.exists()) {
            return true;
        }else{//无则创建
            return file.mkdirs();
        }
    }

    /**
     * Dispatches on the kind of path: a file goes to deleteSingleFile, a directory to
     * deleteDirectory, and a missing path shows a toast and returns false. The toasts need the
     * main thread.
     */
    private boolean delete(String delFile) {
        File file = new File(delFile);
        if (!file.exists()) {
            Toast.makeText(getApplicationContext(), "删除文件失败:" + delFile + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (file.isFile()) {
                return deleteSingleFile(delFile);
            } else {
                return deleteDirectory(delFile);
            }
        }
    }

    // 删除单个文件
    private boolean deleteSingleFile(String filePath$Name) {
        // Returns false without a toast when the path is missing, is a directory, or cannot be
        // removed; only success is logged. getRightList calls it before saving a new picture, so
        // the old file is gone even when the later save fails.
        File file = new File(filePath$Name);

        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath$Name + "成功！");
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    // 删除文件夹
    private boolean deleteDirectory(String filePath) {
        // Normalises the path to end with a separator; the toast and log messages show this form.
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }

        File file1 = new File(filePath);

        if (!file1.exists() || !file1.isDirectory()) {
            Toast.makeText(getApplicationContext(), "删除目录失败：" + filePath + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Children are removed depth first. The loop stops at the first failure, and entries
        // already deleted stay deleted, so a failure can leave the folder partly emptied.
        File[] files = file1.listFiles();
        boolean flag = true;
        for (File file : files) {
            if (file.isFile()) {
                flag = deleteSingleFile(file.getAbsolutePath());
                if (!flag) break;
            } else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) break;
            }
        }
        // A failure below shows this toast at each directory level it passes back through, on top
        // of any toast the failing level showed itself.
        if (!flag) {
            Toast.makeText(getApplicationContext(),"删除目录失败！",Toast.LENGTH_SHORT).show();
            return false;
        }
            // A folder can only be removed once it is empty, which is why it comes last.
            if (file1.delete()) {
                Log.e("--Method--", "Copy_Delete.deleteDirectory: 删除目录" + filePath + "成功！");
                return true;
            } else {
                Toast.makeText(getApplicationContext(),"删除目录：" + filePath + "失败！",Toast.LENGTH_SHORT).show();
                return false;
            }


    }

    /**
     * Reads the width in pixels from the default display of this activity's window manager.
     */
    public int getScreenWidth(Context mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        return (dm.widthPixels);
    }

    /**
     * Posts the user id to the rights-list endpoint. On a code 0 reply it updates and persists the
     * header and footer text and replaces the cached Pro, Pilot and function-list pictures.
     * Network failures are ignored, so the screen keeps what initViews drew from the cache.
     */
    private void getRightList() {

        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String userToken = sharedPreferences.getString("userToken", "");
        if (!userToken.isEmpty()) {
            // When the token is empty, authHeader keeps its earlier value, which is an empty
            // string on first use, so the request then carries an empty Authorization header.
            authHeader = "Bearer " + StringUtils.stringReplace(userToken);
        }

        // The interceptor rebuilds each request with the same method and body and sets
        // Authorization, replacing any header of that name.
        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request oldRequest = chain.request();
                    // 添加 Authorization 请求头
                    Request.Builder builder = oldRequest.newBuilder()
                            .method(oldRequest.method(), oldRequest.body());
                    builder.header("Authorization", authHeader);
                    Request newRequest = builder.build();
                    return chain.proceed(newRequest);
                });


        OkHttpClient httpClient = httpBuilder.build();
        // Read from preferences at call time; a value refreshed by getUserInfo's reply only
        // reaches later calls.
        String userId = sharedPreferences.getString("userId", "");
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .build();

        //步骤3：创建 请求对象 对象
        Request request = new Request.Builder().post(formBody).url("https://app.example/v2/config/right-list").build();
        //步骤4:创建 Call对象
        Call call = httpClient.newCall(request);
        //步骤5:发送请求并且根据需求处理返回数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole reply on the worker thread; an I/O error here
                // goes back to OkHttp and nothing is updated.
                String respStr = response.body().string();
                Log.e("data", "--------->>" + respStr);
                try {
                    JSONObject jsonObject = new JSONObject(respStr);
                    // Any missing key below throws JSONException, which is caught once at the end,
                    // so parsing stops there and later steps, including the function-list picture,
                    // are skipped.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String header = data.getString("header");
                        // An empty header leaves both the shown and the stored text as they were.
                        if (!header.isEmpty()) {
                            TextView head = findViewById(R.id.member_tip);
                            runOnUiThread(() -> {
                                head.setText(header);
                            });
                            // Persisting it lets initViews show this header right away on the next
                            // visit, before the request returns.
                            saveUserInfo("header", header);
                        }
                        String footer = data.getString("footer");
                        if (!footer.isEmpty()) {
                            TextView foot = findViewById(R.id.footer);
                            runOnUiThread(() -> {
                                foot.setText(footer);
                            });
                            saveUserInfo("footer", footer);
                        }

                        JSONArray content = null;
                        // getJSONArray throws when content is missing, so this check either passes
                        // or ends in the catch; an empty array skips the loop.
                        if (data.getJSONArray("content") != null) {
                            content = data.getJSONArray("content");
                            if (content != null && content.length() > 0) {
                                for (int i = 0; i < content.length(); i++) {
                                    JSONObject object = content.getJSONObject(i);
                                    // This is the level of the list item, not the user's level.
                                    int level = object.getInt("level");

                                    if (level == 1) {
                                        JSONObject pic = object.getJSONObject("picture");
                                        SharedPreferences sharedPreferences2 = getSharedPreferences("app", MODE_PRIVATE);
                                        // appearance 1 forces the light url, 2 forces dark-url,
                                        // and any other value, including 0 when unset, follows the
                                        // system setting.
                                        int mode = sharedPreferences2.getInt("appearance", 0);
                                        String url = "";
                                        if (mode == 1) {
                                            url = pic.getString("url");
                                        } else if (mode == 2) {
                                            url = pic.getString("dark-url");
                                        } else { //系统外观
                                            //查询UI模式
                                            int UIMode = getApplicationContext().getResources().getConfiguration().uiMode;
                                            // The whole uiMode value is compared with 0x21, not
                                            // only its night bits, so dark-url is used only on
                                            // that exact value and every other value takes the
                                            // light url.
                                            if (UIMode == 0x21) {
                                                //深色模式
                                                url = pic.getString("dark-url");
                                            } else {
                                                url = pic.getString("url");
                                            }
                                        }

                                        ImageButton image = findViewById(R.id.imageView_pro);
                                        if (!url.isEmpty()) {
                                            // Downloaded here on the OkHttp worker thread; a null
                                            // bitmap skips this item and keeps the old cached
                                            // file.
                                            Bitmap bitmap = MemberActivity.returnBitMap(url);
                                            if (bitmap == null) {
                                                continue;
                                            }
                                            String picPath = mContext.getFilesDir() + "/images/pro.png";
                                            // Delete and set-and-save are posted as two tasks in
                                            // this order, and the main thread runs them in posting
                                            // order, so the old file is gone before saveBitmap
                                            // writes the new one.
                                            runOnUiThread(() -> {
                                                deleteSingleFile(picPath);
                                            });
                                            runOnUiThread(() -> {
                                                image.setImageBitmap(bitmap);
                                                // The file write happens on the main thread inside
                                                // this task.
                                                saveBitmap("pro.png", bitmap, mContext);
                                            });

                                        }
                                    } else if (level == 3 || level == 2) {
                                        // Levels 2 and 3 share the Pilot picture; if both appear
                                        // in the list, the later item's picture ends up shown and
                                        // saved.
                                        JSONObject pic = object.getJSONObject("picture");
                                        SharedPreferences sharedPreferences2 = getSharedPreferences("app", MODE_PRIVATE);
                                        int mode = sharedPreferences2.getInt("appearance", 0);
                                        String url = "";
                                        if (mode == 1) {
                                            url = pic.getString("url");
                                        } else if (mode == 2) {
                                            url = pic.getString("dark-url");
                                        } else { //系统外观
                                            //查询UI模式
                                            int UIMode = getApplicationContext().getResources().getConfiguration().uiMode;
                                            if (UIMode == 0x21) {
                                                //深色模式
                                                url = pic.getString("dark-url");
                                            } else {
                                                url = pic.getString("url");
                                            }
                                        }

                                        if (!url.isEmpty()) {
                                            Bitmap bitmap = MemberActivity.returnBitMap(url);
                                            if (bitmap == null) {
                                                continue;
                                            }
                                            String picPath = mContext.getFilesDir() + "/images/pilot.png";
                                            runOnUiThread(() -> {
                                                deleteSingleFile(picPath);
                                            });
                                            ImageButton image = findViewById(R.id.imageView_pilot);
                                            runOnUiThread(() -> {
                                                image.setImageBitmap(bitmap);
                                                saveBitmap("pilot.png", bitmap, mContext);
                                            });

                                        }
                                    }

                                }
                            }
                        }

                        // save funList img
                        JSONObject allRights = data.getJSONObject("all_rights");
                        // getJSONObject throws when all_rights is missing, so a missing key ends
                        // in the catch rather than skipping this block.
                        if (allRights != null) {
                            // Uses the same appearance and uiMode choice as the list items,
                            // applied to the mobile entry.
                            JSONObject pic = allRights.getJSONObject("mobile");
                            SharedPreferences sharedPreferences2 = getSharedPreferences("app", MODE_PRIVATE);
                            int mode = sharedPreferences2.getInt("appearance", 0);
                            String url = "";
                            if (mode == 1) {
                                url = pic.getString("url");
                            } else if (mode == 2) {
                                url = pic.getString("dark-url");
                            } else { //系统外观
                                //查询UI模式
                                int UIMode = getApplicationContext().getResources().getConfiguration().uiMode;
                                if (UIMode == 0x21) {
                                    //深色模式
                                    url = pic.getString("dark-url");
                                } else {
                                    url = pic.getString("url");
                                }
                            }

                            if (!url.isEmpty()) {
                                final Bitmap bitmap = MemberActivity.returnBitMap(url);
                                // A failed download here leaves the old picture and file in place.
                                if (bitmap != null) {
                                    String picPath = mContext.getFilesDir() + "/images/funList.png";
                                    runOnUiThread(() -> {
                                        deleteSingleFile(picPath);
                                    });
                                    ImageView mobileView = findViewById(R.id.imageView_funlist);
                                    runOnUiThread(() -> {
                                        mobileView.setImageBitmap(bitmap);

                                        saveBitmap("funList.png", bitmap, mContext);

                                    });

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server for an order at the given level and opens the returned page in newWebview.
     * The loading dialog shown first is closed on the failure path and on every reply.
     */
    private void makeOrder(int level) {
        mDialog = LoadDialogUtils.createLoadingDialog(mContext, "加载中...");

        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("userToken", "");
        if (!token.isEmpty()) {
            authHeader = "Bearer " + StringUtils.stringReplace(token);
        }

        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request oldRequest = chain.request();
                    // 添加 Authorization 请求头
                    Request.Builder builder = oldRequest.newBuilder()
                            .method(oldRequest.method(), oldRequest.body());
                    builder.header("Authorization", authHeader);
                    Request newRequest = builder.build();
                    return chain.proceed(newRequest);
                });


        OkHttpClient httpClient = httpBuilder.build();

        // The body is JSON, not a form; for level 1 it serialises to an object with type "h5" and
        // level 1.
        Map<String, Object> sendMap = new HashMap<>();
        sendMap.put("type", "h5");
        sendMap.put("level", level);

        //使用阿里巴巴的 fastjson 转JSON
        //创建meidaType
        String sendMapStr = JSON.toJSONString(sendMap);
        // The fastjson text is sent as the body with a JSON content type in UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), sendMapStr);
        Request request = new Request.Builder().post(requestBody).url("https://app.example/v2/order/create").build();

        Call call = httpClient.newCall(request);
        //步骤5:发送请求并且根据需求处理返回数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Callbacks run on an OkHttp thread, so the dialog and toast are moved to the main
                // thread.
                runOnUiThread(() -> {
                    LoadDialogUtils.closeDialog(mDialog);
                    Toast toast = Toast.makeText(mContext, "请求失败，请稍后再试", Toast.LENGTH_LONG);
                    // 设置显示的位置（Gravity.CENTER png居中显示模式）
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is closed before parsing, so a malformed response leaves no dialog
                // and shows the request-failed message.
                LoadDialogUtils.closeDialog(mDialog);
                String respStr = response.body().string();
                Log.e("data", "--------->>" + respStr);
                try {
                    JSONObject jsonObject = new JSONObject(respStr);
                    int code = jsonObject.getInt("code");
                    // Only code 0 with a non-empty url opens the page; code 0 with an empty url
                    // shows the generic message.
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String url = data.getString("url");
                        if (!url.isEmpty()) {
                            Intent in1 = new Intent(mContext, newWebview.class);
                            in1.putExtra("url", url);
                            // The extra type "1" is passed to newWebview, and request code 1 comes
                            // back to onActivityResult.
                            in1.putExtra("type", "1");

                            startActivityForResult(in1, 1);
                        } else {
                            runOnUiThread(() -> {
                                Toast toast = Toast.makeText(mContext, "请求失败，请稍后再试", Toast.LENGTH_LONG);
                                // 设置显示的位置（Gravity.CENTER png居中显示模式）
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            });
                        }
                    } else {
                        // A missing message key throws into the catch below, which shows the
                        // generic text instead.
                        String message = jsonObject.getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadDialogUtils.closeDialog(mDialog);
                                // 需要主线程更新的界面

                                if (message.isEmpty()) {
                                    showToast("请求失败，请稍后再试");
                                } else {
                                    showToast(message);
                                }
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

    /**
     * Posts an empty form to the user-info endpoint and stores the returned profile fields in the
     * "user" preferences, then reruns initViews on the main thread so nickname, level and expiry
     * text follow the new data. Failures are ignored and leave the old stored values.
     */
    private void getUserInfo() {


        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userToken = sharedPreferences.getString("userToken", "");
        if (!userToken.isEmpty()) {
            authHeader = "Bearer " + StringUtils.stringReplace(userToken);
        }

        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request oldRequest = chain.request();
                    // 添加 Authorization 请求头
                    Request.Builder builder = oldRequest.newBuilder()
                            .method(oldRequest.method(), oldRequest.body());
                    builder.header("Authorization", authHeader);
                    Request newRequest = builder.build();
                    return chain.proceed(newRequest);
                });


        OkHttpClient httpClient = httpBuilder.build();

        RequestBody formBody = new FormBody.Builder()
                .build();

        Request request = new Request.Builder().post(formBody).url("https://app.example/v2/user/userinfo").build();

        Call call = httpClient.newCall(request);
        //步骤5:发送请求并且根据需求处理返回数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String respStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(respStr);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Empty strings are not stored, so an empty field in the reply keeps the
                        // earlier value rather than clearing it.
                        String userId = data.getString("_id");
                        if (!userId.isEmpty()) {
                            saveUserInfo("userId", userId);
                        }
                        String nick = data.getString("nick");
                        if (!nick.isEmpty()) {
                            saveUserInfo("nick", nick);
                        }

                        String invite = data.getString("invite");
                        if (!invite.isEmpty()) {
                            saveUserInfo("inviteCode", invite);
                        }
                        String inviteUrl = data.getString("inviteUrl");
                        if (!inviteUrl.isEmpty()) {
                            saveUserInfo("inviteUrl", inviteUrl);
                        }
                        // The apiToken value is stored under the key apiUrl, so readers of that
                        // key get the token text.
                        String apiUrl = data.getString("apiToken");
                        if (!apiUrl.isEmpty()) {
                            saveUserInfo("apiUrl", apiUrl);
                        }
                        String createAt = data.getString("createdAt");
                        if (!createAt.isEmpty()) {
                            saveUserInfo("createAt", createAt);
                        }
                        String expireAt = data.getString("expiredAt");
                        if (!expireAt.isEmpty()) {
                            saveUserInfo("expireAt", expireAt);
                        }
                        // Counts of 0 or below are stored as 0, so a negative count from the
                        // server becomes 0.
                        int inviteCount = data.getInt("inviteCount");
                        if (inviteCount > 0) {
                            saveIntUserInfo("inviteCount", inviteCount);
                        } else {
                            saveIntUserInfo("inviteCount", 0);
                        }

                        // Levels of 0 or below become 0, and positive values are stored as sent.
                        // initViews draws only 1, 2 and 3, so a stored 4 leaves the icon
                        // unchanged, and the tip too unless a header is stored.
                        int level = data.getInt("level");
                        if (level > 0) {
                            saveIntUserInfo("level", level);
                        } else {
                            saveIntUserInfo("level", 0);
                        }

                        // All keys are committed before this runs, so initViews reads the new
                        // values; a missing key above throws first and skips the redraw.
                        runOnUiThread(() -> {
                            initViews();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * commit writes synchronously and blocks the calling thread, here usually an OkHttp worker;
     * its result is ignored.
     */
    private void saveUserInfo(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putString(key, value);
        editor.commit();//提交修改
    }

    /**
     * Integer counterpart of saveUserInfo, used for level and inviteCount.
     */
    private void saveIntUserInfo(String key, int value) {
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putInt(key, value);
        editor.commit();//提交修改
    }

    /**
     * On back, result code 1 with an empty intent is set before the default handling closes the
     * screen, so the caller receives code 1 when back is used.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                setResult(1, new Intent());
                break;
            }
            default: break;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Overrides the base toast to center it and use the application context; every caller here
     * posts it onto the main thread first.
     */
    @Override
    public void showToast(String msg) {

        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        // 设置显示的位置（Gravity.CENTER png居中显示模式）
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
