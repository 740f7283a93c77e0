/*
 * Drives the help panel's upload path end to end. Each test starts the SDK against the backend
 * that BackendStandIn runs, opens the ops panel from a plain host activity, and has the page's
 * JavaScript handler ask for pictures or media. It then answers the recorded picker request with a
 * list of PhotoModel entries. The handler turns that answer into tasks in the shared
 * UploadFileManager, and the tests run the main looper until every task is complete before reading
 * task results, the server's request log and the last script sent to the page; the last test
 * drives UploadFileManager directly with its own listener.
 */
package com.garbelix.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.operations.service.upload.TaskState;
import com.garbelix.operations.service.upload.UploadFileManager;
import com.garbelix.operations.service.upload.UploadStateTaskListener;
import com.garbelix.operations.service.upload.UploadTask;
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.MixedPreviewActivity;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;
import com.garbelix.tsh.TSHybridKotlin;
import com.garbelix.tsh.ui.TSHybridWebViewController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.server.BackendStandIn;

/** Pictures picked for the help page are uploaded with progress and result; their preview. */
@RunWith(RobolectricTestRunner.class)
public class OpsUploadTest {

    /**
     * Every activity opened through OpsTestHost.open is paused, stopped and destroyed after each
     * test, so none from one test is still in front in the next.
     */
    @After
    public void closeActivities() {
        OpsTestHost.closeAll();
    }

    /**
     * Returns the ops panel as a running activity; sdkStarted comes first because it returns only
     * once the player's session is valid, or once its 10 s looper wait runs out.
     */
    private TSHybridWebViewController openHelpPanel() throws Exception {
        OpsTestHost.sdkStarted();
        Activity game = OpsTestHost.open(Activity.class);
        TSHybridKotlin.Companion.sharedInstance().showPanel(game);
        // Robolectric records a started activity instead of launching it, so the recorded intent
        // is opened by hand, through OpsTestHost.open so that closeAll tears it down.
        Intent panel = shadowOf(game).getNextStartedActivity();
        return OpsTestHost.open(TSHybridWebViewController.class, panel);
    }

