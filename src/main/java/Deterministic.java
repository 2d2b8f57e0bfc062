import javax.realtime.AbsoluteTime;
import javax.realtime.Clock;
import javax.realtime.PeriodicParameters;
import javax.realtime.PriorityParameters;
import javax.realtime.PriorityScheduler;
import javax.realtime.RealtimeThread;
import javax.realtime.RelativeTime;
import javax.realtime.ReleaseParameters;
import javax.realtime.Scheduler;
import javax.realtime.SchedulingParameters;

/**
 * <P>
 * <code>Deterministic.java</code> creates a set of  <code>javax.RealtimeThreads</code>
 *  which invoke the <code>computeFib()</code> method defined in  the <code>Fibonacci</code>
 * classes to perform as many Fibonacci calculations as specified by the command line parameters.
 * <P>
 * For each thread, the number of iterations per active loop, the number of inner-iterations
 * per <code>computeFibs()</code> call, the number of iterations passed to the Fibonacci
 * classes, and the pause time between calls can be set.
 * <p>
 * The period of the benchmark javax.RealtimeThread is automatically calculated as the
 * measured mean computation time plus the pause time (its deadline is not considered).
 * <p>
 * It is needed at least one javax.RealtimeThread for doing the benchmark work.
 * <p>
 * Optionally, one lower priority RealTime thread and one java.lang.Thread can stress
 * the system.
 * <p>
 * The results are computed in microsecond values with a precission of nanoseconds. The
 * number of deadlines missed by the benchmark thread is counted for every loop.
 * <p>
 * After the threads have finished, in <code>outputResults</code>, the collected results are
 * transmitted to the <code>Measurements</code> class which calculates and displays the results.
 *
 * @see     java.lang.Thread
 * @see     javax.realtime.RealtimeThread
 * @see     Fibonacci1
 * @see     Fibonacci2
 */

public class Deterministic implements Runnable {

   /**
    * Number of computeFibs() calls timed to get the mean loop cost; the total is divided by it in
    * CheckMeanCalculationForFibonacciLoops.run().
    */
   final static int NB_CHECK_OUTER_ITERATIONS							= 1000;

                    /**
                     * These fields configure only the java.lang.Thread stress run() in this
                     * object; main assigns them just before that thread starts.
                     */
                    int nb_outer_iterations = 0, nb_inner_iterations = 0, nb_stress_class_iterations = 0, pause_time = 0;
                    boolean  verbosity  	= false;
                    int thread_priority;

   /**
    * Timestamps in nanoseconds, one slot per bench outer loop, indexed by loop number; they are
    * filled only by the recording RealTimeFibonacciLoops.
    */
   long[] wallclock_times_begin_loops,
          wallclock_times_end_loops;

   /**
    * Per outer loop, how many times waitForNextPeriod() reported a missed deadline before the next
    * release.
    */
   int[]  missed_deadlines;

