package com.garbelix.tsh.base

import com.garbelix.tsh.bean.TSHybridAppearance

/**
 * What every help-panel entry keeps: the header look chosen by the host.
 */
abstract class BaseTSHybrid {

    /**
     * null until the host sets a look; passing null clears it.
     */
    var appearanceValue: TSHybridAppearance? = null

    fun setAppearance(appearance: TSHybridAppearance?) {
        appearanceValue = appearance
    }

    abstract fun getType(): String
}
