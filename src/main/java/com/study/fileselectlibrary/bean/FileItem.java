/*
 * A file entry model that carries a file's name, path, size, modification time and selection flags
 * between screens and in sorted lists. Sorting goes through compareTo, which hands off to
 * compareByTimeOrName; the item's own sortByTime flag picks newest-first order or name order.
 * writeToParcel and the Parcel constructor read and write the same fields in the same order, and
 * CREATOR rebuilds items from a Parcel.
 */
package com.study.fileselectlibrary.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileItem implements Parcelable,Comparable{
    private String name;//文件名
    private boolean file;//是否为文件
    private String path;//文件路径
    private long lastModifyTime;//最后修改时间
    private boolean read;//是否可读
    private long fileSize;//文件大小
    private boolean selected;//是否选择

    /**
     * Read only from the item on which compareTo is called, never from the item it is compared
     * with.
     */
    private boolean sortByTime;

    private String tag;

    private String note;

    @Override
    public int compareTo(Object o) {
        // The cast means comparing against anything that is not a FileItem throws
        // ClassCastException.
        return compareByTimeOrName((FileItem) o);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Example with sortByTime set: this item at 1000 and the other at 2000 gives
     * Long.compare(2000, 1000) > 0, so this older item sorts after the newer one.
     */
    public int compareByTimeOrName(FileItem other) {
        if (sortByTime){
            // newest first
            return Long.compare(other.getLastModifyTime(), lastModifyTime);
        }else {
            // Name order is String.compareTo, which compares char values, so it is case-sensitive;
            // a null name here throws NullPointerException.
            return name.compareTo(other.getName());
        }
    }

    public void setSortByTime(boolean sortByTime) {
        this.sortByTime = sortByTime;
    }

    @Override
    public String toString() {
        return "FileItem{" +
                "name='" + name + '\'' +
                ", isFile=" + file +
                ", path='" + path + '\'' +
                ", lastModifyTime=" + lastModifyTime +
                ", isRead=" + read +
                ", fileSize=" + fileSize +
                "}\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field;
        // each boolean takes one byte, 1 or 0.
        dest.writeString(this.name);
        dest.writeByte(this.file ? (byte) 1 : (byte) 0);
        dest.writeString(this.path);
        dest.writeLong(this.lastModifyTime);
        dest.writeByte(this.read ? (byte) 1 : (byte) 0);
        dest.writeLong(this.fileSize);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.tag);
        dest.writeString(this.note);
        dest.writeByte(this.sortByTime ? (byte) 1 : (byte) 0);
    }

    public FileItem() {
    }

    protected FileItem(Parcel in) {
        this.name = in.readString();
        // Any nonzero byte reads back as true.
        this.file = in.readByte() != 0;
        this.path = in.readString();
        this.lastModifyTime = in.readLong();
        this.read = in.readByte() != 0;
        this.fileSize = in.readLong();
        this.selected = in.readByte() != 0;
        this.tag = in.readString();
        this.note = in.readString();
        this.sortByTime = in.readByte() != 0;
    }

    /**
     * Parcel uses this to rebuild items; newArray only allocates an empty typed array.
     */
    public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel source) {
            return new FileItem(source);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}
