/*
 * Starts one of several external or reflectively loaded activities for a page request, chosen by
 * the method and appid extras, and turns the result into a JSON answer. start packs appid, method
 * and a JSON string into the Intent. onCreate validates them and, on first creation only, calls
 * sendRequest. sendRequest picks a sender, which checks that the target package is installed and
 * starts it for a result under its own request code. onActivityResult maps the result code and
 * request code back to a success or failure JSON, then finishes. Answering leaves the listener
 * set; onDestroy clears it.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtil2;

/**
 * 用于打开第三方插件
 *
 */

public class ThirdPluginActivity extends Activity {

    /**
     * Values of the "status" key in every answer built here.
     */
    public final static String STATUS_SUCCESS = "1";
    public final static String STATUS_FAIL = "0";

    /**
     * The accepted values of the request's "type" key in sendAZauthRequest. Any other value,
     * including a missing key, is answered as a failure.
     */
    public static final String TYPE_auth_com_agilestar_jilin_electronsgin_NfcOCR="NfcOCR";
    public static final String TYPE_auth_com_agilestar_jilin_electronsgin_ReadOCR="ReadOCR";

    /**
     * One request code per launched target. onActivityResult tells results apart only by these, so
     * each must stay distinct from the others.
     */
    public static final int REQCODE_wo_com_agilestar_jilin_electronsgin = 11;
    public static final int REQCODE_auth_com_agilestar_jilin_electronsgin_NfcOCR = 1101;
    public static final int REQCODE_auth_com_agilestar_jilin_electronsgin_ReadOCR = 1102;

    public static final int REQCODE_auth_com_asiainfo_cm10085 = 20085;
    public static final int REQCODE_SRIDREADER = 2001;
    public static final int REQCODE_KAERIDREADER = 2002;

    public static final int REQCODE_IDCARDREADER = 2003;

    /**
     * Static and shared by all instances. The caller must set it before start, and a second set
     * before the answer replaces the first listener.
     */
    static JSHandlerListener JSHandlerListener;
    String appid;
    String method;
    /**
     * Parsed from the "data" extra. It stays null when parsing throws, and onCreate treats that as
     * invalid input.
     */
    JSONObject data;

