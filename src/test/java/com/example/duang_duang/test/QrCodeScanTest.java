/*
 * Robolectric tests of scanning a QR code from a picked image in MipcaActivityCapture. The first
 * test follows the scan screen of MainActivity to the capture activity it starts for a result. It
 * feeds the capture a PNG rendered with ZXing, then hands the capture's result back to
 * MainActivity, which must show the decoded text. The second test feeds a blank PNG and expects a
 * failure toast with the capture screen still open. Both share pickAndScan, and the images live in
 * a temporary folder made for each test.
 */
package com.example.duang_duang.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.example.duang_duang.test.child.interfaceshow.codescan.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5 (and 14): QR code scan from a picked picture. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScanTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedQrCodeTextComesBackToScanScreen() throws Exception {
        // The text is not ASCII, so the encoder needs the UTF-8 character-set hint, and the
        // decoder must read it back as UTF-8 for the final equality to hold.
        String text = "eID-QR-4711 张三";
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.code_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.code_scan_start).performClick();
        // Robolectric only records the started intent and does not launch it, so the test builds
        // the capture activity itself from this same intent.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

        MipcaActivityCapture capture = pickAndScan(scan, qrPng(text));
        // Answers the original request with the result code and data that the capture activity
        // set.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(text, ((TextView) main.findViewById(R.id.code_scan_result)).getText().toString());
    }

    @Test
    public void imageWithoutCodeFailsToScan() throws Exception {
        File blank = tmp.newFile("blank.png");
        // A plain white 120×120 image has no code in it, so decoding must fail.
        ImageIO.write(white(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB)), "png", blank);

        MipcaActivityCapture capture = pickAndScan(new Intent(), blank);

        assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
        // On failure the capture screen stays open for another try rather than returning a result.
        assertFalse(capture.isFinishing());
    }

    // the user taps the pick button and chooses the picture; waits for the decoding thread
    private MipcaActivityCapture pickAndScan(Intent start, File png) throws Exception {
        // setup() brings the capture activity to resumed; the click starts the image picker for a
        // result, which is answered with a file URI as if the user had chosen the picture.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, start).setup().get();
        capture.findViewById(R.id.capture_pick).performClick();
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Decoding runs off the main thread while a dialog shows. The loop sleeps to give that
        // thread time and idles the main looper to run its posted reply, until the dialog closes
        // or 10 s pass. On timeout it returns anyway and the caller's assertions fail. It expects
        // a dialog to have been shown after the pick.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return capture;
    }

    private File qrPng(String text) throws Exception {
        // The matrix is at least 200×200 and includes the quiet zone; each set module becomes a
        // black pixel on the white image.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // A new TYPE_INT_RGB image starts all black, so it is painted white first; otherwise the
        // black modules would not show.
        BufferedImage image = white(new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB));
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    image.setRGB(x, y, 0x000000);
                }
            }
        }
        File file = tmp.newFile("qr.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Sets every pixel to white and returns the same image, so a call can wrap the constructor.
     */
    private static BufferedImage white(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        return image;
    }
}
