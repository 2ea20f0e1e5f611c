/*
 * Robolectric tests of the settings area: profile, account and logout, password change, feedback,
 * the update check and the agreement pages. openSettings launches the app, waits until the feed
 * fragment belongs to the current MainActivity.instance and has a card, and then taps
 * setting_text. row taps an entry of the settings list and returns the screen it started. Actions
 * go through AppHost's click, type and text helpers, toasts that follow a backend request are
 * polled, and the backend's records are read back to confirm what the app sent. Going offline here
 * means setting the active NetworkInfo to null, with no broadcast.
 */
package com.example.zijieyang.mymusicapp;

import static com.example.zijieyang.mymusicapp.AppHost.click;
import static com.example.zijieyang.mymusicapp.AppHost.text;
import static com.example.zijieyang.mymusicapp.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.example.zijieyang.mymusicapp.Activity.BackProblemActivity;
import com.example.zijieyang.mymusicapp.Activity.ForUAcitivity;
import com.example.zijieyang.mymusicapp.Activity.ForUTwoActivity;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.aboutActivity;
import com.example.zijieyang.mymusicapp.Activity.accountActivity;
import com.example.zijieyang.mymusicapp.Activity.editPasswordActivity;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.example.zijieyang.mymusicapp.Activity.settingActivity;
import com.example.zijieyang.mymusicapp.Activity.userinfoActivity;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /** From the app's start: the feed is up, the mine panel's setting_text opens settingActivity. */
    private static settingActivity openSettings() throws Exception {
        AppHost.launch();
        // The fragment must belong to the current MainActivity.instance. When openSettings runs a
        // second time in one test, a fragment from the earlier launch then cannot satisfy the
        // wait.
        AppHost.waitUntil(() -> musicFragment.instance != null && musicFragment.instance.getActivity() == MainActivity.instance
                && musicFragment.instance.flingContainer.getSelectedView() != null);
        MainActivity.instance.findViewById(R.id.setting_text).performClick();
        return AppHost.next(MainActivity.instance);
    }

    /** Taps settings row {@code position} and returns the screen it opened. */
    private static <T extends Activity> T row(settingActivity settings, int position) throws Exception {
        RecyclerView rows = settings.findViewById(R.id.recyclerView_setting);
        // findViewHolderForAdapterPosition is null until the list has bound that row, so the wait
        // also covers the list's first layout.
        AppHost.waitUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return AppHost.next(settings);
    }

    private static void waitForToast(String text) {
        AppHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void passwordLogin(loginActivity login, String password) {
        // login_item_two is tapped before the phone number and password are typed into the
        // password-login fields.
        login.login_item_two.performClick();
        type(login, R.id.password_account, "13800000001");
        type(login, R.id.password_text, password);
        click(login, R.id.button_password_login);
    }

    /** Taps log_out_btn and answers the "确定退出登录？" dialog. */
    private static void logOut(accountActivity account, boolean confirm) {
        click(account, R.id.log_out_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(confirm ? R.id.positive_btn : R.id.negative_btn).performClick();
        // Draining the Looper runs what the dialog's button posted, before the dialog is checked
        // as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static void setOnline(Activity activity, NetworkInfo network) {
        // Passing null leaves the activity with no active network. Nothing is broadcast, so only
        // later queries see it.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    private static aboutActivity openAbout() throws Exception {
        settingActivity settings = openSettings();
        settings.findViewById(R.id.about_layout).performClick();
        return AppHost.next(settings);
    }

    @Test
    public void profileShowsAndChangesTheSignedInUserAndSendsAGuestToLogin() throws Exception {
        settingActivity settings = openSettings();
        // With nobody signed in, row 0 opens the login screen. After the login, the same row opens
        // the profile.
        loginActivity login = row(settings, 0);
        passwordLogin(login, "abc12345");
        AppHost.waitUntil(login::isFinishing);

        userinfoActivity profile = row(settings, 0);
        assertEquals("阿楠", text(profile, R.id.nickname_edit));
        assertEquals(R.id.gender_female, ((RadioGroup) profile.findViewById(R.id.gender_group)).getCheckedRadioButtonId());
        assertEquals("1998-04-12", text(profile, R.id.birthday_text));
        // 头像：Glide 从后端取阿楠的头像（放进 portrait_img 的请求完成）
        AppHost.waitUntil(() -> ((Request) profile.findViewById(R.id.portrait_img).getTag()).isComplete());

        type(profile, R.id.nickname_edit, "阿楠楠");
        profile.findViewById(R.id.gender_male).performClick();
        click(profile, R.id.save_btn);
        AppHost.waitUntil(profile::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("阿楠楠", MainActivity.instance.login_text.getText().toString());
        // 保存的是后端回复的资料：改了昵称和性别，生日和头像不变
        assertEquals(1, MainActivity.instance.genderNum);
        assertEquals("1998-04-12", MainActivity.instance.birthday);
        assertEquals("http://api.example/media/portrait/1.png", MainActivity.instance.headStr);
        // The new nickname also reaches the allInfo preferences; the empty string is only the
        // default for a missing key.
        assertEquals("阿楠楠", RuntimeEnvironment.getApplication().getSharedPreferences("allInfo", Context.MODE_PRIVATE)
                .getString("nickName", ""));

        // 小北 signed in by code earlier (its reply has no birthday), so the app holds none: a save keeps the stored one
        AppHost.signIn(2, "seedtoken0002", "13800000002", "小北");
        // With birthday removed from allInfo, the profile shows its placeholder. The birthday
        // found after saving must therefore come from the backend's reply.
        RuntimeEnvironment.getApplication().getSharedPreferences("allInfo", Context.MODE_PRIVATE).edit().remove("birthday").commit();
        userinfoActivity other = row(openSettings(), 0);
        assertEquals("选择生日", text(other, R.id.birthday_text));
        type(other, R.id.nickname_edit, "北风");
        click(other, R.id.save_btn);
        AppHost.waitUntil(other::isFinishing);
        assertEquals("1995-09-30", MainActivity.instance.birthday);
    }

    @Test
    public void accountShowsThePhoneAndLogsOutAfterConfirming() throws Exception {
        AppHost.signInFirstUser();
        // A language pick is stored in pickInfo first, so the logout can be seen to empty that
        // file too.
        RuntimeEnvironment.getApplication().getSharedPreferences("pickInfo", Context.MODE_PRIVATE).edit()
                .putStringSet("language", Collections.singleton("国语")).commit();
        settingActivity settings = openSettings();
        accountActivity account = row(settings, 1);
        assertEquals("13800000001", text(account, R.id.phone_num));

        NetworkInfo network = ((ConnectivityManager) account.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, the logout button yields the offline toast text compared with
        // click's result. The saved NetworkInfo then restores the connection.
        setOnline(account, null);
        assertEquals("无法连接网络", click(account, R.id.log_out_btn));
        setOnline(account, network);
        // Declining keeps the user signed in and the account screen open.
        logOut(account, false);
        assertTrue(MainActivity.instance.isLogin);
        assertFalse(account.isFinishing());

        logOut(account, true);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        // Confirming finishes both the account and settings screens and resets the main screen's
        // login header, icon and slogan.
        assertTrue(account.isFinishing() && settings.isFinishing());
        assertFalse(MainActivity.instance.isLogin);
        assertEquals("立即登录", MainActivity.instance.login_text.getText().toString());
        assertEquals(R.mipmap.icon_user_login_large, shadowOf(MainActivity.instance.login_btn.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, MainActivity.instance.login_slogan.getVisibility());
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences("allInfo", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("pickInfo", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void newPasswordIsSetWithACodeAndThenLogsIn() throws Exception {
        AppHost.signInFirstUser();
        settingActivity settings = openSettings();
        accountActivity account = row(settings, 1);
        account.findViewById(R.id.btn_edit_password).performClick();
        editPasswordActivity edit = AppHost.next(account);
        assertEquals("13800000001", text(edit, R.id.login_account));
        click(edit, R.id.button_send_code);
        // The code the backend recorded for that phone is polled, because sending it is a request.
        AppHost.waitUntil(() -> AppHost.backend.lastSmsCode("13800000001") != null);
        type(edit, R.id.login_code, AppHost.backend.lastSmsCode("13800000001"));
        type(edit, R.id.login_password, "newpass2024");
        click(edit, R.id.ok_btn);
        AppHost.waitUntil(edit::isFinishing);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());

        // The account screen is still open beneath the password screen, so the logout runs from
        // there.
        logOut(account, true);
        MainActivity.instance.login_text.performClick();
        loginActivity login = AppHost.next(MainActivity.instance);
        passwordLogin(login, "abc12345");
        // The old password is now refused, and the new one then logs in.
        waitForToast("账号或密码错误");
        type(login, R.id.password_text, "newpass2024");
        click(login, R.id.button_password_login);
        AppHost.waitUntil(login::isFinishing);
        assertTrue(MainActivity.instance.isLogin);
        assertEquals("阿楠", MainActivity.instance.login_text.getText().toString());
    }

    @Test
    public void passwordChangeChecksTheInputAndTheCode() throws Exception {
        AppHost.signInFirstUser();
        accountActivity account = row(openSettings(), 1);
        account.findViewById(R.id.btn_edit_password).performClick();
        editPasswordActivity edit = AppHost.next(account);

        NetworkInfo network = ((ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(edit, null);
        // Offline, both send-code and OK are refused before any field is checked.
        assertEquals("无法连接网络", click(edit, R.id.button_send_code));
        assertEquals("无法连接网络", click(edit, R.id.ok_btn));
        setOnline(edit, network);

        // The checks run in order: code present, password present, then the rule. abc1234 fails
        // the rule with 7 characters, and abc_12345 fails it with its underscore.
        assertEquals("验证码未填写", click(edit, R.id.ok_btn));
        type(edit, R.id.login_code, "0000");
        assertEquals("用户密码未填写", click(edit, R.id.ok_btn));
        type(edit, R.id.login_password, "abc1234");
        assertEquals("密码至少为8位，并包含数字和字母", click(edit, R.id.ok_btn));
        type(edit, R.id.login_password, "abc_12345");
        assertEquals("密码至少为8位，并包含数字和字母", click(edit, R.id.ok_btn));
        // 逐字输入时空格和表情被输入过滤器去掉
        EditText password = edit.findViewById(R.id.login_password);
        password.setText("");
        // Appending piece by piece runs the input filter on each insert. The space and U+2600 are
        // dropped, which leaves abc1234.
        for (String key : new String[]{"abc", " ", "1234", "\u2600"}) {
            password.append(key);
        }
        assertEquals("abc1234", text(edit, R.id.login_password));

        click(edit, R.id.button_send_code);
        AppHost.waitUntil(() -> AppHost.backend.lastSmsCode("13800000001") != null);
        String code = AppHost.backend.lastSmsCode("13800000001");
        // The typed code always differs from the one sent: 1111 if the backend sent 0000,
        // otherwise 0000.
        type(edit, R.id.login_code, code.equals("0000") ? "1111" : "0000");
        type(edit, R.id.login_password, "newpass2024");
        click(edit, R.id.ok_btn);
        waitForToast("验证码错误");
        assertFalse(edit.isFinishing());
    }

    @Test
    public void feedbackReachesTheBackend() throws Exception {
        BackProblemActivity feedback = row(openSettings(), 2);
        // An empty submission is refused on the screen, and the backend records no feedback.
        assertEquals("反馈内容未填写", click(feedback, R.id.submit_btn));
        assertEquals(0, AppHost.backend.feedbackCount());
        type(feedback, R.id.suggest_edit, "希望能按歌手筛选卡片");
        click(feedback, R.id.submit_btn);
        AppHost.waitUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppHost.backend.feedbackCount());
    }

    @Test
    public void aboutChecksForUpdatesAndRefusesADownloadThatIsNotThisAppsBuild() throws Exception {
        // Mounted external storage gives the download somewhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        aboutActivity about = openAbout();
        assertEquals("V1.0", text(about, R.id.version_name));
        // Install permission is off, so the later download ends at the permission request.
        shadowOf(about.getPackageManager()).setCanRequestPackageInstalls(false);
        about.findViewById(R.id.btn_update).performClick();
        // With no newer version published, the check answers with a toast only.
        waitForToast("已是最新版本");

        // Once version 2 is published, the next check shows the update dialog.
        AppHost.backend.setLatestVersion(2, "http://api.example/media/app/forU-2.apk");
        about.findViewById(R.id.btn_update).performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.button_confirm).performClick();
        assertFalse(update.isShowing());
        // Confirming closes the update dialog, and the newest dialog is the download's
        // ProgressDialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        waitForToast("需要开启“允许安装未知应用”的权限");
        // The download ran to the end, with progress equal to a positive max.
        assertTrue(progress.getMax() > 0);
        assertEquals(progress.getMax(), progress.getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "downloadforu.apk");
        assertTrue(apk.isFile());
        Intent settings = shadowOf(about).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Returning from the unknown-sources settings with RESULT_OK gives the failure toast. The
        // file is deleted and no install screen is started.
        shadowOf(about).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        assertNull("no install started", shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void updateCanBeDeclinedAndWithTheInstallPermissionTheDownloadIsRefusedAtOnce() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        aboutActivity about = openAbout();
        AppHost.backend.setLatestVersion(2, "http://api.example/media/app/forU-2.apk");
        about.findViewById(R.id.btn_update).performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.button_cancel).performClick();
        assertFalse(update.isShowing());
        // The latest dialog is still the declined one, so no download dialog followed it.
        assertEquals(update, ShadowDialog.getLatestDialog());

        // With the permission already granted, the confirmed download fails at once, with the file
        // absent and nothing started.
        shadowOf(about.getPackageManager()).setCanRequestPackageInstalls(true);
        about.findViewById(R.id.btn_update).performClick();
        // A dialog other than the declined one marks the answer to the second check.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != update);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        waitForToast("下载失败");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "downloadforu.apk").exists());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void agreementPagesOpenFromAbout() throws Exception {
        aboutActivity about = openAbout();
        about.findViewById(R.id.userForce).performClick();
        ForUAcitivity agreement = AppHost.next(about);
        // The agreement and privacy pages are told apart by a word each page's text contains.
        assertTrue(text(agreement, R.id.foru_text).contains("本协议"));
        about.findViewById(R.id.userSecret).performClick();
        ForUTwoActivity privacy = AppHost.next(about);
        assertTrue(text(privacy, R.id.foru_text).contains("隐私"));
    }
}
