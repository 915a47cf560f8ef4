/*
 * Spinner adapter whose entries are the labels of a RemoteButtons set built from the context.
 * findService maps a string back to the matching SearchHit.
 */
package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.model2.SearchHit;
import app.remote.RemoteButtons;

public class BouquetSpinnerAdapter2 extends ArrayAdapter<String>
{
    public RemoteButtons bouquetRepository;

    public BouquetSpinnerAdapter2(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.bouquetRepository = new RemoteButtons(context);
        addAll(bouquetRepository.getLabels());
    }

    public SearchHit findService(String name)
    {
        // Linear scan that returns the first hit whose link equals name, or null when none
        // matches.
        for (SearchHit service : bouquetRepository.buttons)
            if (service.link.equals(name))
                return service;

        return null;
    }
}
