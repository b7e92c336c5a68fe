/*
 * Checks the home screen's list. The first three rows each open their screen, the fourth opens a
 * web address with a view intent, and an empty address resource opens nothing.
 */
package com.mivorio.dev113735.app407068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Builds a fresh home activity on each call, clicks the given row and returns the intent it
     * started, or null if none was started.
     */
    private static Intent tap(int position) {
        Dashboard000 home = Robolectric.buildActivity(Dashboard000.class).setup().get();
        ListView list = home.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void sectionItemsOpenTheirScreens() {
        assertEquals(Gallery49187.class.getName(), tap(0).getComponent().getClassName());
        assertEquals(Gallery49206.class.getName(), tap(1).getComponent().getClassName());
        assertEquals(Audio50511.class.getName(), tap(2).getComponent().getClassName());
    }

    @Test
    public void videosItemOpensTheYoutubeUrl() {
        // The fourth row starts an ACTION_VIEW intent for the configured web address.
        Intent intent = tap(3);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/", intent.getDataString());
    }

    @Test
    public void emptyYoutubeUrlOpensNothing() {
        final Application app = RuntimeEnvironment.getApplication();
        final Resources real = app.getResources();
        // Every getString call returns an empty string, so the address read from resources is
        // empty.
        final Resources empty = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return "";
            }
        };
        // The empty resources can be reached only through the application context of the wrapper
        // passed in.
        new Youtube157027().runIntent(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(app) {
                    @Override
                    public Resources getResources() {
                        return empty;
                    }
                };
            }
        });
        // With an empty address, no activity may be started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
