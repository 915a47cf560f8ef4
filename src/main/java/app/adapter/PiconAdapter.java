/*
 * Grid adapter that shows one image button per service of a bouquet. Each button shows a channel
 * logo when logos are enabled and one exists, and otherwise a bitmap with the service name drawn
 * in. The constructor sizes columns and buttons from the screen width and stores those sizes and
 * the backgrounds in static fields. It then copies the bouquet's services and starts a background
 * task that loads their logos; when the task ends it installs the adapter on the grid, redraws and
 * broadcasts an event. The selected service is a static reference string, changed by
 * setSelectedService or PiconClickListener.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.model2.Service2;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PiconAdapter extends BaseAdapter
{
    public static Drawable activeBackground;
    public static Drawable normalBackground;
    /**
     * The static sizes and backgrounds are overwritten by each new instance, so all adapters share
     * the values of the most recently built one.
     */
    public static int buttonWidth;
    public static int buttonHeight;
    public static int columnCount = 5;
    public static Typeface titleTypeface;
    /**
     * Reference of the highlighted service. It is shared by all instances and also written by
     * PiconClickListener.
     */
    public static String selectedServiceRef;
    public static int textSize;
    public final GridView gridView;
    public final boolean canZap;
    public final boolean usePicons;
    public final boolean isTablet;
    public final int titleColor;
    public Activity activity;
    /**
     * Stays empty when no bouquet is given; getCount is then 0 and no load task runs.
     */
    public CopyOnWriteArrayList<Service2> items = new CopyOnWriteArrayList<Service2>();

    public PiconAdapter(Activity activity, ServiceGroup bouquet, boolean canZap, GridView gridView)
    {
        this.gridView = gridView;
        this.activity = activity;

        this.canZap = canZap;

        Preferences pref = Preferences.getInstance(activity);
        this.usePicons = pref.getPrefs().getBoolean(pref.toProfileKey("check_usepicons"), true);

        this.isTablet = EpgManager.getInstance(activity).useHdIcon();
        this.titleColor = EpgManager.getInstance(activity).getThemeAttrColor(R.attr.color_text_title);

        textSize = 20;
        titleTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Semibold.ttf");

        int same = 200;
        if (EpgManager.getInstance(activity).useHdIcon())
            same = 300;

        // Example: a 1080-pixel-wide screen without HD icons gives 1080/200 = 5 columns; the
        // result is then clamped to the range 3 to 7.
        columnCount = (EpgManager.getInstance(activity).getScreenWidth() / same);

        if (columnCount > 7)
            columnCount = 7;

        if (columnCount < 3)
            columnCount = 3;

        gridView.setNumColumns(columnCount);

        // Each button gets its column's share of the width less 15 dp, and the text size is a
        // tenth of that width with a floor of 20. Example: a 180-pixel button gives 18, which is
        // raised to 20.
        buttonWidth = EpgManager.getInstance(activity).getScreenWidth() / columnCount - EpgManager.dpToPx(15);
        textSize = buttonWidth / 10;

        if (textSize < 20)
            textSize = 20;

        activeBackground = EpgManager.getInstance(activity).getThemeDrawable(R.attr.picon_button_active);
        normalBackground = EpgManager.getInstance(activity).getThemeDrawable(R.attr.picon_button);
        buttonHeight = 90;

        if (EpgManager.getInstance(activity).useHdIcon())
            buttonHeight = 160;

        if (bouquet != null)
        {
            items = new CopyOnWriteArrayList<Service2>();

            for (Service2 service : bouquet.services)
                items.add(service);

            // The task receives the same list now held in items, assigns it back to items when
            // done and only then sets this adapter on the grid.
            PiconLoadTask loadTask = new PiconLoadTask(this, activity, canZap, items, activity, null);
            loadTask.execute();
        }
    }

    public static boolean getCanZap(PiconAdapter adapter)
    {
        return adapter.canZap;
    }

    public static Activity getActivity(PiconAdapter adapter)
    {
        return adapter.activity;
    }

    public static void refreshGrid(PiconAdapter adapter)
    {
        adapter.gridView.invalidateViews();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    /**
     * Returns a newly created, unbound button rather than the service at the position.
     */
    @Override
    public Object getItem(int position)
    {
        View outputView = createButton();
        return outputView;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Recycled views are cast to ImageButton, as createButton makes them. New or recycled, the
     * button is rebound to the service at this position.
     */
    @Override
    public View getView(int position, final View convertView, final ViewGroup parent)
    {
        final Service2 item = items.get(position);
        View outputView = null;
        if (convertView != null)
        {
            outputView = convertView;
            ImageButton imageButton = (ImageButton) outputView;
            bindButton(imageButton, item, position);
        } else
        {
            ImageButton imageButton = (ImageButton) createButton();
            bindButton(imageButton, item, position);
            outputView = imageButton;
        }
        return outputView;
    }

    /**
     * Uses the logo only when logos are enabled and EpgManager reports one for the service
     * reference. Logos wider than the button are fitted inside it.
     */
    public final void bindButton(ImageButton imageButton, Service2 service, int position)
    {
        if (usePicons && EpgManager.getInstance(activity).hasPicon(service.getServiceRef()))
        {
            Bitmap picon = EpgManager.getInstance(activity).loadPicon(service.getServiceRef());

            // Falls back to the name bitmap when the logo loads as null.
            if (picon == null)
            {
                picon = createTextBitmap(service.serviceName, titleColor, isTablet, titleTypeface, buttonWidth, textSize);
                imageButton.setImageBitmap(picon);
            }

            if (picon.getWidth() > buttonWidth)
                imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

            imageButton.setImageBitmap(picon);
        } else
            imageButton.setImageBitmap(createTextBitmap(service.serviceName, titleColor, isTablet, titleTypeface, buttonWidth, textSize));

        // Compares against the static selected reference, so changing it and invalidating the grid
        // restyles every visible button.
        if (service.getServiceRef().equals(selectedServiceRef))
            imageButton.setBackgroundDrawable(activeBackground);
        else
            imageButton.setBackgroundDrawable(normalBackground);

        // A new listener on each bind, so a recycled button always acts on the service it
        // currently shows.
        imageButton.setOnClickListener(new PiconClickListener(this, service));
    }

    public final View createButton()
    {
        ImageButton button = new ImageButton(activity);
        button.setMinimumHeight(buttonHeight);

        button.setLayoutParams(new AbsListView.LayoutParams(buttonWidth, buttonHeight));

        return button;
    }

    private static class PiconLoadTask extends AsyncTask
    {
        public final Context context;
        public final PiconAdapter adapter;
        public final CopyOnWriteArrayList<Service2> services;

        public PiconLoadTask(PiconAdapter adapter, Context currentContext, boolean useOffline, CopyOnWriteArrayList<Service2> services, Activity activity, PiconClickListener clickListener)
        {
            this.adapter = adapter;
            this.context = currentContext;
            this.services = services;
        }

        @Override
        public void onPreExecute()
        {
        }

        /**
         * Collects the reference of every service and asks EpgManager to load their logos off the
         * UI thread, before the grid is attached.
         */
        @Override
        public Object doInBackground(Object[] params)
        {
            List<String> servicesRefs = new ArrayList<String>();

            for (Service2 s : services)
                servicesRefs.add(s.getServiceRef());

            EpgManager.getInstance(context).loadPicons(servicesRefs);

            return null;
        }

        @Override
        public void onPostExecute(Object o)
        {
            // The grid only gets this adapter after all logos have been loaded.
            this.adapter.items = services;
            this.adapter.gridView.setAdapter(this.adapter);
            this.adapter.gridView.invalidateViews();
            EpgManager.getInstance(adapter.activity).notifyListeners("PICON_ADAPTER_LOADED", null);
        }
    }

    /**
     * The argument named height is passed as the text size, while the bitmap height is the static
     * buttonHeight; isTablet is not read. Lines are spaced at 0.8 times the normal height plus 1
     * pixel.
     */
    public static Bitmap createTextBitmap(String text, int color, boolean isTablet, Typeface titleTypeface, int width, int height)
    {
        return drawTextBitmap(null, text, color, titleTypeface, width, buttonHeight, height, 0.8f, 1.0f, false);
    }

    /**
     * Wraps the text into lines of the given width, centres each line, and draws them into either
     * a new transparent bitmap or a mutable copy of the one given. Returns null when memory runs
     * out.
     */
    public static Bitmap drawTextBitmap(Bitmap bitmap, String text, int color, Typeface titleTypeface, int width, int height, int originalTextSize, float spacingMult, float spacingAdd, boolean includePad)
    {
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        Paint paint = new Paint();
        try
        {
            if (bitmap == null)
            {
                bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                paint.setTextSize(originalTextSize);
            } else
            {
                bitmap = bitmap.copy(bitmapConfig, true);
                paint.setTextSize(originalTextSize);
            }

            Canvas canvas = new Canvas(bitmap);

            TextPaint textPaint = new TextPaint(paint);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(titleTypeface);
            textPaint.setColor(color);

            paint.setTypeface(titleTypeface);

            if (text == null)
                text = "";

            StaticLayout staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, spacingMult, spacingAdd, includePad);

            canvas.save();

            // Moves the text block down so its first line sits near the vertical middle. Example:
            // height 90 and text size 20 give 45 - 10 - 3 = 32 pixels.
            canvas.translate(0, height / 2 - originalTextSize / 2 - 3);
            canvas.clipRect(new Rect(0, 0, width, height));

            staticLayout.draw(canvas);
            canvas.restore();

            canvas.drawBitmap(bitmap, 0, 0, paint);
            return bitmap;
        } catch (OutOfMemoryError oom)
        {
            return null;
        }
    }

    /**
     * A null service clears the highlight. The grid is redrawn so every visible button reads
     * selectedServiceRef again.
     */
    public void setSelectedService(Service2 service)
    {
        if (service != null)
            selectedServiceRef = service.getServiceRef();
        else
            selectedServiceRef = null;

        gridView.invalidateViews();
    }
}
