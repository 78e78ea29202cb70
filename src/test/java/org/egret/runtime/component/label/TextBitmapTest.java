/*
 * Checks TextBitmap with native graphics on Robolectric. It covers the size and pixels of the
 * bitmap handed to NativeEngine, cutting text by bytes, and loading a font from a file or a family
 * name.
 */
package org.egret.runtime.component.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBitmapTest {
    private static TextBitmap text(String fontFamily) {
        TextBitmap text = new TextBitmap();
        // The 40 matches the paint size used to compute the expected bitmap, and the 2 matches the
        // stroke added on each side.
        text.init(40, 2, true, false, fontFamily);
        return text;
    }

    @Test
    public void rendersStringsInTurnIntoTheSharedBitmap() {
        TextBitmap text = text("sans-serif");
        // A wide red string comes first, so any pixels left over from it would show as red in the
        // smaller second bitmap.
        text.generateTextBitmapData("WWWWW", Color.RED, Color.RED);
        text.generateTextBitmapData("ii", Color.BLUE, Color.GREEN);

        // The size is the text's plus the stroke on each side.
        TextPaint paint = new TextPaint();
        paint.setTextSize(40);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Rounds the measured width up and adds 2 per side: a measure of 17.3 would give 18 + 4 =
        // 22.
        int width = (int) Math.ceil(paint.measureText("ii")) + 4;
        int height = metrics.descent - metrics.ascent + 4;
        // NativeEngine's last call is the upload of the second string, carrying its size.
        assertEquals("setBitmapData(" + width + ", " + height + ")", NativeEngine.calls.get(NativeEngine.calls.size() - 1));

        // None of the W's is left in the region of "ii".
        Bitmap region = Bitmap.createBitmap(NativeEngine.bitmap, 0, 0, width, height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Only red is checked, because both colours of "ii", blue and green, have zero
                // red.
                assertEquals(0, Color.red(region.getPixel(x, y)));
            }
        }
        // "ii" as a second string is drawn where it is drawn as the first string of a new one.
        text("sans-serif").generateTextBitmapData("ii", Color.BLUE, Color.GREEN);
        assertTrue(region.sameAs(Bitmap.createBitmap(NativeEngine.bitmap, 0, 0, width, height)));
    }

    @Test
    public void cutTextWithWidthCountsBytes() {
        TextBitmap text = text("sans-serif");
        // In UTF-8, a is one byte and 中 is three, so a width just past "a中" keeps 4 bytes, and
        // zero width keeps none.
        assertEquals(4, text.cutTextWithWidth("a中b", text.getTextWidth("a中") + 1));
        assertEquals(0, text.cutTextWithWidth("a中b", 0));
    }

    @Test
    public void fontIsAFileOrAFamily() throws Exception {
        File font = File.createTempFile("mono", ".ttf");
        try (InputStream in = NativeEngine.class.getResourceAsStream("/fonts/DroidSansMono.ttf")) {
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        TextBitmap file = text(font.getAbsolutePath());
        // A monospace font gives W and i the same width, so equal totals show that the font was
        // applied; a delta of 0 demands exact equality.
        assertEquals(file.getTextWidth("WWWW"), file.getTextWidth("iiii"), 0);
        TextBitmap family = text("monospace");
        assertEquals(family.getTextWidth("WWWW"), family.getTextWidth("iiii"), 0);
        TextBitmap missing = text("/no/such/font.ttf");
        // A path to no file must not fail, and the widths must then differ.
        assertNotEquals(missing.getTextWidth("WWWW"), missing.getTextWidth("iiii"), 0);
    }
}
