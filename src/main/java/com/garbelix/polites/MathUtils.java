/*
 * Static plane-geometry helpers for touch handling. They compute the distance and midpoint between
 * two points, given as a MotionEvent's first two pointers, as PointF values or as raw coordinates,
 * plus the angle of the line joining two points and the rotation of a point about another. The
 * MotionEvent overloads read pointer indices 0 and 1, so the event must carry at least two
 * pointers.
 */
package com.garbelix.polites;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MathUtils {

    public static float distance(MotionEvent e) {
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);

        // Euclidean distance; for example, pointers at (0,0) and (3,4) give sqrt(9+16) = 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float distance(PointF a, PointF b) {
        float x = a.x - b.x;
        float y = a.y - b.y;

        return (float) Math.sqrt(x * x + y * y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;

        return (float) Math.sqrt(x * x + y * y);
    }

    public static void midpoint(MotionEvent e, PointF out) {
        final float x0 = e.getX(0);
        final float y0 = e.getY(0);
        final float x1 = e.getX(1);
        final float y1 = e.getY(1);

        midpoint(x0, y0, x1, y1, out);
    }

    /**
     * Writes into the caller's PointF instead of allocating; (2,4) and (6,8) give (4,6).
     */
    public static void midpoint(float x0, float y0, float x1, float y1, PointF out) {
        out.x = (x0 + x1) / 2f;
        out.y = (y0 + y1) / 2f;
    }

    /**
     * Rotates pointF in place about the pivot by applying the rotation matrix to the offset from
     * it; rotating (2,1) about (1,1) by pi/2 turns the offset (1,0) into (0,1) and gives (1,2).
     */
    public void rotate(PointF pointF, PointF rotateAroundPointF, float angleRadians) {
        float x1 = pointF.x;
        float y1 = pointF.y;
        float x2 = rotateAroundPointF.x;
        float y2 = rotateAroundPointF.y;
        double cosAngle = Math.cos((double) angleRadians);
        double sinAngle = Math.sin((double) angleRadians);
        pointF.x = (float) (x2 + ((x1 - x2) * cosAngle - (y1 - y2) * sinAngle));
        pointF.y = (float) (y2 + ((x1 - x2) * sinAngle + (y1 - y2) * cosAngle));
    }

    public static float angle(PointF from, PointF to) {
        return angle(from.x, from.y, to.x, to.y);
    }

    public static float angle(float fromX, float fromY, float toX, float toY) {
        // atan2 takes dy first and returns radians in [-pi, pi]; from (0,0) to (0,1) gives pi/2.
        return (float) Math.atan2(toY - fromY, toX - fromX);
    }
}
