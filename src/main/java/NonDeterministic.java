/**
   This class is the runnable class for the non-deterministic benchmark program.

   It creates two threads, a benchmarked thread ("bench" thread) and a stressing thread
   ("stress" thread), and records time measurements on the bench thread while loads are
   applied on both threads, with configurable priority levels for both threads.

   <p>

   The calculation load is adjustable both on the benchmarked thread and on the
   stressing thread. Helper classes implementing interface StressingObject can be run
   through method stress().

   Load parameters for the bench thread:

   <ul>
   <li> number of outer iterations : "outer_iterations" </li>
   <li> number of inner iterations : "inner_iterations" </li>
   <li> number of stress class iterations: "stress_class_iterations" </li>
   <li> optional size passed to the garbage producers: "alloc_array_size" </li>
   <li> optional pause inserted in each outer iteration, after the Fibonacci loads: "pause_time" </li>
   <li> priority to be assigned to the bench thread: "priority" </li>
   </ul>

   The same load parameters may be specified for the stress thread.

   The stressing thread is not created if its number of outer iterations, inner iterations
   or stress class iterations is zero.

   The following command line option values must be specified on the command line, in this order:
   <ul>
   <li>"bench_outer_iters"</li>
   <li>"bench_inner_iters"</li>
   <li>"bench_stress_class_iters"</li>
   <li>"bench_alloc_array_size"</li>
   <li>"pause_time"</li>
   <li>"priority": priority level assigned to bench thread ; possible values are "min", "norm",
   "max"</li>
   <li>"stress_outer_iters"</li>
   <li>"stress_inner_iters"</li>
   <li>"stress_stress_class_iters"</li>
   <li>"stress_alloc_array_size"</li>
   <li>"stress_pause_time"</li>
   <li>"stress_priority": priority level assigned to stress thread ; possible values are "min",
   "norm", "max"</li>
   <li>optional verbosity level "verbose" (default: quiet)</li>
   </ul>

   <p>

   In each outer iteration, "inner_iterations" Fibonacci computations are performed, then the
   thread is paused for "pause_time" if this value is non-zero, then the garbage producers are
   called if "alloc_array_size" is non-zero.

   <p>

   NB: the Fibonacci classes are used in the calculation load produced by a call to method
   computeFibs(). In order to ensure that the benchmark measures are not impacted by class
   loading operations, a static initialization block loads the Fibonacci and garbage producer
   classes in a pre-benchmarking phase. */

public class NonDeterministic implements Runnable {
   /** Time measurement statistics */
   Measurements measurements = null;

   /** True if time measurements are recorded; false otherwise */
   boolean records_time_measures;

   /** Number of (outer) iterations, thus number of time measurements recorded */
   int nb_outer_iterations = 0;

   /** Number of inner iterations */
   int nb_inner_iterations = 0;

   /** Number of stress class iterations, also passed to the Fibonacci and garbage producer loads */
   int nb_stress_class_iterations = 0;

   /** Pause time inserted in each outer iteration, after the Fibonacci loads */
   int pause_time = 0;

   /**  Size passed to the garbage producers. A non-zero value also triggers
   the garbage production phase of each outer iteration */
   int allocation_array_size = 0;

   /** When true, garbage is produced in each outer iteration
   */
   boolean garbage_producer = false;

   /** Verbosity mode: if true, output contains detailed results on the various measurements
       made. Otherwise, only summary statistical information is output.<br>

   The verbosity can be selected by specifying "verbose" as the last command line argument.
   If not specified, it defaults to false (quiet).
    */

  static boolean verbosity;

  /** Thread priority assigned to this thread */
  int thread_priority;

  /** Array of beginning time values returned by System.nanoTime() */
  long [] wallclock_times_begin_loops=null;

  /** Array of end time values returned by System.nanoTime() */
  long [] wallclock_times_end_loops=null;

  static {
   System.out.println("\n--------------- Running NonDeterministic Program ---------------");
   System.out.println("   Note:\n    All time measurements are expressed in microsecond units.");

   // Pre-load all classes involved in the program, in order to prevent spurious
   // benchmarking measure disturbances which might be attributed to class loading
   // operations
   Fibonacci1 b_fib1 = new Fibonacci1(10);
   // Running each computation once also triggers any lazy initialization inside the methods, not
   // only class loading.
   Fibonacci2 b_fib2 = new Fibonacci2(10);
   b_fib1.computeFib();
   b_fib2.computeFib();

   GarbageProducer1 garbage_producer1 =  new GarbageProducer1(10);
   GarbageProducer2 garbage_producer2 =  new GarbageProducer2(10);
   garbage_producer1.produceGarbage(10);
   garbage_producer2.produceGarbage(10);


   System.out.println("   Static initialization finished: ");
   System.out.println("     ==> Fibonacci classes initialized and loaded");
   // Quiet output is the default until main() overrides it from the optional last argument.
   verbosity = false;
  }

