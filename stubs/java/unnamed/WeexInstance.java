package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXFileUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Stand-in for the Weex SDK's WXSDKInstance, under the name the app imports it by (with the obfuscated t(), s(), Q()
 * beside getContext(), getInstanceId(), getContainerView()): one page. renderByUrl fetches the bundle (a file or asset
 * for file: addresses, else through the engine's HTTP adapter); render puts the page's body (an empty view) into its
 * render container, hands that to the listener and reports success, or reports an exception when there is no bundle. No JavaScript runs: the events the engine would
 * send to the page's script are kept in events.
 */
public class WeexInstance {

    /** error codes of a failed render: the bundle could not be fetched, or it was empty */
    public static final String ERR_DOWNLOAD = "-1002";
    public static final String ERR_EMPTY_BUNDLE = "-1004";

    private static final AtomicInteger ids = new AtomicInteger();

    /** an event sent to the page's script: a global one (ref null) or one of a component */
    public static class Event {
        public final String ref;
        public final String type;
        public final Map<String, Object> data;

        Event(String ref, String type, Map<String, Object> data) {
            this.ref = ref;
            this.type = type;
            this.data = data;
        }
    }

    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private final Context context;
    private final String instanceId = String.valueOf(ids.incrementAndGet());
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<WXComponent> components = new ArrayList<WXComponent>();
    private final Map<String, WXModule> modules = new HashMap<String, WXModule>();
    private WeexPageListener listener;
    private RenderContainer renderContainer;
    private String bundleUrl;
    private View rootView;

    public WeexInstance(Context context) {
        this.context = context;
    }

    public void registerRenderListener(WeexPageListener listener) {
        this.listener = listener;
    }

    public void setPageListener(WeexPageListener listener) {
        registerRenderListener(listener);
    }

    public void setRenderContainer(RenderContainer container) {
        renderContainer = container;
    }

    /** the script code cache this switches in the SDK has no counterpart here: no script runs */
    public void setBundleCacheEnabled(boolean enabled) {
    }

    public void renderByUrl(final String pageName, final String url, final Map<String, Object> options,
                            final String jsonInitData, final WXRenderStrategy flag) {
        bundleUrl = url;
        Uri uri = Uri.parse(url == null ? "" : url);
        if ("file".equals(uri.getScheme())) {
            render(pageName, WXFileUtils.loadFileOrAsset(uri.getPath(), context), options, jsonInitData, flag);
            return;
        }
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            fail(ERR_DOWNLOAD, "cannot load " + url);
            return;
        }
        WXRequest request = new WXRequest();
        request.url = url;
        WXSDKEngine.getHttpAdapter().sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpFinish(final WXResponse response) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("200".equals(response.statusCode)) {
                            render(pageName, new String(response.originalData), options, jsonInitData, flag);
                        } else {
                            fail(ERR_DOWNLOAD, response.statusCode + " " + response.errorMsg);
                        }
                    }
                });
            }
        });
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        render(pageName, template, options, jsonInitData, -1, -1, flag);
    }

    public void render(String pageName, final String template, Map<String, Object> options, String jsonInitData,
                       final int width, final int height, WXRenderStrategy flag) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (template == null || template.trim().length() == 0) {
                    fail(ERR_EMPTY_BUNDLE, "empty bundle " + bundleUrl);
                    return;
                }
                RenderContainer root = renderContainer != null ? renderContainer : new RenderContainer(context);
                root.removeAllViews();
                root.addView(new FrameLayout(context), ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                rootView = root;
                if (listener != null) {
                    listener.onViewCreated(WeexInstance.this, rootView);
                    listener.onRenderSuccess(WeexInstance.this, width, height);
                }
            }
        });
    }

    private void fail(final String errCode, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (WXSDKEngine.getConfig().jsExceptionAdapter != null) {
                    WXSDKEngine.getConfig().jsExceptionAdapter.onJSException(instanceId, errCode, msg);
                }
                if (listener != null) {
                    listener.onException(WeexInstance.this, errCode, msg);
                }
            }
        });
    }

    /** sends a global event (globalEvent.addEventListener on the page) */
    public void fireGlobalEvent(String eventName, Map<String, Object> params) {
        events.add(new Event(null, eventName, params));
    }

    /** sends a component's event to its tag on the page */
    public void fireEvent(String elementRef, String type, Map<String, Object> data) {
        events.add(new Event(elementRef, type, data));
    }

    /** uri resolved against the page's bundle address, as the SDK's URIAdapter does */
    public Uri rewriteUri(Uri uri, String type) {
        if (uri.isAbsolute() || bundleUrl == null) {
            return uri;
        }
        String resolved = URI.create(bundleUrl).resolve(uri.toString()).toString();
        // java.net.URI writes file:///a as file:/a
        return Uri.parse(resolved.startsWith("file:/") && !resolved.startsWith("file://")
                ? "file://" + resolved.substring(5) : resolved);
    }

    public void addComponent(WXComponent component) {
        components.add(component);
    }

    public WXModule getModule(String name) {
        return modules.get(name);
    }

    public void putModule(String name, WXModule module) {
        modules.put(name, module);
    }

    /** hands a step of the page's lifecycle to its components */
    private void each(Consumer<WXComponent> step) {
        for (WXComponent c : new ArrayList<WXComponent>(components)) {
            step.accept(c);
        }
    }

    public void onActivityStart() {
        each(WXComponent::onActivityStart);
    }

    public void onActivityResume() {
        each(WXComponent::onActivityResume);
    }

    public void onActivityPause() {
        each(WXComponent::onActivityPause);
    }

    public void onActivityStop() {
        each(WXComponent::onActivityStop);
    }

    /** ends the page: its components hear of it, the listener no more */
    public void onActivityDestroy() {
        each(WXComponent::onActivityDestroy);
        components.clear();
        modules.clear();
        listener = null;
    }

    public void resume() {
        onActivityResume();
    }

    public void pause() {
        onActivityPause();
    }

    public void stop() {
        onActivityStop();
    }

    public void destroy() {
        onActivityDestroy();
    }

    public Context getContext() {
        return context;
    }

    public Context t() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String s() {
        return instanceId;
    }

    /** the page's root view, null before it is rendered */
    public View getContainerView() {
        return rootView;
    }

    public View Q() {
        return rootView;
    }
}
