/*
 * Shows the audio tab of the picker. It points the base loader at MediaStore audio columns and
 * queries external audio of four MIME types, newest first. The shared adapter then shows the
 * loaded items in the audio category.
 */
package com.study.fileselectlibrary.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.study.fileselectlibrary.R;
import com.study.fileselectlibrary.type.FileCategory;
import com.study.fileselectlibrary.bean.FileItem;

import java.util.Collections;
import java.util.List;

/**
 * 描述：音频
 */

public class AudioFragment extends BaseFragment {
    @Override
    public void initConfig() {
        // BaseFragment's cursor loop looks these names up with getColumnIndex, so they must match
        // the projection built in queryFiles.
        displayNameColumn = MediaStore.Audio.AudioColumns.DISPLAY_NAME;
        dataColumn = MediaStore.Audio.AudioColumns.DATA;
        sizeColumn = MediaStore.Audio.AudioColumns.SIZE;
        dateColumn = MediaStore.Audio.AudioColumns.DATE_MODIFIED;
        // The video layout is reused; it must provide the lv list and tv_empty views that
        // onViewCreated looks up.
        setLayoutRes(R.layout.fragment_video);
    }

    @Override
    protected void setupListView(View view) {
        // This runs from onViewCreated, after onCreateView has already created the adapter.
        adapter.setCategory(FileCategory.AUDIO);
        listView.setAdapter(adapter);
    }

    @Override
    protected Cursor queryFiles() {
        ContentResolver contentResolver = context.getContentResolver();
        String[] columns = {displayNameColumn,dataColumn,sizeColumn,dateColumn};
        String[] args = new String[]{"audio/mpeg", "audio/x-ms-wma","audio/x-wav","audio/midi"};
        // Each of the four ? placeholders is bound, in order, to one entry of args; the rows come
        // back by modification date, descending.
        return contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns,
                MediaStore.Images.Media.MIME_TYPE + "= ? " + " or " + MediaStore.Images.ImageColumns.MIME_TYPE + " = ? " + " or " + MediaStore.Images.ImageColumns.MIME_TYPE + " = ? " + " or "+MediaStore.Images.ImageColumns.MIME_TYPE + " = ? ",
                args, MediaStore.Images.Media.DATE_MODIFIED + " desc ");
    }

    @Override
    protected void onFilesLoaded(List<FileItem> list) {
        if (list != null && list.size()>0){
            // Sorts the fragment's files list, the same list that onNext passes in; sortByTime is
            // set on every loaded item, so the order is newest first.
            Collections.sort(files);
            adapter.notifyDataSetChanged();
        }else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
