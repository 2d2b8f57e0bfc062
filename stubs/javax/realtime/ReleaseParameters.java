// Stand-in for the real-time VM's javax.realtime.ReleaseParameters.
package javax.realtime;

public abstract class ReleaseParameters {
}
