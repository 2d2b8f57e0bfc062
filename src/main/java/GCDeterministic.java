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
 * This class is a java program enabling to stress a periodic javax.realtime.RealtimeThread bench thread for
 * testing the deterministic behavior of the garbage collector on various configurations.
 *
 * Optional additional garbage loads and fibonacci computations can be generated within a second
 * javax.realtime.RealtimeThread and/or a java.lang.Thread. The class Measurements collects & outputs the
 * time measurements of the bench javax.realtime.RealtimeThread, taken with the real-time clock.
 */
public class GCDeterministic implements Runnable{

   /**
   * The number of iterations of the loop used to compute the mean loop time of the bench thread.
   */
   static final int  NB_CHECK_OUTER_ITERATIONS =  100;

   /**
   * Number of outer loops of the java.lang.Thread stress thread.
   */
   int nb_outer_iterations = 0;

   /**
   * Numbers of inner loops for garbage and Fibonacci computations.
   */
   int nb_inner_iterations = 0;

   /**
   * Size parameter given to the Fibonacci classes and number of allocations
   * done by the garbage producers during iterations
   */

   int nb_stress_class_iterations = 0;

   /**
   * Global pause time for java.lang.Thread stress thread
   */
   int pause_time = 0;

   /**
   * Size of arrays allocated by the garbage producers
   */
   int allocation_array_size = 0;

   /**
   * Print indications and diagnostics if true
   */
   boolean verbosity = false;

   /**
     * Whether the java.lang.Thread stress thread allocates garbage
     */
   boolean produce_garbage = false;

   /**
   * Priority of the java.lang.Thread stress thread
   */
   int thread_priority;

   /**
   * To store  the values of real time clock at beginning of outer loops iterations
   */
   long wallclock_times_begin_loops [] = null;

   /**
   * To store  the values of real time clock at end of outer loops iterations
   */
   long wallclock_times_end_loops [] = null;

   /**
   *  To count missed deadlines of a real time thread for each iteration of the outer loop.
   */
   int missed_deadlines [] = null;

   /**
    * Data structures and arrays holding the timing values for computing the statistics
    */
   Measurements  measurements = null;

   /**
   * Print final  results of the run and statistic results
   */
   private void outputResults() {
      // Display end of loops wallclock times for bench real-time thread
      measurements.computeAndPrintStatResults (wallclock_times_begin_loops,
                                               wallclock_times_end_loops,
                                               missed_deadlines);
   }

   /**
   * Stressing  static classes and resources initialization
   */
   void stress (String classname, int        nb_outer_iterations,int        nb_stress_class_iterations) {
      StressingObject stress_object = null;
      try {
         // The class must have a public no-argument constructor and implement StressingObject. Any
         // failure, including a failed cast, is caught below.
         stress_object = (StressingObject) Class.forName(classname).newInstance();
         // Set the value for the number of allocated classes during initialization of stressing class
         stress_object.setStressClassIterations(nb_stress_class_iterations);
         // Do some work within each class. Work and classes classes are allocated
         // and de-allocated during the call to the method 'stress'.
         for (int i = 1; i <= nb_outer_iterations; i++) {
            stress_object.stress ();
         }
      }
      catch (Exception e) {
         // Errors are printed and the stress run ends. They are not passed on to the caller.
         System.out.println(e);
      }
   }

   /**
   * Perform 'inner_loop_count' fibonacci computations with
   * the classes Fibonacci1 and Fibonacci2.
   */
   void computeFibs (int              inner_loop_count,
                     int              nb_stress_class_iterations) {
      // New calculators are created on every call, so each call also allocates these objects.
      Fibonacci1 fib_calc1 = new Fibonacci1 (nb_stress_class_iterations);
      Fibonacci2 fib_calc2 = new Fibonacci2 (nb_stress_class_iterations);
      // inner loops for computing the Fibonacci
      for (int i = 1; i <= inner_loop_count; i++) {
           fib_calc1.computeFib ();
           fib_calc2.computeFib ();
      }
   }

