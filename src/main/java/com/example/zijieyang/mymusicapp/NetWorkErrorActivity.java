package com.example.zijieyang.mymusicapp;

import android.support.v7.app.AppCompatActivity;

public class NetWorkErrorActivity extends AppCompatActivity {
}
