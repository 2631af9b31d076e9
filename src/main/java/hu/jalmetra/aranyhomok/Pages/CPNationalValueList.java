/*
 * Builds the list page of national values. The constructor loads each id in order, dropping those
 * with no row. buildListItem fills the item template for one value, and items joins them; items is
 * public so another page can reuse the same markup. renderBody wraps the items in the page's start
 * and end HTML and marks the alphabetical sort button as active.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * List page of national values, built from the given ids in their given order (the screen sorts
 * them by name).
 */
public class CPNationalValueList extends CPList {
    /**
     * Always created, but its content may be null, in which case every item is "".
     */
    private final CPListItem listItem;
    private final List<NationalValue> values = new ArrayList<>();

    public CPNationalValueList(int contentId, String lang, ArrayList<Integer> ids, int ordering) {
        super(contentId, lang);
        listItem = new CPListItem(MyApplicationContext.getNationalValueListItem(lang), lang);
        for (Integer nvId : ids) {
            NationalValue nv = NationalValueDAO.getInstance(context).selectByIdAndLang(nvId, lang);
            if (nv != null)
                values.add(nv);
        }
    }

    protected String buildListItem(NationalValue item) {
        if (listItem.getContent() == null) return "";
        // %1$d reuses the first argument, so for value 42 on list 7 the tag becomes <li
        // national_value_id='42' content_id='7' onClick="navigateNationalValueContent('42')">. The
        // favourite id is prefixed with the value id ("42fav") so that items on one page get
        // distinct ids.
        String result = CPNationalValue.text(listItem.getContent().getContent_start())
                .replace("<li>", String.format("<li national_value_id='%d' content_id='%d' onClick=\"navigateNationalValueContent('%1$d')\">", item.getId(), id))
                .replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(item.getName()))
                .replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(CPNationalValue.text(item.getCity())))
                .replace("<!-- PH_STREET_ADDRESS_PH -->", TextUtils.htmlEncode(CPNationalValue.text(item.getAddress())))
                .replace("class=\"" + CPSight.KEDVENC_OFF, "id=\"" + item.getId() + "fav\" class=\"" + CPSight.KEDVENC_OFF);
        // Runs after the id was added, since the swap removes the text that the id replace
        // matches.
        if (MyPreferences.isFavouriteValue(context, item.getId()))
            result = result.replace(CPSight.KEDVENC_OFF, CPSight.KEDVENC_ON);
        return result;
    }

    /** The values' list items (the favourites page shows them too). */
    public String items() {
        StringBuilder sb = new StringBuilder();
        for (NationalValue nv : values)
            sb.append(buildListItem(nv));
        return sb.toString();
    }

    @Override
    protected void renderBody() {
        if (getContent() == null) return;
        // The values are always ordered by name.
        StringBuilder sb = new StringBuilder(CPNationalValue.text(getContent().getContent_start())
                .replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv"));
        sb.append(items());
        sb.append(CPNationalValue.text(getContent().getContent_end()));
        setContentPart(Enums.PagePartName.ptnBody, sb.toString());
    }
}
