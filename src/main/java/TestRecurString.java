/*
 * Same stepping walk as TestRecur, run over the cases from RecurStringTests; each match is printed
 * as a full New York date-time.
 */
import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TestRecurString {
    public static void main(String[] argv) {
        RecurHolder[] tests = RecurStringTests.getTests();

        for (int i = 0; i < tests.length; i++)
            exploreRecur(tests[i]);
    }

    public static void exploreRecur(RecurHolder r) {
        DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.FULL, DateFormat.FULL);
        df.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // Stepping a clone keeps the case's start calendar intact for later use.
        Calendar now = (Calendar) r.start.clone();
        int i = 0;

        System.out.println(r.name);

        // Both limits matter: runCount caps the matches printed, and r.end (exclusive, in epoch
        // milliseconds) caps the span walked when matches are rare.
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
            // Advancing after the try keeps the walk moving past times that throw.
            now.add(r.period, r.step);
        }

        // The ellipsis is printed only when the match cap was hit.
        if (i >= r.runCount)
            System.out.println("...");

        System.out.println();
    }
}
