/*
 * Turns Android touch events into a map-to-screen transform and into tap, double-tap and
 * long-press callbacks reported in map coordinates. The transform is a uniform scale, a rotation
 * in radians and a screen offset. onTouchEvent runs under a lock and follows one active pointer or
 * an active pair. Each move is applied straight to scale, rotation and offset relative to the
 * previous event, and recent velocities are kept in a small MomentumMemory that becomes pan, zoom
 * and rotation momentum when fingers lift. dampenAndApplyMotion decays that momentum, pulls an
 * off-screen map back toward the centre and advances the eased animations started by the adjust
 * methods; animations move only when it runs. Every change goes through applyTransform, which
 * clamps scale, rebuilds screenMatrix and notifies the listener only when the matrix differs.
 */
package com.valrorio.meridian.maprender;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valrorio.meridian.log.MeridianLogger;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Two coordinate spaces meet here. Screen pixels cover MotionEvent positions, screenRect and
 * centroid; map coordinates cover viewRect, pan targets and listener points. screenMatrix maps map
 * to screen, and getScreenToMapMatrix inverts it.
 */
public class TransformGestureDetector {

    /**
     * Every position callback gets a touch point already passed through the inverse of the current
     * map-to-screen matrix, so both arguments are map coordinates; onTransformChange receives the
     * map-to-screen matrix itself.
     */
    public interface TransformGestureListener {
        public void onDown(float mapX, float mapY);
        public void onTap(float mapX, float mapY);
        public void onTwoFingerTap(float mapX, float mapY);
        public void onDoubleTap(float mapX, float mapY);
        public void onTransformChange(Matrix matrix);
        public void onOneFingerLongPress(float mapX, float mapY);
        public void onTwoFingerLongPress(float mapX, float mapY);
        public void onThreeFingerLongPress(float mapX, float mapY);
    }

    private static final MeridianLogger LOG = MeridianLogger.forTag("TransformGestureDetector").andFeature(MeridianLogger.Feature.MAPS);

    /**
     * Times here are milliseconds compared against MotionEvent event times, linear velocities are
     * screen pixels per second, and rotation values are radians or radians per second. Only the
     * scale limits have public accessors; the other fields are reachable from this package or
     * subclasses.
     */
    public static class TransformGestureOptions {
        protected int zoomToDuration = 900;
        protected float maxScale = 5.0f;
        protected float minScale = 0.5f;
        protected boolean limitZoom = true;
        protected boolean bounceZoom = false;
        protected boolean limitEdges = false;
        protected boolean bounceEdges = true;
        protected float maxVelocity = 3000;
        protected float minVelocity = 10;
        protected boolean allowZoomMomentum = false;
        protected float maxScaleVelocity = 500;
        protected float minScaleVelocity = 5;
        protected boolean allowRotationMomentum = false;
        protected float maxRotationVelocity = (float) Math.PI;
        protected float minRotationVelocity = 0.34906584f;
        /**
         * A one-finger lift counts as a tap only when its duration is strictly between tapTimeMin
         * and tapTimeMax; with the defaults that is 21 to 199 ms.
         */
        protected long tapTimeMin = 20;
        protected long tapTimeMax = 200;
        /**
         * Delay before a posted long-press runnable fires; any cancelling event before then
         * removes it from the handler.
         */
        protected long longPressMin = 1500;
        /**
         * Used twice: as the window in which a new down after a tap marks a double tap, and as the
         * delay before the pending tap is dispatched, so the two windows end together.
         */
        protected long doubleTapDelayMax = 200;
        /**
         * Minimum spacing between two reported double taps; a quicker one is not reported but
         * still restarts this interval.
         */
        protected long doubleTapRepeatDelay = 500;

        /**
         * When enabled, pinch rotation is held back until the summed per-event angle exceeds
         * rotationDelayAngleLimit; if the summed scale change passes rotationDelayScaleLimit
         * first, rotation stays off until one finger of the pair lifts.
         */
        protected boolean useRotationDelay = true;
        protected float rotationDelayAngleLimit = (float) Math.toRadians(10);
        protected float rotationDelayScaleLimit = .1f;

        // Getters and Setters
        public final float getMinScale() {
            return this.minScale;
        }
        public final TransformGestureOptions setMinScale(float minScale) {
            // A zero or negative minimum falls back to 0.5, so clamping to the minimum keeps scale
            // positive. setMaxScale has no such check; if max ends up below min, the
            // Math.max(Math.min(...)) clamps used elsewhere return min.
            this.minScale = (minScale <= 0) ? 0.5f : minScale;
            return this;
        }
        public final float getMaxScale() {
            return this.maxScale;
        }
        public final TransformGestureOptions setMaxScale(float maxScale) {
            this.maxScale = maxScale;
            return this;
        }

        public static TransformGestureOptions OptionsFactory() {
            return new TransformGestureOptions();
        }

        // Movement tolerances above which pending long presses are cancelled
        private float touchSlop = 0.05f;
        private float scaleSlop = 0.005f;
    }

    /**
     * Fixed-size ring buffer of recent velocity samples. The getters average only samples whose
     * event time falls within the last 1000 ms of SystemClock.uptimeMillis, the same clock
     * MotionEvent times use.
     */
    protected static class MomentumMemory {
        public static final class TouchMomentum {
            PointF centerDelta;
            float distanceDelta;
            float angleDelta;
            long eventTime;

            /**
             * Copies the centre velocity into its own PointF, so the sample does not change if the
             * caller later reuses its point.
             */
            public TouchMomentum(PointF centerDelta, float distanceDelta, float angleDelta, TouchMode touchMode, long eventTime) {
                this.centerDelta = new PointF();
                this.centerDelta.set(centerDelta);
                this.distanceDelta = distanceDelta;
                this.angleDelta = angleDelta;
                this.eventTime = eventTime;
            }
        }

        private TouchMomentum[] events;
        private final int capacity;
        private int nextIndex = 0;
        public MomentumMemory(int numEventsToTrack) {
            this.capacity = numEventsToTrack;
            events = new TouchMomentum[numEventsToTrack];
        }

        /**
         * Writes into the next slot and wraps, so once full each new sample replaces the oldest;
         * with the four slots used here the fifth sample lands in slot 0. A capacity of zero fails
         * on the first call.
         */
        public final void rememberEvent(TouchMomentum momentum) {
            events[nextIndex] = momentum;
            nextIndex = (nextIndex + 1) % capacity;
        }

        /**
         * Called after samples are turned into momentum, so the next lift does not average in
         * samples from this one.
         */
        public final void forgetEvents() {
            Arrays.fill(events, null);
            nextIndex = 0;
        }

        /**
         * Averages the centre velocities of recent samples but returns null unless more than three
         * qualify, which with a four-slot buffer means all four. Example: recent x values of -800,
         * -900, -1000 and -1100 give -950; only three recent samples give null.
         */
        public final PointF getTouchVelocity() {
            int count = 0;
            PointF result = new PointF();
            long startTime = SystemClock.uptimeMillis() - 1000;
            for (int i = 0; i < events.length; i++) {
                if (events[i] != null && events[i].eventTime >= startTime && events[i].centerDelta != null) {
                    count++;
                    result.set(result.x + events[i].centerDelta.x, result.y + events[i].centerDelta.y);
                }
            }
            if (count > 0) {
                result.set(result.x / count, result.y / count);
            }

            return (count > 3) ? result : null;
        }

        /**
         * Same averaging for span velocity, but fewer than three recent samples yield 0 rather
         * than a partial average.
         */
        public final float getScaleVelocity() {
            int count = 0;
            float result = 0;
            long startTime = SystemClock.uptimeMillis() - 1000;
            for (int i = 0; i < events.length; i++) {
                if (events[i] != null && events[i].eventTime >= startTime) {
                    count++;
                    result += events[i].distanceDelta;
                }
            }

            if (count > 2) {
                result /= count;
            } else {
                result = 0;
            }

            return result;
        }

        /**
         * Same rule as getScaleVelocity, applied to angle velocity in radians per second.
         */
        public final float getAngleVelocity() {
            int count = 0;
            float result = 0;
            long startTime = SystemClock.uptimeMillis() - 1000;
            for (int i = 0; i < events.length; i++) {
                if (events[i] != null && events[i].eventTime >= startTime) {
                    count++;
                    result += events[i].angleDelta;
                }
            }

            if (count > 2) {
                result /= count;
            } else {
                result = 0;
            }

            return result;
        }
    }

