/*
 * Builds a tree of EfontNode objects from the element's children, flattens it into one EfontRun
 * per character of text plus one run per tag 84, 141 and 142 node, wraps those runs into EfontLine
 * rows on measure, and then paints and hit-tests the rows. The constructor reads view-model
 * defaults and builds the tree. measure calls layoutLines, which fills lines and maxLineWidth;
 * drawContent, handleClick and handleLinkClick read those fields afterwards. setText and
 * setNodeText change the tree and post a relayout and repaint request, so new content shows only
 * after layout runs again. Tag 142 nodes hold font, colour and link fields that buildTree and
 * applyStyle copy down onto their tag 45 children.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.DataRequest;
import com.welmerex.gaea.client.core.event.LayoutListener;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.FontFactory;
import com.welmerex.gaea.client.graphics.FontSpec;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.graphics.TextSize;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.SizeParser;
import com.welmerex.gaea.client.html.css.StyleSheet;
import com.welmerex.gaea.client.html.dom.AttrMap;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.LinkTarget;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.view.ViewModel;
import com.welmerex.gaea.client.view.ViewModelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 简单xhtml
 * 
 *
 */
public class EfontView extends HtmlNode{
	/**
	 * 要显示的根节点
	 */
	private EfontNode root = null;
	/**
	 * 默认字体大小
	 */
	int defaultSize;
	/**
	 * 默认字体默认大小
	 */
	int defaultFontSize;
	/**
	 * 绘制对齐方式
	 */
	private int align;
	/**
	 * Alignment read from the view model; drawContent passes it to cssStyle.getTextAlign as the
	 * fallback when it computes align.
	 */
	private int alignRaw;
	/**
	 * 初始字体样式属性
	 */
	private int baseStyle;
	/**
	 * 初始字体样式属性
	 */
	private int styleFlags;
	
	/**
	 * 默认内容的大小
	 */
	private TextSize contentSize;
	
	/**
	 * 存放行
	 */
	private ArrayList<EfontLine> lines;
	/**
	 * 文本框内容
	 */
	private String text;
	
	/**
	 * Width of the widest line from the last layoutLines. drawContent and both click handlers
	 * subtract it from the box width to shift lines for align 100 and 50.
	 */
	private int maxLineWidth;
	
	/**
	 * 构造
	 * 
	 * @param e
	 */
	public EfontView(Element e) {
		super(e);
		// baseStyle starts at flag 8, the same flag value passed to FontSpec and the font cache
		// elsewhere; drawContent later sets or clears its lowest bit from the layout mode.
		baseStyle = 8;
		contentSize = new TextSize();
		lines = new ArrayList<EfontLine>();
		text = "";
		// Attributes must be loaded before initRoot, because buildTree reads defaultFontSize and
		// defaultSize when it creates each tag 142 font.
		loadAttributes();
		initRoot();
	}
	
	/*
	 * 计算字体的大小
	 */
	private int resolveSize(){
		// Takes the first non-zero size found walking up the parents, falls back to defaultSize,
		// then lets this view's own CSS resolve against that base. Example: parent gives 0 and
		// grandparent gives 3, so the base is 3 and the result is cssStyle.getSize(3, dpi).
		int result = 0;
		
		HtmlNode node = getParent();
		while(node != null) {
			result = node.cssStyle.getSize(0, getDpi());
			if (result != 0) {
				break;
			}
			node = node.getParent();
		}

		if (result == 0) {
			result = defaultSize;
		}
		return cssStyle.getSize(result, getDpi());
	}
	
	/*
	 * 加载属性
	 */
	private void loadAttributes() {
		// defaultFontSize keeps this scaled value when no view model matches the class id read
		// from attribute 203.
		defaultFontSize = AppUtil.scaleSize(1.0, getDpi());
		String clsid = getAttributes().getString(203, "");		
		ViewModel vm = ViewModelManager.getInstance().findViewModel(143, getModelScope(), clsid);
		if(vm != null) {
			//size
			defaultSize = vm.style.getSizeLevel(0, true);
			defaultFontSize = vm.style.getFontSize(defaultFontSize, getDpi());
			//style
			styleFlags = vm.style.getFontStyle(styleFlags);
			
			alignRaw = vm.style.getTextAlign(0);
		}
	}
	
