package com.syvitia.crm;

import android.app.Application;

/**
 * The support module's entry: the game gives its application and who the player is.
 */
public class IGGCRM {

    public interface IGGCRMDelegate {
        String getGameId();

        String getIGGId();
    }

    private static Application application;
    private static IGGCRMDelegate delegate;

    /**
     * Call before subscribing or requesting: until then both getters return null, and requests
     * read the delegate's ids.
     */
    public static void initialize(Application app, IGGCRMDelegate crmDelegate) {
        application = app;
        delegate = crmDelegate;
    }

    public static Application getApplication() {
        return application;
    }

    public static IGGCRMDelegate getIGGCRMDelegate() {
        return delegate;
    }
}
