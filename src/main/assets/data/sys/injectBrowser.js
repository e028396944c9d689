/* Page helpers injected into every page a webview element loads. Injected as one javascript: url (no line comments, no percent signs). The client tells the page of its life by document events: plusready, onstart, onstop, ondestroy, backmonitor, menumonitor, push. */
(function () {
    if (window.ExMobi) {
        return;
    }
    window.ExMobi = {
        /* Runs script in the client page script. */
        executeScript: function (script) {
            nativePage.executeScript(script);
        },
        /* Opens url in this web view. */
        loadUrl: function (url, params) {
            nativePage.loadUrl(url, params || "");
        },
        /* Page storage kept by the client, shared with its pages. */
        storage: {
            get: function (key) { return adapterCache.get(key); },
            set: function (key, value) { return adapterCache.set(key, String(value)); },
            remove: function (key) { return adapterCache.remove(key); },
            getArray: function (key) { return JSON.parse(adapterCache.getArray(key) || "[]"); },
            setArray: function (key, values) { return adapterCache.setArray(key, values); },
            removeArray: function (key) { return adapterCache.removeArray(key); }
        },
        /* Calls fn on a client event (a name above). */
        on: function (name, fn) {
            document.addEventListener(name, fn, false);
        }
    };
    if (!window.fhwebviewonpush) {
        /* A pushed message: a push event with the message as data. */
        window.fhwebviewonpush = function (data) {
            var e = document.createEvent("HTMLEvents");
            e.initEvent("push", false, true);
            e.data = data;
            document.dispatchEvent(e);
        };
    }
})();
