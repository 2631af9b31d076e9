/*
 * Shows a swipeable gallery of images for one item chosen by the "type" and "id" intent extras, in
 * a portrait-only window without a title. onCreate reads "lang", then findViews binds the pager,
 * tab indicator and the back and home buttons. initImages runs after that because it installs the
 * adapter on that pager. Each supported type fetches its images through its own DAO, wraps them in
 * an ImageAdapter together with the type, and sets that on the pager. The home button restarts the
 * content viewer at the first page for the language.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.aranyhomok.Adapters.ImageAdapter;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {

    /**
     * Type codes matched against the "type" extra in initImages. TYPE_SIGHT, TYPE_EVENT,
     * TYPE_TOUR, TYPE_TOUR_ITEM and TYPE_NATIONAL_VALUE each have a branch there.
     */
    public static final int TYPE_SIGHT = 11;
    public static final int TYPE_EVENT = 13;
    public static final int TYPE_TOUR = 15;
    public static final int TYPE_TOUR_ITEM = 16;
    public static final int TYPE_NATIONAL_VALUE = 14;
    public static final int TYPE_OFFER = 17;
    private String lang;

    private ViewPager pager;
    private TabLayout indicator;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_gallery);

        lang = getIntent().getStringExtra("lang");

        findViews();
        initImages();
    }

    private void findViews() {
        pager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
        // Passing true for autoRefresh makes the indicator rebuild its tabs when the pager's
        // adapter changes. This matters because the adapter is only set later, in initImages.
        indicator.setupWithViewPager(pager, true);

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.bt_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToFirstPage();
            }
        });
    }

    private void initImages() {
        // Both extras default to 0. A type with no branch, such as 0 or TYPE_OFFER, leaves the
        // pager without an adapter, so no image is shown.
        int id = getIntent().getIntExtra("id", 0);
        int type = getIntent().getIntExtra("type", 0);
        if (type == TYPE_SIGHT) {
            // Sight images are selected by id alone, without lang.
            ArrayList<SightImage> sightImages = SightImageDAO.getInstance(this)
                    .selectImagesOfSight(id);

            adapter = new ImageAdapter(sightImages, type);
            pager.setAdapter(adapter);
        } else if (type == TYPE_EVENT) {
            // For events, the id names an event instance whose event id is stored as a string,
            // e.g. "42" gives the images of event 42. A missing instance or an unparsable id is
            // caught and leaves eventId at 0, so no adapter is set.
            int eventId = 0;
            try {
                EventInstance eventInstance = EventInstanceDAO.getInstance(this)
                        .selectByIdAndLang(id, lang);
                eventId = Integer
                        .parseInt(eventInstance.getEventId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (eventId > 0) {
                ArrayList<EventImage> images = EventImageDAO.getInstance(this)
                        .selectImagesOfEvent(eventId);
                adapter = new ImageAdapter(images, type);
                pager.setAdapter(adapter);
            }
        } else if (type == TYPE_TOUR) {

            // Tours, tour items and national values carry their galleries on the loaded object. A
            // null result for the id and lang skips setting the adapter.
            final Tour tour = TourDAO.getInstance(this).selectByIdAndLang(id, lang);

            if (tour != null) {
                List<ImageGallery> images = tour.getImageGalleries();
                adapter = new ImageAdapter(images, type);
                pager.setAdapter(adapter);
            }

        } else if (type == TYPE_TOUR_ITEM) {
            TourItem tourItem = TourItemDAO.getInstance(this).selectByIdAndLang(id, lang);
            if (tourItem != null) {
                List<ImageGallery> images = tourItem.getGalleries();
                adapter = new ImageAdapter(images, type);
                pager.setAdapter(adapter);
            }
        } else if (type == TYPE_NATIONAL_VALUE) {
            NationalValue nationalValue = NationalValueDAO.getInstance(this).selectByIdAndLang(id, lang);
            if (nationalValue != null) {
                List<ImageGallery> images = nationalValue.getGalleries();
                adapter = new ImageAdapter(images, type);
                pager.setAdapter(adapter);
            }

        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK clears the current task, so the first page, whose id
     * depends on lang, starts as the task's only activity.
     */
    public void backToFirstPage() {
        Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("qrcode_navigated", false);
        startActivity(intent);
    }
}
