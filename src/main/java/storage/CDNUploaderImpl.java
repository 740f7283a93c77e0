/*
 * Uploads a file through the storage service and forwards the service's callbacks to a
 * GPCCDNUploadListener. Start events are dropped, progress is passed through, and both failure and
 * success end in onFinished. On success the listener gets the upload's own url(), not the string
 * the service returns.
 */
package storage;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.storage.GPCCDNUploader;
import com.garbelix.sdk.storage.bean.GPCStorageUpload;
import com.garbelix.sdk.storage.service.StorageService;
import com.garbelix.sdk.storage.service.UploadListener;
import com.garbelix.sdk.utils.factory.MiscFactory;

/**
 * The default CDN uploader: a file without a shelf time goes to the protracted store, one with a
 * shelf time to the store that keeps it that many days.
 */
public class CDNUploaderImpl implements GPCCDNUploader {

    @Override
    public void upload(final GPCStorageUpload upload, final GPCCDNUploadListener listener) {
        StorageService service = MiscFactory.getStorageService();
        UploadListener uploadListener = new UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long finishedBytes, long totalBytes) {
                listener.onProgress(finishedBytes, totalBytes);
            }

            @Override
            public void onFailure(GPCException exception) {
                listener.onFinished(exception, null);
            }

            @Override
            public void onSuceess(String data) {
                // The data string from the service is ignored; the reported address comes from
                // upload.url().
                listener.onFinished(GPCException.noneException(), upload.url());
            }
        };
        // The shelf time picks the service call, e.g. a shelf time of 7 days sends 7 to
        // uploadWithTimeValidity, while null uses the plain upload.
        if (upload.getShelfTime() == null) {
            service.upload(upload.getFilePath(), upload.getUniqueName(), upload.getSign(), upload.getGameId(),
                    upload.getTimestamp(), uploadListener);
        } else {
            service.uploadWithTimeValidity(upload.getFilePath(), upload.getUniqueName(), upload.getSign(),
                    upload.getGameId(), upload.getShelfTime().getDays(), upload.getTimestamp(), uploadListener);
        }
    }
}
