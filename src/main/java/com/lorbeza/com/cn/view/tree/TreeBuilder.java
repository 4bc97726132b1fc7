/*
 * Links a flat list of tree nodes into parent-child trees using each node's isParentOf and
 * isChildOf tests, sets every node's icon from its leaf and expanded state, and returns the nodes
 * that ended up with no parent.
 */
package com.lorbeza.com.cn.view.tree;

import com.lorbeza.com.cn.R;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder {

    public static List<TreeNode> build(List<TreeNode> data){

        List<TreeNode> root = new ArrayList<>();
        int size=data.size();
        for(int i=0;i<size;i++){
            TreeNode node=data.get(i);

            // Each pair is visited once, so both directions are tested here; isParentOf is checked
            // first and wins if both would match.
            for(int j=i+1;j<size;j++){
                TreeNode n= data.get(j);
                if(node.isParentOf(n)){
                    node.getChildren().add(n);
                    n.setParent(node);
                }else if(node.isChildOf(n)) {
                    n.getChildren().add(node);
                    node.setParent(n);
                }
            }
        }

        for(int i=0;i<size;i++){
            TreeNode node=data.get(i);
            if(node.isRoot()){
                root.add(node);
            }

            updateIcon(node);
        }

        return root;

    }

    private static void updateIcon(TreeNode node){
        if(!node.isLeaf()){
            if (node.isExpanded()
                    )
            {
                node.setIcon(R.mipmap.collapse);
            } else
                node.setIcon(R.mipmap.expand);
        } else
        {
            // The -1 icon makes TreeAdapter hide the icon for leaf rows.
            node.setIcon(-1);
        }


    }
}
