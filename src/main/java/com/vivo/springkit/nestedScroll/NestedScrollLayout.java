/*
 * Wraps one scrollable child (a RecyclerView, NestedScrollView or ViewPager2) and lets it be
 * pulled past its edges by translating it, then springs it back with a ReboundOverScroller. Touch
 * moves arrive through dispatchTouchEvent and nested pre-scroll callbacks, and both feed
 * transContent, which stores the offset in moveDistance and applies it as a translation along the
 * layout's orientation. Flings start the scroller, and computeScroll reads its position each
 * frame: it either turns an edge hit into doSpringBack or keeps translating the content. Per-side
 * limits come from the enable flags and user maximums, and are recomputed whenever either changes.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import helper.SpringHelper;
import helper.SpringPagerSnapHelper;
import listener.NestedListener;
import logging.Logger;
import scroller.ReboundOverScroller;
import scroller.SpringConfig;
import snap.FlingSnapHelper;
import spring.SpringParams;
import util.JsonParser;

/**
 * In every branch, getOrientation() 1 means vertical and 0 means horizontal, as defined by
 * LinearLayout.
 */
public class NestedScrollLayout extends LinearLayout {
  public float downX;
  public float downY;
  public ReboundOverScroller overScroller;
  public float springTension;
  public float springFriction;
  public float velocityMultiplier;
  /**
   * Set in onTouchEvent when a touch starts outside the child. While true, move events translate
   * the content directly.
   */
  public boolean nestedScrolling;
  public boolean disallowIntercept;
  public boolean allowedListenOutOfChild;
  public int userMaxPullDownDistance;
  public int userMaxPullUpDistance;
  public int userMaxPullLeftDistance;
  public int userMaxPullRightDistance;
  public boolean topOverScrollEnable;
  public boolean bottomOverScrollEnable;
  /**
   * Derived limits. Each is 0 when its side is disabled, otherwise the user maximum or, when that
   * is 0 or less, the screen size. transContent reads them.
   */
  public int topMaxDistance;
  public int bottomMaxDistance;
  public boolean leftOverScrollEnable;
  public boolean rightOverScrollEnable;
  public int leftMaxDistance;
  public int rightMaxDistance;
  /**
   * Current translation of scrollChild. Positive moves it down or right, and 0 means it rests in
   * place.
   */
  public float moveDistance;
  public View scrollChild;
  public boolean firstMove;
  public boolean isViewPager;
  public boolean pageScrollStateChangeEnd;
  public boolean touchEnable;
  public boolean consumeMoveEvent;
  /**
   * Last scroller position read by computeScroll, so each frame's delta is the difference from the
   * previous frame.
   */
  public int verticalOffset;
  public int horizontalOffset;
  public int velocityThreshold;
  public int displacementThreshold;
  public float scrollFactor;
  public boolean disallowed;
  public boolean moved;
  /**
   * Counts move events since the last down. After three moves, disallowed is set.
   */
  public int moveCount;
  public boolean nestedChildEnable;
  public int childBottomPadding;
  /**
   * The value -1 requests a search in findScrollChild. Any other value is used as the child index
   * directly.
   */
  public int childIndex;
  /**
   * Set when doSpringBack starts. Cleared once the scroller finishes in computeScroll.
   */
  public boolean isOverScrolling;

  private NestedScrollLayout getSelf() {
    return this;
  }

  protected NestedScrollLayout() {
    super(null);
  }

  public NestedScrollLayout(Context context) {
    super(context);
  }

