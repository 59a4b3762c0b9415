/*
 * Walks each case from RecurTests by stepping a calendar forward, printing each time that its
 * recurrence accepts, in New York time.
 */
import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TestRecur {
    public static void main(String[] argv) {
        RecurHolder[] tests = RecurTests.getTests();

        for (int i = 0; i < tests.length; i++)
            exploreRecur(tests[i]);
    }

    public static void exploreRecur(RecurHolder r) {
        DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.FULL, DateFormat.FULL);
        df.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // A clone, so stepping leaves r.start unchanged.
        Calendar now = (Calendar) r.start.clone();
        int i = 0;

        System.out.println(r.name);

        // Stops after runCount matches or once the instant reaches r.end, which is compared in
        // epoch milliseconds and is exclusive.
        while (i < r.runCount && now.getTime().getTime() < r.end) {
            try {
                if (r.recurrence.isInRecurrence(now)) {
                    System.out.println(df.format(now.getTime()));
                    ++i;
                }
            } catch (Exception e) {
                System.err.println("Caught exception for "
                        + df.format(now.getTime()));
                e.printStackTrace();
            }
            // The step sits outside the try, so a time that throws is skipped, not retried.
            now.add(r.period, r.step);
        }

        // The ellipsis means the match limit, not the end time, stopped the walk.
        if (i >= r.runCount)
            System.out.println("...");

        System.out.println();
    }
}
