// Stand-in for the Android Image Cropper library's CropImageActivity (com.theartofdev.edmodo.cropper):
// crops the picture to its centred square at once, with no cropping screen.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Never gives RESULT_CANCELED, which the library returns when the user backs out.
        Intent result = new Intent();
        try {
            File file = cropToSquare(getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
            setResult(RESULT_OK, result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        } catch (IOException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }

    private File cropToSquare(Uri source) throws IOException {
        InputStream in = source == null ? null : getContentResolver().openInputStream(source);
        if (in == null) throw new FileNotFoundException("Cannot read picture " + source);
        Bitmap picture;
        try (InputStream stream = in) {
            picture = BitmapFactory.decodeStream(stream);
        }
        if (picture == null) throw new IOException("Cannot decode picture " + source);
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture,
                (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
