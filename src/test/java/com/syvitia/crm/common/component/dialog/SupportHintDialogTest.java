/*
 * Checks where IGGHintDialog puts its window and whether NewTipTextView paints its badge. A
 * callback keeps the Window handed to onWindowReady, and the test then checks that window's width,
 * gravity and y offset for the bottom and middle positions. The tab is drawn into a 200 by 60
 * bitmap, and dotPixel reads the pixel where the badge dot belongs. NATIVE graphics mode makes the
 * drawing produce real pixels.
 */
package com.syvitia.crm.common.component.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syvitia.crm.R;
import com.syvitia.crm.common.component.view.NewTipTextView;
import com.syvitia.crm.common.utils.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The hint dialog's size and place, and the badge dot of the tab text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportHintDialogTest {

    @Test
    public void hintDialogIsSizedAndPlacedAsAskedAndTheBadgeDrawsItsDot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGHintDialog dialog = new IGGHintDialog(activity, android.R.style.Theme_Material_Dialog);
        // A one-slot array lets the anonymous callback store the window for the assertions that
        // follow.
        final Window[] ready = new Window[1];
        IGGHintDialog.WindowCallback callback = new IGGHintDialog.WindowCallback() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public void onWindowReady(Window window) {
                ready[0] = window;
            }
        };
        dialog.showDialog(R.layout.tab_top, IGGHintDialog.DialogPositions.HORIZONTAL_BOTTOM, 0.8, 0.5, callback);
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams lp = ready[0].getAttributes();
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The width fraction 0.8 is applied to the display width and truncated; for example, a 480
        // px display gives 384.
        assertEquals((int) (displayWidth * 0.8), lp.width);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        // For HORIZONTAL_BOTTOM the window's y offset must be 10.
        assertEquals(10, lp.y);

        // Showing again with HORIZONTAL_MIDDLE must fire the callback once more, replacing the
        // window in ready[0].
        dialog.showDialog(R.layout.tab_top, IGGHintDialog.DialogPositions.HORIZONTAL_MIDDLE, 0.5, 0.5, callback);
        assertEquals(Gravity.CENTER, ready[0].getAttributes().gravity);
        dialog.dismiss();
        assertFalse(dialog.isShowing());

        NewTipTextView tab = new NewTipTextView(activity);
        tab.setText("Tab");
        tab.setTextColor(Color.BLACK);
        // Exact 200 by 60 measure specs make the tab's layout match the bitmap that dotPixel draws
        // it into.
        tab.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        tab.layout(0, 0, 200, 60);
        // The dot's spot stays transparent until setIsDrawBadge(true) makes it white.
        assertEquals(Color.TRANSPARENT, dotPixel(tab));
        tab.setIsDrawBadge(true);
        assertEquals(Color.WHITE, dotPixel(tab));
    }

    /** The pixel at the badge's centre: right of the centred text, at the text's ascent height. */
    private static int dotPixel(NewTipTextView tab) {
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        tab.draw(new Canvas(bitmap));
        android.graphics.Rect rect = new android.graphics.Rect();
        tab.getPaint().getTextBounds("Tab", 0, 3, rect);
        // Because the text is centred, it starts at (200 - width) / 2, and the dot sits rect.right
        // plus 5 dp beyond that. For example, a width of 30 and a right edge of 31 give 85 + 31 +
        // 5 dp. rect.top is negative, so -rect.top is the ascent measured from the top of the
        // bitmap.
        int x = (200 - rect.width()) / 2 + rect.right + DisplayUtils.dpToPx(5);
        return bitmap.getPixel(x, -rect.top);
    }
}
