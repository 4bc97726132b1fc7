/*
 * Read-only plant category: a boxed Integer id, which is null if absent, and its name.
 */
package com.lorbeza.com.cn.entity;

/**
 * A plant category (/type/list).
 */
public class PlantTypeInfo {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
