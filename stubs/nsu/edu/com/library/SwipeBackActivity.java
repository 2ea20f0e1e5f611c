package nsu.edu.com.library;

import android.support.v7.app.AppCompatActivity;

/**
 * 替身：代替外部库 SwipeBackLayout 的 SwipeBackActivity（没有任何仓库提供它）。
 * 12 个界面继承它，但没有调用侧滑返回的专有方法，所以这里只是一个普通的 AppCompatActivity，
 * 子类可照常重写 onCreate/onPause/onResume/onRestart/onDestroy/onActivityResult/finish/onKeyDown。
 */
public class SwipeBackActivity extends AppCompatActivity {
}
