/*
 * Turns touches on a post's image card into a drag-and-swipe page change. A down event records the
 * start point and claims the touch from the parent. The first move past touchSlop decides whether
 * the gesture is horizontal, and only a horizontal gesture makes the card follow the finger. An up
 * or cancel animates the card back and releases the parent, and an up far enough from the start
 * also changes the page. All gesture state lives on PostDetailActivity.
 */
package com.ixmelia.assistant;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * kind 0 drives the post image carousel. Any other kind was the tap-up timing of Material's
 * package-private DropdownMenuEndIconDelegate, which the served library installs itself and the app
 * never constructs.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public SwipeTouchListener(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled;
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                PostDetailActivity postDetailActivity = (PostDetailActivity) obj;
                // With no images, the touch is not consumed and the card does not react.
                if (!postDetailActivity.imageUrls.isEmpty()) {
                    // Masked actions 0, 1, 2 and 3 are ACTION_DOWN, ACTION_UP, ACTION_MOVE and
                    // ACTION_CANCEL. Any other action, such as a second pointer, is consumed
                    // without changing anything.
                    int actionMasked = motionEvent.getActionMasked();
                    if (actionMasked != 0) {
                        if (actionMasked != 1) {
                            if (actionMasked != 2) {
                                // Cancel resets the drag the same way as up, but never changes the
                                // page.
                                if (actionMasked == 3) {
                                    postDetailActivity.cardPreviewLayout.animate().translationX(0.0f).setDuration(140L).start();
                                    postDetailActivity.cardPreviewLayout.getParent().requestDisallowInterceptTouchEvent(false);
                                    postDetailActivity.touchActive = false;
                                    postDetailActivity.touchMoved = false;
                                }
                            } else {
                                float x = motionEvent.getX() - postDetailActivity.touchStartX;
                                float y = motionEvent.getY() - postDetailActivity.touchStartY;
                                // The direction is decided once per gesture: the first move beyond
                                // touchSlop on either axis sets touchActive, and the gesture
                                // counts as horizontal only when |x| > |y|. A vertical gesture
                                // gives the touch back to the parent.
                                if (!postDetailActivity.touchActive && (Math.abs(x) > postDetailActivity.touchSlop || Math.abs(y) > postDetailActivity.touchSlop)) {
                                    postDetailActivity.touchActive = true;
                                    postDetailActivity.touchMoved = Math.abs(x) > Math.abs(y);
                                    postDetailActivity.cardPreviewLayout.getParent().requestDisallowInterceptTouchEvent(postDetailActivity.touchMoved);
                                }
                                if (postDetailActivity.touchMoved) {
                                    int dp = postDetailActivity.dp(24);
                                    // The card moves by 18% of the finger's distance, clamped to
                                    // ±dp(24); for example, a 100 px drag moves it 18 px.
                                    postDetailActivity.cardPreviewLayout.setTranslationX(Math.max(-dp, Math.min(dp, x * 0.18f)));
                                }
                            }
                        } else {
                            float dx = motionEvent.getX() - postDetailActivity.touchStartX;
                            // A page change needs a horizontal gesture whose up point is more than
                            // dp(42) from touchStartX.
                            boolean swipe = postDetailActivity.touchMoved && Math.abs(dx) > ((float) postDetailActivity.dp(42));
                            postDetailActivity.cardPreviewLayout.animate().translationX(0.0f).setDuration(140L).start();
                            postDetailActivity.cardPreviewLayout.getParent().requestDisallowInterceptTouchEvent(false);
                            postDetailActivity.touchActive = false;
                            postDetailActivity.touchMoved = false;
                            if (swipe) {
                                // A negative dx (swiping left) goes to the next page; otherwise
                                // the previous page is shown, and both directions wrap around.
                                if (dx < 0.0f) {
                                    // There is one more page than there are images, so 2 images
                                    // give 3 pages, and a left swipe from page 2 wraps to (2+1)%3
                                    // = 0.
                                    int pageCount = postDetailActivity.imageUrls.size() + 1;
                                    if (pageCount > 1) {
                                        int previousPage = postDetailActivity.currentPage;
                                        postDetailActivity.currentPage = (previousPage + 1) % pageCount;
                                        postDetailActivity.animateSwipe(1, previousPage, true);
                                    }
                                } else {
                                    int pageCount = postDetailActivity.imageUrls.size() + 1;
                                    if (pageCount > 1) {
                                        int previousPage = postDetailActivity.currentPage;
                                        // Adding pageCount before the modulo keeps the index
                                        // non-negative: from page 0 with 3 pages, (0-1+3)%3 = 2.
                                        postDetailActivity.currentPage = (previousPage - 1 + pageCount) % pageCount;
                                        postDetailActivity.animateSwipe(-1, previousPage, true);
                                    }
                                }
                            }
                        }
                        handled = true;
                    } else {
                        postDetailActivity.touchStartX = motionEvent.getX();
                        postDetailActivity.touchStartY = motionEvent.getY();
                        postDetailActivity.touchActive = false;
                        postDetailActivity.touchMoved = false;
                        // Telling the parent not to intercept from the first down stops it from
                        // taking the gesture before the direction is known.
                        postDetailActivity.cardPreviewLayout.getParent().requestDisallowInterceptTouchEvent(true);
                        handled = true;
                    }
                } else {
                    handled = false;
                }
                return handled;
            default:
                // The delegate cleared its popup-dirty flag after 300 ms between tap-ups, showed
                // or hid the dropdown and stored the time; its members are package-private.
                // Returns false so the view still handles the touch itself.
                return false;
        }
    }
}
