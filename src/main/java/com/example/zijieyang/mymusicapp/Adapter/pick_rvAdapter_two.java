/*
 * Shows a list of filter tags as rows inflated from rv_list_first, each with a text label and a
 * background drawable taken from two parallel lists. The selected state of each row is not kept in
 * the adapter but in pickActivity.instance.isSelected_two, so a rebound or recycled row always
 * reads its state back from there. Tapping a row's button flips that row's flag and sets both the
 * button and the label activated to match. datas, iconList and isSelected_two are all indexed by
 * the same position, and pickActivity.instance must be set before the first row binds.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Activity.pickActivity;
import com.example.zijieyang.mymusicapp.R;

import java.util.List;

/**
 * 筛选界面
 */
public class pick_rvAdapter_two extends RecyclerView.Adapter<pick_rvAdapter_two.MyViewHolder>{

    /**
     * Tag texts, one per row; its size alone sets the row count.
     */
    private List<String> datas;
    private Context context;
    /**
     * Drawable resource ids paired by index with datas, so it needs at least as many entries as
     * datas.
     */
    private List<Integer> iconList;

    public pick_rvAdapter_two(Context context,List<String> list,List<Integer> iconList){
        this.context = context;
        datas = list;
        this.iconList = iconList;
    }
    @NonNull
    @Override
    public pick_rvAdapter_two.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.rv_list_first,parent,false);
        return new pick_rvAdapter_two.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final pick_rvAdapter_two.MyViewHolder holder, final int position) {
        holder.pick_tag.setText(datas.get(position));
        holder.button.setBackgroundResource(iconList.get(position));
        // Restores the stored state on every bind, so a recycled holder doesn't keep the previous
        // row's look.
        holder.button.setActivated(pickActivity.instance.isSelected_two.get(position));
        holder.pick_tag.setActivated(pickActivity.instance.isSelected_two.get(position));
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the shared flag at this row's index. For example, a row at position 2
                // whose flag is false becomes true, and both views are then set activated from the
                // stored value, so the view always mirrors the list.
                if(!pickActivity.instance.isSelected_two.get(position)){
                    //未选中
                    pickActivity.instance.isSelected_two.set(position,true);
                    holder.button.setActivated(pickActivity.instance.isSelected_two.get(position));
                    holder.pick_tag.setActivated(pickActivity.instance.isSelected_two.get(position));
                }else {
                    //选中转为未选中
                    pickActivity.instance.isSelected_two.set(position,false);
                    holder.button.setActivated(pickActivity.instance.isSelected_two.get(position));
                    holder.pick_tag.setActivated(pickActivity.instance.isSelected_two.get(position));

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null tag list yields zero rows instead of a crash; iconList and isSelected_two get no
        // such check.
        return datas == null ? 0:datas.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to this adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageButton button;
        private TextView pick_tag;

        public MyViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
            pick_tag=itemView.findViewById(R.id.pick_tag);
        }
    }
}
