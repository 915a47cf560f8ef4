// Stand-in for material-intro's IntroActivity (not served by any registry here): pages through the
// slides added with addSlide, with a back button, a call-to-action button (a TextSwitcher of two
// Buttons) and a next/finish button below the pager, and asks the NavigationPolicy before each step.
// Its views get the ids mi_pager, mi_button_back, mi_button_cta and mi_button_next when the app
// declares them.
package com.heinrichreimersoftware.materialintro.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import com.heinrichreimersoftware.materialintro.slide.Slide;
import com.heinrichreimersoftware.materialintro.view.FadeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    public static final int BUTTON_NEXT_FUNCTION_NEXT = 1;
    public static final int BUTTON_NEXT_FUNCTION_NEXT_FINISH = 2;
    public static final int BUTTON_BACK_FUNCTION_BACK = 1;
    public static final int BUTTON_BACK_FUNCTION_SKIP = 2;

    protected SlideAdapter adapter;
    protected FadeableViewPager pager;
    private LinearLayout root;
    private ImageButton buttonBack, buttonNext;
    private TextSwitcher buttonCta;
    private boolean fullscreen, buttonBackVisible = true, buttonNextVisible = true;
    private int buttonNextFunction = BUTTON_NEXT_FUNCTION_NEXT_FINISH, buttonBackFunction = BUTTON_BACK_FUNCTION_SKIP;
    private View.OnClickListener buttonBackListener, buttonCtaListener;
    private NavigationPolicy navigationPolicy;
    private final List<OnNavigationBlockedListener> navigationBlockedListeners = new ArrayList<>();

    /** Call before super.onCreate. */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullscreen)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The library inflates its own layout, including a page indicator; this stub builds the
        // pager and a bar of three buttons in code and shows no indicator.
        float dp = getResources().getDisplayMetrics().density;
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        adapter = new SlideAdapter(getSupportFragmentManager());
        pager = new FadeableViewPager(this);
        pager.setId(idOf("mi_pager"));
        pager.setAdapter(adapter);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        int size = (int) (56 * dp);
        buttonBack = new ImageButton(this);
        buttonBack.setId(idOf("mi_button_back"));
        buttonBack.setImageResource(android.R.drawable.ic_media_previous);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonBackListener != null)
                    buttonBackListener.onClick(v);
                else if (buttonBackFunction == BUTTON_BACK_FUNCTION_SKIP)
                    goToSlide(adapter.getCount() - 1);
                else
                    previousSlide();
            }
        });
        bar.addView(buttonBack, new LinearLayout.LayoutParams(size, size));
        buttonCta = new TextSwitcher(this);
        buttonCta.setId(idOf("mi_button_cta"));
        for (int i = 0; i < 2; i++) {
            Button b = new Button(this);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonCtaListener != null)
                        buttonCtaListener.onClick(v);
                    else
                        nextSlide();
                }
            });
            buttonCta.addView(b, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
        bar.addView(buttonCta, new LinearLayout.LayoutParams(0, size, 1f));
        buttonNext = new ImageButton(this);
        buttonNext.setId(idOf("mi_button_next"));
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSlide();
            }
        });
        bar.addView(buttonNext, new LinearLayout.LayoutParams(size, size));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateViews();
                lockSwipeIfNeeded();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateViews();
        lockSwipeIfNeeded();
    }

    private int idOf(String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id != 0 ? id : ViewCompat.generateViewId();
    }

    public boolean addSlide(Slide slide) {
        adapter.data.add(slide);
        adapter.notifyDataSetChanged();
        updateViews();
        return true;
    }

    public Slide getSlide(int position) {
        return adapter.data.get(position);
    }

    public List<Slide> getSlides() {
        return adapter.data;
    }

    public int getCount() {
        return adapter.getCount();
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void setNavigationPolicy(NavigationPolicy policy) {
        navigationPolicy = policy;
    }

    public void addOnNavigationBlockedListener(OnNavigationBlockedListener listener) {
        navigationBlockedListeners.add(listener);
    }

    public void clearOnNavigationBlockedListeners() {
        navigationBlockedListeners.clear();
    }

    public boolean canGoForward(int position) {
        return navigationPolicy == null || navigationPolicy.canGoForward(position);
    }

    public boolean canGoBackward(int position) {
        return navigationPolicy == null || navigationPolicy.canGoBackward(position);
    }

    private void blocked(int position, int direction) {
        for (OnNavigationBlockedListener l : navigationBlockedListeners)
            l.onNavigationBlocked(position, direction);
    }

    public void goToSlide(int position) {
        int current = pager.getCurrentItem();
        for (int p = current; p < position; p++)
            if (!canGoForward(p)) {
                blocked(p, OnNavigationBlockedListener.DIRECTION_FORWARD);
                position = p;
            }
        for (int p = current; p > position; p--)
            if (!canGoBackward(p)) {
                blocked(p, OnNavigationBlockedListener.DIRECTION_BACKWARD);
                position = p;
            }
        pager.setCurrentItem(position, true);
    }

    /** Next slide; on the last one the finish function ends the intro. */
    public void nextSlide() {
        int position = pager.getCurrentItem();
        if (position < adapter.getCount() - 1)
            goToSlide(position + 1);
        else if (buttonNextFunction == BUTTON_NEXT_FUNCTION_NEXT_FINISH && canGoForward(position))
            finishIfNeeded();
    }

    public void previousSlide() {
        int position = pager.getCurrentItem();
        if (position > 0)
            goToSlide(position - 1);
    }

    /** Ends the intro with RESULT_OK once the last slide is passed. */
    public void finishIfNeeded() {
        setResult(RESULT_OK);
        finish();
    }

    /** Turns off the swipe directions that the NavigationPolicy forbids at the current slide. */
    public void lockSwipeIfNeeded() {
        int position = pager.getCurrentItem();
        pager.setSwipeLeftEnabled(position < adapter.getCount() - 1 && canGoForward(position));
        pager.setSwipeRightEnabled(position > 0 && canGoBackward(position));
    }

    public void setButtonBackVisible(boolean visible) {
        buttonBackVisible = visible;
        updateViews();
    }

    public void setButtonNextVisible(boolean visible) {
        buttonNextVisible = visible;
        updateViews();
    }

    public void setButtonNextFunction(int function) {
        buttonNextFunction = function;
        updateViews();
    }

    public void setButtonBackFunction(int function) {
        buttonBackFunction = function;
        updateViews();
    }

    public void setButtonCtaLabel(int labelRes) {
        buttonCta.setText(labelRes != 0 ? getText(labelRes) : "");
    }

    public void setButtonCtaClickListener(View.OnClickListener listener) {
        buttonCtaListener = listener;
    }

    public void setButtonBackOnClickListener(View.OnClickListener listener) {
        buttonBackListener = listener;
    }

    private void updateViews() {
        if (pager == null)
            return;
        int position = pager.getCurrentItem();
        boolean last = position >= adapter.getCount() - 1;
        buttonBack.setVisibility(buttonBackVisible && (position > 0 || buttonBackFunction == BUTTON_BACK_FUNCTION_SKIP) ? View.VISIBLE : View.INVISIBLE);
        // The library uses its own skip, previous, next and finish icons; this stub shows platform
        // drawables instead.
        buttonBack.setImageResource(buttonBackFunction == BUTTON_BACK_FUNCTION_SKIP && position == 0
                ? android.R.drawable.ic_media_ff : android.R.drawable.ic_media_previous);
        buttonNext.setVisibility(buttonNextVisible && (!last || buttonNextFunction == BUTTON_NEXT_FUNCTION_NEXT_FINISH) ? View.VISIBLE : View.INVISIBLE);
        buttonNext.setImageResource(last ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_media_next);
        if (position < adapter.getCount()) {
            Slide slide = adapter.data.get(position);
            // Here the background and status bar colours change in one step when a page is
            // selected, while the library blends neighbouring slides' colours as the pager
            // scrolls.
            root.setBackgroundColor(slide.getBackground() != 0 ? ContextCompat.getColor(this, slide.getBackground()) : Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= 21 && slide.getBackgroundDark() != 0)
                getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.getBackgroundDark()));
        }
    }
}
