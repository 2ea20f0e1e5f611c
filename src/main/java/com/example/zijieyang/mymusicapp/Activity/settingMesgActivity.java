/*
 * Profile setup screen that collects a nickname, gender, birthday and optional avatar and saves
 * them to the server. The avatar is picked from the gallery, shrunk and kept as a Base64 string,
 * and the birthday comes from a date dialog. Save posts everything as JSON. The parsed reply
 * travels through setInfoHandler to the main thread, which copies the accepted profile into
 * MainActivity, refreshes its header views, hands all fields to shareData and closes the screen.
 * Views and birthday are protected so a subclass can prefill them.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Bean.SettingCallBackInfo;
import com.example.zijieyang.mymusicapp.CircleImageView;
import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import nsu.edu.com.library.SwipeBackActivity;

//设置信息页面：新用户首次登录后设置昵称、性别、生日和头像
public class settingMesgActivity extends SwipeBackActivity {

    private String TAG = "settingMesgActivity";
    /**
     * Request code for the gallery pick; onActivityResult ignores results that do not carry it.
     */
    private final int PICK_PORTRAIT = 1;

    private LinearLayout aaContent; //沉浸通知状态栏
    protected CircleImageView portrait_img;//头像
    protected EditText nickname_edit;//昵称
    protected RadioGroup gender_group;//性别
    protected TextView birthday_text;//生日

    /**
     * Empty until a date is chosen or a subclass prefills it; while empty, the field is left out
     * of the request.
     */
    protected String birthday = "";
    /**
     * Sent as portrait even while empty.
     */
    private String bitmapStr = "";//头像图片的base64，未选时为空

    private OkHttpClient mHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_mesg);

        aaContent = (LinearLayout) findViewById(R.id.aa_content);
        portrait_img = (CircleImageView) findViewById(R.id.portrait_img);
        nickname_edit = (EditText) findViewById(R.id.nickname_edit);
        gender_group = (RadioGroup) findViewById(R.id.gender_group);
        birthday_text = (TextView) findViewById(R.id.birthday_text);

        //设置沉浸式通知状态
        NewScreenUtils.initSystemBar(aaContent);

        // Listeners are attached only after every view is looked up, because the shared click
        // handler reads nickname_edit, birthday_text and gender_group.
        portrait_img.setOnClickListener(click);
        birthday_text.setOnClickListener(click);
        findViewById(R.id.save_btn).setOnClickListener(click);
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.portrait_img://从相册选头像
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PORTRAIT);
                    break;
                case R.id.birthday_text:
                    new DatePickerDialog(settingMesgActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Dialog months are zero-based, so 1 is added; %02d pads to two
                            // digits, e.g. month index 2 and day 7 give -03-07 after the year.
                            birthday = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth);
                            birthday_text.setText(birthday);
                        }
                    }, 2000, 0, 1).show();
                    break;
                case R.id.save_btn:
                    // trim makes a nickname of only spaces count as empty, so no request is sent
                    // for it.
                    String nickname = nickname_edit.getText().toString().trim();
                    if (nickname.isEmpty()) {
                        Toast.makeText(settingMesgActivity.this, "昵称未填写", Toast.LENGTH_SHORT).show();
                    } else {
                        onPostInfo(nickname);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //选好的头像缩成200x200，转成base64上传
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a different request code leaves the current avatar and bitmapStr
        // unchanged.
        if (requestCode == PICK_PORTRAIT && resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                // Both sides are forced to 200, so a non-square photo is stretched, not cropped.
                bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // NO_WRAP keeps the Base64 free of line breaks, so it fits as one JSON string
                // value.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                bitmapStr = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                portrait_img.setImageBitmap(bitmap);
            } catch (Exception e) {
                // A read or decode error is only printed; bitmapStr keeps its previous value.
                e.printStackTrace();
            }
        }
    }

    //设置结果：更新"我的"面板并保存到本地
    private Handler setInfoHandler = new Handler() {
        // The handler is created with the activity on the main thread, so handleMessage may update
        // views; msg.obj is the parsed SettingCallBackInfo sent by onPostInfo.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SettingCallBackInfo info = (SettingCallBackInfo) msg.obj;
            // Only status 1 counts as success; on anything else the screen stays open so the user
            // can save again.
            if (info.getStatus() != 1) {
                Toast.makeText(settingMesgActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                return;
            }
            MainActivity main = MainActivity.instance;
            main.nickName = info.getData().getNickname();
            main.genderNum = info.getData().getGender();
            main.birthday = info.getData().getBirthday();
            // headStr takes the server's portrait, while BitmapStr takes the local Base64, which
            // is empty when no new photo was picked.
            main.headStr = info.getData().getPortrait();
            main.BitmapStr = bitmapStr;
            main.login_text.setText(main.nickName);
            // Skipped when the server returns an empty portrait, leaving the main screen's current
            // image.
            if (!main.headStr.isEmpty()) {
                Glide.with(main).load(main.headStr).dontAnimate().error(R.mipmap.empty_img).into(main.login_btn);
            }
            // Runs after MainActivity's fields are updated, so shareData receives the new profile
            // together with the unchanged user_id, token and account.
            main.shareData(main.user_id, main.token, main.account, main.genderNum, main.headStr, main.nickName, main.birthday, main.BitmapStr);
            Toast.makeText(settingMesgActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    //-------------------------http网络请求---------------------------
    public void onPostInfo(String nickname) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String localTime = formatter.format(new Date());
        // Gender codes: 0 when neither button is checked, 1 male, 2 female.
        int genderNum = 0;//保密
        if (gender_group.getCheckedRadioButtonId() == R.id.gender_male) {
            genderNum = 1;
        } else if (gender_group.getCheckedRadioButtonId() == R.id.gender_female) {
            genderNum = 2;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", MainActivity.instance.user_id);
        jsonObject.addProperty("time", localTime);
        // Built the same way as in the filter request: the md5 helper over the time followed by
        // the token, lowercased; the token itself is not sent.
        jsonObject.addProperty("key", MainActivity.md5(localTime + MainActivity.instance.token).toLowerCase());
        jsonObject.addProperty("nickname", nickname);
        jsonObject.addProperty("gender", genderNum);
        if (!birthday.isEmpty()) jsonObject.addProperty("birthday", birthday);//没选过生日就不发，免得抹掉已存的
        // Sent even when empty, meaning no photo was picked.
        jsonObject.addProperty("portrait", bitmapStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Request request = new Request.Builder()
                .post(body)
                .url("http://api.example/user/setinfo")
                .build();

        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                // A failure is only printed; the user sees no toast and the screen stays open.
                exception.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-2xx reply is dropped silently, so the handler only receives bodies from
                // successful responses.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.d(TAG, "setinfo res:" + responseBody);
                    Message message = new Message();
                    // Parsing runs here on the worker thread; only the finished object is passed
                    // to the main-thread handler.
                    message.obj = new Gson().fromJson(responseBody, SettingCallBackInfo.class);
                    setInfoHandler.sendMessage(message);
                }
            }
        });
    }
}