	/**
	 * The result is descent minus top (top lies above the baseline, so it is negative) plus 0.5,
	 * rounded up. Example: top -14.2 and descent 3.6 give ceil(18.3) = 19. Only spec.size and
	 * spec.underline affect it; the typeface is always the default one.
	 */
	private int measureLineHeight(FontSpec spec) {
		TextPaint bp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		Typeface  typeFace = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		AppUtil.applyFont(spec.size, spec.underline,  typeFace, bp);
		Paint.FontMetrics fm = bp.getFontMetrics();
		//注意：考虑到部分手机精度问题，实际文字高度时，分辨率不是整型的，入哦了没有0.5，容易丢像素，少绘制一行文字
		return (int) Math.ceil(fm.descent - fm.top+0.5);
	}
	
	/*
	 * 扫描层，转换成行属性，该步骤完成转换频率高的属性
	 */
	private ArrayList<EfontRun> flattenNodes(FontSpec baseFormat,Painter p) {
		// The root itself emits no run. Its children are walked in order with no parent run, so
		// runList follows document order.
		ArrayList<EfontRun> runList = new ArrayList<EfontRun>();
		
		for(int i = 0;i<root.children.size();i++){
			collectRuns(root.children.get(i),runList,baseFormat,p,null);
		}

		
		return runList;
	}
	
	/**
	 * Recursive. Children are built first, so the tag 142 post-pass below can copy fields onto tag
	 * 45 children that already exist. Child elements with any other tag type are dropped together
	 * with their subtrees.
	 */
	private void buildTree(EfontNode node, Element curElement) {

		resetState();
		node.tagType = curElement.getTagType();

		int len = curElement.getChildCount();
		for (int i = 0; i < len; i++) {
			Element e = curElement.getChild(i);
			final int tagType = e.getTagType();
			EfontNode child = null;
			
			switch(tagType){
			case 45:
				child = new EfontTextNode(this);
				buildTree(child, e);
				node.children.add(child);
			break;
			case 142:
				child = new EfontLibraryNode(this);
				buildTree(child, e);
				node.children.add(child);
			break;
			case 141:
				child = new EfontLineTextNode(this);
				buildTree(child, e);
				node.children.add(child);
			break;
			case 84:
				child = new EfontImageNode(this);
				buildTree(child, e);
				node.children.add(child);
			break;
			}
			
		}
		
		// Text is trimmed, so leading and trailing whitespace of each text element is lost.
		if(curElement.getTagType() == 45){
			AttrMap attrs = curElement.getAttributes();
			EfontTextNode node_text = (EfontTextNode)node;
			node_text.text = attrs.getString(201, "");
			node_text.text = node_text.text.trim();
			node_text.align = 50; 
		}else if(curElement.getTagType() == 142){
			AttrMap attrs = curElement.getAttributes();
			EfontLibraryNode node_lib = (EfontLibraryNode)node; 
			node_lib.cssClass = attrs.getString(203 ,"");
			node_lib.key = attrs.getString(228, "");
			String css = attrs.getString(238 ,"");
			// The library font starts from flag 8 and the view defaults. Class rules are applied
			// first and the inline style from attribute 238 second, so inline values override
			// class values.
			FontSpec libFormat = new FontSpec(8,defaultFontSize,defaultSize);
			applyCssString(node_lib.cssClass, libFormat, 0,0);
			applyStyleString(css,libFormat,0,0);
			node_lib.font = libFormat;
			node_lib.color = libFormat.color;
			node_lib.clickColor = libFormat.clickColor;
			// Pushes this font and these colours onto direct tag 45 children. Nested tag 142
			// nodes, already built, keep their own font and any non-zero colours.
			applyStyle(node, libFormat, libFormat.color,libFormat.clickColor);
			
			node_lib.href =  attrs.getString(216, "");
			node_lib.linkTarget = attrs.getString(357, "");
			node_lib.linkMode = attrs.getString(234, "");
			node_lib.linkParams = attrs.getString(287, "");
			
			node_lib.align = 100;
			// The line height is measured once for the library font. Its text runs then use this
			// value instead of measuring again for each character, unless the font's size is inherited.
			node_lib.lineHeight = measureLineHeight(libFormat);
			
			// Copies key, link fields and lineHeight as well, which applyStyle does not. Only
			// direct children receive them; text inside nested libraries got its own values when
			// that library was built.
			for(int t =0;t<node_lib.children.size();t++){
				EfontNode dn = node_lib.children.get(t);
				if(dn.tagType == 45){
					EfontTextNode dne = (EfontTextNode)dn;
					dne.key = node_lib.key;
					dne.href = node_lib.href;
					dne.linkTarget = node_lib.linkTarget;
					dne.linkMode = node_lib.linkMode;
					dne.linkParams = node_lib.linkParams;
					dne.align = node_lib.align;
					dne.lineHeight = node_lib.lineHeight;
					dne.cssClass = node_lib.cssClass;
					dne.clickColor = node_lib.clickColor;
					dne.font = node_lib.font;
					dne.color = node_lib.color;
					dne.cssClass =  node_lib.cssClass;
				}
			}
		}else if(curElement.getTagType() == 84){
			AttrMap attrs = curElement.getAttributes();
			// An empty or missing attribute 205 leaves height at 0.
			String str = attrs.getString(205,"");
			if(str != null&&str.length()>0){
				EfontImageNode ein = (EfontImageNode)node;
				ein.height = SizeParser.parse(str, 0, 0, false);
			}
		}
	}
	
