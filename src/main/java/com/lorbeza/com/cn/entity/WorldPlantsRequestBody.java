/*
 * Request body asking for nearby plants by city code.
 */
package com.lorbeza.com.cn.entity;

/**
 * /plant/listNearby.
 */
public class WorldPlantsRequestBody extends RequestBody {
    public String cityCode;
}
