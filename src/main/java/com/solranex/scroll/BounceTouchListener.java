/*
 * Adds an elastic overscroll to a ScrollView, ListView or RecyclerView. When the content is
 * already at its top or bottom, further drag moves a child view, found by id, with a damped offset
 * and reports the offset to an optional listener. On release the child animates back to zero and
 * the listener keeps receiving each frame. onTouch shares anchorY, activePointerId, dragging and
 * the pulling flags across calls, and it forwards ordinary events to the scrolled view so normal
 * scrolling continues. The position checks for other view types always return false, so no pull
 * ever starts for them.
 */
package com.solranex.scroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListView;
import android.widget.ScrollView;

public class BounceTouchListener implements View.OnTouchListener {

	/**
	 * scrollTarget receives forwarded touch events; pullView is the descendant whose translationY
	 * is changed.
	 */
	private View scrollTarget;
	private View pullView;
	/**
	 * Length in milliseconds of the return animation on release.
	 */
	private long animDuration = 600;
	private boolean pullingDown;
	private boolean pullingUp;
	private float lastOffset;
	/**
	 * Touch y at which the pull offset is zero; each move computes dY = y - anchorY.
	 */
	private float anchorY;
	private Interpolator interpolator = new DecelerateInterpolator(3);
	private boolean bottomPullEnabled = true;
	/**
	 * -99 marks that no pointer is tracked; ACTION_MOVE checks it to start tracking when it
	 * arrives without a matching down.
	 */
	private int activePointerId = -99;
	private float downX = -99;
	private float downY = -99;
	/**
	 * Offsets are clamped only when this is positive; at -99 the pull is unbounded.
	 */
	private int maxOffset = -99;
	boolean dragging = false;
	OverscrollListener overscrollListener;

	public interface OverscrollListener {
		void onOverscroll(float offset);
	}

	/**
	 * pullViewId must resolve inside scrollTarget's hierarchy, because onTouch calls pullView
	 * without a null check.
	 */
	public BounceTouchListener(View scrollTarget, int pullViewId) {
		this.scrollTarget = scrollTarget;
		pullView = this.scrollTarget.findViewById(pullViewId);
	}

