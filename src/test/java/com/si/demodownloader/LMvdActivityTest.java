/*
 * Smoke test that LMvdActivity goes through its full startup and its home window renders: the
 * decor view is drawn into a bitmap of its laid-out size and written as a PNG under target.
 */
package com.si.demodownloader;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: LMvdActivity as Android starts it, its window drawn to target/LMvdActivity.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LMvdActivityTest {

    @Test
    public void startsAndDrawsHome() throws Exception {
        LMvdActivity activity = Robolectric.buildActivity(LMvdActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Native graphics mode gives real pixels; the decor has a nonzero size only because setup
        // laid it out, or createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/LMvdActivity.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
