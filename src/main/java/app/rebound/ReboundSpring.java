/*
 * Simulates a damped spring that moves a value toward a target, stepped by the caller's frame
 * times. Callers set the target with setEndValue or restart from a position with
 * resetWithPosition, then call advance with each frame's elapsed seconds. advance integrates in
 * fixed 1 ms Runge-Kutta steps, blends in the leftover fraction of a step, snaps the spring to
 * rest inside the thresholds and notifies every listener. Whatever the field names say,
 * currentState.friction holds the position and currentState.tension the velocity.
 */
package app.rebound;

import android.content.Context;

import app.display.util.AppUtils;
import app.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ReboundSpring {
    private static final double SOLVER_TIMESTEP_SEC = 0.001;
    public static int instanceCount = 0;
    /**
     * Upper bound on the time one advance call integrates; it is static, so setMaxDeltaTimeSec on
     * any instance changes it for every spring.
     */
    public static double maxDeltaTime = 0.064;

    /**
     * The target value: setEndValue writes it, and at rest either it becomes the position or the
     * position is snapped to it.
     */
    public double currentPosition;
    public SpringParams springConfig;
    public WeakReference contextRef = null;
    public final SpringParams currentState = new SpringParams();

    /**
     * snapshotState keeps position and velocity from before an advance call's last fixed step, for
     * the interpolation; tempState carries the last step's k4 position and velocity between calls.
     */
    public final SpringParams snapshotState = new SpringParams();
    public final SpringParams tempState = new SpringParams();

    /**
     * True while the spring is settled; advance returns at once when this flag and isAtRest() are
     * both true.
     */
    public boolean atRest = true;
    public double speedThreshold = 0.005;
    public double distanceThreshold = 0.005;
    public final CopyOnWriteArraySet<SpringListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Time not yet consumed by fixed steps, carried over into the next advance call.
     */
    public double accumulatedTime = 0;
    public boolean clampEnabled = true;

    public ReboundSpring() {
        instanceCount++;
        springConfig = SpringParams.DEFAULT;
    }

    /**
     * 移动spring状态时间
     */
    public void advance(double timeDelta) {
        boolean isAtRest = isAtRest();
        if (isAtRest && this.atRest) {
            return;
        }

        double deltaTime = timeDelta;
        // Caps a long frame gap: with the 0.064 default, a 0.2 s stall advances only about 64
        // steps.
        if (timeDelta > maxDeltaTime) {
            deltaTime = maxDeltaTime;
        }
        accumulatedTime += deltaTime;

        // springConfig.tension multiplies the distance to the target and springConfig.friction
        // multiplies the velocity in each acceleration below.
        double c = springConfig.tension;
        double m = springConfig.friction;
        double dxdt = currentState.friction;//  = position
        double d2xdt2 = currentState.tension;// = velocity
        double dxdt2 = tempState.friction;
        double d2xdt2_2= tempState.tension;
        while (accumulatedTime >= SOLVER_TIMESTEP_SEC) {
            accumulatedTime -= SOLVER_TIMESTEP_SEC;
            // Taken when this is the call's final step, before that step runs, so the blend below
            // interpolates between the last two step results.
            if (accumulatedTime < SOLVER_TIMESTEP_SEC) {
                snapshotState.friction = dxdt;
                snapshotState.tension = d2xdt2;
            }

            // RK4 step: kNV are velocities, kNX positions, kNY accelerations
            double target = currentPosition;
            double k1X = target - dxdt2;
            double k1Y = k1X * c - m * d2xdt2;

            double k2V = k1Y * SOLVER_TIMESTEP_SEC * 0.5 + d2xdt2;
            double k2X = d2xdt2 * SOLVER_TIMESTEP_SEC * 0.5 + dxdt;
            double k2Y = (target - k2X) * c - m * k2V;

            double k3V = k2Y * SOLVER_TIMESTEP_SEC * 0.5 + d2xdt2;
            double k3X = k2V * SOLVER_TIMESTEP_SEC * 0.5 + dxdt;
            double k3Y = (target - k3X) * c - m * k3V;

            double k4X = k3V * SOLVER_TIMESTEP_SEC + dxdt;
            double k4V = k3Y * SOLVER_TIMESTEP_SEC + d2xdt2;
            double k4Y = (target - k4X) * c - m * k4V;

            dxdt = ((k2V + k3V) * 2.0 + d2xdt2 + k4V) * 0.16666666666666666 * SOLVER_TIMESTEP_SEC + dxdt;
            d2xdt2 += ((k2Y + k3Y) * 2.0 + k1Y + k4Y) * 0.16666666666666666 * SOLVER_TIMESTEP_SEC;

            dxdt2 = k4X;
            d2xdt2_2 = k4V;
        }

        tempState.friction = dxdt2;
        tempState.tension = d2xdt2_2;

        currentState.friction = dxdt;
        currentState.tension = d2xdt2;

        if (accumulatedTime > 0) {
            // alpha is the leftover fraction of a step; for example, 0.0165 s gives 16 steps and
            // alpha near 0.5, halfway between the snapshot and the newest state.
            double alpha = accumulatedTime / SOLVER_TIMESTEP_SEC;
            currentState.friction = dxdt * alpha + snapshotState.friction * (1 - alpha);
            currentState.tension = d2xdt2 * alpha + snapshotState.tension * (1 - alpha);
        }

        if (isAtRest()) {
            // With clamping on and positive stiffness the position snaps exactly to the target;
            // otherwise the target moves to where the spring stopped.
            if (clampEnabled && c > 0.0) {
                currentState.friction = currentPosition;
            } else {
                currentPosition = currentState.friction;
            }

            this.setVelocity(0);
            isAtRest = true;
        }

        // this.atRest is cleared whenever advance gets past the early return, and set again only
        // if the spring has come to rest, so listeners still see the final update.
        boolean notifyActivate = false;
        if (this.atRest) {
            this.atRest = false;
            notifyActivate = true;
        }

        if (isAtRest) {
            this.atRest = true;
        }
        Iterator<SpringListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            SpringListener listener = iter.next();
            if (notifyActivate) {
                listener.getClass();
            }
            listener.onSpringUpdate(this);
        }
    }

    /**
     * Whether velocity and distance to the end value are within their thresholds.
     */
    public boolean isAtRest() {
        Logger.d("ReboundSpring", "SpeedThreshold =" + (Math.abs(currentState.tension) <= speedThreshold) + " , DistanceThreshold =" + (Math.abs(currentPosition - currentState.friction) <= distanceThreshold));
        Logger.d("ReboundSpring",  "mCurrentState.velocity =" + Math.abs(currentState.tension) + " , mCurrentDistance =" +Math.abs(currentPosition - currentState.friction));
        // Rest needs speed within speedThreshold and, unless stiffness is zero, distance to the
        // target within distanceThreshold; with zero stiffness only the speed counts.
        return Math.abs(currentState.tension) <= speedThreshold
                && (Math.abs(currentPosition - currentState.friction) <= distanceThreshold
                || springConfig.tension == 0);
    }

    /**
     * Remove all listeners
     */
    public void clearListeners() {
        this.listeners.clear();
    }

    /**
     * 重置当前状态
     */
    public void resetState() {
        // Makes the current position the target and zeroes the velocity, so isAtRest() holds right
        // afterwards.
        currentPosition = currentState.friction;
        tempState.friction = currentPosition;
        currentState.tension = 0;
    }

    public void resetWithPosition(final double currentX) {
        currentState.friction = currentX;
        resetState();
        setMaxDeltaTimeSec();
    }

    /**
     * 设定回弹结束值
     */
    public void setEndValue(double endValue) {
        if (this.currentPosition == endValue && this.isAtRest()) {
            return;
        }
        double start = currentState.friction;
        currentPosition = endValue;
        Iterator<SpringListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            SpringListener listener = iter.next();
            listener.getClass();
        }
    }

    public void setSpringConfig(SpringParams springConfig) {
        if (null == springConfig) {
            throw new IllegalArgumentException("springConfig is required");
        }
        this.springConfig = springConfig;
    }

    public void setVelocity(double velocity) {
        if (velocity == currentState.tension) {
            return;
        }
        currentState.tension = velocity;
    }

    /**
     * Sets the shared step cap from the refresh rate of the context held in contextRef. It does
     * nothing without a live context, and rates other than the six listed keep the previous value.
     */
    private void setMaxDeltaTimeSec() {
        Logger.d("ReboundSpring", "setMaxDeltaTimeSec");
        if (null == contextRef) {
            Logger.d("ReboundSpring",  "null == mContextWeakReference");
            return;
        }
        Context context = (Context) contextRef.get();
        if (null == context) {
            Logger.d("ReboundSpring",  "null == context");
            return;
        }
        int refreshValue = AppUtils.getRefreshRate(context);
        switch (refreshValue) {
            case 30:
                maxDeltaTime = 0.125;
                break;
            case 60:
                maxDeltaTime = 0.064;
                break;
            case 72:
                maxDeltaTime = 0.052;
                break;
            case 90:
                maxDeltaTime = 0.041;
                break;
            case 120:
                maxDeltaTime = 0.032;
                break;
            case 144:
                maxDeltaTime = 0.026;
                break;
        }
        Logger.d("ReboundSpring",  "MAX_DELTA_TIME_SEC=" + maxDeltaTime);
    }
}
