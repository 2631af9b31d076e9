/*
 * Builds the HTML body of a page for one sight in the current language, by filling placeholder
 * comments in a page template with the sight's fields. The constructor loads the sight, registers
 * it as the selected sight and loads the page template. renderBody then marks the favourite and
 * rating buttons in the template header and passes it to buildSightHtml. Any placeholder that a
 * condition skips stays in the output as an HTML comment, so it renders as nothing.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyPreferences;

import java.util.ArrayList;
import java.util.List;

public class CPSight extends CPContent
{
  /**
   * Stays null when the lookup finds no sight; buildSightHtml then returns an empty string.
   */
  private Sight sight;
  public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
  public static final String KEDVENC_OFF = "kedvencek-gomb";
  public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
  public static final String ERTEKELES_OFF = "ertekeles-gomb";

  private boolean isSight = false;

  public CPSight(int contentId, String lang)
  {
    super(contentId, lang);
    sight = SightDAO.getInstance(context).selectByIdAndLang(contentId, lang);
    // The result is registered even when it is null.
    MyApplicationContext.setSelectedSight(sight);
    if (sight != null)
    {

      List<Integer> cats = sight.getCategories();
      // The template is loaded only when the sight has at least one category, so a sight without
      // categories leaves the page content unset and renderBody writes an empty body.
      if (cats != null && !cats.isEmpty())
      {
        int mainCategoryId = cats.get(0);
        // Both branches load the same template; the first category only decides whether isSight is
        // set to true.
        if (mainCategoryId == 400 || mainCategoryId == 200)
        {
          setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getSightPage(lang), lang));
        }
        else
        {
          isSight = true;
          setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getSightPage(lang), lang));
        }
      }
    }
  }

  /**
   * Replaces each placeholder with at most one replace pass over the whole string, in template
   * order, and returns "" when there is no sight.
   */
  protected String buildSightHtml(String sightHtml)
  {
    if (sight != null)
    {
      // getCity() must not be null, because String.replace rejects a null replacement. The name
      // and the description have an empty fallback.
      String html = sightHtml.replace("<!-- PH_TITLE_PH -->", (sight.getName()==null?"":sight.getName())).replace("<!-- PH_LOCATION_PH -->", sight.getCity()).replace("<!-- PH_DESCRIPTION_PH -->", (sight.getLongDescription()==null?"":sight.getLongDescription()));

      // link and linkLabel are reused by the ticket block below, which overwrites them.
      String link = "";
      String linkLabel = "";

      // opening hours links
      List<Url> urls = Url.getUrlsByType(sight.getAdditionalUrls(), 110);
      // Opening hours are shown only when at least one URL of type 110 exists and the hours text
      // is non-empty; only the first such URL is used, and its url stands in for an empty label.
      if (!urls.isEmpty())
      {
        link = urls.get(0).url;
        linkLabel = Toolkit.isNullOrEmpty(urls.get(0).label)?link:urls.get(0).label;
        if (!TextUtils.isEmpty(sight.getOpeninHours()))
        {
          String fieldOpeningHours = "";
          fieldOpeningHours += "<div class=\"field openhours breakable\">" + sight.getOpeninHours() + "</div>";
          if (!Toolkit.isNullOrEmpty(link))
            fieldOpeningHours += "<div class=\"plain text action button openhours\"><a href=\"" + link +
                "\">" + linkLabel + "</a></div>";
          html = html.replace("<!-- PH_FIELD_OPENHOURS_PH -->", fieldOpeningHours);
        }
      }

      // ticket links
      urls = Url.getUrlsByType(sight.getAdditionalUrls(), 100);
      // Same rule as above with URL type 100 and the prices text.
      if (!urls.isEmpty())
      {
        link = urls.get(0).url;
        linkLabel = Toolkit.isNullOrEmpty(urls.get(0).label)?link:urls.get(0).label;
        if (!TextUtils.isEmpty(sight.getPrices()))
        {
          String fieldPrice = "";
          fieldPrice += "<div class=\"field price breakable\">" + sight.getPrices() + "</div>";
          if (!Toolkit.isNullOrEmpty(link))
            fieldPrice += "<div class=\"plain text action button price\"><a href=\"" + link + "\">" + linkLabel + "</a></div>";
          html = html.replace("<!-- PH_FIELD_PRICE_PH -->", fieldPrice);
        }
      }

      // When the contact text is empty the placeholder is left untouched.
      if (!TextUtils.isEmpty(sight.getContact()))
      {
        String fieldContact = "";
        fieldContact = "<div class=\"field contact\">" + sight.getContact() + "</div>";
        html = html.replace("<!-- PH_FIELD_CONTACT_PH -->", fieldContact);
      }


      List images = sight.getImageGallery();
      boolean mapNotBlank = Toolkit.isNullOrEmpty(sight.getGoogleMapsPlaceId())?false:true;
      // Picks one of three buttons: a gallery call when images exist, otherwise a link to the maps
      // place id when it is non-empty, otherwise a link with the disabled class. In that last
      // branch mapNotBlank is false, so its href is always empty.
      html = html.replace("<!-- PH_BUTTONS_IMAGES_PH -->",
          (images != null && !images.isEmpty())?"<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>":
              (mapNotBlank?
                  ("<a href=\"" + sight.getGoogleMapsPlaceId() +  "\"><div class=\"icon\"></div><div class=\"label\"></div></a>"):
                  ("<a  class=\"disabled \"href=\"" + (mapNotBlank?sight.getGoogleMapsPlaceId():"") +  "\"><div class=\"icon\"></div><div class=\"label\"></div></a>"))
      );

      // web link
      Url uWeb = null;
      // Only the first URL of type 80 is kept; it feeds both the web button and the web contact
      // entry.
      for(Url u: sight.getAdditionalUrls())
      {
        if (u.type == 80)
        {
          uWeb = u;
          break;
        }
      }
      // With no such URL the button gets the disabled class and an empty href.
      boolean isUrl = uWeb != null;
      html = html.replace("<!-- PH_BUTTONS_WEB_PH -->",
            (isUrl?"<a " :"<a  class=\"disabled \"") + "href=\"" + (isUrl?uWeb.url:"") +  "\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
      html = html.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->", "<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>");
      html = html.replace("<!-- PH_CONTACT_ADDRESS_PH -->", sight.getCity() + " " + sight.getAddress());

      String contactList = "";
      List<String> phones = sight.getPhones();
      // Each phone becomes its own tel: list item; an empty list replaces the placeholder with "",
      // which removes it.
      if (!phones.isEmpty())
      {
        for(String phone: phones)
          contactList += "<li class=\"item phonenumber\"><div class=\"icon\"></div><div class=\"content\"><a href=\"tel:" + phone + "\">" + phone + "</a></div></li>";
      }
      html = html.replace("<!-- PH_CONTACT_PHONE_PH -->", contactList);

      contactList = "";
      List<String> emails = sight.getEmails();
      if (!emails.isEmpty())
      {
        for(String email: emails)
          contactList += "<li class=\"item email\"><div class=\"icon\"></div><div class=\"content\"><a href=\"mailto:" + email + "\">" + email + "</a></div></li>";
      }
      html = html.replace("<!-- PH_CONTACT_EMAIL_PH -->", contactList);

      if (uWeb != null)
        html = html.replace("<!-- PH_CONTACT_WEB_PH -->", "<li class=\"item web\"><div class=\"icon\"></div><div class=\"content\"><a href=\"" + uWeb.url + "\">" +
          ((!TextUtils.isEmpty(uWeb.label))?uWeb.label:uWeb.url) + "</a></div></li>");

      // facebook links
      contactList = "";
      // Every type-20 URL gets a list item whose href is its url, while the visible text is the
      // same fixed string for each of them.
      List<Url> fburls = new ArrayList<Url>();
      for(Url u: sight.getAdditionalUrls())
      {
        if (u.type == 20)
        {
          fburls.add(u);
        }
      }
      if (!fburls.isEmpty())
      {
        for(Url u: fburls)
          contactList += "<li class=\"item facebook\"><div class=\"icon\"></div><div class=\"content\"><a href=\"" + u.url +
              "\">www.facebook.com/MintaOldal</a></div></li>";
      }
      html = html.replace("<!-- PH_CONTACT_FACEBOOK_PH -->", contactList);

      // The QR block is inserted only when the flag is non-zero.
      if (sight.getHasQRCode() != 0)
      {
        html = html.replace("<!-- PH_BLOCK_QRCODE_PH -->", "<div class=\"qrcode simple text block\"><a onClick=\"linkQRCode('')\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>");
      }

      // get related tours
      List<Tour> tours = TourDAO.getInstance(getContext()).selectAllBySight(sight.getId(), lang);
      // The tours block is inserted only when the tour query returns at least one tour.
      if (tours != null && !tours.isEmpty())
        html = html.replace("<!-- PH_BLOCK_TOURS_PH -->", "<div class=\"related-tours simple text block\"><div class=\"icon\"></div><div class=\"content\"></div></div>");

      return html;
    }
    return "";
  }

  @Override
  protected void renderBody()
  {
    String s = "";
    if (getContent() != null)
    {
      if (!Toolkit.isNullOrEmpty(getContent().getContent_start()))
      {
        // Adds the ids fav and rate to the two buttons; a later swap to the active class keeps
        // these ids, because the active class names start with the inactive ones.
        String header = getContent().getContent_start().replace("class=\"" + KEDVENC_OFF, "id=\"fav\" class=\"" + KEDVENC_OFF)
            .replace("class=\"" + ERTEKELES_OFF, "id=\"rate\" class=\"" + ERTEKELES_OFF);

        // For example, a sight stored as a favourite turns class="kedvencek-gomb into
        // class="kedvencek-gomb_aktiv.
        if (MyPreferences.isFavouritePage(context, sight.getId()))
          header = header.replace(KEDVENC_OFF, KEDVENC_ON);

        if (MyPreferences.isRatedPage(context, sight.getId()))
          header = header.replace(ERTEKELES_OFF, ERTEKELES_ON);
        // The marked header is the start of the template; content_end is appended unchanged after
        // the filled part.
        s = buildSightHtml(header).concat(getContent().getContent_end());
      }
    }
    // When the content or its start part is missing, the body is set to an empty string.
    setContentPart(Enums.PagePartName.ptnBody, s);
  }
}
