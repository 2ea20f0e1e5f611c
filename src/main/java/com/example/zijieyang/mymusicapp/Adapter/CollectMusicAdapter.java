/*
 * Shows search results as rows of song name, singer and cover, read from parallel lists by row
 * index. Each row's button checks the play URL at that index. An empty URL only shows a toast.
 * Otherwise the button builds an Intent holding the song's mixSongId, names and cover URL. That
 * Intent goes to SearchActivity.instance.pick rather than being started here, so SearchActivity
 * decides what to do with the chosen song.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class CollectMusicAdapter extends RecyclerView.Adapter<CollectMusicAdapter.MyViewHolder> {

    private Context context;
    private List<String> songNameList;
    private List<String> singerNameList;
    private List<String> coverList;
    /**
     * Only checked for emptiness at click time; its entries are never displayed or forwarded.
     */
    public List<String> toCollectPlayUrlList;
    public ArrayList<Integer> mixSongIdList;
    private boolean onlyOne = true;

    public CollectMusicAdapter(Context context, List<String> songNameList, List<String> singerNameList, List<String> coverList,
                               ArrayList<Integer> mixSongIdList, List<String> toCollectPlayUrlList){
        this.context = context;
        this.songNameList = songNameList;
        this.singerNameList = singerNameList;
        this.coverList = coverList;
        this.mixSongIdList = mixSongIdList;
        this.toCollectPlayUrlList = toCollectPlayUrlList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.search_music_item,parent,false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {

        // Final copy of the bind position so the button listener reads the same index from every
        // list.
        final int position = i;

        holder.song_name.setText(songNameList.get(i));
        holder.singer_name.setText(singerNameList.get(i));
        // Cover load uses the loading placeholder, the empty image on error, and no crossfade
        // animation.
        Glide.with(context).load(coverList.get(i)).dontAnimate().placeholder( R.mipmap.loading ).error( R.mipmap.empty_img ).into(holder.cover_photo);
        holder.recommend_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty play URL marks the song as unavailable, so a toast is shown and no
                // Intent is built. A null entry would throw here, because isEmpty is called on it.
                if( toCollectPlayUrlList.get(position).isEmpty() ){
                    Toast.makeText(context, "我们正在全力争取这首歌的版权", Toast.LENGTH_SHORT).show();
                }
                else{
                    // The Intent targets UserContributeActivity, but it is not started here; it is
                    // handed to SearchActivity.
                    Intent intent = new Intent(context, UserContributeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mixSongId", mixSongIdList.get(position));
                    bundle.putString("songName", songNameList.get(position));
                    bundle.putString("singerName", singerNameList.get(position));
                    bundle.putString("coverUrl", coverList.get(position));
                    intent.putExtras(bundle);
                    // Needs the static SearchActivity.instance to be set when the button is
                    // tapped; a null value would throw NullPointerException.
                    SearchActivity.instance.pick(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null songNameList gives zero rows instead of throwing, while any non-null size is
        // trusted for the other lists too.
        return songNameList == null ? 0 : songNameList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private Button recommend_btn;
        private TextView song_name, singer_name;
        private RoundedImageView cover_photo;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            recommend_btn = itemView.findViewById(R.id.recommend_btn);
            song_name = itemView.findViewById(R.id.song_name);
            singer_name = itemView.findViewById(R.id.singer_name);
            cover_photo = itemView.findViewById(R.id.cover_photo);
        }
    }

}
