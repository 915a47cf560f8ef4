/*
 * Shows the open-source licence dialog for the About screen. It fills a LicensesDialog Notices
 * list in a fixed order, and that order is the order shown. Six notices come first, then a set
 * chosen by EpgManager's isFlagI, then three common notices. The finished list is rendered by the
 * library's builder.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import app.enigma.web.EpgManager;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.BSD3ClauseLicense;
import de.psdev.licensesdialog.licenses.GnuLesserGeneralPublicLicense21;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

public
class LicensesDialogListener implements DialogInterface.OnClickListener {

	public final AboutDialog activity;


	public LicensesDialogListener(final AboutDialog activity) {
		this.activity = activity;
	}


	@Override
	public
	void onClick(final DialogInterface dialogInterface, final int i) {
		Notices notices = new Notices();
		Notice notice1 = new Notice("Apache Commons Lang",
									"",
									"Copyright 2001-2016 The Apache Software Foundation",
									new ApacheSoftwareLicense20());
		notices.getNotices().add(notice1);
		Notice notice2 = new Notice("Apache Commons Net",
									"",
									"Copyright 2001-2016 The Apache Software Foundation",
									new ApacheSoftwareLicense20());
		notices.getNotices().add(notice2);
		Notice notice3 = new Notice("ViewPagerIndicator",
									"",
									"Copyright (C) 2011 Erik Holm Copyright (C) 2011 Ben Carter",
									new ApacheSoftwareLicense20());
		notices.getNotices().add(notice3);
		Notice notice4 = new Notice("material-intro",
									"",
									"Copyright 2016 Karl Weber",
									new ApacheSoftwareLicense20());
		notices.getNotices().add(notice4);
		Notice notice5 = new Notice("FloatingActionButton",
									"",
									"Copyright 2015 Ivan Petrenko",
									new ApacheSoftwareLicense20());
		notices.getNotices().add(notice5);
		Notice notice6 = new Notice("FloatingActionButton",
									"",
									"Copyright (C) 2014 Jan Kowal",
									new ApacheSoftwareLicense20());
		notices.getNotices().add(notice6);
		// When isFlagI holds, five notices under LGPL 2.1, BSD 3-clause and MIT licences are
		// added. Otherwise a different set of four is added.
		if (EpgManager.getInstance((Context) this.activity.getHostActivity())
					  .isFlagI()) {
			Notice notice7 = new Notice("libVLC",
										"https://wiki.videolan.org/LibVLC/",
										"Copyright \u00a9 2016 VLC authors, VideoLAN and VideoLabs",
										new GnuLesserGeneralPublicLicense21());
			notices.getNotices().add(notice7);
			Notice notice8 = new Notice("FFmpeg",
										"https://www.ffmpeg.org/",
										"",
										new GnuLesserGeneralPublicLicense21());
			notices.getNotices().add(notice8);
			Notice notice9 = new Notice("opus",
										"https://www.opus-codec.org/",
										"",
										new BSD3ClauseLicense());
			notices.getNotices().add(notice9);
			Notice notice10 = new Notice("mpeg123",
										 "http://www.mpg123.de/",
										 "",
										 new GnuLesserGeneralPublicLicense21());
			notices.getNotices().add(notice10);
			Notice notice11 = new Notice("Standout",
										 "",
										 "Copyright 2012 by Leo Chen",
										 new MITLicense());
			notices.getNotices().add(notice11);
		}
		else {
			Notice notice7 = new Notice("ParallaxScroll",
										"",
										"Copyright (c) 2014 Dan Levin",
										new MITLicense());
			notices.getNotices().add(notice7);
			// This notice has no licence class from the library. Its licence object comes from the
			// host AboutDialog's createLicenseText.
			Notice notice8 = new Notice("JCraft JSch",
										"",
										"",
										this.activity.createLicenseText());
			notices.getNotices().add(notice8);
			Notice notice9 = new Notice("MPAndroidChart",
										"",
										"Copyright 2016 Felix Brandt",
										new ApacheSoftwareLicense20());
			notices.getNotices().add(notice9);
			Notice notice10 = new Notice("Spectrum",
										 "",
										 "Copyright (c) 2016 The Blue Alliance",
										 new MITLicense());
			notices.getNotices().add(notice10);
		}
		// These three are added in both branches, so they always end the list.
		Notice notice12 = new Notice("bare-bones-digest",
									 "",
									 "Copyright (c) 2015, 2016, 2017 Nils Berg",
									 new MITLicense());
		notices.getNotices().add(notice12);
		Notice notice13 = new Notice("AndroidTreeView", "", "Oleg Hrytsenko", new ApacheSoftwareLicense20());
		notices.getNotices().add(notice13);
		Notice notice14 = new Notice("Material Design Icons", "", "Google", new ApacheSoftwareLicense20());
		notices.getNotices().add(notice14);
		// Uses the host activity of the About dialog as the context for the builder.
		Context context = this.activity.getHostActivity();
		// Renders all notices (full licence texts, own licence included) to one HTML string in the
		// default style, and shows it in a WebView inside an AlertDialog with the default title and
		// close button.
		new LicensesDialog.Builder(context)
				.setNotices(notices)
				.setShowFullLicenseText(true)
				.setIncludeOwnLicense(true)
				.build()
				.showAppCompat();
	}

}