	/**
	 * ScrollView counts as at the bottom only when the last child's bottom equals height plus
	 * scrollY exactly, e.g. 1500 - (800 + 700) = 0. A ListView needs its last item visible and
	 * that row's bottom inside the list. A RecyclerView needs the last position visible in a
	 * linear layout, or in any span of a staggered grid. Empty adapters, other layout managers and
	 * other view types give false.
	 */
	private boolean isAtBottom() {
		if (scrollTarget instanceof ScrollView) {
			ScrollView scrollView = (ScrollView) scrollTarget;
			return (scrollView.getChildAt(scrollView.getChildCount() - 1)
					.getBottom() - (scrollView.getHeight() + scrollView
					.getScrollY())) == 0;
		} else if (scrollTarget instanceof ListView) {
			ListView listView = (ListView) scrollTarget;
			if (listView.getAdapter() != null
					&& listView.getAdapter().getCount() > 0) {
				return (listView.getLastVisiblePosition() == listView
						.getAdapter().getCount() - 1)
						&& (listView.getChildAt(listView.getChildCount() - 1)
								.getBottom() <= listView.getHeight());
			}
		} else if (scrollTarget instanceof RecyclerView) {
			RecyclerView recyclerView = (RecyclerView) scrollTarget;
			if (recyclerView.getAdapter() != null
					&& recyclerView.getLayoutManager() != null) {

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter.getItemCount() > 0) {
					RecyclerView.LayoutManager layoutManager = recyclerView
							.getLayoutManager();
					if (layoutManager instanceof LinearLayoutManager) {
						int lastVisiblePosition = ((LinearLayoutManager) layoutManager)
								.findLastVisibleItemPosition();
						return lastVisiblePosition == adapter.getItemCount() - 1;
					} else if (layoutManager instanceof StaggeredGridLayoutManager) {
						int[] lastVisiblePositions = ((StaggeredGridLayoutManager) layoutManager)
								.findLastVisibleItemPositions(null);
						for (int pos : lastVisiblePositions) {
							if (pos == adapter.getItemCount() - 1) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Mirrors isAtBottom: scrollY of 0 for a ScrollView, first row visible and not cut off for a
	 * ListView, first position visible for a RecyclerView, and false otherwise.
	 */
	private boolean isAtTop() {
		if (scrollTarget instanceof ScrollView) {
			ScrollView scrollView = (ScrollView) this.scrollTarget;
			return (scrollView.getScrollY() == 0);
		} else if (scrollTarget instanceof ListView) {
			ListView listView = (ListView) this.scrollTarget;
			if (listView.getAdapter() != null
					&& listView.getAdapter().getCount() > 0) {
				return (listView.getFirstVisiblePosition() == 0)
						&& (listView.getChildAt(0).getTop() >= 0);
			}
		} else if (scrollTarget instanceof RecyclerView) {
			RecyclerView recyclerView = (RecyclerView) scrollTarget;
			if (recyclerView.getAdapter() != null
					&& recyclerView.getLayoutManager() != null
					&& recyclerView.getAdapter().getItemCount() > 0) {
				RecyclerView.LayoutManager layoutManager = recyclerView
						.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					int firstVisiblePosition = ((LinearLayoutManager) layoutManager)
							.findFirstVisibleItemPosition();
					return firstVisiblePosition == 0;
				} else if (layoutManager instanceof StaggeredGridLayoutManager) {
					int[] firstVisiblePositions = ((StaggeredGridLayoutManager) layoutManager)
							.findFirstVisibleItemPositions(null);
					for (int pos : firstVisiblePositions) {
						if (pos == 0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public void setOverscrollListener(OverscrollListener overscrollListener) {
		this.overscrollListener = overscrollListener;
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		// Cases fall through on purpose: a down that lands on a moved child continues into the
		// move logic, and the release cases share the reset.
		switch (MotionEventCompat.getActionMasked(event)) {
		case MotionEvent.ACTION_DOWN: {
			final int pointerIndex = MotionEventCompat.getActionIndex(event);
			final float x = MotionEventCompat.getX(event, pointerIndex);
			final float y = MotionEventCompat.getY(event, pointerIndex);
			downY = y;
			downX = x;
			activePointerId = MotionEventCompat.getPointerId(event, 0);
			// Rebuilds the anchor so the damped formula in ACTION_MOVE gives back the current
			// offset. The power 1.25 undoes the 0.8 damping, so a translation of 39 gives 39^1.25
			// ≈ 97 and anchorY = y - 97. Cancelling the return animation lets the finger catch the
			// child mid-bounce.
			if (pullView.getTranslationY() > 0) {
				anchorY = y - (int) Math.pow(pullView.getTranslationY(), 1.25);
				pullView.animate().cancel();
			} else if (pullView.getTranslationY() < 0) {
				anchorY = y
						+ (int) Math.pow(-pullView.getTranslationY(), 1.25);
				pullView.animate().cancel();
			} else
				anchorY = downY;
			// The down event always reaches the view so it can start its own scroll or fling
			// tracking.
			v.onTouchEvent(event);
			dragging = true;
			// With the child at rest, the down is not consumed and no pull has started yet.
			if (pullView.getTranslationY() == 0) {
				return false;
			}
			// a pull still in progress is continued like a move
		}
		case MotionEvent.ACTION_MOVE: {
			// Handles a move that arrives with no tracked pointer, such as after a release reset
			// it, by setting up the same state a down would.
			if (activePointerId == -99) {
				final int pointerIndex1 = MotionEventCompat.getActionIndex(event);
				final float x1 = MotionEventCompat.getX(event, pointerIndex1);
				final float y1 = MotionEventCompat.getY(event, pointerIndex1);
				downX = x1;
				downY = y1;
				activePointerId = MotionEventCompat.getPointerId(event, 0);
				if (pullView.getTranslationY() > 0) {
					anchorY = downY
							- (int) Math.pow(pullView.getTranslationY(), 1.25);
					pullView.animate().cancel();
				} else if (pullView.getTranslationY() < 0) {
					anchorY = downY
							+ (int) Math.pow(-pullView.getTranslationY(), 1.25);
					pullView.animate().cancel();
				} else
					anchorY = downY;
				dragging = true;
			}
			int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
			float x = MotionEventCompat.getX(event, pointerIndex);
			float y = MotionEventCompat.getY(event, pointerIndex);
			// In the middle of the content, or before dragging starts, the move goes to the view
			// as normal scrolling. The anchor follows the finger so a later pull starts from zero
			// rather than jumping.
			if (!isAtTop() && !isAtBottom() || !dragging) {
				if (!dragging) {
					dragging = true;
				}
				anchorY = y;
				v.onTouchEvent(event);
				return false;
			}
			float dY = y - anchorY;

			// A downward drag at the top starts a pull: parents are stopped from intercepting, and
			// the view gets a cancel so it stops scrolling while the child moves.
			if (Math.abs(dY) > 0 && isAtTop() && dY > 0) {
				pullingDown = true;
				((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
				final MotionEvent nEvent = MotionEvent.obtain(event);
				nEvent.setAction(MotionEventCompat.getActionIndex(event) << MotionEvent.ACTION_POINTER_INDEX_SHIFT
								| MotionEvent.ACTION_CANCEL);
				v.onTouchEvent(nEvent);
				nEvent.recycle();
			}

			// The same handover at the bottom for an upward drag, only when bottomPullEnabled is
			// set.
			if (bottomPullEnabled && Math.abs(dY) > 0 && isAtBottom()
					&& dY < 0) {
				pullingUp = true;
				((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
				final MotionEvent nEvent = MotionEvent.obtain(event);
				nEvent.setAction(MotionEventCompat.getActionIndex(event) << MotionEvent.ACTION_POINTER_INDEX_SHIFT
								| MotionEvent.ACTION_CANCEL);
				v.onTouchEvent(nEvent);
				nEvent.recycle();
			}
			if (pullingDown || pullingUp) {
				lastOffset = dY;
				// Once the finger crosses back over the anchor, the pull ends and a synthetic down
				// restarts normal scrolling from the current position.
				if ((dY <= 0 && pullingDown) || (dY >= 0 && pullingUp)) {
					lastOffset = 0;
					anchorY = 0;
					pullingDown = false;
					pullingUp = false;
					dragging = false;
					final MotionEvent nEvent = MotionEvent.obtain(event);
					nEvent.setAction(MotionEventCompat.getActionIndex(event) << MotionEvent.ACTION_POINTER_INDEX_SHIFT
									| MotionEvent.ACTION_DOWN);
					v.onTouchEvent(nEvent);
					nEvent.recycle();
				} else {
					// Damps the offset while keeping its sign, truncated to whole pixels: a drag
					// of 100 px gives 100^0.8 ≈ 39.8, so the child moves 39 px.
					dY = (int) ((dY / Math.abs(dY)) * Math.pow(Math.abs(dY),
							0.8f));
					if (maxOffset > 0) {
						if (dY < 0) {
							dY = Math.max(-maxOffset, dY);
						} else {
							dY = Math.min(maxOffset, dY);
						}
					}
					pullView.setTranslationY(dY);
					// The listener gets the translation actually applied, after damping and
					// clamping, not the raw finger distance.
					if (overscrollListener != null) {
						overscrollListener.onOverscroll(pullView
								.getTranslationY());
					}
					// Consuming the event keeps the view from scrolling while the child is being
					// pulled.
					return true;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release or cancel the child always animates back to zero, even if it was never
			// moved.
			activePointerId = -99;
			pullView.animate().setInterpolator(interpolator)
					.translationY(0).setDuration(animDuration)
					.setListener(new AnimatorListenerAdapter() {
						// The update listener is added when the animation starts, so the callback
						// receives every intermediate offset down to zero.
						@Override
						public void onAnimationStart(Animator animation) {
							((ValueAnimator) animation)
									.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(
												ValueAnimator valueAnimator) {
											if (overscrollListener != null) {
												overscrollListener
														.onOverscroll(pullView
																.getTranslationY());
											}

										}
									});
							super.onAnimationStart(animation);

						}
					});
			// Clears the pull state so the next gesture starts fresh.
			anchorY = 0;
			lastOffset = 0;
			pullingDown = false;
			pullingUp = false;
			dragging = false;
			break;
		// When the tracked finger lifts, tracking moves to the other pointer: index 1 if index 0
		// lifted, otherwise index 0. The anchor is rebuilt from that finger using the same 1.25
		// power inverse. If the child is at rest, it returns early without cancelling anything.
		case MotionEvent.ACTION_POINTER_UP: {
			int pointerIndex = MotionEventCompat.getActionIndex(event);
			int pointerID = MotionEventCompat.getPointerId(event, pointerIndex);
			if (pointerID == activePointerId) {
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				downX = MotionEventCompat.getX(event, newPointerIndex);
				downY = MotionEventCompat.getY(event, newPointerIndex);
				activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
				if (pullView.getTranslationY() > 0) {
					anchorY = downY
							- (int) Math.pow(pullView.getTranslationY(), 1.25);
				} else if (pullView.getTranslationY() < 0) {
					anchorY = downY
							+ (int) Math.pow(-pullView.getTranslationY(), 1.25);
				} else {
					return false;
				}
				pullView.animate().cancel();
			}
		}
		}
		// Every path not handled above returns false, so the event is not consumed.
		return false;
	}
}
