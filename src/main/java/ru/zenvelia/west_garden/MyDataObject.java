/*
 * Mutable holder for a page's URL, HTML text and vertical scroll offset. It does no checks on any
 * value, and scrollY starts at 0.
 */
package ru.zenvelia.west_garden;

// The page state that MainActivity keeps across restarts
public class MyDataObject {

    private String url;
    private String html;
    private int scrollY;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }
}
