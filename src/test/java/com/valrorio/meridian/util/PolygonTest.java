package com.valrorio.meridian.util;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolygonTest {

    @Test
    public void closestPointTakesTheEdgeBackToTheFirstVertex() {
        Polygon square = Polygon.fromCSVPoints("0,0,10,0,10,10,0,10");
        // (0,10) -> (0,0) is the closing edge; (-1,5) lies 1 away from it
        assertEquals(new PointF(0, 5), square.findClosestPointFromPoint(new PointF(-1, 5)));
    }
}
