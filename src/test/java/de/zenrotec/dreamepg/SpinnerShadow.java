/*
 * Shadows AbsSpinner.setSelection so that tests can drive spinners whose listeners change their
 * own selection. The real framework method runs first, and the item-selected listener is then
 * called by hand, only when the position moved.
 */
package de.zenrotec.dreamepg;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's spinner shadow calls the selection listener on every setSelection, even when the
 * selection stays; Android calls it only when the selection changes, after layout. Listeners that
 * reset their spinner to its header would otherwise recurse without end.
 */
@Implements(AbsSpinner.class)
public class SpinnerShadow extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        // Read before the real call, since afterwards the spinner already reports the new
        // position. Example: at 2, setSelection(2) gives false and no callback, while
        // setSelection(3) gives true.
        boolean changed = position != spinner.getSelectedItemPosition();
        // @Direct runs AbsSpinner's own setSelection and skips this shadow, so the method does not
        // call itself.
        reflector(SpinnerReflector.class, spinner).setSelection(position);
        // The callback passes a null view, and it needs both a listener and an adapter, which
        // supplies the item id.
        if (changed && spinner.getOnItemSelectedListener() != null && spinner.getAdapter() != null) {
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, spinner.getAdapter().getItemId(position));
        }
    }

    /**
     * Reflector type that reaches the framework's setSelection(int) on the shadowed spinner.
     */
    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
