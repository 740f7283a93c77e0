package com.garbelix.sdk.utils.common.webview;

/**
 * What the SDK's `gpc` bridge asks of the panel that hosts the page.
 */
public interface IJavaScriptOperationListener {

    void onClose();

    void onSetNavBarBackGround(String color);

    void onSetTitle(String title);

    /**
     * setNavBarBackButton and setNavBarCloseButton hide their button when isHidden is true.
     */
    void setNavBarBackButton(boolean isHidden);

    void setNavBarButtonStyle(String style);

    void setNavBarCloseButton(boolean isHidden);

    void setTitleColor(String color);

    void showWebErrorPage();
}
