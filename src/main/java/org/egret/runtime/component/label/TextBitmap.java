/*
 * Renders a line of text into a bitmap and hands that bitmap to native code. init builds a
 * TextPaint from the size, typeface, simulated italic and stroke settings, and it measures a line
 * height. generateTextBitmapData lays out a string, grows the static bitmap when needed, draws the
 * bold, stroke and fill passes in that order, and calls setBitmapData. All instances share one
 * static bitmap, and each instance keeps its own canvas, which it rebinds when the bitmap is
 * replaced. init must run first, because every other public method uses the paint it creates.
 */
package org.egret.runtime.component.label;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;

import org.egret.runtime.core.AndroidNativePlayer;

public class TextBitmap {
    private static final String TAG = "TextBitmap";
    private static Bitmap bitmap;
    private static int bitmapHashCode = 0;
    private static int bitmapWidth = 0;
    private static int bitmapHeight = 0;
    private Canvas canvas;
    /**
     * This is the hash of the bitmap this instance's canvas was built on; a mismatch with
     * bitmapHashCode means the shared bitmap has been replaced since.
     */
    private int canvasBitmapHashCode = 0;
    private TextPaint paint = null;
    private float originStrokeSize;
    private float strokeSize;
    private boolean bold;
    private float lineHeight;

    public void init(float fontSize, float stroke, boolean bold, boolean italic, String fontFamily) {
        paint = new TextPaint();
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setTypeface(createTypeface(fontFamily));
        if(bold){
            this.bold=bold;
        }
        if (italic) {
            //Simulate italic,sx:-0.12/sy:1
            paint.setTextSkewX(-0.12f);
        }
        originStrokeSize = stroke;
        // Android centres a stroke on the glyph outline, so doubling the width makes the outward
        // half equal the requested stroke; with stroke 2 the paint width is 4 and the text grows 2
        // px on each side.
        stroke = stroke * 2;
        if (stroke > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        strokeSize = stroke;
        // The line height comes from a one-line layout of this fixed sample, using spacing
        // multiplier 1 and no extra spacing, the same settings generateTextBitmapData uses.
        final String standard = "SgfNy(中";
        int fontWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(standard, paint));
        StaticLayout layout = new StaticLayout(standard, paint, fontWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        lineHeight = layout.getLineTop(1);
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public float getFontAscender() {
        return paint.ascent();
    }

    public void generateTextBitmapData(String str, int fillColor, int strokeColor) {
        //get the width of the text
        int fontWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(str, paint));

        StaticLayout layout = new StaticLayout(str, paint, fontWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        // The stroke width is added as padding on both sides: a 50 px layout with stroke 1.5 gives
        // 50 + round(3) = 53.
        fontWidth = layout.getWidth() + Math.round(originStrokeSize * 2);
        int fontHeight = layout.getLineTop(1) + Math.round(originStrokeSize * 2);
        if (fontWidth == 0 || fontHeight == 0) {
            return;
        }
        // Each dimension only grows to the largest seen so far: a 100x20 bitmap asked for 80x30
        // becomes 100x30, and the old bitmap is recycled.
        if (fontWidth > bitmapWidth || fontHeight > bitmapHeight) {
            if (fontWidth > bitmapWidth) {
                bitmapWidth = fontWidth;
            }
            if (fontHeight > bitmapHeight) {
                bitmapHeight = fontHeight;
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            bitmapHashCode = bitmap.hashCode();
        }

        // A new canvas is bound to each new bitmap, so the translation holds for every bitmap.
        if (canvas == null || canvasBitmapHashCode != bitmapHashCode) {
            canvas = new Canvas(bitmap);
            canvasBitmapHashCode = bitmapHashCode;
            // The shift is the font's top-to-bottom extent minus the line height, negated, and
            // then both axes move by the stroke padding; with extent 30, lineHeight 28 and stroke
            // 1 the canvas is translated by (1, -1).
            int dy = -(int) (paint.getFontMetrics().bottom - paint.getFontMetrics().top - lineHeight);
            canvas.translate(originStrokeSize, dy + originStrokeSize);
        }
        // The bitmap is shared, so the previous string's pixels are cleared first.
        bitmap.eraseColor(Color.TRANSPARENT);
        // Bold is simulated by stroking the glyph outlines in the fill colour at 5% of the text
        // size, for example 1 px at size 20, before the fill pass.
        if(bold){
            paint.setStyle(Paint.Style.STROKE);// 设置画笔模式为描边
            paint.setStrokeWidth(paint.getTextSize() * 0.05f);
            paint.setColor(colorByRGB(fillColor));
            layout.draw(canvas);
        }
        //Draw the stroke
        if (strokeSize > 0) {
            // The stroke is drawn before the fill, so the fill covers its inner half and only the
            // outer half shows.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeSize);
            paint.setColor(colorByRGB(strokeColor));
            layout.draw(canvas);
        }
        //Draw the fill
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorByRGB(fillColor));
        layout.draw(canvas);

        //pass the bitmap to the natvie
        setBitmapData(fontWidth, fontHeight, bitmap);
    }

    public float getTextWidth(String str) {
        return paint.measureText(str);
    }

    /**
     * breakText counts how many characters fit in width, and the result is the byte length of that
     * prefix in the default charset, which is UTF-8 on Android, so one CJK character counts as
     * three bytes. Subpixel text stays enabled on the paint afterwards.
     */
    public int cutTextWithWidth(String str, final float width) {
        paint.setSubpixelText(true);
        int count = paint.breakText(str, true, width, null);
        return str.substring(0, count).getBytes().length;
    }

    /**
     * The lookup tries, in order, an existing file at an absolute path, then an asset for any path
     * containing a slash, then a family-name lookup. Any exception from the loaders falls through
     * to the family lookup.
     */
    private Typeface createTypeface(String fontFamilyName) {
        Typeface typeface = null;
        try{
            if (fontFamilyName.startsWith("/")) {
                // 1.try load as file
                File fontFile = new File(fontFamilyName);
                if (fontFile.exists()) {
                    typeface = Typeface.createFromFile(fontFamilyName);
                    Log.i(TAG, "font: " + fontFamilyName);
                    return typeface;
                }
            }
            if (fontFamilyName.contains("/"))
            {
                // 2.try load as asset
                AssetManager assetManager = AndroidNativePlayer.getContext().getAssets();
                if (fileExistInAssets(assetManager, fontFamilyName)) {
                    typeface = Typeface.createFromAsset(assetManager, fontFamilyName);
                    Log.i(TAG, "font: assets://" + fontFamilyName);
                    return typeface;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        typeface = Typeface.create(fontFamilyName, Typeface.NORMAL);
        
        return typeface;
    }

    /**
     * The path is split at its last slash and that asset folder is listed: "fonts/a.ttf" lists
     * "fonts" and looks for "a.ttf". Any exception gives false.
     */
    private boolean fileExistInAssets(AssetManager assetManager, String filePath)
    {
        boolean result = false;
        try{
            String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

            String[] assetNames = assetManager.list(dirPath);
            for (String assetName: assetNames)
            {
                if (assetName.equals(fileName))
                {
                    result = true;
                    break;
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    private int colorByRGB(int rgb)
    {
        // The top byte is replaced with full alpha and the RGB bits are kept, so 0x80112233
        // becomes 0xFF112233.
        return 0xff000000 | (0xffffff & rgb);
    }

    public native static void setBitmapData(int width, int height, Bitmap bitmapData);

}
