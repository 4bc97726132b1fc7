// Stand-in for the Baidu map SDK's LogoPosition (com.baidu.mapapi.map): where the map puts its logo.
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionleftBottom
}
