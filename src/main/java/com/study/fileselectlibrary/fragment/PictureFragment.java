package com.study.fileselectlibrary.fragment;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.study.fileselectlibrary.R;
import com.study.fileselectlibrary.type.FileCategory;

/**
 * 描述：图片
 */
public class PictureFragment extends BaseFragment {
    @Override
    public void initConfig() {
        displayNameColumn = MediaStore.Images.ImageColumns.DISPLAY_NAME;
        dataColumn = MediaStore.Images.ImageColumns.DATA;
        sizeColumn = MediaStore.Images.ImageColumns.SIZE;
        dateColumn = MediaStore.Images.ImageColumns.DATE_MODIFIED;
        setLayoutRes(R.layout.fragment_video);
    }

    @Override
    protected void setupListView(View view) {
        adapter.setCategory(FileCategory.IMAGE);
        listView.setAdapter(adapter);
    }

    @Override
    protected Cursor queryFiles() {
        String[] columns = {displayNameColumn, dataColumn, sizeColumn, dateColumn};
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
    }
}
