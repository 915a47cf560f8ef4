/*
 * Represents a node in a path tree. The constructor turns backslashes into slashes and forces a
 * trailing slash, and every other method relies on that ending. isChildOf tests direct parenthood
 * by prefix, collectLeaves flattens expanded subtrees into one list, and getName returns the last
 * path segment.
 */
package app.model2;

import app.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class FileEntry {
    public List<FileEntry> children = new ArrayList<>();
    public String path;
    public boolean directory;
    public boolean expanded;
    public final int depth;

    public FileEntry(String path, int depth, boolean directory) {
        path = path.replace("\\", "/");
        if (!path.endsWith("/")) {
            path = Strings.concat(path, "/");
        }
        this.path = path;
        this.depth = depth;
        this.directory = directory;
    }

    public String getPath() {
        return path;
    }

    /**
     * Direct children only: "a/" is the parent of "a/b/" but not of "a/b/c/", because the
     * remainder, minus its final slash, must contain no slash.
     */
    public boolean isChildOf(FileEntry entry) {
        if (entry.path.length() <= 0
                || this.path.length() <= 0
                || !this.path.startsWith(entry.path)
                || this.path.length() <= entry.path.length()) {
            return false;
        }
        String strSubstring = this.path.substring(entry.path.length());
        return !strSubstring.substring(0, strSubstring.length() - 1).contains("/");
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * An expanded child is replaced by its own flattened children, recursively, while a collapsed
     * child is listed itself; the order is kept, and null gives an empty list.
     */
    public List<FileEntry> collectLeaves(FileEntry entry) {
        List<FileEntry> list = new ArrayList<>();
        if (entry != null) {
            for (FileEntry child : entry.children) {
                if (child.expanded) {
                    list.addAll(collectLeaves(child));
                } else {
                    list.add(child);
                }
            }
        }
        return list;
    }

    /**
     * Drops the trailing slash, then keeps the text after the last slash: "a/b/" gives "b" and
     * "a/" gives "a".
     */
    public String getName() {
        String str = this.path;
        String strSubstring = str.substring(0, str.length() - 1);
        if (strSubstring.contains("/")) {
            return strSubstring.substring(strSubstring.lastIndexOf("/") + 1);
        }
        return strSubstring;
    }
}
