package com.taobao.weex;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.WeexConfig;
import unnamed.WeexInstance;

/**
 * Stand-in for the Weex SDK's WXSDKEngine: starts the engine with the app's adapters, registers modules and
 * components by the names pages use. It runs no JavaScript: what a page's script would do goes through
 * callModuleMethod (a module's @JSMethod by name) and createComponent (a registered tag).
 */
public class WXSDKEngine {

    private static final Map<String, String> customOptions = new HashMap<String, String>();
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<String, Class<? extends WXModule>>();
    private static final Map<String, Class<? extends WXComponent>> components =
            new HashMap<String, Class<? extends WXComponent>>();
    private static final AtomicInteger refs = new AtomicInteger();
    private static WeexConfig config = new WeexConfig();
    private static Application application;
    private static IActivityNavBarSetter navBarSetter;

    public static void addCustomOptions(String key, String value) {
        customOptions.put(key, value);
    }

    public static void initialize(Application app, WeexConfig initConfig) {
        application = app;
        config = initConfig == null ? new WeexConfig() : initConfig;
    }

    public static WeexConfig getConfig() {
        return config;
    }

    /** the app's HTTP adapter, else the SDK's default one */
    public static IWXHttpAdapter getHttpAdapter() {
        return config.httpAdapter != null ? config.httpAdapter : new DefaultWXHttpAdapter();
    }

    /** the app's handler of the pages' navigator calls, null when it set none */
    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        navBarSetter = setter;
    }

    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return navBarSetter;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (name == null || name.length() == 0 || moduleClass == null) {
            throw new WXException("bad module " + name);
        }
        modules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass)
            throws WXException {
        if (type == null || type.length() == 0 || componentClass == null) {
            throw new WXException("bad component " + type);
        }
        components.put(type, componentClass);
        return true;
    }

    public static Class<? extends WXModule> getModuleClass(String name) {
        return modules.get(name);
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return components.get(type);
    }

    /**
     * Calls a page's weex.requireModule(module)[method](args...): the instance's object of the registered module runs
     * the @JSMethod named method (or aliased so); JSON texts and objects are turned into the parameter types as Weex
     * does. A uiThread method called off the UI thread is posted there and answers null; otherwise the method's
     * result is returned.
     */
    public static Object callModuleMethod(WeexInstance instance, String module, String method, Object... args)
            throws Exception {
        Class<? extends WXModule> cls = modules.get(module);
        if (cls == null) {
            throw new WXException("no module " + module);
        }
        WXModule target = instance.getModule(module);
        if (target == null) {
            target = cls.newInstance();
            target.mWXSDKInstance = instance;
            instance.putModule(module, target);
        }
        for (final Method m : cls.getMethods()) {
            JSMethod js = m.getAnnotation(JSMethod.class);
            if (js == null || !method.equals(JSMethod.NOT_SET.equals(js.alias()) ? m.getName() : js.alias())) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            final Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(i < args.length ? args[i] : null, types[i]);
            }
            final WXModule receiver = target;
            if (js.uiThread() && js.a() && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            m.invoke(receiver, values);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return null;
            }
            return m.invoke(receiver, values);
        }
        throw new WXException("no method " + module + "." + method);
    }

    private static Object convert(Object arg, Class<?> type) throws Exception {
        if (arg == null || type.isInstance(arg)) {
            return arg;
        }
        if (type == String.class) {
            return JSON.toJSONString(arg);
        }
        Object value = arg instanceof String ? JSON.parse((String) arg) : arg;
        if (JSONObject.class.isAssignableFrom(type) && value instanceof Map) {
            JSONObject o = (JSONObject) type.newInstance();
            o.putAll((Map<String, Object>) value);
            return o;
        }
        if (JSONArray.class.isAssignableFrom(type) && value instanceof Collection) {
            JSONArray a = (JSONArray) type.newInstance();
            a.addAll((Collection<?>) value);
            return a;
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    /**
     * Builds the component registered for a page's tag in instance: its host view (put into the rendered page), then
     * its attributes, then onCreate; the instance hands it the page's lifecycle from then on.
     */
    public static WXComponent createComponent(WeexInstance instance, String type, Map<String, Object> attrs)
            throws Exception {
        Class<? extends WXComponent> cls = components.get(type);
        if (cls == null) {
            throw new WXException("no component " + type);
        }
        WXComponent component = cls.getConstructor(WeexInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, null, new BasicComponentData(String.valueOf(refs.incrementAndGet()), type, "_root"));
        component.createView();
        if (instance.getContainerView() instanceof ViewGroup && component.getHostView() != null) {
            ((ViewGroup) instance.getContainerView()).addView(component.getHostView());
        }
        component.updateProperties(attrs);
        component.onCreate();
        instance.addComponent(component);
        return component;
    }
}
