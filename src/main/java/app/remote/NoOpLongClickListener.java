/*
 * Long-click handler that returns false, so the long click is not consumed.
 */
package app.remote;

import android.view.View;

public final class NoOpLongClickListener implements View.OnLongClickListener {
	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}
