/*
 * HTML view element that, when inflated, marks its page and its root block node as HTML5 and hands
 * itself to the renderer held in the component registry. Construction runs the layout steps first,
 * and removal of the loading view is posted to the main thread.
 */
package com.welmerex.gaea.client.mam.html5;

import android.content.Context;
import android.os.Handler;

import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.render.PageRenderer;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.view.HtmlBlockNode;
import com.welmerex.gaea.client.html.view.HtmlNode;
import com.welmerex.gaea.client.html.view.HtmlViewBase;
import com.welmerex.gaea.client.util.AppUtil;

public class MamHtml5PageView extends HtmlViewBase {

	public MamHtml5PageView(Element element) {
		super(element);

		initializeLayout();
		setupViews();

	}

	private void setupViews() {

	}

	private void resetState() {

	}



	@Override
	public void onInflate(HtmlNode htmlNode, Context context) {
		super.onInflate(htmlNode, context);

		resetState();
		// Registry slot 0 is cast to PageRenderer, so any other component there throws
		// ClassCastException.
		PageRenderer pageRender = (PageRenderer) ComponentRegistry.getInstance().getComponent(0);
		HtmlPage page = getHtmlPage();
		HtmlNode curNode = getHtmlNode();
		HtmlBlockNode htmlBlockNode = null;
		// Only a block node gets the HTML5 root flag; for any other node attachView receives null.
		if (curNode instanceof HtmlBlockNode) {

			htmlBlockNode = (HtmlBlockNode) curNode;
			htmlBlockNode.isHtml5Root = true;
		}

		page.isHtml5Page = true;
		pageRender.attachView(this, htmlBlockNode);
	}

	@Override
	public void dismissProgress() {
		// Posting to the main handler lets this be called from any thread, since the view removal
		// itself runs on the main looper.
		Handler handler = AppUtil.getMainHandler();
		ProgressRemovalTask progressRemovalTask = new ProgressRemovalTask(this);
		handler.post(progressRemovalTask);
	}

	@Override
	public void initializeLayout() {

		prepareLayout();
		applyLayout();

	}

}
