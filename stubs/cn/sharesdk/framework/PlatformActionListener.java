package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 替身：代替外部库 ShareSDK（cn.sharesdk）的 PlatformActionListener（没有任何仓库提供它）。
 * 分享结果的回调，由本替身的 Platform.share() 在主线程调用。
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
