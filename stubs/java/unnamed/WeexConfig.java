package unnamed;

import com.taobao.weex.adapter.IDrawableLoader;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;

/**
 * Stand-in for the Weex SDK's InitConfig, under the name the app imports it by: the adapters the engine starts with
 * (WXSDKEngine.initialize).
 */
public class WeexConfig {

    public IWXImgLoaderAdapter imageAdapter;
    public IDrawableLoader drawableLoader;
    public IWXHttpAdapter httpAdapter;
    public IWXJSExceptionAdapter jsExceptionAdapter;
    public WebSocketAdapterFactory webSocketAdapterFactory;

    public static class Builder {

        private final WeexConfig config = new WeexConfig();

        public Builder setImageAdapter(IWXImgLoaderAdapter adapter) {
            config.imageAdapter = adapter;
            return this;
        }

        public Builder setDrawableLoader(IDrawableLoader loader) {
            config.drawableLoader = loader;
            return this;
        }

        public Builder setHttpAdapter(IWXHttpAdapter adapter) {
            config.httpAdapter = adapter;
            return this;
        }

        public Builder setJSExceptionAdapter(IWXJSExceptionAdapter adapter) {
            config.jsExceptionAdapter = adapter;
            return this;
        }

        public Builder setWebSocketAdapterFactory(WebSocketAdapterFactory factory) {
            config.webSocketAdapterFactory = factory;
            return this;
        }

        /**
         * Returns the one config this builder fills, so setters called later still change it; the
         * SDK's InitConfig.Builder makes a new InitConfig on each build.
         */
        public WeexConfig build() {
            return config;
        }
    }
}
