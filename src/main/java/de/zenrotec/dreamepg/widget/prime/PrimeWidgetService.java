/*
 * Serves a widget's stack-view collection through a PrimeEventsFactory built from the application
 * context and the binding intent.
 */
package de.zenrotec.dreamepg.widget.prime;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.prime.PrimeEventsFactory;

public class PrimeWidgetService extends RemoteViewsService {

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return (new PrimeEventsFactory(this.getApplicationContext(), intent));
  }
}
