/*
 * Reorders list rows by dragging. A press on a row's drag handle snapshots the row into a floating
 * window. Each move makes the window follow the finger, auto-scrolls near the list edges and swaps
 * rows in the adapter with slide animations. Release removes the window and shows the dropped row
 * again. The touch methods share the drag state (positions, offsets, direction) through fields,
 * and a DragListAdapter is required, with copyList called at drag start and pastList at drag end.
 */
package com.alneren.android.pynoo.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.models.ClassifyItem;

public class DragListView extends ListView {

	/**
	 * Message codes for mHandler, whose arg1 carries a y coordinate in list pixels.
	 */
	public static final int MSG_DRAG_STOP = 4097;
	public static final int MSG_DRAG_MOVE = 4098;
	/**
	 * Child whose slide animation the current reorderItems step starts.
	 */
	private int targetPosition;
	/**
	 * Adapter position under the finger, or INVALID_POSITION when the press missed every row.
	 */
	private int currentPosition;

	/**
	 * Distance between the tops of the first two children, measured once; it stays 0 if fewer than
	 * two children existed then, making every slide displacement 0.
	 */
	private int itemHeight = 0;
	/**
	 * Upper and lower thirds of the list height bound the auto-scroll zones used by doScroller.
	 */
	private int upperBound;
	private int lowerBound;
	/**
	 * Position the dragged row has reached; reorderItems walks it one row at a time toward the
	 * finger.
	 */
	private int lastPosition;
	/**
	 * Finger offset inside the grabbed row, so the floating image keeps the grab point under the
	 * finger.
	 */
	private int touchOffsetY;
	/**
	 * Gap between screen and list coordinates (getRawY minus getY), used to place the floating
	 * window on screen.
	 */
	private int windowOffsetY;

	private boolean touchLocked;
	private boolean dragPending = false;
	private boolean animating = false;
	private boolean spacingReady = false;
	/**
	 * False after a reversal, meaning the next step undoes a row shifted earlier instead of
	 * shifting a new one.
	 */
	private boolean sameDragDirection;
	/**
	 * -1 before any move in this drag, 0 after moving down, 1 after moving up; stopDrag restores
	 * -1.
	 */
	private int lastDirectionFlag;

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	private ImageView dragImageView;

	/**
	 * Handler to receive message while dragging
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DRAG_STOP:
				stopDrag();
				onDrop(msg.arg1);
				break;
			case MSG_DRAG_MOVE:
				onDrag(msg.arg1);
				break;
			}
		};
	};

	// offset when scroll
	private int scrollStep;
	private int originPosition;
	private ClassifyItem classifyItem;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sameDragDirection = true;
		lastDirectionFlag = -1;
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		classifyItem = new ClassifyItem();
		initWindowManager();
	}

	// set drop item invisible;
	private void hideDropItem() {
		((DragListAdapter) getAdapter()).showDropItem(false);
	}

	private void initWindowManager() {
		Context context = getContext();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * swap items
	 */
	private void exchangeItems(int oldPosition, int currentPosition) {
		DragListAdapter dragAdapter = (DragListAdapter) getAdapter();
		if (oldPosition != currentPosition) {
			dragAdapter.exchangeCopy(oldPosition, currentPosition);
		}
	}

	/*
	 * when drop , set drop view visible
	 */
	private void resetDrop(int oldPosition, int newPosition) {
		DragListAdapter dragAdapter = (DragListAdapter) getAdapter();
		dragAdapter.setInvisiblePosition(-1);
		dragAdapter.showDropItem(true);
		dragAdapter.notifyDataSetChanged();
	}

	/**
	 * init the boundary value and items' height
	 */
	private void getSpacing() {
		// Set before measuring, so measuring runs once per view even when fewer than two children
		// are found.
		spacingReady = true;
		int height = getHeight();
		// For a list 900 pixels high, upperBound is 300 and lowerBound is 600.
		upperBound = height / 3;
		lowerBound = height * 2 / 3;
		int[] xy0 = new int[2];
		int[] xy1 = new int[2];
		ViewGroup view0 = (ViewGroup) getChildAt(0);
		ViewGroup view1 = (ViewGroup) getChildAt(1);
		if (view0 != null) {
			view0.getLocationOnScreen(xy0);
			if (view1 != null) {
				view1.getLocationOnScreen(xy1);
				// Screen positions of children 0 and 1 are compared, so any divider between rows
				// counts in the height.
				itemHeight = Math.abs(xy1[1] - xy0[1]);
			}
		}
	}

