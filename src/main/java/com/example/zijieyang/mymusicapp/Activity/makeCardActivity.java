/*
 * Shows the card-making screen: onCreate keeps the display awake, inflates the layout, binds every
 * widget through initView and then routes the close button and the six music rows to one shared
 * click listener. The listener's switch acts only on the close button id, finishing the activity;
 * clicks from the music rows reach the same listener but match no case, so they do nothing. Most
 * bound fields are public, so other code holding this activity can read or change the song,
 * singer, cover and row widgets after initView has run.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class makeCardActivity extends BaseActivity {


    public ImageButton closeBtn;
    public ImageButton playBtn;
    public Button phonePhotoBtn;
    public Button createBtn;
    public TextView chooseSongName;
    public TextView chooseSingerName;
    public RoundedImageView chooseSingerPhoto;
    public RoundedImageView chooseCoverPhoto;
    private RelativeLayout moreMusic;
    private RelativeLayout firstMusic;
    private RelativeLayout secondMusic;
    private RelativeLayout thirdMusic;
    private RelativeLayout fourthMusic;
    private RelativeLayout fifthMusic;
    public TextView moreMusicText;

    public TextView firstMusicText;
    public TextView secondMusicText;
    public TextView thirdMusicText;
    public TextView fourthMusicText;
    public TextView fifthMusicText;

    public ImageView moreMusicIcon;
    public ImageView firstMusicIcon;
    public ImageView secondMusicIcon;
    public ImageView thirdMusicIcon;
    public ImageView fourthMusicIcon;
    public ImageView fifthMusicIcon;

    /**
     * One listener serves every registered view and dispatches on the clicked view's id, so adding
     * behaviour for a row means adding a case here.
     */
    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.closeBtn:
                    finish();
                    break;

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is visible; the same flag is passed as
        // value and mask, so no other window flag changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_make_card);
        // Must follow setContentView, since findViewById searches the inflated layout; the
        // listener calls below must follow initView, or the fields would still be null and throw.
        initView();
        closeBtn.setOnClickListener(click);
        moreMusic.setOnClickListener(click);
        firstMusic.setOnClickListener(click);
        secondMusic.setOnClickListener(click);
        thirdMusic.setOnClickListener(click);
        fourthMusic.setOnClickListener(click);
        fifthMusic.setOnClickListener(click);
    }

    /**
     * Looks up each widget by its id in the current content view; an id missing from
     * activity_make_card yields null, and a cast throws if the layout declares a different widget
     * type for that id.
     */
    public void initView(){
        closeBtn = (ImageButton)findViewById(R.id.closeBtn);
        playBtn = (ImageButton)findViewById(R.id.playBtn);
        phonePhotoBtn = (Button)findViewById(R.id.phonePhotoBtn);
        createBtn = (Button)findViewById(R.id.createBtn);
        chooseSongName = (TextView)findViewById(R.id.chooseSongName);
        chooseSingerName = (TextView)findViewById(R.id.chooseSingerName);
        chooseSingerPhoto = (RoundedImageView)findViewById(R.id.chooseSingerPhoto);
        chooseCoverPhoto = (RoundedImageView)findViewById(R.id.chooseCoverPhoto);

        moreMusic = (RelativeLayout)findViewById(R.id.moreMusic);
        firstMusic = (RelativeLayout)findViewById(R.id.firstMusic);
        secondMusic = (RelativeLayout)findViewById(R.id.secondMusic);
        thirdMusic = (RelativeLayout)findViewById(R.id.thirdMusic);
        fourthMusic = (RelativeLayout)findViewById(R.id.fourthMusic);
        fifthMusic = (RelativeLayout)findViewById(R.id.fifthMusic);

        moreMusicText = (TextView)findViewById(R.id.moreMusicText);
        firstMusicText = (TextView)findViewById(R.id.firstMusicText);
        secondMusicText = (TextView)findViewById(R.id.secondMusicText);
        thirdMusicText = (TextView)findViewById(R.id.thirdMusicText);
        fourthMusicText = (TextView)findViewById(R.id.fourthMusicText);
        fifthMusicText = (TextView)findViewById(R.id.fifthMusicText);

        moreMusicIcon = (ImageView)findViewById(R.id.moreMusicIcon);
        firstMusicIcon = (ImageView)findViewById(R.id.firstMusicIcon);
        secondMusicIcon = (ImageView)findViewById(R.id.secondMusicIcon);
        thirdMusicIcon = (ImageView)findViewById(R.id.thirdMusicIcon);
        fourthMusicIcon = (ImageView)findViewById(R.id.fourthMusicIcon);
        fifthMusicIcon = (ImageView)findViewById(R.id.fifthMusicIcon);
    }
}
