/*
 * Keeps one object per class in static collections that every InstanceStub shares, keyed by the
 * fully qualified runtime class name. Module getters check hasInstance, build the module on the
 * first call (by its constructor, or reflectively through getOrCreateInstance) and store it with
 * putInstance, so later calls return the same object until onDestroy clears the collections.
 * GPCLogin is built with the context set in onCreate, and GPCAccountManagementGuideline is built
 * from getLogin, so those getters need onCreate to have run first.
 */
package app.stubs;

import android.app.Activity;
import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.norlaro.GPCNorlaRo;
import com.garbelix.sdk.norlaro.GPCNorlaRoImpl;
import com.garbelix.sdk.norlaro.GPCNorlaRoV2;
import com.garbelix.sdk.apprating.GPCAppRating;
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus;
import com.garbelix.sdk.compliance.GPCCompliance;
import com.garbelix.sdk.eventcollection.GPCEventCollection;
import com.garbelix.sdk.eventcollection.GPCExperimentalEventCollection;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.valdanix.GPCValdaNix;
import com.garbelix.sdk.kit.stub.Stub;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.risk.GPCRiskManagement;
import com.garbelix.sdk.storage.GPCStorage;
import com.garbelix.sdk.translate.GPCTranslator;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds singleton instances of SDK modules, keyed by class name.
 */
public class InstanceStub implements Stub {


    public static final String TAG = "InstanceStub";

    /**
     * key: fully qualified name of a class.
     * value: instance of class whose name equals to key.
     */
    public static Map<String, Object> instances = new HashMap<>();

    /**
     * Holds the same objects as instances, in insertion order; putInstanceNamed appends here even
     * when it replaces a map entry, so a second put for one class leaves both objects in this
     * list.
     */
    public static List<Object> instanceList = new ArrayList<>();
    public static boolean created = false;
    public Context context;

    // ----------------- public stub interfaces
    
    @Override
    public void onCreate(MainStub mainStub, Context context) {
        if (created) {
            LogUtils.d(TAG, "already created.");
            return;
        }

        this.context = context;
    }


    @Override
    public void onStartUp(GPCConfigurationProvider configuration) {

    }

    @Override
    public void onDestroy() {
        // The collections are static, so this drops every module for all InstanceStub objects, and
        // the next getter call builds a fresh one.
        instances.clear();
        instanceList.clear();
        created = false;
    }

    // -------------- instance stub specific methods
    public <T> T getOrCreateInstance(Class<T> clazz) {
        // Reflective path for modules with a no-argument constructor; Class.newInstance needs that
        // constructor to be accessible.
        if (!hasInstance(clazz)) {
            try {
                putInstance((T) clazz.newInstance());
            } catch (IllegalAccessException e) {
                // If construction fails the error is only logged and nothing is stored, so the
                // getInstance call below returns null.
                LogUtils.e(TAG, "", e);
            } catch (InstantiationException e) {
                LogUtils.e(TAG, "", e);
            }
        }

        return getInstance(clazz);
    }

    /**
     * Retrieve singleton instance of specific class {@code clazz}.
     * NOTE: You should use {@link #hasInstance(Class)} to check the existence of instance first.
     */
    public <T> T getInstance(Class clazz) {
        // The cast is unchecked and the type is taken from the caller, so a mismatch shows up as a
        // ClassCastException where the result is used, not here. Returns null when nothing is
        // stored under the name.
        return (T) instances.get(clazz.getName());
    }

    public boolean hasInstance(Class clazz) {
        return hasInstanceNamed(clazz.getName());
    }

    public boolean hasInstanceNamed(String className) {
        return instances.containsKey(className);
    }

    public static void putInstance(Object instance) {
        // Uses the runtime class, so a subclass object is stored under the subclass name and a
        // lookup by its parent class will not find it.
        putInstanceNamed(instance.getClass().getName(), instance);
    }

    public static void putInstanceNamed(String className, Object instance) {
        instances.put(className, instance);
        instanceList.add(instance);
    }

