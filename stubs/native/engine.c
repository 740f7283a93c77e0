/*
 * Stand-in for the game's native engine (a host program that is not rebuilt here). It implements
 * every native of com.syvitia.android.clashoflords2_pt.jniCallback by printing the call's name and
 * arguments through System.out, so that a run or a test sees what the engine received.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *text) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
        (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jclass ps = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

static void str(JNIEnv *env, char *buf, size_t size, jstring s) {
    size_t n = strlen(buf);
    if (s == NULL) { snprintf(buf + n, size - n, "null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf + n, size - n, "\"%s\"", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

#define NAME(m) Java_com_syvitia_android_clashoflords2_1pt_jniCallback_##m

JNIEXPORT void JNICALL NAME(getfbFriendList)(JNIEnv *env, jobject self, jstring fileName, jboolean sdkCacheValue) {
    char buf[4096] = "engine <- getfbFriendList(";
    str(env, buf, sizeof buf, fileName);
    strcat(buf, ", ");
    strcat(buf, sdkCacheValue ? "true" : "false");
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(getfbFriendListFail)(JNIEnv *env, jobject self) {
    char buf[4096] = "engine <- getfbFriendListFail(";
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(fbPlayerFriends)(JNIEnv *env, jobject self, jstring fileName) {
    char buf[4096] = "engine <- fbPlayerFriends(";
    str(env, buf, sizeof buf, fileName);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(fbPlayerFriendsFail)(JNIEnv *env, jobject self) {
    char buf[4096] = "engine <- fbPlayerFriendsFail(";
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(facebookLogin)(JNIEnv *env, jobject self, jstring fileName, jstring fbToken) {
    char buf[4096] = "engine <- facebookLogin(";
    str(env, buf, sizeof buf, fileName);
    strcat(buf, ", ");
    str(env, buf, sizeof buf, fbToken);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(facebookLoginFail)(JNIEnv *env, jobject self, jint status) {
    char buf[4096] = "engine <- facebookLoginFail(";
    snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", (int) status);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(facebookSwitch)(JNIEnv *env, jobject self) {
    char buf[4096] = "engine <- facebookSwitch(";
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(shareCallback)(JNIEnv *env, jobject self, jint backType, jint shareDestination) {
    char buf[4096] = "engine <- shareCallback(";
    snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", (int) backType);
    strcat(buf, ", ");
    snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", (int) shareDestination);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(facebookFriends)(JNIEnv *env, jobject self, jstring fileName) {
    char buf[4096] = "engine <- facebookFriends(";
    str(env, buf, sizeof buf, fileName);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(inviteFbFriendsCallBack)(JNIEnv *env, jobject self, jint err) {
    char buf[4096] = "engine <- inviteFbFriendsCallBack(";
    snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", (int) err);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(addAccountBindInfo)(JNIEnv *env, jobject self, jint bindType, jstring text) {
    char buf[4096] = "engine <- addAccountBindInfo(";
    snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", (int) bindType);
    strcat(buf, ", ");
    str(env, buf, sizeof buf, text);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(crmUnReadQuestionNum)(JNIEnv *env, jobject self, jint messageNum) {
    char buf[4096] = "engine <- crmUnReadQuestionNum(";
    snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", (int) messageNum);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(openDeepLinkActivity)(JNIEnv *env, jobject self) {
    char buf[4096] = "engine <- openDeepLinkActivity(";
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(clearBindInfo)(JNIEnv *env, jobject self) {
    char buf[4096] = "engine <- clearBindInfo(";
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(adsVideoLoadedType)(JNIEnv *env, jobject self, jint type) {
    char buf[4096] = "engine <- adsVideoLoadedType(";
    snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", (int) type);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(adsNewVideoLoadedType)(JNIEnv *env, jobject self, jint type, jint videoCount) {
    char buf[4096] = "engine <- adsNewVideoLoadedType(";
    snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", (int) type);
    strcat(buf, ", ");
    snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", (int) videoCount);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(adsVideoRewarded)(JNIEnv *env, jobject self, jint type) {
    char buf[4096] = "engine <- adsVideoRewarded(";
    snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", (int) type);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(iggAccountLoginCallback)(JNIEnv *env, jobject self, jboolean state, jstring strIggId, jstring strSignKey) {
    char buf[4096] = "engine <- iggAccountLoginCallback(";
    strcat(buf, state ? "true" : "false");
    strcat(buf, ", ");
    str(env, buf, sizeof buf, strIggId);
    strcat(buf, ", ");
    str(env, buf, sizeof buf, strSignKey);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(iggAccountBingCallback)(JNIEnv *env, jobject self, jboolean bind) {
    char buf[4096] = "engine <- iggAccountBingCallback(";
    strcat(buf, bind ? "true" : "false");
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(setPhoneIDNew)(JNIEnv *env, jobject self, jstring sAdid) {
    char buf[4096] = "engine <- setPhoneIDNew(";
    str(env, buf, sizeof buf, sAdid);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(setGoogleToken)(JNIEnv *env, jobject self, jstring token) {
    char buf[4096] = "engine <- setGoogleToken(";
    str(env, buf, sizeof buf, token);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(setGoogleTokenErrMsg)(JNIEnv *env, jobject self, jstring msg) {
    char buf[4096] = "engine <- setGoogleTokenErrMsg(";
    str(env, buf, sizeof buf, msg);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(onPurchaseSuccess)(JNIEnv *env, jobject self, jstring productId) {
    char buf[4096] = "engine <- onPurchaseSuccess(";
    str(env, buf, sizeof buf, productId);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(onPermissionRsp)(JNIEnv *env, jobject self) {
    char buf[4096] = "engine <- onPermissionRsp(";
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(onNoticeSubsGoodsInfo)(JNIEnv *env, jobject self, jstring json) {
    char buf[4096] = "engine <- onNoticeSubsGoodsInfo(";
    str(env, buf, sizeof buf, json);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(onConfirmLoginIGGAccount)(JNIEnv *env, jobject self, jstring chatuserid) {
    char buf[4096] = "engine <- onConfirmLoginIGGAccount(";
    str(env, buf, sizeof buf, chatuserid);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(onConfirmCreateAndLoginIGGAccount)(JNIEnv *env, jobject self) {
    char buf[4096] = "engine <- onConfirmCreateAndLoginIGGAccount(";
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(checkApkExist)(JNIEnv *env, jobject self, jint isExist) {
    char buf[4096] = "engine <- checkApkExist(";
    snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", (int) isExist);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(getDeviceInfo)(JNIEnv *env, jobject self, jstring sDeviceInfo) {
    char buf[4096] = "engine <- getDeviceInfo(";
    str(env, buf, sizeof buf, sDeviceInfo);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(setGoogleAccountsInfo)(JNIEnv *env, jobject self, jstring info) {
    char buf[4096] = "engine <- setGoogleAccountsInfo(";
    str(env, buf, sizeof buf, info);
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(wgCommunityRedTip)(JNIEnv *env, jobject self, jboolean bNewPost) {
    char buf[4096] = "engine <- wgCommunityRedTip(";
    strcat(buf, bNewPost ? "true" : "false");
    strcat(buf, ")");
    say(env, buf);
}

JNIEXPORT void JNICALL NAME(nativeOnPause)(JNIEnv *env, jobject self) {
    char buf[4096] = "engine <- nativeOnPause(";
    strcat(buf, ")");
    say(env, buf);
}
