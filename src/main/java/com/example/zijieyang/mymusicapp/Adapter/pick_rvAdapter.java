/*
 * Shows a list of tag strings with matching icon resources as rows of R.layout.rv_list_first, each
 * row an ImageButton and a TextView. The selection state is not held in this adapter. Each row
 * reads and toggles the Boolean at its position in pickActivity.instance.isSelected_one, so that
 * list must exist and be at least as long as datas before the list is bound.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Activity.pickActivity;
import com.example.zijieyang.mymusicapp.R;

import java.util.List;

public class pick_rvAdapter extends RecyclerView.Adapter<pick_rvAdapter.MyViewHolder> {
    private Context context;
    private List<String> datas;
    private List<Integer> iconList;
    private boolean onlyOne = true;
    private List<Boolean> isSelected;

    /**
     * The lists are kept as passed in. iconList needs an entry for every index of datas, because
     * binding reads both lists at the same position.
     */
    public pick_rvAdapter(Context context, List<String> datas , List<Integer> iconList){
        this.context = context;
        this.datas = datas;
        this.iconList = iconList;
    }

    @Override
    public pick_rvAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_list_first,parent,false);
        pick_rvAdapter.MyViewHolder holder = new pick_rvAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(pick_rvAdapter.MyViewHolder holder, int position) {
        holder.pick_tag.setText(datas.get(position));
        holder.button.setBackgroundResource(iconList.get(position));
        // Activated state is restored from the shared list on every bind, so a recycled row shows
        // the selection of its new position rather than its old one.
        holder.button.setActivated(pickActivity.instance.isSelected_one.get(position));
        holder.pick_tag.setActivated(pickActivity.instance.isSelected_one.get(position));
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag, then re-reads it into both views so they match what was
                // stored. For example, tapping row 2 twice leaves isSelected_one at index 2 where
                // it started.
                if(!pickActivity.instance.isSelected_one.get(position)) {
                    pickActivity.instance.isSelected_one.set(position,true);
                    holder.button.setActivated(pickActivity.instance.isSelected_one.get(position));
                    holder.pick_tag.setActivated(pickActivity.instance.isSelected_one.get(position));
                }
                else {
                    pickActivity.instance.isSelected_one.set(position,false);
                    holder.button.setActivated(pickActivity.instance.isSelected_one.get(position));
                    holder.pick_tag.setActivated(pickActivity.instance.isSelected_one.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null datas gives an empty list instead of throwing.
        return datas == null ? 0 : datas.size();
    }



    /**
     * Looks up the two child views by id once for each inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageButton button;
        private TextView pick_tag;
        public MyViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
            pick_tag = itemView.findViewById(R.id.pick_tag);
        }
    }
}