    /**
     * ONE_FINGER drags with a single tracked pointer and MULTI_FINGER pinches with a tracked pair.
     * NONE means no finger is followed, and only then does dampenAndApplyMotion apply pan momentum
     * and pull-back.
     */
    enum TouchMode { NONE, MULTI_FINGER, ONE_FINGER }

    private PointF offset = new PointF();   // Screen point where map point (0, 0) lands
    private float scale = 1;                // Screen pixels per map pixel scale accumulated through all gestures
    private float rotation = 0;             // Radians to rotate the map for accumulated through all gestures
    /**
     * Holds the matrix last built by applyTransform: scale, then rotation, then translation by
     * offset. As a result, offset is where map point (0, 0) lands on screen.
     */
    private Matrix screenMatrix = new Matrix();
    /**
     * screenRect is the view's bounds in screen pixels, and its centre is the pivot for animations
     * and pan targets. viewRect is the map's extent in map coordinates; it is mapped through
     * screenMatrix to find where the map sits on screen.
     */
    private RectF screenRect = new RectF();
    private RectF viewRect = new RectF();

    private TransformGestureOptions options;
    /**
     * A null argument installs defaults, so options is never null after construction; the touch
     * and animation code reads it without checks.
     */
    public void setOptions(TransformGestureOptions options) {
        if (options != null) {
            this.options = options;
        } else {
            this.options = TransformGestureOptions.OptionsFactory();
        }
    }
    public TransformGestureOptions getOptions() {
        return this.options;
    }

    /**
     * Setters copy into this object's own rects and getters fill the caller's rect, so no RectF
     * instance is shared in either direction.
     */
    public final void setViewRect(RectF viewRect) {
        this.viewRect.set(viewRect);
    }
    public final void getViewRect(RectF rect) {
        rect.set(viewRect);
    }
    public final void setScreenRect(RectF screenRect) {
        this.screenRect.set(screenRect);
    }
    public final void getScreenRect(RectF rect) {
        rect.set(this.screenRect);
    }
    public final float getCurrentScale() {
        return scale;
    }
    /**
     * Returns a new point so callers cannot change the live offset.
     */
    public final PointF getCurrentOffset() {
        return new PointF(offset.x, offset.y);
    }
    public final float getCurrentRotation() {
        return rotation;
    }
    /**
     * Not a plain getter: applyTransform clamps scale when limitZoom is on, rewrites screenMatrix
     * and may fire onTransformChange.
     */
    public Matrix getMapToScreenMatrix() {
        return applyTransform();
    }

    // State
    private float savedRotation = 0;
    /**
     * -1 marks that nothing is saved; restoreState treats any value of zero or below as nothing
     * saved.
     */
    private float savedScale = -1;
    private PointF savedCenter = new PointF();
    /**
     * Records the view in terms that survive a new screen size: the rotation, the map point under
     * the screen centre, and the ratio of the map's scaled extent to the screen along the narrower
     * screen axis. Example: a viewRect 1000 wide, scale 0.5 and a 500 px wide portrait screen give
     * savedScale 1.0. Empty rects leave any earlier saved state untouched.
     */
    public void saveState() {
        final RectF viewRect = new RectF();
        final RectF screenRect = new RectF();
        getViewRect(viewRect);
        getScreenRect(screenRect);

        if (screenRect.width() <= 0 || screenRect.height() <= 0 || viewRect.width() <= 0 || viewRect.height() <= 0) {
            return;
        }

        savedRotation = getCurrentRotation();
        if (screenRect.width() <= screenRect.height()) {
            savedScale = (viewRect.width() * getCurrentScale()) / screenRect.width();
        } else {
            savedScale = (viewRect.height() * getCurrentScale()) / screenRect.height();
        }
        float[] screenPoint = new float[2];
        screenPoint[0] = this.screenRect.centerX();
        screenPoint[1] = this.screenRect.centerY();
        getScreenToMapMatrix().mapPoints(screenPoint);
        savedCenter.set(screenPoint[0], screenPoint[1]);
    }

    /**
     * Reapplies the saved state without animation. Rotation and scale go first, then centre,
     * because adjustCenter maps the saved map point through screenMatrix and must see the final
     * rotation and scale. The scale formula inverts saveState's: savedScale 1.0 on an 800 px wide
     * portrait screen with a viewRect 1000 wide gives 0.8, which adjustScale then clamps to the
     * limits.
     */
    public void restoreState() {
        if (savedScale <= 0) {
            return;
        }

        final RectF viewRect = new RectF();
        final RectF screenRect = new RectF();
        getViewRect(viewRect);
        getScreenRect(screenRect);

        if (screenRect.width() <= 0 || screenRect.height() <= 0 || viewRect.width() <= 0 || viewRect.height() <= 0) {
            return;
        }

        adjustRotation(savedRotation, false);

        if (screenRect.width() <= screenRect.height()) {
            adjustScale((screenRect.width() * savedScale) / viewRect.width(), false);
        } else {
            adjustScale((screenRect.height() * savedScale) / viewRect.height(), false);
        }

        adjustCenter(savedCenter, false);

        // Clearing the saved values makes a second restore do nothing; the early return above
        // keeps them for a later attempt when the rects are empty.
        savedScale = -1;
        savedRotation = 0;
        savedCenter.set(0, 0);
    }

    // Animations
    private float zoomTargetScale = 0;
    private float zoomStartScale = 0;
    private long zoomStartTime = 0;
    private long zoomEndTime = 0;

    private PointF panTargetPoint = new PointF();
    private PointF panStartPoint = new PointF();
    private long panStartTime = 0;
    private long panEndTime = 0;

    private float rotateTarget = 0;
    private float rotateStart = 0;
    private long rotateStartTime = 0;
    private long rotateEndTime = 0;

    /**
     * Reads the end times, which animated adjust calls set and the immediate (zero-duration)
     * adjust calls reset to zero.
     */
    public boolean isAnimating() {
        return zoomEndTime != 0 || panEndTime != 0 || rotateEndTime != 0;
    }

    // Gesture calculation helpers
    private TouchMode touchMode = TouchMode.NONE;

    /**
     * Event time at which a tracked pair last lost a finger; a one-finger lift within tapTimeMax
     * of it is treated as the end of a two-finger tap.
     */
    private long lastMultiTouchTime = 0;

    /**
     * centroid is the tracked pointer, or the pair's midpoint, at the last baseline, and every
     * move is measured against it. lastCentroid copies it only for pairs, so after a pair breaks
     * it still holds the last midpoint for two-finger taps and long presses.
     */
    private PointF centroid = new PointF();
    private PointF lastCentroid = new PointF();
    /**
     * Span and angle of the pair at the last baseline. Because setActivePointers re-baselines on
     * every move, each pinch step is a ratio and angle change relative to the previous event, not
     * to the gesture start.
     */
    private float initialSpan = 0;
    private float initialAngle = 0;

    /**
     * Pointer ids, not indices; they are looked up with findPointerIndex on each event because
     * indices shift as fingers come and go. secondaryPointerId is -1 while one finger is tracked.
     */
    private int primaryPointerId = 0;
    private int secondaryPointerId = 0;
    private PointF primaryPoint = new PointF();
    private PointF secondaryPoint = new PointF();


    /**
     * onTouchEvent waits for this lock, but dampenAndApplyMotion only tries it. A step that
     * overlaps touch handling on another thread therefore skips its motion.
     */
    private final Lock lock = new ReentrantLock();
    private MomentumMemory momentum;
    /**
     * momentumX/Y is the pan velocity in screen pixels per second that dampenAndApplyMotion
     * applies while no finger is down; flingX/Y is the separate velocity used to pull an
     * off-screen map back.
     */
    private volatile float momentumX = 0;
    private volatile float momentumY = 0;

    private float flingX = 0;
    private float flingY = 0;
    /**
     * Set when a pull-back stops because the needed direction no longer matches its own; it stays
     * set until a tracked touch clears it, and no pull-back starts meanwhile.
     */
    private boolean edgeBounced = false;

    /**
     * Zoom and rotation velocities left by a pinch; they act only when allowZoomMomentum or
     * allowRotationMomentum is on.
     */
    private volatile float scaleVelocity = 0;
    private volatile float rotationVelocity = 0;

    /**
     * Event time of the last baseline; position changes are divided by the time since it to give
     * velocities, and it seeds the first dampening step.
     */
    private volatile long lastPointerEventTime = 0;

