/**
 *  <P>
 * <code>Fibonacci2</code> repeatedly calculates the Fibonacci number
 * at position <code>iterations</code>.
 * <P>
 *
 */

// computeFib() evaluates recursiveFib(iterations) <iterations> times,
// iterations being set via parameter

public class Fibonacci2 {

 /**
  * Used both as the Fibonacci position and as the repeat count, as in Fibonacci1.
  */
 int iterations = 0;
 public int result = 0;


    public  Fibonacci2( int iterations)
    {  this.iterations = iterations; }

   private int recursiveFib( int n) {
           if (n <= 2) result = 1;
            else  result = recursiveFib(n-1) + recursiveFib(n-2);
           return result;
       }


   public int computeFib() {
           // iterations minus one repeats plus one in the return; zero or a negative value still
           // gives one evaluation returning 1.
           for (int j=1; j<iterations; j++)
            recursiveFib(iterations);
           return recursiveFib(iterations);
       }

}
