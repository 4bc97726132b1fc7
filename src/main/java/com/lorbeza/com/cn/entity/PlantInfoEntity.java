/*
 * Read-only plant record passed between screens as a Serializable. Every field, numeric bounds and
 * coordinates included, is kept as a string, so callers must parse values and handle null
 * themselves.
 */
package com.lorbeza.com.cn.entity;

import java.io.Serializable;

/**
 * A plant of the catalogue. imgs is a ";"-separated list of image paths, headImg an image path.
 */
public class PlantInfoEntity implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String plantId;
    private String plantName;
    private String plantAlias;
    private String latinName;
    private String headImg;
    /**
     * Split on ";" to get the paths, e.g. "a.jpg;b.jpg" gives a.jpg and b.jpg.
     */
    private String imgs;
    private String feature;
    /**
     * Temperature and humidity bounds are strings, so comparing them needs numeric parsing first.
     */
    private String minTemperature;
    private String maxTemperature;
    private String minHumidity;
    private String maxHumidity;
    private String growTime;
    private String soil;
    /**
     * Coordinates are strings as well; parse them before any map use.
     */
    private String lat;
    private String lon;

    public String getPlantId() {
        return plantId;
    }

    public String getPlantName() {
        return plantName;
    }

    public String getPlantAlias() {
        return plantAlias;
    }

    public String getLatinName() {
        return latinName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getImgs() {
        return imgs;
    }

    public String getFeature() {
        return feature;
    }

    public String getMinTemperature() {
        return minTemperature;
    }

    public String getMaxTemperature() {
        return maxTemperature;
    }

    public String getMinHumidity() {
        return minHumidity;
    }

    public String getMaxHumidity() {
        return maxHumidity;
    }

    public String getGrowTime() {
        return growTime;
    }

    public String getSoil() {
        return soil;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
