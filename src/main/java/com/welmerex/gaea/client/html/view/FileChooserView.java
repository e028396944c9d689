/*
 * Shows one entry of a file browser as an icon-and-text view and acts on clicks by mode. The
 * constructor reads the element's attributes into the mode, paths and command; when attribute 520
 * is true the view registers itself in FileBrowserState as the active chooser, which dispose
 * clears only if it still points here. initialize and applyStyle pick the icon and style from
 * these fields, and onClick opens a directory, hands the chosen path back to the page, opens a
 * save page or sends a file list request.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.event.FileListRequest;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.engine.EngineManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttrMap;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.js.JSFileChoiceValue;
import com.welmerex.gaea.client.html.view.filebrowser.FileBrowserState;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

public class FileChooserView extends ImageTextView
{
  public boolean isDir = false;
  private String rootPath;
  public String dirPath = "";
  public String filePath;
  private String fileName;
  public String command = "";
  private String extraInfo;
  private boolean isRegistered = false;

  public FileChooserView(Element element) {
    super(element);
    this.styleFlags |= 0x1;
    // Mode 3 is the default file pick; attribute 660 switches it to 4 for "savefile" or 5 for
    // "previewfile", and any other value keeps 3.
    this.viewMode = 3;
    AttrMap attrMap = getAttributes();
    String dirStr = attrMap.getString(204, "");
    if (dirStr.equalsIgnoreCase("dir"))
      this.isDir = true;
    else {
      this.isDir = false;
    }

    String modeStr = attrMap.getString(660, "");
    if (modeStr.equalsIgnoreCase("savefile"))
      this.viewMode = 4;
    else if (modeStr.equalsIgnoreCase("previewfile")) {
      this.viewMode = 5;
      this.command = attrMap.getString(287, "");
      // Preview entries default their directory to a single backslash when attribute 265 is
      // missing.
      this.dirPath = attrMap.getString(265, "\\");
    }
    this.isRegistered = attrMap.getBoolean(520, false);
    if (this.isRegistered) {
      FileBrowserState.getInstance().activeChooser = this;
    }
    this.filePath = attrMap.getString(267, "");
    this.rootPath = attrMap.getString(288, "");
    this.extraInfo = attrMap.getString(812, "");
    this.fileName = attrMap.getString(664, "");

    applyStyle();
  }

  public void initialize(HtmlNode node, Context context) {
    super.initialize(node, context);
    String imgsrc = getAttributes().getString(203, "");
    // Unregistered entries use "dir" or the extension of filePath as icon key, resolved under
    // style 116; registered ones override it below using command and dirPath under style 148.
    String imgstyle = this.isDir ? "dir" : AppUtil.getFileExtension(this.filePath);
    imgstyle = StyleManager.getInstance().getIconPath(imgstyle, 116, getAppId(), imgsrc, this);
    if (this.isRegistered) {
      // "dir" and "folder" match in any case, but "up" must be lower case here, unlike in onClick.
      if ((!this.command.equalsIgnoreCase("dir")) && (!this.command.equalsIgnoreCase("folder")))
        if (this.command.equals("up")) imgstyle = "up";
        else
          imgstyle = AppUtil.getFileExtension(this.dirPath);
      else {
        imgstyle = "dir";
      }
      imgstyle = StyleManager.getInstance().getIconPath(imgstyle, 148, getAppId(), imgsrc, this);
    }
    if ((imgstyle != null) && (imgstyle.length() > 0))
      this.icon = loadImage(imgstyle);
  }

  public boolean onTouchUp(TouchUpEvent ev) {
    // Only an enabled view hit inside its bounds becomes the target, yet the event is always
    // reported as handled.
    if ((!isDisabled()) && (!isOutside(ev.x, ev.y))) {
      ev.result.target = this;
    }
    return true;
  }

  public void applyStyle() {
    HtmlPage page = getPage();
    ViewStyle vstyle = null;
    if (this.isRegistered) {
      vstyle = StyleManager.getInstance().getStyle(148, page.appId, "");
    } else {
      String imgsrc = getAttributes().getString(203, "");
      vstyle = StyleManager.getInstance().getStyle(116, page.appId, imgsrc);
    }
    super.setStyle(vstyle);
  }

  public void dispose() {
    if ((this.isRegistered) && (FileBrowserState.getInstance().activeChooser == this)) {
      FileBrowserState.getInstance().activeChooser = null;
    }
    super.dispose();
  }

  public void reload() {
    super.reload();
    applyStyle();
  }

  public boolean onClick() {
    this.isPressed = false;
    repaint();
    HtmlPage pagecomp = getPage();
    if (this.viewMode == 3) {
      if (this.isDir) {
        // Directories notify the file select listener with the resolved full path but open the
        // child DirectoryView with the raw filePath.
        String fullPath = FilePathHelper.resolveFilePath(this.filePath, getAppId(), this.fileName, true);

        FileSelectListener handler = getFileSelectListener();
        if (handler != null) handler.onFileSelected(fullPath, AppContext.getActivity());

        ((DirectoryView)findChildById(DirectoryView.ID)).openDirectory(this.filePath);
      }
      else if (pagecomp.fileInput != null) {
        ((FileInputView)pagecomp.fileInput).setFilePath(this.filePath);

        // A page opened for a file input writes the chosen path into that input and then closes
        // itself.
        ClosePageEvent event = new ClosePageEvent();
        event.page = pagecomp;
        ComponentRegistry.getInstance().sendEvent(0, event, AppContext.getActivity());
      } else if (pagecomp.fileChoiceValue != null) {
        if ((pagecomp.fileChoiceValue instanceof JSFileChoiceValue)) {
          JSFileChoiceValue jsfilevalue = (JSFileChoiceValue)pagecomp.fileChoiceValue;
          jsfilevalue.value_ = this.filePath;
          // The callback runs only when a script engine and a callback name exist; the page closes
          // either way.
          if ((pagecomp.jscript != null) && (jsfilevalue.onCallBack_ != null)) {
            pagecomp.jscript.callJSFunction(jsfilevalue.onCallBack_, new Object[] { this.filePath });
          }
        }

        ClosePageEvent event = new ClosePageEvent();
        event.page = pagecomp;
        ComponentRegistry.getInstance().sendEvent(0, event, AppContext.getActivity());
      }
    } else if (this.viewMode == 4) {
      // Save mode opens the path joined onto the app root as a request that bypasses the cache,
      // and still returns false.
      String fullPath = FilePathHelper.joinPath(EngineManager.getInstance(null).currentApp.getAppRootPath(), this.filePath);

      PageRequest page = new PageRequest();
      page.url = fullPath;
      page.useCache = false;
      page.requestType = 0;
      page.action = 15;

      ComponentRegistry.getInstance().sendEvent(0, page, AppContext.getActivity());
    } else if (this.viewMode == 5) {
      // An "up" entry whose href is "script:close" closes the page instead of listing its parent.
      if ((this.command.equalsIgnoreCase("up")) && (this.href.equalsIgnoreCase("script:close"))) {
        ClosePageEvent event = new ClosePageEvent();
        event.page = pagecomp;
        ComponentRegistry.getInstance().sendEvent(0, event, AppContext.getActivity());
        return true;
      }
      AttrMap attrMap = getAttributes();
      // Becomes the active chooser before the request is sent, even when not registered.
      FileBrowserState.getInstance().activeChooser = this;
      FileListRequest reqEvent = new FileListRequest();
      reqEvent.command = this.command;
      if (this.command.equalsIgnoreCase("dir")) {
        reqEvent.rootPath = attrMap.getString(288, "");
        reqEvent.dirPath = this.dirPath;
      } else if (this.command.equalsIgnoreCase("up")) {
        reqEvent.rootPath = attrMap.getString(288, "");
        // For "up", a null or empty dirPath is sent as ""; for "dir" it is sent as it is.
        if ((this.dirPath == null) || (this.dirPath.length() <= 0)) {
          reqEvent.dirPath = "";
        } else {
          reqEvent.dirPath = this.dirPath;
        }
      }
      else {
        // Any other command lists dirPath itself as the new root, from its top.
        reqEvent.rootPath = this.dirPath;
        reqEvent.dirPath = "";
      }

      reqEvent.extraInfo = attrMap.getString(812, "");
      reqEvent.appId = pagecomp.appId;
      reqEvent.pagePath = pagecomp.pagePath;
      reqEvent.filter = "";
      // Every request starts at page "1" with an empty filter, and windowName is only set when the
      // page has a non-empty one.
      reqEvent.pageIndex = "1";
      if ((pagecomp.windowName != null) && (pagecomp.windowName.length() > 0)) {
        reqEvent.windowName = pagecomp.windowName;
      }
      reqEvent.showProgress = false;
      reqEvent.refresh = true;
      ComponentRegistry.getInstance().sendEvent(1, reqEvent, AppContext.getActivity());
      return true;
    }

    // Modes 3 and 4 end here and return false, as does any other mode.
    return false;
  }
}
