package app.enigma.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.listeners.Preferences;
import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerFilter;
import app.model2.EpgEvent;
import app.model2.ExtraKeys;
import app.model2.NamedValue;
import app.model2.ServiceGroup;
import app.model2.Token;
import app.xml.SimpleXmlParser;
import app.xml.SimpleXmlResult;

import e.a.a.b.a.c_2;
import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;

@SuppressLint({"DefaultLocale"})
public class Enigma2Client
{
    public enum PowerCommand {TOGGLE_STANDBY, DEEPSTANDBY, REBOOT, RESTART_GUI, WAKEUP, STANDBY}

    // Stays "Unknown" until a reply with exactly one result element is received.
    public String lastResponse = "Unknown";
    public boolean autoTimerMode = true;

    public static String unreachableError = "ENETUNREACH";

    /*****
     * Hands a stream to the built-in player or to an external app
     *****/
    public boolean startStream(Intent intent, Activity activity, String name, String url, String sRef, String filename,
            EpgEvent item, boolean showProgress, String sRef2, String title, boolean isIptv)
    {
        Intent chooserIntent = intent;

        try
        {
            if (EpgManager.getInstance(activity).isFlagI())
            {
                // Let the built-in player handle the stream
                String duration = "";
                String epgstart = "";
                String epgend = "";
                String nextTitle = "";
                String bouquet = "";
                String flags = "0";

                if (item != null)
                {
                    // Integer division, so 150 becomes "1" and anything under 60 becomes "0".
                    duration = (item.offsetMinutes / 60) + "";
                    epgstart = item.getStartMillis() + "";
                    epgend = item.getEndMillis() + "";

                    if (item.nextItem != null)
                        nextTitle = item.nextItem.getDisplayName();
                }

                if (item != null)
                {
                    // Bouquet resolution tries the item's description first, then a lookup by
                    // shortDescription, and otherwise a lookup by sRef2. It ends as "" when a
                    // lookup finds nothing and stays "" when both item and sRef2 are null.
                    bouquet = item.description;

                    if (bouquet == null)
                    {
                        ServiceGroup bouquetObj = EpgManager.getInstance(activity).findBouquet(item.shortDescription);

                        if (bouquetObj != null)
                            bouquet = bouquetObj.name3;
                        else
                            bouquet = "";
                    }
                }
                else if (sRef2 != null)
                {
                    ServiceGroup bouquetObj = EpgManager.getInstance(activity).findBouquetForService(sRef2);

                    if (bouquetObj != null)
                        bouquet = bouquetObj.name3;
                    else
                        bouquet = "";
                }

                if (item != null)
                    flags = "" + item.flags;

                if (filename != null && filename.length() > 0)
                {
                    // The list is positional, and the third entry tags the kind of stream.
                    // Filename wins over sRef, which wins over plain IPTV, where the fourth entry
                    // is null.
                    EpgManager.getInstance(activity).notifyListeners("STREAM_PLAYER",
                            Arrays.asList(new String[]{name, url, "movie", filename, title, duration, epgstart, epgend,
                                    nextTitle, bouquet, Boolean.valueOf(showProgress).toString(), sRef2, flags}));
                }
                else if (sRef != null)
                {
                    EpgManager.getInstance(activity).notifyListeners("STREAM_PLAYER",
                            Arrays.asList(new String[]{name, url, "svc", sRef, title, duration, epgstart, epgend,
                                    nextTitle, bouquet, Boolean.valueOf(showProgress).toString(), sRef2, flags}));
                }
                else
                    EpgManager.getInstance(activity).notifyListeners("STREAM_PLAYER",
                            Arrays.asList(new String[]{name, url, "iptv", null, title, duration, epgstart, epgend,
                                    nextTitle, bouquet, Boolean.valueOf(showProgress).toString(), sRef2, flags}));

                // The internal player path never starts an activity.
                return true;
            }

            // Extras go onto the original intent first, so the targeted or "System" intent carries
            // them even when it is later wrapped in a chooser.
            putStreamExtras(intent, name, sRef, filename, item, url, isIptv);

            // Execute the link and show chooser
            Preferences preferences = Preferences.getInstance(activity);
            String profileKey = preferences.toProfileKey("streaming_app");
            String preferredStreamingApp = preferences.getPrefs().getString(profileKey, "");

            // This profile position always forces the chooser, overriding the stored preference.
            if (MainActivity.lastProfilePosition == 1)
                preferredStreamingApp = "Ask";

            // With "System" the intent is started unchanged and Android resolves the handler.
            if (!"System".equals(preferredStreamingApp))
            {
                if ("Ask".equals(preferredStreamingApp))
                {
                    chooserIntent = Intent.createChooser(intent, activity.getString(R.string.stream_with));
                }
                else if (preferredStreamingApp != null && preferredStreamingApp.length() > 0 && EpgManager.getInstance(
                        activity).isPackageInstalled(preferredStreamingApp))
                {
                    intent.setPackage(preferredStreamingApp);
                }
                else
                {
                    // An empty preference, the stored default, or an uninstalled package falls
                    // back to the chooser instead of failing.
                    chooserIntent = Intent.createChooser(intent, activity.getString(R.string.stream_with));
                }
            }

            // The chooser wrapper gets the same extras as the intent it wraps.
            putStreamExtras(chooserIntent, name, sRef, filename, item, url, isIptv);

            if (activity != null && chooserIntent != null)
                activity.startActivity(chooserIntent);

            return true;
        }
        catch (Exception e)
        {
            try
            {
                // A failed start is retried once through a chooser, and false is returned only if
                // that also throws.
                Intent fallbackIntent = Intent.createChooser(chooserIntent, activity.getString(R.string.stream_with));

                putStreamExtras(fallbackIntent, name, sRef, filename, item, url, isIptv);

                activity.startActivity(fallbackIntent);

                return true;
            }
            catch (Exception e2)
            {
            }

            return false;
        }
    }

