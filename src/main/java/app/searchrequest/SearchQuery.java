/*
 * Holds a saved search in the form of an AutoTimer: each base accessor reads or writes one plain
 * field here. Start and end are epoch seconds kept as text. Services and bouquets are lists that
 * the *String methods join with commas or split on commas, and filters are turned into and out of
 * semicolon-separated key=value text. The copy constructor gives the new query its own lists, but
 * the filter objects in them are shared.
 */
package app.searchrequest;

import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerFilter;
import app.database.EpgDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SearchQuery extends AutoTimer implements Cloneable
{
    /**
     * Backs getDisplayName and setName.
     */
    public String title2 = "";
    /**
     * Backs getChannelName and setChannelName.
     */
    public String channelRef2 = "";
    public boolean enabled2 = true;
    public boolean repeatFlag = false;
    public int repeatCount = 0;

    /**
     * Holds the search text; hasSearchText is true only when it is non-empty.
     */
    public String serviceRef4 = "";
    /**
     * Backs getChannelRef and setChannelRef.
     */
    public String eventId = "";

    /**
     * Epoch seconds as text; empty means unset.
     */
    public String endTime3 = "";
    public String startTime3 = "";

    /**
     * Backs getLocation and setLocationValue.
     */
    public String genre2 = "";
    public String lastBegin;
    public int type;
    /**
     * Service refs, returned by getServices and joined by getServicesString.
     */
    public final List<String> days = new ArrayList<>();
    /**
     * Bouquet names behind getBouquets and the bouquet string methods.
     */
    public final List<String> tags = new ArrayList<>();
    public final List<AutoTimerFilter> excludeFilterList = new ArrayList<>();
    public final List<AutoTimerFilter> includeFilterList = new ArrayList<>();

    public SearchQuery()
    {
    }

    @Override
    public String getChannelRef()
    {
        return eventId;
    }

    @Override
    public void setChannelRef(String channelRef)
    {
        this.eventId = channelRef;
    }

    /**
     * Parses startTime3 as seconds since the epoch, so 90 gives the Date at 90000 ms; null, empty
     * or unparsable text gives null.
     */
    @Override
    public Date getStartTime2()
    {
        if ((startTime3 != null) && (startTime3.length() > 0))
        {
            try
            {
                return new Date((long) Long.parseLong(startTime3) * 1000);
            }
            catch (Exception e)
            {
            }
        }

        return null;
    }

    /**
     * Stores whole seconds and drops the milliseconds; date must not be null.
     */
    @Override
    public void setStartTime2(Date date)
    {
        this.startTime3 = date.getTime() / 1000 + "";
    }

    @Override
    public Date getEndTime2()
    {
        if ((endTime3 != null) && (endTime3.length() > 0))
        {
            try
            {
                return new Date((long) Long.parseLong(endTime3) * 1000);
            }
            catch (Exception e)
            {
            }
        }

        return null;
    }

    /**
     * Returns 0 when no start is set or it cannot be parsed.
     */
    @Override
    public long getStartTimeSeconds()
    {
        if (getStartTime2() != null)
            return getStartTime2().getTime() / 1000;

        return 0;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled2;
    }

    @Override
    public String getEnabledString()
    {
        if (enabled2) return "1";
        return "0";
    }

    @Override
    public void setEnabled(boolean b)
    {
        enabled2 = b;
    }

    @Override
    public String getDisplayName()
    {
        return title2;
    }

    @Override
    public void setName(String title)
    {
        this.title2 = title;
    }

    @Override
    public long getEndTimeSeconds()
    {
        if (getEndTime2() != null)
            return getEndTime2().getTime() / 1000;

        return 0;
    }

    /**
     * days, tags and both filter lists are copied into this object's own lists, but the
     * AutoTimerFilter objects in them are shared with the source.
     */
    public SearchQuery(SearchQuery all)
    {
        this.title2 = all.title2;
        this.channelRef2 = all.channelRef2;
        this.enabled2 = all.enabled2;
        this.repeatFlag = all.repeatFlag;
        this.repeatCount = all.repeatCount;
        this.serviceRef4 = all.serviceRef4;
        this.eventId = all.eventId;
        this.endTime3 = all.endTime3;
        this.startTime3 = all.startTime3;
        this.genre2 = all.genre2;

        days.addAll(all.days);
        tags.addAll(all.tags);
        excludeFilterList.addAll(all.excludeFilterList);
        includeFilterList.addAll(all.includeFilterList);
    }

    @Override
    public List<String> getServices()
    {
        return days;
    }

    /**
     * Each service ref goes through cleanServiceRef before joining with commas; an empty list
     * gives an empty string.
     */
    @Override
    public String getServicesString()
    {
        StringBuilder sb = new StringBuilder();
        int index = 0;

        for (String entry : days)
        {
            if (index > 0)
            {
                sb.append(",");
            }

            sb.append(EpgDatabase.cleanServiceRef(entry));
            index++;
        }

        return sb.toString();
    }

    /**
     * Null or empty input clears the list; otherwise the comma-separated parts are added to it.
     */
    @Override
    public void setServicesString(String s)
    {
        if ((s == null) || (s.length() == 0))
        {
            days.clear();
        }
        else
        {
            String[] parts = s.split(",");
            Collections.addAll(days, parts);
        }
    }

    @Override
    public void setStartTimeString(String time)
    {
        this.startTime3 = time;
    }

    @Override
    public void setEndTimeString(String time)
    {
        this.endTime3 = time;
    }


    @Override
    public String getEndTimeString(){ return endTime3; }

    @Override
    public String getStartTimeString(){ return startTime3; }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return (SearchQuery) super.clone();
    }

    @Override
    public List<AutoTimerFilter> getExcludeFilters()
    {
        return excludeFilterList;
    }

    @Override
    public boolean hasStartTime()
    {
        return (this.startTime3 != null) && (this.startTime3.length() > 0);
    }

    /**
     * Keeps the day of endDate and sets the local time to 23:59 without touching seconds or
     * milliseconds, so 10:15:30 becomes 23:59:30; a null date leaves the end unchanged.
     */
    @Override
    public void setEndDate(Date endDate)
    {
        if (endDate != null)
        {
            final Calendar calEnd = GregorianCalendar.getInstance();
            calEnd.setTime(endDate);
            calEnd.set(Calendar.HOUR_OF_DAY, 23);
            calEnd.set(Calendar.MINUTE, 59);
            this.endTime3 = calEnd.getTimeInMillis() / 1000 + "";
        }
    }

    /**
     * Writes each filter as key index, =, then value, joined by ;. Any ; and = are removed from a
     * value so setExcludeFiltersString can split the text back, and the result then goes through
     * escapeSql. Example: key index 2 with value a;b gives 2= followed by escapeSql of ab.
     */
    @Override
    public String getExcludeFiltersString()
    {
        StringBuilder sb = new StringBuilder();
        int index = 0;

        for (AutoTimerFilter filter : excludeFilterList)
        {
            if (index > 0)
            {
                sb.append(";");
            }

            sb.append(filter.getKeyIndex());
            sb.append("=");
            sb.append(EpgDatabase.escapeSql((Object) filter.getValue().replace(";", "").replace("=", "")));
            index++;
        }

        return sb.toString();
    }

    /**
     * Replaces the list: splits on ;, cuts each part at its first =, and skips parts with no =.
     * Example: 0=news;x;1=sport yields two filters.
     */
    @Override
    public void setExcludeFiltersString(String s)
    {
        excludeFilterList.clear();

        if ((s != null) && (s.length() > 0))
        {
            String[] list = s.split(";");

            for (String l : list)
            {
                if (l.contains("="))
                {
                    AutoTimerFilter filter = new AutoTimerFilter();
                    filter.setKeyFromIndex(l.substring(0, l.indexOf("=")));
                    filter.value = l.substring(l.indexOf("=") + 1);
                    excludeFilterList.add(filter);
                }
            }
        }
    }

    @Override
    public boolean hasSearchText()
    {
        return (this.serviceRef4 != null) && (this.serviceRef4.length() > 0);
    }

    @Override
    public String getSearchText()
    {
        return serviceRef4;
    }

    @Override
    public void setSearchText(String searchText)
    {
        this.serviceRef4 = searchText;
    }

    @Override
    public List<AutoTimerFilter> getIncludeFilters()
    {
        return includeFilterList;
    }

    /**
     * Same format as getExcludeFiltersString, applied to the include list.
     */
    @Override
    public String getIncludeFiltersString()
    {
        StringBuilder sb = new StringBuilder();
        int index = 0;

        for (AutoTimerFilter filter : includeFilterList)
        {
            if (index > 0)
            {
                sb.append(";");
            }

            sb.append(filter.getKeyIndex());
            sb.append("=");
            sb.append(EpgDatabase.escapeSql((Object) filter.getValue().replace(";", "").replace("=", "")));
            index++;
        }

        return sb.toString();
    }

    /**
     * Same parsing as setExcludeFiltersString, replacing the include list.
     */
    @Override
    public void setIncludeFiltersString(String s)
    {
        includeFilterList.clear();

        if ((s != null) && (s.length() > 0))
        {
            String[] list = s.split(";");

            for (String l : list)
            {
                if (l.contains("="))
                {
                    AutoTimerFilter filter = new AutoTimerFilter();
                    filter.setKeyFromIndex(l.substring(0, l.indexOf("=")));
                    filter.value = l.substring(l.indexOf("=") + 1);
                    includeFilterList.add(filter);
                }
            }
        }
    }

    /**
     * Uses the singular word for one filter, the plural word for more and the none text for zero;
     * three filters give 3 followed by the plural word.
     */
    @Override
    public String includeCountText(String entry, String entries, String none)
    {
        if (includeFilterList.size() == 1)
        {
            return includeFilterList.size() + " " + entry;
        }
        else if (includeFilterList.size() > 1)
        {
            return includeFilterList.size() + " " + entries;
        }

        return none;
    }

    @Override
    public String excludeCountText(String entry, String entries, String none)
    {
        if (excludeFilterList.size() == 1)
        {
            return excludeFilterList.size() + " " + entry;
        }
        else if (excludeFilterList.size() > 1)
        {
            return excludeFilterList.size() + " " + entries;
        }

        return none;
    }

    @Override
    public void setLocationValue(String location)
    {
        this.genre2 = location;
    }

    @Override
    public String getLocation()
    {
        return genre2;
    }

    @Override
    public List<String> getBouquets()
    {
        return tags;
    }

    /**
     * Joins bouquet names with commas as they are, without cleanServiceRef.
     */
    @Override
    public String getBouquetsString()
    {
        StringBuilder sb = new StringBuilder();
        int index = 0;

        for (String entry : tags)
        {
            if (index > 0)
            {
                sb.append(",");
            }

            sb.append(entry);
            index++;
        }

        return sb.toString();
    }

    /**
     * Null or empty input clears the list; otherwise the comma-separated parts are added to it.
     */
    @Override
    public void setBouquetsString(String s)
    {
        if ((s == null) || (s.length() == 0))
        {
            tags.clear();
        }
        else
        {
            String[] parts = s.split(",");
            Collections.addAll(tags, parts);
        }
    }

    /**
     * Only 1 enables; every other value disables.
     */
    @Override
    public void setEnabledFromInt(int i)
    {
        enabled2 = (i == 1);
    }

    /**
     * Only yes or 1 enables; anything else, null included, disables.
     */
    @Override
    public void setEnabledString(String string)
    {
        enabled2 = "yes".equals(string) || "1".equals(string);
    }

    @Override
    public void setChannelName(String s)
    {
        this.channelRef2 = s;
    }

    @Override
    public String getChannelName()
    {
        return channelRef2;
    }


    /**
     * Replaces the contents of the bouquet list with the given entries.
     */
    @Override
    public void setBouquets(List<String> list)
    {
        this.tags.clear();
        this.tags.addAll(list);
    }

    /**
     * Replaces the contents of the service list with the given entries.
     */
    @Override
    public void setServices(List<String> list)
    {
        this.days.clear();
        this.days.addAll(list);
    }
}
