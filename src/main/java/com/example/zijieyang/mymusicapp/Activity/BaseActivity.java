package com.example.zijieyang.mymusicapp.Activity;

import android.support.v7.app.AppCompatActivity;

//Activity基类
public class BaseActivity extends AppCompatActivity {
}
