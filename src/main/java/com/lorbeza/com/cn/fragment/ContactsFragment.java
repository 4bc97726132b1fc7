/*
 * Shows organisations and their users as a tree, filters it by name, and opens a chat with a
 * tapped user. When the view is created, the adapter is bound to mLinkedList and getUsers loads
 * organisations and users into data, the flat master list. As the search text changes, filter
 * rebuilds TreeItems from data and replaces the contents of mLinkedList with the output of
 * TreeBuilder. Taps on user leaves reach onUserClick, which starts ChatActivity; organisation
 * nodes do nothing.
 */
package com.lorbeza.com.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.ChatActivity;
import com.lorbeza.com.cn.entity.Organization;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.tree.TreeAdapter;
import com.lorbeza.com.cn.view.tree.TreeBuilder;
import com.lorbeza.com.cn.view.tree.TreeItem;
import com.lorbeza.com.cn.view.tree.TreeNode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ContactsFragment extends BasicFragment implements TreeAdapter.OnUserClickListener  {
    private static final String TAG = ContactsFragment.class.getSimpleName();
    private EditText et_search;
    private ListView mListView;
    private TreeAdapter mAdapter;
    /**
     * The adapter was given this exact instance, so it is only cleared and refilled in place,
     * never reassigned.
     */
    private LinkedList<TreeNode> mLinkedList = new LinkedList<>();
    List<Organization> orgs;
    List<UsersVO> userList;
    /**
     * Flat list of every node from the last successful load; filter reads it but never changes it,
     * so clearing the search restores the full tree.
     */
    List<TreeNode> data = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        et_search = (EditText) view.findViewById(R.id.search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new TreeAdapter(getActivity(), mListView, mLinkedList);
        mAdapter.setOnUserClickListener(this);
         /* 设置Adapter */
        mListView.setAdapter(mAdapter);
        getUsers(getActivity());
        return view;
    }

    private void filter(String str) {
        mLinkedList.clear();
        mAdapter.notifyDataSetChanged();
        List<TreeNode> results = new ArrayList<>();
        // Empty text, for example after the box is cleared, copies every node back.
        if (TextUtils.isEmpty(str)) {
            for (TreeNode n : data) {
                // Fresh TreeItems are built instead of reusing the nodes in data, and keys go
                // through toString and parseInt, so they must be numeric text. The cast holds
                // because getUsers only puts TreeItems into data.
                TreeItem item = new TreeItem(Integer.parseInt(n.getKey().toString()),
                        Integer.parseInt(n.getParentKey().toString()), n.getName(), ((TreeItem) n).isUser());
                results.add(item);
            }
        } else {
            for (TreeNode n : data) {
                // The match is a case-sensitive substring test. A matching user is added without
                // its organisation unless that organisation's name also matches.
                if (n.getName().contains(str)) {
                    TreeItem item = new TreeItem(Integer.parseInt(n.getKey().toString()),
                            Integer.parseInt(n.getParentKey().toString()), n.getName(), ((TreeItem) n).isUser());
                    results.add(item);
                }
            }
        }
        mLinkedList.addAll(TreeBuilder.build(results));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The response data is an object holding "users" and "orgs" arrays. Orgs become the tree and
     * each user a leaf under its organisation. A status other than 200, or an error, leaves the
     * tree as it was.
     */
    private void getUsers(final Context context) {
        ApiClient.listUsers(context, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                final ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                // Any other status leaves data and the displayed tree unchanged.
                if (responseObject.getStatus() == 200) {
                    Type type = new TypeToken<Map<String,Object>>() {
                    }.getType();
                    // The data object is serialised back to JSON and read as a map, so that its
                    // "users" and "orgs" entries can each be reparsed into typed lists.
                    String jsonData = gson.toJson(responseObject.getData());
                    Map<String,Object> mapData= gson.fromJson(jsonData,type);
                    type = new TypeToken<List<UsersVO>>() {
                    }.getType();
                    userList = gson.fromJson(gson.toJson(mapData.get("users")), type);
                    type = new TypeToken<List<Organization>>() {
                    }.getType();
                    orgs = gson.fromJson(gson.toJson(mapData.get("orgs")), type);
                    // Both lists are cleared before refilling so that a repeated load does not
                    // duplicate nodes.
                    data.clear();
                    mLinkedList.clear();
                    for (Organization organization : orgs) {
                        TreeItem item = new TreeItem(organization.getOrg_id(),
                                organization.getParent_id(), organization.getName(),false);
                        data.add(item);
                    }
                    for (UsersVO user : userList) {
                        // A user's parent key is its org id, so it hangs under that organisation.
                        // A user id that is not numeric makes parseInt throw inside this callback,
                        // and then the tree is not built.
                        data.add(new TreeItem(Integer.parseInt(user.getUserId()), user.getOrgId(), user.getUsername(), true));
                    }
                    mLinkedList.addAll(TreeBuilder.build(data));
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
    @Override
    public void onUserClick(TreeNode node) {
        // sendId is the logged-in user, acceptId is the tapped item's id, and the item's name is
        // used as both the recipient name and the screen title.
        if (node instanceof TreeItem) {
            TreeItem item = (TreeItem) node;
            if(item.isUser()){
                String userId = UserUtils.getUser(getActivity()).getUserId();
                Intent it = new Intent();
                it.setClass(getActivity(), ChatActivity.class);
                it.putExtra("sendId", userId.toString());
                it.putExtra("acceptId", item.getId().toString());
                it.putExtra("acceptUserName", item.getName());
                it.putExtra("title", item.getName());
                getActivity().startActivity(it);
            }
        }
    }
}
