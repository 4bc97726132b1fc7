/*
 * Shows two child pages, recent chats and contacts, in a ViewPager with one tab label for each.
 * onCreate builds the page list, and onCreateView hands it to an adapter on the child fragment
 * manager. Tapping a label moves the pager, and selecting a page colours the matching label white
 * and the other one with the text3 colour. Positions 0 and 1 link label, page and colour together,
 * so reordering the fragments requires matching changes to both switches.
 */
package com.lorbeza.com.cn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment implements View.OnClickListener {
    private TextView        tvLatest, tvContact;

    private ViewPager       viewPager;

    private List<Fragment>  fragments;
    private Fragment        latest, contacts;

    // Adapter
    private ViewPagerAdapter mAdater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // latest and contacts are null in a new instance, so both pages are added on every
        // onCreate. The order of the list fixes the positions: 0 is ChatListFragment and 1 is
        // ContactsFragment.
        fragments = new ArrayList<>();
        if (latest == null) {
            latest = new ChatListFragment();
            fragments.add(latest);
        }

        if (contacts == null) {
            contacts = new ContactsFragment();
            fragments.add(contacts);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact, container, false);
        tvLatest = (TextView) v.findViewById(R.id.tv_latest);
        tvContact = (TextView) v.findViewById(R.id.tv_contacts);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // Uses the child fragment manager because the pages are nested inside this fragment, not
        // the activity.
        mAdater = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(mAdater);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 are handled; any other position leaves both label colours
                // unchanged.
                switch (position) {
                case 0:
                    tvLatest.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    tvContact.setTextColor(ContextCompat.getColor(getActivity(), R.color.text3));
                    break;

                case 1:
                    tvLatest.setTextColor(ContextCompat.getColor(getActivity(), R.color.text3));
                    tvContact.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvContact.setOnClickListener(this);
        tvLatest.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Each label selects its page. When the page changes, the listener above recolours the
        // labels.
        switch (v.getId()) {
        case R.id.tv_latest:
            viewPager.setCurrentItem(0);
            break;
        case R.id.tv_contacts:
            viewPager.setCurrentItem(1);
            break;
        }
    }
}
