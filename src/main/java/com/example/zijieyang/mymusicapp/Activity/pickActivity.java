package com.example.zijieyang.mymusicapp.Activity;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

//筛选页面
public class pickActivity extends AppCompatActivity {
    public static pickActivity instance;
    public List<Boolean> isSelected_one = new ArrayList<>();
    public List<Boolean> isSelected_two = new ArrayList<>();
    public List<Boolean> isSelected_three = new ArrayList<>();

    public void onPost(int userId, String token) {
    }

    public void onPostTwo(int userId, String token) {
    }
}
