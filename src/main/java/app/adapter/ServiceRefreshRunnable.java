/*
 * Starts a fresh ServiceLoadTask for a spinner adapter, reusing its context and source fragment,
 * with allServices false.
 */
package app.adapter;

public class ServiceRefreshRunnable implements Runnable
{
	public final ServiceSpinnerAdapter serviceSpinnerAdapter;

	public ServiceRefreshRunnable(ServiceSpinnerAdapter serviceSpinnerAdapter)
	{
		this.serviceSpinnerAdapter = serviceSpinnerAdapter;
	}

	@Override
	public void run()
	{
		new ServiceSpinnerAdapter.ServiceLoadTask(serviceSpinnerAdapter, serviceSpinnerAdapter.getContext(), ServiceSpinnerAdapter.getSource(serviceSpinnerAdapter), false, null).execute();
	}
}
