package com.example.zijieyang.mymusicapp.Activity;

import android.support.v7.app.AppCompatActivity;

public class ForUTwoActivity extends AppCompatActivity {
}
