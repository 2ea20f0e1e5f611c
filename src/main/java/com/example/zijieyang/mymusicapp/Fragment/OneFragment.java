/*
 * Drives phone-number login with an SMS code. The user first requests a code, then submits the
 * number and code, and a successful reply is copied into the shared MainActivity.instance before
 * the login screen is finished or moved on. A single click listener serves all views and is gated
 * by the busying flag, which the login path sets before its request and clears once the reply is
 * handled. Requests complete on OkHttp threads, so their results reach the views through two
 * handlers: myhandler for the countdown and busy state, newHandler for the login result.
 */
package com.example.zijieyang.mymusicapp.Fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.NetUtils;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.example.zijieyang.mymusicapp.Bean.UserInfo;
import com.example.zijieyang.mymusicapp.R;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OneFragment extends Fragment{
    private String TAG = "OneFragment";
    private Button button_send_code;
    private ImageButton button_phone_login;
    private EditText login_account;
    private EditText login_code;

    //---------relativeLayout忙碌时显示的层
    private RelativeLayout layout_busying;   //请求服务器的时候，等待时显示的层

    //--------网络请求库okHttp
    private OkHttpClient mHttpClient = new OkHttpClient();

    //--------请求服务器的时候，是否忙碌（就2个请求登录成功,发送手机验证码）
    private boolean busying;
    //--------手机短信
    private EventHandler eventHandler_phone;

    //--------等待发送短信间隔时间
    private int wait_time_code;

    //--------handler消息类型
    private final int UPDATE_WAIT_TIME = 0;
    /**
     * These are message what codes: the first three are handled by myhandler and IS_LOGIN_SUCCESS
     * only by newHandler; a code sent to the other handler falls into its default case and is
     * ignored.
     */
    private final int SET_BUSY = 1;
    private final int SET_NOT_BUSY = 2;
    private final int IS_LOGIN_SUCCESS = 3;

    //--------是否登录成功了
    private int isLoginSuccess;
    //--------存储获取到的服务器传来的user_id,token,account
    private int getUser_id = 0;
    /**
     * These fields are written by the onPost callback on an OkHttp thread and read by newHandler
     * when IS_LOGIN_SUCCESS arrives; the defaults of 0 and empty strings remain until a successful
     * reply overwrites them.
     */
    private String getToken = "";
    private String getAccount = "";
    private String getHeadStr = "";
    private int getGenderNum = 0;
    private String getNickName = "";
    private String getBirthday = "";

    public OneFragment() {
    }

    /**
     * The layout is inflated without a parent and the views are bound first, because initView and
     * InitData both use the bound views.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, null);

        login_account = (EditText)view.findViewById(R.id.login_account);
        login_code = (EditText)view.findViewById(R.id.login_code);
        button_send_code=(Button)view.findViewById(R.id.button_send_code);
        button_phone_login = (ImageButton)view.findViewById(R.id.button_phone_login);
        layout_busying = (RelativeLayout)view.findViewById(R.id.layout_busying);

        initView();
        InitData();

        return view;
    }

    public void initView(){
        // With both timeouts at 5 seconds, an unreachable server fails quickly, and onPost's
        // failure path then clears the busy overlay.
        mHttpClient.setReadTimeout(5, TimeUnit.SECONDS);//设置读取超时时间
        mHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);//设置连接超时时间

        // All four views share loginClick, which switches on the view id; taps on the two text
        // fields fall into its default case and do nothing.
        login_account.setOnClickListener(loginClick);
        login_code.setOnClickListener(loginClick);
        button_send_code.setOnClickListener(loginClick);
        button_phone_login.setOnClickListener(loginClick);
    }

    private void InitData(){
        wait_time_code = 0;
        button_send_code.setFocusable(false);
        button_send_code.setFocusableInTouchMode(false);
    }

    //------------点击事件
    private View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While a login request is in flight, every click is ignored, including send-code.
            if(busying){
                return;
            }
            switch (v.getId()){
                case R.id.button_send_code:
                    // The network check runs before the countdown check, so with no connection the
                    // toast appears even during a countdown.
                    if(!NetUtils.checkNetWork(getContext())){
                        Toast.makeText(getContext(),"无法连接网络",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(wait_time_code>0){
                        return;
                    }else{
                        String phone = login_account.getText().toString();
                        // Only empty input and input shorter than 11 characters are rejected here;
                        // any number of 11 or more characters goes on to onPostCode.
                        if(phone.length()==0){
                            Toast.makeText(getActivity(), "手机号未填写", Toast.LENGTH_SHORT).show();
                        }else if(phone.length()<11){
                            Toast.makeText(getActivity(),"手机号格式错误",Toast.LENGTH_SHORT).show();
                        }else{
                            // onPostCode only starts a thread and returns, so the countdown below
                            // begins at once, whether or not the code request later succeeds.
                            onPostCode();

                            //验证码在限制时间内不能重新获取
                            button_send_code.setText("重新发送(60)");
                            // The count is set before the timer thread starts, so a second tap
                            // made straight away already sees a non-zero value and is refused.
                            wait_time_code = 60;
                            //开启一个线程计时，并更新button上的文字
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Trace from 60: each pass sleeps one second, decrements and
                                    // posts an update, so the 59 passes show (59) down to (1) and
                                    // the loop exits at 1; the step below then sets 0, and about
                                    // 60 seconds after the tap the button shows the send-code text
                                    // again.
                                    while(wait_time_code>1){
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // If the sleep is interrupted, the exception is only
                                        // printed and the count still drops, so that second is
                                        // shortened.
                                        wait_time_code--;
                                        // The thread only posts a code; myhandler builds the label
                                        // from wait_time_code, because views must be changed on
                                        // the handler's thread.
                                        Message message_code = new Message();
                                        message_code.what = UPDATE_WAIT_TIME;
                                        myhandler.sendMessage(message_code);
                                    }
                                    //更新最后一秒按钮上的文字
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    wait_time_code = 0;
                                    Message message_code = new Message();
                                    message_code.what = UPDATE_WAIT_TIME;
                                    myhandler.sendMessage(message_code);
                                }
                            }).start();
                        }
                    }
                    // This runs after every path of this case that does not return, including the
                    // invalid-number toasts, so focus moves to the code field even when no code
                    // was sent; it is skipped while a countdown runs.
                    login_code.requestFocus();
                    break;

                case R.id.button_phone_login:
                    if(!NetUtils.checkNetWork(getContext())){
                        Toast.makeText(getContext(),"无法连接网络",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Busy is set before validation so that a second tap during the checks is
                    // ignored; the invalid-input paths then reach Set_Not_Busying below.
                    Set_Busying();
                    String phone_phone = login_account.getText().toString();
                    String code_phone = login_code.getText().toString();
                    // The login path needs exactly 11 characters and a non-empty code; if either
                    // check fails, a toast is shown and nothing is sent.
                    if(phone_phone.length()!=11){
                        Toast.makeText(getActivity(), "手机号未填写", Toast.LENGTH_SHORT).show();
                    }else if(code_phone.length()==0){
                        Toast.makeText(getActivity(), "验证码未填写", Toast.LENGTH_SHORT).show();
                    }else{
                        onPost(phone_phone, code_phone);
                        return;//请求返回后再取消忙状态
                    }
                    Set_Not_Busying();
                    break;
                default:break;
            }
        }
    };

    /**
     * A handler made with the no-arg constructor uses the looper of the thread that builds the
     * fragment, and handleMessage runs there, which is why worker threads route view changes
     * through it.
     */
    private Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_WAIT_TIME:
                    // wait_time_code is read when the message is handled, not when it was sent, so
                    // the label always shows the current count; 0 restores the send-code label.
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
                default:break;
            }
        }
    };
    /**
     * This handler handles only the login result from onPost's success path; busy is cleared
     * first, so the overlay goes away whatever the status is.
     */
    private Handler newHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case IS_LOGIN_SUCCESS:
                    Set_Not_Busying();
                    // Status 1 counts as success; any other value in the parsed reply is treated
                    // as a wrong code.
                    if(isLoginSuccess==1){
                        Toast.makeText(getActivity(),"登录成功",Toast.LENGTH_SHORT).show();
                        // Both login flags on MainActivity.instance are set, then
                        // musicFragment.instance.cardUi() runs, after the callback has already
                        // stored the card count.
                        MainActivity.instance.forLogin = true;
                        MainActivity.instance.isLogin = true;
                        Log.d(TAG, "登录成功登录成功登录成功登录成功: "+musicFragment.instance.postswipeCardNum);
                        musicFragment.instance.cardUi();

                        //---------------服务器返回的头像地址是空的，昵称是小U
                        if(getHeadStr.isEmpty() && getNickName.equals("小U")){
                            // An empty portrait together with the nickname 小U leads to this
                            // branch: MainActivity's head and nickname are blanked, the account
                            // saved is the typed number rather than getAccount, and
                            // loginActivity.instance.startActivity() is called instead of
                            // finish().
                            MainActivity.instance.user_id = getUser_id;
                            MainActivity.instance.token = getToken;
                            MainActivity.instance.genderNum = getGenderNum;
                            MainActivity.instance.account = login_account.getText().toString();
                            MainActivity.instance.headStr = "";
                            MainActivity.instance.nickName ="";

                            //先将存储好的头像，昵称置空
                            Glide.with(getContext())
                                    .load("")
                                    .dontAnimate()
                                    .error(R.mipmap.empty_img)      //设置错误图片
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        // Glide is given an empty path with skipMemoryCache and no
                                        // disk cache; whichever callback fires replaces the image
                                        // on MainActivity's login_btn, and on failure that image
                                        // is the empty_img error drawable.
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            MainActivity.instance.login_btn.setImageDrawable(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            MainActivity.instance.login_btn.setImageDrawable(errorDrawable);
                                        }
                                    });

                            //添加其它的信息到本地存储
                            MainActivity.instance.shareData(getUser_id,getToken,MainActivity.instance.account,MainActivity.instance.genderNum,
                                    MainActivity.instance.headStr,MainActivity.instance.nickName,MainActivity.instance.birthday,MainActivity.instance.BitmapStr);
                            // shareData receives the blanked head and nickname, plus
                            // MainActivity's current birthday and BitmapStr, which are passed on
                            // unchanged.
                            loginActivity.instance.startActivity();
                        }else{
                            // Here the reply's nickname, gender and portrait are copied as they
                            // are, and login_text shows the nickname at once.
                            MainActivity.instance.user_id = getUser_id;
                            MainActivity.instance.token = getToken;
                            MainActivity.instance.account = login_account.getText().toString();
                            MainActivity.instance.nickName = getNickName;
                            MainActivity.instance.genderNum = getGenderNum;
                            MainActivity.instance.headStr = getHeadStr;
                            MainActivity.instance.login_text.setText(getNickName);

                            // No request is made for an empty portrait, so login_btn keeps its
                            // previous image; only a successful load is handled here, with no
                            // failure callback.
                            if(getHeadStr.length()!=0){
                                Glide.with(MainActivity.instance)//登录页随即关闭，头像随主页面加载
                                        .load(getHeadStr)
                                        .dontAnimate()
                                        .error(R.mipmap.empty_img)      //设置错误图片
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(new SimpleTarget<GlideDrawable>() {
                                            @Override
                                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                MainActivity.instance.login_btn.setImageDrawable(resource);
                                            }
                                        });
                            }

                            // The values just copied are passed to shareData, with birthday and
                            // BitmapStr again taken from MainActivity, and then loginActivity is
                            // finished.
                            MainActivity.instance.shareData(getUser_id,getToken,MainActivity.instance.account,getGenderNum,
                                    getHeadStr,getNickName,MainActivity.instance.birthday,MainActivity.instance.BitmapStr);
                            loginActivity.instance.finish();
                        }

                        // This runs for both success branches; when the code is wrong, the slogan
                        // is left as it is.
                        MainActivity.instance.login_slogan.setVisibility(View.INVISIBLE);
                    }else{
                        Toast.makeText(getActivity(),"验证码错误",Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:break;
            }
        }
    };

    /**
     * loginClick checks the busying flag; the overlay is only its visible sign. Both methods
     * change a view, so they must run on the UI thread.
     */
    private void Set_Busying(){
        busying = true;
        layout_busying.setVisibility(View.VISIBLE);
    }

    private void Set_Not_Busying(){
        busying = false;
        layout_busying.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eventHandler_phone);
    }

    //-------------------------http网络请求---------------------------
    //--------手机+验证码登录
    public void onPost(String account,String code) {
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");//数据类型为json格式，
        // Account and code are placed between quotes exactly as typed; for example, 12345678901
        // and 1234 give {"account":"12345678901","verification_code":"1234"}.
        String jsonStr = "{\"account\":\""+account+"\",\"verification_code\":\""+code+"\"}";

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonStr);// 新建一个RequestBody,和参数！

        Log.d(TAG, "account: "+account);

        final Request request = new Request.Builder()
                .post(body)    //post
                .url("http://music-api.example/register")
                .build();

        // enqueue hands the call to OkHttp's dispatcher and returns at once, so the callbacks
        // below run on an OkHttp thread, not on this new Thread or the UI thread.
        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {    // 请求
                        @Override
                        public void onFailure(Request request, IOException exception) {
                            exception.printStackTrace();
                            // The failure handling is posted to myhandler so that it runs on that
                            // handler's thread; busy is always cleared, and isAdded guards the
                            // toast because getActivity is null once the fragment is detached.
                            myhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Set_Not_Busying();
                                    if(isAdded()){
                                        Toast.makeText(getActivity(),"无法连接网络",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        @Override  //回传的数据都在response中
                        public void onResponse(Response response) throws IOException {
                            Log.i("", "进入到response");
                            if (response.isSuccessful()) {//回调的方法执行在子线程。
                                Log.i("", "进入到response成功");
                                String responseBody = response.body().string();

                                //解析login回传的json数据（手机号验证码登录的回调）
                                UserInfo user_info = new Gson().fromJson(responseBody,UserInfo.class);
                                // Status and every profile field are written here before the
                                // message below is sent, so newHandler sees them all when it
                                // handles IS_LOGIN_SUCCESS.
                                isLoginSuccess = user_info.getStatus();
                                getUser_id = user_info.getData().getUser_id();
                                getToken = user_info.getData().getToken();
                                getAccount = user_info.getData().getAccount();
                                getGenderNum = user_info.getData().getGender();
                                getHeadStr = user_info.getData().getPortrait();
                                getNickName = user_info.getData().getNickname();
                                // The card count goes straight into both shared instances from
                                // this OkHttp thread, before newHandler logs musicFragment's copy.
                                MainActivity.instance.postswipeCardNum = user_info.getData().getCard_count();
                                musicFragment.instance.postswipeCardNum =  user_info.getData().getCard_count();
                                Log.d(TAG, "getHeadStr: "+getHeadStr);
                                Log.d(TAG, "getNickName: "+getNickName);

                                Message message_login = new Message();
                                message_login.what = IS_LOGIN_SUCCESS;
                                newHandler.sendMessage(message_login);
                            }else{
                                // A non-2xx reply closes the body and reuses onFailure with an
                                // IOException naming the code, for example "HTTP 500", so busy is
                                // cleared and the same network toast is shown.
                                response.body().close();
                                onFailure(request, new IOException("HTTP " + response.code()));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //------发送验证码
    public void onPostCode() {
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");//数据类型为json格式，
        // Only the typed account goes into the body; the method takes no arguments and reads
        // login_account itself.
        String jsonStr = "{\"account\":\""+login_account.getText().toString()+"\"}";
        Log.d(TAG, "onPostCode:"+jsonStr);

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonStr);// 新建一个RequestBody,和参数！
        FormEncodingBuilder builder = new FormEncodingBuilder();

        final Request request = new Request.Builder()
                .post(body)    //post
                .url("http://music-api.example/user/sendmsg")
                .build();

        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {    // 请求
                        // A failed code request is only logged: it never set busy and it does not
                        // reset wait_time_code, so the countdown keeps running and the user must
                        // wait for it to end before asking again.
                        @Override
                        public void onFailure(Request request, IOException exception) {
                            Log.d(TAG, "onPostCode: "+"onFailure");
                            exception.printStackTrace();
                        }
                        @Override  //回传的数据都在response中
                        public void onResponse(Response response) throws IOException {
                            Log.i("", "进入到response");
                            // A successful reply is only read and logged; nothing in it changes
                            // the fragment's state.
                            if (response.isSuccessful()) {//回调的方法执行在子线程。
                                Log.i("", "进入到response成功");
                                String responseBody = response.body().string();
                                Log.d(TAG, "onPostCode res"+responseBody);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
