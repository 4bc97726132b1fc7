/*
 * Shows a page titled "花园" and places a ChatFragment in its chat container below the title.
 */
package com.lorbeza.com.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.view.TitleBar;

public class CommunityFragment extends BasicFragment {
    private TitleBar       titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_analysis, container, false);
        titleBar = (TitleBar) v.findViewById(R.id.titlebar);
        titleBar.setTitle("花园");
        // The chat area (recent chats and contacts) sits below the title.
        if (getChildFragmentManager().findFragmentById(R.id.chat_container) == null) {
            // Skipped when the child manager already holds a fragment in the container, for
            // example after a state restore, so repeated view creation does not stack copies.
            getChildFragmentManager().beginTransaction().add(R.id.chat_container, new ChatFragment()).commit();
        }
        return v;
    }

}