   /**
   * Produce  "inner_loop_count" iterations of "produceGarbage" method of
   * classes GarbageProducer1 and GarbageProducer2.
   */
   void produceGarbage (int inner_loop_count, int nb_stress_class_iterations, int allocation_array_size) {
      // New producers are created per call. Their arrays become garbage once the call returns.
      GarbageProducer1 garbage_producer1  = new GarbageProducer1(allocation_array_size);
      GarbageProducer2 garbage_producer2  = new GarbageProducer2(allocation_array_size);
      // inner loops for producing garbage
      for (int i = 1; i <= inner_loop_count; i++) {
           garbage_producer1.produceGarbage (nb_stress_class_iterations);
           garbage_producer2.produceGarbage (nb_stress_class_iterations);
      }
   }


   /*
   * The static blocks below are intended for having class, verifier, constant table
   * resolutions and initializations executed before testing starts, at startup time.
   **/
   static {
      // This runs at class initialization, before main, so class loading and first-use
      // initialization of the load classes happen before any timing.
      System.out.println("\n--------------- Running GCDeterministic Program ---------------");
      System.out.println("\nNote:\n    All time measurements are expressed in microsecond units.");
      // The size 10 is used only for this warm-up run.
      Fibonacci1 fib_alloc1 = new Fibonacci1 (10);
      Fibonacci2 fib_alloc2 = new Fibonacci2 (10);
      fib_alloc1.computeFib();
      fib_alloc2.computeFib();
      GarbageProducer1 garbage_alloc1 = new GarbageProducer1 (10);
      GarbageProducer2 garbage_alloc2 = new GarbageProducer2 (10);
      garbage_alloc1.produceGarbage (10);
      garbage_alloc2.produceGarbage (10);
      System.out.println("Static initialization finished:");
      System.out.println("  ==> Stressing Fibonacci and GarbageProducer classes initialized and loaded");
   }

   /**
   *  Main constructor for this program
   */
   GCDeterministic (int nb_outer_loops) {
      // Allocate memory for this arrays
      wallclock_times_begin_loops = new long [nb_outer_loops];
      // These arrays are indexed by bench outer iteration, from 0 to nb_outer_loops - 1.
      wallclock_times_end_loops = new long [nb_outer_loops];
      // The counts start at zero, and each missed period of that iteration increments them.
      missed_deadlines = new int [nb_outer_loops];
      // Prepare arrays for filling them with measured values at runtime.
      measurements = new Measurements(nb_outer_loops);
   }

   /**
   * To  set the output detail level
   */
   private void setVerbosity (boolean v) {
      this.verbosity = v;
      // Measurements keeps its own copy of the flag, so both must be set together.
      measurements.setVerbosity(this.verbosity);
   }

   /**
   * This thread is not a real-time thread; it is the java.lang.Thread stress thread.
   */
   public void run(){
      int outer_iter = 0;

      try {
         // Each outer pass runs Fibonacci, then the optional sleep, then the optional garbage. A
         // count of zero or less runs nothing.
         for (outer_iter=0; outer_iter<nb_outer_iterations; outer_iter ++)
         {
            computeFibs (nb_inner_iterations, nb_stress_class_iterations);

            if (pause_time != 0) {
               // sleep is static and pauses the current thread for pause_time milliseconds.
               Thread.currentThread().sleep (pause_time);
            }
            if (produce_garbage) {
               produceGarbage (nb_inner_iterations, nb_stress_class_iterations, allocation_array_size);
            }
         }
      }
      catch (InterruptedException e) {
         System.out.println("java.lang stress thread interrupted");
      }
   }

   /**
   *  A RealtimeThread subclass designed for the mean time calculation for loops doing Fibonacci and allocations.
   *  This thread is executed in isolation with the maximum priority, before starting the
   *  real_time threads. The period for the bench real-time thread is determined from this run.
   */
   class CheckMeanCalculationForGarbageAndFibonacciLoops extends RealtimeThread {
      // Mean time in nanoseconds consumed by one loop iteration
      long meantime_to_compute = 0;
      // number of iterations to calculate mean time
      int nb_inner_iterations = 0;
      // number of stressing class iterations
      int nb_stress_class_iterations = 0;
      // Size of arrays allocated by the garbage producers
      int    check_allocation_array_size = 0;
      // Garbage is not produced by default
      boolean garbage_producer = false;

