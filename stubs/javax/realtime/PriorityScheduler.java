// Stand-in for the real-time VM's javax.realtime.PriorityScheduler: only the members that the programs call.
package javax.realtime;

/**
 * The default scheduler. Its real-time priorities lie above the java.lang.Thread range 1..10.
 */
public class PriorityScheduler extends Scheduler {

   /**
    * These values are fixed here. A real-time VM reports its own range, starting at 11 or above.
    */
   public int getMinPriority() { return 11; }

   public int getNormPriority() { return 20; }

   public int getMaxPriority() { return 38; }
}
