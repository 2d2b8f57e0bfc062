// Stand-in for the real-time VM's javax.realtime.Scheduler: only the members that the programs call.
package javax.realtime;

public abstract class Scheduler {

   static final Scheduler default_scheduler = new PriorityScheduler();

   public static Scheduler getDefaultScheduler() { return default_scheduler; }
}