    public final void putStreamExtras(Intent intent, String name, String sRef, String filename, EpgEvent item,
            String url, boolean isIptv)
    {
        if (intent != null)
        {
            if (name != null)
                intent.putExtra(ExtraKeys.NAME, name);

            if (url != null)
                intent.putExtra(ExtraKeys.URL, url);

            if (sRef != null)
            {
                // An explicit sRef takes precedence over the item's own service reference.
                intent.putExtra(ExtraKeys.SERVICE_REF, sRef);
                EpgManager.log("Stream intent sRef " + sRef, false, false, false);
            }
            else if (item != null && item.getServiceRef() != null)
            {
                intent.putExtra(ExtraKeys.SERVICE_REF, item.getServiceRef());
                EpgManager.log("Stream intent sRef2 " + item.getServiceRef(), false, false, false);
            }

            if (filename != null)
                intent.putExtra(ExtraKeys.FILENAME, filename);

            // Duration, start and end are only attached when positive, so a zero value leaves the
            // extra absent rather than sending "0".
            if (item != null && (item.offsetMinutes / 60) > 0)
                intent.putExtra(ExtraKeys.DURATION, (item.offsetMinutes / 60) + "");

            if (item != null && (item.getStartMillis()) > 0)
                intent.putExtra(ExtraKeys.START, item.getStartMillis() + "");

            if (item != null && (item.getEndMillis()) > 0)
                intent.putExtra(ExtraKeys.END, item.getEndMillis() + "");

            if (item != null && item.getEventUrl() != null)
                intent.putExtra(ExtraKeys.EVENT_URL, item.getEventUrl());

            if (item != null && item.nextItem != null)
                intent.putExtra(ExtraKeys.NEXT_TITLE, item.nextItem.getDisplayName());

            if (item != null && item.nextItem != null)
                intent.putExtra(ExtraKeys.FLAGS, item.flags + "");

            if (isIptv)
                intent.putExtra(ExtraKeys.IPTV, "1");

            if (item != null && item.description != null)
            {
                intent.putExtra(ExtraKeys.BOUQUET, item.description);
                EpgManager.log("Stream intent bouquet " + item.description, false, false, false);
            }
            else if (item != null)
            {
                ServiceGroup bouquetObj = EpgManager.getInstance(null).findBouquet(item.shortDescription);

                if (bouquetObj != null)
                {
                    intent.putExtra(ExtraKeys.BOUQUET, bouquetObj.name3);
                    EpgManager.log("Stream intent 2 " + bouquetObj.name3, false, false, false);
                }
            }
        }
    }


