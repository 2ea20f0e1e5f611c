/*
 * Binds comment rows for a bottom dialog. Each row shows an avatar, a nickname and the comment
 * text, taken from three parallel lists at the same index.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.CircleImageView;
import com.example.zijieyang.mymusicapp.R;

import java.util.List;

public class CommentBDAdapter extends RecyclerView.Adapter<CommentBDAdapter.MyViewHolder> {

    private Context context;
    /**
     * The row count is taken from this list, so commentNickNameList and commentList must each have
     * at least as many entries.
     */
    private List<String> commentHeadUrlList;
    private List<String> commentNickNameList;
    private List<String> commentList;

    public CommentBDAdapter(Context context, List<String> commentHeadUrlList, List<String> commentNickNameList, List<String> commentList) {

        this.context = context;
        this.commentHeadUrlList = commentHeadUrlList;
        this.commentNickNameList = commentNickNameList;
        this.commentList = commentList;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.bottom_comment_dialog_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {

        final int position = i;

        holder.userName.setText(commentNickNameList.get(i));
        holder.comment.setText(commentList.get(i));

        // The avatar loads through Glide into the circular view. It shows the loading placeholder
        // while fetching and the empty image on failure, with the crossfade turned off.
        Glide.with(context).load(commentHeadUrlList.get(i)).dontAnimate().placeholder( R.mipmap.loading ).error( R.mipmap.empty_img ).into(holder.userHead);

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



            }
        });

    }

    @Override
    public int getItemCount() {
        // Unlike the other adapters here, a null commentHeadUrlList is not guarded and would
        // throw.
        return commentHeadUrlList.size();
    }

    /**
     * Caches the three child views once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView userName, comment;
        private CircleImageView userHead;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            userName = itemView.findViewById(R.id.userName);
            comment = itemView.findViewById(R.id.comment);
            userHead = itemView.findViewById(R.id.userHead);

        }
    }

}
