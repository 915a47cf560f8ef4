/*
 * Holds a titled group with URL, logo, model and version strings, plus fixed lists of channels and
 * storage details.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class ProviderGroup {
    public final List<Channel2> channels = new ArrayList<>();
    public final List<StorageInfo> details = new ArrayList<>();

    public String title;
    public String url;
    public String logo;
    public String model;
    public String webifVersion;
}
