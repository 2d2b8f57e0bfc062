// Stand-in for the real-time VM's javax.realtime.SchedulingParameters.
package javax.realtime;

public abstract class SchedulingParameters {
}
