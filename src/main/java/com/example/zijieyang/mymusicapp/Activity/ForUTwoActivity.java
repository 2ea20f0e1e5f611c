/*
 * Reuses the text page with other resources; this initializer runs after the parent's field
 * defaults and before onCreate, so these ids are the ones shown.
 */
package com.example.zijieyang.mymusicapp.Activity;

import com.example.zijieyang.mymusicapp.R;

//隐私协议页面：与软件协议页面相同，只是标题和正文不同
public class ForUTwoActivity extends ForUAcitivity {
    {
        titleRes = R.string.user_secret;
        textRes = R.string.foru_two_text;
    }
}
