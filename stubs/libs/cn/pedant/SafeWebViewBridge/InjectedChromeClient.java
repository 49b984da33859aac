/*
 * Stand-in for the SafeWebViewBridge library's chrome client: a JavaScript bridge without
 * addJavascriptInterface. While a page loads it injects window.&lt;injectedName&gt;, with one function
 * per public static method of the injected class. A call goes through prompt() as the JSON message
 * {method, types, args} (types are the JavaScript typeof of each argument; a function argument is
 * sent as its index and arrives as a JsCallback). onJsPrompt finds the static method by name and
 * argument types, after the WebView as first parameter, invokes it and confirms the prompt with
 * {code, result}: 200 and the return value, or 500 and the error.
 */
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class InjectedChromeClient extends WebChromeClient {
    private static final Object MISMATCH = new Object();

    private final String injectedName;
    private final Class injectedCls;
    private final String script;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        this.injectedName = injectedName;
        this.injectedCls = injectedCls;
        Set<String> names = new LinkedHashSet<>();
        for (Method method : injectedCls.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())) {
                names.add(method.getName());
            }
        }
        StringBuilder sb = new StringBuilder("javascript:(function(){if(window.").append(injectedName)
                .append(")return;var fns=[],b={_callback:function(i,a){fns[i].apply(null,a)}};")
                .append("function call(m,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i],y=typeof x;")
                .append("if(y=='function'){fns.push(x);x=fns.length-1}t.push(y);v.push(x===undefined?null:x)}")
                .append("var r=JSON.parse(prompt(JSON.stringify({method:m,types:t,args:v})));")
                .append("if(r.code!=200)throw new Error(r.result);return r.result}");
        for (String name : names) {
            sb.append("b.").append(name).append("=function(){return call('").append(name).append("',arguments)};");
        }
        script = sb.append("window.").append(injectedName).append("=b})()").toString();
    }

    /**
     * Injected on every progress step: the script does nothing where the page already has it.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        view.loadUrl(script);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject call;
        try {
            call = new JSONObject(message);
        } catch (JSONException e) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        Map<String, Object> answer = new HashMap<>();
        try {
            answer.put("result", invoke(view, call));
            answer.put("code", 200);
        } catch (InvocationTargetException e) {
            answer.put("result", String.valueOf(e.getCause()));
            answer.put("code", 500);
        } catch (Exception e) {
            answer.put("result", String.valueOf(e));
            answer.put("code", 500);
        }
        result.confirm(new JSONObject(answer).toString());
        return true;
    }

    private Object invoke(WebView view, JSONObject call) throws Exception {
        String name = call.getString("method");
        JSONArray types = call.getJSONArray("types");
        JSONArray args = call.getJSONArray("args");
        for (Method method : injectedCls.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || !method.getName().equals(name)
                    || params.length != types.length() + 1 || !params[0].isAssignableFrom(WebView.class)) {
                continue;
            }
            Object[] values = new Object[params.length];
            values[0] = view;
            boolean matches = true;
            for (int i = 0; i < types.length() && matches; i++) {
                values[i + 1] = convert(view, types.getString(i), args.get(i), params[i + 1]);
                matches = values[i + 1] != MISMATCH;
            }
            if (matches) {
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(injectedCls.getName() + "." + name + types);
    }

    private Object convert(WebView view, String type, Object arg, Class<?> param) {
        switch (type) {
            case "string":
                return param == String.class ? arg : MISMATCH;
            case "boolean":
                return param == boolean.class || param == Boolean.class ? arg : MISMATCH;
            case "function":
                return param == JsCallback.class ? new JsCallback(view, injectedName, ((Number) arg).intValue()) : MISMATCH;
            case "number":
                Number n = (Number) arg;
                if (param == int.class || param == Integer.class) {
                    return n.intValue();
                } else if (param == long.class || param == Long.class) {
                    return n.longValue();
                } else if (param == double.class || param == Double.class) {
                    return n.doubleValue();
                }
                return MISMATCH;
            default:
                return param.isPrimitive() ? MISMATCH : null;
        }
    }
}
