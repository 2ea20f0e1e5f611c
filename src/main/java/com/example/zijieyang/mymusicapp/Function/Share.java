/*
 * Offers a card for sharing. showShare builds a dialog that shows the preview image at url as its
 * cover and has three buttons: close, share to Wechat, and share to WechatMoments. Both share
 * buttons call share with a platform name, and share fills ShareSDK web-page parameters with a
 * fixed image, text, title and link. Only the dialog cover depends on url; the shared content is
 * the same for every card. The outcome is reported later by toasts from the platform listener.
 */
package com.example.zijieyang.mymusicapp.Function;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

//分享卡片：弹出分享框，分享到微信好友或朋友圈
public class Share {

    //url 为卡片的预览图，作分享框的封面
    public static void showShare(String url, final Context context) {
        // Each call builds a new dialog; nothing is kept between calls.
        final Dialog dialog_share = new Dialog(context, R.style.ShareDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.share_dialog_content, null);
        ImageView cover = (ImageView) view.findViewById(R.id.share_cover);
        // If the cover fails to load, empty_img is shown instead; dontAnimate skips the fade-in.
        Glide.with(context).load(url).dontAnimate().error(R.mipmap.empty_img).into(cover);
        view.findViewById(R.id.share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_share.dismiss();
            }
        });

        view.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right after the share starts, whatever its result; the result
                // arrives later as a toast.
                share(Wechat.NAME, context);
                dialog_share.dismiss();
            }
        });

        view.findViewById(R.id.share_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(WechatMoments.NAME, context);
                dialog_share.dismiss();
            }
        });

        dialog_share.setContentView(view);
        // Touching outside the dialog or pressing back also closes it without sharing.
        dialog_share.setCanceledOnTouchOutside(true);//外部点击取消
        dialog_share.setCancelable(true);
        dialog_share.show();
    }

    //分享网页到微信好友（Wechat.NAME）或朋友圈（WechatMoments.NAME）
    private static void share(String platformName, final Context context) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // As a web-page share, the link set below is what the receiver opens, with the image,
        // title and text shown with it.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImageUrl("http://files.example/user/app/share_url_img.png");
        sp.setText("30s标记专属于你的好音乐");
        sp.setTitle("Hey，给你发来一张音乐story");
        sp.setUrl("http://files.example/user/app/ForU.html");

        Platform platform = ShareSDK.getPlatform(platformName);
        // A new listener is set on each share, replacing the one from any earlier share on the
        // same platform object.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(context, "成功分享", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
            }
        });

        // The toast shown depends on which of the three callbacks the platform calls.
        platform.share(sp);
    }
}