  /** Outputs the statistical measure results obtained in the benchmark program
   */
  private void outputResults() {
    // Null is passed as the third argument; only the begin and end stamp arrays feed the
    // statistics.
    measurements.computeAndPrintStatResults(wallclock_times_begin_loops,
      wallclock_times_end_loops, null);
  }

  /** Launches the requested number of calls to the stress() method of the stress
      classes provided */
  void stress(String class_name, int nb_iterations, int nb_stress_class_iterations) {
    StressingObject test = null;
    try {
      // The class is loaded and instantiated by name through its no-argument constructor; any
      // failure, including a class that does not implement StressingObject, is printed and the
      // loads are skipped.
      test = (StressingObject) Class.forName(class_name).newInstance();
      test.setStressClassIterations(nb_stress_class_iterations);
      // Iterations run from 1 to nb_iterations inclusive; zero or a negative count runs no stress
      // call.
      for (int i = 1; i <= nb_iterations; i ++) {
           test.stress();
      }

    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /** Launches the specified number of invocations of the computeFib() method of
      classes Fibonacci1 and Fibonacci2 */
  void computeFibs(int nb_iterations, int fib) {
    Fibonacci1 f01 = new Fibonacci1(fib);
    Fibonacci2 f02 = new Fibonacci2(fib);
    // Both Fibonacci objects are built once and reused, so the loop times only computeFib() and
    // not construction.
    for (int i = 1; i <= nb_iterations; i++) {
       f01.computeFib();
       f02.computeFib();
    }
  }

   /** Launches the specified number of invocations of method produceGarbage() 
    of classes GarbageProducer1 and GarbageProducer2. Both producers are
    created with the given height. */
  void produceGarbage(int size, int garbage_prod_instances, int height) {
     GarbageProducer1 garbage_producer1 =  new GarbageProducer1(height);
     GarbageProducer2 garbage_producer2 =  new GarbageProducer2(height);
     // Each iteration calls both producers, so the total number of calls is twice size.
     for (int i = 1; i <= size; i++) {
       garbage_producer1.produceGarbage(garbage_prod_instances);
       garbage_producer2.produceGarbage(garbage_prod_instances);
     }
  }

   /** NonDeterministic class constructor.
       @param calls_measures records time measures if true.
       @param allocation_array_size size passed to the garbage producers;
              a non-zero value enables garbage production
       @param nb_iterations: total number of loop iterations
            executed by this thread
   */
  NonDeterministic(boolean calls_measures, int allocation_array_size,
     int nb_iterations) {
    records_time_measures = calls_measures;
    if (records_time_measures) {
       // Arrays hold one slot per outer iteration; run() indexes them by iteration, so
       // nb_iterations must be at least nb_outer_iterations.
       wallclock_times_begin_loops = new long[nb_iterations];
       wallclock_times_end_loops = new long[nb_iterations];
    }
    // Zero disables garbage production entirely; any other value, including a negative one,
    // enables it.
    if (allocation_array_size != 0) {
      garbage_producer = true;    // Garbage will be produced as well.
      this.allocation_array_size = allocation_array_size;
    }
    // Measurements is created even when times are not recorded, so the stress instance also owns
    // one that is never used.
    measurements = new Measurements(nb_iterations);
  }

  /** Sets the verbosity state (false or true) and passes it on to the
      measurements */
  private void setVerbosity(boolean verbosity) {
      NonDeterministic.verbosity = verbosity;
      this.measurements.setVerbosity(NonDeterministic.verbosity);
  }

  /**
   * Runs the outer loop. Each outer iteration applies the Fibonacci loads,
   * optionally sleeps for the pause time, then optionally produces garbage
   * through classes GarbageProducer1 and GarbageProducer2.
   * When time measures are recorded, the start and end time of each outer
   * iteration are stored.
   */
  public void run() {
    int i = 0;
    try {
       while (i < nb_outer_iterations) {
         // Recording is decided per instance, so only the bench thread stores timestamps; the
         // stress instance never allocates the arrays and must keep records_time_measures false.
         if (records_time_measures) {wallclock_times_begin_loops[i] = System.nanoTime();}

         // Apply Fibonacci loads
         computeFibs(nb_inner_iterations, nb_stress_class_iterations);

         // Pause after the Fibonacci loads
         if (pause_time != 0) {Thread.sleep(pause_time);}

         // Produce garbage
         if (garbage_producer) {
           // The Fibonacci argument goes to the producers as garbage_prod_instances and
           // allocation_array_size as height, so with 5 inner iterations, 3 stress class
           // iterations and size 100, each producer is built with height 100 and called 5 times
           // with 3.
           produceGarbage(nb_inner_iterations, nb_stress_class_iterations, allocation_array_size);
         }

         if (records_time_measures) {
            // The end stamp is taken after the pause and garbage phases, so the recorded duration
            // includes sleep time and allocation cost.
            wallclock_times_end_loops[i] = System.nanoTime();
         }

         i++;
       }
     }
     catch (InterruptedException e) {
	// An interrupt ends the loop early; entries from index i onward stay zero and are still passed
	// to the statistics.
	System.out.println("java.lang.Thread interrupted");
     }
   }


  /**
     Main method from which the bench and stress threads are launched
  */
  public static void main(String[] args) {
    Thread bench_thread = null;
    Thread stress_thread = null;
    int bench_pause_time = 0; // pause time for bench thread
    int bench_alloc_array_size = 0;
    int bench_priority = 0; // priority for bench thread

    int stress_pause_time = 0; // pause time for stressing thread
    int stress_alloc_array_size = 0; // size passed to the garbage producers of stressing thread
    int stress_priority = 0; // priority for stressing thread

    // Read command line parameter values for bench thread
    int bench_nb_iters = new Integer(args[0]).intValue();
    int bench_nb_inner_iters = new Integer(args[1]).intValue();
    int bench_nb_stress_class_iters = new Integer(args[2]).intValue();
    bench_alloc_array_size = new Integer(args[3]).intValue();
    bench_pause_time = new Integer(args[4]).intValue();
    String bench_priority_level = args[5];

    // Read command line parameter values for stress thread
    int stress_nb_iters = new Integer(args[6]).intValue();
    int stress_nb_inner_iters = new Integer(args[7]).intValue();
    int stress_nb_stress_class_iters = new Integer(args[8]).intValue();
    stress_alloc_array_size = new Integer(args[9]).intValue();
    stress_pause_time = new Integer(args[10]).intValue();
    String stress_priority_level = args[11];

    // Instantiate bench Thread runnable object   
    NonDeterministic bench =
       new NonDeterministic(true, bench_alloc_array_size, bench_nb_iters);
    // Verbosity is set before the stress instance exists; it is static, so it applies to both, but
    // only the bench measurements receive it.
    if (args.length >= 13 && args[12].equals("verbose")) {
       bench.setVerbosity(true);
    }else {
       bench.setVerbosity(false);
    }

    // Instantiate stress Thread runnable object   
    NonDeterministic stress =
       new NonDeterministic(false, stress_alloc_array_size, stress_nb_iters);

    // Only the stress thread may be skipped; zero counts for the bench thread end the program
    // instead.
    boolean stress_thread_required = true;
    // Any zero count for the bench thread is rejected before a thread is created, because
    // bench_thread is started and joined unconditionally later.
    if (bench_nb_iters == 0 || bench_nb_inner_iters == 0 || bench_nb_stress_class_iters == 0) {
       System.out.println(" Invalid number of iterations specified for bench thread");
       System.exit(1);
    } else {
       // Any value other than "max" or "norm", including a misspelling, falls back to minimum
       // priority without a warning.
       if (bench_priority_level.equalsIgnoreCase("max"))
             bench_priority = Thread.MAX_PRIORITY;
       else if (bench_priority_level.equalsIgnoreCase("norm"))
             bench_priority = Thread.NORM_PRIORITY;
       else 
             bench_priority = Thread.MIN_PRIORITY;
       bench_thread = new Thread(bench);  
       bench_thread.setPriority(bench_priority);
    }
    
    // When any stress count is zero, stress_thread stays null, so every later use is guarded by
    // stress_thread_required.
    if (stress_nb_iters == 0 || stress_nb_inner_iters == 0 || stress_nb_stress_class_iters == 0) {
       stress_thread_required = false;
     } else {
       if (stress_priority_level.equalsIgnoreCase("max"))
          stress_priority = Thread.MAX_PRIORITY;
       else if (stress_priority_level.equalsIgnoreCase("norm"))
          stress_priority = Thread.NORM_PRIORITY;
       else
          stress_priority = Thread.MIN_PRIORITY;
       stress_thread = new Thread(stress);  
       stress_thread.setPriority(stress_priority);
     } 
    
     // Configure parameter values for bench Thread
     bench.nb_outer_iterations = bench_nb_iters;
     bench.nb_inner_iterations = bench_nb_inner_iters;
     bench.nb_stress_class_iterations = bench_nb_stress_class_iters;
     bench.pause_time = bench_pause_time;
     bench.thread_priority = bench_priority;
   
     // Configure parameter values for stress Thread
     stress.nb_outer_iterations = stress_nb_iters;
     stress.nb_inner_iterations = stress_nb_inner_iters;
     stress.nb_stress_class_iterations = stress_nb_stress_class_iters;
     stress.pause_time = stress_pause_time;
     stress.thread_priority = stress_priority;
   
     System.out.println("   Initialization and configuration of program finished.");

     System.out.println(
       "\n======================================================================");
     System.out.println(
       "    NonDeterministic program parameters");
     System.out.println(
       "======================================================================");
     System.out.println(
       "   The options used for this run are:   ");
     System.out.println("-------------------------------------\n");
     System.out.println("  java.lang.Thread  bench thread parameters:");
     System.out.println("  ==========================================");
     System.out.println("   Number of outer loops: "+bench.nb_outer_iterations);
     System.out.println("   Number of inner iterations: "+bench.nb_inner_iterations);
     System.out.println("   Number of stress classes iterations: "+bench.nb_stress_class_iterations);
     System.out.println("   Size of elementary array to allocate: "+bench.allocation_array_size);
     System.out.println("   Inner pause time: "+bench.pause_time);
     System.out.println("   Priority level: "+bench_priority_level);
     System.out.println("   Effective priority assigned: "+bench.thread_priority);
     System.out.println();

     // Print java.lang.Thread stress thread parameter values
     if (stress_thread_required) {
       System.out.println("  java.lang.Thread stress thread parameters: ");
       System.out.println("  ==========================================");
       System.out.println("   Number of outer loops: "+stress.nb_outer_iterations);
       System.out.println("   Number of inner iterations: "+stress.nb_inner_iterations);
       System.out.println("   Number of stress classes iterations: "+stress.nb_stress_class_iterations);
       System.out.println("   Size of elementary array to allocate: "+stress.allocation_array_size);
       System.out.println("   Inner pause time: "+stress.pause_time);
       System.out.println("   Priority level: "+stress_priority_level);
       System.out.println("   Effective priority assigned: "+stress.thread_priority);
       System.out.println();
     }

     System.out.println("  Output detail level: "+(verbosity ? "detailed" : "summary"));     
     System.out.println("----------------------------------------------------------------------\n");
     System.out.println(
       "\n==================== Starting "+bench_nb_iters+" iterations ======================");

     long total_memory;  // Total amount of memory available to the benching VM

     // A collection before each reading reduces the share of garbage from initialization in the
     // reported figures.
     System.gc();
     total_memory = Runtime.getRuntime().totalMemory();  
     System.out.println("Total amount of VM memory : "+total_memory);
     
     System.gc();
     // The same variable is reused, so after this line it holds free memory rather than total
     // memory.
     total_memory =  Runtime.getRuntime().freeMemory();
     System.out.println("Amount of free  VM memory : "+total_memory);

     System.gc();
     total_memory =  Runtime.getRuntime().maxMemory();
     System.out.println("Max amount of   VM memory : "+total_memory);

     System.out.println(" Starting java.lang.Thread bench thread");
     // The bench thread is started first, so its first iterations may run before the stress load
     // begins.
     bench_thread.start();

     if (stress_thread_required) {
       System.out.println(" Starting java.lang.Thread stress thread");
       stress_thread.start();
     }

     try {
       // Results are printed only after both threads end, so the stress thread cannot disturb the
       // output phase.
       bench_thread.join();
       System.out.println(" java.lang.Thread bench thread terminated");

       // Wait for the stress thread to terminate
       if (stress_thread_required) {
          stress_thread.join();
          System.out.println(" java.lang.Thread stress thread terminated");
       }

       System.out.println(
         "==================== Requested "+bench_nb_iters+" iterations finished ============== \n");
       System.out.println("\n ==================== Starting output results ===========================");
       // This prints the bench instance only; the stress thread's timings are never recorded.
       bench.outputResults();
       System.out.println(" ==================== Finished results output ============================ \n ");
     } catch (InterruptedException e) {
       System.out.println(e);
     }
  }
}
