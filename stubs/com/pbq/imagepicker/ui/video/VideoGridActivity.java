package com.pbq.imagepicker.ui.video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pbq.imagepicker.bean.VideoItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 替身：代替外部库 com.pbq.imagepicker 的视频选择界面 VideoGridActivity（没有任何仓库提供它）。
 * 用一个 ListView 列出本机的视频（MediaStore），点一项就以 resultCode 1003 和
 * extra "extra_result_items"（只含选中那一个的 ArrayList<VideoItem>）返回；按返回键即取消。
 */
public class VideoGridActivity extends Activity {

    private static final int RESULT_CODE_ITEMS = 1003;
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_PERMISSION_STORAGE = 1;

    private ListView listView;
    private ArrayList<VideoItem> videoItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<VideoItem> selected = new ArrayList<>();
                selected.add(videoItems.get(position));
                Intent intent = new Intent();
                intent.putExtra(EXTRA_RESULT_ITEMS, selected);
                setResult(RESULT_CODE_ITEMS, intent);
                finish();
            }
        });
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else {
                Toast.makeText(this, "没有读取存储的权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //查询本机视频：路径、时长（毫秒）、大小
    private void loadVideos() {
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        ArrayList<String> names = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.path = cursor.getString(0);
                item.timeLong = cursor.getLong(1);
                item.size = cursor.getLong(2);
                videoItems.add(item);
                long seconds = item.timeLong / 1000;
                names.add(new File(item.path).getName() + "  " + seconds / 60 + ":" + String.format("%02d", seconds % 60));
            }
            cursor.close();
        }
        if (videoItems.isEmpty()) {
            Toast.makeText(this, "没有找到视频", Toast.LENGTH_SHORT).show();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
