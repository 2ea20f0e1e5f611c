/*
 * Lets a logged-in user set a new password after confirming an SMS code sent to the account's
 * number, which is copied from MainActivity and locked read-only. Tapping send posts the number to
 * the send-message endpoint and starts a background thread that counts down a 60-second cooldown,
 * reporting each tick through myhandler. Tapping confirm validates the code and password, shows
 * the busy overlay, and posts a JSON body signed with an MD5 of the current time and the session
 * token. The OkHttp callback stores the server status and signals newHandler, which clears the
 * busy state and either finishes the screen or reports a wrong code.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.example.zijieyang.mymusicapp.Bean.PassWordChange;
import com.example.zijieyang.mymusicapp.Bean.PassWordInfo;
import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nsu.edu.com.library.SwipeBackActivity;

//修改密码页面
public class editPasswordActivity extends SwipeBackActivity {


    private String TAG = "editPasswordActivity";
    /**
     * One client serves both requests; initView sets its read and connect timeouts to 5 seconds.
     */
    private OkHttpClient mHttpClient = new OkHttpClient();

    private Integer isEditSuccess = 0;

    private Toolbar edit_password_toolbar;//标题
    private EditText login_account;//手机号码
    private EditText login_password;//8-20位密码
    private EditText login_code;//短信验证码
    private Button button_send_code;//发送验证码按钮
    private Button ok_btn;//确认修改按钮
    /**
     * busying is checked first in loginClick, and while it is true every click on the screen's
     * buttons is ignored; the overlay shows the user that a request is pending.
     */
    private RelativeLayout layout_busying;//忙屏，用于按钮多次点击
    private boolean busying;// 忙标志，用于按钮多次点击

    /**
     * Static handle set in onCreate and cleared in onDestroy.
     */
    public static editPasswordActivity instance;

    /**
     * Seconds left before another code may be requested; 0 means sending is allowed. The countdown
     * thread writes it and the main thread reads it.
     */
    private int wait_time_code;  //短信等待时间

    /**
     * Message codes: UPDATE_WAIT_TIME, SET_BUSY and SET_NOT_BUSY go to myhandler, and
     * IS_CHANGE_SUCCESS goes to newHandler.
     */
    private final int UPDATE_WAIT_TIME = 0;

    private final int SET_BUSY = 1;
    private final int SET_NOT_BUSY = 2;
    private final  int IS_CHANGE_SUCCESS = 3;
    /**
     * Server result of the last password change. It is written on the OkHttp callback thread
     * before IS_CHANGE_SUCCESS is sent; 1 is treated as success and any other value as a wrong
     * code.
     */
    private int status = 0;

    private EventHandler eventHandler_phone;




    private LinearLayout aaContent; //沉浸通知状态栏

    public SimpleDateFormat time = new SimpleDateFormat("m:ss");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);

        instance = this;

        // initView must run before InitData and the account text below, because both use the views
        // it finds.
        initView();

        aaContent = (LinearLayout) findViewById(R.id.aa_content);
        //设置沉浸式通知状态
        NewScreenUtils.initSystemBar(aaContent);

        //初始化相关数据
        InitData();

        // The account comes from MainActivity and cannot be edited, so the code is requested for,
        // and the change is sent with, the logged-in number.
        login_account.setText(MainActivity.instance.account);

        setSupportActionBar(edit_password_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        edit_password_toolbar.setNavigationIcon(R.mipmap.btn_back_blk);
        edit_password_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             finish();
                                                         }
                                                     }
        );



    }//end  on Create

    public void initView(){
        mHttpClient.setReadTimeout(5, TimeUnit.SECONDS);   //设置超时时间
        mHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);

        edit_password_toolbar = (Toolbar) findViewById(R.id.edit_password_toolbar);
        login_account = (EditText) findViewById(R.id.login_account);
        login_password = (EditText) findViewById(R.id.login_password);
        login_code = (EditText) findViewById(R.id.login_code);
        button_send_code = (Button) findViewById(R.id.button_send_code);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        layout_busying = (RelativeLayout) findViewById(R.id.layout_busying);

        // Disabling the field, making it unfocusable and removing its key listener together make
        // the account field display-only.
        login_account.setEnabled(false);
        login_account.setFocusable(false);
        login_account.setKeyListener(null);

        ok_btn.setOnClickListener(loginClick);
        login_code.setOnClickListener(loginClick);
        button_send_code.setOnClickListener(loginClick);

        INPUTFILTER();
    }//end  initView

    //初始化数据
    private void InitData(){

        wait_time_code=0;

        // With touch-mode focus off, a single tap triggers the click instead of first moving focus
        // to the button.
        button_send_code.setFocusable(false);    //按钮接收不到焦点，不可点击
        button_send_code.setFocusableInTouchMode(false);
    }

    //设置忙状态
    private  void Set_Busying(){
        busying = true;
        layout_busying.setVisibility(View.VISIBLE);
    }
    //取消忙状态
    private  void Set_Not_Busying(){
        busying = false;
        layout_busying.setVisibility(View.INVISIBLE);
    }



    private View.OnClickListener loginClick =new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            //忙状态时不响应点击
            if(busying) return;
            switch (view.getId()){
                case R.id.button_send_code://发送验证码
                    //监测是否网络联通
                    if(!NetUtils.checkNetWork(editPasswordActivity.this)){
                        Toast.makeText(editPasswordActivity.this,"无法连接网络",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // A running countdown blocks a second request, because wait_time_code stays
                    // above 0 until the thread sets it back to 0.
                    if(wait_time_code>0) break ;
                    login_account.getText().toString();

                    onPostCode();

                    button_send_code.setText("重新发送("+60+")");
                    // Countdown trace: starting at 60, the loop sleeps one second, decrements and
                    // posts an update 59 times until the value reaches 1. After one more second
                    // the value is set to 0 and the button returns to the send label, about 60
                    // seconds in all.
                    wait_time_code=60;
                    //启动倒计时线程
                    Thread thread_countdown = new Thread(new Runnable() {

                        public void run() {


                            while (wait_time_code>1){
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                    wait_time_code--;
                                    Message message = new Message();
                                    message.what = UPDATE_WAIT_TIME;
                                    myhandler.sendMessage(message);

                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                                wait_time_code=0;

                                Message message = new Message();
                                message.what = UPDATE_WAIT_TIME;
                                myhandler.sendMessage(message);


                        }
                    });
                    thread_countdown.start();//启动线程


                    break;
                case R.id.ok_btn://确认修改
                    //监测是否网络联通
                    if(!NetUtils.checkNetWork(editPasswordActivity.this)){
                        Toast.makeText(editPasswordActivity.this,"无法连接网络",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Busy is set before validation. Each failing check falls through to
                    // Set_Not_Busying below, while a valid form breaks out early and stays busy
                    // until the response handler clears it.
                    Set_Busying();

                    String account_temp = login_account.getText().toString();
                    String code_temp = login_code.getText().toString();
                    String password_temp = login_password.getText().toString();


                    //先判读验证码是否正确，才发送data
                    if(code_temp.length()==0){//验证码未填写
                        Toast.makeText(editPasswordActivity.this,"验证码未填写",Toast.LENGTH_SHORT).show();
                    }
                    else if(password_temp.length()==0){//用户密码未填写
                        Toast.makeText(editPasswordActivity.this,"用户密码未填写",Toast.LENGTH_SHORT).show();
                    }
                    else if(password_temp.length()<8 || !password_temp.matches("^[a-zA-Z0-9]+$") ){//密码格式错误
                        Toast.makeText(editPasswordActivity.this,"密码至少为8位，并包含数字和字母",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        onPost(account_temp,code_temp,password_temp);
                        break;//请求返回后再取消忙状态
                    }


                    Set_Not_Busying();
                    break;
            }
        }
    };

    /**
     * Created on the main thread, so handleMessage and any posted runnables run there. The
     * countdown thread and the network callbacks use it to reach the views.
     */
    Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case UPDATE_WAIT_TIME:
                    //更新时间显示
                    if(wait_time_code>0){
                        button_send_code.setText("重新发送("+String.valueOf(wait_time_code)+")");
                    }else{
                        button_send_code.setText("发送验证码");
                    }

                    break;
                case SET_BUSY:
                    Set_Busying();
                    break;
                case SET_NOT_BUSY:
                    Set_Not_Busying();

                    break;

            }

        }
    };

    /**
     * Handles only the password-change result, reading status, which the callback set before
     * sending the message.
     */
    Handler newHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == IS_CHANGE_SUCCESS){
                Set_Not_Busying();
                if(status == 1){
                    Toast.makeText(editPasswordActivity.this,"密码修改成功！",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(editPasswordActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                }


            }
        }
    };



    //设置一个过滤器
    private void INPUTFILTER(){
        //表情过滤器规则
        InputFilter emojiFilter = new InputFilter(){
            // Rejects any inserted text that contains a character in the listed code point ranges;
            // this check runs before the character-set check.
            Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);//正则表达式
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // Returning an empty string drops the whole inserted chunk, and returning null
                // keeps it as typed, so a paste with a single bad character is rejected entirely.
                Matcher emojiMatcher = pattern.matcher(source);

                if(emojiMatcher.find()){
                    return "";
                }

                // Rejects the chunk if it holds any character other than CJK ideographs
                // U+4E00–U+9FA5, ASCII letters, digits or _@&+!#*-.
                String regEx  = "[^\\u4E00-\\u9FA5A-Za-z0-9_@&+!#*-]";//过滤特殊字符
                Pattern p   =   Pattern.compile(regEx);
                Matcher m   =   p.matcher(source);
                if(m.find())
                    return "";

                if(source.equals(" ")){
                    return "";
                }


                return null;
            }
        };

        // The character filter runs first, then LengthFilter trims input beyond 20 characters.
        login_password.setFilters(new InputFilter[]{emojiFilter,new InputFilter.LengthFilter(20){}});

    }


    @Override
    public void onDestroy() {
        //取消注册短信回调
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eventHandler_phone);
        instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);//页面左滑动画
    }


    public void onPost(String account,String code,String password){
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");//数据类类型
        // The timestamp is formatted in GMT+08 whatever the device's zone. The key is the
        // lowercase MD5 hex of that time string followed by the session token, and the same time
        // string is sent in the body alongside it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间格式
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String  time = sdf.format(new Date());//获取当前时间
        String key = MainActivity.md5(time + MainActivity.instance.token).toLowerCase();
        PassWordChange passwordInfo = new PassWordChange();
        passwordInfo.setUser_id(MainActivity.instance.user_id);
        passwordInfo.setTime(time);
        passwordInfo.setKey(key);
        passwordInfo.setAccount(account);
        passwordInfo.setVerification_code(code);
        passwordInfo.setPassword(password);

        Gson gson = new Gson();
        final String objectString = gson.toJson(passwordInfo);
        RequestBody body = RequestBody.create(JSON, objectString);

        final Request r = new Request.Builder()
                .post(body)
                .url("http://api.example/password")
                .build();

        // enqueue runs the call on OkHttp's own threads, so both callbacks run off the main thread
        // and reach the UI only through the handlers.
        final Call call = mHttpClient.newCall(r);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new com.squareup.okhttp.Callback() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                            myhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Set_Not_Busying();
                                    Toast.makeText(editPasswordActivity.this,"无法连接网络",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.i(TAG,"进入到response");
                            // Only a 2xx reply is parsed; its status goes into the field and
                            // newHandler is signalled. Any other code closes the body and is
                            // routed through onFailure, so the busy state is cleared and the
                            // network toast is shown.
                            if (response.isSuccessful()) {
                                //返回连接成功
                                Log.i(TAG,"进入到response成功");
                                String res = response.body().string();
                                Log.i(TAG,""+res);
                                Gson gson = new Gson();
                                //解析修改密码返回结果
                                PassWordInfo PassWord = gson.fromJson(res,PassWordInfo.class);
                                status = PassWord.getStatus();
                                Message msg = new Message();
                                msg.what = IS_CHANGE_SUCCESS;
                                newHandler.sendMessage(msg);
                            } else {
                                response.body().close();
                                onFailure(r, new IOException("HTTP " + response.code()));
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Sends {"account": number} to the SMS endpoint without touching the busy state. A transport
     * failure is only logged, while a non-2xx reply shows the network toast on the main thread;
     * the cooldown runs either way.
     */
    public void onPostCode(){
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");//数据类类型
        JsonObject accountJson = new JsonObject();
        accountJson.addProperty("account", login_account.getText().toString());
        final String jsonbody= accountJson.toString();
        Log.d(TAG, "onPostCode:" + jsonbody);
        RequestBody body = RequestBody.create(JSON, jsonbody);
        new FormEncodingBuilder();
        Request r = new Request.Builder()
                .post(body)
                .url("http://api.example/user/sendmsg")
                .build();

        final Call call = mHttpClient.newCall(r);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new com.squareup.okhttp.Callback() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG, "onPostCode: onFailure");
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.i("","进入到response");
                            if (response.isSuccessful()) {
                                //返回连接成功
                                Log.i("","进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "onPostCode res"+res);
                            } else {
                                response.body().close();
                                myhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(editPasswordActivity.this,"无法连接网络",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
