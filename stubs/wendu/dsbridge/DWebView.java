// Stand-in for DSBridge (not served): a WebView that keeps Java objects by namespace and
// dispatches "namespace.method" calls to their @JavascriptInterface methods taking
// (Object arg, CompletionHandler) or (Object arg) - see callJavaMethod, which tests drive, and the
// page bridge "_dsbridge".call(name, argJson, callbackName) for page scripts (own small protocol:
// a synchronous answer is returned as {"code":0,"data":...}, an asynchronous one is passed to
// window[callbackName](value)). callHandler (Java -> JS) records each call; answerHandler delivers
// the JS side's answer to it.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DWebView extends WebView {

    /** One Java -> JS call waiting for its answer. */
    public static final class HandlerCall {
        public final String method;
        public final Object[] args;
        final OnReturnValue<String> handler;

        HandlerCall(String method, Object[] args, OnReturnValue<String> handler) {
            this.method = method;
            this.args = args;
            this.handler = handler;
        }

        @Override
        public String toString() {
            return method + Arrays.toString(args);
        }
    }

    private final Map<String, Object> javascriptObjects = new LinkedHashMap<>();
    private final List<HandlerCall> handlerCalls = new ArrayList<>();
    private boolean javascriptDialogBlockDisabled;

    public DWebView(Context context) {
        super(context);
        addJavascriptInterface(new PageBridge(), "_dsbridge");
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new PageBridge(), "_dsbridge");
    }

    /** Keeps object under namespace (null = the default namespace ""). */
    public void addJavascriptObject(Object object, String namespace) {
        synchronized (javascriptObjects) {
            javascriptObjects.put(namespace == null ? "" : namespace, object);
        }
    }

    public Object getJavascriptObject(String namespace) {
        synchronized (javascriptObjects) {
            return javascriptObjects.get(namespace == null ? "" : namespace);
        }
    }

    public void disableJavascriptDialogBlock(boolean disable) {
        // The flag is only stored and nothing in this stub reads it, whereas in DSBridge it
        // decides whether JavaScript dialogs such as alert and confirm are blocked.
        javascriptDialogBlockDisabled = disable;
    }

    public boolean isJavascriptDialogBlockDisabled() {
        return javascriptDialogBlockDisabled;
    }

    /** Java -> JS: recorded until answerHandler gives the JS side's answer. */
    public void callHandler(String method, Object[] args, OnReturnValue<String> handler) {
        // Nothing reaches the page from this stub: the call is only queued for tests. In DSBridge,
        // callHandler runs the named handler in the page's script and passes back its result.
        synchronized (handlerCalls) {
            handlerCalls.add(new HandlerCall(method, args == null ? new Object[0] : args, handler));
        }
    }

    /** Calls to JS handlers not answered yet, oldest first. */
    public List<HandlerCall> getHandlerCalls() {
        synchronized (handlerCalls) {
            return new ArrayList<>(handlerCalls);
        }
    }

    /** Answers the oldest open call of that JS handler; false when there is none. */
    public boolean answerHandler(String method, String value) {
        HandlerCall call = null;
        synchronized (handlerCalls) {
            Iterator<HandlerCall> it = handlerCalls.iterator();
            while (it.hasNext()) {
                HandlerCall c = it.next();
                if (c.method.equals(method)) {
                    call = c;
                    it.remove();
                    break;
                }
            }
        }
        if (call == null) {
            return false;
        }
        if (call.handler != null) {
            call.handler.onValue(value);
        }
        return true;
    }

    /**
     * JS -> Java: calls the @JavascriptInterface method "namespace.method" (or "method" in the
     * default namespace) with arg, on the calling thread. An asynchronous method answers through
     * its CompletionHandler, a synchronous one with its return value; both reach answer.
     * Returns false when no such method is kept.
     */
    public boolean callJavaMethod(String name, Object arg, final OnReturnValue<Object> answer) {
        int dot = name.lastIndexOf('.');
        String namespace = dot < 0 ? "" : name.substring(0, dot);
        String methodName = dot < 0 ? name : name.substring(dot + 1);
        Object target = getJavascriptObject(namespace);
        if (target == null) {
            return false;
        }
        Method async = null;
        Method sync = null;
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(methodName) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            Class<?>[] p = m.getParameterTypes();
            if (p.length == 2 && p[0] == Object.class && p[1] == CompletionHandler.class) {
                async = m;
            } else if (p.length == 1 && p[0] == Object.class) {
                sync = m;
            }
        }
        try {
            if (async != null) {
                async.invoke(target, arg, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        if (answer != null) {
                            answer.onValue(retValue);
                        }
                    }
                });
                return true;
            }
            if (sync != null) {
                Object value = sync.invoke(target, arg);
                if (answer != null) {
                    answer.onValue(value);
                }
                return true;
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
        return false;
    }

    private static String toJs(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return JSONObject.quote(value.toString());
    }

    /** What page scripts reach as window._dsbridge. */
    final class PageBridge {
        @JavascriptInterface
        public String call(String name, String argJson, final String callbackName) {
            final String[] syncAnswer = new String[1];
            final boolean[] answered = new boolean[1];
            boolean found = callJavaMethod(name, argJson, new OnReturnValue<Object>() {
                @Override
                public void onValue(final Object value) {
                    if (!answered[0]) {
                        answered[0] = true;
                        syncAnswer[0] = "{\"code\":0,\"data\":" + toJs(value) + "}";
                    }
                    if (callbackName != null && !callbackName.isEmpty()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                evaluateJavascript("window[" + JSONObject.quote(callbackName) + "]("
                                        + toJs(value) + ")", null);
                            }
                        });
                    }
                }
            });
            if (!found) {
                return "{\"code\":-1,\"data\":null}";
            }
            return answered[0] ? syncAnswer[0] : "{\"code\":0,\"data\":null}";
        }
    }
}
