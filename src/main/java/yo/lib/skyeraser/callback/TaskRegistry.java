/*
 * Keeps one process-wide map from task tags to their states, created lazily by a synchronized
 * getInstance. Callers mark tags finished and later ask which tags are finished or whether a tag
 * is running.
 */
package yo.lib.skyeraser.callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton storing the states of tasks by their tags.
 *
 */
public class TaskRegistry {
	
	public static enum TaskState {
		DEFAULT, RUNNING, FINISHED
	};
	
	public boolean active = false;
	private HashMap<String, TaskState> states = new HashMap<String, TaskState>();
	private static TaskRegistry instance;
	
	private TaskRegistry()
	{
		
	}
	
	public static synchronized TaskRegistry getInstance()
	{
		if(instance == null)
		{
			instance = new TaskRegistry();
		}
		return instance;
	}
	
	public boolean isRunning(String k)
	{
		// Unknown tags count as not running.
		if(states.containsKey(k))
		{
			return states.get(k) == TaskState.RUNNING;
		}
		return false;
	}
	
	public void markFinished(String k)
	{
		states.put(k, TaskState.FINISHED);
	}
	
	public List<String> getFinishedKeys()
	{
		List<String> keys = new ArrayList<String>();
		// Keys come back in HashMap iteration order, which is unspecified.
		for(String k : states.keySet())
		{
			if(states.get(k) == TaskState.FINISHED)
			{
				keys.add(k);
			}
		}
		return keys;
	}

}
