/*
 * Long-click handler that declines every long click by returning false.
 */
package app.remote;

import android.view.View;

public final class BlankLongClickListener implements View.OnLongClickListener {
	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}
