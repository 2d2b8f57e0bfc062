// Stand-in for the real-time VM's javax.realtime.PriorityParameters: only the members that the programs call.
package javax.realtime;

public class PriorityParameters extends SchedulingParameters {

   int priority;

   public PriorityParameters(int priority) { this.priority = priority; }
}
