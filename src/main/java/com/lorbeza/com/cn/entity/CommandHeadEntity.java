/*
 * Holds the parsed head of a gateway frame. Its values can be set but come back out only through
 * toString.
 */
package com.lorbeza.com.cn.entity;

/**
 * Gateway frame head: 4-char direction and the frame length.
 */
public class CommandHeadEntity {
    private String direction;
    /**
     * Kept as a long, so a length beyond the int range still fits.
     */
    private long length;

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public String toString() {
        return "CommandHeadEntity{direction=" + direction + ", length=" + length + "}";
    }
}
