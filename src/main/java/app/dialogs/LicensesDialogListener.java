package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;

import app.enigma.web.EpgManager;

import d.c.a.a.a_2;
import d.c.a.a.b_2;
import d.c.a.a.c_2;
import d.c.a.a.e_2;
import app.license.ui.d_2;
import app.license.ui.h;

import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

/**
 * Builds the open-source notices and shows them as HTML in a WebView inside an AlertDialog.
 */
public
class LicensesDialogListener implements DialogInterface.OnClickListener {

	public final AboutDialog activity;


	public LicensesDialogListener(final AboutDialog activity) {
		this.activity = activity;
	}


	@Override
	public
	void onClick(final DialogInterface dialogInterface, final int i) {
		// Notices appear in the order they are added. The first six are always shown.
		Notices notices = new Notices();
		Notice notice1 = new Notice("Apache Commons Lang",
									"",
									"Copyright 2001-2016 The Apache Software Foundation",
									new a_2());
		notices.a.add(notice1);
		Notice notice2 = new Notice("Apache Commons Net",
									"",
									"Copyright 2001-2016 The Apache Software Foundation",
									new a_2());
		notices.a.add(notice2);
		Notice notice3 = new Notice("ViewPagerIndicator",
									"",
									"Copyright (C) 2011 Erik Holm Copyright (C) 2011 Ben Carter",
									new a_2());
		notices.a.add(notice3);
		Notice notice4 = new Notice("material-intro",
									"",
									"Copyright 2016 Karl Weber",
									new a_2());
		notices.a.add(notice4);
		Notice notice5 = new Notice("FloatingActionButton",
									"",
									"Copyright 2015 Ivan Petrenko",
									new a_2());
		notices.a.add(notice5);
		Notice notice6 = new Notice("FloatingActionButton",
									"",
									"Copyright (C) 2014 Jan Kowal",
									new a_2());
		notices.a.add(notice6);
		// Which middle group of notices appears depends on isFlagI().
		if (EpgManager.getInstance((Context) this.activity.getHostActivity())
					  .isFlagI()) {
			Notice notice7 = new Notice("libVLC",
										"https://wiki.videolan.org/LibVLC/",
										"Copyright \u00a9 2016 VLC authors, VideoLAN and VideoLabs",
										new c_2());
			notices.a.add(notice7);
			Notice notice8 = new Notice("FFmpeg",
										"https://www.ffmpeg.org/",
										"",
										new c_2());
			notices.a.add(notice8);
			Notice notice9 = new Notice("opus",
										"https://www.opus-codec.org/",
										"",
										new b_2());
			notices.a.add(notice9);
			Notice notice10 = new Notice("mpeg123",
										 "http://www.mpg123.de/",
										 "",
										 new c_2());
			notices.a.add(notice10);
			Notice notice11 = new Notice("Standout",
										 "",
										 "Copyright 2012 by Leo Chen",
										 new e_2());
			notices.a.add(notice11);
		}
		else {
			Notice notice7 = new Notice("ParallaxScroll",
										"",
										"Copyright (c) 2014 Dan Levin",
										new e_2());
			notices.a.add(notice7);
			Notice notice8 = new Notice("JCraft JSch",
										"",
										"",
										this.activity.createLicenseText());
			notices.a.add(notice8);
			Notice notice9 = new Notice("MPAndroidChart",
										"",
										"Copyright 2016 Felix Brandt",
										new a_2());
			notices.a.add(notice9);
			Notice notice10 = new Notice("Spectrum",
										 "",
										 "Copyright (c) 2016 The Blue Alliance",
										 new e_2());
			notices.a.add(notice10);
		}
		// These last three are shown in both cases, after the branch-specific entries.
		Notice notice12 = new Notice("bare-bones-digest",
									 "",
									 "Copyright (c) 2015, 2016, 2017 Nils Berg",
									 new e_2());
		notices.a.add(notice12);
		Notice notice13 = new Notice("AndroidTreeView", "", "Oleg Hrytsenko", new a_2());
		notices.a.add(notice13);
		Notice notice14 = new Notice("Material Design Icons", "", "Google", new a_2());
		notices.a.add(notice14);
		Context context = this.activity.getHostActivity();
		String title = context.getString(h.notices_title);
		String closeLabel = context.getString(h.notices_close);
		// Renders all notices to one HTML string, using the default style from resources.
		String html = d.c.a.e_2.a(context,
								  notices,
								  true,
								  true,
								  context.getString(h.notices_default_style));
		d.c.a.e_2 noticesDialog = new d.c.a.e_2(context, html, title, closeLabel, 0, 0, null);
		WebView noticesView = new WebView(noticesDialog.b);
		// The HTML is loaded with a null base URL, as UTF-8 text/html.
		noticesView.loadDataWithBaseURL(null, noticesDialog.d, "text/html", "utf-8", null);
		AlertDialog.Builder builder;
		int style = noticesDialog.f;
		// A style of 0 means no extra theme, so the dialog uses the plain context.
		if (style != 0) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(noticesDialog.b, style));
		}
		else {
			builder = new AlertDialog.Builder(noticesDialog.b);
		}

		builder.setTitle(noticesDialog.c)
			   .setView(noticesView)
			   .setPositiveButton(noticesDialog.e, new d.c.a.b_2(noticesDialog));
		AlertDialog alertDialog = builder.create();
		// The dismiss and show listeners are attached before show() so the first show is handled.
		alertDialog.setOnDismissListener(new d.c.a.c_2(noticesDialog));
		alertDialog.setOnShowListener(new d_2(noticesDialog, alertDialog));
		alertDialog.show();
	}

}
