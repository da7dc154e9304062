/*
 * Represents one avatar image asset, named by assetName, in a category. loadBitmap decodes
 * "avatar/<name>.png" from the app assets with downsampling options and returns null on any
 * failure. composeWithHead draws this part over the "head_1" part on a new bitmap the size of the
 * head.
 */
package com.dorradex.rocks.avatar;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dorradex.rocks.R;

import java.io.InputStream;

public class AvatarPart {

    public final String assetName;
    public final AvatarCategory category;

    public AvatarPart(String name, AvatarCategory category) {
        this.assetName = name;
        this.category = category;
    }

    public String getDisplayName(Context context) {
        // Every part returns the same string, whatever its name.
        return context.getString(R.string.character_item);
    }

    public Bitmap loadBitmap(Context context) {
        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {
            Options options = new Options();
            final AssetManager assetManager = context.getAssets();

            inputStream = assetManager.open("avatar/" + assetName + ".png");
            options.inSampleSize = calculateInSampleSize(options, 200, 200);
            options.inScaled = true;
            options.inDensity = 50;
            bitmap = BitmapFactory.decodeResourceStream(null, null, inputStream, null, options);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    public Bitmap composeWithHead(Context context) {
        Bitmap target = null;
        // Null when the registry is not loaded or has no "head_1", and then the method returns
        // null.
        AvatarPart head = AvatarRegistry.getPart("head_1");

        if (head != null) {
            Bitmap headBitmap = head.loadBitmap(context);
            Bitmap self = this.loadBitmap(context);

            // Both images are drawn at the origin without scaling, so any part of this image
            // beyond the head's size is clipped.
            target = Bitmap.createBitmap(headBitmap.getWidth(), headBitmap.getHeight(), headBitmap.getConfig());
            Canvas canvas = new Canvas(target);

            canvas.drawBitmap(headBitmap, new Matrix(), null);
            canvas.drawBitmap(self, new Matrix(), null);

            // Both source bitmaps are recycled here; only the composed bitmap stays usable.
            headBitmap.recycle();
            self.recycle();
        }

        return target;
    }

    /**
     * Doubles the factor while both half dimensions divided by it still exceed the request. For
     * 1000x800 against 200x200, the halves are 500 and 400; factor 1 passes, factor 2 gives 250
     * and 200, and 200 is not above 200, so the result is 2. Images within the request get 1.
     */
    private int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
