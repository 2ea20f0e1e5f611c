package me.wcy.lrcview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 替身：代替外部库 me.wcy.lrcview 的歌词控件 LrcView（没有任何仓库提供它）。
 * musicFragment 只把它当字段类型，从不赋值或调用，所以这里是一个空的 View。
 */
public class LrcView extends View {

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