    /**
     * Rotation-delay state for the current pair, cleared whenever one of its fingers lifts.
     */
    private boolean rotationLockedByAngle;
    private boolean rotationLockedByScale;
    private float accumulatedAngle;
    private float accumulatedScaleDelta;

    /**
     * lastTapTime holds the lift time of a tap awaiting dispatch. It is cleared at every
     * one-finger lift before the tap test and again once the tap is dispatched. A down within
     * doubleTapDelayMax of it sets doubleTapPending.
     */
    private long lastTapTime = 0;
    private long lastDoubleTapTime = 0;
    private PointF tapPoint = new PointF();
    private PointF downPoint = new PointF();
    private PointF secondDownPoint = new PointF();
    private PointF midpointPoint = new PointF();
    /**
     * Shared between paths: the pair-lift code stores the fingers' average travel here for the tap
     * test, and the multi-finger long-press runnables overwrite it with their own centroid
     * distance.
     */
    private double pressDistance = 0;
    private volatile boolean tapPending = false;
    private volatile boolean doubleTapPending = false;

    /**
     * Reports a two-finger long press only if the pair's latest midpoint is within 20 screen
     * pixels of the midpoint of the two down points. The point reported is that latest midpoint,
     * converted to map coordinates.
     */
    private Runnable multiLongPressRunnable = new Runnable() {

        @Override
        public void run() {
            pressDistance = Math.sqrt(Math.pow((midpointPoint.x - lastCentroid.x), 2) + Math.pow((midpointPoint.y - lastCentroid.y), 2));
            if (pressDistance < 20) {
                float[] mapPoint = new float[2];
                mapPoint[0] = lastCentroid.x;
                mapPoint[1] = lastCentroid.y;
                getScreenToMapMatrix().mapPoints(mapPoint);
                fireDoubleLongPressOnTiledImageAt(mapPoint[0], mapPoint[1]);
                LOG.d("Firing for multitouch long press");
            }
        }

    };

    /**
     * Same test for three fingers. Here the reference midpoint lies between the first down point
     * and the third finger's down point, since the third finger replaced the second in the tracked
     * pair.
     */
    private Runnable tripleLongPressRunnable = new Runnable() {

        @Override
        public void run() {
            pressDistance = Math.sqrt(Math.pow((midpointPoint.x - lastCentroid.x), 2) + Math.pow((midpointPoint.y - lastCentroid.y), 2));
            if (pressDistance < 20) {
                float[] mapPoint = new float[2];
                mapPoint[0] = lastCentroid.x;
                mapPoint[1] = lastCentroid.y;
                getScreenToMapMatrix().mapPoints(mapPoint);
                fireTripleLongPressOnTiledImageAt(mapPoint[0], mapPoint[1]);
                LOG.d("Firing for multitouch long press");
            }
        }

    };

    /**
     * Map point of the one-finger down. The runnable has no movement test of its own; it relies on
     * being removed when the finger moves past touchSlop in one event, another finger lands, or
     * the finger lifts.
     */
    private PointF singleLongPressPoint = new PointF();
    private Runnable singleLongPressRunnable = new Runnable() {

        @Override
        public void run() {
            LOG.d("Firing for singletouch long press at position (%f, %f)", singleLongPressPoint.x, singleLongPressPoint.y);
            fireSingleLongPressOnTiledImageAt(singleLongPressPoint.x, singleLongPressPoint.y);
        }

    };

    /**
     * Delays tap and long-press decisions; created in the constructor on the calling thread's
     * Looper, so the runnables run on that thread.
     */
    private Handler handler;

