/*
 * Renders the calendar page in three steps. It finds the first instant of the shown month and of
 * the months on each side, marks each day of the month on which an event instance runs, and builds
 * an HTML table with Monday as the first column. The table replaces the marker in the content
 * row's body, or is appended after the body when there is no marker. When the content row is
 * absent, nothing is rendered.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums.PagePartName;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar (the month of the given day, or this month) put at the template's
 * PH_CALENDAR_PH. Days with events link to their day list (linkNative('event_day_&lt;ms&gt;')),
 * the arrows to the previous and next month (linkNative('calendar_&lt;ms&gt;')).
 */
public class CPCalendar extends ContentPage {
    private final long day;

    public CPCalendar(int pageId, String lang, long day) {
        super(pageId, lang);
        this.day = day;
    }

    @Override
    protected void renderBody() {
        Content c = getContent();
        if (c == null) {
            return;
        }
        // The locale sets only the month and weekday labels; the date arithmetic uses the device's
        // default time zone.
        Locale locale = new Locale(lang);
        Calendar cal = Calendar.getInstance();
        if (day > 0) {
            cal.setTimeInMillis(day);
        }
        // Truncating to midnight on the first day makes monthStart both the query's lower bound
        // and the date of the first cell.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long monthStart = cal.getTimeInMillis();
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // next is the first instant of the following month. Stepping back two months from there
        // gives the previous month's start: for a March page, next is April 1 and prev is February
        // 1.
        cal.add(Calendar.MONTH, 1);
        long next = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, -2);
        long prev = cal.getTimeInMillis();
        // This reset makes the title and the cell loop start from the shown month.
        cal.setTimeInMillis(monthStart);

        // The array is indexed by day of month, so slot 0 stays unused and a 31-day month needs 32
        // slots.
        boolean[] hasEvent = new boolean[days + 1];
        for (EventInstance ei : CPEventList.selectInstances(this, monthStart, next - 1)) {
            Calendar d = Calendar.getInstance();
            // An instance begun earlier starts marking at monthStart. After each marked day, d
            // moves to the next midnight. An instance running from January 30 at 22:00 to February
            // 2 at 10:00 marks February 1 and 2; the next midnight, February 3, is past its end.
            // An end before the start marks only the start day.
            d.setTimeInMillis(Math.max(ei.getStart(), monthStart));
            while (d.getTimeInMillis() < next && d.getTimeInMillis() <= Math.max(ei.getEnd(), ei.getStart())) {
                hasEvent[d.get(Calendar.DAY_OF_MONTH)] = true;
                d.add(Calendar.DAY_OF_MONTH, 1);
                d.set(Calendar.HOUR_OF_DAY, 0);
                d.set(Calendar.MINUTE, 0);
            }
        }

        StringBuilder sb = new StringBuilder("<div class=\"calendar\"><div class=\"month\">")
                .append("<a class=\"prev\" onClick=\"linkNative('calendar_").append(prev).append("')\">&lt;</a>")
                .append("<span>").append(new SimpleDateFormat("yyyy. LLLL", locale).format(cal.getTime())).append("</span>")
                .append("<a class=\"next\" onClick=\"linkNative('calendar_").append(next).append("')\">&gt;</a></div><table><tr>");
        // The short weekday array is 1-based with Sunday at 1, so (i + 1) % 7 + 1 yields 2 to 7
        // and then 1, giving Monday through Sunday.
        String[] names = new DateFormatSymbols(locale).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            sb.append("<th>").append(names[(i + 1) % 7 + 1]).append("</th>");
        }
        sb.append("</tr><tr>");
        // DAY_OF_WEEK Monday is 2, which gives (2 + 5) % 7 = 0; Sunday is 1, which gives 6, the
        // last column.
        int col = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday first
        for (int i = 0; i < col; i++) {
            sb.append("<td></td>");
        }
        for (int d = 1; d <= days; d++, col++) {
            // col counts every cell including the leading blanks, so a new row starts at each
            // multiple of 7. The last row is not padded.
            if (col > 0 && col % 7 == 0) {
                sb.append("</tr><tr>");
            }
            if (hasEvent[d]) {
                // cal holds the current day's midnight, which becomes the event_day link value.
                sb.append("<td class=\"day event\" onClick=\"linkNative('event_day_").append(cal.getTimeInMillis()).append("')\">");
            } else {
                sb.append("<td class=\"day\">");
            }
            sb.append(d).append("</td>");
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        sb.append("</tr></table></div>");
        String body = html(c.getContent_start()) + html(c.getContent_end());
        // Every occurrence of the marker is replaced.
        setContentPart(PagePartName.ptnBody, body.contains("<!-- PH_CALENDAR_PH -->")
                ? body.replace("<!-- PH_CALENDAR_PH -->", sb.toString()) : body + sb);
    }
}
