/*
 * Builds the ForU card views from index-aligned lists given by the caller; element i of each list
 * belongs to card i, and the card count follows the video list. Each view shows text, avatar and
 * cover through Glide and wires the avatar, comment, like and unlike buttons. Like and unlike act
 * on item 0 and on musicFragment's counters and requests. The first time item 0 is built, it
 * signals musicFragment's viewHandler once, guarded by toHandler.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.PublisherActivity;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;
import com.example.zijieyang.mymusicapp.R;

import java.util.ArrayList;

/**
 * ForU页滑动卡片的适配器，第0项为当前卡片
 */
public class back_imageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> nickNameList;
    private ArrayList<String> headUrlList;
    private ArrayList<String> storyList;
    private ArrayList<String> songNameList;
    private ArrayList<String> videoUrlList;
    private ArrayList<Integer> commentNumList;
    private ArrayList<Integer> dianZanNumList;
    private ArrayList<String> singerNameList;
    private ArrayList<String> coverUrlList;
    private ArrayList<Integer> query_userList;
    /**
     * 1 after a like, 0 after an unlike; only the two buttons in getView set it.
     */
    public int isZan;//当前卡片是否已点赞
    /**
     * Nothing in this class sets it back to false, so after the first signal, later rebuilds of
     * item 0 send nothing.
     */
    public boolean toHandler;//当前卡片的视图是否已交给musicFragment刷新

    public back_imageAdapter(Context context, ArrayList<String> nickNameList, ArrayList<String> headUrlList, ArrayList<String> storyList,
                             ArrayList<String> songNameList, ArrayList<String> previewUrlList, ArrayList<String> videoUrlList,
                             ArrayList<Integer> commentNumList, ArrayList<Integer> dianZanNumList, ArrayList<String> singerNameList,
                             ArrayList<String> coverUrlList, ArrayList<String> firstFrameList, ArrayList<Integer> query_userList) {
        this.context = context;
        this.nickNameList = nickNameList;
        this.headUrlList = headUrlList;
        this.storyList = storyList;
        this.songNameList = songNameList;
        this.videoUrlList = videoUrlList;
        this.commentNumList = commentNumList;
        this.dianZanNumList = dianZanNumList;
        this.singerNameList = singerNameList;
        this.coverUrlList = coverUrlList;
        this.query_userList = query_userList;
    }

    @Override
    public int getCount() {
        // Every other list read in getView must have at least this many elements, or get(position)
        // throws.
        return videoUrlList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoUrlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Counts below are turned into strings with + "" because TextView.setText(int) would treat
        // a bare int as a resource id.
        View view = LayoutInflater.from(context).inflate(R.layout.back_image_item, parent, false);
        ((TextView) view.findViewById(R.id.userName)).setText(nickNameList.get(position));
        ((TextView) view.findViewById(R.id.storyText)).setText(storyList.get(position));
        ((TextView) view.findViewById(R.id.song_name)).setText(songNameList.get(position));
        ((TextView) view.findViewById(R.id.singer_name)).setText(singerNameList.get(position));
        ((TextView) view.findViewById(R.id.comment_numText)).setText(commentNumList.get(position) + "");
        ((TextView) view.findViewById(R.id.dianZan_numText)).setText(dianZanNumList.get(position) + "");
        ImageView userHead = (ImageView) view.findViewById(R.id.userHead);
        // placeholder shows while the avatar loads; error shows empty_img if loading fails.
        Glide.with(context).load(headUrlList.get(position)).dontAnimate().placeholder(R.mipmap.loading).error(R.mipmap.empty_img).into(userHead);
        //封面图片，视频首帧渲染后隐藏
        Glide.with(context).load(coverUrlList.get(position)).dontAnimate().error(R.mipmap.empty_img)
                .into((ImageView) view.findViewById(R.id.backImage));

        //头像进入发布者页面
        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublisherActivity.class);
                // position is final, so each avatar opens the publisher page with its own card's
                // user id.
                intent.putExtra("query_user", query_userList.get(position));
                context.startActivity(intent);
            }
        });
        //评论
        view.findViewById(R.id.comment_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment dialog and requests the comments; unlike the like button, this
                // does no login check.
                musicFragment.instance.showCommentDialog();
                musicFragment.instance.onPostComment(MainActivity.instance.user_id, MainActivity.instance.token);
            }
        });
        final ImageButton dianZan_btn = (ImageButton) view.findViewById(R.id.dianZan_btn);
        final ImageButton cancelZan_btn = (ImageButton) view.findViewById(R.id.cancelZan_btn);
        //点赞卡片
        dianZan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen, and nothing is counted
                // or posted.
                if (!MainActivity.instance.isLogin) {
                    context.startActivity(new Intent(context, loginActivity.class));
                    return;
                }
                isZan = 1;
                dianZan_btn.setVisibility(View.INVISIBLE);
                cancelZan_btn.setVisibility(View.VISIBLE);
                musicFragment.instance.dianZan_num += 1;
                // Writes index 0 whatever this view's position is, because item 0 is the current
                // card; the fragment's dianZan_num is the source. Example: 12 becomes 13, and item
                // 0 shows 13 when it is next built.
                dianZanNumList.set(0, musicFragment.instance.dianZan_num);
                musicFragment.instance.dianZanNum(musicFragment.instance.dianZan_num);
                musicFragment.instance.onPostCollect(MainActivity.instance.user_id, MainActivity.instance.token);
            }
        });
        //取消点赞
        cancelZan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isZan = 0;
                dianZan_btn.setVisibility(View.VISIBLE);
                cancelZan_btn.setVisibility(View.INVISIBLE);
                musicFragment.instance.dianZan_num -= 1;
                dianZanNumList.set(0, musicFragment.instance.dianZan_num);
                musicFragment.instance.dianZanNum(musicFragment.instance.dianZan_num);
                // Unliking sends cardIdList element 0, the current card's id.
                musicFragment.instance.onPostDeleteCollect(MainActivity.instance.user_id, MainActivity.instance.token,
                        musicFragment.instance.cardIdList.get(0));
            }
        });

        //当前卡片交给musicFragment刷新计数并播放视频
        if (position == 0 && !toHandler) {
            toHandler = true;
            musicFragment.instance.viewHandler.sendEmptyMessage(0);
        }
        return view;
    }
}
