/*
 * Reflection bridge to an optional assistant object inside the current plugin. getAssistant
 * creates com.welvaren.sdk.Plugin from the loader held in ClassLoaderHolder, reloads only when
 * that loader changes, and caches null when the class is missing or cannot be built. call looks up
 * a public method by name and parameter types on that object and invokes it. Each wrapper goes
 * through call, so with no loader, no class or no matching method it does nothing and returns
 * null. Reflection failures go to CrashReporter.
 */
package com.welvaren.net;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * 小助手插件：从当前插件的 ClassLoader 中加载，包内没有小助手时各调用不做任何事
 */
class Plugin {
    private static final String CLASS_NAME = "com.welvaren.sdk.Plugin";
    private static Plugin instance;

    private Object assistant;
    private ClassLoader loadedFrom;

    static synchronized Plugin getInstance() {
        if (instance == null) {
            instance = new Plugin();
        }
        return instance;
    }

    private Object getAssistant() {
        ClassLoader loader = ClassLoaderHolder.getInstance().getClassLoader();
        if (loader == null) {
            return null;
        }
        // The comparison is by identity. Because loadedFrom is updated before the attempt, a
        // failed load is not retried until a different loader is set.
        if (loader != loadedFrom) {
            loadedFrom = loader;
            try {
                assistant = loader.loadClass(CLASS_NAME).newInstance();
            } catch (Exception e) {
                assistant = null;
            }
        }
        return assistant;
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        Object target = getAssistant();
        if (target == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, and types must match the declared parameter
            // types exactly.
            Method method = target.getClass().getMethod(name, types);
            return method.invoke(target, args);
        } catch (Exception e) {
            CrashReporter.report(e);
            return null;
        }
    }

    void notifyChanged(Object data) {
        call("notifyChanged", new Class[]{Object.class}, data);
    }

    void cleanLocalData(Context context) {
        call("cleanLocalData", new Class[]{Context.class}, context);
    }

    void exitApp(Context context) {
        call("exitApp", new Class[]{Context.class}, context);
    }

    Object invokePlugin(Context context, int plugin, String action, Object params) {
        // The int plugin argument is not passed on; only context, action and params reach the
        // assistant.
        return call("invokePlugin", new Class[]{Context.class, String.class, Object.class},
                context, action, params);
    }

    void setServerId(String serverId) {
        call("setServerId", new Class[]{String.class}, serverId);
    }

    void showAssistant(Activity activity) {
        call("showAssistant", new Class[]{Activity.class}, activity);
    }

    void onDestroy() {
        call("onDestroy", new Class[0]);
    }

    void onPause() {
        call("onPause", new Class[0]);
    }

    void onStart() {
        call("onStart", new Class[0]);
    }

    void onResume() {
        call("onResume", new Class[0]);
    }

    void onStop() {
        call("onStop", new Class[0]);
    }
}