    public static void removeInstance(Object instance) {
        // Removes whatever map entry has this class name, even one holding a different object, but
        // removes only this exact object from the list.
        instances.remove(instance.getClass().getName());
        instanceList.remove(instance);
    }

    public GPCNorlaRoV2 getNorlaRo() {
        // Shares the key with getNorlaRoWith, so whichever call runs first fixes the
        // scheme for both.
        if (!hasInstance(GPCNorlaRoImpl.class)) {
            GPCNorlaRoImpl instance = new GPCNorlaRoImpl(GPCNorlaRoImpl.INFORM_TYPE_ASAP);
            putInstance(instance);
        }
        return getInstance(GPCNorlaRoImpl.class);
    }

    public GPCNorlaRo getNorlaRoWith(String schemeName) {
        if (!hasInstance(GPCNorlaRoImpl.class)) {
            GPCNorlaRoImpl instance = new GPCNorlaRoImpl(schemeName);
            putInstance(instance);
        }
        return getInstance(GPCNorlaRoImpl.class);
    }

    /**
     * Locks this stub object; getLogin is also synchronized on it, and Java locks are reentrant,
     * so the nested call does not block.
     */
    public synchronized GPCAccountManagementGuideline getAccountManagementGuideline() {
        if (!hasInstance(GPCAccountManagementGuideline.class)) {
            GPCAccountManagementGuideline instance = new GPCAccountManagementGuideline(getLogin());
            putInstance(instance);
        }
        return getInstance(GPCAccountManagementGuideline.class);
    }

    public synchronized GPCEventCollection getEventCollection() {
        if (!hasInstance(GPCEventCollection.class)) {
            GPCEventCollection instance = new GPCEventCollection();
            putInstance(instance);
        }
        return getInstance(GPCEventCollection.class);
    }

    public synchronized GPCExperimentalEventCollection getExperimentalEventCollection() {
        if (!hasInstance(GPCExperimentalEventCollection.class)) {
            GPCExperimentalEventCollection instance = new GPCExperimentalEventCollection();
            putInstance(instance);
        }
        return getInstance(GPCExperimentalEventCollection.class);
    }

    public GPCValdaNix getValdaNix() {
        return getOrCreateInstance(GPCValdaNix.class);
    }

    public GPCIncidentCollector getIncidentCollector() {
        return getOrCreateInstance(GPCIncidentCollector.class);
    }

    /**
     * The builder is used only on the first call; later calls return the stored rating and ignore
     * their argument.
     */
    public GPCAppRating getAppRating(GPCAppRatingStatus builder) {
        if (!hasInstance(GPCAppRating.class)) {
            GPCAppRating instance = new GPCAppRating(builder);
            putInstance(instance);
        }
        return (GPCAppRating) getInstance(GPCAppRating.class);
    }

    public synchronized GPCLogin getLogin() {
        if (!hasInstance(GPCLogin.class)) {
            GPCLogin instance = new GPCLogin(context);
            putInstance(instance);
        }
        return getInstance(GPCLogin.class);
    }

    public GPCCompliance getCompliance() {
        return getOrCreateInstance(GPCCompliance.class);
    }

    public GPCRiskManagement getRiskManagement() {
        return getOrCreateInstance(GPCRiskManagement.class);
    }

    /**
     * Each call builds a new payment object and replaces the stored one before initialize runs
     * with the listener, so getPayment returns the most recent one.
     */
    public void initPayment(Activity activity, GPCSDKConstant.PaymentType paymentType,GPCPayment.GPCPurchaseListener listener) {
        GPCPayment instance = new GPCPayment(activity, paymentType);
        putInstance(instance);
        instance.initialize(listener);
    }

    public GPCPayment getPayment() {
        // Unlike the other getters this never creates an object; it returns null until initPayment
        // has run, and again after onDestroy.
        return getInstance(GPCPayment.class);
    }

    public synchronized GPCStorage getStorage() {
        if (!hasInstance(GPCStorage.class)) {
            GPCStorage instance = new GPCStorage();
            putInstance(instance);
        }
        return getInstance(GPCStorage.class);
    }

    public GPCTranslator getTranslator() {
        return getOrCreateInstance(GPCTranslator.class);
    }

}
