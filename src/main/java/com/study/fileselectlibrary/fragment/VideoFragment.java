package com.study.fileselectlibrary.fragment;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.study.fileselectlibrary.R;
import com.study.fileselectlibrary.type.FileCategory;

/**
 * 描述：视频
 */
public class VideoFragment extends BaseFragment {
    @Override
    public void initConfig() {
        displayNameColumn = MediaStore.Video.VideoColumns.DISPLAY_NAME;
        dataColumn = MediaStore.Video.VideoColumns.DATA;
        sizeColumn = MediaStore.Video.VideoColumns.SIZE;
        dateColumn = MediaStore.Video.VideoColumns.DATE_MODIFIED;
        setLayoutRes(R.layout.fragment_video);
    }

    @Override
    protected void setupListView(View view) {
        adapter.setCategory(FileCategory.VIDEO);
        listView.setAdapter(adapter);
    }

    @Override
    protected Cursor queryFiles() {
        String[] columns = {displayNameColumn, dataColumn, sizeColumn, dateColumn};
        return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
    }
}
