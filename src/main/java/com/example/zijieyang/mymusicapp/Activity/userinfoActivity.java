/*
 * Profile edit screen that reuses the setup screen's views, picker and save logic; once the
 * parent's onCreate has found the views, it fills them from MainActivity's current profile.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.R;

//个人资料页面：显示当前的昵称、头像、性别和生日，修改后同设置信息页面一样保存
public class userinfoActivity extends settingMesgActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity main = MainActivity.instance;
        nickname_edit.setText(main.nickName);
        // 1 checks male, any other nonzero value checks female, and 0 leaves both unchecked, so
        // saving then sends 0.
        if (main.genderNum == 1) {
            gender_group.check(R.id.gender_male);
        } else if (main.genderNum != 0) {
            gender_group.check(R.id.gender_female);
        }
        birthday = main.birthday;
        if (!birthday.isEmpty()) {
            birthday_text.setText(birthday);
        }
        if (!main.headStr.isEmpty()) {
            Glide.with(this).load(main.headStr).dontAnimate().error(R.mipmap.empty_img).into(portrait_img);
        }
    }
}
