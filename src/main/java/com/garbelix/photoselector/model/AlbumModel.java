/*
 * Album entry for the picker: the name and recent flag are fixed at construction, while the count,
 * cover and sort order can change afterwards.
 */
package com.garbelix.photoselector.model;

/**
 * A gallery folder (or the "recent" list): its name, how many items it holds and its cover.
 */
public class AlbumModel {

    private final String name;
    private int count;
    private PhotoModel photoModel;
    private final boolean isRecent;
    /**
     * order stays zero until setOrder is called.
     */
    private int order;

    public AlbumModel(String name, int count, PhotoModel cover, boolean isRecent) {
        this.name = name;
        this.count = count;
        this.photoModel = cover;
        this.isRecent = isRecent;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    /**
     * The count starts at the constructor's value and grows by one per call.
     */
    public void increaseCount() {
        count++;
    }

    public PhotoModel getPhotoModel() {
        return photoModel;
    }

    public void setPhotoModel(PhotoModel photoModel) {
        this.photoModel = photoModel;
    }

    public boolean isRecent() {
        return isRecent;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
