/*
 * Provides the shared base for the picker's file-list tabs. A subclass sets column names and a
 * layout in initConfig and returns a MediaStore cursor from queryFiles. onCreateView calls
 * initConfig, inflates the view once and starts loadFiles, which turns cursor rows into FileItems
 * on an io thread. On the main thread it refills files, marks items whose path is already
 * selected, and calls the overridable onFilesLoaded. Item clicks edit the selection lists, count
 * title, size text and send button, all of which come from the host LocalFileActivity.
 */
package com.study.fileselectlibrary.fragment;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import com.study.fileselectlibrary.LocalFileActivity;
import com.study.fileselectlibrary.R;
import com.study.fileselectlibrary.adapter.FileAdapter;
import com.study.fileselectlibrary.bean.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class BaseFragment extends Fragment {
    public Context context;

    ListView listView;
    TextView emptyView;
    public TextView countText;
    public Button confirmButton;
    private TextView sizeText;
    public String defaultText;
    public FileAdapter adapter;

    private Dialog loadingDialog;

    private io.reactivex.disposables.Disposable loading;

    private int layoutRes;//父布局
    /**
     * These stay empty until initConfig sets them; the loader uses them as cursor column names.
     */
    public String displayNameColumn = "";
    public String dataColumn = "";
    public String sizeColumn = "";
    public String dateColumn = "";

    private File tempFile;

    private LocalFileActivity activity;

    private View rootView;//呈现布局View

    public List<FileItem> files = new ArrayList<>();

    /**
     * Keyed by path so reloaded items can be marked selected; both selection collections are taken
     * from the activity in onViewCreated.
     */
    public HashSet<String> selectedPaths;

    public ArrayList<FileItem> selectedFiles;

    /**
     * The default is overwritten with the activity's limit in onViewCreated.
     */
    public int maxCount = 5;

    public int pageSize = 20;
    public int pageIndex = 1;
    public int pageOffset = 0;

    private long totalSize = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initConfig must run first so layoutRes and the column names are set before inflation and
        // the query.
        context = getActivity();
        initConfig();
        // The view and the adapter are kept on the fragment, so a recreated view reuses them and
        // files are loaded only once per fragment instance.
        if (rootView == null){
            rootView = inflateView(inflater);
        }

        if (adapter == null){
            // Results are posted to the main thread, which is busy running this method, so the
            // adapter is always assigned before onNext can use it.
            loadFiles();
            adapter = new FileAdapter(context,files);
        }

        return rootView;
    }

    public abstract void initConfig();

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    private View inflateView(LayoutInflater inflater){
        return layoutRes != 0 ? inflater.inflate(layoutRes, null) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast requires the host to be a LocalFileActivity; any other host throws
        // ClassCastException.
        activity = (LocalFileActivity) getActivity();
        selectedFiles = activity.getSelectedFiles();
        // When the activity returns null, the fallback is a new local list that the activity does
        // not see.
        selectedFiles = selectedFiles == null ? new ArrayList<FileItem>() : selectedFiles;
        selectedPaths = activity.getSelectedPaths();
        selectedPaths = selectedPaths == null ? new HashSet<String>() : selectedPaths;
        countText = activity.getTitleText();
        defaultText = activity.getDefaultTitle();
        sizeText = activity.getSizeText();
        confirmButton = activity.getSendButton();
        maxCount = activity.getMaxCount();

        listView = (ListView) view.findViewById(R.id.lv);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        setupListView(view);
        updateTotalSize();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FileItem fileInfo = files.get(position);
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
                // The new state is the inverse of the item's stored flag.
                boolean selected = !fileInfo.isSelected();

                if (selected) {
                    // The limit is checked only when adding. For example, with maxCount 5 and five
                    // files chosen, a sixth click shows the toast and returns without touching the
                    // checkbox.
                    if (selectedFiles.size() >= maxCount) {
                        Toast.makeText(context,"发送文件数量不可超过"+maxCount+"个！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedPaths.add(fileInfo.getPath());
                    selectedFiles.add(fileInfo);
                }else {
                    selectedPaths.remove(fileInfo.getPath());
                    // Removes by path rather than by object, because FileItem does not override
                    // equals and a reloaded item may be a different instance from the stored one.
                    removeSelectedPath(fileInfo.getPath());
                }
                if (selectedFiles.size() > 0) {
                    countText.setText("已选" + selectedFiles.size() + "个");
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                    countText.setText(defaultText);
                }
                // The size text and checkbox are refreshed only after both selection collections
                // have been updated.
                updateTotalSize();
                cb.setChecked(selected);
                fileInfo.setSelected(selected);
            }
        });
    }

    protected abstract void setupListView(View view);

    /**
     * Recomputes the total from scratch on each call. For example, selected sizes of 1500 and 2500
     * give 4000 bytes, which Formatter.formatFileSize turns into readable text.
     */
    protected void updateTotalSize() {
        totalSize = 0;
        for (FileItem item : selectedFiles){
            totalSize += item.getFileSize();
        }
        sizeText.setText(Formatter.formatFileSize(context,totalSize));
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException, and every entry with a
     * matching path is removed, duplicates included.
     */
    protected void removeSelectedPath(String path) {
        Iterator<FileItem> iterator = selectedFiles.iterator();
        while (iterator.hasNext()){
            FileItem next = iterator.next();
            if (next.getPath().equals(path)){
                iterator.remove();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A load still running when the fragment goes delivers nothing to it or its dialog.
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroy();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(context, R.style.ProgressDialogStyle);
        }
        // The dialog object is reused, but its content and background are set again on every call.
        loadingDialog.setContentView(R.layout.dialog_custom_loading);
        loadingDialog.setCancelable(true);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ProgressBar progressBar = (ProgressBar) loadingDialog.findViewById(R.id.loading_progress);
        // On API 23 and above, the progress bar gets a replacement indeterminate drawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            progressBar.setIndeterminateDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.progress_loading_v23));
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public void loadFiles() {
        showLoading();
        // Emits a single cursor and never calls onComplete; the UI update is driven from onNext.
        // If queryFiles throws, or returns null (RxJava 2 rejects null items), onError runs
        // instead.
        Observable.create(new ObservableOnSubscribe<Cursor>(){
            @Override
            public void subscribe(ObservableEmitter<Cursor> emitter) throws Exception {
                emitter.onNext(
                        queryFiles()
                );
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Cursor, List<FileItem>>(){
                    @Override
                    public List<FileItem> apply(Cursor cursor) throws Exception {
                        // Runs on the io thread, so it fills a list of its own: the adapter's
                        // files are refilled from it on the main thread.
                        List<FileItem> files = new ArrayList<>();
                        if (cursor != null){
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex(displayNameColumn));
                                String path = cursor.getString(cursor.getColumnIndex(dataColumn));
                                long size = cursor.getLong(cursor.getColumnIndex(sizeColumn));
                                long date = cursor.getLong(cursor.getColumnIndex(dateColumn));

                                // Falls back to the last path segment, so "/sdcard/Music/a.mp3"
                                // becomes "a.mp3".
                                if (name == null) {
                                    name = path.substring(path.lastIndexOf("/") + 1, path.length());
                                }
                                // Drops rows whose file is missing or empty, and names starting
                                // with a dot; subclasses may override isValidFile.
                                if (!isValidFile(path) || name.startsWith(".")) {//excludeHidden
                                    continue;
                                }

                                FileItem fileInfo = new FileItem();
                                // Covers a name that is present but empty, which the null check
                                // above lets through.
                                if (TextUtils.isEmpty(name)) {
                                    name = path.substring(path.lastIndexOf("/") + 1, path.length());
                                }
                                fileInfo.setName(name);
                                fileInfo.setFile(true);
                                fileInfo.setPath(path);
                                fileInfo.setFileSize(size);
                                // MediaStore DATE_MODIFIED is in seconds, while FileItem sorting
                                // and display use milliseconds.
                                fileInfo.setLastModifyTime(date * 1000);
                                // Makes Collections.sort in onFilesLoaded order the items newest
                                // first.
                                fileInfo.setSortByTime(true);
                                files.add(fileInfo);
                            }
                            cursor.close();
                        }
                        return files;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer(){
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Stored so that onDestroy can dispose of the load.
                        loading = d;
                    }

                    @Override
                    public void onNext(Object objects) {
                        // Refills the same list object the adapter holds, so notifyDataSetChanged
                        // shows the new items without a new adapter.
                        files.clear();
                        for (FileItem fileInfo : (List<FileItem>) objects) {
                            // Restores the checked state for files that were selected before this
                            // load, matching them by path.
                            if (selectedPaths.contains(fileInfo.getPath())){
                                fileInfo.setSelected(true);
                            }
                            files.add(fileInfo);
                        }
                        onFilesLoaded(files);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // Passing null makes onFilesLoaded show the empty view.
                        BaseFragment.this.onFilesLoaded(null);
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Hides the dialog first, then hands off to the fragment's overridable
                    // onFilesLoaded.
                    public void onFilesLoaded(List<FileItem> files){
                        hideLoading();
                        BaseFragment.this.onFilesLoaded(files);
                    }
                });
    }

    /**
     * 文件加载完毕回调: the sorted files, or the empty view when there are none (or the load failed).
     */
    protected void onFilesLoaded(List<FileItem> list) {
        if (list != null && list.size() > 0) {
            // Sorts the fragment's files field, which is the same list onNext passes as list.
            Collections.sort(files);
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected abstract Cursor queryFiles();

    /**
     * Also keeps the last checked File in the tempFile field; OtherFragment overrides this check.
     */
    public boolean isValidFile(String filePath) {
        tempFile = new File(filePath);
        return tempFile.exists() && tempFile.length() > 0;
    }
}
