/*
 * Shows a publisher's cards as rows of story text, song name and a preview image, read from
 * parallel lists by row index. The preview is loaded through a Fresco controller with animation
 * autoplay, so animated images start playing once they load. Row taps have a listener attached but
 * take no action.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PublisherCardAdapter extends RecyclerView.Adapter<PublisherCardAdapter.MyViewHolder> {

    private Context context;
    /**
     * The row count follows this list, so storyList and previewUrlList must have at least as many
     * entries.
     */
    public List<String> songNameList;
    public List<String> previewUrlList;
    public List<String> storyList;
    public List<String> videoUrlList;

    public PublisherCardAdapter(Context context, List<String> songNameList, List<String> storyList,
                                List<String> previewUrlList, List<String> videoUrlList){

        Fresco.initialize(context);
        this.context = context;
        this.songNameList = songNameList;
        this.previewUrlList = previewUrlList;
        this.storyList = storyList;
        this.videoUrlList = videoUrlList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.publisher_recycle_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

        // The text is set before the image controller, so a recycled row never keeps the previous
        // card's text while the new image loads.
        myViewHolder.storyText.setText(storyList.get(i));
        myViewHolder.songName.setText(songNameList.get(i));

        // A new controller is built on every bind. Setting it on the recycled view replaces the
        // old controller, so the image follows the new row's URL.
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(previewUrlList.get(i))
                .setAutoPlayAnimations(true)
                .build();
        myViewHolder.publishItemBack.setController(draweeController);

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null songNameList gives zero rows instead of throwing.
        return songNameList == null ? 0 : songNameList.size();
    }

    /**
     * Caches the two text views and the Fresco image view once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView storyText, songName;
        private SimpleDraweeView publishItemBack;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            storyText = itemView.findViewById(R.id.storyText);
            songName = itemView.findViewById(R.id.songName);
            publishItemBack = itemView.findViewById(R.id.publishItemBack);

        }
    }

}
