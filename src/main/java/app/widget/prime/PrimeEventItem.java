package app.widget.prime;

/**
 * Widget item
 */
public class PrimeEventItem
{
	
	public String title;
	public String description; 
	public String serviceRef; 
	/**
	 * Preformatted time range and duration, prefixed with the service name when picons are off.
	 */
	public String eventDate;
	public String serviceName;
	/**
	 * Start time in the plain database format, sent with serviceRef in the click extras.
	 */
	public String startTime;
	
	/**
	 * Constructor
	 * @param id
	 * @param title
	 * @param description
	 * @param serviceRef
	 * @param eventDate
	 * @param serviceName
	 * @param startTime
	 */
	public PrimeEventItem(int id, String title, String description, String serviceRef, String eventDate, String serviceName, String startTime)
	{
		this.title = title;
		this.description = description;
		this.serviceRef = serviceRef;
		this.eventDate = eventDate;
		this.serviceName = serviceName;
		this.startTime = startTime;
	}
	
}
