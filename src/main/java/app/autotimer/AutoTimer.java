/*
 * Holds one AutoTimer rule as an EpgEvent subclass, keeping most settings as text in the form they
 * are read and written and converting them on access. Times are seconds-since-epoch strings that
 * the getters turn into Date objects. Services, bouquets and filters live in final lists that
 * setters clear and refill, and string setters parse them from comma-separated or "index=value;"
 * text. serviceRefPair is the master copy of the service; setServiceRefPair re-derives serviceRef
 * and serviceName from it, and setServiceRef and setServiceName both go through it.
 */
package app.autotimer;

import app.database.EpgDatabase;
import app.model2.EpgEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Base container for AutoTimer entries
 */
public class AutoTimer extends EpgEvent implements Cloneable{

	public String name = "";

	/**
	 * Backs getDisplayName, getName and setName; the separate name field is written only by
	 * setName2.
	 */
	public String description = "";

	public String channelName = "";

	public boolean enabled = true;

	public int avoidDuplicateDescription = 0;

	public int paddingAfter = 2;

	public int overrideAlternatives = 1;

	/**
	 * maxDuration and maxEvents use 0 for unset, which getDurationString and getMaxEventsString
	 * report as an empty string.
	 */
	public int maxDuration = 0;

	public int maxEvents = 0;

	public String searchText = "";

	public String channelRef = "";

	public String bouquetName = "";

	/**
	 * Service as "ref" or "ref,name"; serviceRef and serviceName are overwritten from it on every
	 * setServiceRefPair call.
	 */
	public String serviceRefPair = "";

	public String searchType = "partial";

	public String caseSensitivity = "insensitive";

	public String charset = "ISO8859-15";

	/**
	 * startTime and endTime hold seconds since the epoch as decimal text; an empty string means
	 * unset and makes the Date getters return null.
	 */
	public String endTime = "";

	public String startTime = "";

	public String comment = "";

	public String extra = "";

	public String customData = "";

	public String location = "";

	public String afterEvent = "";

	public boolean justPlay = false;

	public int retries;

	public int version = 1;

	/**
	 * These lists are final, so references handed out by the getters stay valid; setters clear and
	 * refill them instead of replacing them.
	 */
	public final List<String> services = new ArrayList<String>();
	public final List<String> bouquets = new ArrayList<String>();

	public final List<AutoTimerFilter> excludeFilters = new ArrayList<AutoTimerFilter>();
	public final List<AutoTimerFilter> includeFilters = new ArrayList<AutoTimerFilter>();
	/**
	 * Only the first element is read, as the age limit; setAgeLimit leaves exactly one element.
	 */
	public final List<AutoTimerFilter> timerFilters = new ArrayList<AutoTimerFilter>();

	public String serviceRef = "";
	public String serviceName = "";

	public boolean seriesLabeling;

	public boolean vpsEnabled;

	public AutoTimer() {
	}



	/**
	 * Repeating here means the VPS flag set by setActive.
	 */
	@Override
	public boolean isRepeating() {
		return vpsEnabled;
	}

	/**
	 * Builds the pair from the new ref and the current serviceName, then setServiceRefPair splits
	 * it again. With ref "1:0:1" and serviceName "News" the pair is "1:0:1,News"; with a blank
	 * serviceName, or one equal to ref, the pair is "1:0:1" and both derived fields become
	 * "1:0:1".
	 */
	public void setServiceRef(String ref){
		this.serviceRef = ref;
		// A blank ref clears the pair, which also empties serviceRef and serviceName.
		if (ref.trim().length()==0)
			setServiceRefPair("");
		else {
			if (!ref.equals(serviceName) && serviceName.trim().length()!=0)
				setServiceRefPair(serviceRef + "," + serviceName);
			else
				setServiceRefPair(ref);
		}

	}

	public String getStartTimeString() {
		return this.startTime;
	}

	public Date getStartDate() {
		if (this.startTime != null && this.startTime.length() > 0) {
			try {
				// Seconds are scaled to milliseconds in long arithmetic; non-numeric text is
				// caught and yields null.
				Date fd = new Date(Long.parseLong(this.startTime) * 1000);
				return fd;
			} catch (final Exception ex) {
				// Nothing to do
			}
		}
		return null;
	}

