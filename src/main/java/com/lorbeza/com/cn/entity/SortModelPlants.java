/*
 * Mutable catalogue section: one sort letter and the plant rows filed under it. setList stores the
 * given list itself, so later changes to that list show in the section.
 */
package com.lorbeza.com.cn.entity;

import java.util.List;

/**
 * One letter section of the plant catalogue.
 */
public class SortModelPlants {
    private String id;
    private String sortLetters;
    private List<PlantModelData> list;

    public void setId(String id) {
        this.id = id;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public List<PlantModelData> getList() {
        return list;
    }

    public void setList(List<PlantModelData> list) {
        this.list = list;
    }
}
