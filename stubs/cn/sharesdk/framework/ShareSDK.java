package cn.sharesdk.framework;

/**
 * 替身：代替外部库 ShareSDK（cn.sharesdk）的 ShareSDK 入口（没有任何仓库提供它）。
 * 按名字给出一个分享平台；分享服务本身不在这里重建。
 */
public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
