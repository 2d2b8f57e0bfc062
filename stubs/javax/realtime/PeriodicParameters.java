// Stand-in for the real-time VM's javax.realtime.PeriodicParameters: only the members that the programs call.
package javax.realtime;

/**
 * Periodic releases. The first release is when the thread starts; start, cost and the two
 * handlers are not used here, the programs pass null for them. A null deadline is the period.
 */
public class PeriodicParameters extends ReleaseParameters {

   RelativeTime period;
   RelativeTime deadline;

   public PeriodicParameters(AbsoluteTime start, RelativeTime period, RelativeTime cost,
                             RelativeTime deadline, Runnable overrun_handler, Runnable miss_handler) {
      this.period   = period;
      this.deadline = (deadline == null) ? period : deadline;
   }
}
