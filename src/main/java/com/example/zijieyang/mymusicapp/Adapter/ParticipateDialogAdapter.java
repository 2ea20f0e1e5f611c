/*
 * Fills a bottom dialog's option list, where row i shows the label list[i] and the icon
 * iconList[i]. Every option acts on one card, itemPosition, which is fixed at construction. Row 0
 * shares that card's preview URL and reports a "share" event through MainActivity.instance. Row 1
 * asks for confirmation, then tells the host activity to delete the card and close its dialog. The
 * where flag chooses the host: 0 casts context to ParticipateActivity and any other value casts it
 * to MyStoryActivity.
 */
package com.example.zijieyang.mymusicapp.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.MyStoryActivity;
import com.example.zijieyang.mymusicapp.Activity.ParticipateActivity;
import com.example.zijieyang.mymusicapp.Function.Share;
import com.example.zijieyang.mymusicapp.R;
import com.example.zijieyang.mymusicapp.WarningDialog;

import java.util.List;

public class ParticipateDialogAdapter extends RecyclerView.Adapter<ParticipateDialogAdapter.MyViewHolder>{

    private Context context;
    /**
     * Option labels; their order must match the click branches, with index 0 for share and 1 for
     * delete.
     */
    private List<String> list;
    private List<Integer> iconList;
    /**
     * Index of the card these options act on, in previewUrlList and in the host's data. It is not
     * a row index of this adapter.
     */
    private int itemPosition;
    private List<String> previewUrlList;
    /**
     * Chooses the host activity type that context is cast to when deleting: 0 means
     * ParticipateActivity, and any other value means MyStoryActivity.
     */
    private int where;

    public ParticipateDialogAdapter(Context context, List<String> list, List<Integer> iconList, List<String> previewUrlList, int itemPosition, int where){

        this.context = context;
        this.list = list;
        this.iconList = iconList;
        this.itemPosition = itemPosition;
        this.previewUrlList = previewUrlList;
        this.where = where;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.bottom_dialog_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {

        final int position = i;

        // Labels and icons are parallel lists, so iconList needs an entry for every label.
        holder.textView_dialog.setText(list.get(position));
        // Each icon entry is a drawable resource id, not a URL.
        holder.icon_dialog.setImageResource(iconList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Branches on the tapped row index. Rows beyond index 1 have no branch, so tapping
                // them does nothing.
                if(position == 0){

                    if(where == 0){
                        // Indexed by itemPosition, so the shared URL belongs to the card the
                        // dialog was opened for, not to the tapped option row.
                        Share.showShare(previewUrlList.get(itemPosition), context);
                        //report the user's sharing.
                        MainActivity.instance.onPostDig("share");
                    }
                    else{
                        // This branch makes the same calls as the where == 0 branch.
                        Share.showShare(previewUrlList.get(itemPosition), context);
                        MainActivity.instance.onPostDig("share");
                    }
                }

                else if(position == 1){

                    // Nothing is deleted until the positive button is pressed; the negative button
                    // has a null listener. On confirm, onPostDelete receives itemPosition before
                    // remove runs, and then the host's dialog field is dismissed. The context must
                    // really be a ParticipateActivity, or the cast throws ClassCastException.
                    if(where == 0){
                        //create a warning dialog to warn the user
                        new WarningDialog.Builder(context)
                                .setMessage("确定删除该卡片？")
                                .setPositiveButton("确定", v -> {

                                    ((ParticipateActivity)context).onPostDelete(MainActivity.instance.user_id, MainActivity.instance.token, itemPosition);
                                    ((ParticipateActivity)context).remove(itemPosition);
                                    ((ParticipateActivity)context).dialog.dismiss();
                                    // The toast is shown as soon as the three host calls return.
                                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();

                                })
                                .setNegativeButton("取消", null)
                                .create().show();

                    }
                    else{

                        // The same confirmation flow as above, but the context must be a
                        // MyStoryActivity for these casts to succeed.
                        new WarningDialog.Builder(context)
                                .setMessage("确定删除该卡片？")
                                .setPositiveButton("确定", v -> {

                                    ((MyStoryActivity)context).onPostDelete(MainActivity.instance.user_id, MainActivity.instance.token, itemPosition);
                                    ((MyStoryActivity)context).remove(itemPosition);
                                    ((MyStoryActivity)context).dialog.dismiss();
                                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                })
                                .setNegativeButton("取消",null)
                                .create().show();

                    }

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // The number of option rows equals the number of labels.
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private ImageView icon_dialog;
        private TextView textView_dialog;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            // The icon and label views are found by the ids cover_photo and song_name inside
            // bottom_dialog_item.
            icon_dialog = itemView.findViewById(R.id.cover_photo);
            textView_dialog = itemView.findViewById(R.id.song_name);

        }
    }

}
