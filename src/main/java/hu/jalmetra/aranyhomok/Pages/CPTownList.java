/*
 * Renders the list of sights in one city whose category belongs to the CG_Latnivalok group, along
 * with the click script for the entries. The three-argument constructor always builds the town
 * list-item template. It then runs three lookups in order: the category ids of the group, the ids
 * of matching sights in the city, and the sight records, kept in the order selectByIds returns.
 * renderBody appends the page's start markup unchanged, one filled template per sight and the end
 * markup. renderDeviceReadyScript opens a sight by its sight_id, or the page by content_id when
 * the template is missing or has id 0.
 */
package hu.jalmetra.aranyhomok.Pages;

import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyPreferences;

import java.util.ArrayList;
import java.util.List;

public class CPTownList extends CPList {

    protected ContentPage listItem =null;
    private List<Sight> sights;
    private List<Integer> sightIds;
    private int listPageId;
    private int maxNum = 14;

    private String cityName;

    public CPTownList(int contId, String lang) {
        super(contId, lang);
    }

    public CPTownList(int contId, String city, String lang) {
        super(contId,lang);
        this.lang = lang;

        this.cityName = city;

        // Unlike the tour lists, this template does not depend on a project setting; only an id of
        // 0 disables it.
        listItem = new CPListItem(MyApplicationContext.getTownListItem(lang),lang);
        // The category ids limit the city query to this one group, so sights of other groups in
        // the same city are left out.
        ArrayList<Integer> sightCategoryIds = SightCategoryDAO.getInstance(getContext()).selectAllIdsByGroup(lang, MyContentViewActivity.CategoryGroup.CG_Latnivalok);
        sightIds = SightDAO.getInstance(getContext()).selectSightIdsByCity(lang, cityName, sightCategoryIds);
        sights = SightDAO.getInstance(getContext()).selectByIds(sightIds, lang);
    }

    protected String buildListItem(Sight sight) {
        if (sight == null) {
            return "";
        }
        String listItemHtml;
        if (listItem == null || listItem.getId() == 0) {
            listItemHtml = "";
        }
        else {
            listItemHtml = listItem.getContent().getContent_start();
        }
        // Only a bare "<li>" is tagged; for example, sight 12 on page 42 gives "<li sight_id='12'
        // content_id='42'>", which the click script reads.
        listItemHtml = listItemHtml.replace("<li>", String.format("<li sight_id='%d' content_id='%d'>", sight.getId(),
                this.id));


        // Without a thumbnail the placeholder stays in the markup as an HTML comment; a null name
        // or address becomes empty.
        if(sight.getThumbnail() != null){
            listItemHtml = listItemHtml.replace("<!-- PH_THUMBNAIL_PH -->", "<img src=\"" + sight.getThumbnail() + "\" />");
        }
        listItemHtml = listItemHtml.replace("<!-- PH_TITLE_PH -->", sight.getName() == null ? "" : sight.getName());
        listItemHtml = listItemHtml.replace("<!-- PH_STREET_ADDRESS_PH -->", sight.getAddress() == null ? "" : sight.getAddress());

        boolean isFavourite = MyPreferences.isFavouritePage(context, sight.getId());
        boolean isRated = MyPreferences.isRatedPage(context, sight.getId());

        // Gives the favourite and rating buttons ids built from the sight id, such as 12fav and
        // 12rate, so each entry's buttons can be told apart on the shared page.
        listItemHtml = listItemHtml.replace("class=\"kedvencek-gomb", "id=\""+ sight.getId()+"fav\" class=\"kedvencek-gomb");
        listItemHtml = listItemHtml.replace("class=\"ertekeles-gomb", "id=\""+ sight.getId()+"rate\" class=\"ertekeles-gomb");


        boolean isFav = MyPreferences.isFavouritePage(getContext(), sight.getId());

        return listItemHtml;

    }

    @Override
    protected void renderBody() {
        String contentHtml = getContent().getContent_start();
        String bodyHtml = "";
        if (contentHtml != null) {
            bodyHtml += contentHtml;
        }
        for (Sight sight:sights) {
            bodyHtml = bodyHtml.concat(buildListItem(sight));
        }

        // With no sights this adds buildListItem(null), which is an empty string.
        if(sights.size() == 0){
            bodyHtml = bodyHtml.concat(buildListItem(null));
        }

        bodyHtml = bodyHtml.concat(this.getContent().getContent_end());
        setContentPart(Enums.PagePartName.ptnBody, bodyHtml);
    }

    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();
        StringBuilder sb = new StringBuilder();

        // Returning false from the jQuery handler stops both the default action and bubbling, so
        // toggling a button does not also open its entry.
        sb.append("$('.off,.on').click(function() {");
        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");

        if (listItem == null || listItem.getId() == 0) {
            sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
        }
        else {
            sb.append("$('li').click(function(){MyPlugin.navigateSightContent($(this).closest('li').attr('sight_id'));});");
        }

        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }
}
