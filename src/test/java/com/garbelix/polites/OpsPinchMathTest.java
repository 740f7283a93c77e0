/*
 * Checks the pinch geometry of MathUtils and VectorF against one two-finger MotionEvent, with
 * hand-worked numbers.
 */
package com.garbelix.polites;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pinch maths: two fingers' distance, midpoint, angle; a point turned about another. */
@RunWith(RobolectricTestRunner.class)
public class OpsPinchMathTest {

    @Test
    public void twoFingersGiveDistanceMidpointAngleAndRotation() {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Both pointers default to id 0; the second gets id 1 so the event holds two distinct
        // fingers.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 10;
        at[0].y = 20;
        at[1].x = 40;
        at[1].y = 60;
        MotionEvent pinch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);

        // Fingers at (10,20) and (40,60) differ by 30 and 40, so the distance is 50 and the
        // midpoint (25,40).
        assertEquals(50f, MathUtils.distance(pinch), 1e-4);
        PointF mid = new PointF();
        MathUtils.midpoint(pinch, mid);
        assertEquals(25f, mid.x, 1e-4);
        assertEquals(40f, mid.y, 1e-4);

        VectorF vector = new VectorF();
        vector.set(pinch);
        assertEquals(50f, vector.calculateLength(), 1e-4);
        // set takes the vector from the first finger to the second, so its angle is atan2(40, 30).
        assertEquals(Math.atan2(40, 30), vector.calculateAngle(), 1e-5);
        vector.length = 10;
        vector.angle = 0;
        vector.calculateEndPoint();
        // With length 10 and angle 0, the end lies 10 to the right of the start at x 10, giving
        // 20.
        assertEquals(20f, vector.end.x, 1e-4);

        PointF p = new PointF(2, 1);
        // (2,1) turned a quarter turn about (1,1) lands at (1,2).
        new MathUtils().rotate(p, new PointF(1, 1), (float) (Math.PI / 2));
        assertEquals(1f, p.x, 1e-5);
        assertEquals(2f, p.y, 1e-5);
        assertEquals(0f, MathUtils.angle(3, 3, 3, 3), 0);
    }
}
