/*
 * Lists song search results (name, singer, cover) from parallel lists indexed by row position,
 * with songNameList setting the count. Each row's recommend button checks that the song has a play
 * URL. If it does, the song's id, name, singer and cover URL go into an intent, which is handed to
 * SearchActivity.instance.pick. The toast and the hand-off both go through the static
 * SearchActivity.instance, not the adapter's context, so that activity must exist while rows are
 * tapped.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Activity.SearchActivity;
import com.example.zijieyang.mymusicapp.Activity.UserContributeActivity;
import com.example.zijieyang.mymusicapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchMusicAdapter extends RecyclerView.Adapter<SearchMusicAdapter.MyViewHolder> {
    private String TAG = "SearchMusicAdapter";
    private Context context;
    /**
     * These lists and mixSongIdList must line up: index i in each one describes the same song.
     */
    private List<String> songNameList, singerNameList, coverList,playUrlList;

    public ArrayList<Integer> mixSongIdList;
    private boolean onlyOne = true;

    public SearchMusicAdapter(Context context, List<String> songNameList, List<String> singerNameList,
                              List<String> coverList, ArrayList<Integer> mixSongIdList, List<String> playUrlList) {
        this.context = context;
        this.songNameList = songNameList;
        this.singerNameList = singerNameList;
        this.coverList = coverList;
        this.mixSongIdList = mixSongIdList;
        this.playUrlList = playUrlList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_music_item, parent, false);  // 获取单项的布局
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.song_name.setText(songNameList.get(position));
        holder.singer_name.setText(singerNameList.get(position));

        // Cover images are loaded without a fade-in; the loading image shows while fetching and
        // the empty image shows on failure.
        Glide.with(context).load(coverList.get(position)).dontAnimate()
                .placeholder(R.mipmap.loading).error(R.mipmap.empty_img).into(holder.cover_photo);

        //点击推荐按钮
        holder.recommend_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //若play_url=“”，则提示
                if (playUrlList.get(position).isEmpty()){
                    Toast.makeText(SearchActivity.instance, "我们正在全力争取这首歌的版权", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(context, UserContributeActivity.class);
                    Bundle bundle = new Bundle();
                    // The play URL itself is not put in the bundle; only the id, names and cover
                    // URL are.
                    bundle.putInt("mixSongId", mixSongIdList.get(position));
                    bundle.putString("songName", songNameList.get(position));
                    bundle.putString("singerName", singerNameList.get(position));
                    String songCover = coverList.get(position);
                    bundle.putString("coverUrl", songCover);
                    intent.putExtras(bundle);
                    // The intent is not started here; SearchActivity.pick decides what to do with
                    // it.
                    SearchActivity.instance.pick(intent);

                }

            }
        });

    }


    @Override
    public int getItemCount() {
        // A null songNameList counts as an empty list.
        return songNameList == null?0:songNameList.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView song_name, singer_name;
        private Button recommend_btn;
        private RoundedImageView cover_photo;
        public MyViewHolder(View view) {
            super(view);
            recommend_btn = (Button) view.findViewById(R.id.recommend_btn);
            song_name = (TextView) view.findViewById(R.id.song_name);
            singer_name = (TextView) view.findViewById(R.id.singer_name);
            cover_photo = (RoundedImageView)view.findViewById(R.id.cover_photo);
        }
    }

}
