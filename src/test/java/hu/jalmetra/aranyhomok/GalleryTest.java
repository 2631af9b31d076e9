/*
 * Drives the galleries that content pages start through their native "show_gallery" link, and
 * checks what each gallery shows. Sight, event, national value, tour and tour stop galleries are
 * covered. gallery() follows the newly opened content page to the GalleryActivity it starts.
 * images() asserts the pager and indicator counts and waits for every image to load.
 * swipeThrough() builds on images() with a two-image pager and a synthetic left swipe. With no
 * network the same link only shows a toast and starts nothing.
 */
package hu.jalmetra.aranyhomok;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import hu.jalmetra.aranyhomok.Activity.GalleryActivity;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs with Robolectric's native graphics, so views get real sizes and images real drawables;
 * swipeThrough computes its touch points from the pager's measured width and height.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends ContentTestBase {

    @Test
    public void sightAndEventGalleriesSwipeBetweenTheirImages() throws Exception {
        // Both pages are reached through the first page's plugin, and gallery() then follows the
        // newest started content page, so each navigation must come right before its gallery()
        // call.
        MyContentViewActivity first = firstPage();
        plugin(first).navigateSightContent("1");
        // The sight 1 and event 11 galleries must each hold exactly two images, because
        // swipeThrough asks images() for 2.
        swipeThrough(gallery());
        plugin(first).navigateEventContent("11");
        swipeThrough(gallery());
    }

    @Test
    public void nationalValueTourAndTourStopGalleriesShowTheirImages() throws Exception {
        MyContentViewActivity first = firstPage();
        plugin(first).navigateNationalValueContent("1");
        // Expected counts are one image for national value 1, two for tour 1 and one for tour stop
        // 101.
        images(gallery(), 1);
        plugin(first).navigateTourContent("1");
        images(gallery(), 2);
        plugin(first).navigateTourItemContent("101");
        images(gallery(), 1);
    }

    @Test
    public void galleryNeedsTheNetwork() throws Exception {
        plugin(firstPage()).navigateSightContent("1");
        MyContentViewActivity sight = follow(MyContentViewActivity.class);
        // The network is cut only after the sight page has opened, so only the gallery link runs
        // offline.
        setNetwork("none");
        plugin(sight).linkNative("show_gallery");
        waitUntil("the message", () -> sight.getString(R.string.msg_internet_need).equals(ShadowToast.getTextOfLatestToast()));
        // No activity may have been started after the toast, so the gallery does not open offline.
        assertNull(shadowOf(sight.getApplication()).getNextStartedActivity());
    }

    /** The gallery the opened page's gallery button starts. */
    private GalleryActivity gallery() throws Exception {
        // The first follow takes the content page just started, and its link starts the gallery
        // that the second follow picks up.
        plugin(follow(MyContentViewActivity.class)).linkNative("show_gallery");
        return follow(GalleryActivity.class);
    }

    /** The gallery's pager and dots hold n images, all of them loaded. */
    private static ViewPager images(GalleryActivity gallery, int n) throws Exception {
        ViewPager pager = gallery.findViewById(R.id.pager);
        // The adapter count and the indicator's tab count must both equal n, one dot per image.
        assertEquals(n, pager.getAdapter().getCount());
        assertEquals(n, ((TabLayout) gallery.findViewById(R.id.indicator)).getTabCount());
        // ViewPager keeps the current page and its neighbour as children by default, so for the
        // one- and two-image galleries here every page is a child and each ImageView must have its
        // drawable.
        waitUntil("the images", () -> pager.getChildCount() == n && java.util.stream.IntStream.range(0, n)
                .allMatch(i -> ((ImageView) pager.getChildAt(i)).getDrawable() != null));
        return pager;
    }

    private static void swipeThrough(GalleryActivity gallery) throws Exception {
        ViewPager pager = images(gallery, 2);
        TabLayout dots = gallery.findViewById(R.id.indicator);
        // All the events share one down time t, and each event's time steps 10 ms after the last.
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        // The swipe starts at 90% of the width and makes five moves 15% further left each (75%,
        // 60%, 45%, 30%, 15%), then lifts at 10%. On a 480-pixel pager that is x 432 down to 48
        // within 60 ms, enough to page forward.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 5; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.15f * i), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // The current item is read right after the up event, while the selected dot is polled
        // instead.
        assertEquals(1, pager.getCurrentItem());
        waitUntil("the second dot", () -> dots.getSelectedTabPosition() == 1);
    }
}
