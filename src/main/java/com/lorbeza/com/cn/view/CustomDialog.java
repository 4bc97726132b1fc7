/*
 * Dialog whose content view is inflated from a given layout in the constructor and attached in
 * onCreate, so callers can find and set up its child views through findViewById or getContentView
 * before the dialog is first shown.
 */
package com.lorbeza.com.cn.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class CustomDialog extends Dialog {

    private View contentView;

    Context context;
    public CustomDialog(Context context, int theme, int layoutId) {
        super(context,theme);
        this.context=context;
        LayoutInflater inflater=LayoutInflater.from(context);
        contentView=inflater.inflate(layoutId,null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    /**
     * 根据id在contentView中查找控件，供外部对控件进行操作
     */
    @Override
    public View findViewById(int id){
        // Searches the pre-inflated layout rather than the window, which is why lookups work
        // before show().
        return  contentView.findViewById(id);
    }

    public View getContentView(){
        return contentView;
    }
}
