/*
 * Keeps a list of modules and forwards every lifecycle and id-change callback to each of them in
 * the order they were added. It also looks a module up by class. Modules can be added at any time,
 * and a later add only joins the callbacks that start after it.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the modules of optional SDK parts (payment ...) and passes the phases on to them.
 */
public class DynamicModule implements Module {
    /**
     * CopyOnWriteArrayList lets addModule run while a callback loop is iterating; the loop keeps
     * its snapshot and skips the new module.
     */
    private final List<Module> modules = new CopyOnWriteArrayList<>();

    public void addModule(Module module) {
        // Duplicates are not checked, so the same module added twice gets each callback twice.
        modules.add(module);
    }

    /** The module of the given class, or null. */
    @SuppressWarnings("unchecked")
    public <T> T module(Class<T> clazz) {
        for (Module module : modules) {
            // isInstance also matches subclasses and implemented interfaces, so the first module
            // added that fits is returned.
            if (clazz.isInstance(module)) {
                return (T) module;
            }
        }
        return null;
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        // No exception is caught, so a module that throws stops the call from reaching the modules
        // after it.
        for (Module module : modules) {
            module.onPreInit(context, configuration);
        }
    }

    @Override
    public void onAsyncInit() {
        for (Module module : modules) {
            module.onAsyncInit();
        }
    }

    @Override
    public void onDelayedInit() {
        for (Module module : modules) {
            module.onDelayedInit();
        }
    }

    @Override
    public void onInitFinish() {
        for (Module module : modules) {
            module.onInitFinish();
        }
    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {
        for (Module module : modules) {
            module.onUserIdChange(oldUserId, newUserId);
        }
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
        for (Module module : modules) {
            module.onGameIdChange(oldGameId, newGameId);
        }
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {
        for (Module module : modules) {
            module.onSessionIdChange(oldSessionId, newSessionId);
        }
    }

    @Override
    public void onDestroy() {
        for (Module module : modules) {
            module.onDestroy();
        }
    }
}