    public final Bitmap getSafeBitmap(InputStream is, c_2 ftpClient, String coverPath, int requiredWidth,
            boolean biggest, int dpiCorrection) throws IOException
    {
        Bitmap resultBitmap = null;

        try
        {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only decode reads from the stream without producing pixels, so the stream
            // is closed and replaced before each real decode.
            BitmapFactory.decodeStream(is, null, options);

            // Calculate inSampleSize
            if (options.outWidth > requiredWidth)
            {
                // The ratio uses integer division. For example, 1000x1500 with requiredWidth 300
                // gives ratio 3 and requiredHeight 500. A requiredWidth of 0 throws here, and the
                // catch then returns null.
                int requiredHeight = options.outHeight / (options.outWidth / requiredWidth);
                options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight, biggest,
                        dpiCorrection);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;

                ftpClient.f();
                is.close();

                is = ftpClient.g(coverPath);
                resultBitmap = BitmapFactory.decodeStream(is, null, options);
            }
            else
            {
                options.inJustDecodeBounds = false;

                ftpClient.f();
                is.close();

                is = ftpClient.g(coverPath);
                resultBitmap = BitmapFactory.decodeStream(is, null, options);
            }

            // Retry once with the same options if decoding returned nothing
            if (resultBitmap == null)
            {
                EpgManager.log("Error in getSafeBitmap, result was null, using fallback " + coverPath, false, false,
                        false);

                ftpClient.f();
                is.close();

                is = ftpClient.g(coverPath);
                resultBitmap = BitmapFactory.decodeStream(is, null, options);
            }
        }
        catch (Exception e)
        {
            EpgManager.logError("Error getSafeBitmap", e);

            return null;
        }
        finally
        {
            // Runs on every path, so the caller's stream, or its replacement, is always closed
            // before returning.
            is.close();
        }