	/**
	 * Depth-first: each node emits its runs before its children. The node's own run is passed down
	 * as parentRun (null for tag 45), so every character under a tag 142 node is linked to that
	 * node's run.
	 */
	private void collectRuns(EfontNode enode, ArrayList<EfontRun> runList, FontSpec baseFormat,Painter p,EfontRun parentRun) {
		
		EfontRun run = null;
		switch (enode.tagType) {
		case 45:
			EfontTextNode node = (EfontTextNode) enode;
			for (int i = 0; i < node.text.length(); i++) {
				EfontRun textRun = new EfontRun(this);
				textRun.tagType = enode.tagType;
				textRun.text = String.valueOf(node.text.charAt(i));
				// When the font inherits size and still holds defaultFontSize, the base size is
				// written into node.font itself. That object is shared with the library node and
				// its other text nodes.
				FontSpec format = 	baseFormat;
				if(node.font != null){
					format = node.font;
					if(node.font.inheritSize && format.size == defaultFontSize){
						if(baseFormat != null)
							format.size = baseFormat.size;
					}
					textRun.font = node.font;
					textRun.color = node.color;
					textRun.clickColor = node.clickColor;
				}else{
					textRun.color = node.color;
					textRun.clickColor = node.clickColor;
				}
				textRun.size.width = p.stringWidth(format, textRun.text);
				if(node.lineHeight > 0 && (node.font == null || !node.font.inheritSize)){
					textRun.size.height = node.lineHeight;
				}else{
					textRun.size.height = measureLineHeight(format);
				}
			
				textRun.href = node.href;
				textRun.linkTarget = node.linkTarget;
				textRun.linkMode = node.linkMode;
				textRun.linkParams = node.linkParams;
				textRun.align = node.align;
				textRun.key = node.key;
				textRun.cssClass = node.cssClass;
				// The parent link lets handleClick press every character of the same library at
				// once.
				if(parentRun != null){
					textRun.parent = parentRun;
					textRun.parent.children.add(textRun);
				}
					
				
				runList.add(textRun);
			}
			break;
		case 84:
			run = new EfontRun(this);
			run.tagType = enode.tagType;
			EfontImageNode img_node = (EfontImageNode) enode;
			// Only the height is filled in. layoutLines adds it to y instead of placing the run on
			// a line.
			run.size.height = img_node.height;	
			runList.add(run);
			break;
		case 141:
			run = new EfontRun(this);
			run.tagType = enode.tagType;
			// Shares the contentSize object, which layoutLines fills before calling flattenNodes.
			run.size = contentSize;
			runList.add(run);
			break;
		case 142:
			run = new EfontRun(this);
			run.tagType = enode.tagType;
			// Zero size: the library run takes no space on its line and acts only as parent of its
			// characters.
			run.size = new TextSize(0,0);
			runList.add(run);
			EfontLibraryNode libnode = (EfontLibraryNode)enode;
			run.font = libnode.font;
			break;
		}
		for (int i = 0; i < enode.children.size(); i++) {
			EfontNode e = enode.children.get(i);
			collectRuns(e, runList, baseFormat,p,run);
		}
	}
	
