// Stands in for DSBridge's DWebView: a WebView whose page calls registered Java objects and back.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The page calls {@code _dsbridge.call("[namespace.]method", '{"data": arg, "_dscbstub": "cb"}')}.
 * The @JavascriptInterface method(Object) or method(Object, CompletionHandler) of the object
 * registered under that namespace runs on the main thread with data as a String (a JSON string
 * as its text, other JSON as JSON text). complete(v) / complete() run {@code cb(<JSON of v>)} /
 * {@code cb()} in the page. call returns {"code":0}, or {"code":-1,"msg":..} for an unknown method.
 * Java calls the page's handlers by {@code window._handleMessageFromNative({"method", "callbackId",
 * "data": JSON text of the args})}; the page's {@code _dsb.returnValue({"id", "data"})} answers.
 */
public class DWebView extends WebView {

    private static final Gson GSON = new Gson();
    private final Map<String, Object> objects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, OnReturnValue<String>> returnHandlers = new HashMap<>();
    private int callId;

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        Bridge bridge = new Bridge();
        addJavascriptInterface(bridge, "_dsbridge");
        objects.put("_dsb", bridge);
    }

    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    /** The handler gets the page's return value: a JSON string as its text, other JSON as JSON text. */
    public void callHandler(String name, Object[] args, OnReturnValue<String> handler) {
        returnHandlers.put(++callId, handler);
        evaluateJavascript("window._handleMessageFromNative({\"method\":" + GSON.toJson(name) + ",\"callbackId\":"
                + callId + ",\"data\":" + GSON.toJson(GSON.toJson(args)) + "})", null);
    }

    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : e.toString();
    }

    private static Method find(Object target, String name) {
        if (target == null) {
            return null;
        }
        for (Method m : target.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                    && p.length > 0 && p[0] == Object.class
                    && (p.length == 1 || p.length == 2 && p[1] == CompletionHandler.class)) {
                return m;
            }
        }
        return null;
    }

    private void answer(String callback, String value) {
        if (callback != null) {
            mainHandler.post(() -> evaluateJavascript(callback + "(" + value + ")", null));
        }
    }

    /** Public, since the WebView's bridge calls it by reflection from outside this package. */
    public class Bridge {

        /** As "_dsb.returnValue": the page's answer to a callHandler call. */
        @JavascriptInterface
        public void returnValue(Object arg) {
            JsonObject ret = JsonParser.parseString((String) arg).getAsJsonObject();
            OnReturnValue<String> handler = returnHandlers.remove(ret.get("id").getAsInt());
            if (handler != null) {
                handler.onValue(text(ret.get("data")));
            }
        }

        @JavascriptInterface
        public String call(String methodName, String argsJson) {
            int dot = methodName.lastIndexOf('.');
            Object target = objects.get(dot < 0 ? "" : methodName.substring(0, dot));
            Method method = find(target, methodName.substring(dot + 1));
            if (method == null) {
                Log.e("DWebView", "No Java method for " + methodName);
                return "{\"code\":-1,\"msg\":" + GSON.toJson("no method " + methodName) + "}";
            }
            JsonObject args = JsonParser.parseString(argsJson).getAsJsonObject();
            String data = text(args.get("data"));
            String callback = text(args.get("_dscbstub"));
            CompletionHandler<Object> handler = new CompletionHandler<Object>() {
                @Override
                public void complete(Object retValue) {
                    answer(callback, GSON.toJson(retValue));
                }

                @Override
                public void complete() {
                    answer(callback, "");
                }
            };
            mainHandler.post(() -> {
                try {
                    if (method.getParameterTypes().length == 2) {
                        method.invoke(target, data, handler);
                    } else {
                        method.invoke(target, data);
                    }
                } catch (Exception e) {
                    Log.e("DWebView", "Call to " + methodName + " failed", e);
                }
            });
            return "{\"code\":0}";
        }
    }
}
