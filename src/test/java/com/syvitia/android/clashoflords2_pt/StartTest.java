package com.syvitia.android.clashoflords2_pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndColReachesTheEngine() {
        assertEquals("com.syvitia.android.clashoflords2_pt.ColApplication", RuntimeEnvironment.getApplication().getClass().getName());
        ActivityController<col> controller = Robolectric.buildActivity(col.class).setup();
        assertSame(controller.get(), col.s_Instance);

        PrintStream out = System.out;
        ByteArrayOutputStream engine = new ByteArrayOutputStream();
        System.setOut(new PrintStream(engine, true));
        try {
            controller.pause();
        } finally {
            System.setOut(out);
        }
        assertTrue(engine.toString(), engine.toString().contains("engine <- nativeOnPause()"));
    }
}
