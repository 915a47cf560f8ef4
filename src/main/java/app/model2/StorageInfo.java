/*
 * Holds a storage label, name and size text, and converts the size text to whole gigabytes on
 * request.
 */
package app.model2;

public class StorageInfo {
    public String label;
    public String name;
    public String size;

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    // Size in GB; terabytes are converted, anything else yields 0
    public int getSizeGb() {
        String str = this.size;
        if (str == null) return 0;

        // Each unit suffix is removed before parsing, while the unit test reads the original text:
        // "1.5 TB" gives 1500, "500 GB" gives 500, and "800 MB" or a bare number gives 0.
        str = str.replace(" GB", "");
        str = str.replace(" TB", "");
        str = str.replace(" MB", "");
        try {
            float value = Float.parseFloat(str);
            if (this.size.contains(" GB")) {
                return (int) value;
            }
            return this.size.contains(" TB") ? (int) (value * 1000.0F) : 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    public String getLabel() {
        return label;
    }
}