      // Constructor of object
      CheckMeanCalculationForGarbageAndFibonacciLoops ( int nb_inner_iterations,
                                                        int nb_stress_class_iterations,
                                                        int allocation_array_size,
                                                        SchedulingParameters priority) {
         // Only scheduling parameters are given, so this thread runs once and is not periodic.
         super (priority);
         this.nb_inner_iterations = nb_inner_iterations;
         this.nb_stress_class_iterations = nb_stress_class_iterations;
         this.check_allocation_array_size = allocation_array_size;
         // A zero array size means the measured loop does Fibonacci work only.
         if (check_allocation_array_size != 0) garbage_producer = true;
      }

      // This method returns the mean time taken for computing loops iterations
      public RelativeTime getComputingMeanTime () {
         // This splits the nanosecond mean into milliseconds and leftover nanoseconds. For
         // example, 2,345,678 ns becomes RelativeTime(2 ms, 345,678 ns).
         return new RelativeTime (meantime_to_compute/1000000L,
                                  (int) (meantime_to_compute % 1000000L));
      }

      /**
      * Calculation of loops mean time consumed.
      */
      public void run () {
         Clock clock = Clock.getRealtimeClock ();
         int outer_iter = 0;
         // Both times are preallocated so the measured interval covers only the loop, with no
         // allocation by the clock calls.
         AbsoluteTime t = clock.getTime();
         AbsoluteTime t_start = clock.getTime();
         long time_start = 0L;

         // This refills t_start just before the loop, so the earlier allocation is not part of the
         // measured time.
         clock.getTime (t_start);
         time_start = t_start.getMilliseconds() * 1000000L  +
                                 t_start.getNanoseconds()    ;
         // Measure the total time of a hundred loop iterations to compute the mean loop time.
         for (outer_iter=0; outer_iter<NB_CHECK_OUTER_ITERATIONS; outer_iter++)
         {
            // number of iterations of either the fibonacci computation or the garbage producer
            computeFibs (nb_inner_iterations, nb_stress_class_iterations);
            // The measured work matches what the bench thread does each period: Fibonacci always,
            // and garbage only for a nonzero array size.
            if (garbage_producer) {
               produceGarbage (nb_inner_iterations, nb_stress_class_iterations, check_allocation_array_size);
            }
         }
         clock.getTime (t);
         // The mean per outer iteration is the elapsed nanoseconds divided by
         // NB_CHECK_OUTER_ITERATIONS. For example, 250,000,000 ns over 100 iterations gives
         // 2,500,000 ns.
         meantime_to_compute = ( ( ( t.getMilliseconds() * 1000000L +
                                  t.getNanoseconds()) - time_start) / NB_CHECK_OUTER_ITERATIONS);
      }
   } // end of CheckMeanCalculationForGarbageAndFibonacciLoops class

   /**
   *  A RealtimeThread subclass for implementing the periodic thread running the loop doing some work.
   */
   class RealTimeGarbageLoops extends RealtimeThread {
      // For bench thread initialization, to record wallclock times ?
      boolean records_time_measures = false;
      // number of outer iterations
      int nb_outer_iterations = 0;
      // number of iterations of either the fibonacci computation or the garbage producer
      int nb_inner_iterations = 0;
      // number of stressing class iterations
      int nb_stress_class_iterations =0;
      // Size of arrays allocated by the garbage producers
      int allocation_array_size = 0;
      // Garbage is not produced by default
      boolean garbage_producer = false;
      // Pause time in milliseconds between iterations when no time measures are recorded
      int pause_time = 0 ;

