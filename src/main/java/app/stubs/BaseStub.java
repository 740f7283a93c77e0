package app.stubs;

import android.content.Context;

import com.garbelix.sdk.kit.stub.Stub;

/**
 * Basic implementations. Help {@link MainStub} manage stubs' life cycle.
 *
 */
public abstract class BaseStub implements Stub {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null outside a create/destroy cycle.
     */
    public MainStub mainStub;

    @Override
    public void onCreate(MainStub main, Context context) {
        mainStub = main;
    }


    @Override
    public void onDestroy() {
        mainStub = null;
    }
}
