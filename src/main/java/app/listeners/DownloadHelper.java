/*
 * Download support for the app: listing candidate storage folders and streaming one file from the
 * receiver over HTTP into a file or a caller's stream. findDownloadDirs returns an ordered,
 * duplicate-free list of folders, and download copies data in 1024-byte reads, updating an
 * optional progress notification. Failure text is kept in the static lastError, which every call
 * shares. Both methods report errors through return values rather than exceptions.
 */
package app.listeners;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DownloadHelper
{
	/**
	 * Reset to an empty string at the start of each download and set to the exception message on
	 * failure.
	 */
	public static String lastError = "";

	/**
	 * Any exception while checking, such as a null path, counts as not existing.
	 */
	public static boolean fileExists(String path)
	{
		try
		{
			File filename = new File(path);
			if (filename.exists())
				return true;
			else
				return false;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Collects every entry under /storage plus four fixed mount points, then keeps for each the
	 * first of Download, 0/Download or Downloads that exists. For example, with /storage holding
	 * emulated and an existing /storage/emulated/0/Download, that path is added after the leading
	 * entries. Returns null if anything outside the inner try blocks throws.
	 */
	public static String[] findDownloadDirs(String path, String defaultPath, String androidDownloadFolder)
	{
		try
		{
			String[] dirs = null;
			try
			{
				dirs = new File("/storage").list();
			}
			catch (Exception ex)
			{
				// ignore
			}

			List<String> dirsComplete = new ArrayList<String>();
			if (dirs != null)
			{
				for (int i = 0; i < dirs.length; i++)
				{
					dirsComplete.add("/storage/" + dirs[i]);
				}
			}

			if (!dirsComplete.contains("/storage/sdcard0"))
				dirsComplete.add("/storage/sdcard0");
			if (!dirsComplete.contains("/storage/sdcard1"))
				dirsComplete.add("/storage/sdcard1");
			if (!dirsComplete.contains("/storage/sdcard2"))
				dirsComplete.add("/storage/sdcard2");
			if (!dirsComplete.contains("/mnt/sdcard"))
				dirsComplete.add("/mnt/sdcard");

			// A LinkedHashSet keeps insertion order and drops duplicates, so the order below is
			// the order callers see.
			Set<String> result = new LinkedHashSet<String>();

			// On Lollipop and later the Android download folder comes first; it is added as given,
			// even when null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				result.add(androidDownloadFolder);

			result.add("Downloads");

			for (String current : dirsComplete)
			{
				boolean storageExists = fileExists(current + "/Download");

				String dirPath = current;
				boolean add = false;

				if (storageExists)
				{
					dirPath = current + "/Download";
					add = true;
				}
				else if (fileExists(current + "/0/Download"))
				{
					dirPath = current + "/0/Download";
					add = true;
				}
				else if (fileExists(current + "/Downloads"))
				{
					dirPath = current + "/Downloads";
					add = true;
				}
				if (add)
				{
					result.add(dirPath);
					// Only on KitKat and Lollipop-minus devices (API 19 and 20) is an app folder
					// under Android/data created and offered as well.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					{
						try
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
							{
								String parent = null;
								if (!fileExists(current + "/Android/data"))
								{
									parent = current + "/0/Android/data";
								}
								else
								{
									parent = current + "/Android/data";
								}
								// Detect if this is a device where parent
								// is existing
								if (fileExists(parent))
								{
									// Existing?
									boolean packageExists = fileExists(parent + path);
									if (!packageExists)
									{
										File file = new File(parent + "/" + path);
										file.mkdirs();
									}

									if (!fileExists(parent + "/" + path + "/Download"))
									{
										File file = new File(parent + "/" + path + "/Download");
										file.mkdirs();
									}

									// Add
									if (fileExists(parent + "/" + path + "/Download"))
										result.add(parent + "/" + path + "/Download");
								}
							}
						}
						catch (Exception ex2)
						{
							// ignore
						}

					}
				}
			}
			// The caller's default path goes last and is skipped when null.
			if (defaultPath != null)
				result.add(defaultPath);

			return result.toArray(new String[result.size()]);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Returns true only after the whole body is copied and no sync cancellation was seen; on
	 * failure it logs the message, stores it in lastError and returns false.
	 */
	@SuppressWarnings("deprecation")
	public boolean download(Context activity, String url, String baseDirectory, String filename, NotificationCompat.Builder notify, NotificationManager notificationManager,
			int id, long maxSize, OutputStream stream)
	{
		lastError = "";
		try
		{
			EpgManager.log("Start downloading: " + url, false, false, false);
			EpgManager.log("Filename: " + filename, false, false, false);
			String actualUrl = "";

			HttpURLConnection connection = null;
			// Both branches open the connection with the same stored session and login values;
			// they differ only in how the base URL is built.
			if (EpgManager.getInstance((Context) activity).isFlagM())
			{
				String authPrefix = Enigma2Client.buildAuthPrefix(activity, false);
				actualUrl = Enigma2Client.getInstance().buildFileUrl(authPrefix, null, filename, false, false);
				connection = Enigma2Client.getInstance().openConnection2(actualUrl, url, Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("session_token"), ""), false,
						Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_useauthentication_internal"), false),
						Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_user_internal"), ""),
						Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_password_internal"), ""), false, 5000, 21600000);
			}
			else
			{
				actualUrl = Enigma2Client.getInstance().buildUrlFromSettings();

				connection = Enigma2Client.getInstance().openConnection2(actualUrl, url, Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("session_token"), ""), false,
						Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_useauthentication_internal"), false),
						Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_user_internal"), ""),
						Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_password_internal"), ""), false, 5000, 21600000);
			}

			EpgManager.log("Download start: " + connection.getURL().toString(), false, false, false);

			connection.setRequestMethod("GET");
			connection.connect();

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();

			// download the file
			File dir = null;
			File fileOutput = null;
			OutputStream output = null;

			// With no caller stream the file is written under baseDirectory, creating missing
			// folders; with a stream the data goes there and no file is created.
			if (stream == null)
			{
				dir = new File(baseDirectory);
				dir.mkdirs();
				fileOutput = new File(dir, filename);
				output = new FileOutputStream(fileOutput);
			}
			else
			{
				output = stream;
			}
			InputStream input = connection.getInputStream();

			long max = fileLength / 100;

			if (max <= 0)
				max = Math.abs(maxSize) / 100;

			if (notify != null)
			{
				if (max > 0)
					notify.setProgress((int) (long) (max), 0, false);
				else
					notify.setProgress(0, 0, true);
			}

			byte data[] = new byte[1024];
			int total = 0;
			int count;
			int counter = 0;
			// Copying stops at end of data or as soon as EpgManager.forceSync is set, which acts
			// as a cancel flag.
			while ((count = input.read(data)) > 0 && !EpgManager.forceSync)
			{

				output.write(data, 0, count);

				total += count;

				counter++;

				// The notification is refreshed every 500 reads; with full reads that is every
				// 512000 bytes, shown as 5120 of, say, 10485 for a 1048576-byte file.
				if (counter >= 500)
				{
					if (notify != null)
					{
						notify.setProgress((int) (long) (max), total / 100, false);
						notificationManager.notify(id, notify.build());
					}

					EpgManager.log("DOWNLOAD: " + total + "/" + max, false, false, false);

					counter = 0;
				}
			}

			// The output is closed here even when it was supplied by the caller.
			output.close();

			// A cancelled copy clears the flag so the next download is not stopped at once, and
			// reports failure.
			if (EpgManager.forceSync)
			{
				EpgManager.forceSync = false;
				return false;
			}

			// register download data broadcast (update mediascanner)
			if (fileOutput != null)
			{
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileOutput)));
			}

			return true;
		}
		catch (Exception upe)
		{
			EpgManager.log(upe.getMessage(), false, false, false);
			lastError = upe.getMessage();
			return false;
		}
	}
}
