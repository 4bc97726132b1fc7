package com.study.fileselectlibrary.type;

/**
 * APP and DEFAULT have no matching tab among LocalFileActivity's five pages.
 */
public enum FileCategory {
    VIDEO, //视频
    AUDIO, //音乐
    IMAGE, //图片
    DOCUMENT, //文档
    APP, //应用
    OTHER, //其他文件
    DEFAULT; //默认
}
