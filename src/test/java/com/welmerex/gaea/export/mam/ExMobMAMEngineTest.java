package com.welmerex.gaea.export.mam;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExMobMAMEngineTest {
	private Context ctx;
	private Scriptable scope;
	private Function callback;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
		try {
			scope = cx.initStandardObjects();
			callback = (Function) cx.evaluateString(scope,
					"calls = 0; got = 'unset'; (function(r){ got = r && r.userName + ' ' + r.result; calls++; })", "test", 1, null);
		} finally {
			org.mozilla.javascript.Context.exit();
		}
	}

	@Test
	public void loginAnswersScriptCallbackOnceWithReplyObject() {
		ExMobMAMEngine.login("alice", callback, ctx);
		assertEquals("alice false", String.valueOf(scope.get("got", scope)));
		assertEquals(1.0, ((Number) scope.get("calls", scope)).doubleValue(), 0);

		ExMobMAMEngine.onLoginResp("{\"late\":1}");
		assertEquals(1.0, ((Number) scope.get("calls", scope)).doubleValue(), 0);
		assertNull(ExMobMAMEngine.monLoginFunction);
	}

	@Test
	public void emptyReplyGivesNull() {
		ExMobMAMEngine.monunBindFunction = callback;
		ExMobMAMEngine.unBindRsp("");
		assertNull(scope.get("got", scope));
		assertEquals(1.0, ((Number) scope.get("calls", scope)).doubleValue(), 0);
	}

	@Test
	public void settingsRoundTrip() {
		assertTrue(ExMobMAMEngine.setSettingInfo("{\"server\":\"mam\"}", ctx));
		assertEquals("eval(\"({'server':'mam'})\")", ((NativeJson) ExMobMAMEngine.getSettingInfo()).getValue());
	}
}
