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

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends ContentTestBase {

    @Test
    public void sightAndEventGalleriesSwipeBetweenTheirImages() throws Exception {
        MyContentViewActivity first = firstPage();
        plugin(first).navigateSightContent("1");
        plugin(follow(MyContentViewActivity.class)).linkNative("show_gallery");
        swipeThrough(follow(GalleryActivity.class));
        plugin(first).navigateEventContent("11");
        plugin(follow(MyContentViewActivity.class)).linkNative("show_gallery");
        swipeThrough(follow(GalleryActivity.class));
    }

    @Test
    public void galleryNeedsTheNetwork() throws Exception {
        plugin(firstPage()).navigateSightContent("1");
        MyContentViewActivity sight = follow(MyContentViewActivity.class);
        setNetwork("none");
        plugin(sight).linkNative("show_gallery");
        waitUntil("the message", () -> sight.getString(R.string.msg_internet_need).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(sight.getApplication()).getNextStartedActivity());
    }

    private static void swipeThrough(GalleryActivity gallery) throws Exception {
        ViewPager pager = gallery.findViewById(R.id.pager);
        TabLayout dots = gallery.findViewById(R.id.indicator);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getTabCount());
        waitUntil("both images", () -> pager.getChildCount() == 2
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 5; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.15f * i), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        assertEquals(1, pager.getCurrentItem());
        waitUntil("the second dot", () -> dots.getSelectedTabPosition() == 1);
    }
}
