package com.example.zijieyang.mymusicapp.Activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//我喜欢的歌
public class likeSongsActivity extends AppCompatActivity {
    public static likeSongsActivity instance;
    public boolean prepared;
    public boolean played;
    public TextView song_name, singer_name;
    public ImageView cover_photo;
    public View bottomLayout, play_layout, continue_btn, pause_btn;
    public List<Integer> batchIndexList = new ArrayList<>();

    public void nextMusic() {
    }
}
