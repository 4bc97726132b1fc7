/*
 * Read-only tree node: its id, its parent's id and a name; the int ids read 0 when never set.
 */
package com.lorbeza.com.cn.entity;

/**
 * One node of the organisation tree (ContactsFragment).
 */
public class Organization {
    private int org_id;
    private int parent_id;
    private String name;

    public int getOrg_id() {
        return org_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getName() {
        return name;
    }
}
