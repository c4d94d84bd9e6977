/*
 * Runs a live wallpaper that draws a grid of square pads on a black background and lights pads
 * either at random or by touch. The service reads the display size and orientation, then creates
 * an engine whose init lays out the pads, pre-renders their outlines into a bitmap and starts auto
 * mode. A Handler-posted runnable advances the random pads on each tick and calls drawFrame, which
 * paints the background, the lit pads and an expanding radial smoke ring per Wave, then reposts
 * itself while visible. Turning a pad on adds a Wave for it and turning it off removes that Wave;
 * the first touch stops auto mode.
 */
package com.pelvito.livewallpaper.jtenorion;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

public class JTenoriOnWallpaperService extends WallpaperService {

	/**
	 * Static, so all engines share it; set from display size in onCreateEngine and from
	 * orientation in onConfigurationChanged, and compared against engineMode in onSurfaceChanged.
	 */
	private static boolean mode = false; // true: horizontal , false: vertical
	
	private final Handler mHandler = new Handler();
	private static final PorterDuffXfermode PORTER_DUFF = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
	private static final PorterDuffXfermode LIGHTEN_DUFF = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);

	/**
	 * Stop offsets paired index by index with colors; alpha rises 0, 19, 38, 76 to the 0.5 stop
	 * and mirrors back, so each smoke gradient is a ring brightest at half its radius and
	 * transparent at the centre and edge.
	 */
	private static final float[] positions = { 0.0f, 0.15f, 0.3f, 0.5f, 0.7f, 0.85f, 1.0f };
    /**
     * Reused for every Wave in paintGrids and rewritten before each gradient is built.
     */
    private static final int[] colors = new int[7];
    
	int HEIGHT = 800, WIDTH = 480;

	@Override
	public Engine onCreateEngine() {
		
		DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		
		// A square display counts as horizontal, because only width strictly below height selects
		// vertical.
		if(WIDTH < HEIGHT) 
			mode = false; 
		else 
			mode = true;
		
		return new JTenoriOnEngine();
	}

	class JTenoriOnEngine extends Engine implements GestureDetector.OnGestureListener {

		private static final int padding = 6;
		private static final int fps = 15;  // How many times on screen per second
		private static final int randomGrids = 6;  // random switch-on grids
		private Canvas canvas;
		private Paint paint;
		private boolean mVisible;
		/**
		 * grids counts pads lit by the auto loop, which fills up to randomGrids before it starts
		 * rotating them.
		 */
		private int gridsCount, gridWidth, grids;
		private ArrayList<Element> elements;
		private ArrayList<Wave> waves;
		private boolean engineMode;    // record the current mode
		private boolean auto;    	   // Is the indicator run automatic ?
		private GestureDetector mGestureDetector;
		private Clicked clicked = new Clicked();
		private boolean color = true;
		private boolean rounded = true;
		private boolean smoke = true;
		private boolean palette = true;
		/**
		 * Integer division gives 66 ms per frame.
		 */
		private int interval = 1000/fps;  // How long for each frame's paint
		private Bitmap bg = null;  // pre-rendered grid outlines
		private Canvas bgCanvas = null;
		boolean[] padSwitches;
		/**
		 * Number of pads across the shorter screen side; the pad size and the count along the
		 * longer side both derive from it.
		 */
		private int shortCols = 10;
		
		JTenoriOnEngine() {
			super();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			setTouchEventsEnabled(true);
			mGestureDetector = new GestureDetector(this);
			SharedPreferences sp = getSharedPreferences("com.pelvito.livewallpaper.jtenorion_preferences", MODE_PRIVATE);
			rounded = sp.getBoolean("rect_mode", true);
			smoke = sp.getBoolean("smoke_mode", true);
			color = sp.getBoolean("color_mode", true);
			palette = sp.getBoolean("random_color_mode", true);
			// Builds the layout from the WIDTH and HEIGHT captured in onCreateEngine;
			// onSurfaceChanged rebuilds it if the real surface differs.
			init();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawRunnable);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// The detector handles down and tap-up first; drags arrive only as ACTION_MOVE here,
			// and toggleGrid's lastGrid check keeps one drag from flipping the same pad on every
			// move event.
			mGestureDetector.onTouchEvent(event);
			int action = event.getAction();
			if (action == MotionEvent.ACTION_MOVE) {
				float x = event.getX();
				float y = event.getY();
				if (clicked.pressed) {
					toggleGrid(x, y);
				}
			}
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Any touch ends random lighting; only another init, run from onCreate or
			// onSurfaceChanged, turns it back on.
			auto = false;
			float x = e.getX();
			float y = e.getY();
			clicked.pressed = true;
			clicked.lastGrid = null;  // a drag ends without onSingleTapUp, so each press starts afresh
			toggleGrid(x, y);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Only a tap reaches this reset, which is why onDown clears lastGrid itself.
			clicked.pressed = false;
			clicked.out = false;
			clicked.x = 0;
			clicked.y = 0;
			clicked.lastGrid = null;
			return false;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Rebuilds only on a real size or orientation change and ignores zero sizes; init also
			// clears every pad and Wave and restarts auto mode.
			if(width > 0 && height > 0 && (WIDTH !=width || HEIGHT != height || engineMode != mode)) {
				engineMode = mode;
				WIDTH = width;
				HEIGHT = height;
				init();
			}
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawRunnable);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				SharedPreferences sp = getSharedPreferences("com.pelvito.livewallpaper.jtenorion_preferences", MODE_PRIVATE);
				boolean rect_mode = sp.getBoolean("rect_mode",true);
				if(rect_mode != rounded){
					rounded = rect_mode;
					// The outline bitmap is re-rendered only when the shape preference has
					// changed; a fresh bitmap is used so the old outlines do not remain
					// underneath.
					bg = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
					bgCanvas = new Canvas(bg);
					paintBGGrids();
				}
				smoke = sp.getBoolean("smoke_mode",true);
				color = sp.getBoolean("color_mode", true);
				palette = sp.getBoolean("random_color_mode", true);
				// Draws at once and restarts the frame loop that the invisible branch stopped.
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawRunnable);
			}
		}

		class Element {  // Element in one grid
			int x;
			int y;
			int index;  // index in elements
			int gx;     // grid index
			int gy;     // grid index
		}

		class Clicked {  // Area the finger clicked
			boolean pressed = false;  // Press status
			boolean out = false;
			Element lastGrid = null;  // Use Element store last grid clicked
			float x = -1;   // prePos of x
			float y = -1;   // prePos of y
		}

		class Wave {
			int gridIndex;
			int age;
			int life;
		}

		/**
		 * Picks an index in 0 to gridsCount-2 that no Wave uses; on a clash it draws again and
		 * sets i to -1 so the scan restarts from the first Wave. With 160 pads, range is 159 and k
		 * falls in 0..158.
		 */
		private void randomGrids() {
			int range = gridsCount - 1;
			int k = (int) (Math.random() * range);
			for (int i = 0; i < waves.size(); i++) {
				if (k == waves.get(i).gridIndex) {
					k = (int) (Math.random() * range);
					i = -1;
				}
			}
			padSwitches[k] = true;
			Wave wave = new Wave();
			wave.gridIndex = k;
			wave.age = 0;
			wave.life = 0;
			waves.add(wave);
		}

		/**
		 * Mid-gray outlines go into bg once, so each frame copies a bitmap instead of stroking
		 * every pad.
		 */
		private void paintBGGrids() {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFF5A5A5A);

			if (rounded) {
				for (int i = 0; i < gridsCount; i++) {
					Element te = elements.get(i);
					bgCanvas.drawRoundRect(new RectF(te.x, te.y, te.x + gridWidth,
							te.y + gridWidth), 5, 5, paint);
				}
			} else {
				for (int i = 0; i < gridsCount; i++) {
					Element te = elements.get(i);
					bgCanvas.drawRect(te.x, te.y, te.x + gridWidth, te.y + gridWidth, paint);
				}
			}
		}

		/**
		 * count grows by 66 ms per tick; it starts at 10000, so the first auto tick takes the
		 * rotation branch at once. After that, 15 ticks give 990 and the 16th gives 1056, so the
		 * oldest Wave's pad goes dark and a new one lights about every 1.06 s. On other ticks a
		 * pad is added until six are lit.
		 */
		private Runnable mDrawRunnable = new Runnable() {  // Run steps every 15 times/second
			public void run() {
				if (auto) {
					count += interval; 
					if (count >= 1000) {  // Over one second
						count = 0;
						if (grids > 0 && waves.size() > 0) {  // Let one grid down first
							padSwitches[waves.get(0).gridIndex] = false;
							waves.remove(0);
							grids--;
						}
						randomGrids();
						grids++;
					} else {
						if (grids < randomGrids) {  // switch on random grids until the limit is reached
							randomGrids();
							grids++;
						}
					}
				}
				drawFrame();
			}
		};

		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			paint.setAntiAlias(true);
			paint.setAlpha(0xFF);
			canvas = holder.lockCanvas();
			if (canvas != null) {
				for(int i=0;i<waves.size();i++) {
					Wave w = waves.get(i);
					// paintGrids draws ages 0 through 15 and increments each time, so an age of 16
					// is reset here and the smoke replays every 16 frames.
					if(w.age > fps){
						w.age = 0;
					}
				}
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.FILL);
				
				paint.setXfermode(PORTER_DUFF);
				// Black fill, then the outline bitmap, then lit pads and smoke, so each layer
				// covers the one before.
				canvas.drawRect(0, 0, WIDTH, HEIGHT, paint);
				canvas.drawBitmap(bg, 0, 0, paint);
				paintGrids();
			}
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
				canvas = null;  // a posted canvas is no longer the surface's
			}
			// Clearing first leaves at most one pending runnable, even when onVisibilityChanged
			// calls drawFrame while a tick is already queued.
			mHandler.removeCallbacks(mDrawRunnable);
			if (mVisible) {
				mHandler.postDelayed(mDrawRunnable, interval);
			}
		}
		
		int count = 10000;
		
		void init() { 
			grids = 0;
			engineMode = mode;
			paint = new Paint();
			paint.setAntiAlias(true);
			// For 480x800: gridWidth = (480 - 11*6)/10 = 41, and longCols = (800 - 6)/47 = 16,
			// giving 10 columns by 16 rows, or 160 pads.
			gridWidth = ((Math.min(WIDTH, HEIGHT))-((shortCols+1)*padding))/shortCols;

			int	longCols = (((Math.max(WIDTH, HEIGHT))-padding)/(gridWidth+padding));
			int cols = (WIDTH > HEIGHT ? longCols : shortCols);
			int	rows = (WIDTH > HEIGHT ? shortCols : longCols);
			
			int ty= 0, gridIndex = 0,tx;
			elements = new ArrayList<Element>();
			// Row i starts at y = padding + i*(gridWidth + padding), and column k at x likewise,
			// so element indexes run row by row.
			for (int i = 0; i < rows; i++) {
				tx = padding;
				ty+=padding;
				for (int k = 0; k < cols; k++) {
					Element element = new Element();
					element.x = tx;
					element.y = ty;
					element.gx = k;
					element.gy = i;
					element.index = gridIndex;
					elements.add(element);
					tx += gridWidth + padding;
					gridIndex++;
				}
				ty +=gridWidth;
			}
			gridsCount = gridIndex;
			padSwitches = new boolean[gridsCount];
			for (int i = 0; i < gridsCount; i++) {
				padSwitches[i] = false;
			}
			waves = new ArrayList<Wave>();
			bg = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
			bgCanvas = new Canvas(bg);
			paintBGGrids();
			auto = true;
		}

		/**
		 * Fills the pad in translucent gray when lit and dark gray when unlit; paintGrids passes
		 * only lit pads.
		 */
		void paintOneGrid(Canvas canvas, Element te) {
			paint.setXfermode(PORTER_DUFF);
			paint.setStyle(Paint.Style.STROKE);
			if (padSwitches[te.index]) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xcc787878);
				if (rounded) {
					canvas.drawRoundRect(new RectF(te.x, te.y, te.x + gridWidth,
							te.y + gridWidth), 5, 5, paint);
				} else {
					canvas.drawRect(new Rect(te.x, te.y, te.x + gridWidth, te.y
							+ gridWidth), paint);
				}
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0x80282828);
				if (rounded) {
					canvas.drawRoundRect(new RectF(te.x, te.y, te.x + gridWidth,
							te.y + gridWidth), 5, 5, paint);
				} else {
					canvas.drawRect(new Rect(te.x, te.y, te.x + gridWidth, te.y
							+ gridWidth), paint);
				}
			}
		}

		void paintGrids() {
			for (int i = 0; i < gridsCount; i++) {
				if (padSwitches[i])
					paintOneGrid(canvas, elements.get(i));
			}
			if (smoke) {
				paint.setXfermode(LIGHTEN_DUFF);
				int ttl = fps;
				int r,g,b;
				for (int i = 0; i < waves.size(); i++) {
					Wave wave = waves.get(i);
					if (wave.age <= ttl) {
						Element element = elements.get(wave.gridIndex);
						// fade falls from 1 at age 0 to 0 at age 15 while radius grows by 25 px
						// per frame; at age 6, fade is 0.6 and radius 150.
						float fade = (float)(ttl - wave.age)/ttl;
						float radius = wave.age * 25;
						// RadialGradient rejects a radius of zero or less, and age 0 would give
						// exactly zero.
						if (radius <= 0F) radius = 0.0001F;  // Caution on radius = 0
						float ex = element.x + (gridWidth / 2);
						float ey = element.y + (gridWidth / 2);

						if (color) {
							if(palette) {
								// Red falls across columns (255 at gx 0, 0 at gx 6) and green down
								// rows; Math.abs turns the overshoot back into positive values, capped
								// at 255 for columns past 12.
								r = Math.min(255, (int)Math.abs(255F-42.5F*element.gx));
								// Green falls down the rows: gy 5 gives 255 - 106 = 149 and gy 13
								// gives |255 - 275.6|, which is 20. Blue rises with age, up to 75
								// at age 15.
								g = (int)Math.abs(255.0-21.2*element.gy);
								b = wave.age * 5;
							}
							else {
								// Each channel is random, with its peak scaled by fade*1.8 and
								// capped at 255, so young rings are brighter.
								r = Math.min(255, (int) (Math.random() * 255 * fade * 1.8F));
								g = Math.min(255, (int) (Math.random() * 255 * fade * 1.8F));
								b = Math.min(255, (int) (Math.random() * 255 * fade * 1.8F));
							}
						} else {
							// Gray rises from 155 at age 0 to 255 at age 15, so the ring lightens
							// as it grows.
							b = 255 -  Math.round(100*fade);
							g = b;
							r = b;
						}

						colors[0] = Color.argb(0, r, g, b);
						colors[1] = Color.argb(19, r, g, b);
						colors[2] = Color.argb(38, r, g, b);
						colors[3] = Color.argb(76, r, g, b);
						colors[4] = colors[2];
						colors[5] = colors[1];
						colors[6] = colors[0];

						Shader shader = new RadialGradient(ex, ey, radius, colors, positions, Shader.TileMode.CLAMP);
						paint.setShader(shader);
						paint.setStyle(Paint.Style.FILL);
						// A full 360-degree arc in the circle's bounds fills the disc that the
						// gradient shades.
						canvas.drawArc(new RectF(ex - radius, ey - radius, ex + radius, ey + radius), 0, 360, false, paint);
						paint.setShader(null);
						wave.age++;
						wave.life++;
					}
				}
				// Clears LIGHTEN so the next frame's black fill and bitmap copy are not blended
				// with it.
				paint.setXfermode(null);
			}
		}

		/**
		 * Linear scan with inclusive edges; a point in the padding between pads returns null.
		 */
		Element getGrid(float x, float y) {
			for (int i = 0; i < gridsCount; i++) {
				Element te = elements.get(i);
				if (x >= te.x && x <= te.x + gridWidth && y >= te.y
						&& y <= te.y + gridWidth) {
					return te;
				}
			}
			return null;
		}

		void toggleGrid(float x, float y) {
			Element clickGrid = getGrid(x, y);
			if (clickGrid != null) {
				// A move within the last pad toggled does nothing; leaving to padding clears
				// lastGrid, so re-entering the same pad toggles it again.
				if (clicked.lastGrid == null || clickGrid.gx != clicked.lastGrid.gx
						|| clickGrid.gy != clicked.lastGrid.gy) {
					padSwitches[clickGrid.index] = !padSwitches[clickGrid.index];
					
					if(padSwitches[clickGrid.index] == false) {
						for(int i=0;i<waves.size();i++) {
							if(waves.get(i).gridIndex == clickGrid.index) {
								// Removes only the first Wave for this pad, which stops its smoke.
								waves.remove(i);
								break;
							}
						}
					}
					else {
						Wave wave = new Wave();
						wave.gridIndex = clickGrid.index;
						wave.age = 0;
						wave.life = 0;
						waves.add(wave);
					}
					if (canvas != null) paintOneGrid(canvas, clickGrid);
					clicked.lastGrid = clickGrid;
				}
			} else {
				clicked.lastGrid = null;
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    // Checks the orientation of the screen
	    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	    	mode = false;
	    }
	    // Any other orientation value leaves mode unchanged.
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	mode = true;
	    }
	}

}
