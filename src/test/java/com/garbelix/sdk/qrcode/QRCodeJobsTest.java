/*
 * Checks the QR generator and the scanner page together. Images made by QrCodeGenerator are
 * decoded back with ZXing through read(), and the same kind of decoded Result is handed straight
 * to the scanner activity to see what the presenting listener receives. The scanner test grants
 * permissions, presents the controller from a plain activity, and builds GPCQRCodeScannerActivity
 * from the intent that activity started.
 */
package com.garbelix.sdk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import app.qrcode.QrCodeGenerator;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeJobsTest {

    /**
     * Copies the ARGB pixels row by row, with the stride equal to the width, then binarizes them
     * and decodes. MultiFormatReader throws NotFoundException when no code is found.
     */
    private static Result read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    /** A QR image of a text reads back as the same text; no text gives no image. */
    @Test
    public void qrImageReadsBackToItsText() throws Exception {
        // The text includes a non-ASCII character, so the round trip also checks the character
        // encoding.
        Bitmap image = QrCodeGenerator.generateQrCode("gpc://pay?order=42&ü", 240, 240);
        assertEquals("gpc://pay?order=42&ü", read(image).getText());
        // Empty text yields null rather than an image.
        assertNull(QrCodeGenerator.generateQrCode("", 240, 240));
    }

    /** The scanner page reports what it decodes, and a close by the user cancels with 1. */
    @Test
    public void scannerReportsDecodedTextAndCancels() throws Exception {
        // The permissions are granted before the scanner page is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> seen = new ArrayList<>();
        // The listener records events in arrival order, which the final assertion compares as a
        // list.
        GPCQRCodeScannerController.sharedInstance().present(game, null,
                new GPCQRCodeScannerController.QRCodeResultListener() {
                    @Override
                    public void onCancel(int reason) {
                        seen.add("cancel " + reason);
                    }

                    @Override
                    public void onResult(String result) {
                        seen.add("result " + result);
                    }
                });
        // Building from the started intent passes the controller's extras on to the scanner.
        Intent started = shadowOf(game).getNextStartedActivity();
        GPCQRCodeScannerActivity scanner = Robolectric.buildActivity(GPCQRCodeScannerActivity.class, started)
                .setup().get();

        // The result is handed in directly, without the camera.
        scanner.handleResult(read(QrCodeGenerator.generateQrCode("table-7", 200, 200)));
        // The close button is clicked after the result, so the cancel comes second.
        scanner.findViewById(com.garbelix.sdk.misc.R.id.tv_close).performClick();

        // One result followed by a cancel with reason 1.
        assertEquals(List.of("result table-7", "cancel 1"), seen);
        assertTrue(scanner.isFinishing());
    }
}
