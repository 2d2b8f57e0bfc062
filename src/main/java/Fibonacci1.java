/**
 *  <P>
 * <code>Fibonacci1</code> repeatedly calculates the Fibonacci number
 * at position <code>iterations</code>.
 * <P>
 *
 */

// computeFib() evaluates recursiveFib(iterations) <iterations> times,
// iterations being set via parameter

public class Fibonacci1 implements StressingObject {

 /**
  * Used both as the Fibonacci position and as the number of repeats, so the cost grows much faster
  * than linearly with it.
  */
 int iterations = 0;
 public int result = 0;


    public  Fibonacci1( int iterations)
    {  this.iterations = iterations; }

    public  Fibonacci1()
    {  iterations = 1; }

   /**
    * int result overflows for n above 46. The field is overwritten at every level of recursion, so
    * after the call it holds the top-level value.
    */
   private int recursiveFib( int n) {
           if (n <= 2) result = 1;
            else  result = recursiveFib(n-1) + recursiveFib(n-2);
           return result;
       }


   public int computeFib() {
           // Repeats iterations minus one times, and the return adds one more; iterations 10 gives
           // ten evaluations of fib(10) = 55. Zero or a negative value still evaluates once and
           // returns 1.
           for (int j=1; j<iterations; j++)
            recursiveFib(iterations);
           return recursiveFib(iterations);
       }



    // Implement interface
    public void stress() {
        computeFib();
    }

    /**
     * Replaces the constructor value, so the last setting decides both position and repeat count.
     */
    public void setStressClassIterations( int iterations) {
       this.iterations = iterations;
    }
}
