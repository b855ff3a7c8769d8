/*
 * Checks the picture helpers under Robolectric: the threshold check on a bitmap, saving a keypoint
 * picture, saving and cropping bitmaps and view shots, and loading packaged resources. Each test
 * builds its input from texture(...) or a plain bitmap and calls one helper. It then reads any
 * written file back through isJpeg and decode to compare the format, sizes and pixels. Null
 * results are checked for resources that do not exist.
 */
package com.c3733.sdk.gamescript;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.c3733.sdk.gamescript.script.GameScriptCoreManager;
import com.c3733.sdk.gamescript.utils.BitmapUtil;
import com.c3733.sdk.gamescript.utils.FileUtil;
import com.c3733.sdk.gamescript.utils.OpenCvCharacteristic;
import com.c3733.sdk.gamescript.utils.ResourceUtil;
import com.c3733.sdk.gamescript.utils.ScreenUtil;

import org.junit.Test;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import static com.c3733.sdk.gamescript.example.GameHostExample.texture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 8, 9, 10 and 12: the bright-area check, the keypoint picture, saving pictures and the
 * packaged resources.
 */
public class PicturesTest extends HostTestBase {

    /**
     * Tests for the JPEG start-of-image marker, 0xFF followed by 0xD8. Each byte is masked with
     * 0xff because Java bytes are signed. A file shorter than two bytes throws, which fails the
     * calling test.
     */
    private static boolean isJpeg(File file) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        return (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }

    /**
     * Decodes a saved file into a bitmap, and try-with-resources closes the stream. BitmapFactory
     * returns null for data it cannot decode, so a bad file fails the caller at its next getWidth
     * or getHeight.
     */
    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void brightAreaCountsPixelsAboveTheThreshold() {
        // 20 by 10 gives 200 pixels. The loop whitens i = 0..149 at (i % 20, i / 20), which fills
        // rows 0 to 6 (140 pixels) and the first 10 pixels of row 7, so 150 of the 200 are white.
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        for (int i = 0; i < 150; i++) {
            bitmap.setPixel(i % 20, i / 20, Color.WHITE);
        }
        // The same picture is expected to pass at threshold 100 and fail at threshold 200, both
        // with max value 255 and a binary threshold.
        assertTrue(GameScriptCoreManager.getMatchManager().applyThreshold(bitmap, 100, 255, Imgproc.THRESH_BINARY));
        assertFalse(GameScriptCoreManager.getMatchManager().applyThreshold(bitmap, 200, 255, Imgproc.THRESH_BINARY));
    }

    @Test
    public void keypointPictureIsSavedAsJpeg() throws Exception {
        Mat mat = new Mat();
        Utils.bitmapToMat(texture(3, 64, 64), mat);
        OpenCvCharacteristic.instance().showCharacteristicSaveImg(mat, "keypoints");
        // The helper writes to a fixed external-files path rather than one taken from activity, so
        // the test reads that exact file and deletes it afterwards.
        File file = new File("/sdcard/Android/data/com.c3733.auoclickdemo/files/opencv/keypoints.jpg");
        assertTrue(isJpeg(file));
        // A width of 64 shows that the saved picture keeps the full size of the input.
        assertEquals(64, decode(file.getPath()).getWidth());
        file.delete();
    }

    @Test
    public void picturesAreSavedAndCropped() throws Exception {
        Bitmap bitmap = texture(4, 32, 16);
        FileUtil.saveBitmap(activity, bitmap, "a.jpg");
        // saveBitmap puts the file in the opencv folder of the app's external files directory.
        File file = new File(activity.getExternalFilesDir(""), "opencv/a.jpg");
        assertTrue(isJpeg(file));
        // an existing file stays
        file.setLastModified(1000);
        // A second save under the same name with a different 8 by 8 bitmap must leave the file
        // alone, which the unchanged timestamp of 1000 proves.
        FileUtil.saveBitmap(activity, texture(5, 8, 8), "a.jpg");
        assertEquals(1000, file.lastModified());

        View view = activity.getWindow().getDecorView();
        // The one-argument overload returns the path it wrote. That picture must be as wide as the
        // decor view, and the same path must have been handed to the media scanner.
        String path = ScreenUtil.saveViewShotcut(view);
        assertEquals(view.getWidth(), decode(path).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        File shot = new File(activity.getCacheDir(), "shot.png");
        // The three-argument overload writes to the given path and returns a success flag instead
        // of a path.
        assertTrue(ScreenUtil.saveViewShotcut(view, 5, shot.getPath()));
        assertEquals(view.getHeight(), decode(shot.getPath()).getHeight());
        assertNull(ScreenUtil.saveViewShotcut(null));

        // Rect right and bottom are exclusive, so (8, 0, 16, 8) is 8 by 8: source (8, 0) lands at
        // (0, 0) and source (15, 7) at (7, 7).
        Bitmap crop = BitmapUtil.cropBitmap(bitmap, new Rect(8, 0, 16, 8), null);
        assertEquals(8, crop.getWidth());
        assertEquals(bitmap.getPixel(8, 0), crop.getPixel(0, 0));
        assertEquals(bitmap.getPixel(15, 7), crop.getPixel(7, 7));
    }

    @Test
    public void packagedResourcesLoadAndAMissingOneGivesNull() throws Exception {
        assertEquals(48, ResourceUtil.getBitmap("ic_start").getWidth());
        Drawable pause = ResourceUtil.getDrawable("ic_pause");
        // getDrawable caches by name, so a second call returns the same instance, while
        // getDrawableNoCache builds a new one each time.
        assertSame(pause, ResourceUtil.getDrawable("ic_pause"));
        assertNotSame(pause, ResourceUtil.getDrawableNoCache("ic_pause", ".png"));
        assertNotNull(ResourceUtil.getDrawableNoCache("ic_pause", ".png"));

        String name = "/com/c3733/sdk/gamescript/resource/img/ic_start.png";
        File copy = new File(activity.getCacheDir(), "ic_start.png");
        // Copies a classpath resource to a file. Afterwards the decoded copy must be 48 high, and
        // no sibling with a .temp suffix may remain.
        ResourceUtil.releasePackageFile(name, copy.getPath());
        assertEquals(48, decode(copy.getPath()).getHeight());
        assertFalse(new File(copy.getPath() + ".temp").exists());
        // getStringResouce reads a classpath text file, and the Robolectric properties file serves
        // as a file known to be there.
        assertTrue(ResourceUtil.getStringResouce("/robolectric.properties").contains("sdk=35"));

        // Each loader returns null for a name with no packaged resource instead of throwing.
        assertNull(ResourceUtil.getBitmap("missing"));
        assertNull(ResourceUtil.getDrawable("missing"));
        assertNull(ResourceUtil.getStringResouce("/missing.txt"));
    }
}
