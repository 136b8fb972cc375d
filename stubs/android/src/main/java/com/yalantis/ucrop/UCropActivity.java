/*
 * Stand-in for uCrop's crop screen (see UCrop). It shows no controls: on creation it center-crops
 * the input image to the requested aspect ratio (none given: the image as it is), writes it to the
 * output uri (PNG when the output's path ends in .png, JPEG otherwise) and finishes with RESULT_OK
 * and the output uri; if the image cannot be read or written it finishes with RESULT_CANCELED.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR) && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, 0));
        }
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (input != null && output != null && crop(input, output,
                intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))) {
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } else {
            // A failed crop answers RESULT_CANCELED with no data, where uCrop answers RESULT_ERROR
            // and puts the error under its own extra.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean crop(Uri input, Uri output, float ratioX, float ratioY) {
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return false;
        }
        if (source == null) {
            return false;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                width = Math.max(1, Math.round(height * ratioX / ratioY));
            } else {
                height = Math.max(1, Math.round(width * ratioY / ratioX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        // The format follows the output path here; uCrop takes it from its compression-format
        // option (JPEG by default), whatever the path.
        String path = output.getPath();
        Bitmap.CompressFormat format = path != null && path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            return out != null && cropped.compress(format, 90, out);
        } catch (Exception e) {
            return false;
        }
    }
}