  public NestedScrollLayout(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  /**
   * Aborts only while an animation is running, so calling it when idle does nothing.
   */
  public final void abortAnimation() {
    if (this.overScroller != null && !this.overScroller.isFinished()) {
      Logger.log("NestedScrollLayout", "abortAnimation");
      this.overScroller.abort();
    }

  }

  public final void findScrollChild() {
    View child;
    // The search runs only when childIndex is -1. A RecyclerView or NestedScrollView match ends
    // the loop, and so does a ViewPager2 match.
    if (this.childIndex == -1) {
      for(int i = 0; i < this.getChildCount(); ++i) {
        child = this.getChildAt(i);
        Logger.log("NestedScrollLayout", i + " = " + child.getClass());
        if (child instanceof RecyclerView || child instanceof NestedScrollView) {
          this.childIndex = i;
          break;
        }

        // ViewPager2 is looked up by reflection, so the layout also works when that library is
        // absent. In that case the lookup throws and falls back to index 0.
        try {
          Class viewPager2 = Class.forName("androidx.viewpager2.widget.ViewPager2");
          if (viewPager2.isInstance(child)) {
            this.isViewPager = true;
            this.childIndex = i;
            break;
          }

          // Falling back to 0 does not stop the loop, so a later matching child can still take the
          // index. If nothing matches, the first child is used.
          this.childIndex = 0;
        } catch (ClassNotFoundException e) {
          this.childIndex = 0;
        }
      }
    }

    Logger.log("NestedScrollLayout", "Is ViewPager?= " + this.isViewPager);
    // With no children the search leaves childIndex at -1. getChildAt then returns null, and the
    // exception below is thrown.
    this.scrollChild = this.getChildAt(this.childIndex);
    if (this.scrollChild == null) {
      throw new RuntimeException("NestedScrollLayout must have at least one child!");
    }
  }

  /**
   * Only the layout's own axis gets a velocity and an unbounded range. The other axis has a zero
   * range, so it stays still.
   */
  public final void fling(float velocityX, float velocityY) {
    if (this.getOrientation() == 1) {
      // Resetting the offset means the first computeScroll delta is measured from the fling's
      // starting position.
      this.verticalOffset = 0;
      this.overScroller.fling(0, (int)velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
    } else {
      this.horizontalOffset = 0;
      this.overScroller.fling((int)velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
    }

    this.invalidate();
  }

  public final void computeScroll() {
    // Animation continues only when the scroller exists, is not finished, and reports isSettled as
    // true.
    boolean finish = this.overScroller == null || this.overScroller.isFinished() || !this.overScroller.isSettled();
    if (finish) {
      Logger.log("NestedScrollLayout", "isFinish=" + finish);
    }

    if (!finish) {
      int currY;
      int dy;
      if (this.getOrientation() == 1) {
        currY = this.overScroller.yConfig.position;
        // Per-frame delta along the axis. For example, offset 0 and position -12 give dy -12, and
        // the offset becomes -12.
        dy = currY - this.verticalOffset;
        this.verticalOffset = currY;
        // The first two branches only start an overscroll. Once isOverScrolling is set, each frame
        // instead translates the content to the scroller's absolute position.
        if (!this.isOverScrolling && dy < 0 && this.moveDistance >= 0.0F && !JsonParser.isAtTop(this.scrollChild)) {
          Logger.log("NestedScrollLayout", "ORIENTATION_DOWN overScroll");
          this.doSpringBack(0, dy);
        } else if (!this.isOverScrolling && dy > 0 && this.moveDistance <= 0.0F && !JsonParser.isAtBottom(this.scrollChild)) {
          Logger.log("NestedScrollLayout", "ORIENTATION_UP overScroll");
          this.doSpringBack(1, dy);
        } else if (this.isOverScrolling) {
          Logger.log("NestedScrollLayout", "onSpringScroll:" + (float)currY);
          this.transContent((float)currY);
        }
      } else {
        currY = this.overScroller.xConfig.position;
        dy = currY - this.horizontalOffset;
        this.horizontalOffset = currY;
        if (!this.isOverScrolling && dy < 0 && this.moveDistance >= 0.0F && !JsonParser.isAtLeft(this.scrollChild)) {
          Logger.log("NestedScrollLayout", "ORIENTATION_RIGHT overScroll");
          this.doSpringBack(2, dy);
        } else if (!this.isOverScrolling && dy > 0 && this.moveDistance <= 0.0F && !JsonParser.isAtRight(this.scrollChild)) {
          Logger.log("NestedScrollLayout", "ORIENTATION_LEFT overScroll");
          this.doSpringBack(3, dy);
        } else if (this.isOverScrolling) {
          Logger.log("NestedScrollLayout", "onSpringScroll:" + (float)currY);
          this.transContent((float)currY);
        }
      }

      // For a ViewPager whose page scroll has ended, the animation stops once both edge checks on
      // the child report true. Otherwise another frame is requested.
      if (this.isViewPager) {
        if (this.pageScrollStateChangeEnd) {
          if (this.getOrientation() == 0) {
            if (JsonParser.isAtLeft(this.scrollChild) && JsonParser.isAtRight(this.scrollChild)) {
              Logger.log("NestedScrollLayout", "HORIZONTAL - invalidate false");
              this.abortAnimation();
              return;
            }
          } else if (JsonParser.isAtTop(this.scrollChild) && JsonParser.isAtBottom(this.scrollChild)) {
            Logger.log("NestedScrollLayout", "VERTICAL - invalidate false");
            this.abortAnimation();
            return;
          }
        }

        this.invalidate();
      } else {
        this.invalidate();
      }
    } else {
      this.isOverScrolling = false;
      Logger.log("NestedScrollLayout", "OnFlingOverScrollEnd");
    }

  }

  /**
   * Gives back pull distance before the child scrolls. For example, with moveDistance 30 and dy
   * 50, only 30 is consumed and the content returns to 0; with dy 10, all 10 is consumed and the
   * content moves to 20.
   */
  public final void handlePreScroll(int dx, int dy, int[] consumed) {
    if (this.getOrientation() == 1) {
      if (dy > 0 && this.moveDistance > 0.0F) {
        if ((float)dy > this.moveDistance) {
          // The sum is cast to int, so any fractional part of moveDistance is dropped from the
          // consumed amount.
          consumed[1] = (int)((float)consumed[1] + this.moveDistance);
          this.transContent(0.0F);
          return;
        } else {
          consumed[1] += dy;
          this.transContent(-((float)dy) + this.moveDistance);
          return;
        }
      }

      // Mirror case for content pulled negative while the scroll also moves negative. Here the
      // comparison of dy with moveDistance is reversed because both values are negative.
      if (dy < 0 && this.moveDistance < 0.0F) {
        if ((float)dy < this.moveDistance) {
          consumed[1] = (int)((float)consumed[1] + this.moveDistance);
          this.transContent(0.0F);
          return;
        } else {
          consumed[1] += dy;
          this.transContent(-((float)dy) + this.moveDistance);
          return;
        }
      }

      if (this.nestedChildEnable && this.moved && dy > 0) {
        throw null;
      }
    } else {
      if (dx > 0 && this.moveDistance > 0.0F) {
        if ((float)dx > this.moveDistance) {
          consumed[0] = (int)((float)consumed[0] + this.moveDistance);
          this.transContent(0.0F);
          return;
        } else {
          consumed[0] += dx;
          this.transContent(-((float)dx) + this.moveDistance);
          return;
        }
      }

      if (dx < 0 && this.moveDistance < 0.0F) {
        if ((float)dx < this.moveDistance) {
          consumed[0] = (int)((float)consumed[0] + this.moveDistance);
          this.transContent(0.0F);
          return;
        } else {
          consumed[0] += dx;
          this.transContent(-((float)dx) + this.moveDistance);
          return;
        }
      }

      if (this.nestedChildEnable && this.moved && dx > 0) {
        throw null;
      }
    }

  }

  public final boolean dispatchTouchEvent(MotionEvent ev) {
    // With touch disabled, every event is reported as handled and never reaches the children.
    if (!this.touchEnable) {
      return true;
    } else {
      switch(ev.getActionMasked()) {
        case 0:
          Logger.log("NestedScrollLayout", "MotionEvent.ACTION_DOWN");
          this.firstMove = true;
          this.moveCount = 0;
          this.disallowed = false;
          // Raw screen coordinates are kept so that later moves measure the total drag from the
          // down point, not the step since the last move.
          this.downX = ev.getRawX();
          this.downY = ev.getRawY();
          break;
        case 1:
        case 3:
          Logger.log("NestedScrollLayout", "MotionEvent.ACTION_UP/ACTION_CANCEL");
          this.moved = false;
          if (this.disallowIntercept) {
            this.getParent().requestDisallowInterceptTouchEvent(false);
            throw null;
          } else if (this.nestedScrolling) {
            this.onStopNestedScroll(this.scrollChild);
            throw null;
          } else {
            this.nestedScrolling = false;
          }
          break;
        case 2:
          // These are cumulative offsets from the down point, so transContent below receives the
          // full drag distance.
          float dx = ev.getRawX() - this.downX;
          float dy = ev.getRawY() - this.downY;
          if (this.firstMove) {
            this.moved = true;
          }

          if (this.isOverScrolling) {
            if (this.getOrientation() == 1) {
              // A drag along the layout's axis during an overscroll aborts the spring once, on the
              // first move, so the finger takes over. A cross-axis drag is swallowed only when
              // consumeMoveEvent is set.
              if (Math.abs(dx) < Math.abs(dy)) {
                if (this.firstMove) {
                  this.abortAnimation();
                  this.firstMove = false;
                }
              } else if (this.consumeMoveEvent) {
                Logger.log("NestedScrollLayout", "VERTICAL consume");
                return true;
              }
            } else if (this.getOrientation() == 0) {
              if (Math.abs(dx) > Math.abs(dy)) {
                if (this.firstMove) {
                  this.abortAnimation();
                  this.firstMove = false;
                }
              } else if (this.consumeMoveEvent) {
                Logger.log("NestedScrollLayout", "HORIZONTAL consume");
                return true;
              }
            }
          }

          if (this.nestedScrolling) {
            if (this.getOrientation() == 1) {
              this.transContent(dy);
            } else {
              this.transContent(dx);
            }
          }

          // This block can run only before disallowed is set by the move counter below. On a tie
          // between dx and dy, a horizontal layout keeps the gesture and a vertical layout lets
          // the parent take it.
          if (!this.disallowed && this.disallowIntercept) {
            ViewParent parent = this.getParent();
            if (this.getOrientation() == 0) {
              if (Math.abs(dx) >= Math.abs(dy)) {
                parent.requestDisallowInterceptTouchEvent(true);
              } else {
                parent.requestDisallowInterceptTouchEvent(false);
              }
            } else if (Math.abs(dx) < Math.abs(dy)) {
              parent.requestDisallowInterceptTouchEvent(true);
            } else {
              Logger.log("NestedScrollLayout", "request X");
              parent.requestDisallowInterceptTouchEvent(false);
            }

            throw null;
          }

          ++this.moveCount;
          // After three move events, disallowed becomes true and the parent-intercept block above
          // is skipped for the rest of the gesture.
          if (!this.disallowed && this.moveCount > 2) {
            this.disallowed = true;
          }
      }

      return super.dispatchTouchEvent(ev);
    }
  }

  /**
   * Orientation codes 0 and 1 come from vertical edge hits in computeScroll, and 2 and 3 from
   * horizontal ones. The scroller's current velocity is reversed to pull the content back.
   */
  public final void doSpringBack(int orientation, int scrollOffset) {
    Logger.log("NestedScrollLayout", "OnFlingOverScrollStart, orientation = " + orientation + ", offset = " + scrollOffset);
    this.isOverScrolling = true;
    Logger.log("NestedScrollLayout", "doSpringBack orientation=" + orientation + " , offset = " + (float)scrollOffset);
    if (this.getOrientation() == 1) {
      // Velocity is truncated twice. For example, 1500.7 becomes 1500, and with multiplier 0.5 the
      // result is 750; the negated value is -750.
      int velocityY = (int)((int)this.overScroller.yConfig.velocity * this.velocityMultiplier);
      Logger.log("NestedScrollLayout", "doSpringBack velocityY=" + velocityY);
      if (this.isViewPager) {
        // The ViewPager path writes the static startTime field, which is shared by every scroller.
        // It then starts a spring toward position 0 with the reversed velocity.
        this.overScroller.scrollMode = 1;
        ReboundOverScroller.startTime = this.overScroller.currentTime();
        this.overScroller.yConfig.startSpringBack(0, -velocityY, 0);
        int displacementThreshold = this.displacementThreshold;
        // Thresholds are applied only when positive. Otherwise they keep the -1 written by
        // onStartNestedScroll. Unlike this vertical branch, the horizontal branch below does not
        // set them.
        if (displacementThreshold > 0) {
          this.overScroller.xConfig.restDisplacementThreshold = displacementThreshold;
          this.overScroller.yConfig.restDisplacementThreshold = displacementThreshold;
          Logger.log("ReboundOverScroller", "mRestDisplacementThreshold = " + displacementThreshold);
        }

        int velocityThreshold = this.velocityThreshold;
        if (velocityThreshold > 0) {
          if (velocityThreshold < 0) {
            velocityThreshold = Math.abs(velocityThreshold);
          }

          this.overScroller.xConfig.restVelocityThreshold = velocityThreshold;
          this.overScroller.yConfig.restVelocityThreshold = velocityThreshold;
          Logger.log("ReboundOverScroller", "mRestVelocityThreshold = " + velocityThreshold);
        }
      } else if (orientation == 0) {
        this.overScroller.flingY(-velocityY);
      } else if (orientation == 1) {
        this.overScroller.flingY(-velocityY);
      }
    } else if (this.getOrientation() == 0) {
      int velocityX = (int)((int)this.overScroller.xConfig.velocity * this.velocityMultiplier);
      Logger.log("NestedScrollLayout", "doSpringBack velocityX=" + velocityX);
      if (this.isViewPager) {
        this.overScroller.scrollMode = 1;
        ReboundOverScroller.startTime = this.overScroller.currentTime();
        this.overScroller.xConfig.startSpringBack(0, -velocityX, 0);
      } else if (orientation == 2) {
        this.overScroller.flingX(-velocityX);
      } else if (orientation == 3) {
        this.overScroller.flingX(-velocityX);
      }
    }

    // Schedules the next frame, which calls computeScroll to advance the spring.
    this.postInvalidateOnAnimation();
  }

  public final void updateSpringConfig() {
    if (this.isViewPager && this.overScroller != null) {
      // SpringConfig.springParams is static, so this change applies to every instance, not just
      // this one.
      SpringConfig.springParams = new SpringParams((double)this.springTension, (double)this.springFriction);
    }

  }

  /**
   * Note the crossed mapping: the pull-left user value sets rightMaxDistance, and the pull-right
   * value sets leftMaxDistance.
   */
  public final void updateOverScrollLimits() {
    int maxHeight = JsonParser.getScreenHeight(this.getContext());
    int maxWidth = JsonParser.getScreenWidth(this.getContext());
    if (this.userMaxPullDownDistance > 0) {
      this.topMaxDistance = !this.topOverScrollEnable ? 0 : this.userMaxPullDownDistance;
    } else {
      this.topMaxDistance = !this.topOverScrollEnable ? 0 : maxHeight;
    }

    if (this.userMaxPullUpDistance > 0) {
      this.bottomMaxDistance = !this.bottomOverScrollEnable ? 0 : this.userMaxPullUpDistance;
    } else {
      this.bottomMaxDistance = !this.bottomOverScrollEnable ? 0 : maxHeight;
    }

    if (this.userMaxPullLeftDistance > 0) {
      this.rightMaxDistance = !this.rightOverScrollEnable ? 0 : this.userMaxPullLeftDistance;
    } else {
      this.rightMaxDistance = !this.rightOverScrollEnable ? 0 : maxWidth;
    }

    if (this.userMaxPullRightDistance > 0) {
      this.leftMaxDistance = !this.leftOverScrollEnable ? 0 : this.userMaxPullRightDistance;
    } else {
      this.leftMaxDistance = !this.leftOverScrollEnable ? 0 : maxWidth;
    }

  }

  public boolean getAllowedListenOutOfChild() {
    return this.allowedListenOutOfChild;
  }

  public int getChildBottomPadding() {
    return this.childBottomPadding;
  }

  public ReboundOverScroller getOverScroller() {
    return this.overScroller;
  }

  public float getScrollFactor() {
    return this.scrollFactor;
  }

  public float getSpringFriction() {
    return this.springFriction;
  }

  public float getSpringTension() {
    return this.springTension;
  }

  public int getUserMaxPullDownDistance() {
    return this.userMaxPullDownDistance;
  }

  public int getUserMaxPullLeftDistance() {
    return this.userMaxPullLeftDistance;
  }

  public int getUserMaxPullRightDistance() {
    return this.userMaxPullRightDistance;
  }

  public int getUserMaxPullUpDistance() {
    return this.userMaxPullUpDistance;
  }

  public float getVelocityMultiplier() {
    return this.velocityMultiplier;
  }

  public final void transContent(float distance) {
    Logger.log("NestedScrollLayout", "transContent : distance = " + distance);
    // A positive distance is accepted only when both left and top are enabled, and a negative one
    // only when both right and bottom are enabled. A zero distance always passes these two checks.
    if (this.leftOverScrollEnable && this.topOverScrollEnable || !(distance > 0.0F)) {
      if (this.rightOverScrollEnable && this.bottomOverScrollEnable || !(distance < 0.0F)) {
        if (this.getOrientation() == 1) {
          // An out-of-range distance is ignored rather than clamped. For example, with top 300 and
          // bottom 500, a distance of 400 is applied but 600 leaves moveDistance unchanged.
          if (Math.abs(distance) > (float)Math.max(this.topMaxDistance, this.bottomMaxDistance)) {
            return;
          }
        } else {
          if (Math.abs(distance) > (float)Math.max(this.rightMaxDistance, this.leftMaxDistance)) {
            return;
          }
        }

        this.moveDistance = distance;
        if (this.scrollChild != null) {
          if (this.getOrientation() == 1) {
            this.scrollChild.setTranslationY(this.moveDistance);
          } else {
            this.scrollChild.setTranslationX(this.moveDistance);
          }
        }

      }
    }
  }

  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops any running spring so that no further frames are requested after detach.
    this.abortAnimation();
  }

  /**
   * Also runs from onViewAdded, so each added child repeats the child search. The scroller is
   * created only once, because of the null check.
   */
  public final void onFinishInflate() {
    super.onFinishInflate();
    Logger.log("NestedScrollLayout", "onFinishInflate");
    this.findScrollChild();
    if (this.overScroller == null) {
      this.overScroller = new ReboundOverScroller(this.getContext());
      // Clamping is turned off on both axes so the scroller can go past its bounds during
      // overscroll.
      this.overScroller.xConfig.clamp = false;
      this.overScroller.yConfig.clamp = false;
    }

    if (this.isViewPager) {
      SpringConfig.springParams = new SpringParams((double)this.springTension, (double)this.springFriction);
    }

    this.updateOverScrollLimits();
  }

  /**
   * Only scrollChild is positioned, at its padding and margin offset and at its measured size. The
   * incoming bounds are replaced with the measured size.
   */
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    MarginLayoutParams mlp = (MarginLayoutParams)this.scrollChild.getLayoutParams();
    int childLeft = this.getPaddingLeft() + mlp.leftMargin;
    int childTop = this.getPaddingTop() + mlp.topMargin;
    int childRight = this.getPaddingLeft() + mlp.leftMargin + this.scrollChild.getMeasuredWidth();
    int childBottom = this.getPaddingTop() + mlp.topMargin + this.scrollChild.getMeasuredHeight();
    this.scrollChild.layout(childLeft, childTop, childRight, childBottom);
    r = this.getMeasuredWidth();
    b = this.getMeasuredHeight();
    int width = childRight - childLeft;
    int height = childBottom - childTop;
    Logger.log("NestedScrollLayout", "onLayout: (" + r + ", " + b + "), (" + width + "," + height + ")");
    // Space left below the child. For example, a layout height of 1000 and a child height of 800
    // give 200.
    this.childBottomPadding = b - height;
    Logger.log("NestedScrollLayout", "mChildBottomPadding: " + this.childBottomPadding);
  }

  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Each child is then measured again with its margins and no space used, which is why onLayout
    // can cast its params to MarginLayoutParams.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    for(int i = 0; i < this.getChildCount(); ++i) {
      View child = this.getChildAt(i);
      this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

  }