   Measurements measurements;


static {

   // Running the Fibonacci code here makes class loading and first-call costs happen before any
   // timing starts, so they do not show up in the measured loops.
   System.out.println("\n--------------- Running Deterministic Program ---------------");
   System.out.println("\nNote:\n     All time measurements are expressed in microsecond units.");

   // Force class initialization of the Fibonacci classes

   Fibonacci1 fib1 = new Fibonacci1(10);
   Fibonacci2 fib2 = new Fibonacci2(10);

   fib1.computeFib();
   fib2.computeFib();

   System.out.println("\nStatic initialization finished:");
   System.out.println("  ===> Stressing Fibonacci classes initialized and loaded");

}

private void outputResults () {

   measurements.computeAndPrintStatResults (wallclock_times_begin_loops,
                                            wallclock_times_end_loops,
                                            missed_deadlines);
}

/**
 * It creates a new object of the given <code> className </code>, sets the current
 * number of iterations to perform, and calls the <code> stress </code> method of
 * the <code> StressingObject</code> interface.
 * <p>
 * The method is called <code> iterations </code>  times.
 * <p>
 *
 */
  void stress( String className, int iterations, int stress_class_iterations) {
         // The class named must have a public no-argument constructor and implement
         // StressingObject; otherwise the exception is printed and no stress runs.
         StressingObject s = null;
         try {
            s = (StressingObject)Class.forName(className).newInstance();
            s.setStressClassIterations(stress_class_iterations);
            // Runs stress() exactly iterations times; zero or a negative value runs it none.
            for (int i=1; i<= iterations;i++)
               s.stress();
            }
         catch (Exception FibonacciOrBadClassname) {
               System.out.println(FibonacciOrBadClassname);
            }
}

/**
 * It creates new <code> Fibonacci1 </code> and <code> Fibonacci2 </code> objects
 * and calls their <code>computeFib </code> methods
 * <code> iterations </code>  times.
 * <p>
 * Every Fibonacci class is loaded at the beginning in the <b> static </b>
 * initialiser of this class.
 * <p>
 *
 */
  void computeFibs( int iterations, int stress_class_iterations) {
           // Both objects are made once per call, so allocation is part of each timed loop, while
           // the loop itself only recomputes.
           Fibonacci1 fib1 = new Fibonacci1(stress_class_iterations);
           Fibonacci2 fib2 = new Fibonacci2(stress_class_iterations);

           // Each pass costs one computeFib() on each class; with iterations zero or negative,
           // only the two allocations remain.
           for (int i=1; i<= iterations; i++) {
               fib1.computeFib();
               fib2.computeFib();
           }
}


// Reserve space for the results
  Deterministic (int nb_outer_iterations) {

   // All three arrays must hold at least nb_outer_iterations entries, because the recording thread
   // writes index i for every outer loop.
   this.wallclock_times_begin_loops = new long [nb_outer_iterations];
   this.wallclock_times_end_loops   = new long [nb_outer_iterations];
   this.missed_deadlines = new int [nb_outer_iterations];
   this.measurements = new Measurements(nb_outer_iterations);
}


// Setter for verbosity
private void setVerbosity ( boolean verbose) { verbosity = verbose;
                             // Passes the flag on so Measurements prints at the same detail level.
                             measurements.setVerbosity (verbosity);}

/**
 *
 * Perform run method for java.lang.Thread
 *
 */

public void run() {

try
   {
    // These fields are set by main only for the java.lang.Thread stress run; a count of zero
    // leaves this loop empty.
    for (int i=0; i<nb_outer_iterations; i++) {
     computeFibs( nb_inner_iterations, nb_stress_class_iterations);
     // A pause of zero skips sleeping, so the thread computes back to back.
     if (pause_time != 0 )
      Thread.currentThread().sleep(pause_time);
     }
   }
   // The method sleep() can throw an InterruptedException if the thread is interrupted
   // while asleep.
catch (InterruptedException e) { System.out.println("java.lang stress thread interrupted");}
}


//------------------------------------------------------------------------------------
//
//   Compute the mean time to run a fibonacci loop for a certain thread configuration
//
//------------------------------------------------------------------------------------

class CheckMeanCalculationForFibonacciLoops extends RealtimeThread {

 /**
  * meantime_to_compute holds nanoseconds per computeFibs() call once run() has finished; before
  * that it reads 0.
  */
 long    meantime_to_compute = 0; int  nb_inner_iterations = 0, nb_stress_class_iterations = 0 ;

/*
 * Mean time of one computeFibs() call, in nanoseconds, measured over
 * NB_CHECK_OUTER_ITERATIONS calls.
 */

 public RelativeTime getComputingMeanTime() {

  // Splits nanoseconds into the milliseconds and nanoseconds RelativeTime takes; 2,500,000 ns
  // becomes 2 ms and 500,000 ns. The remainder is always below 1,000,000, so the int cast keeps it
  // whole.
  return new RelativeTime (meantime_to_compute/1000000,
                  (int) (meantime_to_compute%1000000));
 }

 CheckMeanCalculationForFibonacciLoops(int nb_inner_iterations,
                                       int nb_stress_class_iterations,
                                       SchedulingParameters s_param)
  {
   // main passes maximum priority, so the measuring run is not pre-empted by other threads of this
   // program.
   super(s_param);
   this.nb_inner_iterations        = nb_inner_iterations;
   this.nb_stress_class_iterations = nb_stress_class_iterations;
  }

