package com.garbelix.operations.base

/**
 * What the ops `gpc` bridge asks of the view that hosts the page.
 */
interface IJavaScriptOperationListener {
    /**
     * Called when the page asks to close the view that hosts it.
     */
    fun onCloseView()
    fun onSetTitle(title: String?)
    fun onProgress(progress: Int)
    fun onSetNavBarBackGround(color: String?)
    fun onSetRippleColor(color: String?)
    /**
     * Asks the host to show or hide its home page.
     */
    fun onSetHomePageHidden(hidden: Boolean)
    fun onTurnTo(type: String?, viewType: Int)
    fun supportTSHTask(): Boolean
    fun setNavBarCloseButton(shade: Boolean)
    fun onQueryProducts()
    fun onRepay(productId: String, num: String)
    fun getModuleName(): String
}