    // Core pan, zoom, and rotation calculations
    public boolean onTouchEvent(MotionEvent event, boolean startFling, boolean hasAccessibility) {
        lock.lock();
        try {
            int action = event.getAction();
            // Index of the pointer that went down or up; for ACTION_DOWN, ACTION_UP and moves the
            // masked value is 0.
            int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The count includes the pointer just landing, so case 2 is a second finger
                    // and case 3 a third.
                    switch (event.getPointerCount()) {
                        case 1: {
                            touchMode = TouchMode.ONE_FINGER;
                            // Example: a tap lifted at 1000 ms and this down at 1150 ms with the
                            // 200 ms default give 1000 > 950, so doubleTapPending is true.
                            doubleTapPending = (lastTapTime > 0 && lastTapTime > event.getEventTime() - options.doubleTapDelayMax);

                            downPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));

                            float[] mapPoint = new float[2];
                            mapPoint[0] = downPoint.x;
                            mapPoint[1] = downPoint.y;
                            getScreenToMapMatrix().mapPoints(mapPoint);
                            fireOnDownAt(mapPoint[0], mapPoint[1]);

                            // ONE_FINGER clears only pan momentum; zoom and rotation velocities
                            // from before keep running in dampenAndApplyMotion while the finger is
                            // down.
                            resetMomentum(touchMode);
                            setActivePointers(touchMode, event, event.getPointerId(pointerIndex));

                            singleLongPressPoint.set(mapPoint[0], mapPoint[1]);

                            // On a plain ACTION_DOWN the event time equals the down time, so the
                            // long-press timer is posted in the usual case.
                            if (event.getEventTime() - event.getDownTime() < options.tapTimeMax) {
                                handler.postDelayed(singleLongPressRunnable, options.longPressMin);
                            } else {
                                return true;
                            }
                        }
                        break;
                        case 2: {
                            // A second finger cancels the one-finger long press. trackMomentum
                            // first applies and records the last one-finger movement while
                            // touchMode is still ONE_FINGER; only then does the mode switch and
                            // clear all velocities.
                            handler.removeCallbacks(singleLongPressRunnable);

                            if (startFling) {
                                trackMomentum(event);
                            }

                            touchMode = TouchMode.MULTI_FINGER;
                            resetMomentum(touchMode);
                            // Keeps the first finger as primary and makes the new finger
                            // secondary. Midpoint, span and angle are re-baselined, so the pinch
                            // starts at ratio 1 and angle change 0.
                            setActivePointers(touchMode, event, primaryPointerId, event.getPointerId(pointerIndex));

                            secondDownPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                            midpointPoint.set((downPoint.x + secondDownPoint.x) / 2f, (downPoint.y + secondDownPoint.y) / 2f);

                            // getDownTime is the first finger's down time, so the two-finger
                            // long-press timer starts only when the second finger lands within
                            // tapTimeMax of the first.
                            if (event.getEventTime() - event.getDownTime() < options.tapTimeMax) {
                                handler.postDelayed(multiLongPressRunnable, options.longPressMin);
                            } else {
                                return true;
                            }
                        }
                        break;
                        case 3: {
                            // A third finger cancels the one- and two-finger long presses and
                            // takes over the secondary slot. The second finger is no longer
                            // tracked, and downPoint stays the first finger's down point.
                            handler.removeCallbacks(singleLongPressRunnable);
                            handler.removeCallbacks(multiLongPressRunnable);

                            if (startFling) {
                                trackMomentum(event);
                            }

                            touchMode = TouchMode.MULTI_FINGER;
                            resetMomentum(touchMode);
                            setActivePointers(touchMode, event, primaryPointerId, event.getPointerId(pointerIndex));

                            secondDownPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                            midpointPoint.set((downPoint.x + secondDownPoint.x) / 2f, (downPoint.y + secondDownPoint.y) / 2f);

                            if (event.getEventTime() - event.getDownTime() < options.tapTimeMax) {
                                handler.postDelayed(tripleLongPressRunnable, options.longPressMin);
                            } else {
                                return true;
                            }
                        }
                        break;
                        // Four or more fingers only feed momentum tracking; the tracked pair and
                        // any pending three-finger timer stay as they are.
                        default: {
                            if (startFling) {
                                trackMomentum(event);
                            }
                        }
                        break;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP: {
                    // The branch follows the mode before this lift, not the remaining pointer
                    // count.
                    switch (touchMode) {
                        case ONE_FINGER: {
                            handler.removeCallbacks(singleLongPressRunnable);

                            // Returns before any tap handling if the tracked pointer is absent
                            // from the event; the long-press timer has already been removed.
                            if (event.findPointerIndex(primaryPointerId) < 0) {
                                return true;
                            }

                            // Measured from the gesture's first down, so after a pinch breaks into
                            // one finger the duration covers the whole gesture.
                            long tapDuration = event.getEventTime() - event.getDownTime();

                            // With the defaults the forced duration is 21 ms, just inside the tap
                            // window.
                            if (hasAccessibility && (tapDuration == 0 || event.getDownTime() == 0)) {
                                // Accessibility events have a no down time and are registered as taps
                                tapDuration = options.tapTimeMin + 1;
                            }

                            float upX = event.getX(event.findPointerIndex(primaryPointerId));
                            float upY = event.getY(event.findPointerIndex(primaryPointerId));
                            double tapMovement = Math.sqrt(Math.pow(upX - downPoint.x, 2) + Math.pow(upY - downPoint.y, 2));

                            // Cleared before the test, so a lift that is not a tap cannot pair
                            // with the next down as a double tap.
                            lastTapTime = 0;
                            // Tap test: the duration is inside the window, and either the finger
                            // travelled under 10 screen pixels, or a pair lost a finger less than
                            // tapTimeMax ago with average finger travel under 20 pixels. Example:
                            // two fingers released 40 ms apart, each having moved 3 px, pass
                            // through the second clause whatever the last finger's own travel.
                            if (tapDuration > options.tapTimeMin && tapDuration < options.tapTimeMax && (tapMovement < 10 || (event.getEventTime() - lastMultiTouchTime < options.tapTimeMax && pressDistance < 20))) {
                                lastTapTime = event.getEventTime();
                                // A two-finger tap is reported at the pair's last midpoint rather
                                // than at the last finger's position.
                                if (event.getEventTime() - lastMultiTouchTime < options.tapTimeMax) {
                                    tapPoint.set(lastCentroid);
                                } else {
                                    tapPoint.set(upX, upY);
                                }

                                final long eventTime = event.getEventTime();
                                // Only one dispatch is posted at a time. A tap lifted while one is
                                // pending only overwrites tapPoint and lastTapTime, and the
                                // runnable reports at tapPoint as it stands when it runs.
                                if (!tapPending) {
                                    tapPending = true;
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The map point is computed when the runnable runs, so
                                            // it uses the transform at that moment, not at the
                                            // lift.
                                            float[] mapPoint = new float[2];
                                            mapPoint[0] = tapPoint.x;
                                            mapPoint[1] = tapPoint.y;
                                            getScreenToMapMatrix().mapPoints(mapPoint);
                                            // doubleTapPending was decided at the most recent
                                            // down; eventTime is the lift time captured when this
                                            // runnable was posted.
                                            if (!doubleTapPending) {
                                                if (eventTime - lastMultiTouchTime < options.tapTimeMax) {
                                                    fireTwoFingerSingleTapOnTiledImageAt(mapPoint[0], mapPoint[1]);
                                                } else {
                                                    fireSingleTapOnTiledImageAt(mapPoint[0], mapPoint[1]);
                                                }
                                            } else {
                                                // lastDoubleTapTime is updated even when the double
                                                // tap is not reported, so rapid repeated double taps
                                                // keep pushing the next allowed one later.
                                                if (lastDoubleTapTime + options.doubleTapRepeatDelay < eventTime) {
                                                    fireDoubleTapOnTiledImageAt(mapPoint[0], mapPoint[1]);
                                                }

                                                lastDoubleTapTime = eventTime;
                                            }

                                            lastTapTime = 0;
                                            tapPending = false;
                                        }

                                    }, options.doubleTapDelayMax);
                                }
                            }

                            // With startFling, the recorded samples become pan momentum here and
                            // the buffer is emptied.
                            if (startFling) {
                                updateTouchState(event, true);
                            }

                            touchMode = TouchMode.NONE;
                            // setActivePointers ignores NONE, so the old pointer ids and centroid
                            // remain until the next down.
                            setActivePointers(touchMode, event);
                        } break;
                        case MULTI_FINGER: {
                            // Only a lift of one of the tracked pair changes state; a third or
                            // fourth finger lifting is ignored. A pointer-up event still contains
                            // the lifted pointer, which is why both ids can be looked up here.
                            if (event.findPointerIndex(primaryPointerId) == pointerIndex || event.findPointerIndex(secondaryPointerId) == pointerIndex) {
                                if (event.findPointerIndex(secondaryPointerId) < 0 || event.findPointerIndex(primaryPointerId) < 0) {
                                    return true;
                                }

                                rotationLockedByAngle = false;
                                rotationLockedByScale = false;
                                accumulatedAngle = 0;
                                accumulatedScaleDelta = 0;

                                // Breaking the pair ends any pending two- or three-finger long
                                // press.
                                handler.removeCallbacks(multiLongPressRunnable);
                                handler.removeCallbacks(tripleLongPressRunnable);

                                // Turns pinch samples into pan, zoom and rotation velocities
                                // before the pair is abandoned.
                                if (startFling) {
                                    updateTouchState(event, true);
                                }

                                lastMultiTouchTime = event.getEventTime();

                                float primaryUpX = event.getX(event.findPointerIndex(primaryPointerId));
                                float primaryUpY = event.getY(event.findPointerIndex(primaryPointerId));

                                float secondaryUpX = event.getX(event.findPointerIndex(secondaryPointerId));
                                float secondaryUpY = event.getY(event.findPointerIndex(secondaryPointerId));

                                // Average distance each finger travelled from its own down point;
                                // for example, 4 px and 10 px give 7. The later one-finger lift
                                // compares this with 20 to accept a two-finger tap.
                                pressDistance = (Math.sqrt(Math.pow((primaryUpX - downPoint.x), 2) + Math.pow((primaryUpY - downPoint.y), 2))
                                        + Math.sqrt(Math.pow((secondaryUpX - secondDownPoint.x), 2) + Math.pow((secondaryUpY - secondDownPoint.y), 2)))/2d;

                                touchMode = TouchMode.ONE_FINGER;
                                // Continues as a one-finger drag with whichever tracked finger
                                // stays. Re-baselining on it keeps the next move from jumping by
                                // the distance between the two fingers.
                                setActivePointers(touchMode, event, (event.getPointerId(pointerIndex) == primaryPointerId) ? secondaryPointerId : primaryPointerId);
                            }
                        } break;
                        case NONE:
                        default: {

                        } break;
                    }
                } break;

                // trackMomentum must run before setActivePointers: it measures this event against
                // the old centroid, span and angle, and only then is the baseline moved to this
                // event. In the reverse order every delta would be zero.
                case MotionEvent.ACTION_MOVE:
                {
                    if (startFling) {
                        trackMomentum(event);
                    }
                    setActivePointers(touchMode, event, primaryPointerId, secondaryPointerId);
                } break;

                // Cancel applies the last movement but, unlike a lift, does not turn samples into
                // momentum, and it leaves pan momentum at zero. It ends any pending long press.
                case MotionEvent.ACTION_CANCEL: {
                    handler.removeCallbacks(singleLongPressRunnable);
                    handler.removeCallbacks(multiLongPressRunnable);
                    handler.removeCallbacks(tripleLongPressRunnable);
                    if (startFling) {
                        trackMomentum(event);
                    }
                    touchMode = TouchMode.NONE;
                    setActivePointers(touchMode, event);
                } break;
            }

            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Advances motion by the time since the previous call, in seconds on the uptime clock; the
     * first call after a reset measures from the last pointer baseline. Does nothing while either
     * rect is empty or another thread holds the lock. While a pair is down it only resets timing
     * and pull-back state, since the pinch drives the transform directly.
     */
    public void dampenAndApplyMotion() {
        if (lock.tryLock()) {
            try {
                if (viewRect.isEmpty() || screenRect.isEmpty()) {
                    return;
                }

                if (lastDampenTime == 0) {
                    lastDampenTime = lastPointerEventTime;
                }
                float deltaTime = (SystemClock.uptimeMillis() - lastDampenTime) / 1000f;
                // Speeds fall linearly, not exponentially: each second removes 80% of the relevant
                // maximum. Example: pan momentum of 1200 px/s with the 3000 px/s default loses
                // 2400 px/s per second, so a 0.1 s step leaves 960 px/s and the glide stops after
                // 0.5 s.
                float velocityDampening = 0.80f;

                float velocity;
                float[] screenPoint = new float[2];

                Matrix m;
                if (touchMode == TouchMode.NONE) {
                    m = new Matrix();

                    velocity = (float) Math.sqrt((momentumX * momentumX) + (momentumY * momentumY));
                    // Pull-back, while enabled and not abandoned, checks whether the map on screen
                    // still covers the middle of the screen.
                    if (options.bounceEdges && !edgeBounced) {
                        // Get map bounds on screen
                        m.set(screenMatrix);
                        RectF viewRectOnScreen = new RectF(viewRect);
                        m.mapRect(viewRectOnScreen);

                        // Get the absolute velocity of the fling
                        float flingVelocity = (float) Math.sqrt((flingX * flingX) + (flingY * flingY));

                        // Get the screen rect minus a percent margin
                        float MARGIN_PERCENTAGE = 0.4f;
                        // Insetting 40% from each side leaves the central 20% of each dimension;
                        // on a 1000 by 2000 screen that is a 200 by 400 rect centred on the
                        // screen.
                        float xMargin = screenRect.width() * MARGIN_PERCENTAGE;
                        float yMargin = screenRect.height() * MARGIN_PERCENTAGE;
                        RectF insetRect = new RectF(screenRect);
                        insetRect.inset(xMargin, yMargin);
                        // If the map does not fully cover that central rect, a unit vector from
                        // the screen centre toward the map centre sets the pull direction. offset
                        // later moves against fling, which brings the map centre back toward the
                        // screen centre.
                        if (!viewRectOnScreen.contains(insetRect)) {
                            screenPoint[0] = viewRectOnScreen.centerX() - screenRect.centerX();
                            screenPoint[1] = viewRectOnScreen.centerY() - screenRect.centerY();

                            float length = (float) Math.sqrt((screenPoint[0] * screenPoint[0]) + (screenPoint[1] * screenPoint[1]));
                            screenPoint[0] /= length;
                            screenPoint[1] /= length;

                            // Directions are coded from the dominant axis: 1 for negative y, 2 for
                            // positive x, 3 for positive y, 4 for negative x. The first pull-back
                            // step starts with no fling, so it always proceeds. On later steps, if
                            // the needed direction no longer matches the current fling's,
                            // pull-back is abandoned until a finger is tracked again.
                            boolean movingTowardsCenter = true;
                            if (flingX != 0 || flingY != 0) {
                                int pullDirection = 0;
                                if (Math.abs(screenPoint[0]) > Math.abs(screenPoint[1])) {
                                    pullDirection = screenPoint[0] > 0 ? 2 : 4;
                                } else {
                                    pullDirection = screenPoint[1] > 0 ? 3 : 1;
                                }

                                int flingDirection = 0;
                                if (Math.abs(flingX) > Math.abs(flingY)) {
                                    flingDirection = flingX > 0 ? 2 : 4;
                                } else {
                                    flingDirection = flingY > 0 ? 3 : 1;
                                }

                                movingTowardsCenter = pullDirection == flingDirection;
                            }

                            if (movingTowardsCenter) {
                                // When the centres coincide the length is zero and both components
                                // are NaN; that case is treated as no direction.
                                if (Float.isNaN(screenPoint[0])) {
                                    screenPoint[0] = 0;
                                    screenPoint[1] = 0;
                                }
                                // Pull speed reuses the current pan speed if it is positive and
                                // under a quarter of maxVelocity; otherwise it is exactly a
                                // quarter (750 px/s with defaults). Pan momentum is then dropped
                                // so only the pull moves the map.
                                if (velocity > 0 && velocity < options.maxVelocity / 4) {
                                    flingX = screenPoint[0] * velocity;
                                    flingY = screenPoint[1] * velocity;
                                } else {
                                    flingX = (screenPoint[0] * options.maxVelocity) / 4;
                                    flingY = (screenPoint[1] * options.maxVelocity) / 4;
                                }
                            } else {
                                edgeBounced = true;
                                flingX = flingY = 0;
                            }

                            momentumX = 0;
                            momentumY = 0;
                        } else if (flingVelocity > 0) {
                            if (flingVelocity < options.minVelocity * 4) {
                                momentumX += flingX;
                                momentumY += flingY;

                                flingX = flingY = 0;
                            } else {
                                float newVelocity = Math.max(flingVelocity - (options.maxVelocity * velocityDampening * deltaTime), 0);
                                float ratio = newVelocity / flingVelocity;

                                flingX *= ratio;
                                flingY *= ratio;
                            }
                        }
                    } else {
                        flingX = flingY = 0;
                    }

                    // Clamps pan speed into [minVelocity, maxVelocity] while keeping its
                    // direction: 4000 px/s becomes 3000, and anything below 10 px/s stops.
                    if (momentumX != 0 || momentumY != 0) {
                        float vX = momentumX;
                        float vY = momentumY;
                        velocity = (float) Math.sqrt((vX * vX) + (vY * vY));
                        if (velocity > options.maxVelocity) {
                            momentumX *= options.maxVelocity / velocity;
                            momentumY *= options.maxVelocity / velocity;
                            velocity = options.maxVelocity;
                        } else if (velocity < options.minVelocity) {
                            momentumX = momentumY = 0;
                            velocity = 0;
                        }

                        if (velocity > 0) {
                            float newVelocity = Math.max(velocity - (options.maxVelocity * velocityDampening * deltaTime), 0);
                            float ratio = newVelocity / velocity;
                            momentumX *= ratio;
                            momentumY *= ratio;
                        }
                    }
                    // offset moves against the stored velocity, whose sign is opposite to finger
                    // travel, so the map keeps gliding the way the finger went.
                    offset.x -= (momentumX * deltaTime) + (flingX * deltaTime);
                    offset.y -= (momentumY * deltaTime) + (flingY * deltaTime);
                } else if (touchMode == TouchMode.MULTI_FINGER) {
                    lastDampenTime = 0;
                    edgeBounced = false;
                    return;
                }

                // Zoom and rotation momentum pivot on the last tracked finger position or pair
                // midpoint.
                float centerX = centroid.x;
                float centerY = centroid.y;
                float zoomScale = 1f;
                float rotationStep = 0;
                if (touchMode == TouchMode.ONE_FINGER) {
                    edgeBounced = false;
                }
                // Zoom momentum uses half the configured limits and turns scaleVelocity into a
                // per-step factor of (v·dt + 200) / 200. Example: 100 with a 0.1 s step gives
                // 1.05.
                if (options.allowZoomMomentum) {
                    if (scaleVelocity != 0) {
                        float maxScaleVelocity = options.maxScaleVelocity / 2;
                        float minScaleVelocity = options.minScaleVelocity / 2;

                        if (Math.abs(scaleVelocity) > maxScaleVelocity) {
                            scaleVelocity = (scaleVelocity > 0) ? maxScaleVelocity : -maxScaleVelocity;
                        } else if (Math.abs(scaleVelocity) < minScaleVelocity) {
                            scaleVelocity = 0;
                        }

                        if (Math.abs(scaleVelocity) > 0) {
                            float absVelocity = Math.abs(scaleVelocity);
                            float newVelocity = Math.max(absVelocity - (maxScaleVelocity * velocityDampening * deltaTime), 0);
                            float ratio = newVelocity / absVelocity;
                            scaleVelocity *= ratio;
                        }
                        zoomScale = Math.abs(((scaleVelocity * deltaTime) + 200) / 200);
                    }
                    // If scale is out of range, a fixed speed of 600 toward the range replaces any
                    // other zoom velocity; with a 0.05 s step that gives a factor of 1.15 up or
                    // 0.85 down.
                    if (options.bounceZoom) {
                        if (scale < options.minScale || scale > options.maxScale) {
                            if (Math.abs(scaleVelocity) > 0) {
                                scaleVelocity = (scale < options.minScale) ? 300 * 200 / 100 : -300 * 200 / 100;
                            } else {
                                scaleVelocity = (scale < options.minScale) ? 300 * 200 / 100 : -300 * 200 / 100;
                            }

                            zoomScale = Math.abs(((scaleVelocity * deltaTime) + 200) / 200);
                        }
                    }
                }

                // Rotation momentum in radians per second is clamped to [minRotationVelocity,
                // maxRotationVelocity], decayed the same linear way, and applied as dt times
                // velocity.
                if (options.allowRotationMomentum && rotationVelocity != 0) {
                    if (Math.abs(rotationVelocity) > options.maxRotationVelocity) {
                        rotationVelocity = (rotationVelocity > 0) ? options.maxRotationVelocity : -options.maxRotationVelocity;
                    } else if (Math.abs(rotationVelocity) < options.minRotationVelocity) {
                        rotationVelocity = 0;
                    }

                    if (Math.abs(rotationVelocity) > 0) {
                        float absVelocity = Math.abs(rotationVelocity);
                        float newVelocity = Math.max(absVelocity - (options.maxRotationVelocity * velocityDampening * deltaTime), 0);
                        float ratio = newVelocity / absVelocity;
                        rotationVelocity *= ratio;
                    }
                    rotationStep = deltaTime * rotationVelocity;
                }

                // Shrinks the step so the scale lands exactly on the limit: scale 4.9 with a 1.05
                // factor would give 5.145, so the factor becomes 5 / 4.9.
                if (options.limitZoom) {
                    if (scale * zoomScale > options.maxScale) {
                        zoomScale = options.maxScale / scale;
                    } else if (scale * zoomScale < options.minScale) {
                        zoomScale = options.minScale / scale;
                    }
                }

                // The full transform is scale, rotate, then translate by offset. So scaling and
                // rotating the whole map about a screen point only changes scale, rotation and
                // offset, and the new offset is the old one mapped through the same pivot
                // transform.
                m = new Matrix();
                m.setScale(zoomScale, zoomScale, centerX, centerY);
                m.postRotate((float) ((rotationStep * 180f) / Math.PI), centerX, centerY);
                screenPoint[0] = offset.x;
                screenPoint[1] = offset.y;
                m.mapPoints(screenPoint);

                scale *= zoomScale;
                this.rotation += rotationStep;
                offset.x = screenPoint[0];
                offset.y = screenPoint[1];

                lastDampenTime = SystemClock.uptimeMillis();

                // Rebuilds screenMatrix so the pan animation below maps its target with this
                // step's momentum already included.
                applyTransform();

                // Animations run on wall-clock time, matching the times recorded by the adjust
                // methods.
                long currentTime = System.currentTimeMillis();

                float zoomToScaleDrift = 1.0f;
                // Past the end time the drift lands exactly on the target and stops the animation.
                // Before it, the eased value is divided by the current scale, so scale ends the
                // step at the eased value whatever momentum did. At exactly the end time neither
                // branch runs, and the next call finishes it.
                if (zoomStartTime != 0 && currentTime > zoomEndTime) {
                    zoomToScaleDrift = (zoomTargetScale / scale);

                    zoomStartTime = 0;
                } else if (zoomStartTime != 0 && currentTime < zoomEndTime) {
                    float zoomNewDrift = easeOutQuad(currentTime - zoomStartTime, zoomStartScale, (zoomTargetScale - zoomStartScale), zoomEndTime - zoomStartTime);

                    zoomToScaleDrift = (zoomNewDrift / scale);
                }

                float rotationToAngleDrift = 0.0f;
                // Rotation follows the same pattern, as an additive difference in radians.
                if (rotateStartTime != 0 && currentTime > rotateEndTime) {
                    rotationToAngleDrift = rotateTarget - this.rotation;
                    rotateStartTime = 0;
                } else if (rotateStartTime != 0 && currentTime < rotateEndTime) {
                    float rotateToDrift = easeOutQuad(currentTime - rotateStartTime, rotateStart, (rotateTarget - rotateStart), rotateEndTime - rotateStartTime);

                    rotationToAngleDrift = rotateToDrift - this.rotation;
                }

                // Pan shifts offset so a map point lands on the screen centre: the target once the
                // end time has passed, otherwise an eased point between start and target in map
                // coordinates.
                if (panStartTime != 0 && currentTime > panEndTime) {
                    screenPoint[0] = panTargetPoint.x;
                    screenPoint[1] = panTargetPoint.y;
                    screenMatrix.mapPoints(screenPoint);

                    offset.x += -screenPoint[0] + screenRect.centerX();
                    offset.y += -screenPoint[1] + screenRect.centerY();

                    panStartTime = 0;
                } else if (panStartTime != 0 && currentTime < panEndTime) {
                    float panToX = easeOutQuad(currentTime - panStartTime, panStartPoint.x, (panTargetPoint.x - panStartPoint.x), panEndTime - panStartTime);
                    float panToY = easeOutQuad(currentTime - panStartTime, panStartPoint.y, (panTargetPoint.y - panStartPoint.y), panEndTime - panStartTime);

                    screenPoint[0] = panToX;
                    screenPoint[1] = panToY;
                    screenMatrix.mapPoints(screenPoint);

                    offset.x += -screenPoint[0] + screenRect.centerX();
                    offset.y += -screenPoint[1] + screenRect.centerY();
                }

                // Rotate about the center of the screen for zoom animations
                centerX = screenRect.centerX();
                centerY = screenRect.centerY();

                // Pivoting on the screen centre after the pan keeps the point just placed there
                // fixed while the zoom and rotation drifts apply.
                m.setScale(zoomToScaleDrift, zoomToScaleDrift, centerX, centerY);
                m.postRotate((float) ((rotationToAngleDrift * 180f) / Math.PI), centerX, centerY);
                screenPoint[0] = offset.x;
                screenPoint[1] = offset.y;
                m.mapPoints(screenPoint);

                scale *= zoomToScaleDrift;
                this.rotation += rotationToAngleDrift;

                offset.x = screenPoint[0];
                offset.y = screenPoint[1];

                applyTransform();

            } finally {
                lock.unlock();
            }
        }
    }

    public TransformGestureDetector(TransformGestureListener listener) {
        this(listener, null);
    }

    /**
     * new Handler() binds to the constructing thread's Looper and fails on a thread without one.
     * The four-slot momentum buffer means a pan fling needs four samples within the last second.
     */
    public TransformGestureDetector(TransformGestureListener listener, TransformGestureOptions options) {
        this.setOptions(options);
        this.listener = listener;
        this.handler = new Handler();

        this.momentum = new MomentumMemory(4);
    }

    /**
     * Each fire method reads the listener once into a local and does nothing when none is set.
     */
    protected final void fireDoubleTapOnTiledImageAt(float x, float y) {
        final TransformGestureListener l = listener;
        if (l != null) {
            l.onDoubleTap(x, y);
        }
    }

    protected final void fireSingleLongPressOnTiledImageAt(float x, float y) {
        final TransformGestureListener l = listener;
        if (l != null) {
            l.onOneFingerLongPress(x, y);
        }
    }

    protected final void fireDoubleLongPressOnTiledImageAt(float x, float y) {
        final TransformGestureListener l = listener;
        if (l != null) {
            l.onTwoFingerLongPress(x, y);
        }
    }

    protected final void fireTripleLongPressOnTiledImageAt(float x, float y) {
        final TransformGestureListener l = listener;
        if (l != null) {
            l.onThreeFingerLongPress(x, y);
        }
    }

    protected final void fireSingleTapOnTiledImageAt(float x, float y) {
        final TransformGestureListener l = listener;
        if (l != null) {
            l.onTap(x, y);
        }
    }

    protected final void fireTwoFingerSingleTapOnTiledImageAt(float x, float y) {
        final TransformGestureListener l = listener;
        if (l != null) {
            l.onTwoFingerTap(x, y);
        }
    }

    protected final void fireOnDownAt(float x, float y) {
        final TransformGestureListener l = listener;
        if (l != null) {
            l.onDown(x, y);
        }
    }

    /**
     * Last matrix reported. Equal matrices are dropped, so onTransformChange fires only on a real
     * change even though applyTransform runs on every touch event and step. The listener gets the
     * object applyTransform just created and returned.
     */
    private Matrix lastMatrix = new Matrix();
    protected final void fireMatrixChanged(Matrix m) {
        if (lastMatrix.equals(m)) {
            return;
        }
        lastMatrix.set(m);

        final TransformGestureListener l = listener;
        if (l != null) {
            l.onTransformChange(m);
        }
    }

    // Member data
    private TransformGestureListener listener;

    // Helpers
    /*
     * return a transformation matrix which we will pass to the drawing views so
     * they can scale the image.
     */
    private Matrix applyTransform() {
        // With limitZoom the stored scale itself is clamped here, not just the matrix. The matrix
        // scales, then rotates by the radians converted to degrees as Matrix expects, then
        // translates by offset.
        if (options.limitZoom) {
            this.scale = Math.max(Math.min(this.scale, options.maxScale), options.minScale);
        }

        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postRotate((float) ((rotation * 180f) / Math.PI));
        m.postTranslate(offset.x, offset.y);

        // screenMatrix must stay in step with scale, rotation and offset, because pan targets and
        // every screen-to-map conversion read it. Code that changes those fields calls
        // applyTransform before relying on it.
        screenMatrix.set(m);
        fireMatrixChanged(m);

        return m;
    }

    /**
     * 0 means the next dampening step measures from the last pointer event instead of from the
     * previous step.
     */
    private long lastDampenTime = 0;
    public void adjustScale(float scale) {
        adjustScale(scale, true);
    }

    public void adjustScale(float scale, boolean animate) {
        adjustScale(scale, (animate) ? options.zoomToDuration : 0);
    }

    /**
     * Clamps the target and ignores a request for the current scale, which also leaves a running
     * zoom animation as it is. With durationMs of zero or less it sets scale at once and cancels
     * any zoom animation. Otherwise it only records the animation, and scale does not change until
     * dampenAndApplyMotion runs.
     */
    public void adjustScale(float target, int durationMs) {
        target = Math.max(Math.min(target, options.maxScale), options.minScale);
        float initial = this.scale;

        if (initial == target) {
            return;
        }

        if (durationMs <= 0) {
            zoomStartTime = 0;
            zoomEndTime = 0;
            zoomStartScale = 0;
            zoomTargetScale = 0;
            this.scale = target;

            applyTransform();
            return;
        }

        zoomStartScale = initial;
        zoomTargetScale = target;
        zoomStartTime = System.currentTimeMillis();
        zoomEndTime = zoomStartTime + durationMs;
    }

    public void adjustCenter(PointF center) {
        adjustCenter(center, true);
    }

    public void adjustCenter(PointF center, boolean animate) {
        adjustCenter(center, (animate) ? options.zoomToDuration : 0);
    }

    /**
     * A null target is ignored. The immediate form stops all momentum and any pan animation, then
     * shifts offset so the target map point sits on the screen centre: if it maps to (300, 400)
     * and the centre is (500, 500), offset gains (200, 100). The animated form starts from the map
     * point now under the screen centre.
     */
    public void adjustCenter(PointF target, int durationMs) {
        if (target == null) {
            return;
        }

        if (durationMs <= 0) {
            resetMomentum(TouchMode.NONE);

            panTargetPoint.x = panTargetPoint.y = 0;
            panStartPoint.x = panStartPoint.y = 0;

            panStartTime = 0;
            panEndTime = 0;

            float[] mapPoint = new float[2];
            mapPoint[0] = target.x;
            mapPoint[1] = target.y;
            screenMatrix.mapPoints(mapPoint);

            offset.x += -mapPoint[0] + screenRect.centerX();
            offset.y += -mapPoint[1] + screenRect.centerY();

            applyTransform();
            return;
        }

        float[] mapPoint = new float[2];
        mapPoint[0] = screenRect.centerX();
        mapPoint[1] = screenRect.centerY();
        getScreenToMapMatrix().mapPoints(mapPoint);
        panTargetPoint.x = target.x;
        panTargetPoint.y = target.y;
        panStartPoint.x = mapPoint[0];
        panStartPoint.y = mapPoint[1];
        panStartTime = System.currentTimeMillis();
        panEndTime = panStartTime + durationMs;
    }

    public void adjustRotation(float target) {
        adjustRotation(target, true);
    }

    public void adjustRotation(float target, boolean animate) {
        adjustRotation(target, (animate) ? options.zoomToDuration : 0);
    }

    /**
     * Both angles are first brought into [0, 2π). Java's % keeps the sign, so negatives get 2π
     * added; for example, a target of -π/2 becomes 3π/2. The stored rotation is rewritten this way
     * even if the call then returns.
     */
    public void adjustRotation(float target, int durationMs) {
        if (Math.abs(rotation) > 2 * Math.PI) {
            this.rotation = (float) (rotation % (2 * Math.PI));
        }
        if (this.rotation < 0) this.rotation = (float) (rotation + (2 * Math.PI));
        if (Math.abs(target) > 2 * Math.PI) target = (float) (target % (2 * Math.PI));
        if (target < 0) target = (float) (target + (2 * Math.PI));

        float initial = rotation;
        if (target == initial) {
            return;
        }

        if (target == rotation) {
            return;
        }

        if (durationMs <= 0) {
            rotateStartTime = 0;
            rotateEndTime = 0;
            rotateStart = 0;
            rotateTarget = 0;
            this.rotation = target;

            applyTransform();
            return;
        }

        // rotateStart keeps the normalised value; only the target is shifted. Example: from 0.2
        // toward 6.0 the gap of 5.8 exceeds π, so the target becomes 6.0 − 2π ≈ −0.28 and the
        // animation turns about −0.48 rad.
        rotateStart = rotation;
        // Take the shorter way around
        if (Math.abs(rotation - target) > Math.PI) {
            target += ((target > rotation) ? -2 : 2) * Math.PI;
        }
        rotateTarget = target;
        rotateStartTime = System.currentTimeMillis();
        rotateEndTime = rotateStartTime + durationMs;
    }

    /**
     * Built fresh from screenMatrix on each call, so it reflects the last applyTransform, not
     * later field changes that have not been applied.
     */
    private Matrix getScreenToMapMatrix() {
        Matrix m = new Matrix();
        screenMatrix.invert(m);

        return m;
    }

    /**
     * t is elapsed time, b the start value, c the total change and d the duration. Returns b +
     * c·p·(2 − p) with p = t/d, which moves fast at first and flattens at the end. Example: from 1
     * to 3 over 900 ms, at 450 ms p is 0.5 and the result is 2.5.
     */
    private float easeOutQuad(long t, float b, float c, long d) {
        float progress = (float) t / d;
        return -c * progress * (progress - 2) + b;
    }

    /**
     * Re-baselines the tracked pointers on the given event. For a pair, the ids are stored even if
     * one is missing, but positions, midpoint, span, angle and time change only when both are
     * present. For one finger, nothing changes unless the pointer is present. NONE leaves
     * everything as it was.
     */
    private void setActivePointers(TouchMode tm, MotionEvent me, int... pointerIds) {
        switch (tm) {
            case MULTI_FINGER: {
                primaryPointerId = pointerIds[0];
                secondaryPointerId = pointerIds[1];

                int primIndex = me.findPointerIndex(primaryPointerId);
                int secIndex = me.findPointerIndex(secondaryPointerId);
                if (primIndex < 0 || secIndex < 0) {
                    break;
                }

                primaryPoint.set(me.getX(primIndex), me.getY(primIndex));
                secondaryPoint.set(me.getX(secIndex), me.getY(secIndex));

                centroid.set((secondaryPoint.x + primaryPoint.x)/2, (secondaryPoint.y + primaryPoint.y)/2);
                lastCentroid.set(centroid);
                initialSpan = (float) Math.sqrt(Math.pow((secondaryPoint.x - primaryPoint.x), 2) + Math.pow((secondaryPoint.y - primaryPoint.y), 2));
                initialAngle = (float) Math.atan2((secondaryPoint.y - primaryPoint.y), secondaryPoint.x - primaryPoint.x);
                lastPointerEventTime = me.getEventTime();
            } break;

            case ONE_FINGER: {
                int index = me.findPointerIndex(pointerIds[0]);
                if (index < 0) {
                    break;
                }

                primaryPointerId = pointerIds[0];
                primaryPoint.set(me.getX(index), me.getY(index));
                centroid.set(primaryPoint);
                lastPointerEventTime = me.getEventTime();
                // -1 is never a pointer id, so findPointerIndex returns -1 for it and
                // updateTouchState takes its one-finger branch.
                secondaryPointerId = -1;
            } break;

            case NONE:
            default: {

            } break;
        }
    }

    // Momentum calculations--------------------------------------------------------------------------------------------
    private void resetMomentum(TouchMode tm) {
        // NONE and MULTI_FINGER fall through, clearing zoom, rotation and pull-back velocity as
        // well; every mode clears pan momentum.
        switch (tm) {
            case NONE:
            case MULTI_FINGER: {
                rotationVelocity = 0;
                scaleVelocity = 0;
                flingX = 0;
                flingY = 0;
            }
            case ONE_FINGER:
            default: {

            }
        }
        momentumX = 0;
        momentumY = 0;

    }
    /**
     * Applies a live move (calcMomentum false) and records its velocity sample; lifts call
     * updateTouchState with true instead to turn samples into momentum.
     */
    private void trackMomentum(MotionEvent me) {
        updateTouchState(me, false);
    }

    private void updateTouchState(MotionEvent me, boolean calcMomentum) {
        /*
         * Calculate velocity based on change in position This will include the
         * calculation of the multi-finger momentum.
         */
        float deltaTime = 0; // Time elapsed since the last recorded pointer event
        // With no baseline, or an event at the same time, deltaTime stays 0 and no sample is
        // recorded, which avoids dividing by zero.
        if (lastPointerEventTime > 0) {
            deltaTime = (me.getEventTime() - lastPointerEventTime) / 1000f;
        }

        if (deltaTime > 0) {

            final int firstPointerIndex = me.findPointerIndex(primaryPointerId);
            final int secondPointerIndex = me.findPointerIndex(secondaryPointerId);
            if (firstPointerIndex != -1 && secondPointerIndex != -1) {

                PointF firstPoint = new PointF(me.getX(firstPointerIndex), me.getY(firstPointerIndex));
                PointF secondPoint = new PointF(me.getX(secondPointerIndex), me.getY(secondPointerIndex));

                PointF eventCenter = new PointF((secondPoint.x + firstPoint.x) / 2f, (secondPoint.y + firstPoint.y) / 2f);
                PointF velocity = new PointF();
                // Velocity is the previous centre minus the new centre, so its sign is opposite to
                // finger travel: moving 12 px right in 16 ms gives -750 px/s. dampenAndApplyMotion
                // subtracts it from offset, which restores the finger's direction.
                velocity.set((centroid.x - eventCenter.x) / deltaTime, (centroid.y - eventCenter.y) / deltaTime);

                float currentSpan = (float) Math.sqrt(Math.pow((secondPoint.x - firstPoint.x), 2) + Math.pow((secondPoint.y - firstPoint.y), 2));
                // Span and angle velocities compare with the last baseline, that is the previous
                // event, in pixels and radians per second.
                float spanDelta = (currentSpan - initialSpan) / deltaTime;

                float currentAngle = (float) Math.atan2((secondPoint.y - firstPoint.y), (secondPoint.x - firstPoint.x));
                float angleVelocity = (currentAngle - initialAngle) / deltaTime;

                momentum.rememberEvent(new MomentumMemory.TouchMomentum(velocity, spanDelta, angleVelocity, touchMode, me.getEventTime()));
            } else if (firstPointerIndex != -1) {
                PointF eventPoint = new PointF(me.getX(firstPointerIndex), me.getY(firstPointerIndex));
                PointF velocity = new PointF();
                velocity.set((centroid.x - eventPoint.x) / deltaTime, (centroid.y - eventPoint.y) / deltaTime);

                momentum.rememberEvent(new MomentumMemory.TouchMomentum(velocity, 0, 0, touchMode, me.getEventTime()));
            }
        }

        float x, y;
        switch (touchMode) {
            case ONE_FINGER: {
                if (me.findPointerIndex(primaryPointerId) < 0) {
                    return;
                }

                x = me.getX(me.findPointerIndex(primaryPointerId));
                y = me.getY(me.findPointerIndex(primaryPointerId));
                primaryPoint.set(x, y);
                // Live drag: offset moves by exactly the finger's movement since the last event.
                if (!calcMomentum) {
                    momentumX = 0;
                    momentumY = 0;
                    float dX = primaryPoint.x - centroid.x;
                    float dY = primaryPoint.y - centroid.y;
                    offset.x += dX;
                    offset.y += dY;

                    if (Math.abs(dX) > options.touchSlop || Math.abs(dY) > options.touchSlop) {
                        handler.removeCallbacks(singleLongPressRunnable);
                    }
                } else {
                    // On lift, the averaged velocity is added to momentum if the buffer holds
                    // enough recent samples.
                    PointF velocity = momentum.getTouchVelocity();
                    if (velocity != null) {
                        momentumX += velocity.x;
                        momentumY += velocity.y;
                    }

                    momentum.forgetEvents();
                }
            }
            break;

            case MULTI_FINGER: {
                int firstPointerIndex = me.findPointerIndex(primaryPointerId);
                int secondPointerIndex = me.findPointerIndex(secondaryPointerId);
                if (firstPointerIndex < 0 || secondPointerIndex < 0) {
                    return;
                }

                x = me.getX(firstPointerIndex);
                y = me.getY(firstPointerIndex);
                primaryPoint.set(x, y);

                x = me.getX(secondPointerIndex);
                y = me.getY(secondPointerIndex);

                secondaryPoint.set(x, y);

                // On lift, adds the averaged pan, span and angle velocities. The span velocity in
                // pixels per second becomes scaleVelocity, later used in the (v·dt + 200) / 200
                // factor.
                if (calcMomentum) {
                    PointF velocity = momentum.getTouchVelocity();
                    if (velocity != null) {
                        momentumX += velocity.x;
                        momentumY += velocity.y;
                    }

                    scaleVelocity += momentum.getScaleVelocity();
                    rotationVelocity += momentum.getAngleVelocity();

                    momentum.forgetEvents();
                } else {
                    momentumX = 0;
                    momentumY = 0;
                    rotationVelocity = 0;
                    scaleVelocity = 0;

                    float eventCenterX = (secondaryPoint.x + primaryPoint.x) / 2f;
                    float eventCenterY = (secondaryPoint.y + primaryPoint.y) / 2f;
                    float dX = eventCenterX - centroid.x;
                    float dY = eventCenterY - centroid.y;

                    float currentSpan = (float) Math.sqrt(Math.pow((secondaryPoint.x - primaryPoint.x), 2)
                            + Math.pow((secondaryPoint.y - primaryPoint.y), 2));
                    // Ratio of the current span to the previous event's span; for example, 200 px
                    // growing to 210 px gives 1.05.
                    float spanRatio = currentSpan / initialSpan;

                    if (Math.abs(spanRatio - 1) > options.scaleSlop) {
                        handler.removeCallbacks(multiLongPressRunnable);
                        handler.removeCallbacks(tripleLongPressRunnable);
                    }

                    if (options.useRotationDelay && !rotationLockedByAngle) {
                        // Summed so that equal stretch and shrink cancel: a ratio of 1.05 adds
                        // 0.05, and the ratio 200/210 subtracts 0.05.
                        accumulatedScaleDelta += (spanRatio < 1) ? -((1f / spanRatio) - 1) : (spanRatio - 1);
                        if (Math.abs(accumulatedScaleDelta) > options.rotationDelayScaleLimit) {
                            rotationLockedByScale = true;
                        }
                    }

                    float currentAngle = (float) Math.atan2((secondaryPoint.y - primaryPoint.y),
                            (secondaryPoint.x - primaryPoint.x));
                    // Angle change since the previous event, in radians.
                    float angleOffset = (currentAngle - initialAngle);

                    if (options.useRotationDelay && !rotationLockedByScale) {
                        accumulatedAngle += angleOffset;
                        if (Math.abs(accumulatedAngle) > options.rotationDelayAngleLimit) {
                            rotationLockedByAngle = true;
                        }
                    }

                    // Scales and rotates about the current midpoint, then shifts by how far the
                    // midpoint moved. As in dampenAndApplyMotion, only offset is mapped through
                    // this matrix; scale and rotation are updated directly below.
                    Matrix m = new Matrix();
                    if (options.limitZoom) {
                        if (spanRatio * scale > options.maxScale) {
                            spanRatio = options.maxScale / scale;
                        } else if (spanRatio * scale < options.minScale) {
                            spanRatio = options.minScale / scale;
                        }
                    }
                    m.setScale(spanRatio, spanRatio, eventCenterX, eventCenterY);
                    // Rotation is applied when the delay is off or the angle has unlocked it; the
                    // same test guards the rotation update below, so the matrix and the stored
                    // angle agree.
                    if (!options.useRotationDelay || (options.useRotationDelay && rotationLockedByAngle)) {
                        m.postRotate((float) ((angleOffset * 180f) / Math.PI), eventCenterX, eventCenterY);
                    }
                    m.postTranslate(dX, dY);
                    float[] screenPoint = new float[2];
                    screenPoint[0] = offset.x;
                    screenPoint[1] = offset.y;
                    m.mapPoints(screenPoint);

                    scale *= spanRatio;
                    if (!options.useRotationDelay || (options.useRotationDelay && rotationLockedByAngle)) {
                        rotation += angleOffset;
                    }
                    offset.x = screenPoint[0];
                    offset.y = screenPoint[1];
                }
            } break;
            case NONE:
            default: {

            } break;
        }

        // Runs on every call, even when no mode matched; fireMatrixChanged filters out unchanged
        // results.
        applyTransform();
    }
}
