package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.i18n.GPCI18NHelper;

/**
 * Loads the SDK's strings for the game id's language, again when the game id changes.
 */
public class I18NModule extends BaseModule {
    private Context context;

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        // The context is kept so the strings can be reloaded when the game id changes.
        this.context = context;
        GPCI18NHelper.init(context, configuration.getGameId());
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
        GPCI18NHelper.init(context, newGameId);
    }

    /**
     * This reads the global helper, so I18N.getText with another game id changes what it returns.
     */
    public String getString(String key) {
        return GPCI18NHelper.getString(key);
    }
}
