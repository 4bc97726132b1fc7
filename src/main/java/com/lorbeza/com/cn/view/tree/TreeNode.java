/*
 * Base for tree entries: subclasses supply the name, keys and parent or child tests, while this
 * class stores the parent, children, expanded flag and icon id, and keeps the icon in step with
 * the expanded flag.
 */
package com.lorbeza.com.cn.view.tree;

import com.lorbeza.com.cn.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeNode<T> {
    private int depth=-1;
    private TreeNode parent;
    private List<TreeNode> children=new ArrayList<>();
    //树节点展开图标
    private int icon;


    public abstract boolean isParentOf(TreeNode node);
    public abstract boolean isChildOf(TreeNode node);
    public abstract String getName();
    public abstract T getParentKey();
    public abstract T getKey();

    public int getDepth(){

        if(depth==-1){
            // Cached on first call: a root is 1, its child 2; a later setParent does not change a
            // cached value.
            depth = parent==null? 1:parent.getDepth()+1;
        }
        return depth;
    }

    public List<TreeNode> getChildren(){
        return children;
    }

    public void setParent(TreeNode parentNode){
        this.parent=parentNode;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }

    private boolean expanded = false;

    public boolean isExpanded(){
        return expanded;

    }
    public void setExpanded(boolean expand){

        this.expanded=expand;
        if(expand){
            // Expanded nodes show the collapse icon and collapsed ones the expand icon, matching
            // TreeBuilder.
            this.icon= R.mipmap.collapse;
        }else {
            this.icon=R.mipmap.expand;
        }

    }

    /**
     * 是否为根目录节点
     */
    public boolean isRoot(){
        return this.parent==null;
    }

    /**
     * 是否为叶子节点
     */
    public boolean isLeaf(){
        return children.size()<=0;
    }

}
