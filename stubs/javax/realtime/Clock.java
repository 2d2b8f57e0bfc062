// Stand-in for the real-time VM's javax.realtime.Clock: only the members that the programs call.
package javax.realtime;

/**
 * The real-time clock, read from the VM's monotonic nanosecond clock.
 */
public class Clock {

   static final Clock realtime_clock = new Clock();

   public static Clock getRealtimeClock() { return realtime_clock; }

   public AbsoluteTime getTime() { return getTime(new AbsoluteTime()); }

   // Fills dest with the current instant and returns it, so a caller can reuse one object.
   public AbsoluteTime getTime(AbsoluteTime dest) {
      long now = System.nanoTime();
      dest.millis = Math.floorDiv(now, 1000000L);
      dest.nanos  = (int) Math.floorMod(now, 1000000L);
      return dest;
   }
}
