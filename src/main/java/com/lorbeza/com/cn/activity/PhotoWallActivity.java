/*
 * Lets the user pick a picture from the device's MediaStore images to use as an avatar. A
 * background thread queries the JPEG and PNG entries and groups their file paths by parent folder
 * name. It then messages the handler, which runs on the thread that built this activity. The
 * handler flattens the groups into imagePaths and refreshes the grid. Tapping a cell returns that
 * path under "path" with RESULT_OK and finishes.
 */
package com.lorbeza.com.cn.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.PhotoWallAdapter;
import com.lorbeza.com.cn.entity.PhotoAlbumLVItem;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.view.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoWallActivity extends BasicActivity {


    private TitleBar titleBar;
    private GridView gridView;
    private PhotoWallAdapter adapter;
    private Dialog loadingDialog;

    /**
     * The grid adapter holds this list, so paths are only appended to it.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();//全部照片路径
    private ArrayList<PhotoAlbumLVItem> albums = new ArrayList<PhotoAlbumLVItem>();//所有相册
    /**
     * Keyed by the parent folder's name alone, so two folders with the same name share one entry.
     */
    private HashMap<String, List<String>> albumImages = new HashMap<String, List<String>>();//所有照片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_head);

        loadingDialog = LoadingDialog.create(this);
        titleBar = (TitleBar) findViewById(R.id.get_picture_back);
        titleBar.setTitle("选择头像");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gridview_photo_wall);
        adapter = new PhotoWallAdapter(this, imagePaths);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller gets the chosen path as the "path" extra; backing out through the
                // title bar finishes without setting a result.
                Intent intent = new Intent();
                intent.putExtra("path", imagePaths.get(position));
                PhotoWallActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Scanning runs off the main thread. Messages 1 and 2 bracket it so the dialog and adapter
        // are touched only by the handler. Message 2 is sent only after scanning has filled
        // albumImages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                scanImages();
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    private void scanImages() {
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = getContentResolver();
        // Matches any of three MIME types, whose values are bound in whereArgs in the same order.
        String where = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] whereArgs = {"image/jpg", "image/jpeg", "image/png"};
        // Sorting by DATE_MODIFIED with no direction gives ascending order, so within a folder
        // older images come first.
        String sortWith = MediaStore.Images.Media.DATE_MODIFIED;
        Cursor cursor = cr.query(imageUri, null, where, whereArgs, sortWith);
        while (cursor.moveToNext()) {
            String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));//获取图片路径
            //获取该图片父路径名
            String dirPath = new File(imagePath).getParentFile().getName();
            if (!albumImages.containsKey(dirPath)) { //该相册不存在
                List<String> imgs = new ArrayList<String>();
                imgs.add(imagePath);
                albumImages.put(dirPath, imgs);
            } else {
                albumImages.get(dirPath).add(imagePath);
            }
        }
        cursor.close();
    }

    /**
     * 获取所有图片
     */
    private void flattenImagePaths(){
        //相册个数
        if (albumImages.size() != 0) {
            // HashMap has no set iteration order, so the images stay grouped by folder but the
            // folders come in no fixed sequence.
            for (Map.Entry<String, List<String>> entry : albumImages.entrySet()) {
                List<String> paths = entry.getValue();
                for (String path : paths) {
                    imagePaths.add(path);
                }
            }
        }
    }

    /**
     * Built as a field with the no-argument constructor, so it is bound to the thread that creates
     * the activity and handles messages there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingDialog.show();
                    break;
                case 2:
                    // Runs after the background scan has finished, so albumImages is complete when
                    // it is flattened and shown.
                    flattenImagePaths();
                    System.out.println("图片数量：" + imagePaths.size());
                    loadingDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
