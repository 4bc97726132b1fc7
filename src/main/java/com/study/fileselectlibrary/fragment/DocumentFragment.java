package com.study.fileselectlibrary.fragment;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.study.fileselectlibrary.R;
import com.study.fileselectlibrary.type.FileCategory;

/**
 * 描述：文档 (pdf, word, excel, ppt)
 */
public class DocumentFragment extends BaseFragment {
    private static final String[] MIME_TYPES = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
    };

    @Override
    public void initConfig() {
        displayNameColumn = MediaStore.Files.FileColumns.DISPLAY_NAME;
        dataColumn = MediaStore.Files.FileColumns.DATA;
        sizeColumn = MediaStore.Files.FileColumns.SIZE;
        dateColumn = MediaStore.Files.FileColumns.DATE_MODIFIED;
        setLayoutRes(R.layout.fragment_video);
    }

    @Override
    protected void setupListView(View view) {
        adapter.setCategory(FileCategory.DOCUMENT);
        listView.setAdapter(adapter);
    }

    @Override
    protected Cursor queryFiles() {
        String[] columns = {displayNameColumn, dataColumn, sizeColumn, dateColumn};
        // One "?" per MIME type.
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < MIME_TYPES.length; i++) {
            selection.append(i == 0 ? "" : " or ").append(MediaStore.Files.FileColumns.MIME_TYPE).append(" = ?");
        }
        return context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                columns, selection.toString(), MIME_TYPES, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
    }
}
