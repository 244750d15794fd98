package app.watermark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.ralrorix.R;

/**
 * Post-processes a bitmap to add one layer with app logo as watermark.
 */
public class WatermarkDrawer {
    /**
     * Tag naming this class.
     */
    public static final String TAG = "WatermarkDrawer";

    /**
     * Maximum height of the watermark, in pixels.
     */
    private static final int MAX_HEIGHT = 120;

    /**
     * The context used to load the logo resource.
     */
    public final Context context;

    /**
     * Construct a new {@link WatermarkDrawer} instance.
     * @param context The context used to load the logo resource.
     */
    public WatermarkDrawer(Context context) {
        this.context = context;
    }

    /**
     * Add the app logo as watermark to a bitmap.
     * @param source The base bitmap to work with.
     * @return A new {@link Bitmap} with added watermark.
     */
    public final Bitmap addWatermark(Bitmap source) {
        // Decode the application logo.
        final Resources resources = context.getResources();
        // The logo is decoded again on every call; nothing is cached between watermarks.
        final Bitmap logoBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.app_logo_foreground);

        // Scale to MAX_HEIGHT, or to the source height when that is smaller.
        final int watermarkPx = Math.min(source.getHeight(), MAX_HEIGHT);
        // Always square, whatever the logo's aspect ratio, with filtering off. A 90 px tall source
        // gets a 90x90 logo; an 800 px tall one gets 120x120.
        final Bitmap watermarkBitmap = Bitmap.createScaledBitmap(logoBitmap,
                watermarkPx, watermarkPx, false);

        // Drawing goes onto a new bitmap of the same size and config, so the source is left
        // unchanged.
        final Bitmap bitmap = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), source.getConfig());
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, new Matrix(), null);

        // Draw the watermark to top right corner.
        final Paint paint = new Paint();
        // 10 px inset from the right and top edges; for a 1080 px wide source x = 1080 - 120 - 10
        // = 950. A source narrower than the logo plus 10 px gives a negative x, and the logo is
        // cut at the left edge.
        final int watermarkX = source.getWidth() - watermarkBitmap.getWidth() - 10;
        final int watermarkY = 10;
        canvas.drawBitmap(watermarkBitmap, watermarkX, watermarkY, paint);

        return bitmap;
    }
}
