/*
 * Wizard page that inflates wizard_tv_00_welcome itself in onCreateView and sets its title to the
 * androidtv_setup string. It registers with EpgManager in onCreate, but propertyChange and
 * onViewCreated are empty, so it takes no action on events or after its view is created.
 */
package app.wizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.enigma.web.EpgManager;
import app.wizard.core.WizardFragment;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TvWelcomeFragment extends WizardFragment implements PropertyChangeListener {

	public static TvWelcomeFragment newInstance(String key) {
		Bundle args = new Bundle();
		args.putString("key", key);
		
		TvWelcomeFragment instance = new TvWelcomeFragment();
		instance.setArguments(args);
		
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registration happens once per fragment creation, before any view exists.
		EpgManager.getInstance((Context) getWizard()).addListener(this);
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.wizard_tv_00_welcome, container, false);
        final TextView authTitleView = (TextView) view.findViewById(android.R.id.title);
        // The layout must hold a TextView with the id android.R.id.title; otherwise findViewById
        // returns null and setText throws.
        authTitleView.setText(getAppResources().getString(R.string.androidtv_setup));
        return view;
    }
	
	@Override
	public int getLayoutId() {
		return R.layout.wizard_tv_00_welcome;
	}
	
	@Override
	public void onViewCreated(final View v, Bundle savedInstanceState) {
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}

}
