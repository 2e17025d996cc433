/*
 * Renders the map for a GLSurfaceView through the package-private statics of MapJNILib. It owns the
 * TransformGestureDetector that turns touches into the map transform, hands that transform to the
 * native side, keeps the committed markers by id so hit tests can be answered with Marker objects,
 * and reports loading, taps, long presses and frame collisions to a GLMapViewListener.
 */
package com.valrorio.meridian.maprender;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.Transaction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLMapRenderer implements GLSurfaceView.Renderer, TransformGestureDetector.TransformGestureListener {

    private final GLMapViewListener listener;
    private final TransformGestureDetector gestureDetector;
    private final RenderResult renderResult = new RenderResult();
    /**
     * Markers the renderer currently holds, by the id hitTest answers with.
     */
    private final Map<Long, Marker> markers = new ConcurrentHashMap<>();
    private String mapData;
    private volatile boolean paused;

    public GLMapRenderer(GLMapViewListener listener) {
        this.listener = listener;
        this.gestureDetector = new TransformGestureDetector(this);
    }

    public TransformGestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public boolean onTouchEvent(MotionEvent event, boolean hasAccessibility) {
        return gestureDetector.onTouchEvent(event, true, hasAccessibility);
    }

    public void setMaxScale(float maxScale) {
        if (maxScale > 0) {
            gestureDetector.getOptions().setMaxScale(maxScale);
        }
    }

    public void setMinScale(float minScale) {
        gestureDetector.getOptions().setMinScale(minScale);
    }

    public float getScale() {
        return gestureDetector.getCurrentScale();
    }

    /**
     * Hands the SVG to the renderer. On success the gesture detector's view rect becomes the map
     * rect read back from the renderer, the renderer gets the current transform, and the listener
     * hears onMapFinishedLoading; otherwise onMapParsingError.
     */
    public synchronized void setMap(String svgData) {
        this.mapData = svgData;
        if (svgData != null && MapJNILib.onMapChanged(svgData)) {
            gestureDetector.setViewRect(getMapRect());
            onTransformChange(gestureDetector.getMapToScreenMatrix());
            listener.onMapFinishedLoading();
        } else {
            listener.onMapParsingError();
        }
    }

    /**
     * The part of the map the surface shows, in map units; the whole map before a surface size
     * is known.
     */
    public RectF getMapRect() {
        float[] bounds = MapJNILib.getMapRect();
        return bounds == null || bounds.length < 4 ? new RectF() : new RectF(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public void setMapScale(float mapScale) {
        MapJNILib.setMapScale(mapScale);
    }

    public void setBackgroundColor(int color) {
        MapJNILib.setBackgroundColor(color);
    }

    public synchronized void addTransaction(Transaction transaction) {
        Marker[] list = transaction.getMarkers();
        if (list != null) {
            for (Marker marker : list) {
                if (transaction.getType() == Transaction.Type.REMOVE) {
                    markers.remove(marker.getId());
                } else {
                    markers.put(marker.getId(), marker);
                }
            }
        }
        MapJNILib.commitTransaction(transaction);
    }

    public synchronized void clearMarkers() {
        markers.clear();
        MapJNILib.clearMarkers();
    }

    public void setLocationDot(float x, float y, float mapScale, int pathId) {
        float inverted = 1f / Math.max(gestureDetector.getCurrentScale(), 0.0001f);
        MapJNILib.setLocationDot(x, y, inverted, inverted, mapScale, pathId);
    }

    public void clearLocationDot() {
        MapJNILib.clearLocationDot();
    }

    public void setLocationTexture(TextureProvider texture) {
        MapJNILib.setLocationTexture(texture);
    }

    public void setAccuracyTexture(TextureProvider texture) {
        MapJNILib.setAccuracyTexture(texture);
    }

    public boolean setDirectionPath(float[][] paths) {
        return MapJNILib.setDirectionPath(paths);
    }

    public boolean setDirectionStep(int step) {
        return MapJNILib.setDirectionStep(step);
    }

    public void setDirectionPathOptions(int activeColor, int inactiveColor, float strokeWeight) {
        MapJNILib.setDirectionPathOptions(activeColor, inactiveColor, strokeWeight);
    }

    public void clearDirectionPath() {
        MapJNILib.clearDirectionPath();
    }

    /**
     * The marker under a point given in map coordinates, or null.
     */
    public Marker hitTest(float mapX, float mapY) {
        float[] point = {mapX, mapY};
        gestureDetector.getMapToScreenMatrix().mapPoints(point);
        long id = MapJNILib.hitTest(point[0], point[1]);
        return id < 0 ? null : markers.get(id);
    }

    public void onPause() {
        paused = true;
        MapJNILib.onPause();
    }

    public synchronized void onResume() {
        paused = false;
        MapJNILib.onResume(mapData);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        MapJNILib.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gestureDetector.setScreenRect(new RectF(0, 0, width, height));
        MapJNILib.onSurfaceChanged(width, height);
    }

    /**
     * Advances gesture momentum and animations, draws, and reports the frame's collisions when
     * they differ from the last reported ones.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        gestureDetector.dampenAndApplyMotion();
        if (MapJNILib.onDrawFrame(paused, renderResult) && renderResult.compareWithCache() != 0) {
            renderResult.cache();
            listener.onCollision(renderResult.json);
        }
    }

    @Override
    public void onDown(float x, float y) {
    }

    @Override
    public void onTap(float x, float y) {
        Marker marker = hitTest(x, y);
        if (marker != null) {
            listener.onMarkerClick(marker);
        } else {
            listener.onMapClick();
        }
    }

    @Override
    public void onTwoFingerTap(float x, float y) {
        listener.onTwoFingerTap(x, y);
    }

    @Override
    public void onDoubleTap(float x, float y) {
        listener.onDoubleTap(x, y);
    }

    @Override
    public void onTransformChange(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        MapJNILib.setTransform(values);
        listener.onTransformUpdated(matrix);
    }

    @Override
    public void onOneFingerLongPress(float x, float y) {
        listener.onOneFingerLongPress(x, y);
    }

    @Override
    public void onTwoFingerLongPress(float x, float y) {
        listener.onTwoFingerLongPress();
    }

    @Override
    public void onThreeFingerLongPress(float x, float y) {
        listener.onThreeFingerLongPress();
    }
}
