/*
 * Shows a list of stories from parallel lists: each list holds one field, and the entries at one
 * index make up one story. nickNameList sets the item count, so every other list must be at least
 * as long. smallWhereEnter picks how each row looks and which host activity gets its button taps.
 * A tap on a row (at most once per second) opens FragmentContentActivity with the story lists and
 * the tapped index. The operate and delete buttons pass the row position back to the host
 * activity, which must be a ParticipateActivity or MyStoryActivity.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.icu.text.DecimalFormat;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Activity.FragmentContentActivity;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.MyStoryActivity;
import com.example.zijieyang.mymusicapp.Activity.ParticipateActivity;
import com.example.zijieyang.mymusicapp.R;
import com.example.zijieyang.mymusicapp.WarningDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

// 故事列表Adapter，可点击跳转到故事视频播放页和故事删除

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.MyViewHolder> {

    private Context context;
    /**
     * Time of the last accepted row tap, shared by every row, so a tap on one story blocks taps on
     * all stories for CLICK_TIME milliseconds.
     */
    private long lastClickTime = 0;
    private final int CLICK_TIME = 1000;
    /**
     * The lists are stored as passed in, not copied, so the caller's later changes show here after
     * the adapter is notified.
     */
    public ArrayList<String> nickNameList, songNameList, previewUrlList, storyList,headUrlList,videoUrlList
            ,timeToNowList;
    public ArrayList<Integer> mixSongIdList, cardIdList,auditList,dianZanNumList;
    public int whereEnter;
    public int smallWhereEnter;


    public RecommendAdapter(Context context, ArrayList<String> nickNameList, ArrayList<String> songNameList,
                            ArrayList<String> headUrlList, ArrayList<String> storyList, ArrayList<String> previewUrlList,
                            ArrayList<String> videoUrlList , ArrayList<Integer> cardIdList, ArrayList<Integer> mixSongIdList,
                            ArrayList<Integer> auditList , ArrayList<Integer> dianZanNumList , ArrayList<String> timeToNowList,
                            int smallWhereEnter, int whereEnter) {
        // Fresco is initialized with the given context each time an adapter is built, before any
        // field is set.
        Fresco.initialize(context);
        this.context = context;
        this.nickNameList = nickNameList;
        this.songNameList = songNameList;
        this.previewUrlList =previewUrlList;
        this.storyList = storyList;
        this.headUrlList = headUrlList;
        this.videoUrlList = videoUrlList;
        this.cardIdList = cardIdList;
        this.mixSongIdList = mixSongIdList;
        this.auditList = auditList;
        this.dianZanNumList = dianZanNumList;
        this.timeToNowList = timeToNowList;
        this.smallWhereEnter = smallWhereEnter;
        this.whereEnter = whereEnter;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_item, parent, false);  // 获取单项的布局
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Modes 1 and 2 show the operate button; any other value leaves its visibility as it is.
        if(smallWhereEnter==1||smallWhereEnter==2){
            holder.operate_btn.setVisibility(View.VISIBLE);
        }
        // In mode 2 the audit value picks the row state: 0 shows "under review" text and hides
        // both buttons and the cover; 1 shows only the operate button; -1 shows "not approved"
        // text, the delete button and the cover view. Any other audit value changes none of these
        // views, so a recycled holder keeps its last state.
        if (smallWhereEnter==2){
            if(auditList.get(position)==0){
                holder.auditText.setVisibility(View.VISIBLE);
                holder.operate_btn.setVisibility(View.INVISIBLE);
                holder.auditText.setText("审核中");
                holder.delete_btn.setVisibility(View.INVISIBLE);
                holder.coverView.setVisibility(View.INVISIBLE);
            }else if(auditList.get(position)==1){
                holder.auditText.setVisibility(View.INVISIBLE);
                holder.operate_btn.setVisibility(View.VISIBLE);
                holder.delete_btn.setVisibility(View.INVISIBLE);
                holder.coverView.setVisibility(View.INVISIBLE);
            }else if(auditList.get(position)==-1){
                holder.auditText.setVisibility(View.VISIBLE);
                holder.operate_btn.setVisibility(View.INVISIBLE);
                holder.auditText.setText("审核未通过");
                holder.delete_btn.setVisibility(View.VISIBLE);
                holder.coverView.setVisibility(View.VISIBLE);
            }

        }

        holder.userName.setText(nickNameList.get(position));
        holder.storyText.setText(storyList.get(position));
        holder.songName.setText(songNameList.get(position));
        // Likes are shown in short form by dianZan, for example 1234 becomes "1.2k".
        holder.dianZan_numText.setText(dianZan(dianZanNumList.get(position)));
        holder.pushTimeText.setText(timeToNowList.get(position));

        // Glide shows the loading image while fetching and the empty image if the load fails;
        // dontAnimate turns off the fade-in.
        Glide.with(context).load(headUrlList.get(position)).dontAnimate()
             .placeholder(R.mipmap.loading).error(R.mipmap.empty_img).into(holder.userHead);

        Glide.with(context).load(previewUrlList.get(position)).dontAnimate()
                .placeholder(R.mipmap.loading).error(R.mipmap.empty_img).into(holder.recommendItemBack);

        // The listener keeps the position from bind time and reads every list at that index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 1000 ms after the last accepted tap are dropped without updating
                // lastClickTime, so a steady stream of taps still gets through about once a
                // second.
                if (System.currentTimeMillis() - lastClickTime < CLICK_TIME){
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // An empty video URL means the story video is not ready yet, so only a toast is
                // shown.
                if(videoUrlList.get(position).isEmpty()){
                    Toast.makeText(context, "故事生成中", Toast.LENGTH_SHORT).show();
                }else{
                    // Passes eight of the lists whole, plus the tapped index as positionDex and
                    // the entry mode, so the next screen gets every story and not just this one.
                    // The audit, like count and time lists are not passed.
                    Intent intent = new Intent(context, FragmentContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("cardId", cardIdList.get(position));
                    bundle.putInt("mixsongid",mixSongIdList.get(position));
                    bundle.putInt("positionDex",position);
                    bundle.putInt("whereEnter",whereEnter);
                    bundle.putStringArrayList("nickNameList",nickNameList);
                    bundle.putStringArrayList("songNameList",songNameList);
                    bundle.putStringArrayList("previewUrlList",previewUrlList);
                    bundle.putStringArrayList("storyList",storyList);
                    bundle.putStringArrayList("headUrlList",headUrlList);
                    bundle.putStringArrayList("videoUrlList", videoUrlList);
                    bundle.putIntegerArrayList("cardIdList",cardIdList);
                    bundle.putIntegerArrayList("mixSongIdList", mixSongIdList);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

            }
        });

        //操作按钮，弹出底部菜单
        holder.operate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast must match the mode: in mode 1 the context must be a
                // ParticipateActivity and in mode 2 a MyStoryActivity, or a ClassCastException is
                // thrown.
                if(smallWhereEnter==1){
                    ((ParticipateActivity) context).showBottomDialog(position );  //位置信息由position传给底部菜单
                }else if(smallWhereEnter==2){
                    ((MyStoryActivity) context).showBottomDialog(position );

                }
            }
        });

        //删除提醒框
        holder.delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, the button is hidden first. Then onPostDelete gets the user id and
                // token from MainActivity.instance, and only after that does remove run with the
                // same position. The context must be a MyStoryActivity.
                WarningDialog.Builder builder = new WarningDialog.Builder(context);
                builder.setMessage("确定删除该故事？")
                        .setPositiveButton("确定", v12 -> {
                            holder.delete_btn.setVisibility(View.INVISIBLE);
                            ((MyStoryActivity) context).onPostDelete(MainActivity.instance.user_id,MainActivity.instance.token,position);
                            ((MyStoryActivity) context).remove(position);
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        }).setNegativeButton("取消", null).create().show();
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null nickNameList counts as an empty list.
        return nickNameList == null?0:nickNameList.size();
    }

    /**
     * Looks up each view of recommend_item once, so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private View coverView;
        private TextView userName,storyText,songName,pushTime,pushTimeText,auditText,dianZan_numText;
        private ImageButton operate_btn;
        private Button delete_btn;
        private ImageView userHead;
        private VideoView recommendItemVideo;

        private RoundedImageView recommendItemBack;


        public MyViewHolder(View view) {
            super(view);
            userName = (TextView) view.findViewById(R.id.userName);
            pushTime = (TextView) view.findViewById(R.id.pushTime);
            storyText = (TextView) view.findViewById(R.id.storyText);
            songName = (TextView) view.findViewById(R.id.songName);
            userHead = (ImageView) view.findViewById(R.id.userHead);
            coverView = (View) view.findViewById(R.id.coverView);
            operate_btn = (ImageButton) view.findViewById(R.id.operate_btn);
            delete_btn = (Button) view.findViewById(R.id.delete_btn);
            auditText = (TextView) view.findViewById(R.id.auditText);

            recommendItemBack = (RoundedImageView) view.findViewById(R.id.recommendItemBack);

            dianZan_numText = (TextView) view.findViewById(R.id.dianZan_numText);
            pushTimeText = (TextView) view.findViewById(R.id.pushTimeText);
        }
    }

    /**
     * Formats a like count. 0 to 999 is shown as is ("999"). 1000 to 9999 is divided by 1000 with
     * one decimal and a "k" added: 1234 gives "1.2k", and 9999 rounds to "10.0k". 10000 to 9999999
     * is divided by 10000 with a "w" added: 25000 gives "2.5w". Negative values and values above
     * 9999999 return an empty string.
     */
    public String dianZan(int dianZan_num) {
        String dianZanText = "";
        if (dianZan_num >=0 && dianZan_num <=999){
            dianZanText = dianZan_num+"";
        }else if (dianZan_num >=1000 && dianZan_num <=9999){
            DecimalFormat df = new DecimalFormat("0.0");
            double dianZan_thousand = dianZan_num/((double) 1000);
            dianZanText = df.format(dianZan_thousand)+"k";
        }else if(dianZan_num>=10000&&dianZan_num<=9999999){
            DecimalFormat df = new DecimalFormat("0.0");
            double dianZan_thousand = dianZan_num/((double) 10000);
            dianZanText = df.format(dianZan_thousand)+"w";
        }
        return dianZanText;
    }
}
