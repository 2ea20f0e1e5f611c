/*
 * Signs a user in with account and password. A tap on the login button checks the network, then
 * onPost sends both fields as JSON to the login endpoint through OkHttp, whose callback runs on a
 * background thread. A successful HTTP reply is parsed into PassWordInfo and posted to
 * loginHandler, which runs on the Looper of the thread that built the fragment, so all UI work
 * happens there. On status 1 the handler copies the user data into MainActivity.instance and
 * musicFragment.instance, saves it through shareData and finishes loginActivity.instance, so those
 * static instances must exist when the reply arrives.
 */
package com.example.zijieyang.mymusicapp.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.NetUtils;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.example.zijieyang.mymusicapp.Bean.PassWordInfo;
import com.example.zijieyang.mymusicapp.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

//账号+密码登录
public class TwoFragment extends Fragment {
    private String TAG = "TwoFragment";
    private EditText password_account;
    private EditText password_text;
    private ImageButton button_password_login;

    //--------网络请求库okHttp
    private OkHttpClient mHttpClient = new OkHttpClient();

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public TwoFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout parameters from XML are not applied.
        View view = inflater.inflate(R.layout.fragment_two, null);

        password_account = (EditText) view.findViewById(R.id.password_account);
        password_text = (EditText) view.findViewById(R.id.password_text);
        button_password_login = (ImageButton) view.findViewById(R.id.button_password_login);

        // Each onCreateView sets these again on the same shared client; a connect or read slower
        // than 5 s ends in onFailure, which only prints the stack trace.
        mHttpClient.setReadTimeout(5, TimeUnit.SECONDS);//设置读取超时时间
        mHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);//设置连接超时时间

        button_password_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, only a toast is shown and no request is built.
                if (!NetUtils.checkNetWork(getContext())) {
                    Toast.makeText(getContext(), "无法连接网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both texts are sent exactly as typed, empty ones included.
                onPost(password_account.getText().toString(), password_text.getText().toString());
            }
        });
        return view;
    }

    //登录结果：与验证码登录相同，保存登录信息并更新"我的"面板
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onResponse is the only sender to this handler, and it always puts a PassWordInfo in
            // obj.
            PassWordInfo passWordInfo = (PassWordInfo) msg.obj;
            // Any status other than 1 counts as a wrong account or password and leaves all login
            // state unchanged.
            if (passWordInfo.getStatus() != 1) {
                Toast.makeText(getActivity(), "账号或密码错误", Toast.LENGTH_SHORT).show();
                return;
            }
            PassWordInfo.Data data = passWordInfo.getData();
            Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
            MainActivity.instance.forLogin = true;
            MainActivity.instance.isLogin = true;
            // The card count is stored in both places before cardUi runs, so the redraw sees the
            // new value.
            MainActivity.instance.postswipeCardNum = data.getCard_count();
            musicFragment.instance.postswipeCardNum = data.getCard_count();
            musicFragment.instance.cardUi();

            MainActivity.instance.user_id = data.getUser_id();
            MainActivity.instance.token = data.getToken();
            MainActivity.instance.account = data.getAccount();
            MainActivity.instance.nickName = data.getNickname();
            MainActivity.instance.genderNum = data.getGender();
            MainActivity.instance.headStr = data.getPortrait();
            MainActivity.instance.birthday = data.getBirthday();
            MainActivity.instance.login_text.setText(data.getNickname());
            // Glide is asked only for a non-empty portrait URL; otherwise the login button keeps
            // its current image, and a failed load shows empty_img.
            if (!data.getPortrait().isEmpty()) {
                Glide.with(MainActivity.instance).load(data.getPortrait()).dontAnimate()
                        .error(R.mipmap.empty_img).into(MainActivity.instance.login_btn);
            }
            // The same values, plus MainActivity's current BitmapStr, go to shareData once the
            // in-memory fields are set.
            MainActivity.instance.shareData(data.getUser_id(), data.getToken(), data.getAccount(), data.getGender(),
                    data.getPortrait(), data.getNickname(), data.getBirthday(), MainActivity.instance.BitmapStr);
            MainActivity.instance.login_slogan.setVisibility(View.INVISIBLE);
            // The login screen closes last, after MainActivity has been updated.
            loginActivity.instance.finish();
        }
    };

    //-------------------------http网络请求---------------------------
    public void onPost(String account, String password) {
        // For account "a" and password "b", the body is {"account":"a","password":"b"}; JsonObject
        // escapes quotes and other special characters in the input.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("account", account);
        jsonObject.addProperty("password", password);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Request request = new Request.Builder()
                .post(body)
                .url("http://music-api.example/login")
                .build();

        // enqueue returns at once; the callbacks below run on an OkHttp worker thread, which is
        // why the result goes through loginHandler instead of touching views here.
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                exception.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // isSuccessful covers codes 200 to 299; any other reply is dropped, so the handler
                // never runs for it.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.d(TAG, "login res:" + responseBody);
                    Message message = new Message();
                    // Parsing happens here on the network thread, so the handler receives a ready
                    // object.
                    message.obj = new Gson().fromJson(responseBody, PassWordInfo.class);
                    loginHandler.sendMessage(message);
                }
            }
        });
    }
}
