/*
 * Shows tags as a single-choice list inflated from tab_item, with isSelected as a flag list
 * parallel to tabList that decides each button's color. Tapping a tag stores its index in
 * UserContributeActivity.instance.tab_position. If the tag differs from pre_position, it moves the
 * selected flag from the old tag to the new one and rebinds only those two rows. pre_position
 * starts at 0, so isSelected is expected to start with only entry 0 set.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Activity.UserContributeActivity;
import com.example.zijieyang.mymusicapp.CircleImageView;
import com.example.zijieyang.mymusicapp.R;

import java.util.ArrayList;
import java.util.List;

public class UserContributeAdapter extends RecyclerView.Adapter<UserContributeAdapter.MyViewHolder> {
    private String TAG = "UserContributeAdapter";
    private Context context;
    /**
     * The song lists start empty; the constructor takes only context, tags and flags.
     */
    public List<String> songNameList = new ArrayList<>();
    public List<String> singerNameList = new ArrayList<>();
    public List<String> coverUrlList = new ArrayList<>();
    public List<Integer> mixSongIdList = new ArrayList<>();
    public List<String> playUrlList;
    public List<Boolean> isSelected = new ArrayList<>();
    public boolean isClicked = false;
    public int pre_position = 0;
    public List<String> tabList;
    private OnListener onListener;

    public UserContributeAdapter(Context context,  List<String> tabList,List<Boolean> isSelected) {
        this.context = context;
        this.songNameList = songNameList;
        this.singerNameList = singerNameList;
        this.coverUrlList = coverUrlList;
        this.mixSongIdList = mixSongIdList;
        this.playUrlList = playUrlList;
        this.tabList = tabList;
        this.isSelected = isSelected;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tab_btn.setText(tabList.get(position));
        // Both colors are set on every bind, because a recycled holder would keep the previous
        // row's color otherwise.
        if (isSelected.get(position)){
            holder.tab_btn.setTextColor(Color.parseColor("#FF913D"));
        }else{
            holder.tab_btn.setTextColor(Color.parseColor("#1F1F1F"));
        }
        holder.tab_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "选择标签----》: "+tabList.get(position));

                // tab_position is written before the same-tag check, so tapping the current tag
                // again still records it.
                UserContributeActivity.instance.tab_position = position;
                if (pre_position==position){
                    return;
                }else{
                    // Clears the old flag before setting the new one, then notifies both rows so
                    // only they rebind with the new colors. Example: pre_position 0, tap on 3 →
                    // isSelected[0] false, isSelected[3] true, both rows redrawn, pre_position
                    // becomes 3.
                    isSelected.set(pre_position, false);
                    notifyItemChanged(pre_position);
                    isSelected.set(position, true);
                    notifyItemChanged(position);
                    pre_position = position;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from tabList; isSelected must be at least as long, or binding throws.
        return tabList == null?0:tabList.size();
    }

    /**
     * Callback type taking the tapped position, stored by setOnListener.
     */
    public interface OnListener {
        void onClick(int position);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private Button tab_btn;
        private RelativeLayout item_layout;
        private CircleImageView cover_photo;
        private TextView songNameText;
        private View itemView;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tab_btn = (Button)itemView.findViewById(R.id.tab_btn);
        }
    }



}