	/*
	 * 将行、节点信息进行转换
	 */
	private TextSize layoutLines(int max_w) {
		
		// max_w is the wrap limit. contentSize must be filled before flattenNodes, because tag 141
		// runs share that object.
		FontSpec baseFormat = createBaseFormat();
		String fontName = FontFactory.getString(
				"exmobi_dragrefreshview_defaulet", AppContext.getContext());
		
		Painter p = AppContext.getPainter();
	
		contentSize.width = p.stringWidth(baseFormat,fontName);
		contentSize.height = measureLineHeight(baseFormat);
		ArrayList<EfontRun> runList = flattenNodes(baseFormat,p);
		lines.clear();
		
		TextSize realSize = new TextSize();
		
		EfontLine line = null;	
		// A first line exists only when there are runs; with no runs, lines stays empty and the
		// result is 0 by 0.
		if (runList.size()>0) {					
			line = new EfontLine(this);
			lines.add(line);		
		}
		
		// Wrapping example with max_w 100 and runs 40 wide: the first two fit at x 0 and 40. The
		// third sees 80 + 40 > 100, so the line is finished, y grows by its height, and the run
		// starts a new line at x 0, leaving x at 40. A single run is never split.
		int x = 0,y = 0;
		int imageHeight = 0;
		
		for(int i=0;i<runList.size();i++){
			EfontRun crun = runList.get(i);
			// A tag 84 run ends the current line. Its height is added to y and kept separately in
			// imageHeight, because line heights do not include it.
			if(crun.tagType == 84){
				line.finish();
				y = y + line.getHeight() + crun.size.height;
				imageHeight += crun.size.height;
				line = new EfontLine(this);
				lines.add(line);
				x = 0;
			}else if(crun.tagType == 141){
				// A line break ends its line; alone on a line it keeps the base line height.
				crun.bounds.x = x;
				crun.bounds.y = y;
				line.add(crun);
				line.finish();
				y += line.getHeight();
				line = new EfontLine(this);
				lines.add(line);
				x = 0;
			}else if (x + crun.size.width <= max_w) {
				line.add(crun);									
				crun.bounds.x = x;
				crun.bounds.y= y;
				crun.bounds.width = crun.size.width;
				crun.bounds.height =	crun.size.height;
				x += crun.size.width;
				
			}else{
				line.finish();
				y += line.getHeight();
				line = new EfontLine(this);
				lines.add(line);
				crun.bounds.x = 0;
				crun.bounds.y= y;
				crun.bounds.width = crun.size.width;
				crun.bounds.height = crun.size.height;		
				line.add(crun);
				x = 0 + crun.size.width;
			}
		}

		// Second pass: the width is the widest line, each line is laid out, and heights are
		// summed. A line still reporting height -1 is finished first.
		maxLineWidth = 0;
		for (int i = 0; i < lines.size(); i++) {					
			EfontLine dl = lines.get(i);
 
			int w = dl.getWidth();
			if (w > realSize.width) {
				realSize.width = w;	
				maxLineWidth  = w;
			}			
			int h = dl.getHeight();
			if(h == -1){
				dl.finish();
				h = dl.getHeight();
			}
			dl.layout();
			realSize.height += h;
		}
		// imageHeight is added because tag 84 heights went into y but not into any line height.
		realSize.height += imageHeight;
		return realSize;
	}
	
