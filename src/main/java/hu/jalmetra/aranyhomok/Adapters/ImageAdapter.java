/*
 * Supplies ViewPager pages of images: instantiateItem makes a new ImageView for the position, gets
 * the item's path through pathAt, and either fetches it on a new thread or decodes a local file at
 * once, then adds the view to the container, while destroyItem removes that same view. The
 * ImageView itself is the page key, which is why isViewFromObject compares by identity.
 */
package hu.jalmetra.aranyhomok.Adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.aranyhomok.Activity.GalleryActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * One page per image of GalleryActivity; the type tells the bean class (SightImage, EventImage,
 * else ImageGallery). An http(s) path is loaded in the background, a relative one under the app path.
 */
public class ImageAdapter extends PagerAdapter {

	private final List<?> items;
	private final int type;

	public ImageAdapter(List<?> items, int type) {
		this.items = items;
		this.type = type;
	}

	/**
	 * The type picks the cast, so an item of another class than the type names throws
	 * ClassCastException.
	 */
	private String pathAt(int position) {
		Object item = items.get(position);
		if (type == GalleryActivity.TYPE_SIGHT)
			return ((SightImage) item).getPath();
		if (type == GalleryActivity.TYPE_EVENT)
			return ((EventImage) item).getPath();
		return ((ImageGallery) item).getPath();
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView iv = new ImageView(container.getContext());
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		final String path = pathAt(position);
		// Any path beginning with "http" counts as remote, which covers both http and https.
		if (path != null && path.startsWith("http")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpURLConnection con = (HttpURLConnection) new URL(path).openConnection();
						try (InputStream in = con.getInputStream()) {
							final Bitmap bitmap = BitmapFactory.decodeStream(in);
							// The bitmap is set through post because views may only be touched on
							// the UI thread; a stream that can't be decoded sets a null bitmap.
							iv.post(new Runnable() {
								@Override
								public void run() {
									iv.setImageBitmap(bitmap);
								}
							});
						} finally {
							con.disconnect();
						}
					} catch (Exception e) {
						// A failed fetch is only logged and the page stays blank.
						e.printStackTrace();
					}
				}
			}).start();
		} else if (path != null) {
			// A path beginning with "/" is used as is; a relative one such as "img/a.jpg" becomes
			// the app path + "/img/a.jpg". This decode runs on the calling thread.
			iv.setImageBitmap(BitmapFactory.decodeFile(path.startsWith("/") ? path : ApplicationContext.getAppPath() + "/" + path));
		}
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
