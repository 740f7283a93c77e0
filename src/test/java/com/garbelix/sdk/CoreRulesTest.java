/*
 * Checks which error codes the SDK's general request service reports when a request fails at the
 * transport level, under Robolectric with a plain Application. A GET to the local BackendStandIn
 * server first gets a bad HTTP status. After the server is stopped, the next GET gets no
 * connection at all, and that failure is then mapped through a device-bind error map.
 */
package com.garbelix.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garbelix.sdk.error.GPCErrorCodeMaps;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreRulesTest {

    /**
     * Sends a GET through the module's service with default headers and no parameters, and returns
     * the reported exception and HTTP status code in that order. The array stays unset until the
     * listener runs, and CoreJobsTest.await waits for that.
     */
    private static Object[] get(String path) throws InterruptedException {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        ModulesManager.serviceFactory().getService().getRequest(path, null, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException exception, Integer code, String body) {
                        result.set(new Object[]{exception, code});
                    }
                });
        return CoreJobsTest.await(result);
    }

    /** Transport failures carry the codes the services map: 5000 bad status, 4000 no connection. */
    @Test
    public void transportFailuresGetServiceCodes() throws Exception {
        BackendStandIn.ensureStarted();
        ModulesManager.setContext(RuntimeEnvironment.getApplication());

        Object[] notFound = get("/no/such/path");
        assertEquals("5000", ((GPCException) notFound[0]).getCode());
        assertEquals(404, notFound[1]);

        BackendStandIn.stop();
        try {
            GPCException down = (GPCException) get("/appconf/static/1034229902")[0];
            assertEquals("4000", down.getCode());
            assertEquals("32", down.getCategory());
            // The mapped readable code keeps the transport code 4000 after the hyphen, and it is
            // not the default 110601 passed in.
            GPCException mapped = GPCException.createException(down, GPCErrorCodeMaps.CHECK_DEVICE_BIND_STATE_CODE_MAP, "110601");
            assertEquals("110602-4000", mapped.getReadableUniqueCode());
        } finally {
            // The server is restarted even when an assertion fails, so later tests find it
            // running.
            BackendStandIn.ensureStarted();
        }
    }
}
