/*
 * Displays a tree in a ListView by keeping the visible nodes as one flat list in display order and
 * editing that list in place. A row tap expands a node by inserting its direct children after it,
 * or collapses it by removing all its visible descendants, and then refreshes the view. Rows are
 * indented by depth, leaves show no icon, and taps on a leaf's label go to an OnUserClickListener.
 */
package com.lorbeza.com.cn.view.tree;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbeza.com.cn.R;

import java.util.LinkedList;
import java.util.List;

public class TreeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's own list, changed in place by toggle; it must hold the visible nodes in display
     * order, with each expanded node directly followed by its visible descendants.
     */
    private LinkedList<TreeNode> nodes;
    private Context context;
    private OnUserClickListener listener;

    //每一层级缩进的像素值
    private int indent;

    public TreeAdapter(Context context, ListView listView, LinkedList<TreeNode> data) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.nodes = data;

        //add listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //call toggle
                toggle(position);
            }
        });

        //设置偏移量 dp
        DisplayMetrics dm = context.getResources().getDisplayMetrics(); //从上下文获取显示对象
        // 10 dp converted to pixels and rounded: density 2.0 gives 20.5, cast to 20 px; density
        // 1.5 gives 15.5, cast to 15 px.
        indent = (int) (10 * dm.density + 0.5f); // dpi密度*dp=实际像素

    }

    //展开或者折叠指定位置的节点 position是list的位置 真正要修改的是nodes的位置。
    private void toggle(int position) {
//        用List的位置取得节点
        TreeNode node = nodes.get(position);

        if (null == node || node.isLeaf()) {
            return;
        }
        boolean expandFlag = node.isExpanded(); //获取展开状态
        // Collapse removes descendants starting right after the node. Example: node at 3 with
        // children A and B, A expanded with a1 and a2, so rows 4 to 7 are A, a1, a2, B;
        // collapseChildren(A, 4) removes index 5 twice, index 4 then drops A, and on the next pass
        // B has moved to 4 and is removed.
        if (expandFlag) {
            //下次折叠
            int idx = position + 1;
            //获取子节点
            List<TreeNode> children = node.getChildren();
            //循环递归
            int l = children.size();
            for (int i = 0; i < l; i++) {
                TreeNode n = children.get(i);

                //如果该子节点本身也有子节点就先折叠这个节点的子节点
                if (n.isExpanded()) {
                    collapseChildren(n, idx);
                }

                //从nodes移除子节点
                nodes.remove(idx);
            }
        } else {
            //如果下次变成展开 全部展开子节点
            int idx = position + 1; //在点击位置处开始插入子节点
            // Only direct children are inserted; collapsing marks expanded descendants as
            // collapsed, so after a collapse they reopen closed.
            nodes.addAll(idx, node.getChildren()); //子节点的位置是在根节点点击位置后的位置
        }

        //根据展开状态取反
        node.setExpanded(!expandFlag);
        //更新视图
        notifyDataSetChanged();
    }

    private void collapseChildren(TreeNode treeNode, int idx) {
        // Each child of treeNode sits at idx + 1 when its turn comes, because earlier children and
        // their descendants have already been removed, so its own children start at idx + 2.
        treeNode.setExpanded(false);
        List<TreeNode> children = treeNode.getChildren();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            TreeNode node = children.get(i);
            if (node.isExpanded()) {
                collapseChildren(node, idx + 1);
            }

            nodes.remove(idx + 1);
        }
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tree_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
            viewHolder.confirm=(LinearLayout)convertView.findViewById((R.id.id_confirm));
            //与convertView关联
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TreeNode node = nodes.get(position);

        //内容绑定
        viewHolder.label.setText(node.getName());
        if (node.getIcon() == -1) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }

        viewHolder.confirm.setTag(position);

        //只有点击到叶子节点才触发事件
        viewHolder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(node.isLeaf() && listener != null) {
                    listener.onUserClick(node);
                }
            }
        });


        //根据节点阶层为element设置偏移量
        convertView.setPadding(indent * node.getDepth(), 5, 5, 5);

        return convertView;
    }

    static class ViewHolder {
        public ImageView icon;

        public TextView label;
        public LinearLayout confirm;
    }

    public interface OnUserClickListener {
        public void onUserClick(TreeNode node);
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }
}
