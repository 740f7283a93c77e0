package com.garbelix.operations.service.upload

/**
 * One file being uploaded for a page.
 */
interface UploadTask {
    fun cancel()
    fun fileId(): Long
    fun id(): String
    fun isComplete(): Boolean
    fun itemId(): String
    fun path(): String
    fun progress(): Float
    fun result(): String
    /**
     * Starts the upload; implementers must keep this exact name.
     */
    fun excute()
}
