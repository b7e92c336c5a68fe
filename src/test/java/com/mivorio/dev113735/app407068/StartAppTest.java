/*
 * Launches the app through its main activity under Robolectric with native graphics. It checks the
 * application class and the section list, prints the screen title and items, and saves a PNG of
 * the drawn window.
 */
package com.mivorio.dev113735.app407068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as its launcher does; the README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startShowsTheSectionsAndDrawsTheScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MivorioApplication);
        // The application exposes the same Resources object as the runtime's own application.
        assertSame(RuntimeEnvironment.getApplication().getResources(), MivorioApplication.getAppResources());
        assertNotNull(LazySingleton.Holder.INSTANCE);

        Dashboard000 home = Robolectric.buildActivity(Dashboard000.class).setup().get();
        ListView list = home.findViewById(R.id.list);
        // The order matters, because each list position is compared to the entry at the same
        // index.
        String[] expected = {"Photos", "More Photos", "Audio", "Videos"};
        assertEquals(expected.length, list.getCount());
        System.out.println("Screen: " + home.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals(expected[i], list.getItemAtPosition(i));
            System.out.println("  " + list.getItemAtPosition(i));
        }

        View root = home.getWindow().getDecorView();
        // The decor view has been laid out by setup, so its width and height give the bitmap a
        // real size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and writing fails if target does not
        // exist.
        File png = new File("target/screen-Dashboard000.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