        return resultBitmap;
    }



    public boolean sendMessage(String text, int type, int timeout)
    {
        // The text is URL-encoded, while type and timeout are plain integers.
        List<?> resultReply = queryWithParser(
                "web/message?text=" + Enigma2Client.urlEncode(text) + "&type=" + type + "&timeout=" + timeout,
                new SimpleXmlParser("e2simplexmlresult"));

        // Success requires exactly one result element. lastResponse keeps its previous value when
        // there is none.
        if (resultReply != null && resultReply.size() == 1)
        {
            lastResponse = ((SimpleXmlResult) resultReply.get(0)).message;
            EpgManager.log("Send message to: " + text + " -> " + lastResponse, false, false, false);

            return ((SimpleXmlResult) resultReply.get(0)).success;
        }

        return false;
    }

    public boolean sendPowerCommand(int command)
    {
        List<Token> replyTokens = null;

        // 0 to 4 map to web power states and 5 reboots through SSH. Any other value returns false.
        if (command == 0)
            replyTokens = setPowerState(PowerCommand.WAKEUP);
        else if (command == 1)
            replyTokens = setPowerState(PowerCommand.STANDBY);
        else if (command == 2)
            replyTokens = setPowerState(PowerCommand.DEEPSTANDBY);
        else if (command == 3)
            replyTokens = setPowerState(PowerCommand.RESTART_GUI);
        else if (command == 4)
            replyTokens = setPowerState(PowerCommand.REBOOT);
        else if (command == 5)
            return executeSsh("shutdown -r now");

        // Any non-empty reply counts as success, and its content is not inspected.
        if (replyTokens != null && replyTokens.size() > 0)
            return true;

        return false;
    }

    // Save auto timer
    public boolean saveAutoTimer(AutoTimer pAutoTimer, AutoTimer pOldAutoTimer, Context context)
    {
        // autoTimerMode chooses between the web interface and editing the autotimer XML file
        // directly.
        if (autoTimerMode)
        {
            // Web Interface
            String queryRaw = "autotimer/edit?name=" + Enigma2Client.urlEncode(pAutoTimer.getName());
            if (pAutoTimer.name2 != null && pAutoTimer.name2.length() > 0)
                queryRaw += "&id=" + pAutoTimer.name2;

            queryRaw += "&match=" + Enigma2Client.urlEncode(pAutoTimer.getChannelName());
            queryRaw += "&enabled=" + Enigma2Client.urlEncode(pAutoTimer.getEnabledString());
            queryRaw += "&timespanFrom=" + Enigma2Client.urlEncode(pAutoTimer.getSearchText());
            queryRaw += "&timespanTo=" + Enigma2Client.urlEncode(pAutoTimer.getChannelRef());

            long startTime = pAutoTimer.getStartTimeSeconds();
            // A zero start is sent as an empty "after" value rather than as 0.
            if (startTime == 0)
                queryRaw += "&after=";
            else
                queryRaw += "&after=" + startTime;

            // Default end: 2038-01-01 00:00 CET
            long endTime = pAutoTimer.getEndTimeSeconds();
            if (endTime == 0)
                queryRaw += "&before=2145913200";
            else
                queryRaw += "&before=" + endTime;

            queryRaw += "&searchType=" + Enigma2Client.urlEncode(pAutoTimer.getSearchType());
            queryRaw += "&searchCase=" + Enigma2Client.urlEncode(pAutoTimer.getCaseSensitivity());
            queryRaw += "&encoding=" + Enigma2Client.urlEncode(pAutoTimer.getCharset());
            queryRaw += "&justplay=" + (pAutoTimer.forced ? "1" : "0");
            queryRaw += "&overrideAlternatives=" + pAutoTimer.previewCount;
            queryRaw += "&maxduration=" + pAutoTimer.getDurationString();
            queryRaw += "&counter=" + pAutoTimer.maxEvents;
            queryRaw += "&offset=" + pAutoTimer.serviceRefPair;
            // "shutdown" in this value is always sent as "deepstandby".
            queryRaw += "&afterevent=" + Enigma2Client.urlEncode(
                    pAutoTimer.getTitleFilter().replace("shutdown", "deepstandby"));

            String loc = pAutoTimer.getBouquetName();
            // A trailing slash is ensured, so " /media/hdd/movie " becomes "/media/hdd/movie/". A
            // null location, or one that is only "/", sends an empty value.
            if (loc != null && loc.length() > 0 && !loc.trim().endsWith("/"))
                loc = loc.trim() + "/";

            queryRaw += "&location=";

            if (loc != null && !loc.trim().equals("/"))
                queryRaw += loc;

            queryRaw += "&avoidDuplicateDescription=" + pAutoTimer.paddingBefore;

            queryRaw += "&vps_enabled=" + (pAutoTimer.activeFlag ? "1" : "0");
            queryRaw += "&series_labeling=" + (pAutoTimer.pendingFlag ? "1" : "0");
            queryRaw += "&tag=" + Enigma2Client.urlEncode(pAutoTimer.getComment());
            queryRaw += "&services=" + Enigma2Client.urlEncode(pAutoTimer.getServicesString());
            queryRaw += "&bouquets=" + Enigma2Client.urlEncode(pAutoTimer.getBouquetsString());

            boolean filterPresentTitle = false;
            boolean filterPresentDescription = false;
            boolean filterPresentShortdescription = false;
            boolean filterPresentDayofweek = false;

            // Each include filter is sent under its own key. The flags record which of the four
            // indexed keys appeared.
            for (AutoTimerFilter filter : pAutoTimer.getIncludeFilters())
            {
                queryRaw += "&" + filter.key + "=" + Enigma2Client.urlEncode(filter.getValue());

                if (filter.getKeyIndex() == 0)
                    filterPresentTitle = true;
                else if (filter.getKeyIndex() == 1)
                    filterPresentDescription = true;
                else if (filter.getKeyIndex() == 2)
                    filterPresentShortdescription = true;
                else if (filter.getKeyIndex() == 3)
                    filterPresentDayofweek = true;
            }

            // Each of the four keys is always present in the query, empty when no filter with that
            // index exists.
            if (!filterPresentTitle)
                queryRaw += "&title=";

            if (!filterPresentDescription)
                queryRaw += "&description=";

            if (!filterPresentShortdescription)
                queryRaw += "&shortdescription=";

            if (!filterPresentDayofweek)
                queryRaw += "&dayofweek=";

            // The flags are reset so the exclude pass is tracked independently of the include
            // pass.
            filterPresentTitle = false;
            filterPresentDescription = false;
            filterPresentShortdescription = false;
            filterPresentDayofweek = false;

            for (AutoTimerFilter filter : pAutoTimer.getExcludeFilters())
            {
                // Exclude filters use the same keys prefixed with "!".
                queryRaw += "&!" + filter.key + "=" + Enigma2Client.urlEncode(filter.getValue());

                if (filter.getKeyIndex() == 0)
                    filterPresentTitle = true;
                else if (filter.getKeyIndex() == 1)
                    filterPresentDescription = true;
                else if (filter.getKeyIndex() == 2)
                    filterPresentShortdescription = true;
                else if (filter.getKeyIndex() == 3)
                    filterPresentDayofweek = true;
            }

            if (!filterPresentTitle)
                queryRaw += "&!title=";

            if (!filterPresentDescription)
                queryRaw += "&!description=";

            if (!filterPresentShortdescription)
                queryRaw += "&!shortdescription=";

            if (!filterPresentDayofweek)
                queryRaw += "&!dayofweek=";

            List<?> replyTokens = queryWithParser(queryRaw, new SimpleXmlParser("e2simplexmlresult"));

            // Success is read from a single result element, in the same way as in sendMessage.
            if (replyTokens != null && replyTokens.size() == 1)
            {
                lastResponse = ((SimpleXmlResult) replyTokens.get(0)).message;

                if (pOldAutoTimer != null)
                    EpgManager.log("Change Autotimer: " + pAutoTimer.getName() + " -> " + lastResponse, false, false,
                            false);
                else
                    EpgManager.log("Add Autotimer: " + pAutoTimer.getName() + " -> " + lastResponse, false, false,
                            false);

                return ((SimpleXmlResult) replyTokens.get(0)).success;
            }

            return false;
        }
        else
        {
            // FTP
            c_2 ftpClient = connectFtp(true);

            if (ftpClient != null)
            {
                InputStream is = null;

                try
                {
                    ftpClient.h();
                    ftpClient.a(2);
                    ftpClient.b(2);

                    is = ftpClient.g("/etc/enigma2/autotimer.xml");

                    if (is != null)
                    {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

                        try
                        {
                            // These features are turned off before parsing the file. A parser that
                            // rejects them throws ParserConfigurationException, which is ignored,
                            // and parsing proceeds with its defaults.
                            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        }
                        catch (ParserConfigurationException e)
                        {
                            // Parser does not support these features
                        }

                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                        Document doc = dBuilder.parse(is);

                        // Write the timer into the document
                        updateTimerNode(doc, findTimerNode(doc.getDocumentElement(), pOldAutoTimer), pAutoTimer);

                        TransformerFactory transformerFactory = TransformerFactory.newInstance();
                        Transformer transformer = transformerFactory.newTransformer();

                        StringWriter sw = new StringWriter();
                        StreamResult result = new StreamResult(sw);
                        DOMSource source = new DOMSource(doc);
                        // The edited DOM is serialised to a string so it can be uploaded after the
                        // download stream is closed.
                        transformer.transform(source, result);

                        // Convert to string
                        String timerXml = sw.toString();

                        ftpClient.f();
                        is.close();
                        ftpClient.g();

                        // Reconnect and upload the edited file
                        ftpClient = connectFtp(true);

                        ftpClient.a(2);
                        ftpClient.b(2);

                        // getBytes() uses the platform default charset, which on Android is UTF-8.
                        InputStream inputStream = new ByteArrayInputStream(timerXml.getBytes());

                        try
                        {
                            ftpClient.c("/etc/enigma2/");

                            return ftpClient.a("autotimer_test.xml", inputStream);
                        }
                        finally
                        {
                            // Close input stream
                            inputStream.close();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure while reading, parsing or uploading is only logged, and the
                    // method returns false.
                    EpgManager.log("Exception saving autotimer.xml", false, false, false);
                    EpgManager.log(e.getClass().toString(), false, false, false);
                    EpgManager.log(e.getMessage(), false, false, false);
                }
                finally
                {
                    try
                    {
                        // Closing errors are swallowed so that cleanup cannot replace the return
                        // value.
                        if (is != null)
                            is.close();

                        ftpClient.g();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }

        // Also reached when the FTP connection or the file stream is null.
        return false;
    }



    /*****
     * Checks whether the list holds an entry with the same value
     *****/
    public final boolean containsServiceRef(List<NamedValue> refs, NamedValue ref)
    {
        // Only the value fields are compared, and names are ignored. An empty list returns false,
        // and a null ref or a null value in the list throws.
        boolean contained = false;

        for (NamedValue r : refs)
        {
            if (r.value.equals(ref.value))
            {
                contained = true;
                break;
            }
        }

        return contained;
    }




}
