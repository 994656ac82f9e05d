/*
 * Shows one full-screen splash image, picked at random from one of four resource id arrays;
 * DisphwRate decides which array is used. The constructor decodes the bitmap and records in
 * isDrawableOk whether that worked. onDraw stretches the bitmap over the whole view. destroyBitmap
 * frees it and the background bitmap, and after that onDraw draws nothing.
 */
package jp.co.lorneto.crossborder.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

@SuppressLint("DrawAllocation")
public class GameLoadingView extends View {
    // Paint
    private Paint paint;
    private Bitmap bitmap;
    private boolean isDrawableOk = false;

    public GameLoadingView(Context context, double DisphwRate,
                           int[] splash_drawables01, int[] splash_drawables02,
                           int[] splash_drawables03, int[] splash_drawables04) {
        super(context);

        int[] splash_drawables;

        // The bands are: below 1.6 the first array, 1.6 up to 1.7 the second, 1.7 up to 1.8 the
        // third, and 1.8 or more the fourth. For example, 1.78 picks splash_drawables03.
        if (DisphwRate < 1.6) {
            splash_drawables = splash_drawables01;
        } else if (DisphwRate < 1.7) {
            splash_drawables = splash_drawables02;
        } else if (DisphwRate < 1.8) {
            splash_drawables = splash_drawables03;
        } else {
            splash_drawables = splash_drawables04;
        }

        // Math.random is at least 0 and below 1, so r is always a valid index, e.g. length 3 and
        // 0.9 give 2. An empty chosen array makes the decode line throw
        // ArrayIndexOutOfBoundsException.
        int r = (int) (Math.random() * splash_drawables.length);

        // RGB_565 stores 2 bytes per pixel. inScaled false decodes at the file's own pixel size
        // with no density scaling; onDraw scales the image to the view instead.
        BitmapFactory.Options bOpt = new BitmapFactory.Options();
        bOpt.inPreferredConfig = Bitmap.Config.RGB_565;
        bOpt.inSampleSize = 1;
        bOpt.inPurgeable = true;
        bOpt.inScaled = false;

        try {
            bitmap = BitmapFactory.decodeResource(getResources(), splash_drawables[r], bOpt);
        } catch (java.lang.OutOfMemoryError e) {
            // On OutOfMemoryError, isDrawableOk stays false and onDraw draws nothing.
            return;
        }

        // decodeResource returns null when the resource cannot be decoded, and that also leaves
        // isDrawableOk false.
        if (bitmap != null) {
            isDrawableOk = true;
        }
    }

    public void destroyBitmap() {
        if (bitmap != null) {
            destroyDrawingCache();

            bitmap.recycle();
            bitmap = null;
        }

        // The background is cast to BitmapDrawable, so any other kind of background drawable
        // throws ClassCastException here.
        Drawable drawable = getBackground();
        if (drawable != null) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (b != null) {
                b.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returns after destroyBitmap or a failed decode without touching the canvas, not even
        // clearing it to black.
        if (bitmap == null) {
            return;
        }

        // 描画の準備
        paint = new Paint();
        // アンチエイリアスを設定
        paint.setAntiAlias(true);

        int viewW, viewH;
        viewW = getWidth();
        viewH = getHeight();

        // 黒でクリアする。
        canvas.drawColor(Color.BLACK);

        // 画像のサイズを調べる。
        int w = bitmap.getWidth();
        // The source rectangle covers the whole image and the destination the whole view, so the
        // image is stretched to fill without keeping its aspect ratio.
        int h = bitmap.getHeight();

        // 転送元矩形。
        Rect src = new Rect();
        // 転送先矩形。
        Rect dst = new Rect();

        // 転送元矩形は画像サイズいっぱいに広げる。
        src.set(0, 0, w, h);
        // 転送先矩形はビューサイズいっぱいに広げる。
        dst.set(0, 0, viewW, viewH);

        // 矩形転送する。
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    public boolean isDrawableOk() {
        return isDrawableOk;
    }
}