	/**
	 * listview auto scroll
	 */
	public void doScroller(int y) {
		int mask = 0;
		// For example, y=100 gives mask 200 and step 21 (scroll content down), and y=700 with
		// lowerBound 600 gives mask 101 and step -10, because integer division truncates toward
		// zero.
		if (y < upperBound) {
			mask = upperBound - y;
			scrollStep = mask / 10 + 1;
		} else if (y > lowerBound) {
			mask = y - lowerBound + 1;
			scrollStep = -mask / 10;
		} else {
			scrollStep = 0;
		}
		View v = getChildAt(currentPosition - getFirstVisiblePosition());
		// Scrolling repositions the row under the finger at its current top plus the step; a zero
		// step leaves it in place.
		setSelectionFromTop(currentPosition, v.getTop() + scrollStep);
	}

	public Animation getScaleAnimation() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 0, 0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setFillAfter(true);
		return scaleAnimation;
	}

	/**
	 * when dragging
	 */
	public void onDrag(int y) {
		int tempY = y;
		int x = touchOffsetY;
		// With touchOffsetY 50 and windowOffsetY 150, y=300 puts the window at 400; a negative y
		// minus offset would push the image above the list top, so the window is not moved then,
		// though scrolling still runs.
		if (dragImageView != null && (tempY - x) >= 0) {
			layoutParams.alpha = 1f;
			layoutParams.y = tempY - x + windowOffsetY;
			windowManager.updateViewLayout(dragImageView, layoutParams);
		}
		doScroller(y);
	}

	public void onDrop(int y) {
		resetDrop(0, y);
	}

	/*
	 * touch the drag handle to start dragging
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (!touchLocked) {
				// A press during a pending drag or animation starts nothing new.
				if (dragPending || animating)
					return super.onInterceptTouchEvent(ev);

				int x = (int) ev.getX();
				int y = (int) ev.getY();
				currentPosition = pointToPosition(x, y);
				originPosition = currentPosition;
				lastPosition = currentPosition;
				if (currentPosition == AdapterView.INVALID_POSITION) {
					return super.onInterceptTouchEvent(ev);
				}
				if (!spacingReady) {
					getSpacing();
				}
				ViewGroup itemView = (ViewGroup) getChildAt(currentPosition - getFirstVisiblePosition());
				DragListAdapter adapter = (DragListAdapter) getAdapter();
				classifyItem.classifyName = adapter.getItem(currentPosition - getFirstVisiblePosition());
				// calculate touched position and the origin coordinate of item
				touchOffsetY = y - itemView.getTop();
				windowOffsetY = (int) (ev.getRawY() - y);
				View dragArea = itemView.findViewById(R.id.drag_item_image);
				if (dragArea != null && dragArea.getVisibility() == View.VISIBLE) {
					// The handle counts as hit from 20 pixels left of its left edge onward.
					if (dragArea != null && x > dragArea.getLeft() - 20) {// if
																			// touch
																			// image
						itemView.destroyDrawingCache();
						// The drawing cache is rebuilt and its bitmap copied, so the floating
						// image keeps the row's look after the row is hidden.
						itemView.setDrawingCacheEnabled(true);
						itemView.setBackgroundColor(0xffefefef);
						Bitmap temp = Bitmap.createBitmap(itemView.getDrawingCache(true));
						hideDropItem();
						// The original row is made invisible so only the floating copy shows.
						adapter.setInvisiblePosition(originPosition);
						adapter.notifyDataSetChanged();
						showDragImage(temp, y);
						dragPending = false;
						adapter.copyList();
					}
				}

				// The down event is never intercepted, whether or not a drag began.
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	/*
	 * while dragging, move the image and reorder items; on up, stop drag
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling applies only while a floating image exists; CANCEL is treated like UP so
		// the window is always removed.
		if (dragImageView != null && currentPosition != AdapterView.INVALID_POSITION && !touchLocked) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				int upY = (int) ev.getY();
				stopDrag();
				onDrop(upY);
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				onDrag(y);// show dragging animation
				reorderItems(y);// switch by reorder
				break;
			default:
				break;
			}
			return true;
		}
		// Any exception from the default list handling is swallowed and reported as unconsumed.
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}

	public void stopDrag() {
		dragPending = false;
		if (dragImageView != null) {
			// The window is removed before the reference is cleared, otherwise the floating image
			// would stay on screen.
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
		sameDragDirection = true;
		lastDirectionFlag = -1;
		DragListAdapter ClassifyAdapter = (DragListAdapter) getAdapter();
		// The adapter gets the reset flag, then pastList pairs with the copyList made at drag
		// start.
		ClassifyAdapter.setLastFlag(lastDirectionFlag);
		ClassifyAdapter.pastList();
	}

	/*
	 * switch the items' position as animation on both ends
	 */
	private void reorderItems(int y) {
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		int nextPosition = pointToPosition(0, y);
		// Positions are read at x=0, so only the vertical finger position picks the row.
		if ((nextPosition != AdapterView.INVALID_POSITION) && (nextPosition != lastPosition)) {
			int range = nextPosition - lastPosition;
			int range2 = Math.abs(range);
			int firstPosition = getFirstVisiblePosition() - 0;
			int currentPosition = nextPosition;
			this.currentPosition = currentPosition;
			// The data swap happens once per move; the loop only animates the rows passed over.
			exchangeItems(lastPosition, nextPosition);
			// Dragging from 2 to 4 runs two steps: the first sets the flag to 0 and slides child 3
			// up one item height, the second slides child 4, leaving lastPosition at 4.
			for (int i = 1; i <= range2; i++) {
				Animation animation;
				int displacementY;

				if (range > 0) {
					if (lastDirectionFlag == -1) {
						lastDirectionFlag = 0;
						sameDragDirection = true;
					}
					if (lastDirectionFlag == 1) {
						lastDirectionFlag = 0;
						sameDragDirection = !sameDragDirection;
					}
					if (sameDragDirection) {
						targetPosition = lastPosition + 1;
					} else if (originPosition < nextPosition) {
						targetPosition = lastPosition + 1;
						sameDragDirection = !sameDragDirection;
					} else {
						targetPosition = lastPosition;
					}
					displacementY = -itemHeight;
					lastPosition++;
				} else {
					if (lastDirectionFlag == -1) {
						lastDirectionFlag = 1;
						sameDragDirection = true;
					}
					if (lastDirectionFlag == 0) {
						lastDirectionFlag = 1;
						sameDragDirection = !sameDragDirection;
					}
					if (sameDragDirection) {
						targetPosition = lastPosition - 1;
					} else if (originPosition > nextPosition) {
						targetPosition = lastPosition - 1;
						sameDragDirection = !sameDragDirection;
					} else {
						targetPosition = lastPosition;
					}
					displacementY = itemHeight;
					lastPosition--;
				}

				// The adapter receives the height and direction state on every step.
				adapter.setHeight(itemHeight);
				adapter.setIsSameDragDirection(sameDragDirection);
				adapter.setLastFlag(lastDirectionFlag);
				// Subtracting firstPosition turns the adapter position into a child index.
				View v = getChildAt(targetPosition - firstPosition - 0);
				ViewGroup itemView = (ViewGroup) v;
				if (sameDragDirection) {// same direction: move the item by one item height
					animation = createBackwardAnimation(0, displacementY);
					itemView.startAnimation(animation);
				} else {
					animation = createForwardAnimation(0, -displacementY);
					itemView.startAnimation(animation);
				}
			}

		}
	}

	/**
	 * animation from the given offset back to the item's own place
	 */
	private Animation createForwardAnimation(int startX, int startY) {
		// Starts at the given absolute offset and ends at the view's own place; fillAfter keeps
		// the end state.
		TranslateAnimation tAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, startX, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, startY, TranslateAnimation.RELATIVE_TO_SELF, 0);
		tAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		tAnimation.setFillAfter(true);
		tAnimation.setDuration(200);
		// This later interpolator replaces the earlier one, so motion only accelerates.
		tAnimation.setInterpolator(new AccelerateInterpolator());
		return tAnimation;
	}

	/**
	 * show the dragged item's image in a floating window
	 */
	private void showDragImage(Bitmap bitmap, int y) {
		layoutParams = new WindowManager.LayoutParams();

		layoutParams.gravity = Gravity.TOP;
		layoutParams.x = 0;
		// Same formula as onDrag, so the image starts exactly over the grabbed row.
		layoutParams.y = y - touchOffsetY + windowOffsetY;

		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Not focusable and not touchable, so touches keep reaching the list while the image
		// floats above it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.windowAnimations = 0;
		// The image starts at 0.8 alpha; the first onDrag raises it to 1.
		layoutParams.alpha = 0.8f;
		layoutParams.format = PixelFormat.TRANSLUCENT;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bitmap);

		windowManager.addView(imageView, layoutParams);
		dragImageView = imageView;
	}

	/**
	 * animation from the item's own place to the given offset
	 */
	private Animation createBackwardAnimation(int startX, int startY) {
		// Slides from the view's own place to the given offset and stays there through fillAfter,
		// which is how a passed row appears shifted.
		TranslateAnimation tAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, startX,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, startY);
		tAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		tAnimation.setFillAfter(true);
		tAnimation.setDuration(200);
		tAnimation.setInterpolator(new AccelerateInterpolator());
		return tAnimation;
	}
}
