/*
 * Plain serialisable record of one gallery item, filled through setters; it travels between
 * activities as an intent extra and is read by UploadFileInfoJ.
 */
package com.garbelix.photoselector.model;

import java.io.Serializable;

/**
 * One picture or video of the device's gallery.
 */
public class PhotoModel implements Serializable {

    private String type;
    private String absoluteFileSystemPath;
    private long id;
    private String name;
    private long size;
    /**
     * UploadFileInfoJ sets its internal-file flag from whether this is null.
     */
    private String uri;
    /**
     * Kept as text, but PhotoSelectorActivity parses it as a long when it sorts mixed pictures and
     * videos, so it must then hold digits only.
     */
    private String dateAdded;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAbsoluteFileSystemPath() {
        return absoluteFileSystemPath;
    }

    public void setAbsoluteFileSystemPath(String absoluteFileSystemPath) {
        this.absoluteFileSystemPath = absoluteFileSystemPath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }
}
