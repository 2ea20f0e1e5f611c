/*
 * Builds the settings menu: each row from setting_item gets a label and an icon by position, and a
 * tap routes by that position to another screen. Rows 0 and 1 first check
 * MainActivity.instance.isLogin and send a logged-out user to the login screen; a logged-in user
 * goes to the user-info screen or the account screen. Row 2 always opens the feedback screen, and
 * other positions do nothing. Every launch is followed by the same slide-in/slide-out transition.
 * Launches use either settingActivity.instance or the constructor's context, so both must refer to
 * a live Activity.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Activity.BackProblemActivity;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.accountActivity;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.example.zijieyang.mymusicapp.Activity.settingActivity;
import com.example.zijieyang.mymusicapp.Activity.userinfoActivity;
import com.example.zijieyang.mymusicapp.R;

import java.util.List;

public class settingAdapter extends RecyclerView.Adapter<settingAdapter.MyViewHolder>{

    /**
     * Cast to Activity for overridePendingTransition in rows 1 and 2, so it must be an Activity
     * context and not an application context.
     */
    private Context context;
    private List<String> list;
    /**
     * Icon resource ids matched by index to list, so it needs at least list.size() entries.
     */
    private List<Integer> iconList;

    public settingAdapter(Context context,List<String> list,List<Integer> iconList) {
        this.context = context;
        this.list = list;
        this.iconList = iconList;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false; RecyclerView adds the inflated row to its parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.setting_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // Text and icon come from the same position, so the two lists must stay in step.
        holder.textView_dialog.setText(list.get(position));
        holder.icon_dialog.setImageResource(iconList.get(position));

        // The listener captures position at bind time, and the switch below routes on that value,
        // so the menu order in list decides which screen each row opens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Cases 0, 1 and 2 map to the first three entries of list; any extra rows fall
                    // to default and ignore taps.
                    switch (position){
                        case 0:
                            //判断是否登录，未登录进入登录页面
                            if(!MainActivity.instance.isLogin){
                                // The transition call must come right after startActivity to apply
                                // to this launch.
                                Intent intent = new Intent(settingActivity.instance, loginActivity.class);
                                settingActivity.instance.startActivity(intent);
                                settingActivity.instance.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }else {
                                Intent i = new Intent(settingActivity.instance, userinfoActivity.class);
                                settingActivity.instance.startActivity(i);
                                settingActivity.instance.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }
                            break;
                        case 1:
                            // Same login gate as row 0: a logged-out user is sent to the login
                            // screen instead of the account screen.
                            if(!MainActivity.instance.isLogin){
                                Intent intent = new Intent(settingActivity.instance, loginActivity.class);
                                settingActivity.instance.startActivity(intent);
                                settingActivity.instance.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }else{
                                // Launches from the adapter's own context instead of
                                // settingActivity.instance, which is why that context must be an
                                // Activity.
                                Intent i = new Intent(context, accountActivity.class);
                                context.startActivity(i);
                                //界面跳转动画
                                ((Activity)context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                            }
                            break;
                        case 2:
                            // Feedback needs no login check, so this row opens it for every user.
                            Intent i2 = new Intent(context, BackProblemActivity.class);
                            context.startActivity(i2);
                            //界面跳转动画
                            ((Activity)context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            break;
                        // Covers any row past index 2.
                        default:
                            break;

                    }

            }

        });

    }

    @Override
    public int getItemCount() {
        // Not null-checked, unlike a guarded count: list must be non-null before the RecyclerView
        // asks for its size.
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView textView_dialog;
        private ImageView icon_dialog;

        public MyViewHolder(View itemView) {
            super(itemView);

            icon_dialog = itemView.findViewById(R.id.enter_btn);
            textView_dialog = itemView.findViewById(R.id.setting_name);

        }
    }



}
