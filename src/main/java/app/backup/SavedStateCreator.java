/*
 * Parcel creator that rebuilds CustomTitlePageIndicator.SavedState objects with a null class
 * loader and makes arrays of that type.
 */
package app.backup;

import android.os.Parcel;
import android.os.Parcelable;

import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

public final class SavedStateCreator implements Parcelable.Creator
{

	@Override
	public Object createFromParcel(Parcel in)
	{
		return new CustomTitlePageIndicator.SavedState(in, null);
	}

	@Override
	public Object[] newArray(int size)
	{
		return new CustomTitlePageIndicator.SavedState[size];
	}
}
