/*
 * Preference screen base that routes content views, menus, the action bar and lifecycle calls
 * through a lazily created AppCompatDelegate, and draws the header list with its own
 * HeaderAdapter. The header list and the selected index are static, so every instance shares them:
 * onBuildHeaders fills the list, setListAdapter reuses it (building it when still null), and
 * onHeaderClick updates the selection and redraws so the adapter can tint the chosen row. onCreate
 * must install the delegate's view factory before the platform onCreate runs.
 */
package app.listeners;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class CompatPreferenceActivity extends PreferenceActivity
{

    /**
     * Cached headers shared by all instances; set by onBuildHeaders and read by setListAdapter.
     */
    public static List<Header> headers;

    /**
     * Position of the highlighted header; reset to 0 only when an activity starts without saved
     * state.
     */
    public static int selectedHeader;

    /**
     * Row adapter for the header list using a view holder; colours depend on the theme and, in
     * multi-pane mode, on whether the row is the selected header.
     */
    private static class HeaderAdapter extends ArrayAdapter<PreferenceActivity.Header>
    {
        private static class ViewHolder
        {
            public ImageView icon;
            public TextView title;
            public TextView summary;
        }

        public LayoutInflater inflater;

        public int layoutRes;

        public boolean useIcons;
        public final boolean highlightSelected;

        public HeaderAdapter(Context context, List<Header> objects, int layoutRes, boolean useIcons, boolean highlight)
        {
            super(context, 0, objects);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutRes = layoutRes;
            this.useIcons = useIcons;
            this.highlightSelected = highlight;
        }

        /**
         * Any failure while counting is logged and reported as an empty list instead of
         * propagating to the list view.
         */
        public int getCount()
        {
            try
            {
                return super.getCount();
            }
            catch (Exception ex)
            {
                EpgManager.log("getCount() was null", false, false, false);
            }
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;

            ViewHolder holder;

            // A fresh row is inflated and its child views cached in a holder tag; recycled rows
            // reuse that tag, avoiding repeated view lookups.
            if (convertView == null)
            {
                view = inflater.inflate(layoutRes, parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView) view
                        .findViewById(R.id.preference_header_list_item_icon);
                holder.title = (TextView) view.findViewById(R.id.preference_header_list_item_title);
                holder.summary = (TextView) view.findViewById(R.id.preference_header_list_item_summary);

                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            Header header = getItem(position);

            try
            {
                if (header != null)
                {
                    if (useIcons)
                    {
                        // A header without an icon resource (0) hides the icon; such rows also
                        // skip the colour updates below and keep whatever title colour the
                        // recycled view had.
                        if (header.iconRes == 0)
                        {
                            holder.icon.setVisibility(View.GONE);
                        }
                        else
                        {
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.icon.setImageResource(header.iconRes);

                            // Highlighting needs both a matching position and highlightSelected,
                            // which setListAdapter sets from onIsMultiPane, so single-pane lists
                            // never show a selected row.
                            if ((CompatPreferenceActivity.selectedHeader == position) && highlightSelected)
                            {
                                holder.icon.setColorFilter(EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.colorSettingsIconSelected));
                                holder.title.setTextColor(EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.colorSettingsIconSelected));
                            }
                            else
                            {
                                holder.icon.setColorFilter(EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.colorSettingsIcon));
                                holder.title.setTextColor(EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.colorTextMain));

                            }
                        }
                    }
                    else
                    {
                        holder.icon.setImageResource(header.iconRes);
                    }
                    holder.title.setText(header.getTitle(getContext().getResources()));
                    CharSequence summary = header.getSummary(getContext().getResources());
                    // Empty or null summaries hide the summary view so the title row collapses
                    // instead of leaving a blank line.
                    if (!TextUtils.isEmpty(summary))
                    {
                        holder.summary.setVisibility(View.VISIBLE);
                        holder.summary.setText(summary);
                    }
                    else
                    {
                        holder.summary.setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception ex)
            {
                EpgManager.logError("Exception", ex);
            }

            return view;
        }
    }

    public AppCompatDelegate delegate;

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params)
    {
        getDelegate().addContentView(view, params);
    }

    /**
     * Created on first use so any override, including those called from the platform constructor
     * path, can reach the delegate.
     */
    public final AppCompatDelegate getDelegate()
    {
        if (delegate == null)
        {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public ActionBar getSupportActionBar2()
    {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater()
    {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu()
    {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onBuildHeaders(List<Header> target)
    {
        // The target list is stored as the shared cache, so later adapters show the same header
        // objects.
        loadHeadersFromResource(R.xml.pref_headers, target);
        headers = target;

        View title = findViewById(android.R.id.title);
        if (title == null)
        {
            return;
        }

        // Sets the private mTextColor field of the title view by reflection to the theme's title
        // colour; any failure, such as a missing field, is ignored and the default colour stays.
        try
        {
            Field field = title.getClass().getDeclaredField("mTextColor");
            field.setAccessible(true);
            field.setInt(title, EpgManager.getDefaultInstance().getThemeAttrColor(R.attr.color_text_title));
        }
        catch (Exception ex)
        {
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The delegate's view factory and onCreate run before super.onCreate so AppCompat can hook
        // view inflation before the platform inflates anything.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);

        // Only a fresh start resets the highlight; a recreated activity keeps the static value
        // from before.
        if (savedInstanceState == null)
        {
            selectedHeader = 0;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void onHeaderClick(Header header, int position)
    {
        super.onHeaderClick(header, position);
        selectedHeader = position;
        // Forces the header list to redraw so the new selected row is tinted.
        this.invalidateHeaders();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume()
    {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color)
    {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    public void setContentView(int layoutResID)
    {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view)
    {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        getDelegate().setContentView(view, params);
    }

    /**
     * Replaces the platform's header adapter with HeaderAdapter over the shared header list,
     * building it through onBuildHeaders when no instance has done so yet.
     */
    @Override
    public void setListAdapter(ListAdapter adapter)
    {
        try
        {
            List<Header> header = new ArrayList<>();
            if (headers == null)
            {
                onBuildHeaders(header);

                // Falls back to an empty list if building did not set the cache, so the adapter
                // never gets null.
                if (headers == null)
                {
                    headers = new ArrayList<>();
                }
                header = headers;
            }
            else
            {
                header = headers;
            }
            // Highlighting is enabled only in multi-pane layouts, where the selected header stays
            // visible beside its content.
            super.setListAdapter(new HeaderAdapter(this, header, R.layout.pref_header_item, true, onIsMultiPane()));
        }
        catch (Exception ex)
        {
            EpgManager.logError("Error on setListAdapter", ex);
        }

    }

}
