/*
 * Request body asking for one plant by its id.
 */
package com.lorbeza.com.cn.entity;

/**
 * /plant/plantId.
 */
public class PlantInfoRequestBody extends RequestBody {
    public String plantId;
}