 public void run()
 {
  Clock          clock      = Clock.getRealtimeClock();
  // Both objects are made before timing starts, so their allocation is not counted in the measured
  // interval.
  AbsoluteTime   tbegin       = clock.getTime(),
                 tend         = clock.getTime();

      clock.getTime(tbegin);

   // Nanosecond timestamp as milliseconds times 1,000,000 plus the nanosecond field.
   long t_begin_ns = 1000000*tbegin.getMilliseconds() +
                         tbegin.getNanoseconds();

   for (int i=0; i < Deterministic.NB_CHECK_OUTER_ITERATIONS; i++)
          Deterministic.this.computeFibs( nb_inner_iterations, nb_stress_class_iterations);

   clock.getTime(tend);

   long t_end_ns = 1000000*tend.getMilliseconds() +
                         tend.getNanoseconds();

  // Divides by NB_CHECK_OUTER_ITERATIONS, giving the mean per call; 3,000,000,000 ns in total
  // gives 3,000,000 ns per call.
  meantime_to_compute = (t_end_ns - t_begin_ns)/NB_CHECK_OUTER_ITERATIONS;

 }
}




//------------------------------------------
//
//   Perform Fibonacci loop
//
//------------------------------------------


class RealTimeFibonacciLoops extends RealtimeThread {

 /**
  * true only for the bench thread; only that thread writes the shared result arrays and waits for
  * periods.
  */
 boolean    records_time_measures = false;
 int        nb_outer_iterations = 0, nb_inner_iterations = 0,
            nb_stress_class_iterations = 0, pause_time = 0;
/**
 * <P> A javax.realtime.RealtimeThread to run the Fibonacci loop specified with the command line
 *   parameters. When recording time measures, it stores the begin and end time of every
 *   outer loop and counts the missed deadlines while waiting for the next period;
 *   otherwise it sleeps for the pause time between loops.
 *
 */

 RealTimeFibonacciLoops( boolean records_time_measures, int pause_time,
                         int nb_outer_iterations, int nb_inner_iterations,
                         int nb_stress_class_iterations,
                         SchedulingParameters s_param, ReleaseParameters r_param)
  {
   // r_param is the bench's PeriodicParameters; the stress thread passes null and never calls
   // waitForNextPeriod().
   super(s_param, r_param);
   this.records_time_measures      = records_time_measures;
   this.nb_outer_iterations        = nb_outer_iterations;
   this.nb_inner_iterations        = nb_inner_iterations;
   this.nb_stress_class_iterations = nb_stress_class_iterations;
   this.pause_time                 = pause_time;

  }