      // Constructor of object bench real-time thread
      RealTimeGarbageLoops (boolean             records_time_measures,
                            int                 nb_outer_iterations,
                            int                 nb_inner_iterations,
                            int                 nb_stress_class_iterations,
                            int                 allocation_array_size,
                            int                 pause_time,
                            SchedulingParameters priority,
                            ReleaseParameters    periodic) {
         // The bench thread receives periodic release parameters here. The stress real-time thread
         // receives null.
         super (priority, periodic);
         this.records_time_measures = records_time_measures;
         this.nb_outer_iterations = nb_outer_iterations;
         this.nb_inner_iterations = nb_inner_iterations;
         this.nb_stress_class_iterations = nb_stress_class_iterations;
         this.allocation_array_size = allocation_array_size;
         // A zero array size turns off garbage production, and the thread runs only the Fibonacci
         // load.
         if (this.allocation_array_size != 0) garbage_producer = true;
         this.pause_time = pause_time;
      }

      public void run () {
         // Clock values
         int outer_iter = 0;
         Clock clock = Clock.getRealtimeClock ();
         // The pause is pause_time milliseconds and 0 nanoseconds. A zero pause skips the sleep
         // entirely.
         RelativeTime pause_duration = new RelativeTime (pause_time, 0);
         // Both AbsoluteTime objects are allocated once here and refilled by clock.getTime(dest)
         // on each iteration, so the timing code itself allocates nothing inside the loop.
         AbsoluteTime wallclock_time_begin_loops = clock.getTime();
         AbsoluteTime wallclock_time_end_loops = clock.getTime();
      try {
         for (outer_iter=0; outer_iter<nb_outer_iterations; outer_iter++)
         {
            // Only the bench thread, built with records_time_measures true, may record. The shared
            // timing arrays are sized by the bench outer count, so a thread with more outer
            // iterations would index past their end.
            if (records_time_measures) {
               // Record some wall clock times for each loop, in nanoseconds
               clock.getTime (wallclock_time_begin_loops);
               // The time is stored as total nanoseconds: milliseconds * 1,000,000 plus the
               // sub-millisecond nanoseconds. For example, 5,000 ms and 250,000 ns give
               // 5,000,250,000.
               wallclock_times_begin_loops [outer_iter] = wallclock_time_begin_loops.getMilliseconds() * 1000000L +
                                                          wallclock_time_begin_loops.getNanoseconds();
            }

            // inner loops for computing the Fibonacci series (synthetic load)
            computeFibs (nb_inner_iterations, nb_stress_class_iterations);

            if (garbage_producer) {
               produceGarbage (nb_inner_iterations, nb_stress_class_iterations, allocation_array_size);
            }

            // Record a new wallclock time
            if (records_time_measures) {
               clock.getTime (wallclock_time_end_loops);
               // This is taken before waitForNextPeriod, so end minus begin covers only the work
               // done, not the wait for the next release.
               wallclock_times_end_loops [outer_iter] = wallclock_time_end_loops.getMilliseconds() * 1000000L   +
                                                         wallclock_time_end_loops.getNanoseconds();
               // waitForNextPeriod returns false when a deadline was missed, so each false return
               // adds one miss to this iteration's count, and the call repeats until it returns
               // true and the thread is released on the next period.
               while( ! RealtimeThread.currentRealtimeThread().waitForNextPeriod()) {
                  // Count each missed deadline until the next period is reached
                  missed_deadlines [outer_iter] ++ ;
               }
            }
            else { // Pausing for specified time ?
                // Threads that do not record have no release parameters, so they pace themselves
                // by sleeping pause_time milliseconds instead of waiting for a period.
                if (pause_time != 0) {
                   RealtimeThread.sleep  (pause_duration);
                }
            }
         }
       }
       catch (InterruptedException e) {
         System.out.println("javax.RealtimeThread interrupted");
       }
   }
  } // End of RealTimeGarbageLoops class

