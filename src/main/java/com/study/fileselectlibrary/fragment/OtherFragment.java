/*
 * Shows the "other" tab of the picker. It queries the external MediaStore Files table for
 * plain-text and zip entries, newest first. The base loader and adapter then handle the rows the
 * same way as the other tabs.
 */
package com.study.fileselectlibrary.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.study.fileselectlibrary.R;
import com.study.fileselectlibrary.type.FileCategory;
import com.study.fileselectlibrary.bean.FileItem;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 描述：其他
 */

public class OtherFragment extends BaseFragment {

    @Override
    public void initConfig() {
        // The Video constants name the same shared media columns as the Files projection in
        // queryFiles, which the base loop looks up by name.
        displayNameColumn = MediaStore.Video.VideoColumns.DISPLAY_NAME;
        dataColumn = MediaStore.Video.VideoColumns.DATA;
        sizeColumn = MediaStore.Video.VideoColumns.SIZE;
        dateColumn = MediaStore.Video.VideoColumns.DATE_MODIFIED;
        setLayoutRes(R.layout.fragment_video);
    }

    @Override
    protected void setupListView(View view) {
        adapter.setCategory(FileCategory.OTHER);
        listView.setAdapter(adapter);
    }

    @Override
    protected Cursor queryFiles() {
        ContentResolver contentResolver = context.getContentResolver();
        // The order differs from the other tabs, but the base loop finds columns by name, so the
        // order does not matter.
        String[] columns = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
        };
        String[] args = {
                "text/plain",
                "application/zip"
        };
        // Queries the external Files table; the two ? placeholders are bound, in order, to the two
        // MIME types in args.
        return contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                columns,
                MediaStore.Images.Media.MIME_TYPE + "= ? " + " or " + MediaStore.Images.ImageColumns.MIME_TYPE + " = ? ",
                args,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
    }

    @Override
    public boolean isValidFile(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.length() > 0;
    }

    @Override
    protected void onFilesLoaded(List<FileItem> list) {
        if (list != null && list.size()>0){
            // Sorts the shared files list; every item has sortByTime set, so the newest comes
            // first.
            Collections.sort(files);
            adapter.notifyDataSetChanged();
        }else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
