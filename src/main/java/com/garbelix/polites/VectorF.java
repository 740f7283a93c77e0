/*
 * Mutable vector between two points, with length and angle cached in public fields. Callers either
 * set the points (for example from two pointers) and call calculateLength and calculateAngle, or
 * set length and angle and call calculateEndPoint to derive end.
 */
package com.garbelix.polites;

import android.graphics.PointF;
import android.view.MotionEvent;

public class VectorF {

    public final PointF start = new PointF();
    public final PointF end = new PointF();
    public float length;
    public float angle;

    public VectorF() {

    }

    /**
     * Overwrites end from start, length and angle; the points never refresh the fields
     * automatically.
     */
    public void calculateEndPoint() {
        end.x = (float) (start.x + length * Math.cos((double) angle));
        end.y = (float) (start.y + length * Math.sin((double) angle));
    }

    public void setStart(PointF start) {
        this.start.x = start.x;
        this.start.y = start.y;
    }

    public void setEnd(PointF end) {
        this.end.x = end.x;
        this.end.y = end.y;
    }

    public void set(MotionEvent e) {
        start.x = e.getX(0);
        start.y = e.getY(0);

        end.x = e.getX(1);
        end.y = e.getY(1);
    }

    public float calculateLength() {
        return length = MathUtils.distance(start, end);
    }

    public float calculateAngle() {
        return angle = MathUtils.angle(start, end);
    }
}
