/*
 * TextView that, once setIsDrawBadge(true) is called, paints a filled white dot just right of the
 * top of its text after normal text drawing; the flag and a redraw request are set together so the
 * change shows at once.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.DisplayUtils;

/**
 * Tips：在文字右侧显示小圆点
 */
public class NewTipTextView extends TextView {

    /**
     * Dot radius, converted from 5 dp to pixels once when the class loads.
     */
    private static final int badgeRadius = DisplayUtils.dpToPx(5);

    private Paint paint;

    private boolean drawBadge;

    public NewTipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NewTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewTipTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(badgeRadius);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawBadge) {
            String text = this.getText().toString();
            Rect rect = new Rect();
            this.getPaint().getTextBounds(text, 0, text.length(), rect);
            IGGLogUtils.printInfo("rect:" + rect);
            // Finds the text's right edge assuming the text is centered in the view: width 200
            // with bounds 0..100 gives (200-100)/2+100 = 150, so the dot centre sits one radius
            // further right; its y is -rect.top, the text's height above the baseline.
            int x = +(this.getMeasuredWidth()
                    - (rect.right - rect.left)) / 2 + rect.right;
            canvas.drawCircle(x + badgeRadius, -rect.top, badgeRadius, paint);
        }
    }

    public void setIsDrawBadge(boolean isShow) {
        this.drawBadge = isShow;
        this.invalidate();
    }
}
