// Stand-in for simple-crop-image-lib's CropImage screen (eu.janmuller.android.simplecropimage),
// written for this project; not the library's code.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops without asking: the picture named by "image-path" (a Uri, or a file path String) is cut
 * to the centred region of aspect "aspectX":"aspectY" (the whole picture when they are not given)
 * and written to "image-save-path", as PNG when that path ends in .png and JPEG otherwise. The
 * result is RESULT_OK with the saved path under "image-path", or RESULT_CANCELED when the picture
 * cannot be read or written. The app's manifest must declare this activity.
 */
public class CropImage extends Activity {

    private static final String TAG = "CropImage";
    private static final String IMAGE_PATH = "image-path";
    private static final String SAVE_PATH = "image-save-path";
    private static final String ASPECT_X = "aspectX";
    private static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String savePath = extras != null ? extras.getString(SAVE_PATH) : null;
        Object source = extras != null ? extras.get(IMAGE_PATH) : null;
        try {
            if (source == null || savePath == null)
                throw new IOException("No image or save path given");
            Bitmap bitmap;
            try (InputStream in = source instanceof Uri
                    ? getContentResolver().openInputStream((Uri) source)
                    : new FileInputStream(source.toString())) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null)
                throw new IOException("Could not decode " + source);

            Bitmap cropped = centreCrop(bitmap, extras.getInt(ASPECT_X, 0), extras.getInt(ASPECT_Y, 0));
            try (OutputStream out = new FileOutputStream(savePath)) {
                boolean png = savePath.toLowerCase().endsWith(".png");
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            Intent result = new Intent();
            result.putExtra(IMAGE_PATH, savePath);
            setResult(RESULT_OK, result);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Cannot crop image", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Bitmap centreCrop(Bitmap bitmap, int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0)
            return bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }
}