	public Date getStartTime2() {
		return getStartDate();
	}

	public void setStartTime2(Date date) {
		setStartDate(date);
	}

	public Date getEndTime2() {
		return getEndDate();
	}

	/** What the receiver does after the recording (afterevent). */
	public String getAfterEventAction() {
		return this.afterEvent;
	}

	public void setAfterEventAction(String afterEvent) {
		setAfterEvent(afterEvent);
	}

	public void setAfterEvent(String afterEvent) {
		this.afterEvent = afterEvent;
	}

	public String getName() {
		// Returns description via getDisplayName, not the name field.
		return getDisplayName();
	}

	/** The offset before the event, kept in serviceRefPair. */
	public String getServiceRef2() {
		return this.serviceRefPair;
	}

	public void setServiceRef2(String offset) {
		setServiceRefPair(offset);
	}

	/** The time span ("HH:mm") is kept in searchText (from) and channelRef (to). */
	public String getTimespanFrom() {
		return getSearchText();
	}

	public void setTimespanFrom(String from) {
		setSearchText(from);
	}

	public String getTimespanTo() {
		return getChannelRef();
	}

	public void setTimespanTo(String to) {
		setChannelRef(to);
	}

	public String getComment() {
		return this.comment;
	}

	public void setChannelRef(String extRef) {
		this.channelRef = extRef;
	}

	public void setActive(String active) {
		this.vpsEnabled = "yes".equals(active) || "1".equals(active);
	}

	public String getEndTimeString() {
		return this.endTime;
	}

	public Date getEndDate() {
		if (this.endTime != null && this.endTime.length() > 0) {
			try {
				Date fd = new Date(Long.parseLong(this.endTime) * 1000);
				return fd;
			} catch (final Exception ex) {
				// Nothing to do
			}
		}
		return null;
	}



	public long getEndTimeSeconds() {
		// 0 stands for an end time that is unset or does not parse.
		if (getEndDate() != null)
			return getEndDate().getTime() / 1000;

		return 0;
	}

	public List<String> getBouquets() {
		return this.bouquets;
	}

	public String getBouquetsString() {
		final StringBuilder sb = new StringBuilder();
		int i = 0;

		// Joined with commas and no escaping, the form that setBouquetsString splits again.
		for (final String bouquet : bouquets) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(bouquet);
			i++;
		}

