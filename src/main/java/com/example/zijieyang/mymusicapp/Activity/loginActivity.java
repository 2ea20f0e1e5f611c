/*
 * Hosts the login screen as two swipeable fragment pages, OneFragment and TwoFragment, with a tab
 * label for each. Tapping a label moves the ViewPager, and a swipe is reported back through
 * MyPagerChangeListener. Both paths apply the same pair of text colours, so the selected label
 * ends up opaque. Other taps open the two agreement screens or close this screen. startActivity()
 * without arguments swaps this screen for settingMesgActivity, and the static instance field
 * points at the live screen until onDestroy clears it.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Adapter.TabFragmentPagerAdapter;
import com.example.zijieyang.mymusicapp.Fragment.OneFragment;
import com.example.zijieyang.mymusicapp.Fragment.TwoFragment;
import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;

import java.util.ArrayList;
import java.util.List;

import nsu.edu.com.library.SwipeBackActivity;

//登入页面
public class loginActivity extends SwipeBackActivity {

    private String TAG = "loginActivity";
    /**
     * Static handle to the running screen; it is null before onCreate and after onDestroy.
     */
    public  static  loginActivity instance;
    public TextView login_item_one;
    public TextView login_item_two;
    public ViewPager viewPager_login;

    private TabFragmentPagerAdapter adapter;
    private List<Fragment> list;

    private ImageButton back_btn;//返回按钮

    private TextView userForce;
    private TextView userSecret;

    private LinearLayout andorid_layout;//android LinearLayout

    private  LinearLayout aaContent; //沉浸通知状态栏



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //竖屏锁定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        instance = this;

        initView();

        aaContent = (LinearLayout) findViewById(R.id.aa_content);
        //设置沉浸式通知状态
        NewScreenUtils.initSystemBar(aaContent);

        login_item_one.setOnClickListener(onClick);
        login_item_two.setOnClickListener(onClick);
        back_btn.setOnClickListener(onClick);

        // Swipes update the tab colours through this listener, while taps set them directly in
        // onClick.
        viewPager_login.addOnPageChangeListener(new MyPagerChangeListener());//监听ViewPager滑动页面


        // The order of this list fixes the page indexes used by setCurrentItem and onPageSelected:
        // 0 is OneFragment and 1 is TwoFragment.
        list = new ArrayList<Fragment>();
        list.add(new OneFragment());
        list.add(new TwoFragment());

        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        viewPager_login.setAdapter(adapter);
        viewPager_login.setCurrentItem(0);



    }//end onCreate

    public void initView(){
        login_item_one = (TextView) findViewById(R.id.login_item_one);
        login_item_two = (TextView) findViewById(R.id.login_item_two);
        viewPager_login = (ViewPager) findViewById(R.id.viewPager_login);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        userForce = (TextView) findViewById(R.id.userForce);
        userSecret = (TextView) findViewById(R.id.userSecret);
        andorid_layout = (LinearLayout) findViewById(R.id.andorid_layout);

        userForce.setOnClickListener(onClick);
        userSecret.setOnClickListener(onClick);

    }

    /**
     * 点击切换页面或跳转到协议页面
     */
    private View.OnClickListener onClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.login_item_one:
                    viewPager_login.setCurrentItem(0);
                    // 0xffffffff is opaque white. 0x80ffffff has an alpha of 0x80, which is 128 of
                    // 255 or about 50% opacity, and marks the unselected tab.
                    login_item_one.setTextColor(0xffffffff);//alpha:透明度 00：透明   ff：不透明
                    login_item_two.setTextColor(0x80ffffff);

                    break;
                case R.id.login_item_two:
                    viewPager_login.setCurrentItem(1);
                    login_item_one.setTextColor(0x80ffffff);
                    login_item_two.setTextColor(0xffffffff);

                    break;
                case R.id.back_btn:
                    finish();
                    break;

                case R.id.userSecret://隐私协议
                    Intent intent_four = new Intent(loginActivity.this, ForUTwoActivity.class);
                    startActivity(intent_four);
                    break;


                case R.id.userForce://软件协议
                    Intent intent_two = new Intent(loginActivity.this, ForUAcitivity.class);
                    startActivity(intent_two);
                    break;

                default:
                    break;
            }

        }
    };


    //跳转到设置信息页面
    public void startActivity(){
        Intent intent = new Intent(this, settingMesgActivity.class);
        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }


    //自定义一个ViewPager滑动监听
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        //页面跳转完后，就会回调这个方法
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    login_item_one.setTextColor(0xffffffff);//alpha:透明度 00：透明   ff：不透明
                    login_item_two.setTextColor(0x80ffffff);
                    break;
                case 1:
                    login_item_one.setTextColor(0x80ffffff);
                    login_item_two.setTextColor(0xffffffff);
                    break;

            }
        }
    }//end MyPagerChangeListener

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the slide animation also applies when finish() leaves this
        // screen.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);//页面左滑动画
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        instance = null;

    }
}
