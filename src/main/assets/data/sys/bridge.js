/* The page side of the web view bridge. Injected as one javascript: url, so: no line comments, no percent signs, statements end with semicolons. */
(function () {
    if (window.Bridge) {
        return;
    }
    var lastCallId = 0;
    var listeners = [];
    window.Bridge = {
        /* Calls the client page-script function named method with up to seven string arguments and returns its answer (null when it gives none within two seconds). */
        call: function (method) {
            var a = [];
            for (var i = 1; i < 8; i++) {
                var v = arguments[i];
                a.push(v === undefined || v === null ? "" : String(v));
            }
            lastCallId++;
            return NativeBridge.callRetStr(method, lastCallId, a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
        },
        addListener: function (fn) {
            listeners.push(fn);
        },
        removeListener: function (fn) {
            var i = listeners.indexOf(fn);
            if (i >= 0) {
                listeners.splice(i, 1);
            }
        },
        /* Called by the client with the notice it sends to this page. */
        bridgeNotify: function (params) {
            for (var i = 0; i < listeners.length; i++) {
                try {
                    listeners[i](params);
                } catch (e) {
                    Log.e("Bridge", "listener failed: " + e);
                }
            }
            var e = document.createEvent("HTMLEvents");
            e.initEvent("bridgenotify", false, true);
            e.params = params;
            document.dispatchEvent(e);
        }
    };
})();
