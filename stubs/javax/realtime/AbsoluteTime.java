// Stand-in for the real-time VM's javax.realtime.AbsoluteTime: only the members that the programs call.
package javax.realtime;

/**
 * An instant of the real-time clock, as milliseconds and the nanoseconds below one millisecond.
 */
public class AbsoluteTime {

   long millis = 0;
   int  nanos  = 0;

   public long getMilliseconds() { return millis; }

   public int getNanoseconds() { return nanos; }
}
