/*
 * Drives the share screen that a content page's rating link opens, under Robolectric: the test
 * follows the link from a sight, event or tour page, then feeds album and camera results back
 * through the shadowed activity and checks the photo list and the send intents built from it.
 * Photos are written as small PNG files into the emulated external storage so that they decode and
 * get FileProvider URIs. rating() stores a rate for sight 1 before the link is followed, so the
 * screen loads those photos when it is created. The @Before step must clear FileProvider's cached
 * roots first, or they would still point into an earlier test's storage.
 */
package hu.jalmetra.aranyhomok;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import hu.jalmetra.EContentViewer.db.Bean.Rate;
import hu.jalmetra.EContentViewer.db.DAO.RateDAO;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.ShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends ContentTestBase {

    private static final String LINK = "https://cms.tourism.example/sight/view?id=1";

    /** FileProvider keeps the roots it first read for the process; each test has its own storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static cache, and clearing it makes the next URI lookup
        // read its roots again from this test's directories; getDeclaredField throws
        // NoSuchFieldException if the field is absent, which fails every test here in setup.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void sightRatingKeepsPickedAndCameraPhotosAndSharesThem() throws Exception {
        // As on a device, the public picture folders lie in the external storage (the FileProvider's root).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // The sight is opened from the first page, and its rating link opens the share screen,
        // whose text field must already hold the sight's link.
        plugin(firstPage()).navigateSightContent("1");
        MyContentViewActivity sight = follow(MyContentViewActivity.class);
        plugin(sight).linkRate();
        ShareActivity share = follow(ShareActivity.class);
        ShadowActivity s = shadowOf(share);
        assertEquals(LINK, ((EditText) share.findViewById(R.id.et_rate)).getText().toString());

        // The album: the picked photo is one a camera app put into the media store.
        ContentValues picked = new ContentValues();
        // A media store row named picked.png under DCIM gets a DATA path, and the PNG is written
        // to that path so the screen can resolve the picked URI to a real, decodable file.
        picked.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        picked.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        Uri media = share.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked);
        try (Cursor c = share.getContentResolver().query(media, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            write(new File(c.getString(0)));
        }
        // Tapping the album starts a picker for a result, and the test returns RESULT_OK with the
        // media URI as data, as a gallery app would.
        share.findViewById(R.id.iv_album).performClick();
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(media));

        // The camera: asked for its permission first, then it writes the photo where the app told it.
        share.findViewById(R.id.iv_photo).performClick();
        // The first camera tap only requests CAMERA. The permission is granted in the shadow
        // application and reported through onRequestPermissionsResult with the same request code,
        // and only then is the capture intent started.
        assertEquals(Manifest.permission.CAMERA, s.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(share.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        share.onRequestPermissionsResult(s.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = s.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT is the location the screen chose. Dropping a leading "/external" segment
        // maps a path such as /external/Pictures/IMG_1_2.png to Pictures/IMG_1_2.png under
        // external storage, where the camera would have written it.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external", "")));
        // The capture result carries no data intent, so the screen has to add the photo from the
        // output location it kept itself.
        s.receiveResult(capture, Activity.RESULT_OK, null);

        RecyclerView photos = share.findViewById(R.id.rv_photos);
        // The rows appear asynchronously, so the test waits for both. Deleting row 0 must leave
        // exactly one.
        waitUntil("two photos", () -> photos.getChildCount() == 2);
        photos.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        waitUntil("one photo", () -> photos.getChildCount() == 1);

        // The share goes through a chooser: the started intent wraps the real ACTION_SEND in
        // EXTRA_INTENT. The text is the link, a CRLF blank line, then the name and address lines.
        share.findViewById(R.id.iv_share_text).performClick();
        Intent text = s.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith(LINK + "\r\n\r\nHomokbucka tanösvény\nKecel, Határ út\n"));

        share.findViewById(R.id.iv_share_photos).performClick();
        Intent sent = s.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One stream remains, and it matches the Pictures/IMG_ name of the camera file, so the
        // deleted row 0 was the album photo.
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).toString().matches("content://android.support.v4.content.FileProvider/.*/Pictures/IMG_\\d+_\\d+\\.png"));

        // Reopening the share screen for the same sight must show the one kept photo again and the
        // photo share button, so the photo list outlives the screen.
        share.finish();
        plugin(sight).linkRate();
        ShareActivity again = follow(ShareActivity.class);
        RecyclerView kept = again.findViewById(R.id.rv_photos);
        waitUntil("the kept photo", () -> kept.getChildCount() == 1);
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_share_photos).getVisibility());
    }

    @Test
    public void eventAndTourRatingButtonsShowAndShareTheirLinks() throws Exception {
        MyContentViewActivity first = firstPage();
        plugin(first).navigateEventContent("11");
        // Events and tours open through their own navigate calls, and each link is built from its
        // own content type and id.
        rate(follow(MyContentViewActivity.class), "https://cms.tourism.example/program/view?id=11", "Homokfesztivál\nKecel, Fő tér 1.\n");
        plugin(first).navigateTourContent("1");
        rate(follow(MyContentViewActivity.class), "https://cms.tourism.example/tour/view?id=1", "Homokbucka tanösvény\nKecel, Határ út\n");
    }

    /** Taps the page's rating button: the share screen shows the link and shares it with the page's text. */
    private void rate(MyContentViewActivity page, String link, String text) throws Exception {
        // The page's HTML is the failure message, so a missing rating button shows what the page
        // held instead.
        assertTrue(html(page), html(page).contains("onClick=\"linkRate()\""));
        plugin(page).linkRate();
        ShareActivity share = follow(ShareActivity.class);
        assertEquals(link, ((EditText) share.findViewById(R.id.et_rate)).getText().toString());
        share.findViewById(R.id.iv_share_text).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(link + "\r\n\r\n" + text));
    }

    /**
     * Writes an 8 by 8 ARGB_8888 bitmap as PNG, creating the parent folders first so paths under
     * DCIM or Pictures can be written.
     */
    private static void write(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The rating screen of sight 1 with these photos kept for it. */
    private ActivityController<ShareActivity> rating(String... photos) throws Exception {
        // Uses the same storage layout as the first test, so the stored paths and FileProvider
        // roots agree.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        plugin(firstPage()).navigateSightContent("1");
        MyContentViewActivity sight = follow(MyContentViewActivity.class);
        // The rate is stored before linkRate, so the created screen reads these paths when it
        // starts.
        RateDAO.getInstance(app).insertOrUpdate(new Rate(1, "sight", new ArrayList<>(Arrays.asList(photos))));
        plugin(sight).linkRate();
        // The screen is built from the intent that the link started, inside a controller, so
        // callers can recreate it.
        return Robolectric.buildActivity(ShareActivity.class, shadowOf((Application) app).getNextStartedActivity()).setup();
    }

    @Test
    public void pickWithoutAPathIsSkippedAndACaptureOutlivesARecreatedScreen() throws Exception {
        ActivityController<ShareActivity> c = rating();
        ShadowActivity s = shadowOf(c.get());
        c.get().findViewById(R.id.iv_album).performClick();
        // Id 999 has no media row, so this pick has no file path; the count checked below shows
        // that it added no row.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999)));
        // The permission is granted before the tap, so the tap starts capture directly. recreate()
        // then replaces the activity, and the result reaches the new instance.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        c.get().findViewById(R.id.iv_photo).performClick();
        c.recreate();
        shadowOf(c.get()).callOnActivityResult(ShareActivity.REQUEST_CAPTURE, Activity.RESULT_OK, null);
        // One row means the new instance still knew the capture's output location after
        // recreation.
        assertEquals(1, ((RecyclerView) c.get().findViewById(R.id.rv_photos)).getAdapter().getItemCount());
    }

    /** A row bound to a photo that cannot be decoded keeps nothing of the photo its holder showed before. */
    @Test
    public void rowOfAnUndecodablePhotoKeepsNoEarlierImageOrDelete() throws Exception {
        // With invalid image data disallowed, decoding gone.png, which is never written, yields no
        // bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File kept = new File(app.getFilesDir(), "kept.png");
        write(kept);
        RecyclerView rv = rating(kept.getPath(), new File(app.getFilesDir(), "gone.png").getPath()).get().findViewById(R.id.rv_photos);
        RecyclerView.Adapter a = rv.getAdapter();
        // One holder is bound to row 0 and then to row 1, as happens when a row is recycled.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
        a.bindViewHolder(h, 0);
        a.bindViewHolder(h, 1);
        assertNull(((ImageView) h.itemView.findViewById(R.id.iv_photo)).getDrawable());
        h.itemView.findViewById(R.id.iv_delete).performClick();
        // The delete tap on the undecodable row removes nothing: both stored paths remain.
        assertEquals(2, a.getItemCount());
    }
}
