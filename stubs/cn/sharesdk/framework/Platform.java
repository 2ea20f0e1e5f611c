package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 替身：代替外部库 ShareSDK（cn.sharesdk）的 Platform（没有任何仓库提供它）。
 * 分享服务不在这里重建：share() 只检查分享参数，然后在主线程把结果交给监听器——
 * 参数齐全时 onComplete，网页分享缺少链接或标题时 onError。
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    private String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Without a listener this returns and does nothing, and imageUrl and text are never read here;
     * ShareSDK itself still performs the share and sends the image and text on to the platform.
     */
    public void share(final ShareParams params) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (params.shareType == SHARE_WEBPAGE
                        && (TextUtils.isEmpty(params.url) || TextUtils.isEmpty(params.title))) {
                    listener.onError(Platform.this, ACTION_SHARE,
                            new IllegalArgumentException(name + ": 网页分享缺少链接或标题"));
                } else {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    /**
     * 分享参数
     */
    public static class ShareParams {
        int shareType;
        String imageUrl;
        String text;
        String title;
        String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
