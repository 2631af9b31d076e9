/*
 * Builds a list page of sights from a given list of ids. Each sight becomes one list item cloned
 * from a list item template, and renderBody joins these items between the list template's start
 * and end. The button for the current ordering is highlighted. renderDeviceReadyScript adds the
 * click handlers for the toggle buttons and the list items. setLocation must be called before
 * rendering for distances to appear.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyPreferences;

import java.util.ArrayList;
import java.util.List;

public class CPSightList extends CPList
{
  public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
  public static final String KEDVENC_OFF = "kedvencek-gomb";
  public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
  public static final String ERTEKELES_OFF = "ertekeles-gomb";

  private int listPageId;
  private int maxNum = 14;
  private List<Integer> sightIds;
  private List<Sight> sights;
  /**
   * Created only when the project has a non-zero list item page; without it every item starts from
   * an empty string.
   */
  protected ContentPage listItem = null;
  /**
   * Only switches the distance display on; the distance itself is measured from
   * MyLocation.myLocation.
   */
  private Location mLocation;
  private int ordering;

  public CPSightList(int listPageId, String lang)
  {
    super(listPageId, lang);
  }

  /**
   * The sights keep the order of ids, one lookup per id; a null entry renders as nothing.
   */
  public CPSightList(int listPageId, String lang, ArrayList<Integer> ids, int ordering)
  {
    super(listPageId, lang);
    this.lang = lang;
    this.ordering = ordering;
    sightIds = ids;

    if (ProjectDAO.getInstance(getContext()).selectByPriKey(getContent().getProjectId(), lang).getEvent_list_item_page() != 0)
      listItem = new CPListItem(MyApplicationContext.getSightListItem(lang), lang);
    this.listPageId = MyApplicationContext.getSightListPage(lang);

    sights = new ArrayList<Sight>();
    for(Integer id: sightIds)
    {
      sights.add(SightDAO.getInstance(context).selectByIdAndLang(id, lang));
    }
  }

  public void setLocation(Location location)
  {
    mLocation = location;
  }

  /**
   * Tags the template's first exact "<li>" with the sight id and this page's content id, which the
   * click handlers read back.
   */
  protected String buildListItem(Sight item)
  {
    if (item == null) return "";
    String s = "";
    if (listItem != null && listItem.getId() != 0)
      s = listItem.getContent().getContent_start();
    String result = s.replace("<li>", String.format("<li sight_id='%d' content_id='%d'>", item.getId(), id));

    SightCategoryDAO categoryDAO = SightCategoryDAO.getInstance(context);
    // The second category, when the sight has one, gives the icon.
    SightCategory cat = item.getCategories().size() > 1 ? categoryDAO.selectById(item.getCategories().get(1)) : null;
    // The icon path is built only when the sight has a second category, but it is not placed into
    // the item.
    String iconPath = cat == null ? "" : ApplicationContext.getAppPath() + "/44/files/" + cat.getFileId() + ".png";
    result = result.replace("<!-- PH_TITLE_PH -->", item.getName() == null ? "" : item.getName())
    .replace("<!-- PH_LOCATION_PH -->",item.getCity())
        .replace("<!-- PH_STREET_ADDRESS_PH -->",item.getAddress() == null ? "" : item.getAddress());

    if (mLocation != null) {
      Location loc = new Location("");
      loc.setLatitude(item.getLatitude());
      loc.setLongitude(item.getLongitude());
      float dist = MyLocation.myLocation.distanceTo(loc);
      String distText;
      float distKm = dist / 1000;
      // For example, 2345 m gives distKm 2.345, shown as "2.3 km" (the decimal mark follows the
      // default locale), and 850 m gives "850 m" because the int cast drops the fraction.
      if (distKm >= 1)
        distText =  String.format("%.1f", distKm) + " km";
      else
        distText =  ((int) dist) + " m";

      // Renaming the distance_hide class to distance makes the distance visible in the item.
      result = result.replace("@DISTANCE@", distText).replace("distance_hide", "distance");
    }

    if (MyPreferences.isFavouritePage(context, item.getId()))
      result = result.replace(KEDVENC_OFF, KEDVENC_ON);

    if (MyPreferences.isRatedPage(context, item.getId()))
      result = result.replace(ERTEKELES_OFF, ERTEKELES_ON);

    // Each item gets ids such as 12fav and 12rate so that buttons of different items stay apart;
    // this also matches buttons already switched to the active class.
    result = result.replace("class=\"" + KEDVENC_OFF, "id=\"" + item.getId() + "fav\" class=\"" + KEDVENC_OFF)
        .replace("class=\"" + ERTEKELES_OFF, "id=\"" + item.getId() + "rate\" class=\"" + ERTEKELES_OFF);

    return result;
  }

  @Override
  protected void renderBody()
  {
    String s = getContent().getContent_start();
    String content = "";
    if (s != null)
    {
      // highlight the button of the current ordering
      if (ordering == -3 || ordering == 0)
        s = s.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
      else if (ordering == 9999 || ordering == MyContentViewActivity.ORDERING_TO_POSITION || ordering == MyContentViewActivity.ORDERING_TO_PLACE)
        s = s.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
      else if (ordering == -8)
        s = s.replace("varosok-gomb", "varosok-gomb_aktiv").replace("abc-sorrend-gomb_aktiv", "abc-sorrend-gomb");

      content += s;
    }

    // An empty list adds nothing, because buildListItem returns "" for null.
    for (Sight item : sights)
      content = content.concat(buildListItem(item));
    if (sights.size() == 0)
      content = content.concat(buildListItem(null));
    content = content.concat(getContent().getContent_end());

    setContentPart(Enums.PagePartName.ptnBody, content);
  }

  @Override
  protected void renderDeviceReadyScript()
  {
    super.renderDeviceReadyScript();
    StringBuilder sb = new StringBuilder();
    // Toggles the on and off classes; returning false stops the click from reaching the list item
    // handler below.
    sb.append("$('.off,.on').click(function() {");
    sb.append("   if ($(this).hasClass('off')) {");
    sb.append("     $(this).removeClass('off').addClass('on');");
    sb.append("   }");
    sb.append("   else if ($(this).hasClass('on')) {");
    sb.append("     $(this).removeClass('on').addClass('off');");
    sb.append("   }");
    sb.append("   return false;");
    sb.append("});");

    // Without a list item template, a click opens the item's content_id; otherwise it navigates by
    // the sight_id set in buildListItem.
    if (listItem == null || listItem.getId() == 0)
      sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
    else
      sb.append("$('li[sight_id]').click(function(){MyPlugin.navigateSightContent($(this).closest('li').attr('sight_id'));});");

    setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
  }
}
