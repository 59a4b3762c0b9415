/*
 * Prints, in GMT full date format, the candidate start times a Recurrence reports around three
 * fixed "now" instants, for every pairing of eight type codes with four start instants, 96 blocks
 * in all. Each block shows the start, the code, now, and the backward and forward results,
 * printing "null" when none is returned.
 */
import edu.columbia.cpl.Duration;
import edu.columbia.cpl.Recurrence;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TestCandInstant
{
	public static void main(String[] argv)
	{	
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		long[] starts = new long[]	{ 105376260000L,	//	May 4, 1973 (GMT)
								  825614108000L,	//	February 29, 1996 (GMT)
								 917647014000L,	//	January 29, 1999 (GMT)
								 946684799000L };	//	December 31, 1999, 23:59:59 (GMT)
		
		long[] nows = new long[]	{ 970609319000L,	//	October 3, 2000 (GMT)
								  986184000000L,	//	April 2, 2001 (GMT)
								 1041825609000L };	//	January 6, 2003 (GMT)
	
		// The codes are passed straight into the Recurrence constructor, with 7 placed first.
		int[] types = new int[] { 7, 0, 1, 2, 3, 4, 5, 6 };

		for(int j = 0; j < types.length; j++)
		{
			for(int i = 0; i < starts.length; i++)
			{
				for(int k = 0; k < nows.length; k++)
				{
					// New GMT calendars are made on each pass, so no combination reuses another's
					// objects.
					Calendar start = Calendar.getInstance();
					start.setTimeZone(TimeZone.getTimeZone("GMT"));
					start.setTime(new Date(starts[i]));
				
					Calendar now = Calendar.getInstance();
					now.setTimeZone(TimeZone.getTimeZone("GMT"));
					now.setTime(new Date(nows[k]));
			
					Recurrence rule = new Recurrence(start,new Duration(),types[j]);
					// The first flag picks the direction, false for the back candidate and true
					// for the forward one, and the second flag is false in both calls.
					Calendar back = rule.getCandidateStartTime(now,false,false);
					Calendar forward = rule.getCandidateStartTime(now,true,false);
		
					System.out.println("Start:      " + df.format(start.getTime()));
					System.out.println("Interval:   " + types[j]);
					System.out.println("Now:        " + df.format(now.getTime()));
					System.out.println("Cand(back): " + (back != null ? df.format(back.getTime()) : "null"));
					System.out.println("Cand(forw): " + (forward != null ? df.format(forward.getTime()) : "null"));
					System.out.println();
				}
				System.out.println();
			}
			System.out.println();
		}
	}
}
