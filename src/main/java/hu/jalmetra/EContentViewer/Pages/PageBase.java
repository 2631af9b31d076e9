package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums.PagePartName;

import java.util.EnumMap;

/**
 * A page of the content screen: subclasses fill the parts (style, script, deviceready script,
 * body) and {@link #render()} joins them into one HTML document for the web view.
 */
public abstract class PageBase {
    /** jQuery, copied into the packaged assets at build time. */
    public static final String JQUERY_URL = "file:///android_asset/www/jquery.min.js";

    /** Global functions the templates call; each forwards to the screen's MyPlugin bridge. */
    private static final String FRAME_SCRIPT =
            "function fw(n){window[n]=function(){var a=[];for(var k=0;k<arguments.length;k++)a.push(''+arguments[k]);"
            + "return MyPlugin[n].apply(MyPlugin,a);};}"
            + "['linkMe','navigateSightContent','navigateEventContent','navigateTourContent','navigateTourItemContent',"
            + "'navigateNationalValueContent','navigateGameContent','linkNative','linkOrder','linkFavourite','linkRate',"
            + "'linkParent','linkChildren','linkNavigation','linkQRCode','tourOnMap','launchTour','downloadTour',"
            + "'deleteTour','updateTour','playAudio','showFile','showOnMap','launchGame','newGame','showScoreBoard',"
            + "'downloadGame','updateGame','deleteGame'].forEach(fw);";

    protected Context context;
    protected int id;
    protected String lang;
    private final EnumMap<PagePartName, String> parts = new EnumMap<>(PagePartName.class);

    protected PageBase(int id, String lang) {
        this.context = ApplicationContext.getAppContext();
        this.id = id;
        this.lang = lang;
    }

    public Context getContext() {
        return context;
    }

    public String getLang() {
        return lang;
    }

    public int getId() {
        return id;
    }

    /** Appends to a part, so a subclass's script adds to what its superclass wrote. */
    public void setContentPart(PagePartName part, String value) {
        if (value != null) {
            parts.merge(part, value, String::concat);
        }
    }

    protected void renderStyle() {
        setContentPart(PagePartName.ptnStyle, "<link rel=\"stylesheet\" href=\"templates/style.css\"/>");
    }

    /** Links that lead nowhere (class "disabled") must not reload the page. */
    protected void renderDeviceReadyScript() {
        setContentPart(PagePartName.ptnDeviceReadyScript, "$('a.disabled').click(function(){return false;});");
    }

    protected abstract void renderBody();

    /** Directory that the template's relative resource paths start from. */
    public String getBaseUrl() {
        return "file://" + ApplicationContext.getAppPath() + "/";
    }

    /** HTML of the list item at index, for the infinite scroll; "" when there is none. */
    public String getListItemHtml(int index) {
        return "";
    }

    /** Renders every part (a script part set from outside is kept) and returns the page's HTML. */
    public String render() {
        String script = parts.get(PagePartName.ptnScript);
        parts.clear();
        if (script != null) {
            parts.put(PagePartName.ptnScript, script);
        }
        renderStyle();
        renderDeviceReadyScript();
        renderBody();
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                + part(PagePartName.ptnStyle)
                + "<script src=\"" + JQUERY_URL + "\"></script>"
                + "<script>" + FRAME_SCRIPT + part(PagePartName.ptnScript) + "</script>"
                + "<script>$(function(){" + part(PagePartName.ptnDeviceReadyScript) + "});</script>"
                + "</head><body>" + part(PagePartName.ptnBody) + "</body></html>";
    }

    private String part(PagePartName name) {
        String s = parts.get(name);
        return s == null ? "" : s;
    }
}
