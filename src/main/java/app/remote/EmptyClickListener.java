/*
 * Click handler that ignores every click; bindEvent gives it to rows without a program.
 */
package app.remote;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Do nothing
	}
}
