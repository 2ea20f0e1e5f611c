package cn.smssdk;

/**
 * 替身：代替外部库 cn.smssdk（MobSDK 短信）的 SMSSDK（没有任何仓库提供它）。
 * 应用的验证码由自己的后台发送，本替身从不注册回调，所以注销时没有要做的事。
 */
public class SMSSDK {

    public static void unregisterEventHandler(EventHandler eventHandler) {
    }
}
