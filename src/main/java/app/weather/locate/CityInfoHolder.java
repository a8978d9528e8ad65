/*
 * Serves two unrelated roles, chosen by the constructor, and both share the same fields. Built
 * from a View, it runs nested scrolling for that view. startNestedScroll finds an ancestor that
 * accepts and records it per type, the dispatch methods forward scroll and fling deltas to that
 * recorded parent, and stopNestedScroll notifies it and clears it. Built from an update service,
 * it is the Volley listener for one city's update request. Both callbacks cancel the service's
 * pending timeout future and set isUpdating; then either the body goes to a DispatchRunnable on
 * the application executor, or the failure is reported back to the service.
 */
package app.weather.locate;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import app.weather.db.WeatherLog;
import app.weather.task.DispatchRunnable;

import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;

import java.util.concurrent.Future;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ServerError;

import nested.NestedParent2;
import nested.NestedParent3;
import nested.ViewParentHelper;

public final class CityInfoHolder implements Response.Listener, Response.ErrorListener {
    /**
     * In view mode this holds the scrolling View. In update mode it holds the type string that
     * onErrorResponse later uses as the key in the service's cityExistsMap.
     */
    public final Object view;
    /**
     * Gates every nested dispatch and the parent search in startNestedScroll. In update mode it
     * carries the location-city flag passed to notifyUpdateEnd.
     */
    public boolean nestedScrollEnabled;
    /**
     * nestedParentTouch and nestedParentNonTouch hold the recorded parents for types 0 and 1, or
     * the city name and city id in update mode. service holds the update service; in view mode it
     * holds a lazily created int[2] scratch array, reused whenever a caller passes no consumed
     * array.
     */
    public Object nestedParentTouch, nestedParentNonTouch, service;

    /**
     * Only view is set, so nestedScrollEnabled starts false and every dispatch returns false until
     * it is set to true.
     */
    public CityInfoHolder(View view) {
        this.view = view;
    }

    /**
     * Stores the same fields as the other update constructor; the two differ only in argument
     * order.
     */
    public CityInfoHolder(WeatherInfoUpdateJobService service, String city, String cityId, boolean mIsLocationCity, String mType) {
        this.service = service;
        this.nestedParentTouch = city;
        this.nestedParentNonTouch = cityId;
        this.nestedScrollEnabled = mIsLocationCity;
        this.view = mType;
    }

    public CityInfoHolder(WeatherInfoUpdateJobService service, String city, String cityId, String mType, boolean mIsLocationCity) {
        this.service = service;
        this.nestedParentTouch = city;
        this.nestedParentNonTouch = cityId;
        this.view = mType;
        this.nestedScrollEnabled = mIsLocationCity;
    }