	/**
	 * Looks up the rules for the selector "." + cssClass and keeps only font-size, color and
	 * click-color, joined as "key:value;key:value" for applyStyleString. bg and line pass through
	 * unchanged. With no stylesheet or an empty class nothing changes.
	 */
	private void applyCssString(String cssClass,FontSpec format,int bg,int line){
		StyleSheet styleSheet = getPage().styleSheet;
		
		if (styleSheet != null
				&& cssClass != null
				&& cssClass.length() > 0) {
			StringBuffer 	cls = new StringBuffer();
			cls.append(".");
			cls.append(cssClass);
			HashMap<String, String> rules = new HashMap<String, String>();
			rules.putAll(styleSheet.getRules(cls.toString()));
			// The buffer is emptied and reused to collect the kept declarations.
			cls.delete(0, cls.length());

			Iterator<String> keys = rules.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = rules.get(key);
				
				if (key.equalsIgnoreCase("font-size")) {
					if (cls.length() > 0) {
						cls.append(';');
					}
					cls.append(key).append(":").append(value);						
				}
				
				if (key.equalsIgnoreCase("color")) {
					if (cls.length() > 0) {
						cls.append(';');
					}
					cls.append(key).append(":").append(value);
				}//color
				
				if (key.equalsIgnoreCase("click-color")) {
					if (cls.length() > 0) {
						cls.append(';');
					}						
					cls.append(key).append(":").append(value);
				}//click-color
			
			}				
			applyStyleString(cls.toString(),format,bg,line);
		}
	}
	
	private void initRoot(){
		root = new EfontNode(this);
		Element e = getElement();
		buildTree(root, e);
	}

	/**
	 * 创建基础样式
	 */
	private FontSpec createBaseFormat() {			
		//加粗，对齐等属性设置
		int flags = baseStyle | cssStyle.getFontStyle(styleFlags);
		flags = flags | cssStyle.getStyleFlags();
		
		int size = -1;
		HtmlNode node = getParent();		
		while(node != null) {
			size = node.cssStyle.getFontSize(size, getDpi());
			if (size != -1) {
				break;
			}
			node = node.getParent();
		}
		if (size == -1) {
			size = defaultFontSize;
		}
		
		//font-size字体大小
		int fontsize = cssStyle.getFontSize(size, getDpi());
		
		// strike is reset to false on every call and set only when text-decoration is "strike".
		FontSpec ftex = FontFactory.cache.getFont(flags, fontsize);
		
		String strTest = cssStyle.getProperty("text-decoration");
		ftex.strike = false;
		if(strTest != null&&strTest.length()>0){
			if(strTest.equalsIgnoreCase("strike")){
				ftex.strike = true;
			}
		}				
		

		return ftex;

	}
	
	@Override
	public int getExtent(int axis, Context context) {
		// Axis 1 returns the height from the last measure; any other axis returns the width.
		return axis==1? contentHeight: contentWidth;
	}
	
	/**
	 * Pre-order: a matching tag 142 node is returned before its children are searched, and the
	 * first match among children wins. Keys are compared ignoring case; null means no match.
	 */
	EfontLibraryNode findNamedNode(EfontNode fnode,String name){
		EfontLibraryNode fn = null;
		if(fnode.tagType == 142){
			fn = (EfontLibraryNode)fnode;
			if(fn.key.equalsIgnoreCase(name)){
				return fn;
			}else{
				fn = null;
			}
		}
		
		for(int i = 0;i<fnode.children.size();i++){
			EfontLibraryNode sfn = findNamedNode(fnode.children.get(i),name);
			if(sfn != null){
				fn = sfn;
				break;
			}
		}

		return fn;
	}
	
	/**
	 * Rebuilds the view's own opening tag around new content. For a self-closing tag such as
	 * "<efont />", the "/>" is dropped, giving "<efont>" + content +
	 * "</efont>".
	 */
	public String wrapContent(String content){
		String src =  getOuterHtml();
		StringBuffer buf = new StringBuffer();
		// end is the first "<" and start the next ">". For a self-closing tag, start steps back
		// one so the slice stops before the "/".
		int end = src.indexOf("<");
		int start = src.indexOf(">",end);
		if(src.endsWith("/>")){
			start = start -1;
			buf.append(src.substring(end, start));
			buf.append(">");
		}else{
			buf.append(src.substring(end, start+1));
		}
		buf.append(content);
		buf.append("</efont>");
		return buf.toString();
	}
	
	@Override
	public void measure(int parentWidth, int parentHeight,
			int widthSpec, int heightSpec, Context context) {	
		
		// A negative widthSpec falls back to parentWidth as the wrap limit.
		int _w = widthSpec < 0 ? parentWidth : widthSpec;
		TextSize ts = layoutLines(_w);
		
		contentWidth = ts.width;
		contentHeight = ts.height;
			
	}
	
	@Override
	public void drawContent(Painter p, BoxRect r, Context context, LayoutListener listener) {
		drawRect.set(r);
		// First draw only: resolves align from CSS with alignRaw as fallback, and adjusts the
		// lowest bit of baseStyle from the layout mode (0 clears it, 1 sets it, anything else
		// leaves it).
		if (!initialized) {
			align = cssStyle.getTextAlign(alignRaw);													
			int mode = cssStyle.getLayoutMode(baseStyle);
			switch (mode) {
			case 0:
				baseStyle = baseStyle & ~1;
				break;
			case 1:
				baseStyle = baseStyle | mode;
				break;
			default:
				break;
			}
			initialized = true;									
		}
		
		
		FontSpec baseFormat = createBaseFormat();
		int size = resolveSize();
		
		// orect is the visible part of r; runs whose shifted bounds miss it are not drawn.
		BoxRect orect = BoxRect.intersect(r, p.getClip());
		int pressedColor = Color.rgb(255, 136, 0);
		BoxRect nrect = new BoxRect(r);	
		// Example: with r.width 300 and maxLineWidth 200, align 100 shifts every line right by 100
		// and align 50 by 50. When lines fill the width there is no shift.
		if(align  == 100){
			if(maxLineWidth < r.width){
				nrect.x = r.x+(r.width - maxLineWidth);
			}
		}else if(align == 50){
			if(maxLineWidth < r.width){
				nrect.x = r.x + (r.width - maxLineWidth)/2;
			}
		}
		
		// strike is set on the shared baseFormat for each run and restored from bstrike for runs
		// whose font sets neither, so one run's strike does not carry into the next.
		boolean bstrike = baseFormat.strike;
		for(int i=0;i<lines.size();i++){
			EfontLine dl = lines.get(i);
			for(int k=0;k<dl.runs.size();k++){
				EfontRun crun = dl.runs.get(k);
				BoxRect rc = new BoxRect(crun.bounds);
				rc.x += nrect.x;
				rc.y += nrect.y;
				BoxRect rr = BoxRect.intersect(orect, rc);
				
				if(crun.font != null && crun.font.strike){
					baseFormat.strike = true;
				}else if(crun.font != null && crun.font.decorationSet){
					baseFormat.strike = crun.font.strike;
				}else{
					baseFormat.strike = bstrike;
				}
					
				if(rr.width > 0 && rr.height >0){
					crun.draw(p, rc, baseFormat, size,pressedColor);
				}
			}
		}
				
	}
	
	/**
	 * Only direct tag 45 children take the given format and colours. Nested tag 142 nodes recurse
	 * with their own font and non-zero colours where set, else the inherited ones. A nested
	 * library's strike turns on if the outer format strikes and is never cleared here.
	 */
	public void applyStyle(EfontNode evm, FontSpec format, int color,int backcolor){
		for(int i =0;i<evm.children.size();i++){
			EfontNode node = evm.children.get(i);
			switch(node.tagType){
			case 45:
				EfontTextNode dnode = (EfontTextNode)node;
				dnode.font = format;
				dnode.color = color;
				dnode.clickColor = backcolor;
				dnode.align = 50;
			break;
			case 142:
				EfontLibraryNode enode = (EfontLibraryNode)node;
				applyStyle(enode,
				enode.font==null?format:enode.font,
				enode.color==0?color:enode.color,
				enode.clickColor==0?backcolor:enode.clickColor);		
				enode.align = 100;
				enode.font.strike = enode.font.strike || format.strike;
			break;
			}
		}
	}
	
	/**
	 * Replaces all children with a single text node, reapplies the library node's style and link, and
	 * requests a relayout and repaint.
	 */
	public void setNodeText(EfontLibraryNode libnode,String text){
		libnode.children.clear();
		EfontTextNode dnode = new EfontTextNode(this);
		dnode.text = text;
		dnode.tagType  = 45;
		dnode.href = libnode.href;
		dnode.linkTarget = libnode.linkTarget;
		dnode.linkMode = libnode.linkMode;
		dnode.linkParams = libnode.linkParams;
		dnode.key = libnode.key;
		// Font and colours are not set here; applyStyle fills them from the library node next.
		dnode.lineHeight = libnode.lineHeight;
		libnode.children.add(dnode);
		applyStyle(libnode, libnode.font, libnode.color,libnode.clickColor);
		DataRequest dr = new DataRequest();
		dr.relayout = true;
		dr.repaint = true;
		postRequest(dr);		
	}
	
	/**
	 * Declarations are split on ";" and then ":". Entries with fewer than two parts are skipped,
	 * unknown keys are ignored, and a later declaration overwrites an earlier one. A font-size
	 * that parses to -1 changes nothing. Otherwise the size is normalised through the font cache
	 * and inheritSize is cleared, so collectRuns uses the cached line height. "none" clears
	 * underline but leaves strike.
	 */
	public void applyStyleString(String styleString,FontSpec format,int bgcolor,int linecolor){
		
		if(styleString != null && styleString.length()>0){
			ArrayList<String> items_style = AppUtil.split(styleString, ';');
			for(int i = 0;i<items_style.size();i++){
				ArrayList<String> item = AppUtil.split(items_style.get(i), ':');
				if(item.size()<2){
					continue;
				}
				String itemStyle = item.get(0);
				String itemValue = item.get(1);
				
				if(itemStyle.equalsIgnoreCase("color")){
					format.color = ColorUtil.parseColor(itemValue, 0, true);
				}else if(itemStyle.equalsIgnoreCase("click-color")){
					format.clickColor = ColorUtil.parseColor(itemValue, 0, true);
				}else if(itemStyle.equalsIgnoreCase("font-size")){
					int fs = ColorUtil.parseSize(itemValue, 8 , getDpi());
					if(fs != -1){
						int f = FontFactory.cache.getFont(8, fs).size;
						format.size = f;
						format.inheritSize = false;
					}
				}else if(itemStyle.equalsIgnoreCase("text-decoration")){
					if(itemValue!= null&&itemValue.length()>0){
						if(itemValue.equalsIgnoreCase("underline")){
							format.decorationSet = true;
							format.underline = 1;
						}else if(itemValue.equalsIgnoreCase("none")){
							format.decorationSet = true;
							format.underline = 0;
						}else if(itemValue.equalsIgnoreCase("strike")){
							format.decorationSet = true;
							format.strike = true;
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean handleClick(TouchDownEvent ev) {
		// Hit-tests runs with the same alignment offset as drawContent, using drawRect from the
		// last draw. A hit on a tag 45 run that has a parent presses every run under that parent.
		// The touch is claimed only when something was pressed.
		boolean _handled = false;
		boolean set = false;
		for(int i=0;i<lines.size();i++){		
			EfontLine dl = lines.get(i);			
			for(int k=0; k<dl.runs.size();k++){
				EfontRun cru = dl.runs.get(k);
				BoxRect rect = new BoxRect(cru.bounds.x + drawRect.x, cru.bounds.y + drawRect.y, cru.bounds.width, cru.bounds.height);
				
				if(align == 100){
					if(maxLineWidth < drawRect.width){
						rect.x += drawRect.width-maxLineWidth;
					}
				}else if(align == 50){
					if(maxLineWidth < drawRect.width){
						rect.x += (drawRect.width-maxLineWidth)/2;
					}
				}
				
				if(rect.contains(ev.x, ev.y)){
					if(cru.tagType == 45&&cru.parent != null){
						for(int t=0;t<cru.parent.children.size();t++){
							cru.parent.children.get(t).pressed = true;
						}
						set = true;
					}
				}
			}
		}
		if(set){
			touchDown = true;	
			setPressed(true);
			repaint();
			_handled = true;
		}
					
		return _handled;
	}
	
	@Override
	public boolean handleLinkClick(TouchUpEvent tev) {
		boolean _handled = false;
		
		// The press ends on every release: all pressed flags are cleared and the view repainted.
		for(int i=0;i<lines.size();i++){
			EfontLine dl = lines.get(i);
			for(int k=0; k<dl.runs.size();k++){
				EfontRun cru = dl.runs.get(k);
				cru.pressed = false;
			}
		}
		resetState();
		repaint();
		// A touch that moved counts as handled but opens nothing.
		if(isMoved(tev.x, tev.y)){
			return true;
		}else{
			
			// The first run under the release point either ends the search through a handled
			// script URL, or opens its link when the resolved target has a non-empty URL.
			for(int i=0;i<lines.size();i++){		
				EfontLine dl = lines.get(i);
				for(int k=0; k<dl.runs.size();k++){
					EfontRun cru = dl.runs.get(k);
					BoxRect rect = new BoxRect(cru.bounds.x + drawRect.x, cru.bounds.y + drawRect.y, cru.bounds.width, cru.bounds.height);
					if(align == 100){
						if(maxLineWidth < drawRect.width){
							rect.x += drawRect.width-maxLineWidth;
						}
					}else if(align == 50){
						if(maxLineWidth < drawRect.width){
							rect.x += (drawRect.width-maxLineWidth)/2;
						}
					}
					
					if(rect.contains(tev.x, tev.y)){
						cru.pressed = false;
						HtmlPage cpage = getPage();
						String attrLinkTarget = resolveUrl(cru.href);
						if(handleScriptUrl(attrLinkTarget)){
							return true;
						}
						LinkTarget target = createLinkTarget(attrLinkTarget, cru.linkTarget, cru.linkParams, AppUtil.decodeValue(cru.linkMode));
						if(target != null&&target.url != null&&target.url.length()>0){
							target.origin = linkOrigin;											
							cpage.openLink(target,this,false, AppContext.getContext());
							_handled = true;
							return _handled;
						}					
					}
				}
			}
			
		}
		
		
		return _handled;
	}
	
	/**
	 * 获取文本框内容
	 */
	public String getText() {
		// Returns the text stored by setText when non-empty. Otherwise it slices the markup
		// between the opening tag's ">" and the first "</efont>", giving an empty string when "/"
		// precedes that ">". Example: "<efont>ab</efont>" gives "ab".
		String s = null;
		if (text != null && text.length() > 0) {
			s = text;
		} else {
			s = getOuterHtml();
			int e = s.indexOf("<");
			int b = s.indexOf(">", e);

			if (s.charAt(b - 1) == '/') {
				s = "";
			} else {
				s = s.substring(b + 1, s.indexOf("</efont>"));
			}
		}
		return s;
	}
	
	/**
	 * The new text is wrapped in this view's own opening tag and reparsed. The tree is replaced
	 * only when the parser yields a root, but text is stored either way, so getText returns it.
	 */
	public void setText(String s){
		text = s;
		String src = wrapContent(text);
		HtmlParser parser = new HtmlParser(getPage());
		parser.parse(src);
		Element parsedRoot = parser.getRoot();
		if(parsedRoot != null){
			root = new EfontNode(this);
			buildTree(root, parsedRoot);

			DataRequest dr = new DataRequest();
			dr.relayout = true;
			dr.repaint = true;
			postRequest(dr);
		}
	}
	
	/**
	 * Searches the current tree, including trees rebuilt by setText, for a tag 142 node whose key
	 * matches id.
	 */
	public EfontLibraryNode findNode(String id){
		return findNamedNode(root,id);
	}
}
