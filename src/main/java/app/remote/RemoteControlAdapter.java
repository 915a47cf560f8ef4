/*
 * Binds the remote-control layout's image buttons to the RemoteButtons definitions and exposes the
 * bound views through the BaseAdapter methods. The constructor reads the profile's fit setting and
 * picks a button height from screen height and orientation. It then walks the definitions, sizing
 * each button found by view id and attaching click and long-click listeners that receive this
 * adapter and the definition. Next, renderLabel paints word and digit faces into bitmaps, and with
 * fit set the final height goes to every bound button. buttons, definitions and buttonSize stay
 * public for readers after construction.
 */
package app.remote;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;
import app.model2.SearchHit;

import de.zenrotec.dreamepg.free.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RemoteControlAdapter extends BaseAdapter {
    /**
     * Holds the views found for definitions with a non-zero view id, in definition order. A
     * definition whose view is missing from the layout leaves no gap, so indices here need not
     * match definitions.buttons.
     */
    public final List<ImageButton> buttons;
    public final RemoteButtons definitions;
    /**
     * Pixel height for buttons. It is set from the screen in the constructor, raised to at least
     * 100, and after that only raised further by larger drawables.
     */
    public int buttonSize = 0;

    public RemoteControlAdapter(Activity act, View v) {
        final Preferences config = Preferences.getInstance(act);
        // The fit flag is stored per profile under a key derived from remotecontrol_fit, and it
        // reads as false when not set.
        final String key = config.toProfileKey("remotecontrol_fit");
        final boolean fit = config.getPrefs().getBoolean(key,false);

        // Orientation comes from the inflated layout, not the device: it counts as landscape only
        // when v contains the view tableLayoutMainLandscape.
        boolean landscape = v.findViewById(R.id.tableLayoutMainLandscape) != null;

        final int screenHeight = EpgManager.getInstance(act).getScreenHeight();

        if (landscape) {
            // The division is on ints, so the BigDecimal step has no fractional part to round. For
            // example, a height of 1400 gives 200, then 200 - 25 - 1 = 174.
            buttonSize = (BigDecimal.valueOf(screenHeight / 7).setScale(2, BigDecimal.ROUND_HALF_UP)).intValue();
            buttonSize = buttonSize - buttonSize / 8 - 1;
        } else {
            // Portrait divides by 11 instead of 7. A height of 1400 gives 127, then 127 - 15 - 1 =
            // 111.
            buttonSize = (BigDecimal.valueOf(screenHeight / 11).setScale(2, BigDecimal.ROUND_HALF_UP)).intValue();
            buttonSize = buttonSize - buttonSize / 8 - 1;
        }

        // Small screens hit this floor. A landscape height of 800 gives 114, then 114 - 14 - 1 =
        // 99, which is raised to 100.
        if (buttonSize < 100) {
            buttonSize = 100;
        }

        buttons = new ArrayList<>();
        definitions = new RemoteButtons(act);

        if (fit) {
            // Scale the colour buttons
            final ImageButton rw = (ImageButton) v.findViewById(R.id.imageButtonRCRed);
            final ImageButton ff = (ImageButton) v.findViewById(R.id.imageButtonRCGreen);
            final ImageButton play = (ImageButton) v.findViewById(R.id.imageButtonRCBlue);
            final ImageButton pause = (ImageButton) v.findViewById(R.id.imageButtonRCYellow);

            // Only the red button's current height is tested, and the four colour buttons are
            // resized together. A view not yet laid out reports a height of 0, so nothing changes
            // in that case.
            if (rw.getHeight() > buttonSize) {
                rw.setScaleType(ImageView.ScaleType.FIT_CENTER);
                rw.getLayoutParams().height = buttonSize;
                ff.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ff.getLayoutParams().height = buttonSize;
                play.setScaleType(ImageView.ScaleType.FIT_CENTER);
                play.getLayoutParams().height = buttonSize;
                pause.setScaleType(ImageView.ScaleType.FIT_CENTER);
                pause.getLayoutParams().height = buttonSize;
            }
        }

        // Set the buttons
        for (final SearchHit sh : definitions.buttons) {
            // Definitions with view id 0, such as pause, have no view to bind.
            if (sh.position != 0) {
                final ImageButton btn = (ImageButton) v.findViewById(sh.position);

                if (btn != null) {
                    if (landscape) {
                        // In landscape every bound button gets a fixed width of 50 pixels.
                        btn.getLayoutParams().width = 50;
                    }

                    if (btn.getDrawable() != null) {
                        // The drawable's bounds height plus 10 can raise buttonSize, and the
                        // raised value stays for every later button and for the final fit pass.
                        // For example, with buttonSize 111 and a 144 pixel drawable, buttonSize
                        // becomes 154.
                        int drawablesize = btn.getDrawable().getBounds().height() + 10;

                        if (buttonSize < drawablesize) {
                            buttonSize = drawablesize;
                        }

                        btn.setMinimumHeight(buttonSize);

                        if (fit) {
                            btn.getLayoutParams().height = buttonSize;
                            btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }

                    } else {
                        btn.setMinimumHeight(buttonSize);

                        if (fit) {
                            btn.getLayoutParams().height = buttonSize;
                            btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }

                    // Both listeners get this adapter, the view, the activity and the definition,
                    // so a click can be tied back to its SearchHit.
                    btn.setOnClickListener(new RemoteKeyClickListener(this, btn, act, sh));

                    btn.setOnLongClickListener(new RemoteKeyLongClickListener(this, btn, act, sh));

                    buttons.add(btn);
                }
            }
        }

        // The font is loaded from assets on every construction and shared by all labels drawn
        // below.
        Typeface tf = Typeface.createFromAsset(act.getAssets(), "fonts/OpenSans-Semibold.ttf");
        int textcolor = EpgManager.getInstance(act).getThemeAttrColor(R.attr.color_remote_text);
        int colorRecord = EpgManager.getInstance(act).getThemeAttrColor(R.attr.color_timeline_record);

        // Every label bitmap uses textBaseSize as its height; the other three values are text
        // sizes for the label groups below.
        int textBaseSize = EpgManager.dpToPx(48);
        int textSizeSmall = EpgManager.dpToPx(24);
        int textSizeBig = EpgManager.dpToPx(35);

        int textSizeRest = EpgManager.dpToPx(16);

        // Label widths are fractions of the screen width. In portrait, a width of 1080 gives 216
        // for the word keys and 180 for digits and other labels; landscape uses a tenth, 108, for
        // both.
        int bitmapWidthVertical = (int) ((double) EpgManager.getInstance(act).getScreenWidth() / 5.0);
        int bitmapWidthHorizontal = (int) ((double) EpgManager.getInstance(act).getScreenWidth() / 6.0);

        if (landscape) {
            bitmapWidthVertical = (int) ((double) EpgManager.getInstance(act).getScreenWidth() / 10.0);
            bitmapWidthHorizontal = (int) ((double) EpgManager.getInstance(act).getScreenWidth() / 10.0);
        }


        // Set the button labels
        final ImageButton rcMenu = (ImageButton) v.findViewById(R.id.imageButtonRCMenu);
        final ImageButton rcInfo = (ImageButton) v.findViewById(R.id.imageButtonRCInfo);
        final ImageButton rcHelp = (ImageButton) v.findViewById(R.id.imageButtonRCHelp);
        final ImageButton rcOK = (ImageButton) v.findViewById(R.id.imageButtonRCOK);
        final ImageButton rcExit = (ImageButton) v.findViewById(R.id.imageButtonRCExit);

        // Set the button texts
        rcInfo.setImageBitmap(renderLabel(act.getString(R.string.rc_info), textcolor, true, tf, bitmapWidthVertical, textSizeSmall, textBaseSize));
        rcMenu.setImageBitmap(renderLabel(act.getString(R.string.rc_menu), textcolor, true, tf, bitmapWidthVertical, textSizeSmall, textBaseSize));
        rcHelp.setImageBitmap(renderLabel(act.getString(R.string.rc_help), textcolor, true, tf, bitmapWidthVertical, textSizeSmall, textBaseSize));
        rcOK.setImageBitmap(renderLabel(act.getString(R.string.rc_ok), textcolor, true, tf, bitmapWidthVertical, textSizeSmall, textBaseSize));
        rcExit.setImageBitmap(renderLabel(act.getString(R.string.rc_exit), textcolor, true, tf, bitmapWidthVertical, textSizeSmall, textBaseSize));

        // Set the number labels
        final ImageButton btn1 = (ImageButton) v.findViewById(R.id.imageButtonRC1);
        final ImageButton btn2 = (ImageButton) v.findViewById(R.id.imageButtonRC2);
        final ImageButton btn3 = (ImageButton) v.findViewById(R.id.imageButtonRC3);
        final ImageButton btn4 = (ImageButton) v.findViewById(R.id.imageButtonRC4);
        final ImageButton btn5 = (ImageButton) v.findViewById(R.id.imageButtonRC5);
        final ImageButton btn6 = (ImageButton) v.findViewById(R.id.imageButtonRC6);
        final ImageButton btn7 = (ImageButton) v.findViewById(R.id.imageButtonRC7);
        final ImageButton btn8 = (ImageButton) v.findViewById(R.id.imageButtonRC8);
        final ImageButton btn9 = (ImageButton) v.findViewById(R.id.imageButtonRC9);
        final ImageButton btn0 = (ImageButton) v.findViewById(R.id.imageButtonRC0);

        // Digits use the larger text size and the narrower horizontal width.
        btn1.setImageBitmap(renderLabel("1", textcolor, true, tf, bitmapWidthHorizontal, textSizeBig, textBaseSize));
        btn2.setImageBitmap(renderLabel("2", textcolor, true, tf, bitmapWidthHorizontal, textSizeBig, textBaseSize));
        btn3.setImageBitmap(renderLabel("3", textcolor, true, tf, bitmapWidthHorizontal, textSizeBig, textBaseSize));
        btn4.setImageBitmap(renderLabel("4", textcolor, true, tf, bitmapWidthHorizontal, textSizeBig, textBaseSize));
        btn5.setImageBitmap(renderLabel("5", textcolor, true, tf, bitmapWidthHorizontal, textSizeBig, textBaseSize));
        btn6.setImageBitmap(renderLabel("6", textcolor, true, tf, bitmapWidthHorizontal, textSizeBig, textBaseSize));
        btn7.setImageBitmap(renderLabel("7", textcolor, true, tf, bitmapWidthHorizontal, textSizeBig, textBaseSize));
        btn8.setImageBitmap(renderLabel("8", textcolor, true, tf, bitmapWidthHorizontal, textSizeBig, textBaseSize));
        btn9.setImageBitmap(renderLabel("9", textcolor, true, tf, bitmapWidthHorizontal, textSizeBig, textBaseSize));
        btn0.setImageBitmap(renderLabel("0", textcolor, true, tf, bitmapWidthHorizontal, textSizeBig, textBaseSize));

        // Set the other text labels
        final ImageButton rcRadio = (ImageButton) v.findViewById(R.id.imageButtonRCRadio);
        final ImageButton rcTV = (ImageButton) v.findViewById(R.id.imageButtonRCTV);
        final ImageButton rcAudio = (ImageButton) v.findViewById(R.id.imageButtonRCAudio);
        final ImageButton rcVideo = (ImageButton) v.findViewById(R.id.imageButtonRCVideo);
        final ImageButton rcVideoText = (ImageButton) v.findViewById(R.id.imageButtonRCVideoText);
        final ImageButton rcRec = (ImageButton) v.findViewById(R.id.imageButtonRCRecord);

        // These texts are fixed and not taken from resources. Record alone uses the theme's record
        // colour instead of the remote text colour.
        rcVideo.setImageBitmap(renderLabel("PVR", textcolor, true, tf, bitmapWidthHorizontal, textSizeRest, textBaseSize));
        rcTV.setImageBitmap(renderLabel("TV", textcolor, true, tf, bitmapWidthHorizontal, textSizeRest, textBaseSize));
        rcAudio.setImageBitmap(renderLabel("Audio", textcolor, true, tf, bitmapWidthHorizontal, textSizeRest, textBaseSize));
        rcVideoText.setImageBitmap(renderLabel("Text", textcolor, true, tf, bitmapWidthHorizontal, textSizeRest, textBaseSize));
        rcRadio.setImageBitmap(renderLabel("Radio", textcolor, true, tf, bitmapWidthHorizontal, textSizeRest, textBaseSize));
        rcRec.setImageBitmap(renderLabel("Record", colorRecord, true, tf, bitmapWidthHorizontal, textSizeRest, textBaseSize));

        // With fit on, the height settled above is applied again to every bound button, so buttons
        // sized before buttonSize grew end up with the largest value. Width is forced to 50 here
        // in both orientations.
        if (fit) {
            for (final SearchHit sh : definitions.buttons) {
                if (sh.position != 0) {
                    ImageButton btn = (ImageButton) v.findViewById(sh.position);

                    if (btn != null) {
                        btn.getLayoutParams().height = buttonSize;
                        btn.getLayoutParams().width = 50;
                        btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            }
        }
    }

    /**
     * Draws labelText into a new bitmap of width by height pixels, in typeface tf, colour color
     * and text size size. A StaticLayout wraps the text and centres it horizontally at the given
     * width. The layout is shifted down by height/2 - size/2 - 10 and clipped to the bitmap; for
     * example, height 144 and size 72 give a shift of 26. Returns null when the bitmap cannot be
     * allocated.
     */
    public final Bitmap renderLabel(String labelText, int color, boolean bold, Typeface tf, int width, int size, int height) {
        Paint paint = new Paint();

        Bitmap myBitmap;

        try {
            myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            paint.setTextSize(size);

            Canvas myCanvas = new Canvas(myBitmap);
            TextPaint textPaint = new TextPaint(paint);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(tf);
            textPaint.setColor(color);
            paint.setTypeface(tf);

            // A line spacing multiplier of 0.8 pulls wrapped lines closer together. Passing width
            // makes long labels wrap rather than run past the bitmap.
            StaticLayout myStaticLayout = new StaticLayout(labelText, textPaint, width, Layout.Alignment.ALIGN_CENTER, 0.8f, 1.0f, false);

            myCanvas.save();
            myCanvas.translate(0, height / 2 - size / 2 - 10);
            myCanvas.clipRect(new Rect(0, 0, width, height));
            myStaticLayout.draw(myCanvas);
            myCanvas.restore();

            myCanvas.drawBitmap(myBitmap, 0, 0, paint);
        } catch (OutOfMemoryError er) {
            myBitmap = null;
        }

        return myBitmap;
    }

    @Override
    public int getCount() {
        return definitions.buttons.size() - 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the bound ImageButton itself; position indexes buttons, not definitions.
        return buttons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The recycled view argument is ignored and the same button instance is returned each
        // time, so this adapter never inflates views.
        return buttons.get(position);
    }

    public void refresh() {
    }
}
