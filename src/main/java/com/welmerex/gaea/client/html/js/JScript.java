package com.welmerex.gaea.client.html.js;

import android.util.Log;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlNode;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

/** A page's script: its scope in Rhino, and calls into it from the views. */
public class JScript {
    final HtmlPage page;
    final Scriptable scope;

    public JScript(HtmlPage page) {
        this.page = page;
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "document", Context.javaToJS(new Document(page), scope));
        } finally {
            Context.exit();
        }
    }

    /** The page as script sees it: getElementById gives the view of the element with that id. */
    public static class Document {
        final HtmlPage page;

        Document(HtmlPage page) {
            this.page = page;
        }

        public HtmlNode getElementById(String id) {
            return page.body == null ? null : page.body.findChildById(HtmlNode.toViewId(id));
        }
    }

    public static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setWrapFactory(JSON_RESULTS);
        return cx;
    }

    /** Java results in script: a NativeJson becomes the object its JSON text gives. */
    static final WrapFactory JSON_RESULTS = new WrapFactory() {
        @Override
        public Object wrap(Context cx, Scriptable scope, Object obj, Class<?> staticType) {
            return obj instanceof NativeJson
                ? cx.evaluateString(scope, ((NativeJson) obj).getValue(), "json", 1, null)
                : super.wrap(cx, scope, obj, staticType);
        }
    };

    public Scriptable getScope() {
        return scope;
    }

    /** Runs the page's script; null when it fails. */
    public Object run(String source) {
        Context cx = enter();
        try {
            return cx.evaluateString(scope, source, page.pagePath, 1, null);
        } catch (RhinoException e) {
            Log.e("JScript", e.getMessage());
            return null;
        } finally {
            Context.exit();
        }
    }

    /** Calls the function of that name with no arguments, or runs code that is not a name. */
    public Object callJSFunction(String code) {
        String name = code.trim();
        if (name.matches("[A-Za-z_$][\\w$.]*")) {
            return callJSFunction(name, new Object[0]);
        }
        return run(code);
    }

    /** Arguments as script values: a NativeJson becomes the object its JSON text gives. */
    public static Object[] toScript(Context cx, Scriptable scope, Object[] args) {
        Object[] jsArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            jsArgs[i] = args[i] instanceof NativeJson
                ? cx.evaluateString(scope, ((NativeJson) args[i]).getValue(), "json", 1, null)
                : Context.javaToJS(args[i], scope);
        }
        return jsArgs;
    }

    /** Calls the named function ("f" or "f()"); NativeJson arguments arrive as objects. */
    public Object callJSFunction(String name, Object[] args) {
        String fn = name.trim();
        if (fn.startsWith("script:")) {
            fn = fn.substring(7);
        }
        int paren = fn.indexOf('(');
        if (paren >= 0) {
            fn = fn.substring(0, paren).trim();
        }
        Context cx = enter();
        try {
            Object f = scope.get(fn, scope);
            if (!(f instanceof Function)) {
                Log.e("JScript", "no function " + fn);
                return null;
            }
            Object r = ((Function) f).call(cx, scope, scope, toScript(cx, scope, args));
            return r instanceof org.mozilla.javascript.Wrapper ? ((org.mozilla.javascript.Wrapper) r).unwrap() : r;
        } catch (RhinoException e) {
            Log.e("JScript", e.getMessage());
            return null;
        } finally {
            Context.exit();
        }
    }
}
