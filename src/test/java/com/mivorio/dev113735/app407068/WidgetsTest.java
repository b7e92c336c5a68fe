/*
 * Tests the custom widgets under Robolectric: TintableImageView colour filters,
 * AspectRatioImageView sizing, SlidingPanel opening, the timed slide-off of SlideInBanner, and an
 * empty preferences fragment. Attribute sets are built in code, and the main looper is idled for
 * timed behaviour.
 */
package com.mivorio.dev113735.app407068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity set up through
     * the dashboard.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(Dashboard000.class).setup().get();

    @Test
    public void tintFollowsTheViewState() {
        TintableImageView view = new TintableImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tintColor, "@android:color/primary_text_light").build());
        ColorStateList list = activity.getResources().getColorStateList(android.R.color.primary_text_light, null);
        int enabled = list.getColorForState(new int[] {android.R.attr.state_enabled}, 0);
        int disabled = list.getColorForState(new int[] {-android.R.attr.state_enabled}, 0);
        // The two colours must differ, otherwise the enabled and disabled checks could not tell
        // the states apart.
        assertTrue(enabled != disabled);

        // The filter is SRC_IN with the colour for the view's current state, and it updates when
        // setEnabled changes that state.
        assertEquals(new PorterDuffColorFilter(enabled, PorterDuff.Mode.SRC_IN), view.getColorFilter());
        view.setEnabled(false);
        assertEquals(new PorterDuffColorFilter(disabled, PorterDuff.Mode.SRC_IN), view.getColorFilter());
    }

    private static ShapeDrawable drawable(int width, int height) {
        // A shape-less drawable serves only for its intrinsic 100 by 50 size, a 2:1 ratio.
        ShapeDrawable d = new ShapeDrawable();
        d.setIntrinsicWidth(width);
        d.setIntrinsicHeight(height);
        return d;
    }

    private AspectRatioImageView measured(String adjust, int width, int height) {
        AspectRatioImageView view = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjust, adjust).build());
        view.setImageDrawable(drawable(100, 50));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return view;
    }

    @Test
    public void aspectRatioImageViewFitsItsDrawable() {
        // With the 2:1 drawable, adjust "1" keeps the width (200 gives height 100) and "2" keeps
        // the height (40 gives width 80). With "3" on a 300 by 300 square, the width is kept and
        // the height becomes 150.
        AspectRatioImageView both = measured("3", 300, 300);
        assertEquals(300, both.getMeasuredWidth());
        assertEquals(150, both.getMeasuredHeight());
        AspectRatioImageView widthOnly = measured("1", 200, 300);
        assertEquals(200, widthOnly.getMeasuredWidth());
        assertEquals(100, widthOnly.getMeasuredHeight());
        AspectRatioImageView heightOnly = measured("2", 300, 40);
        assertEquals(80, heightOnly.getMeasuredWidth());
        assertEquals(40, heightOnly.getMeasuredHeight());
    }

    @Test
    public void aspectRatioImageViewIsLimitedByItsRatioParent() {
        // The ancestor is never measured, so its 200 width comes from its layout params:
        // widthRatio 0.5 caps the view at 100, and the 2:1 ratio gives 50.
        FrameLayout parent = new FrameLayout(activity);
        parent.setId(R.id.list);
        parent.setLayoutParams(new ViewGroup.LayoutParams(200, 400));
        AspectRatioImageView view = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjust, "3")
                .addAttribute(R.attr.ratioParent, "@id/list")
                .addAttribute(R.attr.widthRatio, "0.5").build());
        view.setImageDrawable(drawable(100, 50));
        FrameLayout middle = new FrameLayout(activity);
        // The middle layer shows that the ratioParent lookup goes above the direct parent.
        middle.addView(view);
        parent.addView(middle);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(100, view.getMeasuredWidth());
        assertEquals(50, view.getMeasuredHeight());

        // with no such ancestor up to the window's root the size is left as it was
        parent.removeView(middle);
        // The activity's own list with this id sits inside content, not above it, so no ancestor
        // matches.
        activity.<ViewGroup>findViewById(android.R.id.content).addView(middle);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(150, view.getMeasuredHeight());
    }

    @Test
    public void slidingPanelOpensAtTheBottomAndCloses() {
        RelativeLayout parent = new RelativeLayout(activity);
        SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.slideDuration, "750").build());
        parent.addView(panel);
        // Opening with the second argument true sets an animation whose duration comes from
        // slideDuration.
        panel.setOpen(true, true);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // An open panel is aligned to the bottom of its RelativeLayout parent.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) panel.getLayoutParams())
                .getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(750, panel.getAnimation().getDuration());

        panel.setOpen(false, false);
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * The smallest banner that always shows: it inflates a platform list item and records that
     * view.
     */
    static class Banner extends SlideInBanner {
        View inflated;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected boolean canShow() {
            return true;
        }

        @Override
        protected boolean onViewInflated(Activity activity, View view) {
            inflated = view;
            return true;
        }
    }

    @Test
    public void slideInBannerShowsThenSlidesOffAfterTwentySeconds() {
        FrameLayout parent = new FrameLayout(activity);
        Banner banner = new Banner();
        // A null activity or a null parent makes show return false and add nothing.
        assertFalse(banner.show(null, parent, BannerConfig.Position.BOTTOM));
        assertFalse(banner.show(activity, null, BannerConfig.Position.BOTTOM));
        assertEquals(0, parent.getChildCount());

        assertTrue(banner.show(activity, parent, BannerConfig.Position.BOTTOM));
        assertEquals(1, parent.getChildCount());
        assertEquals(banner.inflated, parent.getChildAt(0));
        // Still visible at 19 s and gone by 21 s, which brackets the twenty-second slide-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(View.VISIBLE, banner.inflated.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, banner.inflated.getVisibility());
    }

    @Test
    public void preferencesFragmentShowsNoPreferences() {
        MivorioPreferencesFragment fragment = new MivorioPreferencesFragment();
        // commitNow attaches the fragment at once, so isAdded holds without idling the looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.isAdded());
        assertNull(fragment.getPreferenceScreen());
    }
}
