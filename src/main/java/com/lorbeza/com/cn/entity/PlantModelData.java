/*
 * Mutable row of a letter-sorted list: an id and display name for the row, sortLetters as its
 * section key, and data holding the full plant record when the row is a plant.
 */
package com.lorbeza.com.cn.entity;

/**
 * A row of a letter-sorted list (a plant, or a friend in AddGroupChatActivity).
 */
public class PlantModelData {
    private String id;
    private String name;
    /**
     * The key the list is sorted and sectioned by; set it before sorting.
     */
    private String sortLetters;
    private PlantInfoEntity data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public PlantInfoEntity getData() {
        return data;
    }

    public void setData(PlantInfoEntity data) {
        this.data = data;
    }
}
