/*
 * Declares the Java entry points into the game's native engine. Every method is native with no
 * Java body, so Java code such as identifier.setPhoneIDNew reports results back by calling an
 * instance of this class. Calling any of these methods before its native implementation is loaded
 * and linked throws UnsatisfiedLinkError, so the library must be in place first.
 */
package com.syvitia.android.clashoflords2_pt;

public class jniCallback {

    public native void getfbFriendList(String fileName, boolean sdkCacheValue);
    public native void getfbFriendListFail();
    public native void fbPlayerFriends(String fileName);
    public native void fbPlayerFriendsFail();
    public native void facebookLogin(String fileName, String fbToken);
    public native void facebookLoginFail(int status);
    public native void facebookSwitch();
    public native void	shareCallback(int backType, int shareDestination);
    public native void	facebookFriends(String fileName);
    public native void	inviteFbFriendsCallBack( int err );

    public native void	addAccountBindInfo(int bindType,String text);
    public native void	crmUnReadQuestionNum(int messageNum);
    public native void	openDeepLinkActivity();
    public native void	clearBindInfo();
    public native void  adsVideoLoadedType(int type);
    public native void  adsNewVideoLoadedType(int type, int videoCount);
    public native void  adsVideoRewarded(int type);
    public native void  iggAccountLoginCallback(boolean state, String strIggId, String strSignKey);
    public native void  iggAccountBingCallback(boolean bind);
    /**
     * Receives the string built by identifier.getPhoneIDNew and is called on the UI thread; the
     * string is empty when permissions were requested instead.
     */
    public native void  setPhoneIDNew(String sAdid);
    public native void  setGoogleToken(String token);
    public native void  setGoogleTokenErrMsg(String msg);
    public native void  onPurchaseSuccess(String productId);
    public native void  onPermissionRsp();
    public native void onNoticeSubsGoodsInfo(String json);
    public native void onConfirmLoginIGGAccount(String chatuserid);
    public native void onConfirmCreateAndLoginIGGAccount();
    public native void checkApkExist(int isExist);
    public native void getDeviceInfo(String sDeviceInfo);
    public native void setGoogleAccountsInfo(String info);
    public native void wgCommunityRedTip(boolean bNewPost);
    public native void nativeOnPause();
}
