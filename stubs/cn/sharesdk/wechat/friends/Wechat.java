package cn.sharesdk.wechat.friends;

/**
 * 替身：代替外部库 ShareSDK 的微信好友平台（没有任何仓库提供它），只提供平台名。
 */
public class Wechat {

    public static final String NAME = "Wechat";
}
