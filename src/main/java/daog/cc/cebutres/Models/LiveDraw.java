/*
 * Mutable holder for one live draw entry: a draw date, a draw time, a URL and a title. All four
 * are strings set together by the constructor, and each has its own getter and setter. No parsing
 * or checks are done, so values are kept exactly as passed.
 */
package daog.cc.cebutres.Models;

public class LiveDraw {
    private String drawdate;
    private String drawtime;
    private String url;
    private String drawtitle;

    public LiveDraw(String drawdate, String drawtime, String url, String drawtitle) {
        this.drawdate = drawdate;
        this.drawtime = drawtime;
        this.url = url;
        this.drawtitle = drawtitle;
    }

    public String getDrawtitle() {
        return drawtitle;
    }

    public void setDrawtitle(String drawtitle) {
        this.drawtitle = drawtitle;
    }

    public String getDrawdate() {
        return this.drawdate;
    }

    public void setDrawdate(String drawdate) {
        this.drawdate = drawdate;
    }

    public String getDrawtime() {
        return this.drawtime;
    }

    public void setDrawtime(String drawtime) {
        this.drawtime = drawtime;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
