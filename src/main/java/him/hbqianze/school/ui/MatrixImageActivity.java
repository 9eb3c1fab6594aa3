/*
 * Shows a list of pictures, passed in the intent as local paths or http URLs, as swipeable pages
 * that can be pinched, dragged and double-tapped. Once the pager has a size, initImage builds one
 * matrix-scaled ImageView per picture and loads each one, from disk directly or through
 * DownloadTask. setImage then fits and centres the bitmap and stores that page's bitmap, live
 * matrix and a snapshot of the fitted values under its page index. onTouch edits the live matrix
 * of the page mpagerPosition points at. CheckView snaps a pinch below the fit scale back to it and
 * sets the pager's touch intercept, and center pins the image to the pager edges. When center
 * finds an edge pulled in by a third of the width, release restores the snapshot and the handler
 * turns the page.
 */
package him.hbqianze.school.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.MyViewPager;
import him.hbqianze.school.ui.adpter.ViewPagerAdapter;
import him.hbqianze.school.ui.utils.Common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_view_pager)
public class MatrixImageActivity extends BaseActivity implements View.OnTouchListener, ViewPager.OnPageChangeListener {

	@ViewInject(R.id.mPager)
	private MyViewPager mPager;
	@ViewInject(R.id.count)
	private TextView count;
	@ViewInject(R.id.save)
	private TextView save;

