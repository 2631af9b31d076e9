/*
 * Lets the user collect photos for one sight, event or tour item and share either those photos or
 * the item's link followed by text. onCreate reads the intent extras, sets up a horizontal photo
 * list, and setRate fills the read-only text field with the item's link and loads any photo paths
 * saved for it through RateDAO. Photos come from the camera, after a permission check, into a
 * timestamped file, or from the gallery, with the path read from the MediaStore DATA column.
 * onActivityResult and deletePhoto change the adapter's path list and then save the whole list
 * through RateDAO, keyed by id and type. The share-photos button appears once the list has photos
 * and is hidden again when deleting empties it.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Rate;
import hu.jalmetra.EContentViewer.db.DAO.RateDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.SendMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareActivity extends Activity {

    /**
     * Request codes keep the permission, camera and gallery results apart in
     * onRequestPermissionsResult and onActivityResult.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 112;

    public static final int REQUEST_CAPTURE = 113;

    public static final int REQUEST_PICK_IMAGE = 114;

    /**
     * Holds the photo paths and their thumbnails; its photos list is what RateDAO stores and what
     * sharePhotos sends.
     */
    PhotoAdapter adapter;

    /**
     * Comes from the "content" extra and is appended after the link in shareText.
     */
    private String content;
    /**
     * Picks the first page that home() opens.
     */
    private String lang;
    /**
     * Read in setRate; together with type it keys the stored Rate and picks the link.
     */
    private int id;
    private String type;

    private EditText etRate;

    private ImageView ivPhoto;
    private ImageView ivAlbum;

    private RecyclerView rvPhotos;

    private ImageView ivShareText;
    private ImageView ivSharePhotos;

    private ImageView ivHome;
    private ImageView ivBack;

    /**
     * Holds the file the camera app was told to write to. onActivityResult reads its path on
     * REQUEST_CAPTURE, because the result intent is not used for the path. The saved state keeps
     * it for an instance recreated while the camera app is in front.
     */
    private File outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_share);

        content = getIntent().getStringExtra("content");
        lang = getIntent().getStringExtra("lang");
        // Restores the capture target, so a camera result delivered to a recreated instance can
        // still find the file path.
        if (savedInstanceState != null) outputFile = (File) savedInstanceState.getSerializable("output_file");

        getViews();

        rvPhotos.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The adapter has to exist before setRate runs, because setRate fills it.
        rvPhotos.setAdapter(adapter = new PhotoAdapter());

        setRate();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("output_file", outputFile);
    }

    private void getViews() {
        etRate = findViewById(R.id.et_rate);

        ivPhoto = findViewById(R.id.iv_photo);
        ivAlbum = findViewById(R.id.iv_album);

        rvPhotos = findViewById(R.id.rv_photos);
        ivShareText = findViewById(R.id.iv_share_text);
        ivSharePhotos = findViewById(R.id.iv_share_photos);
        ivHome = findViewById(R.id.btnHome);
        ivBack = findViewById(R.id.btnBack);

        // The share-photos button starts hidden, and the disabled field only displays the link.
        ivSharePhotos.setVisibility(View.INVISIBLE);
        etRate.setEnabled(false);

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhotoFromCamera();
            }
        });

        ivAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhotosFromGallery();
            }
        });

        ivShareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText();
            }
        });

        ivSharePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePhotos();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home();
            }
        });

    }

    /**
     * The link depends on type; for example, type "event" with id 42 gives the program view path
     * with id=42. Any other type leaves the link null. Photos are loaded only when a saved Rate
     * has a non-null photo list.
     */
    private void setRate() {
        type = getIntent().getStringExtra("type");
        id = getIntent().getIntExtra("id", 0);

        String url = null;
        // The "type" extra has to be present here, because equals is called on it.
        if (type.equals("sight")) {
            url = "https://cms.tourism.example/sight/view?id=" + id;
        } else if (type.equals("event")) {
            url = "https://cms.tourism.example/program/view?id=" + id;
        } else if (type.equals("tour")) {
            url = "https://cms.tourism.example/tour/view?id=" + id;
        }
        Rate rate = RateDAO.getInstance(this).selectByIdAndType(id, type);
        if (rate != null && rate.getPhotos() != null) {
            adapter.setPhotos(rate.getPhotos());
            adapter.notifyDataSetChanged();
            if (rate.getPhotos() != null && !rate.getPhotos().isEmpty()) {
                ivSharePhotos.setVisibility(View.VISIBLE);
            }
        }

        etRate.setText(url);

    }


    public String getPathFromURI(Uri uri) {

        String path = null;

        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(projection[0]);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }


    /**
     * The camera app writes the full image to a content URI for the file that getOutputMediaFile
     * creates. The authority passed to FileProvider has to match a provider declared for the app.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, "android.support.v4.content.FileProvider", getOutputMediaFile()));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * Creates the public Pictures directory if it is absent and returns null if that fails. The
     * file is named IMG_ plus a yyyyMMdd_HHmmss timestamp with a .png suffix, so two captures in
     * the same second get the same name. It also stores the file in outputFile for
     * onActivityResult.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath());

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        outputFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");

        return outputFile;
    }

    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
    }


    /**
     * The chooser wraps the pick intent; the picked content URI comes back under
     * REQUEST_PICK_IMAGE.
     */
    private void getPhotosFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooserIntent = Intent.createChooser(intent, "Select picture");
        startActivityForResult(chooserIntent, REQUEST_PICK_IMAGE);

    }

    /**
     * Without permission this only asks for it. onRequestPermissionsResult calls back here once it
     * is granted, and the camera then opens.
     */
    private void getPhotoFromCamera() {
        if (checkCameraPermission()) {
            takePhoto();
        } else {
            requestCameraPermission();
        }
    }

    private void sharePhotos() {

        // Sends the adapter's current paths, including any whose thumbnail failed to decode.
        SendMessage.sendPhotos(this, adapter.photos);

    }

    /**
     * Uses the same type-to-link mapping as setRate. For example, type "tour" with id 7 gives the
     * tour view link with id=7, then two CRLF line breaks, then content.
     */
    private void shareText() {
        String theUrl = null;
        if (type.equals("sight")) {
            theUrl = "https://cms.tourism.example/sight/view?id=" + id;
        } else if (type.equals("event")) {
            theUrl = "https://cms.tourism.example/program/view?id=" + id;
        } else if (type.equals("tour")) {
            theUrl = "https://cms.tourism.example/tour/view?id=" + id;
        }

        String text = theUrl + "\r\n" + "\r\n" + content;

        SendMessage.sendText(this, text);
    }


    private void back() {
        finish();
    }

    private void home() {
        // Opens the content viewer at the first page for lang. The clear-task flags start a new
        // task, so Back does not return here.
        Intent intent = new Intent(ShareActivity.this, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
        intent.putExtra("PageType", Enums.PageType.ptContent);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("qrcode_navigated", false);

        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only one permission is requested, so only the first result is checked; a denial does
        // nothing.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPhotoFromCamera();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera was given EXTRA_OUTPUT, so the image is found through outputFile rather than
        // through the result intent.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            String path = outputFile.getAbsolutePath();
            adapter.addPhoto(path);
            adapter.notifyDataSetChanged();
            // The whole path list is saved each time, with id and type identifying the item.
            RateDAO.getInstance(this).insertOrUpdate(new Rate(id, type, adapter.photos));
            ivSharePhotos.setVisibility(View.VISIBLE);
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            // A gallery pick yields a content URI. Its DATA column gives a file path; if there is
            // no row or no such column, path stays null and nothing is added or saved.
            Uri imageUri = data.getData();
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
            String path = null;
            if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) != -1) {
                path = cursor.getString(cursor.getColumnIndex(projection[0]));
            }
            cursor.close();
            if (path != null) {
                adapter.addPhoto(path);
                adapter.notifyDataSetChanged();
                RateDAO.getInstance(this).insertOrUpdate(new Rate(id, type, adapter.photos));
                ivSharePhotos.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * photos and bitmaps run in parallel: index i in both lists is the same item. Each thumbnail
     * is scaled to 200x200, and it stays null where the file cannot be decoded.
     */
    private class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

        private List<String> photos;
        private List<Bitmap> bitmaps;

        public PhotoAdapter() {
            photos = new ArrayList<>();
            bitmaps = new ArrayList<>();
        }


        public PhotoAdapter(List<String> photos) {
            this.photos = photos;
            for (String photo : photos) {
                Bitmap bitmap = BitmapFactory.decodeFile(photo, new BitmapFactory.Options());
                bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                bitmaps.add(bitmap);
            }
        }

        /**
         * Takes the given list as its photos and appends one thumbnail per path. It is called from
         * setRate on a fresh adapter, so both lists end up the same length.
         */
        public void setPhotos(List<String> photos) {
            this.photos = photos;
            for (String photo : photos) {
                Bitmap bitmap = BitmapFactory.decodeFile(photo, new BitmapFactory.Options());
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                }
                bitmaps.add(bitmap);
            }
        }

        /**
         * Adds to both lists, so indexes stay aligned even when the decode fails and a null
         * thumbnail is stored.
         */
        public void addPhoto(String path) {
            photos.add(path);
            Bitmap bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
            if (bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
            }
            bitmaps.add(bitmap);
        }


        /**
         * Removes the same index from both lists, then saves the shorter list. Once the last photo
         * is gone, the share-photos button is hidden.
         */
        public void deletePhoto(int position) {
            if (photos != null && !photos.isEmpty()) {
                photos.remove(position);
                bitmaps.remove(position);
                notifyDataSetChanged();
                RateDAO.getInstance(ShareActivity.this).insertOrUpdate(new Rate(id, type, adapter.photos));
                if (photos.isEmpty()) {
                    ivSharePhotos.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, final int position) {
            // Items with a null bitmap get neither an image nor a delete listener; a recycled
            // holder's earlier ones are cleared.
            if (bitmaps.get(position) != null) {
                holder.iv.setImageBitmap(bitmaps.get(position));
                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deletePhoto(position);
                    }
                });
            } else {
                holder.iv.setImageDrawable(null);
                holder.ivDelete.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from photos; bitmaps has the same length because every add or remove
            // touches both.
            return photos.size();
        }

        private class PhotoHolder extends RecyclerView.ViewHolder {

            ImageView iv;
            ImageView ivDelete;

            public PhotoHolder(View itemView) {
                super(itemView);
                iv = itemView.findViewById(R.id.iv_photo);
                ivDelete = itemView.findViewById(R.id.iv_delete);
            }
        }
    }

}
