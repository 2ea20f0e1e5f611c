package cn.smssdk;

/**
 * 替身：代替外部库 cn.smssdk（MobSDK 短信）的 EventHandler（没有任何仓库提供它）。
 * 应用的验证码由自己的后台发送，调用方只把它当字段类型。
 */
public class EventHandler {
}
