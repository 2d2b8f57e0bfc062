// Stand-in for the real-time VM's javax.realtime.RealtimeThread: only the members that the programs call.
package javax.realtime;

import java.util.concurrent.locks.LockSupport;

/**
 * A java.lang.Thread with scheduling and release parameters. With PeriodicParameters, release k
 * is at the thread's start plus k periods.
 */
public class RealtimeThread extends Thread {

   SchedulingParameters scheduling;
   ReleaseParameters    release;
   long first_release_ns = 0;
   long release_index    = 0;

   public RealtimeThread(SchedulingParameters scheduling) { this(scheduling, null); }

   /**
    * The scheduling parameters are kept but never applied in this stub. On a real-time VM they set
    * the thread's real-time priority.
    */
   public RealtimeThread(SchedulingParameters scheduling, ReleaseParameters release) {
      this.scheduling = scheduling;
      this.release    = release;
   }

   public void start() {
      first_release_ns = System.nanoTime();
      super.start();
   }

   public static RealtimeThread currentRealtimeThread() { return (RealtimeThread) Thread.currentThread(); }

   /**
    * Before the current release's deadline, waits for the next release and returns true. After
    * it, moves on one release and returns false at once, so each missed period gives one false.
    */
   public boolean waitForNextPeriod() {
      PeriodicParameters periodic = (PeriodicParameters) release;
      long deadline_ns = first_release_ns + release_index * periodic.period.toNanos() + periodic.deadline.toNanos();
      release_index++;
      if (System.nanoTime() > deadline_ns) return false;
      long next_release_ns = first_release_ns + release_index * periodic.period.toNanos();
      for (long left = next_release_ns - System.nanoTime(); left > 0; left = next_release_ns - System.nanoTime())
         LockSupport.parkNanos(left);
      return true;
   }

   public static void sleep(RelativeTime time) throws InterruptedException {
      Thread.sleep(time.millis, time.nanos);
   }
}
