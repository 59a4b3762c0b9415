import edu.columbia.cpl.Recurrence;

import java.util.Calendar;

/**
 * Plain holder for one recurrence test case; every field is public and set once by the
 * constructor.
 */
class RecurHolder
{
	public Recurrence recurrence;		//	the rule
	public Calendar start;			//	first event to allow to be given out
	public int runCount;				//	number of tests to run
	public String name;				//	name of test
	/**
	 * Tests that give none get period Calendar.DAY_OF_MONTH, step 1 and end 1500000000000L.
	 */
	public int period;
	public int step;
	public long end;
	
	public RecurHolder( Recurrence recurrence,
						Calendar start,
						int runCount,
						String name,
						int period,
						int step,
						long end)
	{
		this.recurrence = recurrence;
		this.start = start;
		this.runCount = runCount;
		this.name = name;
		this.period = period;
		this.step = step;
		this.end = end;
	}
};