		return sb.toString();
	}

	public String getMaxEventsString() {
		if (this.maxEvents == 0)
			return "";

		return "" + this.maxEvents;
	}

	public String getCharset() {
		// Null or empty falls back to ISO8859-15, the field's default.
		if (this.charset == null || this.charset.length() == 0) {
			return "ISO8859-15";
		}

		return this.charset;
	}

	public List<AutoTimerFilter> getExcludeFilters() {
		return this.excludeFilters;
	}

	public String getExcludeFiltersString() {
		// Create filter string
		final StringBuilder sb = new StringBuilder();
		int i = 0;
		for (final AutoTimerFilter bouquet : this.excludeFilters) {
			if (i > 0) {
				sb.append(";");
			}
			sb.append(bouquet.getKeyIndex());
			sb.append("=");
			// Semicolons and equals signs delimit entries in this format, so they are stripped
			// from the value before EpgDatabase.escapeSql. A title filter "a;b=c" becomes "0=abc"
			// before escaping.
			sb.append(EpgDatabase.escapeSql((Object) bouquet.getValue().replace(";", "").replace("=", "")));
			i++;
		}
		return sb.toString();
	}

	public String getSearchText() {
		return this.searchText;
	}

	public List<AutoTimerFilter> getIncludeFilters() {
		return this.includeFilters;
	}

	public String getIncludeFiltersString() {
		// Create filter string
		final StringBuilder sb = new StringBuilder();
		int i = 0;
		for (final AutoTimerFilter bouquet : this.includeFilters) {
			if (i > 0) {
				sb.append(";");
			}
			sb.append(bouquet.getKeyIndex());
			sb.append("=");
			// Same encoding as getExcludeFiltersString, read back by setIncludeFiltersString.
			sb.append(EpgDatabase.escapeSql((Object) bouquet.getValue().replace(";", "").replace("=", "")));
			i++;
		}
		return sb.toString();
	}

	public String getLocation() {
		return this.location;
	}

	public String getBouquetName() {
		if (this.bouquetName == null || this.bouquetName.length() == 0) {
			// Fall back to the bouquet of the underlying event
			return this.group;
		}

		return this.bouquetName;
	}



	public String getChannelName() {
		return this.channelName;
	}

	@Override
	public String getAgeLimit() {
		// The first timer filter holds the age limit; with none, an empty string is returned.
		if (this.timerFilters != null && this.timerFilters.size() > 0) {
			return this.timerFilters.get(0).getValue();
		}

		return "";

	}

	public String getDurationString() {
		if (this.maxDuration == 0)
			return "";

		return "" + this.maxDuration;
	}

	@Override
	public String getDisplayName() {
		return this.description;
	}



	public String getServiceRefName() {
		// Returns the part after the first comma, or the whole pair when it has no comma. "r,n"
		// gives "n"; "r," gives "" because split drops the trailing empty field; "r,n,x" gives
		// "n".
		if (this.serviceRefPair == null || this.serviceRefPair.length() <= 0) {
			return "";
		} else {
			if (!this.serviceRefPair.contains(",")) {
				return this.serviceRefPair;
			}
			final String[] vals = this.serviceRefPair.split(",");
			if (vals.length > 1) {
				return vals[1];
			}
		}

		return "";
	}

	/**
	 * Reports the justPlay flag as "1" or "0".
	 */
	@Override
	public String getChannelNo() {
		return (this.justPlay) ? "1" : "0";
	}

	/**
	 * Counterpart of getServiceRefName that returns the part before the comma: "r,n" gives "r",
	 * "r," gives "", and a pair without a comma is returned whole.
	 */
	public String getServiceRef() {

		if (this.serviceRefPair == null || this.serviceRefPair.length() <= 0) {
			return "";
		} else {
			if (!this.serviceRefPair.contains(",")) {
				return this.serviceRefPair;
			}
			final String[] vals = this.serviceRefPair.split(",");
			if (vals.length > 1) {
				return vals[0];
			}
		}

		return "";
	}

	public String getCaseSensitivity() {
		// Null or empty falls back to "insensitive"; getSearchType does the same with "partial".
		if (this.caseSensitivity == null || this.caseSensitivity.length() == 0) {
			return "insensitive";
		}

		return this.caseSensitivity;
	}

	public String getSearchType() {
		if (this.searchType == null || this.searchType.length() == 0) {
			return "partial";
		}

		return this.searchType;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<String> getServices() {
		return this.services;
	}

	public void setServices(List<String> services) {
		// Copies into the existing final list; passing the list returned by getServices would
		// clear it before addAll, leaving it empty.
		this.services.clear();
		this.services.addAll(services);
	}

	public String getServicesString() {
		// Create services string
		final StringBuilder sb = new StringBuilder();
		int i = 0;

		for (final String service : this.services) {
			if (i > 0) {
				sb.append(",");
			}
			// Each entry passes through EpgDatabase.cleanServiceRef before being joined with
			// commas.
			sb.append(EpgDatabase.cleanServiceRef(service));
			i++;
		}

		return sb.toString();
	}

	public void setAvoidDuplicateDescription(int avoidDuplicateDescription) {
		this.avoidDuplicateDescription = avoidDuplicateDescription;
	}

	public String getChannelRef() {
		return this.channelRef;
	}

	@Override
	public void setName(String name) {
		this.description = name;
	}

	public void setStartDate(Date startTime) {
		// Integer division drops the milliseconds, so getStartDate returns the time truncated to
		// whole seconds.
		this.startTime = startTime.getTime() / 1000 + "";
	}

	public boolean hasStartTime() {
		if (this.startTime != null && this.startTime.length() > 0)
			return true;

		return false;
	}

	public void setEndDate(Date endTime) {
		// A null date leaves endTime unchanged.
		if (endTime != null) {
			// The default time zone decides which day's 23:59 is used. Seconds and milliseconds of
			// the input are kept, so 14:30:15 becomes 23:59:15 before truncation to whole seconds.
			final Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(endTime);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			this.endTime = cal.getTimeInMillis() / 1000 + "";
		}
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public String getEnabledString() {
		if (isEnabled()) {
			return "1";
		} else {
			return "0";
		}
	}

	public boolean hasSearchText() {
		if (this.searchText != null && this.searchText.length() > 0)
			return true;

		return false;
	}

	public void setSearchText(String title) {
		this.searchText = title;
	}

	public void setCustomData(String data) {
		this.customData = data;
	}

	public void setLocationValue(String loc) {
		this.location = loc;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * Null, empty or non-numeric text all give 0, the unset value.
	 */
	public void setMaxDuration(String durationString) {
		try {
			if (durationString != null && durationString.length() > 0)
				this.maxDuration = Integer.parseInt(durationString);
			else
				this.maxDuration = 0;
		} catch (final Exception ex) {
			this.maxDuration = 0;
		}
	}

	public void setServiceRefPair(String serviceRefPair) {
		this.serviceRefPair = serviceRefPair;
		// serviceRefPair must be assigned first because both getters parse it; the two derived
		// fields are overwritten on every call.
		this.serviceName = getServiceRefName();
		this.serviceRef = getServiceRef();

	}

	public void setName2(String field1) {
		this.name = field1;

	}

	public void setBouquets(List<String> bouquets) {
		this.bouquets.clear();
		this.bouquets.addAll(bouquets);
	}

	public void setEnabledFromInt(int enabled) {
		// Only exactly 1 enables; 0, 2 or -1 all disable.
		this.enabled = (enabled == 1);
	}


	public void setServiceName(String servicename) {
		this.serviceName = servicename;
		// Uses the current serviceRef, so setServiceRef should come first when both change. With a
		// blank serviceRef the name is discarded as the pair is cleared.
		if (serviceRef.trim().length()==0)
			setServiceRefPair("");
		else {
			if (!serviceRef.equals(servicename) && servicename.trim().length()!=0)
				setServiceRefPair(serviceRef + "," + servicename);
			else
				setServiceRefPair(serviceRef);
		}
	}

	public void setOverrideAlternatives(String overrideAlternativesString) {
		try {
			if (overrideAlternativesString != null && overrideAlternativesString.length() > 0)
				this.overrideAlternatives = Integer.parseInt(overrideAlternativesString);
		} catch (final Exception ex) {
		}
	}

	public long getStartTimeSeconds() {
		if (getStartDate() != null)
			return getStartDate().getTime() / 1000;

		return 0;
	}

	public String getAgeLimitValue() {
		if (this.timerFilters != null && this.timerFilters.size() > 0) {
			return this.timerFilters.get(0).getValue();
		}

		return "";
	}

	public void setAgeLimit(String ageLimitString) {
		if (this.timerFilters != null) {
			// Replaces all timer filters with one whose key stays unset, so only its value carries
			// the age limit.
			this.timerFilters.clear();
			final AutoTimerFilter filter = new AutoTimerFilter();
			filter.value = ageLimitString;
			this.timerFilters.add(filter);
		}
	}

	public void setBouquetsString(String bouquetsString) {
		// Comma-separated names are split and appended to the list; null or empty input clears it.
		if (bouquetsString != null && bouquetsString.length() != 0)
			Collections.addAll(this.bouquets, bouquetsString.split(","));
		else
			this.bouquets.clear();
	}

	public void setMaxEvents(String maxEventsString) {
		try {
			// Any failure, including null input, sets 0.
			this.maxEvents = Integer.parseInt(maxEventsString);
		} catch (final Exception ex) {
			this.maxEvents = 0;
		}
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setEnabledString(String enabled) {
		// Accepts "yes" or "1"; any other text, including null, disables.
		this.enabled = "yes".equals(enabled) || "1".equals(enabled);
	}

	public void setIncludeFiltersString(String includeFiltersString) {
		this.includeFilters.clear();
		// The list is cleared first, so empty input leaves no include filters. Tokens without "="
		// are skipped. "1=foo" becomes a description filter with value "foo", and text after a
		// second "=" stays in the value.
		if (includeFiltersString != null && includeFiltersString.length() > 0) {
			final String[] tokens = includeFiltersString.split(";");

			for (String token : tokens) {
				if (token.contains("=")) {
					final AutoTimerFilter filter = new AutoTimerFilter();
					filter.setKeyFromIndex(token.substring(0, token.indexOf("=")));
					filter.value = token.substring(token.indexOf("=") + 1);
					this.includeFilters.add(filter);
				}
			}
		}
	}

	public void setStartTimeString(String startTimeString) {
		this.startTime = startTimeString;
	}

	public void setEndTimeString(String endTimeString) {
		// This exact value is stored as empty, so getEndDate returns null and getEndTimeSeconds
		// returns 0 for it.
		if ("2145913200".equals(endTimeString)) {
			this.endTime = "";
		} else {
			this.endTime = endTimeString;
		}
	}

	public void setExcludeFiltersString(String excludeFiltersString) {

		// Parsed the same way as setIncludeFiltersString.
		this.excludeFilters.clear();

		if (excludeFiltersString != null && excludeFiltersString.length() > 0) {
			final String[] tokens = excludeFiltersString.split(";");

			for (String token : tokens) {
				if (token.contains("=")) {
					final AutoTimerFilter filter = new AutoTimerFilter();
					filter.setKeyFromIndex(token.substring(0, token.indexOf("=")));
					filter.value = token.substring(token.indexOf("=") + 1);
					this.excludeFilters.add(filter);
				}
			}
		}
	}

	public void setServicesString(String servicesString) {
		if (servicesString != null && servicesString.length() != 0)
			Collections.addAll(this.services, servicesString.split(","));
		else
			this.services.clear();
	}

	public String includeCountText(String singular, String plural, String none) {
		// With two include filters and the words "filter" and "filters" the result is "2 filters";
		// with none, the none text is returned unchanged.
		if (this.includeFilters.size() == 1) {
			return this.includeFilters.size() + " " + singular;
		} else if (this.includeFilters.size() > 1) {
			return this.includeFilters.size() + " " + plural;
		} else {
			return none;
		}
	}

	public String excludeCountText(String singular, String plural, String none) {
		if (this.excludeFilters.size() == 1) {
			return this.excludeFilters.size() + " " + singular;
		} else if (this.excludeFilters.size() > 1) {
			return this.excludeFilters.size() + " " + plural;
		} else {
			return none;
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return (AutoTimer) super.clone();
	}
	
	/**
	 * Copies the scalar fields and fills this object's own lists with the source's elements, so
	 * list edits stay independent while AutoTimerFilter objects are shared. serviceRef,
	 * serviceName and retries keep their defaults; getServiceRef and getServiceRefName still work
	 * because they parse the copied serviceRefPair.
	 */
	public AutoTimer(AutoTimer o2) {
		this.name = o2.name;
		this.description = o2.description;
		this.channelName = o2.channelName;
		this.enabled = o2.enabled;
		this.avoidDuplicateDescription = o2.avoidDuplicateDescription;
		this.paddingAfter = o2.paddingAfter;
		this.overrideAlternatives = o2.overrideAlternatives;
		this.maxDuration = o2.maxDuration;
		this.maxEvents = o2.maxEvents;
		this.searchText = o2.searchText;
		this.channelRef = o2.channelRef;
		this.bouquetName = o2.bouquetName;
		this.serviceRefPair =  o2.serviceRefPair;
		this.searchType = o2.searchType;
		this.caseSensitivity = o2.caseSensitivity;
		this.charset = o2.charset;
		this.endTime = o2.endTime;
		this.startTime = o2.startTime;
		this.comment = o2.comment;
		this.extra = o2.extra;
		this.customData = o2.customData;
		this.location = o2.location;
		this.afterEvent = o2.afterEvent;
		this.justPlay = o2.justPlay;
		this.version = o2.version;
		this.seriesLabeling = o2.seriesLabeling;
		this.vpsEnabled = o2.vpsEnabled;
		this.services.addAll(o2.services);
		this.bouquets.addAll(o2.bouquets);
		this.excludeFilters.addAll(o2.excludeFilters);
		this.includeFilters.addAll(o2.includeFilters);
		this.timerFilters.addAll(o2.timerFilters);
		this.genre = o2.getGenre();
	}
}