    /**
     * Offers a fling that follows a scroll to the type 0 parent only. A parent without
     * onNestedFling is logged and the result stays false.
     */
    public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        boolean handled = false;
        if (nestedScrollEnabled) {
            ViewParent parent = getNestedScrollParent(0);
            if (parent != null) {
                try {
                    handled = ViewParentHelper.onNestedFling(parent, (View) view, velocityX, velocityY, consumed);
                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat",
                            "ViewParent " + parent + " does not implement interface method onNestedFling", e);
                }
            }
        }
        return handled;
    }

    @Override // network.Callback
    public final void onResponse(Object response) {
        // The cast relies on the request delivering the body as a String.
        String cityInfo = (String) response;
        WeatherInfoUpdateJobService service = (WeatherInfoUpdateJobService)this.service;
        Future future = service.timeoutFuture;
        // Cancelling with interruption stops the pending timeout work. isUpdating is set only when
        // a future existed, and WeatherRetryTask sends its timeout broadcast only while isUpdating
        // is false.
        if (future != null) {
            future.cancel(true);
            service.isUpdating = true;
            WeatherLog.debug("WeatherInfoUpdateJobService", "mScheduledFuture schedule" + service.timeoutFuture);
        }

        WeatherLog.verbose("WeatherInfoUpdateJobService", "updateWeather onResponse cityInfo:" + (String)nestedParentTouch);
        // Parsing moves off the callback thread: DispatchRunnable receives this holder, code 10
        // and the body, and runs on the application's executor.
        WeatherProviderApplication.instance.getExecutor().execute(new DispatchRunnable(this, 10, cityInfo));
    }

    /**
     * Like dispatchNestedFling, but called before the view flings, so the type 0 parent can claim
     * the whole fling. Returns true only if it does.
     */
    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        boolean handled = false;
        if (nestedScrollEnabled) {
            ViewParent parent = getNestedScrollParent(0);
            if (parent != null) {
                try {
                    handled = ViewParentHelper.onNestedPreFling(parent, (View) view, velocityX, velocityY);
                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat",
                            "ViewParent " + parent + " does not implement interface method onNestedPreFling", e);
                }
            }
        }
        return handled;
    }

    /**
     * Asks the parent recorded for type to consume part of a scroll before the view uses it.
     * Returns true when the parent consumed anything in either axis.
     */
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        if (!nestedScrollEnabled) return false;
        ViewParent parent = getNestedScrollParent(type);
        if (parent == null) return false;
        // A zero delta skips the parent call but still resets offsetInWindow, so callers never
        // read stale offsets.
        if (dx != 0 || dy != 0) {
            int startX = 0;
            int startY = 0;
            // The window position is sampled before and after the parent call, and the difference
            // is how far the view moved because the parent scrolled. For example, y 300 before and
            // 280 after gives offsetInWindow[1] = -20.
            if (offsetInWindow != null) {
                ((View) this.view).getLocationInWindow(offsetInWindow);
                startX = offsetInWindow[0];
                startY = offsetInWindow[1];
            }

            // Without a caller array the shared scratch array is used, so its contents are valid
            // only until the next dispatch.
            if (consumed == null) {
                if ((int[]) service == null) {
                    service = new int[2];
                }
                consumed = (int[]) service;
            }
            // Zeroed first so the return value reflects only what this parent reports.
            consumed[0] = 0;
            consumed[1] = 0;

            // NestedParent2 parents receive the type. Other parents are reached only for type 0,
            // so for type 1 they consume nothing and the method returns false.
            if (parent instanceof NestedParent2) {
                ((NestedParent2 ) parent).onNestedPreScroll((View) this.view, dx, dy, consumed, type);
            } else if (type == 0) {
                try {
                    ViewParentHelper.onNestedPreScroll(parent, (View) this.view, dx, dy, consumed);
                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat",
                            "ViewParent " + parent + " does not implement interface method onNestedPreScroll", e);
                }
            }

            if (offsetInWindow != null) {
                ((View) this.view).getLocationInWindow(offsetInWindow);
                offsetInWindow[0] -= startX;
                offsetInWindow[1] -= startY;
            }

            return consumed[0] != 0 || consumed[1] != 0;
        } else if (offsetInWindow != null) {
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
        }

        return false;
    }

    /**
     * Vertical-only shortcut: horizontal deltas are zero, no window offset is tracked, and the
     * last argument becomes the consumed array.
     */
    public final void dispatchNestedScrollDefault(int dyConsumed, int dyUnconsumed, int type, int[] offsets) {
        dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, null, type, offsets);
    }

    /**
     * Reports to the recorded parent what the view scrolled and what it left over. Returns true
     * whenever any delta is non-zero and a parent exists, whatever the parent does.
     */
    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        if (!nestedScrollEnabled) return false;
        final ViewParent parent = getNestedScrollParent(type);
        if (parent == null) return false;
        if (dxConsumed != 0
                || dyConsumed != 0
                || dxUnconsumed != 0
                || dyUnconsumed != 0) {
            int startX = 0;
            int startY = 0;
            if (offsetInWindow != null) {
                ((View) this.view).getLocationInWindow(offsetInWindow);
                startX = offsetInWindow[0];
                startY = offsetInWindow[1];
            }

            // Only the scratch array is zeroed here; a caller-supplied consumed array keeps its
            // contents and is added to.
            if (consumed == null) {
                if ((int[]) service == null) {
                    service = new int[2];
                }
                consumed = (int[]) service;
                consumed[0] = 0;
                consumed[1] = 0;
            }

            // Only NestedParent3 fills consumed itself. For any other parent the full unconsumed
            // distance is added as if consumed; for example, consumed[1] of 0 and dyUnconsumed of
            // 15 gives 15.
            if (parent instanceof NestedParent3) {
                ((NestedParent3) parent).onNestedScroll((View) this.view, dxConsumed, dyConsumed, dxUnconsumed,
                        dyUnconsumed, type, consumed);
            } else {
                consumed[0] += dxUnconsumed;
                consumed[1] += dyUnconsumed;
                if (parent instanceof NestedParent2) {
                    ((NestedParent2) parent).onNestedScroll((View) this.view, dxConsumed, dyConsumed,
                            dxUnconsumed, dyUnconsumed, type);
                } else if (type == 0) {
                    try {
                        ViewParentHelper.onNestedScroll(parent, (View) this.view, dxConsumed, dyConsumed,
                                dxUnconsumed, dyUnconsumed);
                    } catch (AbstractMethodError e) {
                        Log.e("ViewParentCompat",
                                "ViewParent " + parent + " does not implement interface method onNestedScroll", e);
                    }
                }
            }

            if (offsetInWindow != null) {
                ((View) this.view).getLocationInWindow(offsetInWindow);
                offsetInWindow[0] -= startX;
                offsetInWindow[1] -= startY;
            }
            return true;
        } else if (offsetInWindow != null) {
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
        }
        return false;
    }

    /**
     * Types 0 and 1 each have their own slot. Any other type has none, so dispatch and stop calls
     * for it do nothing.
     */
    public final ViewParent getNestedScrollParent(int type) {
        switch (type) {
            case 0:
                return (ViewParent) nestedParentTouch;
            case 1:
                return (ViewParent) nestedParentNonTouch;
            default:
                return null;
        }
    }

    /**
     * Returns true at once if a parent is already recorded for type, so repeated starts neither
     * search again nor re-notify.
     */
    public final boolean startNestedScroll(int axes, int type) {
        if (getNestedScrollParent(type) != null) {
            return true;
        }
        if (nestedScrollEnabled) {
            View child = ((View) view);
            // Walks up the ancestors. child is the nearest View below the current parent along
            // this path, and that is what onStartNestedScroll and onNestedScrollAccepted receive
            // as the child.
            for (ViewParent parent = ((View) view).getParent(); parent != null; child = (parent instanceof View) ? ((View) parent) : child, parent = parent.getParent()) {

                boolean canHandle;
                if (parent instanceof NestedParent2) {
                    canHandle = ((NestedParent2) parent).onStartNestedScroll(child, (View) view, axes, type);
                } else if (type == 0) {
                    try {
                        canHandle = ViewParentHelper.onStartNestedScroll(parent, child, (View) view, axes);
                    } catch (AbstractMethodError e) {
                        Log.e("ViewParentCompat",
                                "ViewParent " + parent + " does not implement interface method onStartNestedScroll", e);
                        canHandle = false;
                    }
                } else {
                    canHandle = false;
                }

                // The first ancestor that accepts ends the search. It is recorded for types 0 and
                // 1; for any other type it is notified but not stored.
                if (canHandle) {
                    switch (type) {
                        case 0:
                            nestedParentTouch = parent;
                            break;
                        case 1:
                            nestedParentNonTouch = parent;
                            break;
                    }

                    // Acceptance is announced under the same rule as the start query:
                    // NestedParent2 gets the type, other parents are called only for type 0.
                    if (parent instanceof NestedParent2) {
                        ((NestedParent2) parent).onNestedScrollAccepted(child, (View) view, axes, type);
                    } else if (type == 0) {
                        try {
                            ViewParentHelper.onNestedScrollAccepted(parent, child, (View) view, axes);
                        } catch (AbstractMethodError e) {
                            Log.e("ViewParentCompat",
                                    "ViewParent " + parent
                                    + " does not implement interface method onNestedScrollAccepted", e);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Notifies the recorded parent and clears its slot, so a later startNestedScroll searches
     * again. With no recorded parent nothing happens.
     */
    public final void stopNestedScroll(int type) {
        ViewParent parent = getNestedScrollParent(type);
        if (parent != null) {
            if (parent instanceof NestedParent2) {
                ((NestedParent2) parent).onStopNestedScroll((View) view, type);
            } else if (type == 0) {
                try {
                    ViewParentHelper.onStopNestedScroll(parent, (View) view);
                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat",
                            "ViewParent " + parent + " does not implement interface method onStopNestedScroll", e);
                }
            }

            switch (type) {
                case 0:
                    nestedParentTouch = null;
                    break;
                case 1:
                    nestedParentNonTouch = null;
                    break;
            }
        }
    }

    @Override // network.ResponseBase
    public final void onErrorResponse(VolleyError error) {
        // Failure code passed to notifyUpdateEnd: 7 by default, 6 for a ServerError.
        int type = 7;

        // Flag-off Scheduled Future
        WeatherInfoUpdateJobService service = (WeatherInfoUpdateJobService)this.service;
        Future future = service.timeoutFuture;
        if (future != null) {
            future.cancel(true);
            service.isUpdating = true;
            WeatherLog.debug("WeatherInfoUpdateJobService", "mScheduledFuture schedule" + service.timeoutFuture);
        }

        // A null error skips failure reporting and logging, but the update is still ended and the
        // type is still marked false in cityExistsMap.
        if (error != null) {
            if (error instanceof ServerError) {
                WeatherLog.error("WeatherInfoUpdateJobService", "onErrorResponse: ServerError");
                type = 6;
            }
            String errorResult = error.toString();
            service.dataManager.reportFailEvent(errorResult);
            WeatherLog.error("WeatherInfoUpdateJobService", "onErrorResponse:" + errorResult);
        }
        // The service is told the update ended for this city before the map entry under the type
        // string is set to false.
        service.notifyUpdateEnd((String)nestedParentTouch,  (String)nestedParentNonTouch,  nestedScrollEnabled, type);
        service.cityExistsMap.put((String)view, Boolean.FALSE);
    }
}
