/*
 * Binds tag strings and icon resources into rows of R.layout.rv_list_first, each with an
 * ImageButton and a label. Per-row selection is read from and written to
 * pickActivity.instance.isSelected_three by position, so that list outlives this adapter and must
 * cover every index of datas. Tapping a row's button flips its flag and updates both views.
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

public class pick_rvAdapter_three extends RecyclerView.Adapter<pick_rvAdapter_three.MyViewHolder> {
    private Context context;
    private List<String> datas;
    private List<Integer> iconList;

    /**
     * datas and iconList are indexed together, so iconList must be at least as long as datas.
     */
    public pick_rvAdapter_three(Context context, List<String> datas , List<Integer> iconList){
        this.context = context;
        this.datas = datas;
        this.iconList = iconList;
    }

    @Override
    public pick_rvAdapter_three.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_list_first,parent,false);
        pick_rvAdapter_three.MyViewHolder holder = new pick_rvAdapter_three.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(pick_rvAdapter_three.MyViewHolder holder, int position) {
        holder.pick_tag.setText(datas.get(position));
        holder.button.setBackgroundResource(iconList.get(position));
        // Setting the activated state on both views lets state-aware backgrounds or text colours
        // show the selection. It is reapplied here because rows are reused for other positions.
        holder.button.setActivated(pickActivity.instance.isSelected_three.get(position));
        holder.pick_tag.setActivated(pickActivity.instance.isSelected_three.get(position));
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false flag becomes true and a true flag becomes false. For example, a tap on
                // an unselected row 0 sets isSelected_three at index 0 to true and activates both
                // of its views.
                if(!pickActivity.instance.isSelected_three.get(position)) {
                    pickActivity.instance.isSelected_three.set(position,true);
                    holder.button.setActivated(pickActivity.instance.isSelected_three.get(position));
                    holder.pick_tag.setActivated(pickActivity.instance.isSelected_three.get(position));
                }
                else {
                    pickActivity.instance.isSelected_three.set(position,false);
                    holder.button.setActivated(pickActivity.instance.isSelected_three.get(position));
                    holder.pick_tag.setActivated(pickActivity.instance.isSelected_three.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With null datas the adapter reports zero rows, so onBindViewHolder is never called.
        return datas == null ? 0 : datas.size();
    }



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
