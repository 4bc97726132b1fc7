/*
 * Hosts a five-tab file picker for videos, music, pictures, documents and other files. It reads an
 * earlier selection and a maximum count from the launching intent, fills a set of selected paths
 * from that selection, and sets the title and send button from how many files are already chosen.
 * It then pages one fragment per file type through a ViewPager linked to a TabLayout. The
 * selection list, the path set, the max count and the title, size and send views are exposed
 * through getters. Back and send both return the current list and max count through
 * finishWithResult, while cancel leaves through onBackPressed.
 */
package com.study.fileselectlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.study.fileselectlibrary.adapter.VpAdapter;
import com.study.fileselectlibrary.bean.FileItem;
import com.study.fileselectlibrary.fragment.AudioFragment;
import com.study.fileselectlibrary.fragment.BaseFragment;
import com.study.fileselectlibrary.fragment.DocumentFragment;
import com.study.fileselectlibrary.fragment.OtherFragment;
import com.study.fileselectlibrary.fragment.PictureFragment;
import com.study.fileselectlibrary.fragment.VideoFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 功能：本地文件界面
 */
public class LocalFileActivity extends AppCompatActivity {

    /**
     * Files chosen so far. It is assigned only in onCreate, so the list returned by
     * getSelectedFiles is the same one put into the result intent.
     */
    private ArrayList<FileItem> selectFiles;
    /**
     * Fallback limit of 5, used when the launching intent has no "max" extra.
     */
    private int mMaxCount = 5;
    private VpAdapter pagerAdapter;
    /**
     * 已选中文件的路径
     */
    private HashSet<String> mSelectedPath = new HashSet<String>();
    /**
     * Order must match titles, because VpAdapter looks up each tab title by the fragment's index.
     */
    List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    /**
     * 文件类型
     */
    String[] titles = new String[]{"视频", "音乐", "图片", "文档", "其他"};

    //返回按钮
    TextView backText;
    LinearLayout backLayout;

    ViewPager viewPager;
    //标题
    TextView titleText;
    //取消按钮
    TextView cancelText;
    //分页
    TabLayout tabLayout;
    //数据为空文字提示
    TextView emptyText;
    //文件列表
    FrameLayout container;
    //大小
    TextView sizeText;
    //发送按钮
    Button sendButton;

    //默认标题
    private String defaultTitle = "我的文件";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file);
        //初始化视图
        backText = (TextView) findViewById(R.id.tv_back);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        tabLayout = (TabLayout) findViewById(R.id.tl);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        container = (FrameLayout) findViewById(R.id.fl_container);
        sizeText = (TextView) findViewById(R.id.tv_size);
        sendButton = (Button) findViewById(R.id.bt_send);
        viewPager = (ViewPager) findViewById(R.id.vp);


        Intent intent = getIntent();
        // These are the same "max" and "file" keys that finishWithResult writes, so a returned
        // result can be passed back in to resume a selection.
        mMaxCount = intent.getIntExtra("max", mMaxCount);
        selectFiles = intent.getParcelableArrayListExtra("file");
        // A missing "file" extra becomes an empty list, so the size checks and the result intent
        // never get null.
        selectFiles = selectFiles == null ? new ArrayList<FileItem>() : selectFiles;
        if (selectFiles != null && selectFiles.size() > 0) {
            for (FileItem item : selectFiles) {
                mSelectedPath.add(item.getPath());
            }
            //有选中的数据就可以发送
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }

        // For example, three preselected files give the title "已选3个"; with none the default title
        // is shown.
        if (selectFiles.size() > 0) {//有选中的数据
            titleText.setText("已选" + selectFiles.size() + "个");
        } else {//没有选中的数据
            titleText.setText(defaultTitle);
        }

        //绑定数据到ViewPager
        fragments.add(new VideoFragment());
        fragments.add(new AudioFragment());
        fragments.add(new PictureFragment());
        fragments.add(new DocumentFragment());
        fragments.add(new OtherFragment());

        pagerAdapter = new VpAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        //关联TabLayout
        tabLayout.setupWithViewPager(viewPager);
        initListeners();


    }

    /**
     * 初始化点击事件
     */
    private void initListeners() {
        //返回按钮
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();

            }
        });
        //取消
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike finishWithResult, this path puts no file list into a result for the
                // caller.
                onBackPressed();
                overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });
    }

    /**
     * 关闭界面,并且回传数据
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        // The live selection list is sent, so any changes made through getSelectedFiles are
        // included.
        intent.putParcelableArrayListExtra("file", selectFiles);
        intent.putExtra("max", mMaxCount);
        // The result code is 200, not RESULT_OK, so the caller must check for 200.
        setResult(200, intent);
        finish();
        // Called after finish so that this transition replaces the default closing animation.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * 获取选中的文件
     */
    public ArrayList<FileItem> getSelectedFiles() {
        // Returns the live list, not a copy, so changes made through it show up in the result.
        return selectFiles;
    }

    /**
     * 获取选中的文件路径
     */
    public HashSet<String> getSelectedPaths() {
        // Live set, filled in onCreate from the paths of the preselected files.
        return mSelectedPath;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public TextView getSizeText() {
        return sizeText;
    }

    public Button getSendButton() {
        return sendButton;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

}
