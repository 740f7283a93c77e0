package com.garbelix.operations.service.net

import com.garbelix.operations.service.upload.bean.UploadFileInfoJ

/**
 * A file part of a multipart request: where its bytes are and what kind of file it is.
 */
abstract class MultipartFormDataFile(val path: String?, val type: String?)

class AbsoluteFileSystemPathMultipartFormDataFile(path: String?, type: String?) : MultipartFormDataFile(path, type)

/**
 * Path and type are copied from the info when the part is made.
 */
class UploadFileInfoMultipartFormDataFile(val info: UploadFileInfoJ) : MultipartFormDataFile(info.absoluteFileSystemPath, info.type)
