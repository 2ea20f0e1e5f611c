/*
 * Shows the About screen: the version label, links to the terms and privacy pages, and an update
 * check. Tapping the version row or the update button runs onPostCheck, which POSTs the device
 * fingerprint. The returned version and URL are stored in fields, and checkHandler passes them to
 * checkForUpdate on the main thread. A newer version opens a confirm dialog; confirming downloads
 * the file on a background thread while a progress dialog shows. checkPermissionForInstall then
 * either sends the user to the unknown-sources setting, handled in onActivityResult, or calls
 * installAPK, which starts the installer only if the archive's package name and signatures match
 * the installed app.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zijieyang.mymusicapp.Bean.CheckBackBean;
import com.example.zijieyang.mymusicapp.Bean.TimeAndDeviceBean;
import com.example.zijieyang.mymusicapp.MyApp;
import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import nsu.edu.com.library.SwipeBackActivity;

// 设置-关于
public class aboutActivity extends SwipeBackActivity {
    private String TAG = "aboutActivity";
    private LinearLayout aaContent;         // 顶层布局
    private Toolbar about_toolbar;          // 标题栏
    private TextView userForce, userSecret; // 用户使用条款和隐私保护

    private LinearLayout andorid_layout;      // Android的跳转布局, 检查更新布局
    private RelativeLayout check_version;     // 检查更新布局
    private Button btn_update;                // 检查更新按钮
    //判断版本
    private int checkVersion;               // 服务器返回的版本
    private String check_apk_uri;           // 信息返回的apk的uri
    /**
     * Set by the download thread and read by installAPK, either right away or later from
     * onActivityResult after the settings screen returns.
     */
    private File apkFile;                   // 下载的apk文件
    private TextView version_name;          // 显示版本
    // 权限检查
    private final int PERMISSION_REQUEST_CODE_INSTALL = 100;
    /**
     * Static reference to the live screen: null before onCreate and again after onDestroy, so
     * callers must check it first.
     */
    public static aboutActivity instance; // 全局使用
    // okhttp对象
    private OkHttpClient mHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        instance = this;    // 赋值

        // 初始化布局
        initView();
        // 沉浸式
        NewScreenUtils.initSystemBar(aaContent);

        setSupportActionBar(about_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        about_toolbar.setNavigationIcon(R.mipmap.btn_back_blk);
        about_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    // 初始化布局
    public void initView(){
        about_toolbar = (Toolbar)findViewById(R.id.about_toolbar);
        aaContent = (LinearLayout)findViewById(R.id.aa_content);
        userForce = (TextView)findViewById(R.id.userForce);
        userSecret = (TextView)findViewById(R.id.userSecret);
        andorid_layout = (LinearLayout)findViewById(R.id.andorid_layout);
        check_version = (RelativeLayout)findViewById(R.id.check_version);
        btn_update = (Button)findViewById(R.id.btn_update);
        version_name = (TextView)findViewById(R.id.version_name);

        userForce.setOnClickListener(click);
        userSecret.setOnClickListener(click);
        check_version.setOnClickListener(click);
        btn_update.setOnClickListener(click);

        //版本更新
        version_name.setText("V" + MyApp.packageVersion(this));

    }

    // 点击监听
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.userForce:
                    startActivity(new Intent(aboutActivity.this, ForUAcitivity.class));
                    break;

                case R.id.userSecret:
                    startActivity(new Intent(aboutActivity.this, ForUTwoActivity.class));
                    break;

                case R.id.check_version:
                // Both views fall through to the same update check.
                case R.id.btn_update:
                    Log.d(TAG, "关于: 检查");
                    onPostCheck();
                    break;

            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Placed in onPause so the slide-out animation applies whenever this screen is left.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // 检查更新的post请求
    public void onPostCheck(){
        Log.d(TAG, "onPostCheck: ");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        TimeAndDeviceBean timeAndDeviceBean = new TimeAndDeviceBean();
        // The only field set is the device id, taken from Build.FINGERPRINT.
        timeAndDeviceBean.setDevice_id(Build.FINGERPRINT);

        // 转化为字符串
        Gson gson = new Gson();
        String jsonStr = gson.toJson(timeAndDeviceBean);

        RequestBody body = RequestBody.create(JSON, jsonStr);
        Log.d(TAG, "onPostCheck: jsonStr" + jsonStr);
        Request request = new Request.Builder()
                .post(body)
                .url("http://music-service.example/user/checkversion")
                .build();

        final Call call = mHttpClient.newCall(request);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Callbacks run on an OkHttp worker thread, so the failure toast is posted
                    // through runOnUiThread.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG, "onPostCheck: onFailure");
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(aboutActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "onPostCheck: response");
                            // A response that is not 2xx sends no message and shows no toast.
                            if(response.isSuccessful()){
                                Log.d(TAG, "onPostCheck: response成功");
                                String resultJson = response.body().string();
                                Log.d(TAG, "onPostCheck: res:" + resultJson);
                                CheckBackBean checkBackBean;
                                Gson gson = new Gson();
                                checkBackBean = gson.fromJson(resultJson, CheckBackBean.class);
                                // The version arrives as a string and is parsed to an int, for
                                // example "12" becomes 12, so it can be compared with the
                                // installed version code.
                                checkVersion = Integer.parseInt(checkBackBean.getData().getVersion());
                                check_apk_uri = checkBackBean.getData().getApp_url();

                                Message message = new Message();
                                checkHandler.sendMessage(message);
                            }
                        }
                    });


                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

    // checkHandler接收检查消息并处理
    private Handler checkHandler = new Handler(){
        public void handleMessage(Message message){
            super.handleMessage(message);
            checkForUpdate(checkVersion, check_apk_uri);
        }
    };


    // 检查有无更新
    public void checkForUpdate(int checkVersion, String check_apk_uri){
        Log.d(TAG, "checkForUpdate: ");
        try{
            // Compares against the installed version code: a server value of 12 against an
            // installed 11 opens the dialog, while 11 or lower shows "already latest".
            if (checkVersion > MyApp.packageCode(this)){
                //有更新
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_theme);
                final String apkUri = check_apk_uri;
                View view = LayoutInflater.from(this).inflate(R.layout.check_update, null);
                builder.setView(view);
                final Dialog dialog = builder.create();
                final Window window = dialog.getWindow();
                // Touching outside does not close the dialog; only its two buttons do.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                window.setAttributes(window.getAttributes());

                view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                view.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // The dialog is cancelled before the download starts, so only the progress
                        // dialog stays on screen.
                        loadNewVersionProgress(apkUri);
                    }
                });

            }else {
                Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            Log.d(TAG, "checkForUpdate: 检查失败");
            e.printStackTrace();
        }

    }

    //读取网络的apk
    private void loadNewVersionProgress(String apkUri){
        //记载更新的进度条
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("下载进度");
        pd.show();
        final String uri = apkUri;
        new Thread(){
            @Override
            public void run(){
                try{
                    // Looper.prepare lets Toasts be created on this worker thread, in
                    // checkPermissionForInstall and in the catch. Looper.loop then keeps the
                    // thread running its message queue.
                    Looper.prepare();
                    apkFile = getFileFromServer(uri, pd);
                    // Keeps the finished bar visible for half a second before the dialog closes.
                    sleep(500);
                    pd.cancel();    //结束进度条
                    checkPermissionForInstall();
                    Looper.loop();
                }catch (Exception e){
                    pd.cancel();    //结束进度条
                    Toast.makeText(aboutActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }.start();

    }

    // 从网络URL下载apk文件
    private File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        // Only downloads when external storage is mounted; otherwise it returns null, and
        // installAPK then returns early because apkFile is null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //如果相等的话表示sd卡存在
            URL url = new URL(path);
            Log.d(TAG, "getFileFromServer: " + url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            // Always the same file name in the external storage root; an earlier copy is deleted
            // first.
            File file = new File(Environment.getExternalStorageDirectory() + "/downloadforu.apk");
            if (file.exists() && file.isFile()) {
                Log.d(TAG, "getFileFromServer: 删除文件");
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Reads in 1024-byte chunks, and progress counts bytes written: after three full reads
            // it is 3072.
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            try {
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
            } finally {
                fos.close();
                bis.close();
                is.close();
                conn.disconnect();
            }
            return file;
        } else {
            return null;
        }
    }

    //对版本8.0进行处理，需要开启权限
    private void checkPermissionForInstall() {
        // Android 8.0 (API 26) and later need the per-app permission to install unknown apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0及以上版本，如果没有设置未知资源权限，进入设置页面，让用户选择允许该应用安装外来应用
            if (!getPackageManager().canRequestPackageInstalls()) {
                Toast.makeText(this, "需要开启“允许安装未知应用”的权限", Toast.LENGTH_SHORT).show();
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                startActivityForResult(intent, PERMISSION_REQUEST_CODE_INSTALL);
            } else {
                installAPK();
            }
        } else {
            //8.0以下
            installAPK();
        }
    }

    //8.0授权返回后处理 安装Apk
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with this request code starts the install; any other result leaves the
        // downloaded file uninstalled.
        if (resultCode == RESULT_OK && requestCode == PERMISSION_REQUEST_CODE_INSTALL) {
            installAPK();
        }
    }

    // 确认下载的apk与当前应用包名和签名一致
    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installAPK() {
        if (apkFile == null) return;
        // A mismatch deletes the downloaded file and clears apkFile, so a later install call
        // returns early.
        if (!isSignedLikeThisApp(apkFile)) {
            Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
            apkFile.delete();
            apkFile = null;
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);//包含动作的信息
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //判断当前系统版本是否不低于N
            Log.w(TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string must match the one declared for the FileProvider; from Android
            // 7.0 (N) on, the file is shared through a content URI rather than a file URI.
            Uri contentUri = FileProvider.getUriForFile(this, "com.example.mymusicapp.fileprovider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {
            Log.w(TAG, "正常进行安装");
            //设置文件类型
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Cleared so the static field stops referring to the destroyed screen.
        instance = null;    // 释放
    }

}
