/*
 * Shows one button per tab string. Tapping a button opens TabActivity with that tab's text under
 * "tabText". Taps are debounced through one timestamp shared by every button, so after an accepted
 * tap all buttons ignore taps for CLICK_TIME milliseconds.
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

import com.example.zijieyang.mymusicapp.Activity.TabActivity;
import com.example.zijieyang.mymusicapp.R;

import java.util.List;

// Tab页面Adapter

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.MyViewHolder> {


    private String TAG = "TabAdapter";
    private Context context;
    public List<String> tabList;
    public List<Boolean> isSelected;
    public int where;
    private long lastClickTime = 0;
    private final int CLICK_TIME = 1000;


    public TabAdapter(Context context, List<String> tabList) {
        this.context = context;
        this.tabList = tabList;
        this.isSelected = isSelected;
        this.where = where;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, parent, false);  // 获取单项的布局
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The button label is the tab string; the same string is what gets passed on a tap.
        holder.tab_btn.setText(tabList.get(position));

        holder.tab_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a tap accepted at 5000 ms blocks a tap at 5600 ms (600 < 1000). A tap
                // at 6100 ms is then accepted, since lastClickTime was left at 5000.
                if (System.currentTimeMillis() - lastClickTime < CLICK_TIME){
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                Intent intent = new Intent(context, TabActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tabText", tabList.get(position));

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null tabList counts as an empty list.
        return tabList == null?0:tabList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private Button tab_btn;

        public MyViewHolder(View view) {
            super(view);
            tab_btn  = (Button) view.findViewById(R.id.tab_btn);
        }
    }

}