    /** The page asks for pictures; the picker's answer is uploaded. */
    private ArrayList<PhotoModel> pickAndUpload(TSHybridWebViewController panel, boolean written, String... names) throws Exception {
        // The image-read permission is granted up front so that openImagePicker goes on to start
        // the picker the next assertion expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        JavaScriptHandlerImpl gpc = panel.getJsHandler();
        // "item1" is the page's id for this request; it comes back in the script that reports the
        // results.
        gpc.openImagePicker(2, "item1");
        ShadowActivity.IntentForResult pick = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<PhotoModel> photos = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // With written set, file i gets 2048*(i+1) zero bytes, so "a.jpg" is 2048 bytes and
            // "b.jpg" 4096; without it no file is created, which is how the missing-file test is
            // set up.
            File file = new File(panel.getCacheDir(), names[i]);
            if (written) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(new byte[2048 * (i + 1)]);
                }
            }
            PhotoModel photo = new PhotoModel();
            photo.setType("image");
            // Ids start at 100, so the first picture's id is 100, which the preview test checks.
            photo.setId(100 + i);
            photo.setName(names[i]);
            photo.setAbsoluteFileSystemPath(file.getPath());
            photos.add(photo);
        }
        // Delivering the picker's result to the panel is what creates the upload tasks, one per
        // picture; the main test finds them registered right after this call.
        shadowOf(panel).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(PhotoSelectorActivity.KEY_PHOTOS, photos));
        return photos;
    }

    /**
     * True when every task in the shared UploadFileManager is complete, and also when there are no
     * tasks at all, since the loop then never runs.
     */
    private static boolean allDone() {
        for (TaskState state : UploadFileManager.Companion.sharedInstance().getAllTaskState()) {
            if (!state.isComplete()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void pickedPicturesAreUploadedAndTheirResultsGoToThePage() throws Exception {
        // ensureStarted returns the running server, whose received log later shows the upload
        // request.
        BackendStandIn server = BackendStandIn.ensureStarted();
        TSHybridWebViewController panel = openHelpPanel();
        pickAndUpload(panel, true, "a.jpg", "b.jpg");
        UploadFileManager uploads = UploadFileManager.Companion.sharedInstance();
        // Two pictures give two tasks, counted before the looper has run.
        assertEquals(2, uploads.getTaskSize());
        // await gives up silently after 10 s, so the assertions below are what fail if uploads
        // hang.
        OpsTestHost.await(OpsUploadTest::allDone);

        ArrayList<TaskState> states = uploads.getAllTaskState();
        for (TaskState state : states) {
            // Each task's result text must carry code 0 and a size field; the result is also the
            // assertion's message.
            assertTrue(state.getResult(), state.getResult().contains("\"code\":0") && state.getResult().contains("\"size\":"));
            assertTrue(state.getId().endsWith(".jpg") || state.getId().endsWith("jpg"));
        }
        assertTrue(server.received.toString().contains("POST /general/cs-ticket/upload/addTshImg"));
        // The page learns of the results through UploadImg.showResult, called with the request id
        // passed to openImagePicker.
        String js = shadowOf(panel.getWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:UploadImg.showResult({\"code\":0") && js.contains("'item1'"));

        // Deleting one picture by its task id drops it from the manager; closing the panel clears
        // the rest once the activity is finishing.
        panel.getJsHandler().deleteImage("item1", states.get(0).getId());
        assertEquals(1, uploads.getTaskSize());
        panel.getJsHandler().closeView();
        OpsTestHost.await(panel::isFinishing);
        assertEquals(0, uploads.getTaskSize());
    }

    @Test
    public void anUploadingPictureOpensInThePreview() throws Exception {
        TSHybridWebViewController panel = openHelpPanel();
        ArrayList<PhotoModel> photos = pickAndUpload(panel, true, "c.jpg");
        // The task id is what the page uses to point at a picture that may still be uploading.
        String taskId = UploadFileManager.Companion.sharedInstance().getAllTaskState().get(0).getId();
        panel.getJsHandler().openImageViewer("item1", taskId, "");
        Intent preview = shadowOf(panel).getNextStartedActivity();
        // The viewer is started by intent and opened by hand; it must hold the one picture with
        // the same path and id as picked.
        MixedPreviewActivity viewer = OpsTestHost.open(MixedPreviewActivity.class, preview);
        assertEquals(1, viewer.photos.size());
        assertEquals(photos.get(0).getAbsoluteFileSystemPath(), viewer.photos.get(0).getAbsoluteFileSystemPath());
        assertEquals(100L, viewer.photos.get(0).getId());
        // The lookup uses the PhotoModel itself as the view tag and expects an image view shown
        // for it.
        ImageView image = viewer.getWindow().getDecorView().findViewWithTag(viewer.photos.get(0));
        assertTrue(image != null);
        // The upload started by the pick is left to finish before the activities are closed.
        OpsTestHost.await(OpsUploadTest::allDone);
    }

    @Test
    public void aPictureThatIsGoneReportsItsCodeToThePage() throws Exception {
        TSHybridWebViewController panel = openHelpPanel();
        // written is false, so "gone.jpg" never exists on disk.
        pickAndUpload(panel, false, "gone.jpg");
        OpsTestHost.await(OpsUploadTest::allDone);
        String js = shadowOf(panel.getWebView()).getLastEvaluatedJavascript();
        // The failure reaches the page through the same UploadImg.showResult call, with a non-zero
        // code and the message key for a missing file.
        assertTrue(js, js.startsWith("javascript:UploadImg.showResult({\"code\":100401,\"msg\":\"ops_a_upload_file_not_found\""));
    }

    @Test
    public void aPickedVideoGoesUpThroughTheMediaScripts() throws Exception {
        TSHybridWebViewController panel = openHelpPanel();
        // Both image and video read permissions are granted before openMediaPicker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        panel.getJsHandler().openMediaPicker(0, "item2", "{}");
        ShadowActivity.IntentForResult pick = shadowOf(panel).getNextStartedActivityForResult();
        File file = new File(panel.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        PhotoModel video = new PhotoModel();
        video.setType("video");
        video.setName("clip.mp4");
        video.setAbsoluteFileSystemPath(file.getPath());
        ArrayList<PhotoModel> picked = new ArrayList<>();
        picked.add(video);
        shadowOf(panel).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(PhotoSelectorActivity.KEY_PHOTOS, picked));
        OpsTestHost.await(OpsUploadTest::allDone);
        String js = shadowOf(panel.getWebView()).getLastEvaluatedJavascript();
        // A video's result goes to the page through UploadMedia.showResult rather than UploadImg,
        // with the file's name in it.
        assertTrue(js, js.startsWith("javascript:UploadMedia.showResult({\"code\":0") && js.contains("clip.mp4"));
    }

    /** The resource-upload module takes no videos: such an upload ends as failed instead of staying pending. */
    @Test
    public void aVideoForTheResourceModuleEndsAsFailed() throws Exception {
        PhotoModel video = new PhotoModel();
        video.setType("video");
        // No file is written at this path.
        video.setAbsoluteFileSystemPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "res.mp4").getPath());
        UploadFileInfoJ info = new UploadFileInfoJ(video);
        info.setModuleName("RESOURCE_UPLOAD");
        ArrayList<Exception> failures = new ArrayList<>();
        // The manager is a singleton shared by all tests, so it is cleared first; otherwise tasks
        // left by earlier tests would decide what allDone reports.
        UploadFileManager.Companion.sharedInstance().clear();
        // Only onFailure is recorded; exactly one call is expected.
        UploadFileManager.Companion.sharedInstance().uploadFile(RuntimeEnvironment.getApplication(), info, new UploadStateTaskListener() {
            public void onStart(UploadTask task, float progress) { }
            public void onProgress(UploadTask task, float progress) { }
            public void onFailure(UploadTask task, Exception e) { failures.add(e); }
            public void onFinished(UploadTask task, String result) { }
            public void onFileException(UploadTask task, String code) { }
        });
        OpsTestHost.await(OpsUploadTest::allDone);
        // Checked again because await returns without error when its time runs out.
        assertTrue(allDone());
        assertEquals(1, failures.size());
    }
}