   /**
   * This is the entry point of the program
   */
   public static void main (String argv[]) {
      RealTimeGarbageLoops bench_rt_thread = null;
      RealTimeGarbageLoops stress_rt_thread = null;
      CheckMeanCalculationForGarbageAndFibonacciLoops check_mean_loop_calculation = null;
      int thread_priority = 0, stress_priority = 0, bench_priority = 0;

      // Retrieve arguments for bench real-time thread
      int bench_rt_nb_outer_iterations = new Integer (argv[0]).intValue();
      // All 18 arguments, at indices 0 to 17, are required. A missing or non-decimal value throws
      // before any thread is created.
      int bench_rt_nb_inner_iterations = new Integer (argv[1]).intValue();
      int bench_rt_nb_stress_class_iterations = new Integer (argv[2]).intValue();
      int bench_rt_allocation_array_size = new Integer (argv[3]).intValue();
      int bench_rt_pause_time = new Integer (argv[4]).intValue();
      String bench_rt_priority_level = argv[5];

      // Retrieve arguments for stress real-time thread
      int stress_rt_nb_outer_iterations = new Integer (argv[6]).intValue();
      int stress_rt_nb_inner_iterations = new Integer (argv[7]).intValue();
      int stress_rt_nb_stress_class_iterations = new Integer (argv[8]).intValue();
      int stress_rt_allocation_array_size = new Integer (argv[9]).intValue();
      int stress_rt_pause_time = new Integer (argv[10]).intValue();
      String stress_rt_priority_level = argv[11];

      // Retrieve arguments for stress java.lang.Thread
      int stress_th_nb_outer_iterations = new Integer (argv[12]).intValue();
      int stress_th_nb_inner_iterations = new Integer (argv[13]).intValue();
      int stress_th_nb_stress_class_iterations = new Integer (argv[14]).intValue();
      int stress_th_allocation_array_size = new Integer (argv[15]).intValue();
      int stress_th_pause_time = new Integer (argv[16]).intValue();
      String stress_th_priority_level = argv[17];

      PriorityParameters bench_rt_priority = null;
      PriorityParameters stress_rt_priority = null;
      PeriodicParameters bench_rt_periodic_params = null;
      // The default scheduler is cast to PriorityScheduler. The priority levels below come from
      // it.
      PriorityScheduler priority_scheduler = (PriorityScheduler) Scheduler.getDefaultScheduler ();
      RelativeTime check_computing_mean_time = null;
      RelativeTime bench_rt_period = null;
      Thread stress_th_thread = null;
      // The timing and missed-deadline arrays are sized by the bench outer count only.
      GCDeterministic gc_diagnostics_thread = new GCDeterministic (bench_rt_nb_outer_iterations);
      boolean stress_realtime_thread = false;
      boolean stress_java_lang_thread = false;

      // Set verbose output
      if ((argv.length >= 16) && (argv[15].equals("verbose"))) {
         gc_diagnostics_thread.setVerbosity(true);
      }

      // Checking arguments
      if (! ((stress_rt_nb_outer_iterations == 0) || (stress_rt_nb_inner_iterations == 0) || (stress_rt_nb_stress_class_iterations == 0))) {
         // Enable stress real-time thread activation
         stress_realtime_thread = true;
      }
      // Checking arguments
      if (! ((stress_th_nb_outer_iterations == 0) || (stress_th_nb_inner_iterations == 0) || (stress_th_nb_stress_class_iterations == 0))) {
         // Enable to use a java.lang.Thread for stress thread, to appreciate the real-time
         // thread's interruption latency with respect to a conventional Thread.
         stress_java_lang_thread = true;
      }

      // Create a thread running a few methods of a class, and with the same methods, do
      // a long calculation loop for calculating the mean time to execute those methods.
      // Priority defined as the maximum of what can be supported by the virtual machine.
      bench_rt_priority = new PriorityParameters (priority_scheduler.getMaxPriority());
      // The measuring thread runs at maximum priority and alone, because no other thread has
      // started yet. Its result sets the bench period.
      check_mean_loop_calculation = gc_diagnostics_thread.new CheckMeanCalculationForGarbageAndFibonacciLoops (  bench_rt_nb_inner_iterations,
                                                                                                                 bench_rt_nb_stress_class_iterations,
                                                                                                                 bench_rt_allocation_array_size,
                                                                                                                 bench_rt_priority);

      // Compute a mean value for computing one loop
      System.out.println("\nComputing stress cost for bench thread");
      // join must finish before getComputingMeanTime is read. The period below depends on this
      // measured value.
      check_mean_loop_calculation.start ();
      try {
         check_mean_loop_calculation.join ();
      }
      catch (InterruptedException join_interrupted_exception) {
         System.out.println("Stress cost thread for bench thread was interrupted:\n"+join_interrupted_exception);
         // Without a measured mean there is no period, so the program stops here.
         System.exit(1);
      }
      check_computing_mean_time  =  check_mean_loop_calculation.getComputingMeanTime ();
      System.out.println("  Measured computation time for bench: "+ check_computing_mean_time);
      // The period will be calculated from the mean length time calculated in the Check_Mean.
      bench_rt_period = check_computing_mean_time.add (new RelativeTime (bench_rt_pause_time, 0));
      // Without pause, add a margin of 100 microseconds to the period.
      if (bench_rt_pause_time == 0) {
         // The period is the mean work time plus the pause in milliseconds. With no pause, 100,000
         // ns is added. For example, a mean of 2 ms 345,678 ns gives a period of 2 ms 445,678 ns.
         bench_rt_period = bench_rt_period.add (new RelativeTime (0L,
                                                           100000));
      }
      System.out.println("  Computed period for bench: "+ bench_rt_period);
      System.out.println("Stress cost time for bench computed\n");

      // Checking arguments, and creation of the RealTimeGarbageLoops
      if ((bench_rt_nb_outer_iterations > 0) && (bench_rt_nb_inner_iterations >0) && (bench_rt_nb_stress_class_iterations >0)) {
         // Checking the priority level and affectation of the priority and the period
         if (bench_rt_priority_level.equalsIgnoreCase("max")) {
             // The level text is matched case-insensitively. Any value other than "max" or "norm"
             // selects the minimum priority.
             bench_priority = priority_scheduler.getMaxPriority();
         }
         else {
            if (bench_rt_priority_level.equalsIgnoreCase("norm")) {
               bench_priority = priority_scheduler.getNormPriority();
            }
            else {
               bench_priority = priority_scheduler.getMinPriority();
            }
         }
         // define scheduling parameters (just priority)
         bench_rt_priority = new PriorityParameters (bench_priority);
         // define the release parameters
         bench_rt_periodic_params = new PeriodicParameters (null, bench_rt_period, null, null, null, null);
         // bench real time thread
         bench_rt_thread = gc_diagnostics_thread.new RealTimeGarbageLoops ( true,
                                                                            bench_rt_nb_outer_iterations,
                                                                            bench_rt_nb_inner_iterations,
                                                                            bench_rt_nb_stress_class_iterations,
                                                                            bench_rt_allocation_array_size,
                                                                            bench_rt_pause_time,
                                                                            bench_rt_priority,
                                                                            bench_rt_periodic_params);
      }
      else {
         // The bench thread needs all three counts strictly positive. Zero or negative values end
         // the program.
         System.out.println("invalid number of iterations specified for bench thread");
         System.exit(1);
      }

      // Checking arguments for javax.RealtimeThread stress thread, and creation of the RealTimeGarbageLoops
      if (stress_realtime_thread) {
         // Zero counts were already excluded when the flag was set, so only negative counts can
         // reach here, and they are negated.
         if ((stress_rt_nb_outer_iterations < 0) || (stress_rt_nb_inner_iterations < 0) || (stress_rt_nb_stress_class_iterations < 0)) {
            System.out.println("negative iteration values changed to positive for javax.realtime.RealtimeThread stress thread");
            if (stress_rt_nb_outer_iterations < 0) stress_rt_nb_outer_iterations = -stress_rt_nb_outer_iterations;
            if (stress_rt_nb_inner_iterations < 0) stress_rt_nb_inner_iterations = -stress_rt_nb_inner_iterations;
            if (stress_rt_nb_stress_class_iterations < 0) stress_rt_nb_stress_class_iterations = -stress_rt_nb_stress_class_iterations;
         }
         // Checking the priority level and affectation of the priority
         if (stress_rt_priority_level.equalsIgnoreCase("max")) {
             stress_priority = priority_scheduler.getMaxPriority();
         }
         else {
            if (stress_rt_priority_level.equalsIgnoreCase("norm")) {
               stress_priority = priority_scheduler.getNormPriority();
            }
            else {
               // Any level other than "max" or "norm" falls back to the minimum priority.
               stress_priority = priority_scheduler.getMinPriority();
            }
         }

         // define PriorityParameters
         stress_rt_priority = new PriorityParameters (stress_priority);
         // javax.RealtimeThread stress loops thread
         stress_rt_thread = gc_diagnostics_thread.new RealTimeGarbageLoops (false,
                                                                            stress_rt_nb_outer_iterations,
                                                                            stress_rt_nb_inner_iterations,
                                                                            stress_rt_nb_stress_class_iterations,
                                                                            stress_rt_allocation_array_size,
                                                                            stress_rt_pause_time,
                                                                            stress_rt_priority,
                                                                            null);
      }

      // Checking arguments for java.lang.Thread stress thread, and creation of the Thread
      if (stress_java_lang_thread) {
         // priority to be set to java.lang.Thread
         if (stress_th_priority_level.equalsIgnoreCase("max")) {
            thread_priority = Thread.MAX_PRIORITY;
         }
         else {
            if (stress_th_priority_level.equalsIgnoreCase("norm")) {
               thread_priority = Thread.NORM_PRIORITY;
            }
            else {
               thread_priority = Thread.MIN_PRIORITY;
            }
         }

         // java.lang.Thread stress loops thread
         stress_th_thread = new Thread (gc_diagnostics_thread);
         stress_th_thread.setPriority (thread_priority);
      }

      // Set values and parameters for java.lang.Thread stress thread
      gc_diagnostics_thread.nb_outer_iterations = stress_th_nb_outer_iterations;
      // These fields must be assigned before stress_th_thread.start(), because run() reads them,
      // and start makes these writes visible to the new thread.
      gc_diagnostics_thread.nb_inner_iterations = stress_th_nb_inner_iterations;
      gc_diagnostics_thread.nb_stress_class_iterations = stress_th_nb_stress_class_iterations;
      gc_diagnostics_thread.pause_time = stress_th_pause_time;
      gc_diagnostics_thread.allocation_array_size = stress_th_allocation_array_size;
      // Using arrays and allocation
      if (gc_diagnostics_thread.allocation_array_size != 0) gc_diagnostics_thread.produce_garbage = true;
      // This value is stored only for display. The effective priority was already set through
      // setPriority.
      gc_diagnostics_thread.thread_priority = thread_priority;
      // Set verbose output
      if ((argv.length >= 19) && (argv[18].equals("verbose"))) {
         gc_diagnostics_thread.setVerbosity(true);
      }

      // Display all parameters
      System.out.println("   Initialization and configuration of program finished ");
      System.out.println("\n============================================");
      System.out.println  ("   GCDeterministic program parameters");
      System.out.println  ("============================================");
      System.out.println  ("   The options used for this run are:   ");
      System.out.println  ("----------------------------------------");
      System.out.println  ("  Realtime bench thread parameters:");
      System.out.println  ("  =================================");
      System.out.println  ("   Number of outer loops: "+ bench_rt_nb_outer_iterations);
      System.out.println  ("   Number of inner iterations: "+ bench_rt_nb_inner_iterations);
      System.out.println  ("   Number of stress classes iterations: "+ bench_rt_nb_stress_class_iterations);
      System.out.println  ("   Size of elementary array to allocate: "+ bench_rt_allocation_array_size);
      System.out.println  ("   Entered pause time: "+ bench_rt_pause_time + " milliseconds");
      System.out.println  ("   Calculated period (deadline + pause): "+ bench_rt_period);
      System.out.println  ("   Priority level: "+ bench_rt_priority_level);
      System.out.println  ("   Effective priority assigned: "+ bench_priority);
      System.out.println  ();
      if (stress_realtime_thread) {
         System.out.println  ("  Realtime stress thread parameters:");
         System.out.println  ("  =================================");
         System.out.println  ("   Number of outer loops: "+ stress_rt_nb_outer_iterations );
         System.out.println  ("   Number of inner iterations: "+stress_rt_nb_inner_iterations);
         System.out.println  ("   Number of stress classes iterations: "+ stress_rt_nb_stress_class_iterations);
         System.out.println  ("   Size of elementary array to allocate: "+ stress_rt_allocation_array_size);
         System.out.println  ("   Entered pause time: "+ stress_rt_pause_time + " milliseconds");

         System.out.println  ("   Priority level: "+ stress_rt_priority_level);
         System.out.println  ("   Effective priority assigned: "+ stress_priority);
         System.out.println  ();
      }

      if (stress_java_lang_thread) {
         System.out.println  ("  java.lang.Thread stress thread parameters:");
         System.out.println  ("  ==========================================");
         System.out.println  ("   Number of outer loops: "+ gc_diagnostics_thread.nb_outer_iterations);
         System.out.println  ("   Number of inner iterations: "+ gc_diagnostics_thread.nb_inner_iterations);
         System.out.println  ("   Number of stress classes iterations: "+ gc_diagnostics_thread.nb_stress_class_iterations);
         System.out.println  ("   Size of elementary array to allocate: "+ gc_diagnostics_thread.allocation_array_size);
         System.out.println  ("   Inner pause time: "+ gc_diagnostics_thread.pause_time);
         System.out.println  ("   Priority level: "+ stress_th_priority_level);
         System.out.println  ("   Effective priority assigned: "+ gc_diagnostics_thread.thread_priority);
         System.out.println  ();
      }

      System.out.println  ("  Output detail level: " + ((gc_diagnostics_thread.verbosity) ? "detailed" : "summary"));
      System.out.println  ("----------------------------------------\n");

      // Start the test
      System.out.println ("\n ==================== Starting "+ bench_rt_nb_outer_iterations + " iterations ===================================== \n ");

      // Force Garbage collection to clean memory if available, before executing the loop
      System.gc ();
      // Display current status of VM memory. Naturally gives an indication only, because the
      // GC runs in background.
      System.out.println("Total amount of VM memory : "+Runtime.getRuntime().totalMemory());
      // gc is requested before each memory reading so the printed values are less affected by
      // pending garbage.
      System.gc ();
      System.out.println("Amount of free  VM memory : "+Runtime.getRuntime().freeMemory());
      System.gc ();
      System.out.println("Max amount of   VM memory : "+Runtime.getRuntime().maxMemory());

      // Start a java lang thread doing the same loop, with a priority specified on the command line
      // If needed.
      if (stress_java_lang_thread) {
         System.out.println("   Starting java.lang.Thread stress thread");
         // The java.lang.Thread stress thread is started before the bench thread, and the
         // real-time stress thread after it.
         stress_th_thread.start();
      }
      // Start javax.RealtimeThread Garbage loops Thread
      System.out.println("   Starting javax.RealtimeThread bench thread");
      bench_rt_thread.start();
      // Start javax.RealtimeThread Stress loops Thread if needed
      if (stress_realtime_thread) {
         System.out.println("   Starting javax.RealtimeThread stress thread");
         stress_rt_thread.start();
      }

      // Output some results
      try {
         // Results are printed only after every started thread has been joined, so the timing
         // arrays are no longer being written.
         bench_rt_thread.join ();
         System.out.println("   Bench javax.RealtimeThread terminated ");
         if (stress_realtime_thread) {
            stress_rt_thread.join ();
            System.out.println("   Stress javax.RealtimeThread terminated");
         }
         if (stress_java_lang_thread) {
            stress_th_thread.join ();
            System.out.println("   Stress java.lang.Thread terminated");
         }
         System.out.println ("\n ==================== Requested "+ bench_rt_nb_outer_iterations + " iterations finished ===================================== \n");
         System.out.println ("\n ==================== Starting output results ==================== \n");
         gc_diagnostics_thread.outputResults ();
         System.out.println ("\n  ==================== Finished results output ==================== \n ");
      }
      catch(InterruptedException e) {
         // If interrupted while joining, the program prints the exception and no results.
         System.out.println(e);
      }
   }
}
