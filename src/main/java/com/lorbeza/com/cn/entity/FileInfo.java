/*
 * Holds a picked file's name, size and content bytes. Only the name can be read back.
 */
package com.lorbeza.com.cn.entity;

/**
 * A file picked for sending in a chat.
 */
public class FileInfo {
    private String fileName;
    private long fileSize;
    /**
     * The array is stored as given, so the caller's later writes to it show here.
     */
    private byte[] data;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
