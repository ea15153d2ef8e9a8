/*
 * Lets the user pick an image from a content provider, copies it into the app cache and decodes a
 * QR code from it with ZXing, returning the text in the "result" extra. onClick opens the picker.
 * onActivityResult copies the pick, shows a progress dialog the user cannot cancel, and starts a
 * thread running MipcaActivityCaptureClosure2. The static accessors let that class and
 * MipcaActivityCaptureClosure reach the private path, handler, progress dialog and bitmap, and the
 * private result handler. scanningImage and onResultHandler are the decode and finish steps they
 * can reach.
 */
package com.example.duang_duang.test.child.interfaceshow.codescan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.duang_duang.test.R;
import com.example.duang_duang.test.child.interfaceshow.codescan.view.ViewfinderResultPointCallback;
import com.example.duang_duang.test.child.interfaceshow.codescan.view.ViewfinderView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 从相册选取图片并识别其中的二维码，识别结果以 "result" 返回
 */
public class MipcaActivityCapture extends Activity implements View.OnClickListener {
    /**
     * Tags the picker request so onActivityResult can ignore results that belong to any other
     * request.
     */
    private static final int REQUEST_CODE = 100;

    private ViewfinderView viewfinderView;
    private ProgressDialog mProgress;
    private String photo_path;
    private Bitmap scanBitmap;
    private MediaPlayer mediaPlayer;
    /**
     * Built with a reference to this activity during field initialization, before onCreate runs;
     * getHandler hands it out.
     */
    private Handler mHandler = new MipcaActivityCaptureClosure(this);

    // Accessors used by MipcaActivityCaptureClosure and MipcaActivityCaptureClosure2
    public static ProgressDialog getProgress(MipcaActivityCapture activity) {
        return activity.mProgress;
    }

    public static Bitmap getScanBitmap(MipcaActivityCapture activity) {
        return activity.scanBitmap;
    }

    public static void handleResult(MipcaActivityCapture activity, String resultString, Bitmap barcode) {
        activity.onResultHandler(resultString, barcode);
    }

    public static String getPhotoPath(MipcaActivityCapture activity) {
        return activity.photo_path;
    }

    public static Handler getHandler(MipcaActivityCapture activity) {
        return activity.mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        Button pickBtn = (Button) findViewById(R.id.capture_pick);
        pickBtn.setOnClickListener(this);
        // MediaPlayer.create returns null when the sound cannot be prepared, which is why every
        // later use of mediaPlayer checks for null.
        mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MipcaActivityCaptureClosure3(this));
        }
    }

    @Override
    public void onClick(View v) {
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.setType("image/*");
        startActivityForResult(innerIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick arrives with a result code other than RESULT_OK and is ignored, as is
        // any other request code.
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK) {
            return;
        }
        // A failed copy, including one caused by a null data intent, is shown as a toast and no
        // scan is started.
        try {
            photo_path = copyToCache(data.getData());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("正在扫描...");
        mProgress.setCancelable(false);
        mProgress.show();
        // Decoding runs off the UI thread. Because the user cannot dismiss the dialog, closing it
        // is left to the code that reads getProgress.
        new Thread(new MipcaActivityCaptureClosure2(this)).start();
    }

    // the picked picture, as a file the decoder can read
    private String copyToCache(Uri uri) throws Exception {
        // Uses a fixed name in the cache directory, so each pick overwrites the previous copy.
        File file = new File(getCacheDir(), "scan_image");
        // Both streams are closed even when the copy throws; the exception then reaches the toast
        // in onActivityResult.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }

    /**
     * 解析图片中的二维码
     */
    public Result scanningImage(String path) {
        // decodeFile yields null for a file that is not a decodable image, and this is reported
        // the same way as finding no QR code.
        scanBitmap = BitmapFactory.decodeFile(path);
        if (scanBitmap == null) {
            return null;
        }
        int width = scanBitmap.getWidth();
        int height = scanBitmap.getHeight();
        // Holds one ARGB int per pixel; a 1000 x 800 image needs 800,000 ints, about 3.2 MB.
        int[] pixels = new int[width * height];
        scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(bitmap, hints);
        } catch (Exception e) {
            // Any decode failure, such as no code found or a bad checksum, becomes null, so
            // callers cannot tell the causes apart.
            return null;
        }
    }

    private void onResultHandler(String resultString, Bitmap barcode) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", resultString);
        // The decoded text goes back under the "result" key with RESULT_OK, and then the activity
        // closes.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