 public void run()
 {
  Clock          clock      = Clock.getRealtimeClock();
  // pause_time is in milliseconds, matching the RelativeTime (millis, nanos) constructor.
  RelativeTime   pause_time_obj = new RelativeTime (pause_time, 0);
  AbsoluteTime   tbegin       = clock.getTime(),
                 tend         = clock.getTime();
  int i = 0;

try
   {
    // i indexes the result arrays, so nb_outer_iterations must not exceed the size given to the
    // Deterministic constructor.
    for (i=0; i<nb_outer_iterations; i++)
      { if (records_time_measures) {
         // The begin stamp is taken after the previous period wait, so the waiting time is not
         // counted as computation.
         clock.getTime(tbegin);
         Deterministic.this.wallclock_times_begin_loops[i] = 1000000*tbegin.getMilliseconds() +
                             tbegin.getNanoseconds();
       }
       // Perform computing job
         Deterministic.this.computeFibs( nb_inner_iterations, nb_stress_class_iterations);
        if (records_time_measures)
      { clock.getTime(tend);
       Deterministic.this.wallclock_times_end_loops[i] = 1000000*tend.getMilliseconds() +
                            tend.getNanoseconds();
       // waitForNextPeriod() returns false when the deadline was missed; each false is counted for
       // this loop and the thread waits again until a release is on time.
       while (!RealtimeThread.currentRealtimeThread().waitForNextPeriod())
           Deterministic.this.missed_deadlines[i]++;
      }
       else // Sleep for some time ?
        if (pause_time != 0 )
            this.sleep(pause_time_obj );
      }
   }
   // The method sleep() can throw an InterruptedException if the thread is interrupted
   // while asleep.
catch (InterruptedException e)
       { System.out.println("javax.RealtimeThread interrupted");}

}

}

//------------------------------------------
//
//   End Perform Fibonacci loop
//
//------------------------------------------
 // ===========  Begin Java main program =============================
 public static void main(String args[]) {

  // args must hold at least 15 entries, in groups of four numbers and a level string: bench at 0
  // to 4, real-time stress at 5 to 9, Java stress at 10 to 14. A non-numeric entry throws
  // NumberFormatException.
  RealTimeFibonacciLoops       bench_fib_loop_handler = null,
                               rt_stress_fib_loop_handler = null;
  Thread                       stress = null;
  int bench_priority         = 0,
      rt_priority            = 0,
      java_priority          = 0,

      nb_bench_iterations    = new Integer(args[0]).intValue(),
      nb_bench_its           = new Integer(args[1]).intValue(),
      nb_bench_stress_its    = new Integer(args[2]).intValue(),
      bench_pause_time       = new Integer(args[3]).intValue();

  String      bench_level     = args[4];

  int nb_rt_stress_loops     = new Integer(args[5]).intValue(),
      nb_rt_stress_its       = new Integer(args[6]).intValue(),
      nb_rt_stress_stress_its = new Integer(args[7]).intValue(),
      rt_stress_pause_time   = new Integer(args[8]).intValue();

  String      rt_level        = args[9];

  int nb_java_stress_loops   = new Integer(args[10]).intValue(),
      nb_java_stress_its     = new Integer(args[11]).intValue(),
      nb_java_stress_stress_its = new Integer(args[12]).intValue(),
      java_pause_time        = new Integer(args[13]).intValue();

  String      java_level      = args[14];


  // Get the default PriorityScheduler
  PriorityScheduler  s = (PriorityScheduler) Scheduler.getDefaultScheduler();

  // Result arrays are sized by the bench outer loop count.
  Deterministic d = new Deterministic (nb_bench_iterations);

  // Set verbose level=true if asked for
  if ((args.length >= 16) && (args[15].equals("verbose")) )
       d.setVerbosity (true);

  // A stress thread is made only when all three of its counts are non-zero; a single zero disables
  // it.
  boolean stress_with_rt_thread = (nb_rt_stress_loops != 0) && (nb_rt_stress_its != 0) &&
                               (nb_rt_stress_stress_its != 0),

          stress_with_java_thread = (nb_java_stress_loops != 0) && (nb_java_stress_its != 0) &&
                                 (nb_java_stress_stress_its != 0);


  // The period of the bench thread is
  // 1st. the measured mean execution time of one loop
  // 2nd. plus the pause time

  CheckMeanCalculationForFibonacciLoops      computing_time_calculator_bench =
                      d.new CheckMeanCalculationForFibonacciLoops (
                                     nb_bench_its,
                                     nb_bench_stress_its,
                                     new PriorityParameters(s.getMaxPriority()));

      System.out.println ("\nComputing stress cost for  bench thread");

      // The cost is measured before any stress thread starts, so the period reflects the unloaded
      // cost of one loop.
      computing_time_calculator_bench.start();

      try { computing_time_calculator_bench.join(); }
      catch (InterruptedException e) { System.out.println("Stress cost thread for bench thread was interrupted:\n"+e); System.exit(1); }

      RelativeTime meantime_to_compute = computing_time_calculator_bench.getComputingMeanTime();

      System.out.println ("  Measured computation time for bench: "+
                           meantime_to_compute);

      // Period equals the mean cost plus the pause; 4 ms of cost with a pause of 6 ms gives a 10
      // ms period.
      RelativeTime  period = meantime_to_compute.add(new RelativeTime(bench_pause_time,0));

      System.out.println("  Computed period for bench:"+period);

      System.out.println("Stress cost time for bench computed\n");


      // The mean was already measured before this check, so invalid bench counts still go through
      // the measuring run first.
      if ((nb_bench_iterations  > 0) && (nb_bench_its > 0) &&
                     (nb_bench_stress_its > 0) ) {

       // Any level other than max or norm, in any case, falls back to minimum priority.
       if (bench_level.equalsIgnoreCase("max"))
          bench_priority = s.getMaxPriority();
       else if (bench_level.equalsIgnoreCase("norm"))
          bench_priority = s.getNormPriority();
            else
          bench_priority = s.getMinPriority();

       // Only this thread is periodic and records times, so the arrays hold bench results only.
       bench_fib_loop_handler = d.new RealTimeFibonacciLoops
                               (true,
                                bench_pause_time,  // milliseconds
                                nb_bench_iterations,
                                nb_bench_its,
                                nb_bench_stress_its,
                                new PriorityParameters(bench_priority),
                                new PeriodicParameters(
                                       null, // start inmediately
                                       period, // because the thread is periodic, it need only the period of execution
                                       null,  // no cost
                                       null,  // no deadline
                                       null,
                                       null));
      }else {
              System.out.println("invalid number of iterations specified for bench thread");
              System.exit(1);
      }

   if (stress_with_rt_thread){

       // Stress counts may be given negative; their absolute values are used. Zero was already
       // ruled out by stress_with_rt_thread.
       if ((nb_rt_stress_loops < 0) || (nb_rt_stress_its < 0) || (nb_rt_stress_stress_its < 0))
        {
         System.out.println("negative iteration values changed to positive for javax.realtime.RealtimeThread stress thread");

         if (nb_rt_stress_loops < 0)
             nb_rt_stress_loops = -nb_rt_stress_loops;

         if (nb_rt_stress_its < 0)
             nb_rt_stress_its = -nb_rt_stress_its;

         if (nb_rt_stress_stress_its < 0)
             nb_rt_stress_stress_its = -nb_rt_stress_stress_its;
        }

      if (rt_level.equalsIgnoreCase("max"))
       rt_priority = s.getMaxPriority();
      else if (rt_level.equalsIgnoreCase("norm"))
       rt_priority = s.getNormPriority();
           else
       rt_priority = s.getMinPriority();

       rt_stress_fib_loop_handler = d.new RealTimeFibonacciLoops
                                  (false,   // stress thread does not record time measures
                                   rt_stress_pause_time, // milliseconds
                                   nb_rt_stress_loops,
                                   nb_rt_stress_its,
                                   nb_rt_stress_stress_its,
                                   new PriorityParameters(rt_priority),
                                   null
                                   );
       }
       else stress_with_rt_thread = false;

       if (stress_with_java_thread){

             // Java thread levels use the java.lang.Thread range instead of the PriorityScheduler
             // range, so the numbers are not comparable with the real-time ones.
             if (java_level.equalsIgnoreCase("max"))
             java_priority = Thread.MAX_PRIORITY;
             else if (java_level.equalsIgnoreCase("norm"))
             java_priority = Thread.NORM_PRIORITY;
             else
             java_priority = Thread.MIN_PRIORITY;

             // Runs d.run(), which reads the fields assigned below; start() comes later, after
             // they are set.
             stress = new Thread(d);
             stress.setPriority(java_priority);
       }
       else stress_with_java_thread = false;


//--------------------------------------------------------------------------------------
//     Assign input parameters and start working

     // 1st. for java.lang.Thread's
   d.nb_outer_iterations        = nb_java_stress_loops;
   // Set even when no Java stress thread runs; they are only read by d.run() and the summary
   // below.
   d.nb_inner_iterations        = nb_java_stress_its;
   d.nb_stress_class_iterations = nb_java_stress_stress_its;
   d.pause_time                 = java_pause_time;

  d.thread_priority = java_priority;


   System.out.println("   Initialization and configuration of program finished ");

      System.out.println("\n" +
          "============================================\n" +
          "    Deterministic program parameters\n" +
          "============================================");
      System.out.println(
                         "   The options used for this run are:   \n"+
                         "----------------------------------------");

      System.out.println(                 "  Realtime bench thread parameters:\n"+
                         "  =================================\n"+
                         "   Number of outer loops: "+nb_bench_iterations+"\n"+
                         "   Number of inner iterations: "+nb_bench_its+"\n"+
                         "   Number of stress classes iterations: "+nb_bench_stress_its+"\n"+
                         "   Entered pause time: "+bench_pause_time+" milliseconds\n"+
                         "   Calculated period (deadline + pause): "+period+"\n"+
                         "   Priority level: "+bench_level+"\n"+
                         "   Effective priority assigned: "+ bench_priority+"\n");

      if (stress_with_rt_thread)
         System.out.println(             "  Realtime stress thread parameters:\n"+
                         "  =================================\n"+
                         "   Number of outer loops: "+nb_rt_stress_loops+"\n"+
                         "   Number of inner iterations: "+nb_rt_stress_its+"\n"+
                         "   Number of stress classes iterations: "+nb_rt_stress_stress_its+"\n"+
                         "   Entered pause time: "+rt_stress_pause_time+" milliseconds\n"+
                         "   Priority level: "+rt_level+"\n"+
                         "   Effective priority assigned: "+ rt_priority+"\n");

   if (stress_with_java_thread) {
    System.out.println(             "  java.lang.Thread stress thread parameters:\n"+
                         "  ==========================================\n"+
                         "   Number of outer loops: "+d.nb_outer_iterations+"\n"+
                         "   Number of inner iterations: "+d.nb_inner_iterations+"\n"+
                         "   Number of stress classes iterations: "+d.nb_stress_class_iterations+"\n"+
                         "   Inner pause time: "+d.pause_time+" milliseconds\n"+
                         "   Priority level: "+java_level+"\n"+
                         "   Effective priority assigned: "+ d.thread_priority+"\n");
        }

    System.out.println(             "  Output detail level: "+(d.verbosity ? "detailed" : "summary")+"\n"+
                         "----------------------------------------\n");

    System.out.println("\n" +
                       " ==================== Starting "+nb_bench_iterations+" iterations ===================================== \n ");

    // Collecting before the timed run lowers the chance of a collection pausing the bench loops.
    System.gc();

   System.out.println (  "Total amount of VM memory : "+ Runtime.getRuntime(). totalMemory());
   System.gc();
   System.out.println (  "Amount of free  VM memory : "+ Runtime.getRuntime(). freeMemory());
   System.gc();
   System.out.println (  "Max amount of   VM memory : "+ Runtime.getRuntime(). maxMemory());

  if (stress_with_java_thread) {
   System.out.println("   Starting java.lang.Thread stress thread");
   // The Java stress thread starts first, so it is already loading the system when the bench
   // begins.
   stress.start();
  }


   System.out.println("   Starting javax.Realtime bench thread");
   bench_fib_loop_handler.start();

  if (stress_with_rt_thread) {
   System.out.println("   Starting javax.Realtime stress thread");
   rt_stress_fib_loop_handler.start();
  }


  try {
   // The bench is joined first; results are output only after every started thread ends, so no
   // stress work overlaps the printing.
   bench_fib_loop_handler.join();

   System.out.println("   Bench javax.Realtime thread terminated");

   if (stress_with_rt_thread) {
    rt_stress_fib_loop_handler.join();
   System.out.println("   Stress javax.Realtime thread terminated");}

   if (stress_with_java_thread) {
    stress.join();
   System.out.println("   Stress java.lang.Thread terminated");}

   System.out.println("\n" +
                       " ==================== Requested "+nb_bench_iterations+" iterations finished ===================================== \n");

   System.out.println("\n" +
                       " ==================== Starting output results ==================== \n");
   // Output bench thread results

   d.outputResults();

   System.out.println("\n  ==================== Finished results output ==================== \n ");

  }
  catch (InterruptedException e)  { System.out.println(e); }

 }

}

// ===========  End Java main program =============================
