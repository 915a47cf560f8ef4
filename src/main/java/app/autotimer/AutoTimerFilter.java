/*
 * Holds one filter rule as a key name and a text value. getKeyIndex and setKeyFromIndex translate
 * the key to and from the indexes 0 to 3 used in the serialized filter strings.
 */
package app.autotimer;

public class AutoTimerFilter  {
	public String key;
	public String value;

	public String getValue() {
		if (this.value == null) {
			return "";
		}
		return this.value;
	}

	public int getKeyIndex() {

		int retVal = 0;
		// A null or unknown key falls through to 0, the title index.
		if ("title".equals(this.key)) {
			retVal = 0;
		} else if ("description".equals(this.key)) {
			retVal = 1;
		} else if ("shortdescription".equals(this.key)) {
			retVal = 2;
		} else if ("dayofweek".equals(this.key)) {
			retVal = 3;
		}

		return retVal;
	}

	public void setKeyFromIndex(String keyIndex) {
		try {
			// Non-numeric text leaves key unchanged; numbers outside 0 to 3 map to title.
			int ki = Integer.parseInt(keyIndex);
			if (ki == 0) {
				this.key = "title";
			} else if (ki == 1) {
				this.key = "description";
			} else if (ki == 2) {
				this.key = "shortdescription";
			} else if (ki == 3) {
				this.key = "dayofweek";
			} else {
				this.key = "title";
			}
		} catch (final Exception ex) {
			// Nothing to do
		}
	}
}
