/* Page helpers over Bridge: requests with JSON parameters and answers, notices by type. Injected after bridge.js, as one javascript: url (no line comments, no percent signs). */
(function () {
    if (!window.Bridge || Bridge.request) {
        return;
    }
    /* Calls the client function method with oper and params (an object or text); a JSON answer comes back parsed. */
    Bridge.request = function (method, oper, params, subType, subIndex, subIdType) {
        var text = typeof params === "string" ? params : JSON.stringify(params || {});
        var ret = Bridge.call(method, oper, text, subType, subIndex, subIdType, String(new Date().getTime()), "false");
        if (ret === null || ret === undefined) {
            return null;
        }
        try {
            return JSON.parse(ret);
        } catch (e) {
            return ret;
        }
    };
    /* Calls fn with each notice from the client whose type is type (every notice when type is empty). */
    Bridge.onNotify = function (type, fn) {
        Bridge.addListener(function (params) {
            var p = typeof params === "string" ? JSON.parse(params) : params;
            if (!type || (p && p.type === type)) {
                fn(p);
            }
        });
    };
})();
