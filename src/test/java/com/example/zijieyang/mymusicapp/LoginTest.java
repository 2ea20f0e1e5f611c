/*
 * Tests the login flow starting from app launch. openLogin starts MainActivity, waits until
 * musicFragment has a card showing, taps the mine panel's login text and takes the loginActivity
 * that tap starts. Tests fill fields and press buttons through AppHost.type and AppHost.click,
 * whose returned string is compared with the expected message. They clear the shadow
 * ConnectivityManager's active network to reach the offline branch, and read SMS codes and tokens
 * from AppHost.backend. They then check MainActivity.instance and the allInfo preferences. main
 * keeps the launch controller so that one test can destroy the first MainActivity and launch
 * again.
 */
package com.example.zijieyang.mymusicapp;

import static com.example.zijieyang.mymusicapp.AppHost.click;
import static com.example.zijieyang.mymusicapp.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.example.zijieyang.mymusicapp.Activity.ForUAcitivity;
import com.example.zijieyang.mymusicapp.Activity.ForUTwoActivity;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.example.zijieyang.mymusicapp.Activity.settingMesgActivity;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set by openLogin; loginSurvivesARestart uses it to take the first MainActivity through
     * pause, stop and destroy.
     */
    private ActivityController<?> main;

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /** From the app's start: the feed is up, the mine panel's "立即登录" opens loginActivity. */
    private loginActivity openLogin() throws Exception {
        main = AppHost.launch();
        // Requires the fragment to belong to the current MainActivity.instance and to have a
        // selected card, so that clicks happen only after the main screen has settled.
        AppHost.waitUntil(() -> musicFragment.instance != null && musicFragment.instance.getActivity() == MainActivity.instance
                && musicFragment.instance.flingContainer.getSelectedView() != null);
        MainActivity.instance.login_text.performClick();
        return AppHost.next(MainActivity.instance);
    }

    /** Sends a code to the phone through the app and returns the code the backend "sent". */
    private static String sendCode(loginActivity login, String phone) {
        type(login, R.id.login_account, phone);
        click(login, R.id.button_send_code);
        // The code is recorded by the backend after the app's request completes on another thread,
        // so it is polled until present for this phone.
        AppHost.waitUntil(() -> AppHost.backend.lastSmsCode(phone) != null);
        return AppHost.backend.lastSmsCode(phone);
    }

    private static void assertSignedInPanel(String nickName) {
        // A GlideDrawable in the avatar marks that the panel was refilled for the signed-in user;
        // the nickname, slogan and flag are checked only after that.
        AppHost.waitUntil(() -> MainActivity.instance.login_btn.getDrawable() instanceof GlideDrawable);
        assertEquals(nickName, MainActivity.instance.login_text.getText().toString());
        assertEquals(View.INVISIBLE, MainActivity.instance.login_slogan.getVisibility());
        assertTrue(MainActivity.instance.isLogin);
    }

    private static SharedPreferences allInfo() {
        // Reads the same allInfo preferences file the app saves login and profile data to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("allInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void getCodeChecksThePhoneThenCountsDown() throws Exception {
        loginActivity login = openLogin();
        TextView send = login.findViewById(R.id.button_send_code);
        // With an empty field, click returns the missing-number message; a seven-digit number then
        // gets the format message.
        assertEquals("手机号未填写", click(login, R.id.button_send_code));
        type(login, R.id.login_account, "1380000");
        assertEquals("手机号格式错误", click(login, R.id.button_send_code));
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app report no connection, and the button keeps its label
        // because no countdown starts; the original info is restored afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(login, R.id.login_account, "13900000009");
        assertEquals("无法连接网络", click(login, R.id.button_send_code));
        assertEquals("发送验证码", send.getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The backend issues a four-digit code, and the button then shows a 60 s countdown;
        // waitUntil lets time pass until the first tick to 59.
        assertEquals(4, sendCode(login, "13900000009").length());
        assertEquals("重新发送(60)", send.getText().toString());
        AppHost.waitUntil(() -> send.getText().toString().equals("重新发送(59)"));
    }

    @Test
    public void existingUserLogsInWithTheCode() throws Exception {
        loginActivity login = openLogin();
        String code = sendCode(login, "13800000001");
        assertEquals("验证码未填写", click(login, R.id.button_phone_login));
        // Picks whichever of 0000 or 1111 differs from the real code, so the attempt is always
        // wrong.
        type(login, R.id.login_code, code.equals("0000") ? "1111" : "0000");
        click(login, R.id.button_phone_login);
        AppHost.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // 错误的验证码不作废已发的验证码
        type(login, R.id.login_code, code);
        click(login, R.id.button_phone_login);
        // On success loginActivity finishes, and waiting on isFinishing orders the toast and panel
        // checks after it.
        AppHost.waitUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertSignedInPanel("阿楠");
        // The token held by MainActivity must match the one the backend issued for this phone.
        assertEquals(AppHost.backend.tokenOf("13800000001"), MainActivity.instance.token);
    }

    @Test
    public void newUserGoesOnToSetTheProfileAndTheMainScreenShowsIt() throws Exception {
        loginActivity login = openLogin();
        type(login, R.id.login_code, sendCode(login, "13900000009"));
        click(login, R.id.button_phone_login);
        AppHost.waitUntil(login::isFinishing);
        // A phone with no account is sent on to settingMesgActivity, and the token is already
        // saved in allInfo before any profile is set.
        settingMesgActivity setting = AppHost.next(login);
        assertEquals(AppHost.backend.tokenOf("13900000009"), allInfo().getString("token", ""));

        assertEquals("昵称未填写", click(setting, R.id.save_btn));
        type(setting, R.id.nickname_edit, "新来的");
        setting.findViewById(R.id.gender_female).performClick();
        click(setting, R.id.birthday_text);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the 4 passed here is saved as month 05 in the
        // birthday string.
        dialog.updateDate(1999, 4, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping the portrait starts an ACTION_PICK for result. The test registers a 40 by 40 PNG
        // at a content Uri and returns that Uri as the picked photo.
        click(setting, R.id.portrait_img);
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(setting.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        setting.findViewById(R.id.save_btn).performClick();
        AppHost.waitUntil(setting::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertSignedInPanel("新来的");
        assertEquals("新来的", allInfo().getString("nickName", ""));
        // Choosing gender_female is stored as 2, and headStr holds the portrait's address on the
        // backend's media path after upload.
        assertEquals(2, allInfo().getInt("gender", 0));
        assertEquals("1999-05-20", allInfo().getString("birthday", ""));
        assertTrue(allInfo().getString("headStr", "").startsWith("http://api.example/media/portrait/"));
    }

    @Test
    public void passwordLoginOnTheSecondTabRefusesAWrongPassword() throws Exception {
        loginActivity login = openLogin();
        // The second tab moves the pager to item 1 and turns its label opaque white.
        login.login_item_two.performClick();
        assertEquals(1, login.viewPager_login.getCurrentItem());
        assertEquals(0xffffffff, login.login_item_two.getCurrentTextColor());
        type(login, R.id.password_account, "13800000001");
        type(login, R.id.password_text, "abc1234");
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no network, the password button is refused before any request; restoring the
        // network lets the wrong password reach the backend.
        assertEquals("无法连接网络", click(login, R.id.button_password_login));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(login, R.id.button_password_login);
        AppHost.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password leaves MainActivity logged out.
        assertFalse(MainActivity.instance.isLogin);

        type(login, R.id.password_text, "abc12345");
        click(login, R.id.button_password_login);
        AppHost.waitUntil(login::isFinishing);
        assertSignedInPanel("阿楠");
        // The birthday comes from the account data returned by the password login.
        assertEquals("1998-04-12", MainActivity.instance.birthday);
    }

    @Test
    public void agreementAndPrivacyPagesOpenFromTheLoginScreen() throws Exception {
        loginActivity login = openLogin();
        // userForce and userSecret each start a text page; the test checks that each holds its
        // expected wording.
        login.findViewById(R.id.userForce).performClick();
        ForUAcitivity agreement = AppHost.next(login);
        assertTrue(((TextView) agreement.findViewById(R.id.foru_text)).getText().toString().contains("本协议"));
        login.findViewById(R.id.userSecret).performClick();
        ForUTwoActivity privacy = AppHost.next(login);
        assertTrue(((TextView) privacy.findViewById(R.id.foru_text)).getText().toString().contains("隐私"));
    }

    @Test
    public void loginSurvivesARestart() throws Exception {
        loginActivity login = openLogin();
        login.login_item_two.performClick();
        type(login, R.id.password_account, "13800000001");
        type(login, R.id.password_text, "abc12345");
        click(login, R.id.button_password_login);
        AppHost.waitUntil(login::isFinishing);
        // The first MainActivity is fully destroyed, so the new launch must rebuild user_id, token
        // and account from saved login data.
        main.pause().stop().destroy();

        AppHost.launch();
        assertSignedInPanel("阿楠");
        assertEquals(1, MainActivity.instance.user_id);
        assertEquals(AppHost.backend.tokenOf("13800000001"), MainActivity.instance.token);
        assertEquals("13800000001", MainActivity.instance.account);
    }
}
