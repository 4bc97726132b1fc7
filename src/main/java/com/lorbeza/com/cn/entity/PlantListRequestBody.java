package com.lorbeza.com.cn.entity;

/**
 * /plant/list: optional category (plant type id) and plantId.
 */
public class PlantListRequestBody extends RequestBody {
    public String category;
    public String plantId;
}
