package org.geometerplus.android.fbreader;

import android.content.Intent;
import android.net.Uri;

import org.chm.ChmBookFile;
import org.geometerplus.android.fbreader.image.ImageViewActivity;
import org.geometerplus.android.fbreader.network.BookDownloader;
import org.geometerplus.fbreader.network.NetworkService;
import org.geometerplus.zlibrary.text.view.Hyperlink;

class HyperlinkAction extends FlybookAction {

  /**
   * Holds the same ReaderApp that the constructor passes to the superclass; it is used to reach
   * the ReaderApp options.
   */
  org.geometerplus.fbreader.reader.ReaderApp reader = null;
  
  HyperlinkAction(Flybook flybook, org.geometerplus.fbreader.reader.ReaderApp fbreader) {
    super(flybook, fbreader);
      reader=fbreader;
  }

  private void showToast(final CharSequence message) {
      // Posts a MessageRunnable carrying the text through runOnUiThread, so callers need not be on
      // the UI thread.
      flybook.runOnUiThread(new MessageRunnable(this, message));
  }

  private void openUrl(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        boolean open;
        // Links that BookDownloader accepts are routed to it with the ShowNotifications extra set
        // to 3 and open set to false. All other links leave the intent without a target class and
        // set open to true.
        if (BookDownloader.acceptsUri(Uri.parse(url))) {
          intent.setClass(flybook, BookDownloader.class);
          intent.putExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 3);
          open = false;
        } else {
          open = true;
        }
        final NetworkService service = NetworkService.getInstance();
        // The opening work runs on a new thread, which receives the URL, the network service, the
        // intent and the flag.
        new Thread(new OpenLinkRunnable(this, url, service, intent, open)).start();
  }

    /**
     * Decodes decimal "&#NN;" and hexadecimal "&#xHH;" entities. Example: "a&#65;b" and "a&#x41;b"
     * give "aAb". An entity with a non-numeric or empty number is copied as is; without ';' the
     * number runs to the end of the string.
     */
    public String decodeEntities(String str)
    {
        return org.geometerplus.fbreader.formats.chm.ChmBookReader.decodeNumericEntities(str);
    }

    /**
     * base 当前文件的路径
     * href 用于替换的路径
     * 通过base修正、生成新的href路径
     */
    public String resolveLink(String base, String href) {
        // 解码 &#数字; 形式的字符
        if (href.indexOf("&#") != -1) {
            // Decoding comes first because entities such as "&#65;" contain '#', which the anchor
            // step below would otherwise cut at.
            href = decodeEntities(href);
        }

        // 将%20替换为空格
        href = href.replaceAll("%20", " ");

        //去掉跳转标签，示例：webay1.html#pict1 转换成 webay1.html
        if (href.indexOf("#") != -1) {
            // The anchor is cut off and the rest resolved again. For example, an href of only "#x"
            // with base "a/b.html" resolves to the directory "a/".
            return resolveLink(base, href.substring(0, href.indexOf("#")));
        }

        // A leading '/' is returned unchanged, with no part of base added.
        if (href.startsWith("/")) {
            return href;
        }

        if (href.startsWith("../")) {
            // Base first loses its last segment. For base "OEBPS/text/a.html" and href
            // "../img/b.html", base becomes "OEBPS/text", the recursion resolves "img/b.html"
            // against it, and the result is "OEBPS/img/b.html". A base without '/' becomes "/".
            if (base.lastIndexOf("/") != -1) {
                base = base.substring(0, base.lastIndexOf("/"));
            } else {
                base = "/";
            }
            //递归，检查 ../../ 或者 ../ 的情况
            return resolveLink(base, href.substring(3));
        }

        if (href.startsWith("./")) {
            return base.substring(0, base.lastIndexOf("/") + 1) + href.substring(2);
        }

        // A plain relative href replaces the file name of base: "OEBPS/text/a.html" with "c.html"
        // gives "OEBPS/text/c.html". A base without '/' yields the href unchanged.
        return base.substring(0, base.lastIndexOf("/") + 1) + href;
    }

  @Override
  protected void run(Object... params) {
    final org.geometerplus.zlibrary.text.view.ElementRegion elementRegion = fbreader.getTextView().getSelectedRegion();
    if (elementRegion != null) {
      final org.geometerplus.zlibrary.text.view.RegionElement element = elementRegion.getElement();
      if (element instanceof org.geometerplus.zlibrary.text.view.HyperlinkElement) {

        // The selection highlight is cleared and the view repainted before the link is followed.
        fbreader.getTextView().hideSelectedRegion();
        fbreader.getViewWidget().repaint();
        final org.geometerplus.zlibrary.text.view.Hyperlink hyperlink = ((org.geometerplus.zlibrary.text.view.HyperlinkElement) element).hyperlink;
        switch (hyperlink.type) {
          case Hyperlink.INTERNAL:
            // The link is marked as visited, keyed by its id, before the jump.
            fbreader.Model.Book.markHyperlinkAsVisited(hyperlink.id);
            fbreader.openInternalLink(hyperlink.id);
            break;
          case Hyperlink.EXTERNAL:
                  if (hyperlink.id.startsWith("flybook-action://")) {
                      if(hyperlink.id.endsWith("showsj")){
                          reader.openShelvesOption.setValue(true);
                          showToast("设置成功，程序运行将直接显示书架！");
                      }else if(hyperlink.id.endsWith("closeexit")){
                          reader.autoExitOption.setValue(false);
                          showToast("设置成功，关闭30分钟不动就自动退出程序功能！");
                      }else if(hyperlink.id.endsWith("openexit")){
                          reader.autoExitOption.setValue(true);
                          showToast("设置成功，30分钟不动就自动退出程序功能！");
                      }else if(hyperlink.id.endsWith("openbig")){
                          // These two suffixes set the global turn direction option to up or to
                          // right_to_left.
                          org.geometerplus.fbreader.app.ReaderPreferences.getInstance().turnDirectionOption.setValue(org.geometerplus.fbreader.app.TurnDirection.up);
                          showToast("启用大屏模式成功！");
                      }else if(hyperlink.id.endsWith("opensj")){
                          reader.openBookshelf();
                      } else if (hyperlink.id.endsWith("openmin")) {
                          org.geometerplus.fbreader.app.ReaderPreferences.getInstance().turnDirectionOption.setValue(org.geometerplus.fbreader.app.TurnDirection.right_to_left);
                          showToast("恢复默认模式成功！");
                      } else{
                          final String actionId = hyperlink.id.substring("flybook-action://".length());
                          fbreader.runAction(actionId);
                      }
                  } else {
                      // 书内子文件之间的跳转
                      if (fbreader.Model.Book.subfile != null && fbreader.Model.Book.subfile.length() > 0) {
                          ChmBookFile chmFile = org.geometerplus.fbreader.reader.ReaderApp.chmBooks.get(fbreader.Model.Book.File.getPath());
                          String href = resolveLink(fbreader.Model.Book.subfile, hyperlink.id);
                          if (chmFile != null) {
                              for (int i = 0; i < chmFile.entries.size(); i++) {
                                  org.geometerplus.fbreader.formats.chm.ChmEntryName tmp = chmFile.entries.get(i);
                                  if (href.equalsIgnoreCase(tmp.entry.path)) {
                                      // On a match, the book switches to that entry's exact path
                                      // and is reopened. With no match, or no registered CHM file,
                                      // nothing is opened.
                                      fbreader.Model.Book.setSubFile(tmp.entry.path);
                                      fbreader.Model.Book.markHyperlinkAsVisited(hyperlink.id);
                                      fbreader.openBook(fbreader.Model.Book, null);
                                      break;
                                  }
                              }
                          }
                      } else {
                          // Without a subfile, the link id is handed to openUrl as a URL.
                          openUrl(hyperlink.id);
                      }
                  }
            break;
          default:
            break;
        }
      } else if (element instanceof org.geometerplus.zlibrary.text.view.ImageElement) {
        fbreader.getTextView().hideSelectedRegion();
        fbreader.getViewWidget().repaint();
        final String link = ((org.geometerplus.zlibrary.text.view.ImageElement) element).image.url;
        // Images without a URL are ignored, and a failure to start the viewer is printed, not
        // rethrown.
        if (link != null) {
          try {
            Intent intent = new Intent();
            intent.setClass(flybook, ImageViewActivity.class);
            intent.setData(Uri.parse(link));
            // The viewer receives the image URL as the intent data and the image background colour
            // as an int extra.
            intent.putExtra("bgColor", fbreader.imageBackgroundOption.getValue().getIntValue());
            flybook.startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else if (element instanceof org.geometerplus.zlibrary.text.view.TocLinkElement) {
        TocNode.show(flybook, ((org.geometerplus.zlibrary.text.view.TocLinkElement)element).link, elementRegion);
      }
    }
  }

  @Override
  public boolean isEnabled() {
    return fbreader.getTextView().getSelectedRegion() != null;
  }

}
