/*
 * Asks the user for a new position of a bouquet or a service and passes the entered text to
 * PositionOkListener, which queues the move. Callers set bouquet, position and bouquetMode through
 * the setters and set offset and service directly. The listener reads all of these through the
 * static getters.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.util.Strings;
import app.model2.Service2;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

public class PositionDialog extends BaseDialogFragment {
    public ServiceGroup bouquet;
    public int position;
    public int offset;
    public Service2 service;
    public boolean bouquetMode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = Strings.inflate(PositionDialog.this, R.layout.fragment_dialog_position, null);
        EditText input = (EditText) v.findViewById(R.id.editTextPosition);

        AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(PositionDialog.this))
                .setTitle(R.string.svc_change_pos)
                .setView(v)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new PositionOkListener(PositionDialog.this, input))
                .setNegativeButton(R.string.cancel, new CancelListener(PositionDialog.this))
                .create();

        // For a radio bouquet the shown number is position minus offset, so position 12 with
        // offset 10 shows 2; otherwise position is shown as is. bouquet must be set first, or this
        // line throws NullPointerException.
        if (bouquet.radio) {
            input.setText("" + (position - offset));
        } else {
            input.setText("" + position);
        }

        return dialog;
    }

    public void setBouquetMode(boolean b) {
        bouquetMode = b;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public void setBouquet(ServiceGroup bouquet) {
        this.bouquet = bouquet;
    }

    public static boolean getBouquetMode(PositionDialog dialog) {
        return dialog.bouquetMode;
    }

    public static ServiceGroup getBouquet(PositionDialog dialog) {
        return dialog.bouquet;
    }

    public static int getOffset(PositionDialog dialog) {
        return dialog.offset;
    }

    public static Service2 getService(PositionDialog dialog) {
        return dialog.service;
    }
}
