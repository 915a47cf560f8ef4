/*
 * A BaseTask that carries one final text string, returned by getText.
 */
package app.tasks;

public class TextTask extends BaseTask
{

	public final String text;

	public TextTask(String name, TaskPriority priority, String text)
	{
		super(name, priority);
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

}
