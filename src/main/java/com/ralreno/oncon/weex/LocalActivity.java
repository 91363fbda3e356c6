/*
 * Hosts a Weex page in an activity. onCreate builds a WeexInstance, registers the activity as its
 * page listener and renders one of two scripts: the bundled app.js asset when the intent has no
 * "url" extra, otherwise the text of the local file at the path given in that extra. The Weex root
 * view then replaces the inflated layout through onViewCreated. The activity's resume, pause, stop
 * and destroy callbacks are passed on to the instance.
 */
package com.ralreno.oncon.weex;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.oncon.R;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXLogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import unnamed.WeexInstance;
import unnamed.WeexPageListener;

public class LocalActivity extends AppCompatActivity implements WeexPageListener {

    /**
     * Created in onCreate; each lifecycle method checks it for null before passing the call on.
     */
    WeexInstance mWXSDKInstance;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weex_activity_local);
        mWXSDKInstance = new WeexInstance(this);
        mWXSDKInstance.setPageListener(this);
        url = this.getIntent().getStringExtra("url");

        Map<String, Object> options = new HashMap<>();
        if(TextUtils.isEmpty(url)) {
            options.put("bundleUrl", "file://hello.js");
        } else {
            options.put("bundleUrl", url);
        }

        if(TextUtils.isEmpty(url)) {
            // The no-extra path uses the render overload that takes width and height (both -1) and
            // the page name "App"; the other path uses "WXSample" and an overload without sizes.
            mWXSDKInstance.render("App", WXFileUtils.loadAsset("app.js", this), options, null, -1, -1, WXRenderStrategy.APPEND_ASYNC);
        } else {
            // The extra is treated as a filesystem path, so a file that cannot be read renders as
            // an empty string.
            mWXSDKInstance.render("WXSample", loadAssetttt(url, this),
                    options, null, WXRenderStrategy.APPEND_ASYNC);
        }
    }

    /**
     * Returns the whole file at the given path as text, decoded with the platform default charset:
     * null when context is null or the path is empty, "" when an IOException occurs, otherwise the
     * file's content.
     */
    public static String loadAssetttt(String url, Context context) {
        if (context != null && !TextUtils.isEmpty(url)) {
            String result = "";
            InputStream is = null;
            BufferedReader bf = null;
            try {
                File file = new File(url);
                is = new FileInputStream(file);
                // available() only sets the builder's starting capacity; the loop below decides
                // how much is actually read.
                StringBuilder sb = new StringBuilder(is.available() + 10);
                bf = new BufferedReader(new InputStreamReader(is));
                char[] buffer = new char[4096];
                int length = -1;
                // read returns -1 at the end of the stream, which ends the loop.
                while((length = bf.read(buffer)) > 0){
                    sb.append(buffer, 0, length);
                }
                result = sb.toString();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                WXLogUtils.e("", e);
            } finally {
                // Closing the reader also closes the stream it wraps, so closing the stream
                // afterwards does nothing more.
                if (bf != null) {
                    try {
                        bf.close();
                    } catch (IOException closeError) {
                        WXLogUtils.e("WXFileUtils loadAssetttt: ", closeError);
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException closeError) {
                        WXLogUtils.e("WXFileUtils loadAssetttt: ", closeError);
                    }
                }
            }

            return "";
        } else {
            return null;
        }
    }

    @Override
    public void onViewCreated(WeexInstance instance, View view) {
        // Replaces the layout set in onCreate with the rendered Weex root view.
        setContentView(view);
    }

    /**
     * Render success, refresh success and exceptions are all ignored here.
     */
    @Override
    public void onRenderSuccess(WeexInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WeexInstance instance, int width, int height) {
    }

    @Override
    public void onException(WeexInstance instance, String errCode, String msg) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.destroy();
        }
    }
}
