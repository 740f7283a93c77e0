package com.garbelix.operations.service.upload.bean;

import com.garbelix.photoselector.model.PhotoModel;

/**
 * A picked file on its way to the server, with what the page needs to match the answers to it.
 */
public class UploadFileInfoJ {

    /**
     * Gallery id of the picked file, copied from the model.
     */
    private long id;
    private String uploadId;
    private String itemId;
    private String moduleName;
    /**
     * Starts empty, so an info never given a channel sends an empty payload.
     */
    private String channelIdentify = "";
    private String absoluteFileSystemPath;
    private String type;
    private boolean internalFile;

    /**
     * Takes id, path and type from the model once; upload id, item id and module name are filled
     * in later through the setters.
     */
    public UploadFileInfoJ(PhotoModel model) {
        this.id = model.getId();
        this.absoluteFileSystemPath = model.getAbsoluteFileSystemPath();
        this.type = model.getType();
        // A file without a gallery uri is one of the app's own (e.g. a photo just taken).
        this.internalFile = model.getUri() == null;
    }

    public long getId() {
        return id;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getChannelIdentify() {
        return channelIdentify;
    }

    public void setChannelIdentify(String channelIdentify) {
        this.channelIdentify = channelIdentify;
    }

    public String getAbsoluteFileSystemPath() {
        return absoluteFileSystemPath;
    }

    public String getType() {
        return type;
    }

    public boolean isInternalFile() {
        return internalFile;
    }
}