  public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
    throw null;
  }

  public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
    Logger.log("NestedScrollLayout", "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + this.moveDistance);
    // The fling is handled when the content is already displaced, or when its direction does not
    // aim at a disabled edge. A negative vertical velocity needs top enabled, and a positive one
    // needs bottom enabled.
    if (this.moveDistance != 0.0F || (this.getOrientation() == 1
        ? (this.topOverScrollEnable || !(velocityY < 0.0F)) && (this.bottomOverScrollEnable || !(velocityY > 0.0F))
        : (this.rightOverScrollEnable || !(velocityX < 0.0F)) && (this.leftOverScrollEnable || !(velocityX > 0.0F)))) {
      // While springing back, the fling is reported as consumed so the child does not fling.
      if (this.isOverScrolling) {
        Logger.log("NestedScrollLayout", "PreFling forbidden, Is over scrolling!");
        return true;
      }

      if (this.getOrientation() == 1) {
        // A fling in the same direction as the current pull is also reported as consumed, so it
        // does not move the child.
        if (velocityY > 0.0F && this.moveDistance > 0.0F || velocityY < 0.0F && this.moveDistance < 0.0F) {
          Logger.log("NestedScrollLayout", "PreFling forbidden!");
          return true;
        }
      } else if (velocityX > 0.0F && this.moveDistance > 0.0F || velocityX < 0.0F && this.moveDistance < 0.0F) {
        Logger.log("NestedScrollLayout", "PreFling forbidden!");
        return true;
      }

      this.fling(velocityX, velocityY);
    }

    throw null;
  }

  /**
   * The scroll is handed to handlePreScroll, which writes into consumed any pull distance it gives
   * back.
   */
  public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
    Logger.log("NestedScrollLayout", "onNestedPreScroll, dx = " + dx + ", dy = " + dy + ", mMoveDistance = " + this.moveDistance);
    this.handlePreScroll(dx, dy, consumed);
  }

  public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    throw null;
  }

  public void onNestedScrollAccepted(View child, View target, int axes) {
    super.onNestedScrollAccepted(child, target, axes);
    Logger.log("NestedScrollLayout", "onNestedScrollAccepted");
    throw null;
  }

  /**
   * Resets the rest thresholds to -1 before each gesture. doSpringBack later overrides them only
   * with positive values.
   */
  public boolean onStartNestedScroll(View child, View target, int axes) {
    Logger.log("NestedScrollLayout", "onStartNestedScroll and reset Displacement+Velocity threshold");
    this.overScroller.xConfig.restDisplacementThreshold = -1;
    this.overScroller.yConfig.restDisplacementThreshold = -1;
    Logger.log("ReboundOverScroller", "mRestDisplacementThreshold = " + -1);
    this.overScroller.xConfig.restVelocityThreshold = -1;
    this.overScroller.yConfig.restVelocityThreshold = -1;
    Logger.log("ReboundOverScroller", "mRestVelocityThreshold = " + -1);
    // A nested scroll is accepted only when its axes include the layout's axis. The
    // SCROLL_AXIS_VERTICAL bit is 2, and the SCROLL_AXIS_HORIZONTAL bit is 1.
    return this.getOrientation() == 1 ? (axes & 2) != 0 : (axes & 1) != 0;
  }

  public void onStopNestedScroll(View target) {
    Logger.log("NestedScrollLayout", "onStopNestedScroll, mMoveDistance = " + this.moveDistance);
    throw null;
  }

  public final boolean onTouchEvent(MotionEvent event) {
    // On a down event outside the first child, or in an empty layout, nestedScrolling is set so
    // this view claims the gesture. The vertical bounds are shifted by scrollY.
    if (this.allowedListenOutOfChild && event.getAction() == 0) {
      int x = (int)event.getX();
      int y = (int)event.getY();
      if (this.getChildCount() > 0) {
        int scrollY = this.getScrollY();
        View child = this.getChildAt(0);
        if (y < child.getTop() - scrollY || y >= child.getBottom() - scrollY || x < child.getLeft() || x >= child.getRight()) {
          this.nestedScrolling = true;
        }
      } else {
        this.nestedScrolling = true;
      }
    }

    // Returning true keeps later events of the gesture coming to this view.
    if (super.onTouchEvent(event) || this.nestedScrolling) {
      return true;
    }

    return false;
  }

  public final void onViewAdded(View child) {
    super.onViewAdded(child);
    Logger.log("NestedScrollLayout", "onViewAdded");
    this.onFinishInflate();
  }

  public void setAllowedListenOutOfChild(boolean allowedListenOutOfChild) {
    this.allowedListenOutOfChild = allowedListenOutOfChild;
  }

  /**
   * The limit is recomputed only when the flag actually changes, using the same rule as
   * updateOverScrollLimits.
   */
  public void setBottomOverScrollEnable(boolean bottomOverScrollEnable) {
    if (bottomOverScrollEnable != this.bottomOverScrollEnable) {
      if (this.userMaxPullUpDistance > 0) {
        this.bottomMaxDistance = !bottomOverScrollEnable ? 0 : this.userMaxPullUpDistance;
      } else {
        this.bottomMaxDistance = !bottomOverScrollEnable ? 0 : JsonParser.getScreenHeight(this.getContext());
      }

      this.bottomOverScrollEnable = bottomOverScrollEnable;
    }

  }

  public void setConsumeMoveEvent(boolean consumeMoveEvent) {
    Logger.log("NestedScrollLayout", "setConsumeMoveEvent: " + consumeMoveEvent);
    this.consumeMoveEvent = consumeMoveEvent;
  }

  public void setDampCoeffFactorPow(float dampCoeffFactorPow) {
  }

  public void setDampCoeffFix(float dampCoeffFix) {
  }

  public void setDampCoeffPow(float dampCoeffPow) {
  }

  public void setDampCoeffZoom(float dampCoeffZoom) {
  }

  public void setDisallowIntercept(boolean disallowIntercept) {
    Logger.log("NestedScrollLayout", "setDisallowIntercept, disallow = " + disallowIntercept);
    this.disallowIntercept = disallowIntercept;
  }

  public void setDisallowInterceptEnable(boolean disallowIntercept) {
    Logger.log("NestedScrollLayout", "setDisalowInterceptEnable, enable = " + disallowIntercept);
    this.disallowIntercept = disallowIntercept;
  }

  public void setDisplacementThreshold(int displacementThreshold) {
    this.displacementThreshold = displacementThreshold;
  }

  public void setDynamicDisallowInterceptEnable(boolean disallowIntercept) {
    Logger.log("NestedScrollLayout", "setDynamicDisallowInterceptEnable, enable = " + disallowIntercept);
  }

  public void setEnableOverDrag(boolean enableOverDrag) {
  }

  public void setFlingSnapHelper(FlingSnapHelper flingSnapHelper) {
  }

  public void setIsViewPager(boolean isViewPager) {
    this.isViewPager = isViewPager;
  }

  /**
   * The left limit is taken from the pull-right user value, matching the crossed mapping in
   * updateOverScrollLimits.
   */
  public void setLeftOverScrollEnable(boolean leftOverScrollEnable) {
    if (leftOverScrollEnable != this.leftOverScrollEnable) {
      if (this.userMaxPullRightDistance > 0) {
        this.leftMaxDistance = !leftOverScrollEnable ? 0 : this.userMaxPullRightDistance;
      } else {
        this.leftMaxDistance = !leftOverScrollEnable ? 0 : JsonParser.getScreenWidth(this.getContext());
      }

      this.leftOverScrollEnable = leftOverScrollEnable;
    }
  }

  public void setNestedChildEnable(boolean nestedChildEnable) {
    Logger.log("NestedScrollLayout", "setNestedChildEnable: " + nestedChildEnable);
    this.nestedChildEnable = nestedChildEnable;
  }

  public void setNestedListener(NestedListener nestedListener) {
  }

  public void setPageScrollStateChangeEnd(boolean pageScrollStateChangeEnd) {
    this.pageScrollStateChangeEnd = pageScrollStateChangeEnd;
  }

  /**
   * The right limit is taken from the pull-left user value.
   */
  public void setRightOverScrollEnable(boolean rightOverScrollEnable) {
    if (rightOverScrollEnable != this.rightOverScrollEnable) {
      if (this.userMaxPullLeftDistance > 0) {
        this.rightMaxDistance = !rightOverScrollEnable ? 0 : this.userMaxPullLeftDistance;
      } else {
        this.rightMaxDistance = !rightOverScrollEnable ? 0 : JsonParser.getScreenWidth(this.getContext());
      }

      this.rightOverScrollEnable = rightOverScrollEnable;
    }

  }

  public void setScrollFactor(float scrollFactor) {
    this.scrollFactor = scrollFactor;
  }

  /**
   * Friction is computed as the ratio times 2 times the square root of the current tension. For
   * example, tension 100 and ratio 0.5 give 10. Set the stiffness or tension before calling this,
   * since the current tension is read here.
   */
  public void setSpringDampingRatio(float ratio) {
    this.springFriction = (float)((double)ratio * (2.0D * Math.sqrt((double)this.springTension)));
    this.updateSpringConfig();
  }

  public void setSpringFriction(float springFriction) {
    this.springFriction = springFriction;
    this.updateSpringConfig();
  }

  public void setSpringStiffness(float springStiffness) {
    this.springTension = springStiffness;
    this.updateSpringConfig();
  }

  public void setSpringTension(float springTension) {
    this.springTension = springTension;
    this.updateSpringConfig();
  }

  public void setTopOverScrollEnable(boolean topOverScrollEnable) {
    if (topOverScrollEnable != this.topOverScrollEnable) {
      if (this.userMaxPullDownDistance > 0) {
        this.topMaxDistance = !topOverScrollEnable ? 0 : this.userMaxPullDownDistance;
      } else {
        this.topMaxDistance = !topOverScrollEnable ? 0 : JsonParser.getScreenHeight(this.getContext());
      }

      this.topOverScrollEnable = topOverScrollEnable;
    }

  }

  public void setTouchEnable(boolean touchEnable) {
    this.touchEnable = touchEnable;
  }

  /**
   * Each user maximum setter recomputes all four limits, not just its own.
   */
  public void setUserMaxPullDownDistance(int userMaxPullDownDistance) {
    this.userMaxPullDownDistance = userMaxPullDownDistance;
    this.updateOverScrollLimits();
  }

  public void setUserMaxPullLeftDistance(int userMaxPullLeftDistance) {
    this.userMaxPullLeftDistance = userMaxPullLeftDistance;
    this.updateOverScrollLimits();
  }

  public void setUserMaxPullRightDistance(int userMaxPullRightDistance) {
    this.userMaxPullRightDistance = userMaxPullRightDistance;
    this.updateOverScrollLimits();
  }

  public void setUserMaxPullUpDistance(int userMaxPullUpDistance) {
    this.userMaxPullUpDistance = userMaxPullUpDistance;
    this.updateOverScrollLimits();
  }

  public void setVelocityMultiplier(float multiplier) {
    this.velocityMultiplier = multiplier;
  }

  public void setVelocityThreshold(int velocityThreshold) {
    this.velocityThreshold = velocityThreshold;
  }

  public void setVivoHelper(SpringHelper springHelper) {
  }

  public void setVivoPagerSnapHelper(SpringPagerSnapHelper springPagerSnapHelper) {
  }
}