    public static void setJsHandlerListener(JSHandlerListener JSHandlerListener) {
        ThirdPluginActivity.JSHandlerListener = JSHandlerListener;
    }
    /**
     * data travels as a string and is parsed only in onCreate. A malformed string therefore
     * surfaces as a failure answer there, not here.
     */
    public static void start(Activity activity, String appid, String method, String data) {
        Intent intent = new Intent(activity, ThirdPluginActivity.class);
        intent.putExtra("appid", appid);
        intent.putExtra("method", method);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_third_plugin_auth);
        appid = getIntent().getStringExtra("appid");
        method = getIntent().getStringExtra("method");
        String strData = getIntent().getStringExtra("data");
        // Any exception while parsing is swallowed, which leaves data null for the check below.
        try {
            data = new JSONObject(strData);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // This check runs on every creation, including recreation. An empty appid or method, or
        // data that didn't parse, answers once with a failure and finishes before any target is
        // launched.
        if (StringUtil2.isEmpty(appid) || StringUtil2.isEmpty(method) || data == null) {
            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genFailRes("appid or metohd or data not exists"));
            }
            finish();
            return;
        }

        // Only on first creation, so a recreated activity waits for the result of the target
        // already started instead of launching it again.
        if (savedInstanceState == null) {
            sendRequest();
        }
    }

    /**
     * 生成启动失败时返回的json对象
     */
    private JSONObject genFailRes() {
        JSONObject response = new JSONObject();
        try {
            response.put("status", STATUS_FAIL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
    /**
     * 生成启动失败时返回的json对象
     *
     * @param desc 状态描述，表明未能操作成功的原因、原理
     */
    private JSONObject genFailRes(String desc) {
        JSONObject response = new JSONObject();
        try {
            response.put("status", STATUS_FAIL);
            response.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * 生成成功时返回的json对象
     */
    private JSONObject genSuccessRes(String data) {
        // Example: the string {"k":1} gives {"status":"1","data":{"k":1}}, and an empty string
        // gives an empty data object. If the string is not a JSON object, the JSONException is
        // caught before the put, and the answer holds only status "1".
        JSONObject response = new JSONObject();
        try {
            response.put("status", STATUS_SUCCESS);

            if(StringUtil2.isEmpty(data)){
                response.put("data", new JSONObject());
            }else {
                response.put("data", new JSONObject(data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }


    public void sendRequest() {

        // Dispatch happens in two levels. method picks the kind of request, and for the two plugin
        // methods appid picks the target app. Any unmatched value is answered with a failure, and
        // the activity finishes at once.
        switch (method) {
            case "thirdPluginWO":
                switch (appid) {
                    case "com.agilestar.jilin.electronsgin":
                        sendAZWORequest();
                        break;
                    default:
                        if (JSHandlerListener != null) {
                            JSHandlerListener.dealed(genFailRes("appid not supported"));
                        }

                        finish();
                        break;
                }
                break;
            case "thirdPluginAuth":
                switch (appid) {

                    case "com.agilestar.jilin.electronsgin":
                        sendAZauthRequest();
                        break;
                    case "com.asiainfo.cm10085":
                        send10085authRequest();

                        break;

                    default:
                        if (JSHandlerListener != null) {
                            JSHandlerListener.dealed(genFailRes("appid not supported"));
                        }

                        finish();
                        break;
                }
                break;

            case "getSRIDCard":
                try {
                    // The reader screen is looked up by class name at run time. Catching Throwable
                    // covers both a class that can't be loaded and a failed launch, and both
                    // answer "appid not supported".
                    Class cls = Class.forName("com.sunrise.readerdemo.MainActivity");
                    Intent intent = new Intent(this, cls);
                    startActivityForResult(intent, REQCODE_SRIDREADER);
                } catch (Throwable e) {
                    if (JSHandlerListener != null) {
                        JSHandlerListener.dealed(genFailRes("appid not supported"));
                    }

                    finish();
                }
               break;
            // Same pattern as the case above, with its own request code so onActivityResult can
            // tell the results apart.
            case "getKAERIDCard":
                try {
                    Class cls = Class.forName("com.kaer.read.activity.MainActivity");
                    Intent intent = new Intent(this, cls);
                    startActivityForResult(intent, REQCODE_KAERIDREADER);
                } catch (Throwable e) {
                    if (JSHandlerListener != null) {
                        JSHandlerListener.dealed(genFailRes("appid not supported"));
                    }

                    finish();
                }
                break;
            // Same lookup pattern. Its result is answered with a device name and ID rather than
            // card fields.
            case "selectBLEDevice":
                try {
                    Class cls = Class.forName("com.ralreno.cqyiqi.activity.ReadCardListActivity");
                    Intent intent = new Intent(this, cls);
                    startActivityForResult(intent, REQCODE_IDCARDREADER);
                } catch (Throwable e) {
                    if (JSHandlerListener != null) {
                        JSHandlerListener.dealed(genFailRes("appid not supported"));
                    }

                    finish();
                }
                break;
            default:
                if (JSHandlerListener != null) {
                    JSHandlerListener.dealed(genFailRes("method not supported"));

                }
                finish();
                break;
        }

    }

    /**
     * The getPackageInfo call only probes for the app. NameNotFoundException means the app is
     * absent: a toast is shown and the answer is "package not found".
     */
    private void send10085authRequest() {

        try {
            // 检查第三方app是否已安装
            getPackageManager().getPackageInfo("com.asiainfo.cm10085",
                    PackageManager.GET_ACTIVITIES);
            Intent intent = new Intent();

            ComponentName cn = new ComponentName("com.asiainfo.cm10085",
                    "com.asiainfo.cm10085.IdentityAuthenticationActivity");
            intent.setComponent(cn);

            // All seven keys are read with getString, which throws JSONException when a key is
            // missing. The generic catch then answers with the exception message and finishes
            // before anything is launched.
            String transactionID = data.getString("transactionID");
            String billId = data.getString("billId");
            String account = data.getString("account");
            String channelCode = data.getString("channelCode");
            String provinceCode = data.getString("provinceCode");
            String signature = data.getString("signature");
            String mode = data.getString("mode");

            intent.putExtra("transactionID", transactionID);
            intent.putExtra("billId", billId);
            intent.putExtra("account", account);
            intent.putExtra("channelCode", channelCode);
            intent.putExtra("provinceCode", provinceCode);
            intent.putExtra("signature", signature);
            intent.putExtra("mode", mode);
            startActivityForResult(intent, REQCODE_auth_com_asiainfo_cm10085);

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "本机未安装10085实名信息采集app，请先安装后再进行操作。", Toast.LENGTH_SHORT).show();
            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genFailRes("package not found"));
            }

            finish();
        } catch (Exception e) {
            e.printStackTrace();
            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genFailRes(e.getMessage()));
            }

            finish();
        }

    }

    /**
     * Picks the screen inside the same external package by the request's "type" value.
     */
    private void sendAZauthRequest() {
        try {
            // A missing "type" key leaves type empty. That matches neither constant and takes the
            // default branch.
            String type="";
            if(data.has("type")){
                type=data.getString("type");
            }

            switch (type){
                case TYPE_auth_com_agilestar_jilin_electronsgin_NfcOCR:
                    sendAZauthRequestNfcOCR();
                    break;
                case TYPE_auth_com_agilestar_jilin_electronsgin_ReadOCR:
                    sendAZauthRequestReadOCR();
                    break;
                default:
                    if (JSHandlerListener != null) {
                        JSHandlerListener.dealed(genFailRes("爱知认证type not found" ));
                    }

                    finish();
                    break;
            }

        }catch (Throwable e){
            // Both senders catch Exception themselves, so this catch mainly covers data.getString
            // failing, for example when "type" holds a non-string value.
            Log.logException(e);

            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genFailRes( e.getMessage()));
            }
            finish();
        }
    }

    /**
     * Forwards the whole request object, as a string, under the "data" extra.
     */
    private void sendAZauthRequestNfcOCR() {
        try {
            // 检查第三方app是否已安装
            getPackageManager().getPackageInfo("com.agilestar.jilin.electronsgin",
                    PackageManager.GET_ACTIVITIES);
            ComponentName cn = new ComponentName("com.agilestar.jilin.electronsgin",
                    "com.agilestar.jilin.electronsgin.activities.NfcOCRActivity");
            Intent intent =new Intent();


            intent.setComponent(cn);
            // The NfcOCR screen gets the full request, while the ReadOCR sender below passes no
            // extras at all.
            intent.putExtra("data",data.toString() );
            startActivityForResult(intent, REQCODE_auth_com_agilestar_jilin_electronsgin_NfcOCR);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "本机未安装爱知认证app，请先安装后再进行操作。", Toast.LENGTH_SHORT).show();
            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genFailRes("package not found"));
            }

            finish();
        } catch (Exception e) {
            e.printStackTrace();
            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genFailRes(e.getMessage()));
            }

            finish();
        }
    }
    /**
     * Same install probe and error handling as the NfcOCR sender, but it launches the ReadOCR
     * screen under its own request code.
     */
    private void sendAZauthRequestReadOCR() {
        try {
            // 检查第三方app是否已安装
            getPackageManager().getPackageInfo("com.agilestar.jilin.electronsgin",
                    PackageManager.GET_ACTIVITIES);
            ComponentName cn = new ComponentName("com.agilestar.jilin.electronsgin",
                    "com.agilestar.jilin.electronsgin.activities.ReadOCRActivity");
            Intent intent =new Intent();



            intent.setComponent(cn);
            startActivityForResult(intent, REQCODE_auth_com_agilestar_jilin_electronsgin_ReadOCR);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "本机未安装爱知认证app，请先安装后再进行操作。", Toast.LENGTH_SHORT).show();
            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genFailRes("package not found"));
            }

            finish();
        } catch (Exception e) {
            e.printStackTrace();
            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genFailRes(e.getMessage()));
            }

            finish();
        }
    }

    /**
     * Launches the plugin screen for the "thirdPluginWO" method under
     * REQCODE_wo_com_agilestar_jilin_electronsgin.
     */
    private void sendAZWORequest() {
        try {
            // 检查第三方app是否已安装
            getPackageManager().getPackageInfo("com.agilestar.jilin.electronsgin",
                    PackageManager.GET_ACTIVITIES);
            ComponentName cn = new ComponentName("com.agilestar.jilin.electronsgin",
                    "com.agilestar.jilin.electronsgin.activities.ResolvingActivity");
            Intent intent =new Intent();



            // Only the "xml" value is forwarded. If that key is missing, getString throws before
            // the launch, and the generic catch answers with the exception message.
            intent.putExtra("data",data.getString("xml") );
            intent.setComponent(cn);
            startActivityForResult(intent, REQCODE_wo_com_agilestar_jilin_electronsgin);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "本机未安装爱知认证app，请先安装后再进行操作。", Toast.LENGTH_SHORT).show();
            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genFailRes("package not found"));
            }

            finish();
        } catch (Exception e) {
            e.printStackTrace();
            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genFailRes(e.getMessage()));
            }

            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatch goes first on resultCode, then on requestCode. Only RESULT_OK can yield a
        // success. RESULT_CANCELED answers "operate canceled", and any other code answers "operate
        // others".
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The auth and plugin results are handled only when the running app's package name
                // matches this string, compared case-insensitively. In any other app those codes
                // reach the final else and answer "package others". Inside the matching app, the
                // card and device reader codes reach the default case and answer "reqcode others".
                if ("com.ralreno.jl.cmcccrm".equalsIgnoreCase(getPackageName())) {
                    switch (requestCode) {
                        case REQCODE_wo_com_agilestar_jilin_electronsgin:
                            if (JSHandlerListener != null) {
                                // The plugin flow's success has no payload, so data is an empty
                                // object.
                                JSHandlerListener.dealed(genSuccessRes( ""));
                            }

                            // This case and the 10085 case use break, so the finish at the end of
                            // the method closes the activity. The other cases finish and return
                            // themselves.
                            break;
                        case REQCODE_auth_com_agilestar_jilin_electronsgin_NfcOCR:
                            String result = data.getStringExtra("result");

                            if (JSHandlerListener != null) {
                                JSHandlerListener.dealed(genSuccessRes( result));
                            }

                            finish();
                            return;
                        case REQCODE_auth_com_agilestar_jilin_electronsgin_ReadOCR:
                            String result_ReadOCR = data.getStringExtra("result");

                            if (JSHandlerListener != null) {
                                JSHandlerListener.dealed(genSuccessRes(result_ReadOCR));
                            }

                            finish();
                            return;


                        case REQCODE_auth_com_asiainfo_cm10085:
                            // A false flag still answers status "1", but with an empty data
                            // object. A true flag passes idCard to genSuccessRes, which parses it
                            // as a JSON object. If idCard is not a JSON object, the answer holds
                            // status only.
                            boolean result_10085 = data.getBooleanExtra("result", false);
                            String idCard = data.getStringExtra("idCard");
                            if (result_10085) {
                                if (JSHandlerListener != null) {
                                    JSHandlerListener.dealed(genSuccessRes(idCard));
                                }

                            } else {

                                if (JSHandlerListener != null) {
                                    JSHandlerListener.dealed(genSuccessRes( ""));
                                }

                            }

                            break;
                        default:
                            if (JSHandlerListener != null) {
                                JSHandlerListener.dealed(genFailRes("reqcode others"));
                            }

                            finish();
                            return;
                    }
                } else {
                    if (requestCode == REQCODE_SRIDREADER) {
                        if (JSHandlerListener != null) {

                            // Copies each ID card extra into the answer under the same key. An
                            // extra the reader didn't set comes back null, and its key is left
                            // out.
                            JSONObject response = new JSONObject();
                            try {
                                response.put("status", STATUS_SUCCESS);
                                response.put("idNum", data.getStringExtra("idNum"));
                                response.put("idName", data.getStringExtra("idName"));
                                response.put("idAddress", data.getStringExtra("idAddress"));
                                response.put("idNation", data.getStringExtra("idNation"));
                                response.put("idSex", data.getStringExtra("idSex"));
                                response.put("image", data.getStringExtra("image"));
                                response.put("idOrg", data.getStringExtra("idOrg"));
                                response.put("idDate", data.getStringExtra("idDate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JSHandlerListener.dealed(response);

                        }

                    } else if (requestCode == REQCODE_KAERIDREADER) {
                        if (JSHandlerListener != null) {

                            // Builds the same key set as the reader case above, from this reader's
                            // result Intent.
                            JSONObject response = new JSONObject();
                            try {
                                response.put("status", STATUS_SUCCESS);
                                response.put("idNum", data.getStringExtra("idNum"));
                                response.put("idName", data.getStringExtra("idName"));
                                response.put("idAddress", data.getStringExtra("idAddress"));
                                response.put("idNation", data.getStringExtra("idNation"));
                                response.put("idSex", data.getStringExtra("idSex"));
                                response.put("image", data.getStringExtra("image"));
                                response.put("idOrg", data.getStringExtra("idOrg"));
                                response.put("idDate", data.getStringExtra("idDate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JSHandlerListener.dealed(response);

                        }

                    } else if (requestCode == REQCODE_IDCARDREADER) {
                        if (JSHandlerListener != null) {

                            // Only the chosen device's name and ID are returned.
                            JSONObject response = new JSONObject();
                            try {
                                response.put("status", STATUS_SUCCESS);
                                response.put("deviceName", data.getStringExtra("deviceName"));
                                response.put("deviceID", data.getStringExtra("deviceID"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JSHandlerListener.dealed(response);

                        }

                    } else {
                        if (JSHandlerListener != null) {
                            JSHandlerListener.dealed(genFailRes("package others"));
                        }
                    }
                }

                break;
            case Activity.RESULT_CANCELED:
                if (JSHandlerListener != null) {
                    JSHandlerListener.dealed(genFailRes("operate canceled"));
                }
                break;
            default:
                if (JSHandlerListener != null) {
                    JSHandlerListener.dealed(genFailRes("operate others"));
                }
                break;
        }



        // Reached after every break above. The cases that return have already called finish
        // themselves.
        finish();
    }

    @Override
    public void onBackPressed() {
        // A back press answers as a cancel but leaves the listener set; onDestroy clears it.
        if (JSHandlerListener != null) {
            JSHandlerListener.dealed(genFailRes("operate canceled"));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every answer is given before finish, so a finished screen lets go of the page's listener.
        if (isFinishing()) {
            JSHandlerListener = null;
        }
    }

}
