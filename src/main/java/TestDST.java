/*
 * Prints a fixed instant and the instant one second earlier, each as a full New York date-time and
 * as epoch milliseconds, so the text and the raw gap can be compared.
 */
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TestDST {
    public static void main(String[] argv) {
        DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.FULL, DateFormat.FULL);
        df.setTimeZone(TimeZone.getTimeZone("America/New_York"));

        Calendar now = new GregorianCalendar(
                TimeZone.getTimeZone("America/New_York"));
        now.setTime(new Date(877843800000L));

        System.out.println(df.format(now.getTime()));
        System.out.println(now.getTime().getTime());

        // Adding to SECOND shifts the instant by exactly 1000 ms, whatever the formatted
        // wall-clock text shows.
        now.add(Calendar.SECOND, -1);

        System.out.println(df.format(now.getTime()));
        System.out.println(now.getTime().getTime());
    }
}