	private List<View> views;
	/**
	 * Page index to ImageView; imagesViews holds the same views in page order and is what setImage
	 * reads.
	 */
	private HashMap<Integer, ImageView> imageViews;
	private ViewPagerAdapter viewPagerAdapter;
	private int position;
	/**
	 * Touch modes: DRAG pans a zoomed image with one finger, ZOOM scales from a pinch or a double
	 * tap.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private int mode = NONE;
	/**
	 * Matrix at the start of a gesture; each MOVE resets to it and applies the total change, so
	 * deltas do not pile up event by event.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Matrix of the bitmap most recently given to setImage; center(view, true) translates this
	 * one.
	 */
	private Matrix matrix;
	/**
	 * Finger spacing at the second pointer down; pinch scale is the current spacing divided by it.
	 */
	private float dist = 1f;
	/**
	 * Pivot for pinch and double-tap zoom; before any pinch it is (0,0).
	 */
	private PointF mid = new PointF();
	/**
	 * Set by CheckView when the scale is above fit; while set, a finger down starts a drag.
	 */
	private boolean isZoomed;
	/**
	 * Live matrix of each loaded page, keyed by page index; a page has no entry until its bitmap
	 * is set.
	 */
	private HashMap<Integer, Matrix> matrixs;
	private List<ImageView> imagesViews;
	/**
	 * Set by center when the image is pulled at least a third of the pager width away from the
	 * right or left edge; read on release to change page.
	 */
	private boolean isRightExceed, isLeftExceed;
	private int mPagerWid, mPagerHeig;
	private float autoFitMinScale;
	/**
	 * Passed to center from setImage, choosing the branch that works on the freshly built matrix
	 * and the view's tagged bitmap.
	 */
	private boolean isInited = true;
	private float x_down;
	private float y_down;
	/**
	 * Decoded bitmap per page; center uses its size for the current page and the save button
	 * writes it.
	 */
	private HashMap<Integer, Bitmap> bitmaps;
	private String path;
	/**
	 * gridPosition becomes the pager's page margin and keeps its default of 0 in this class.
	 */
	private int viewPosition, mpagerPosition, gridPosition, listPosition;
	private ProgressBar bar;
	private ArrayList<String> listPics;
	/**
	 * Downloaded bitmaps keyed by URL, static so they outlive the activity; onPostExecute shows a
	 * page only when its URL is here.
	 */
	public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		// setImage divides by the pager size to get the fit scale, and that size is 0 before
		// layout, so setup waits for the first global layout; the listener removes itself so setup
		// runs once.
		mPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mPagerWid = mPager.getWidth();
				mPagerHeig = mPager.getHeight();
				// An OutOfMemoryError while decoding is caught here, leaving the viewer open with
				// pages unfilled.
				try {
					initImage();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@SuppressLint("UseSparseArrays")
	private void initImage() throws IOException {
		bitmaps = new HashMap<Integer, Bitmap>();
		matrixs = new HashMap<Integer, Matrix>();
		imageViews = new HashMap<Integer, ImageView>();
		views = new ArrayList<View>();
		imagesViews = new ArrayList<ImageView>();
		listPics = new ArrayList<String>();
		listPics = getIntent().getStringArrayListExtra("list");
		// The "count" extra is 1-based; the default of 1 opens page 0, and count 3 opens page 2.
		position = getIntent().getIntExtra("count", 1) - 1;
		count.setText(position + 1 + "/" + listPics.size());
		// One page per entry: a LinearLayout wrapping a MATRIX-scaled ImageView whose touches go
		// to this activity.
		for (int i = 0; i < listPics.size(); i++) {
			LinearLayout ll_view_page = new LinearLayout(MatrixImageActivity.this);
			LinearLayout.LayoutParams f1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			f1.gravity = Gravity.CENTER;

			ll_view_page.setLayoutParams(f1);
			ImageView item = new ImageView(MatrixImageActivity.this);
			imageViews.put(i, item);
			item.setScaleType(ImageView.ScaleType.MATRIX);
			LinearLayout.LayoutParams f = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			f1.gravity = Gravity.CENTER;

			item.setLayoutParams(f);
			ll_view_page.addView(item);
			imagesViews.add(item);
			views.add(ll_view_page);
			item.setOnTouchListener(MatrixImageActivity.this);
			// Any entry containing "http" is downloaded in the background; others are decoded at
			// once from the file path.
			if (listPics.get(i).indexOf("http") > -1) {
				new DownloadTask().execute(new String[] { listPics.get(i), i + "" });
			} else {
				getBitmap(listPics.get(i), i);
			}
		}

		// The adapter takes views in list order, so list index equals page index everywhere else.
		viewPagerAdapter = new ViewPagerAdapter(views);

		mPager.setAdapter(viewPagerAdapter);
		mPager.setPageMargin(gridPosition);
		mPager.setCurrentItem(position);
		mpagerPosition = position;
		mPager.setOnPageChangeListener(MatrixImageActivity.this);
		count.setText(listPics.size() + "/" + (position + 1));
		// Each load ends in setImage, which rebuilds that page's matrix, snapshot and bitmap
		// entry, so a later load of the same page replaces an earlier one.
		if (position > 1 && listPics.get(position).indexOf("http") > -1) {
			new DownloadTask().execute(new String[] { listPics.get(position), position + "" });
		} else if (position > 1) {
			getBitmap(listPics.get(position), position);
		}
		for (int i = 0; i < listPics.size(); i++) {
			if (i == position - 1)
				continue;

			if (listPics.get(i).indexOf("http") > -1) {
				new DownloadTask().execute(new String[] { listPics.get(i), i + "" });
			} else {
				getBitmap(listPics.get(i), i);
			}

		}

	}

	/**
	 * Maps the bitmap bounds through the matrix to get its drawn rectangle, then translates per
	 * axis: smaller than the pager means centred, otherwise a gap at the leading or trailing edge
	 * is closed. Example: pager 1080x1920, bitmap 2160x1080 at scale 0.5 gives a 1080x540 rect at
	 * top 0, so deltaY = (1920 - 540) / 2 = 690 and deltaX = 0.
	 */
	protected void center(ImageView view, boolean isInitial) {
		try {
			Matrix m = new Matrix();
			float deltaX = 0;
			float deltaY = 0;
			RectF rect;
			if (isInitial) {
				Bitmap b = (Bitmap) view.getTag();
				m.set(matrix);
				rect = new RectF(0, 0, b.getWidth(), b.getHeight());
			} else {
				m.set(matrixs.get(mpagerPosition));
				rect = new RectF(0, 0, bitmaps.get(mpagerPosition).getWidth(), bitmaps
						.get(mpagerPosition).getHeight());
			}
			m.mapRect(rect);
			float height = rect.height();
			float width = rect.width();
			int screenHeigth = mPagerHeig;

			if (height < screenHeigth) {

				deltaY = (screenHeigth - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeigth) {
				deltaY = view.getHeight() - rect.bottom;
			}
			int screenWidth = mPagerWid;

			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
				if (deltaX <= -screenWidth / 3) {
					if (mpagerPosition > 0) {
						isLeftExceed = true;
					} else if (mpagerPosition == 0) {
						isLeftExceed = false;
					}
				} else {
					isLeftExceed = false;
				}
			} else if (rect.right < screenWidth) {
				// Right edge pulled in by 360 or more on a 1080 width flags a move to the next
				// page, unless this is the last page.
				deltaX = screenWidth - rect.right;
				if (deltaX >= screenWidth / 3) {
					if (mpagerPosition < listPics.size() - 1) {
						isRightExceed = true;
					}
				} else if (deltaX <= screenWidth / 3) {
					isRightExceed = false;
				}
			}
			// Only translation is applied, so the scale set by the caller stays.
			if (isInitial)
				matrix.postTranslate(deltaX, deltaY);
			else
				matrixs.get(mpagerPosition).postTranslate(deltaX, deltaY);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {

		}

	}
	
	/**
	 * Decodes the full-size file on the calling thread, without the sampling DownloadTask uses.
	 * decodeStream returns null for an undecodable file; setImage then fails inside its own catch
	 * and the page stays empty.
	 */
	public void getBitmap(String path, int position) {
		try {
			InputStream inputStream = new FileInputStream(path);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			setImage(bitmap, position);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view is tagged before center, which reads the bitmap from the tag, and the snapshot is
	 * taken after centring so it holds the fitted, centred values.
	 */
	public void setImage(Bitmap resBitmap, int viewPosition) throws IOException {
		ImageView view = null;
		try {
			view = imagesViews.get(viewPosition);
			// Fit scale keeps the whole bitmap visible. Example: pager 1080x1920 and bitmap
			// 2160x1080 give min(0.5, 1.78) = 0.5. Each page keeps it in its snapshot below, and
			// onTouch reads the touched page's.
			autoFitMinScale = Math.min(mPagerWid / (float) resBitmap.getWidth(), mPagerHeig / (float) resBitmap.getHeight());
			// A new Matrix per call, so each page's entry in matrixs is its own object and loading
			// a later page leaves it alone.
			matrix = new Matrix();
			matrix.postScale(autoFitMinScale, autoFitMinScale);
			view.setTag(resBitmap);
			center(view, isInited);
			// Snapshot of the page's fitted, centred matrix, restored on release before an
			// edge-triggered page change.
			float[] values = new float[9];
			matrix.getValues(values);
			matrixValues.put(viewPosition, values);
			view.setImageBitmap(resBitmap);
			bitmaps.put(viewPosition, resBitmap);
			matrixs.put(viewPosition, matrix);
			view.setImageMatrix(matrix);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {

		}
	}

	/**
	 * params are the URL and the page index as a string; the background step decodes into
	 * imageCache and onPostExecute puts the result on the page.
	 */
	class DownloadTask extends AsyncTask<String, Void, String> {
		private String imageUrl;
		private String position;
		private int retries;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Kept in fields so onPostExecute and a retry task can reuse them.
			imageUrl = params[0];
			position = params[1];
			InputStream is = null;
			try {
				is = new URL(imageUrl).openStream();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// Sampling by 2 halves each side and RGB_565 uses 2 bytes per pixel: a 4000x3000
				// picture becomes 2000x1500, about 6,000,000 bytes.
				options.inSampleSize = 2;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				Bitmap mBitmap = BitmapFactory.decodeStream(is, null, options);

				if (mBitmap != null) {
					imageCache.put(imageUrl, mBitmap);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The URL is returned even on failure; onPostExecute checks the cache to tell success
			// apart.
			return imageUrl;
		}

		@Override
		protected void onPostExecute(String imageUrl) {
			// Runs on the UI thread, so setImage may touch views here. Only a bitmap that reached
			// the cache is shown; a failed download is tried again at most twice.
			if (imageCache.containsKey(imageUrl)) {

				Bitmap mBitmap1 = imageCache.get(imageUrl);
				try {
					setImage(mBitmap1, Integer.valueOf(position));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (retries < 2) {
				DownloadTask retry = new DownloadTask();
				retry.retries = retries + 1;
				retry.execute(new String[] { imageUrl, position });
			}

			super.onPostExecute(imageUrl);
		}

	}

	/**
	 * Raw screen position of the last finger down.
	 */
	float startX, startY;

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Page index to the nine values of its fitted, centred matrix; MSCALE_X of these is the page's
	 * fit scale.
	 */
	private HashMap<Integer, float[]> matrixValues = new HashMap<Integer, float[]>();

	/**
	 * The new page starts with no gesture, unzoomed and with intercept off; edge flags are cleared
	 * only when the new page is not the first. The label reads total/current, so page 2 of 5 shows
	 * "5/2".
	 */
	@Override
	public void onPageSelected(int position) {
		mpagerPosition = position;
		mode = NONE;
		isZoomed = false;
		count.setText(listPics.size() + "/" + (mpagerPosition + 1));

		mPager.setTouchIntercept(false);
		if (mpagerPosition > 0) {
			isRightExceed = false;
			isLeftExceed = false;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Always returns true, so this view takes every touch event; the result is applied to the
	 * touched view and then checked and centred.
	 */
	@Override
	public boolean onTouch(View mView, MotionEvent mEvent) {
		try {
			ImageView view = (ImageView) mView;
			// The fit scale of the page being touched (its snapshot's x scale), not of the bitmap
			// loaded last.
			autoFitMinScale = matrixValues.get(mpagerPosition)[Matrix.MSCALE_X];
			// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
			// finger.
			switch (mEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = NONE;

				// Only a zoomed image starts a drag; its matrix and the touch point are saved as
				// the base for MOVE.
				if (isZoomed) {
					mode = DRAG;
					x_down = mEvent.getX();
					y_down = mEvent.getY();
					savedMatrix.set(matrixs.get(mpagerPosition));

				}
				startX = mEvent.getRawX();
				startY = mEvent.getRawY();
				// A finger down within 300 ms of the previous down is a double tap: down at 1000
				// ms then 1250 ms gives 250. If zoomed by double tap, setScale returns to fit and
				// drops translation for center to redo; otherwise the image doubles around mid and
				// mode becomes ZOOM so CheckView judges the new scale.
				if (mEvent.getPointerCount() == 1 && (mEvent.getEventTime() - lastClickTime < 300)) {

					if (isBig) {
						matrixs.get(mpagerPosition).setScale(autoFitMinScale, autoFitMinScale);
						isZoomed = false;
						mPager.setTouchIntercept(false);
						isBig = false;
					} else {
						Toast.makeText(this, "双击", Toast.LENGTH_SHORT).show();
						matrixs.get(mpagerPosition).postScale(2f, 2f, mid.x, mid.y);
						savedMatrix.set(matrixs.get(mpagerPosition));
						mode = ZOOM;
						isBig = true;
					}
				}
				lastClickTime = mEvent.getEventTime();

				break;

			case MotionEvent.ACTION_UP:
				Log.d("logd", (mEvent.getEventTime() - lastClickTime) + "");
				// falls through: releasing the last finger is handled like a pointer up
			case MotionEvent.ACTION_POINTER_UP:
				// After an edge flag, the page's matrix goes back to its snapshot and the pager
				// moves one page after 100 ms: message 0 for next, 1 for previous.
				mode = NONE;
				if (isRightExceed) {
					matrixs.get(mpagerPosition).setValues(matrixValues.get(mpagerPosition));
					handler.sendMessageDelayed(handler.obtainMessage(0), 100);

				}
				if (isLeftExceed && mpagerPosition > 0) {
					matrixs.get(mpagerPosition).setValues(matrixValues.get(mpagerPosition));
					handler.sendMessageDelayed(handler.obtainMessage(1), 100);

				}

				break;
			// A pinch starts only with fingers more than 10 px apart. Example: dist 200 and a
			// later spacing of 300 scale the saved matrix by 1.5.
			case MotionEvent.ACTION_POINTER_DOWN:
				dist = spacing(mEvent);
				if (spacing(mEvent) > 10f) {
					savedMatrix.set(matrixs.get(mpagerPosition));
					midPoint(mid, mEvent);
					mode = ZOOM;

				}

				break;
			case MotionEvent.ACTION_MOVE:

				// The total offset from the down point is applied to the saved matrix.
				if (mode == DRAG) {
					matrixs.get(mpagerPosition).set(savedMatrix);
					matrixs.get(mpagerPosition).postTranslate(mEvent.getX() - x_down, mEvent.getY() - y_down);

				} else if (mode == ZOOM) {
					float newDist = spacing(mEvent);
					if (newDist > 10f) {
						matrixs.get(mpagerPosition).set(savedMatrix);
						float scale = newDist / dist;
						matrixs.get(mpagerPosition).postScale(scale, scale, mid.x, mid.y);

					}
				}
				break;
			default:
				break;
			}
			// Pages whose bitmap has not arrived have no matrix, so nothing is applied to them.
			if (matrixs.containsKey(mpagerPosition)) {
				view.setImageMatrix(matrixs.get(mpagerPosition));
				CheckView(view);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Runs on the looper of the thread that built the activity; what 0 moves to the next page, 1
	 * to the previous.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPager.setCurrentItem(mpagerPosition + 1);
				break;
			case 1:
				mPager.setCurrentItem(mpagerPosition - 1);
				break;
			}
		}
	};

	/**
	 * Distance between the first two pointers, so it needs two fingers: (100,100) and (400,500)
	 * give 500.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * In ZOOM mode the x scale is compared with the page's fit scale: below it snaps back to fit,
	 * clears isZoomed and turns intercept off; at or above it turns intercept on, and above it
	 * also sets isZoomed. Example: fit 0.5, pinched to 0.4, resets to 0.5. Centring follows in
	 * every mode.
	 */
	private void CheckView(ImageView view) {
		try {
			float[] values = new float[9];
			matrixs.get(mpagerPosition).getValues(values);
			if (mode == ZOOM) {
				if (values[0] == autoFitMinScale) {
					mPager.setTouchIntercept(true);
				} else if (values[0] < autoFitMinScale) {
					matrixs.get(mpagerPosition).setScale(autoFitMinScale, autoFitMinScale);
					isZoomed = false;
					mPager.setTouchIntercept(false);
				} else if (values[0] > autoFitMinScale) {
					mPager.setTouchIntercept(true);
					isZoomed = true;
					if (values[0] > autoFitMinScale) {
					}
				}

			}
			center(view, false);
		} catch (Exception e) {

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}

	}

	/**
	 * Event time in ms of the last finger down, for double-tap detection.
	 */
	long lastClickTime;

	@Event(type = View.OnClickListener.class, value = { R.id.back, R.id.save })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			Common.saveBitmap(bitmaps.get(mpagerPosition),this);
			break;
		}
	};

	
	float bigScale = 3f;
	/**
	 * True after a double tap zoomed in; the next double tap returns to fit.
	 */
	Boolean isBig =false;

}
