package com.example.zijieyang.mymusicapp.Fragment;

import android.support.v4.app.Fragment;

public class TwoFragment extends Fragment {
}
