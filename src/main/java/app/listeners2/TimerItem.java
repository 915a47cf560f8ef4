package app.listeners2;

import app.model2.EpgEvent;
import org.apache.commons.lang3.StringUtils;

import java.util.Date;

/**
 * Represents timer list item.
 * 
 * 
 */
public class TimerItem {

	public Date beginDate;
	public long beginTime;
	public Date endDate;
	public long endTime;
	public String channel;
	public String channelName;
	public String subtitle;
	public String name;
	public String title;
	public String comment;
	public String serviceRef;
	public String sourceUrl;
	public String location;
	public String directory;
	public String extraText;
	public String extraInfo;
	public String tags;
	public String serviceName;
	public String autoTimerName;

	public int repeatType;
	public int durationMinutes;
	public int repeatCount;
	public int type;
	public int startOffset;
	public int endOffset;
	public int endMinute;
	public int state;
	public int priority;

	public boolean active = false;
	public boolean recurring = false;
	public Date finishedDate = null;
	public int ownerId;

	public Date lastModified;
	public String eventId;

	public String getChannelName() {
		return channelName;
	}

	public String getServiceRef() {
		return serviceRef;
	}

	/**
	 * Creates an empty instance.
	 */
	public TimerItem() {
	}

	/**
	 * Sets end offset from given string.
	 * 
	 * @param endTimeString
	 */
	public void setEndOffset(String endTimeString) {
		// A string that cannot be parsed leaves the previous endOffset unchanged.
		try {

			this.endOffset = Integer.parseInt(endTimeString);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the repeat type.
	 * 
	 * @param endTimeString
	 */
	public void setRepeatType(String endTimeString) {
		try {

			this.repeatType = Integer.parseInt(endTimeString);
		} catch (Exception e) {
			// Unlike most setters here, a bad value resets repeatType to 0 instead of keeping the
			// old one.
			this.repeatType = 0;
		}
	}

	/**
	 * Sets the event name.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = EpgEvent.unescape(name);
		if (this.name != null) {
			// Every "N/A" inside the text is removed, so "N/A" alone becomes "".
			this.name = this.name.replace("N/A", "");
		}
	}

	/**
	 * Sets the directory.
	 * 
	 * @param name
	 */
	public void setDirectory(String name) {
		this.directory = EpgEvent.unescape(name);
		if (this.directory != null) {
			this.directory = this.directory.replace("N/A", "");
		}
	}

	/**
	 * Sets the type.
	 * 
	 * @param typeString
	 */
	public void setType(String typeString) {
		try {

			this.type = Integer.parseInt(typeString);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets end minute from given string.
	 * 
	 * @param endTimeString
	 */
	public void setEndMinute(String endTimeString) {
		try {

			this.endMinute = Integer.parseInt(endTimeString);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets duration in minutes from given string in seconds.
	 * 
	 * @param durationString
	 */
	public void setDurationMinutes(String durationString) {
		try {

			this.durationMinutes = Integer.parseInt(durationString);
			// Integer division by 60 turns seconds into whole minutes, so "150" gives 2.
			this.durationMinutes = this.durationMinutes / 60;
		} catch (Exception e) {
		}
	}

	/**
	 * Sets end date from given string.
	 * 
	 * @param dateString
	 */
	public void setEndDate(String dateString) {
		try {
			long time = Long.parseLong(dateString);
			// The input is in seconds and Date wants milliseconds, so "90" gives 90000 ms.
			this.endDate = new Date(time * 1000);
			// endTime is endDate in milliseconds with the seconds cleared.
			this.endTime = truncateToMinute(this.endDate);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets start offset from given string.
	 * 
	 * @param startOffsetString
	 */
	public void setStartOffset(String startOffsetString) {
		try {

			this.startOffset = Integer.parseInt(startOffsetString);
		} catch (Exception e) {
			this.startOffset = 0;
		}
	}

	/**
	 * Sets auto timer name from given string.
	 * 
	 * @param autoTimerName
	 */
	public void setAutoTimerName(String autoTimerName) {
		if (autoTimerName != null) {
			String trimmed = StringUtils.trim(autoTimerName);

			String requiredText = "[AutoTimer] Try to add new timer based on AutoTimer";
			if (trimmed != null && trimmed.contains(requiredText)) {
				// The +1 skips one separator character after the marker text.
				int startIndex = trimmed.indexOf(requiredText) + requiredText.length() + 1;
				String substring = trimmed.substring(startIndex).trim();
				int endIndex = substring.indexOf(".");
				// The name stops at the first '.'; with no '.' or a leading '.', the whole
				// remainder is kept. Without the marker, autoTimerName keeps its old value.
				if (endIndex > 0) {
					substring = substring.substring(0, endIndex);
				}
				this.autoTimerName = substring;
			}
		} else {
			this.autoTimerName = null;
		}
	}

	/**
	 * Sets tags from given string.
	 * 
	 * @param tags
	 */
	public void setTags(String tags) {
		// Convert "None"
		if ("None".equalsIgnoreCase(tags)) {
			// "None" in any letter case means no tags; null is stored as null.
			this.tags = "";
		} else {
			this.tags = tags;
		}
	}

	/**
	 * Sets number of repeats from given string.
	 * 
	 * @param repeatCountString
	 */
	public void setRepeatCount(String repeatCountString) {
		try {

			this.repeatCount = Integer.parseInt(repeatCountString);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets title from given string.
	 * 
	 * @param description
	 */
	public void setTitle(String description) {
		this.title = EpgEvent.unescape(description);
	}

	/**
	 * Sets begin date from given string.
	 * 
	 * @param dateString
	 */
	public void setBeginDate(String dateString) {
		try {
			long time = Long.parseLong(dateString);
			this.beginDate = new Date(time * 1000);
			this.beginTime = truncateToMinute(this.beginDate);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets state from given string.
	 * 
	 * @param stateString
	 */
	public void setState(String stateString) {
		try {

			this.state = Integer.parseInt(stateString);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets service name from given string.
	 * 
	 * @param serviceName
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = EpgEvent.unescape(serviceName);
	}

	/**
	 * Sets owner id from given string.
	 * 
	 * @param ownerIdString
	 */
	public void setOwnerId(String ownerIdString) {
		try {

			this.ownerId = Integer.parseInt(ownerIdString);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets active state.
	 * 
	 * @param value
	 */
	public void setActive(String value) {
		// Only "True", "true" or "1" count as active; "TRUE", null and anything else give false.
		this.active = "True".equals(value) || "true".equals(value) || "1".equals(value);
	}

	/**
	 * Sets recurring state.
	 * 
	 * @param value
	 */
	public void setRecurring(String value) {
		this.recurring = "True".equals(value) || "true".equals(value) || "1".equals(value);
	}

	/**
	 * Sets finished date.
	 * 
	 * @param finishedDateString
	 */
	public void setFinishedDate(String finishedDateString) {
		try {
			// Zero or negative values leave finishedDate as it was (null by default).
			if (Long.parseLong(finishedDateString) > 0) {
				this.finishedDate = new Date(Long.parseLong(finishedDateString) * 1000);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Compares this object with another item.
	 * 
	 * @param item
	 * @return
	 */
	public boolean matches(TimerItem item) {
		// The other item must have a serviceName. Comments are compared through getComment, so
		// null and "" match. beginDate is only compared when the other item has one.
		if (item != null && item.serviceName != null && item.serviceName.equals(this.serviceName)
				&& (item.getComment() == null || item.getComment().equals(this.getComment()))
				&& (item.beginDate == null || item.beginDate.getTime() == this.beginDate.getTime())) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true if type is 1.
	 * 
	 * @return
	 */
	public boolean isTypeOne() {
		return this.type == 1;
	}

	/**
	 * Returns true if state is -100.
	 * 
	 * @return
	 */
	public boolean isDisabled() {
		return this.state == -100;
	}

	/**
	 * Returns the title.
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the comment.
	 * 
	 * @return
	 */
	public String getComment() {
		// Never returns null.
		return comment == null ? "" : comment;
	}

	/**
	 * Computes the hash code for this item.
	 * 
	 * @return
	 */
	public int computeHash() {
		// Null fields become "null" in the string. beginTime is minute-truncated, so items that
		// differ only in seconds hash alike.
		return (this.serviceName + this.beginTime + this.comment).hashCode();
	}

	/**
	 * Creates an item from the given event.
	 * 
	 * @param event
	 */
	public TimerItem(EpgEvent event) {
		// Each field is read from the EpgEvent field that toRecord writes it to, e.g. type travels
		// in resume and startOffset in channelNo.
		this.serviceRef = event.quality;

		// The outer catch stops copying at the first failure. repeatType is set last, so a bad pin
		// loses only that field.
		try {
			try {
				this.type = Integer.valueOf(event.resume);
			} catch (Exception e) {
				this.type = 0;
			}
			this.beginDate = event.startTime;
			this.beginTime = event.startMillis;

			this.endDate = event.endTime;
			// Make end date equal the begin date if not set
			if (this.endDate == null) {
				// Only endDate falls back to the begin value; endTime still comes from endMillis.
				this.endDate = this.beginDate;
			}
			this.endTime = event.endMillis;

			try {
				this.startOffset = Integer.valueOf(event.getChannelNo());
			} catch (Exception e) {
				this.startOffset = 0;
			}

			try {
				this.endOffset = Integer.valueOf(event.getAgeLimit());
			} catch (Exception e) {
				this.endOffset = 0;
			}

			// Integer division by 60, as in setDurationMinutes.
			this.durationMinutes = event.durationSeconds / 60;
			this.serviceName = event.getDisplayName();
			this.name = event.shortName;
			this.directory = event.subtitle;
			this.title = event.getEventUrl();
			this.comment = event.getServiceRef();
			this.tags = event.streamUrl;
			this.channelName = event.getGenre();

			// Extra state
			this.active = event.isRepeating();
			this.recurring = event.expired;
			this.finishedDate = event.lastUsed;

			this.repeatType = Integer.valueOf(event.pin);
		} catch (Exception e) {
		}
	}

	/**
	 * Converts this item to entity
	 */
	public EpgEvent toRecord() {
		EpgEvent result = new EpgEvent();

		// Create a new record
		result.setName(serviceName);
		result.setShortName(name);
		result.setSubtitle(directory);
		result.setStartTime(this.beginDate);
		result.setEndTime(this.endDate);
		result.setEventUrl(title);
		result.setServiceRef(this.comment);
		// Numbers are stored as strings; the constructor parses them back with fallbacks to 0.
		result.ageLimit = endOffset + "";
		result.resume = this.type + "";
		result.quality = this.serviceRef;
		result.channelNo = startOffset + "";
		result.pin = repeatType + "";
		result.setStreamUrl(this.tags);
		// repeatCount goes into duration but is not read back by the constructor.
		result.duration = repeatCount + "";
		result.genre = this.channelName;
		// Extra state
		result.recording = true;
		result.live = this.active;
		result.expired = recurring;
		result.lastUsed = finishedDate;

		return result;
	}

	/**
	 * Truncates to minutes.
	 * 
	 * @param date
	 * @return
	 */
	public final long truncateToMinute(Date date) {
		long result = 0;

		// Truncate the seconds for the start time
		if (date != null) {
			// Works on a copy so the caller's Date is not changed; a null date gives 0.
			Date startTimeTrunc = new Date(date.getTime());
			// For example, 12:34:56 becomes 12:34:00, using local time.
			startTimeTrunc.setSeconds(0);
			result = startTimeTrunc.getTime();
		}

		return result;
	}

}
