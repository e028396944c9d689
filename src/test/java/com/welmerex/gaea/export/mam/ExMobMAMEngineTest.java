/*
 * Tests ExMobMAMEngine's static bridge between native calls and page script. A Rhino callback that
 * records its argument and counts its calls shows when and how a reply reaches script. Settings,
 * the current activity and the reminder page are checked through pages started with
 * GaeaAndroidTest.start. NativeJson values are checked to reach page script as objects.
 */
package com.welmerex.gaea.export.mam;

import static org.junit.Assert.*;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaAndroidTest;
import com.welmerex.gaea.client.html.HtmlPage;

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
		// The callback is compiled in a plain Rhino scope, and its globals calls and got are read
		// back through that scope.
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
		// login answers the callback right away with userName "alice" and result false. It then
		// drops the stored callback, so a late onLoginResp calls nothing.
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
		// An empty reply reaches the callback as null rather than as a parsed object.
		ExMobMAMEngine.unBindRsp("");
		assertNull(scope.get("got", scope));
		assertEquals(1.0, ((Number) scope.get("calls", scope)).doubleValue(), 0);
	}

	@Test
	public void settingsRoundTripThroughPageScript() throws Exception {
		// The script stores settings through the static engine and reads the "server" field back
		// from getSettingInfo.
		GaeaAndroid a = GaeaAndroidTest.start("<html><head><script>var mam = Packages.com.welmerex.gaea.export.mam.ExMobMAMEngine;"
				+ " function f() { mam.setSettingInfo('{\"server\":\"mam\"}', mam.getExmobiActivity()); return mam.getSettingInfo().server; }"
				+ "</script></head><body/></html>");
		assertEquals("mam", a.getCurrentFrame().getPage().jscript.callJSFunction("f", new Object[0]));
		assertSame(a, ExMobMAMEngine.getExmobiActivity());
	}

	@Test
	public void remindUndoOpensOverThePageAndCloses() throws Exception {
		GaeaAndroid a = GaeaAndroidTest.start("<html><body><efont>main</efont></body></html>");
		HtmlPage main = a.getCurrentFrame().getPage();
		main.pageId = "p1";
		// The reminder page opens on top of the current page and copies its pageId and appId.
		// Closing it shows the same main page again.
		ExMobMAMEngine.openRemindUndo();
		HtmlPage remind = a.getCurrentFrame().getPage();
		assertNotSame(main, remind);
		assertEquals("Pending reminders", remind.title);
		assertEquals("p1", remind.pageId);
		assertEquals(main.appId, remind.appId);
		ExMobMAMEngine.closeRemindUndo();
		assertSame(main, a.getCurrentFrame().getPage());
	}

	@Test
	public void nativeJsonReachesPageScriptAsAnObjectInBothQuotingForms() throws Exception {
		GaeaAndroid a = GaeaAndroidTest.start("<html><head><script>function f(o) { return o.name + o.n; }</script></head><body/></html>");
		HtmlPage page = a.getCurrentFrame().getPage();
		// Both constructors give the script a real object. Escaped quotes and a newline come
		// through decoded in either form.
		assertEquals("ab1", page.jscript.callJSFunction("f", new Object[]{new NativeJson("{\"name\":\"ab\",\"n\":1}")}));
		assertEquals("cd2", page.jscript.callJSFunction("f", new Object[]{new NativeJson("{\"name\":\"cd\",\"n\":2}", true)}));
		String quoted = "{\"name\":\"it's \\\"x\\\"\\n\",\"n\":3}";
		assertEquals("it's \"x\"\n3", page.jscript.callJSFunction("f", new Object[]{new NativeJson(quoted)}));
		assertEquals("it's \"x\"\n3", page.jscript.callJSFunction("f", new Object[]{new NativeJson(quoted, true)}));
	}
}
