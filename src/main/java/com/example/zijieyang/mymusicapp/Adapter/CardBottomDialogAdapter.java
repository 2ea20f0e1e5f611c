/*
 * Turns parallel lists of card data into RecyclerView rows, where index i of every list describes
 * the same card. Each row shows the nickname, story, song name, a shortened like count, a time
 * text, an avatar and a preview image. Tapping a row opens FragmentContentActivity with that
 * card's ids and index. The tap also passes the full lists, so the next screen can work over the
 * same set of cards. Taps are debounced by one timestamp that all rows share.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.icu.text.DecimalFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Activity.FragmentContentActivity;
import com.example.zijieyang.mymusicapp.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CardBottomDialogAdapter extends RecyclerView.Adapter<CardBottomDialogAdapter.MyViewHolder>{

    /**
     * Holds the time of the last accepted tap on any row, because every row's listener reads and
     * writes this one field. A quick tap on a second row is therefore dropped as well.
     */
    private long lastClickTime = 0;
    /**
     * Length of the debounce window in milliseconds.
     */
    private final int CLICK_TIME= 1000;
    private Context context;
    /**
     * These lists are stored by reference, not copied. The row count comes from nickNameList, so
     * every list read during binding must be at least as long.
     */
    public ArrayList<String> nickNameList;
    public ArrayList<String> songNameList;
    public ArrayList<String> previewUrlList;
    public ArrayList<String> storyList;
    public ArrayList<String> headUrlList;
    public ArrayList<String> videoUrlList;
    public ArrayList<Integer> cardIdList;
    public ArrayList<Integer> mixSongIdList;
    public List<Integer> dianZanNumList;
    public ArrayList<String> timeToNowList;

    public CardBottomDialogAdapter(Context context, ArrayList<String> nickNameList, ArrayList<String> songNameList,
                                   ArrayList<String> headUrlList, ArrayList<String> storyList, ArrayList<String> previewUrlList,
                                   ArrayList<String> videoUrlList, ArrayList<Integer> cardIdList, ArrayList<Integer>
                                           mixSongIdList, List<Integer> dianZanNumList, ArrayList<String> timeToNowList) {
        Fresco.initialize(context);
        this.context = context;
        this.nickNameList = nickNameList;
        this.songNameList = songNameList;
        this.previewUrlList = previewUrlList;
        this.storyList = storyList;
        this.headUrlList = headUrlList;
        this.videoUrlList = videoUrlList;
        this.cardIdList = cardIdList;
        this.mixSongIdList = mixSongIdList;
        this.dianZanNumList = dianZanNumList;
        this.timeToNowList = timeToNowList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recommend_item,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {

        // Captured as final so the anonymous listener can use it; it holds the adapter position at
        // bind time.
        final int position = i;
        holder.userName.setText(nickNameList.get(i));
        holder.storyText.setText(storyList.get(i));
        holder.songName.setText(songNameList.get(i));
        // dianZan turns the raw count into short text; for example, 1234 becomes "1.2k".
        holder.dianZan_numText.setText(dianZan(dianZanNumList.get(i)));
        holder.pushTimeText.setText(timeToNowList.get(i));

        // Both images show the loading placeholder while fetching and the empty image on failure;
        // dontAnimate turns off Glide's crossfade.
        Glide.with(context).load(headUrlList.get(i)).dontAnimate().placeholder(R.mipmap.loading).error(R.mipmap.empty_img).into(holder.userHead);
        Glide.with(context).load(previewUrlList.get(i)).dontAnimate().placeholder(R.mipmap.loading).error(R.mipmap.empty_img).into(holder.recommendItemBack);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: an accepted tap at t=5000 ms sets lastClickTime. A tap at 5600 gives
                // 600 < 1000 and returns early, while a tap at 6200 gives 1200 and passes.
                if(System.currentTimeMillis() - lastClickTime < CLICK_TIME){
                    return;
                }
                // Updated only after the check passes, so a burst of rejected taps does not push
                // the window further out.
                lastClickTime = System.currentTimeMillis();

                Intent intent = new Intent(context, FragmentContentActivity.class);
                Bundle bundle = new Bundle();
                // putInt unboxes the Integer element, so a null entry in cardIdList or
                // mixSongIdList would throw NullPointerException here.
                bundle.putInt("cardId",cardIdList.get(position));
                bundle.putInt("mixsongid",mixSongIdList.get(position));
                bundle.putInt("positionDex",position);
                bundle.putInt("whereEnter",1);
                // The whole lists are sent rather than one row. positionDex tells the receiver
                // which index was tapped, and whereEnter is always 1 from this adapter.
                bundle.putStringArrayList("nickNameList", nickNameList);
                bundle.putStringArrayList("songNameList", songNameList);
                bundle.putStringArrayList("previewUrlList", previewUrlList);
                bundle.putStringArrayList("storyList", storyList);
                bundle.putStringArrayList("headUrlList", headUrlList);
                bundle.putStringArrayList("videoUrlList", videoUrlList);
                bundle.putIntegerArrayList("cardIdList", cardIdList);
                bundle.putIntegerArrayList("mixSongIdList", mixSongIdList);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

        });
    }

    @Override
    public int getItemCount() {
        // Row count follows nickNameList only; the other lists are assumed to match its size.
        return nickNameList.size();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView userName,pushTime,storyText,songName;
        private ImageView userHead;
        private RoundedImageView recommendItemBack;
        private TextView dianZan_numText;
        private TextView pushTimeText;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            userName = itemView.findViewById(R.id.userName);
            pushTime = itemView.findViewById(R.id.pushTime);
            storyText = itemView.findViewById(R.id.storyText);
            songName = itemView.findViewById(R.id.songName);
            userHead = itemView.findViewById(R.id.userHead);
            recommendItemBack = itemView.findViewById(R.id.recommendItemBack);
            dianZan_numText = itemView.findViewById(R.id.dianZan_numText);
            pushTimeText = itemView.findViewById(R.id.pushTimeText);

        }
    }

    /**
     * Counts from 0 to 999 print as is. Counts from 1000 to 9999 are divided by 1000 and get "k":
     * 1234 gives 1.234, shown as "1.2k", and 9999 rounds to "10.0k". Counts from 10000 to 9999999
     * are divided by 10000 and get "w": 56789 gives "5.7w", and 9999999 gives "1000.0w". Negative
     * counts and counts of 10,000,000 or more return the empty string.
     */
    public String dianZan(int dianZan) {
        String str = "";

        if (dianZan >= 0 && dianZan <= 999) {

            str = "" + dianZan;

        } else if (dianZan >= 1000 && dianZan <= 9999) {

            // The "0.0" pattern always prints exactly one fractional digit and at least one
            // integer digit.
            DecimalFormat df = new DecimalFormat("0.0");

            double dou2 = (double) dianZan / 1000;
            str = df.format(dou2) + "k";

        } else if (dianZan >= 10000 && dianZan <= 9999999) {

            DecimalFormat df = new DecimalFormat("0.0");

            double dou2 = (double) dianZan / 10000;
            str = df.format(dou2) + "w";

        }

        return str;
    }
}
