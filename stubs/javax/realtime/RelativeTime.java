// Stand-in for the real-time VM's javax.realtime.RelativeTime: only the members that the programs call.
package javax.realtime;

/**
 * A duration, as milliseconds and the nanoseconds below one millisecond.
 */
public class RelativeTime {

   long millis = 0;
   int  nanos  = 0;

   // Nanoseconds of a millisecond or more are carried into the milliseconds.
   public RelativeTime(long millis, int nanos) {
      this.millis = millis + Math.floorDiv(nanos, 1000000);
      this.nanos  = Math.floorMod(nanos, 1000000);
   }

   public RelativeTime add(RelativeTime time) {
      return new RelativeTime(millis + time.millis, nanos + time.nanos);
   }

   long toNanos() { return millis * 1000000L + nanos; }

   public String toString() { return "(" + millis + " ms, " + nanos + " ns)"; }
}
