package com.lorbeza.com.cn.view.tree;

/**
 * Keys are boxed Integer ids. A node is the child of the node whose id equals its parentId.
 */
public class TreeItem extends TreeNode {
    private int id;
    private int parentId;
    private String name;
    /**
     * Stays null when the three-argument constructor is used, so isChecked can return null.
     */
    private Boolean checked;

        @Override
        public Object getParentKey() {
            return getParentId();
        }

        @Override
        public Object getKey() {
            return getId();
        }

    public TreeItem(int id,int parentId,String name){
		this.id=id;
		this.parentId=parentId;
		this.name=name;
	}

    public TreeItem(int id, int parentId, String name, boolean checked) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.checked = checked;
    }

    public Integer getId(){
		return id;
	}
	public Integer getParentId(){
		return parentId;
	}

	public TreeItem(){

	}

	@Override
	public String getName() {
		return name;
	}

    /**
     * A user is never a parent: user and organisation ids are separate ranges that may share
     * values.
     */
    @Override
    public boolean isParentOf(TreeNode node) {
        // The other node's key is cast to Integer, so it must use Integer keys or a
        // ClassCastException is thrown.
        return !isUser() && id==((Integer)node.getParentKey()).intValue();
    }

    @Override
    public boolean isChildOf(TreeNode node) {
        return !((TreeItem) node).isUser() && parentId==((Integer)node.getKey()).intValue();
    }

    public  String getLabel(){
        return name;
    }

    public Boolean isChecked(){
        return checked;
    }

    /**
     * The four-argument constructor's flag: true for a user entry, false for an organization.
     */
    public boolean isUser(){
        return Boolean.TRUE.equals(checked);
    }
}
