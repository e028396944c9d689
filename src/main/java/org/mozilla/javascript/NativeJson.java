package org.mozilla.javascript;

import com.welmerex.gaea.client.util.AppUtil;

public class NativeJson extends ScriptableObject {

	private String jsonString_;

	public NativeJson() {
	}

	// Wraps the JSON text in a double-quoted eval call; its backslashes and double quotes are escaped
	public NativeJson(String jsonStr) {
		jsonStr = AppUtil.normalizeJson(jsonStr);

		jsonString_ = "eval(\"(" + jsonStr.replace("\\", "\\\\").replace("\"", "\\\"") + ")\")";
	}

	// Wraps the JSON text in a single-quoted eval call; its backslashes and single quotes are escaped
	public NativeJson(String jsonStr, boolean js) {
		jsonStr = AppUtil.normalizeJson(jsonStr);

		jsonString_ = "eval('(" + jsonStr.replace("\\", "\\\\").replace("'", "\\'") + ")')";
	}

	@Override
	public String getClassName() {
		return "NativeJson";
	}

	public String getValue() {

		return jsonString_;
	}

	public void setValue(String value) {
		jsonString_ = value;
	}
}
