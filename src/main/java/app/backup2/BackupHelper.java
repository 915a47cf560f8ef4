/*
 * Writes backup rows and reads them back. Each search request or location row becomes
 * "!X!"-separated fields behind a "DB#table;" prefix, is AES-encrypted with a key derived from
 * keyHex and keySalt, and is written as one Base64 line. importFile reads the file from the public
 * Downloads folder and decrypts every non-blank line. parseSearchRequest and parseLocation turn a
 * field string back into objects grouped by their pid field. escapeField and nullIfBlank work as a
 * pair: export writes "null" for missing or blank values, and import turns "null" or blank text
 * back into null.
 */
package app.backup2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import app.enigma.web.EpgManager;
import app.model2.FilterItem;
import app.searchrequest.SearchQuery;

import app.util.Strings;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class BackupHelper {
    /**
     * None of the methods here read these option flags; only includeLocations has a setter.
     */
    public boolean includeLocations;
    public final String fileName;
    public boolean includeSettings;
    public boolean includeSearchRequests;
    /**
     * Set by assignDialog from ExportStarter or ImportStarter; it stays null until one of them has
     * run.
     */
    public Dialog progressDialog;
    /**
     * Filled lazily by getCipherKey and shared by every instance, so once it is built, encrypt and
     * decrypt use the same key.
     */
    public static SecretKeySpec cachedKey;
    // Key material; combined and hashed into the AES key in getCipherKey()
    public static String keyHex = "KEY_PLACEHOLDER";
    public static String keySalt = "SALT_PLACEHOLDER";

    public BackupHelper(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Static setter that returns the dialog it stores, so the starters can create and store a
     * dialog in one expression.
     */
    public static Dialog assignDialog(BackupHelper helper, Dialog dialog) {
        helper.progressDialog = dialog;
        return dialog;
    }

    /**
     * Exports every search request row as one encrypted line. An exception on any row is logged
     * and stops the export of the remaining rows, and the cursor is closed in every case. The
     * writer belongs to the caller, which must flush and close it.
     */
    public void exportSearchRequests(Activity activity, BufferedWriter writer) {
        Cursor cursor = EpgManager.getInstance((Context) activity).database.querySearchRequests();
        try {
            // On an empty result moveToFirst fails and isAfterLast is already true, so nothing is
            // written.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Fields are separated by "!X!"
                String line = "";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("title"))) + "!X!";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("match"))) + "!X!";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("dt_from"))) + "!X!";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("dt_to"))) + "!X!";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("lastbegin"))) + "!X!";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("endtime"))) + "!X!";
                // fulltext is read as an int so it exports as a digit, which parseBoolean reads
                // back as true only for 1.
                line = line + this.escapeField(String.valueOf(cursor.getInt(cursor.getColumnIndex("fulltext")))) + "!X!";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("bouquets"))) + "!X!";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("exclude"))) + "!X!";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("include"))) + "!X!";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("servicerefs"))) + "!X!";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("enabled"))) + "!X!";
                String type = this.escapeField(cursor.getString(cursor.getColumnIndex("type")));
                // The text "partial" is exported as "0" so that import can parse field 12 with
                // Integer.valueOf; any other non-numeric type would make that parse throw.
                if (type.equals("partial")) {
                    type = "0";
                }
                line = line + type + "!X!";
                line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("pid")));
                // The table prefix is encrypted along with the fields, and encrypt appends the
                // newline that separates rows.
                writer.write(encrypt("DB#searchrequests;" + line));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            EpgManager.logError("Exception exporting Database SR", e);
        } finally {
            cursor.close();
        }
    }

    /**
     * The match ignores case, and only "true" or "1" give true, so null, "null", "0" or any other
     * text give false.
     */
    public final boolean parseBoolean(String value) {
        return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1"));
    }

    /**
     * Inverse of escapeField: blank text and "null" in any case become null. A stored value that
     * really was the text "null" therefore imports as null.
     */
    public final String nullIfBlank(String value) {
        if (value != null && value.trim().length() == 0) {
            return null;
        }
        if (value != null && value.equalsIgnoreCase("null")) {
            return null;
        }
        return value;
    }

    /**
     * Removes the separator so a value cannot split into two fields, and writes missing or blank
     * values as "null". For example, "a!X!b" becomes "ab", "  " becomes "null", and null becomes
     * "null". Because every field stays non-empty, String.split on import cannot drop trailing
     * empty fields.
     */
    public final String escapeField(String field) {
        String result = "null";
        if (field != null) {
            result = field.replace("!X!", "");
            if (result.trim().length() == 0) {
                result = "null";
            }
        }
        return result;
    }

    /**
     * Uses the same line format as exportSearchRequests with four fields: title, enabled, name and
     * pid. Rows whose title is null are skipped rather than written as "null".
     */
    public void exportLocations(Activity activity, BufferedWriter writer) {
        Cursor cursor = EpgManager.getInstance((Context) activity).database.db.query("locations", null, null, null, null, null, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getString(cursor.getColumnIndex("title")) != null) {
                    String line = "";
                    line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("title"))) + "!X!";
                    line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("enabled"))) + "!X!";
                    line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("name"))) + "!X!";
                    line = line + this.escapeField(cursor.getString(cursor.getColumnIndex("pid")));
                    writer.write(encrypt("DB#locations;" + line));
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            EpgManager.logError("Exception exporting Database Locations", e);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns true only when write permission is granted and the file exists in the public
     * Downloads folder; a failure while resolving the path gives false.
     */
    public boolean hasExportFile(Activity activity) {
        if (EpgManager.getInstance((Context) activity).checkWritePermission(activity)) {
            try {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + this.fileName);
                return file.exists();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Decrypts each non-blank line of the backup file. It returns true only if every line
     * decrypts, and returns false after logging the first failure, including a missing file.
     */
    public boolean importFile() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + this.fileName);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    decrypt(line);
                }
            }
            return true;
        } catch (Exception e) {
            EpgManager.logError("Error decrypting file", e);
            return false;
        }
    }

    /**
     * Reverses encrypt: the line's UTF-8 bytes are Base64-decoded, then decrypted with the shared
     * key. Mode 2 is Cipher.DECRYPT_MODE, and "AES" with no mode or padding uses the provider's
     * default transformation, which encrypt uses too.
     */
    public static String decrypt(String cipherText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(2, getCipherKey());
        org.apache.commons.net.util.Base64 decoder = new org.apache.commons.net.util.Base64(false);
        byte[] cipherTextBytes;
        try {
            cipherTextBytes = cipherText.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // Base64-decode the line before decrypting it
        if (cipherTextBytes != null && cipherTextBytes.length != 0) {
            cipherTextBytes = decoder.decode(cipherTextBytes);
        }
        // A line not produced by encrypt with the same key normally fails here with a padding or
        // block-size exception, which importFile catches.
        byte[] decrypted = cipher.doFinal(cipherTextBytes);
        return new String(decrypted, "UTF-8");
    }

    /**
     * Rebuilds one SearchQuery from fields in the order exportSearchRequests writes them and adds
     * it to the list under its pid (field 13), creating that list on first use. The type argument
     * is not used. A line with fewer fields leaves the rest at the SearchQuery defaults, and the
     * group falls back to 0 when pid is absent or "null". A non-numeric type or pid throws
     * NumberFormatException to the caller. For example, fields ending in "0!X!5" set type 0 and
     * file the query under key 5.
     */
    public void parseSearchRequest(Map<Integer, List<SearchQuery>> sgItems, String type, String line) {
        String[] parts = line.split("!X!");
        SearchQuery sq = new SearchQuery();
        int groupId = 0;
        for (int i = 0; i < parts.length; i++) {
            if (i == 0) {
                sq.setName(this.nullIfBlank(parts[i]));
                continue;
            }
            if (i == 1) {
                sq.setChannelName(this.nullIfBlank(parts[i]));
                continue;
            }
            if (i == 2) {
                sq.setStartTimeString(this.nullIfBlank(parts[i]));
                continue;
            }
            if (i == 3) {
                sq.setEndTimeString(this.nullIfBlank(parts[i]));
                continue;
            }
            if (i == 4) {
                sq.lastBegin = this.nullIfBlank(parts[i]);
                continue;
            }
            if (i == 5) {
                sq.endTime = this.nullIfBlank(parts[i]);
                continue;
            }
            if (i == 6) {
                sq.repeatFlag = this.parseBoolean(parts[i]);
                continue;
            }
            // The comma-separated bouquet list replaces any existing entries, while "null" leaves
            // the bouquets untouched.
            if (i == 7) {
                if (this.nullIfBlank(parts[i]) != null) {
                    String[] arr = this.nullIfBlank(parts[i]).split(",");
                    List<String> bouquets = new ArrayList<>(Arrays.asList(arr));
                    sq.bouquets.clear();
                    sq.bouquets.addAll(bouquets);
                    continue;
                }
                continue;
            }
            if (i == 8) {
                sq.setExcludeFiltersString(this.nullIfBlank(parts[i]));
                continue;
            }
            if (i == 9) {
                sq.setIncludeFiltersString(this.nullIfBlank(parts[i]));
                continue;
            }
            if (i == 10) {
                sq.setServicesString(this.nullIfBlank(parts[i]));
                continue;
            }
            if (i == 11) {
                sq.setEnabled(this.parseBoolean(parts[i]));
                continue;
            }
            if (i == 12) {
                if (this.nullIfBlank(parts[i]) != null) {
                    sq.type = Integer.valueOf(this.nullIfBlank(parts[i]));
                }
                continue;
            }
            if (i != 13) continue;
            if (this.nullIfBlank(parts[i]) == null) continue;
            groupId = Integer.valueOf(this.nullIfBlank(parts[i]));
        }
        if (!sgItems.containsKey(groupId)) {
            sgItems.put(groupId, new ArrayList());
        }
        sgItems.get(groupId).add(sq);
    }

    public void setIncludeLocations(boolean b) {
        this.includeLocations = b;
    }

    /**
     * Rebuilds one FilterItem from a locations line and groups it by pid (field 3), as
     * parseSearchRequest does. Field 2, the name, is not read, and the type argument is unused.
     */
    public void parseLocation(Map<Integer, List<FilterItem>> sgItems, String type, String line) {
        EpgManager.log(line, false, false, false);
        String[] parts = line.split("!X!");
        FilterItem sq = new FilterItem();
        int groupId = 0;
        for (int i = 0; i < parts.length; i++) {
            if (i == 0) {
                sq.text = this.nullIfBlank(parts[i]);
                continue;
            }
            if (i == 1) {
                sq.enabled = this.parseBoolean(parts[i]);
                continue;
            }
            if (i != 3) continue;
            if (this.nullIfBlank(parts[i]) == null) continue;
            groupId = Integer.valueOf(this.nullIfBlank(parts[i]));
        }
        if (!sgItems.containsKey(groupId)) {
            sgItems.put(groupId, new ArrayList());
        }
        sgItems.get(groupId).add(sq);
    }

    /**
     * Encrypts one row with the shared key (mode 1 is Cipher.ENCRYPT_MODE) and Base64-encodes it
     * without chunking. No line breaks appear inside the result, so importFile can read it back
     * with readLine.
     */
    public static String encrypt(String plainText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(1, getCipherKey());
        // Encrypted bytes are written as one Base64 line
        return org.apache.commons.net.util.Base64.encodeBase64String(cipher.doFinal(plainText.getBytes("UTF-8")), false) + "\n";
    }

    /**
     * Builds the AES key once: keyHex, keySalt and keyHex again are concatenated and hashed with
     * SHA-1, and the 20-byte digest is cut to its first 16 bytes, giving a 128-bit key. If
     * building fails, the exception is logged, null is returned, and the next call tries again.
     * Because the key is cached, changing keyHex or keySalt after the first call has no effect
     * while cachedKey is set.
     */
    public static SecretKeySpec getCipherKey() {
        if (cachedKey == null) {
            try {
                byte[] sharedKey = (keyHex + keySalt + keyHex).getBytes("UTF-8");
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                byte[] finalKey = Arrays.copyOf(sha.digest(sharedKey), 16);
                cachedKey = new SecretKeySpec(finalKey, "AES");
            } catch (Exception exception) {
                Strings.logException(exception, Strings.newBuilder("Exception keyspec: "), false, false, false);
            }
        }
        return cachedKey;
    }
}
