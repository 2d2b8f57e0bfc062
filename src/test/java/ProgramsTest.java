/*
 * Runs the three programs' main methods in this JVM with short argument lists and captures what
 * they print, checking the echoed parameters, the thread start and end lines, and the summary
 * report. captureOutput, which MeasurementsTest also uses, swaps System.out for the length of one
 * call. Runs that must end in System.exit start a child JVM instead. Each program's stress method
 * is also called directly with a class name.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Runs each program's main with small arguments and its stress threads on, and checks what it
 * prints.
 */
class ProgramsTest {

   static String captureOutput(Runnable run) {
      // System.out is process-wide, so output from any thread the program starts while run is
      // going lands in the buffer too. The finally restores the saved stream even when run throws,
      // and the exception then reaches the test.
      PrintStream saved_out = System.out;
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      System.setOut(new PrintStream(output, true));
      try {
         run.run();
      } finally {
         System.setOut(saved_out);
      }
      return output.toString();
   }

   static void assertParametersAndReport(String output, String... parameter_lines) {
      for (String line : parameter_lines) {
         assertTrue(output.contains(line), line);
      }
      assertTrue(output.contains("Summary of results:"));
      assertTrue(Pattern.compile("Mean execution time: \\d+ microseconds").matcher(output).find());
      assertTrue(output.contains("Finished results output"));
   }

   // Reads the printed RelativeTime values: the period is the measured cost plus added_ns.
   static void assertPeriodIsMeasuredCostPlus(String output, long added_ns) {
      // Both values print as (ms, ns) pairs. Comparing total nanoseconds lets a carry between the
      // fields pass: (0 ms, 950000 ns) plus 100000 ns shows as (1 ms, 50000 ns), which is 1050000
      // ns either way. The space after the second colon is optional.
      Matcher m = Pattern.compile("Measured computation time for bench: \\((\\d+) ms, (\\d+) ns\\)\n"
            + "  Computed period for bench: ?\\((\\d+) ms, (\\d+) ns\\)").matcher(output);
      assertTrue(m.find());
      long measured = Long.parseLong(m.group(1)) * 1000000L + Long.parseLong(m.group(2));
      assertTrue(measured > 0);
      assertEquals(measured + added_ns, Long.parseLong(m.group(3)) * 1000000L + Long.parseLong(m.group(4)));
   }

   @Test
   void nonDeterministicTimesBenchBesideStressThread() {
      // There are two groups of six arguments, bench then stress; max and min come out as 10 and
      // 1, the java.lang.Thread bounds.
      String output = captureOutput(() -> NonDeterministic.main(new String[] {
            "20", "3", "12", "50", "1", "max", "20", "2", "11", "40", "1", "min"}));
      assertParametersAndReport(output,
            "   Number of outer loops: 20", "   Number of inner iterations: 3",
            "   Number of stress classes iterations: 12", "   Size of elementary array to allocate: 50",
            "   Effective priority assigned: 10", "   Number of stress classes iterations: 11",
            "   Effective priority assigned: 1",
            " Starting java.lang.Thread bench thread", " Starting java.lang.Thread stress thread",
            " java.lang.Thread bench thread terminated", " java.lang.Thread stress thread terminated");
   }

   @Test
   void deterministicRunsPeriodicBenchBesideStressThreads() {
      // There are three groups of five arguments: max and norm give 38 and 20 for the two
      // javax.Realtime threads, while min gives 1 for the java.lang.Thread stress thread.
      String output = captureOutput(() -> Deterministic.main(new String[] {
            "20", "3", "12", "1", "max", "10", "2", "11", "1", "norm", "10", "2", "10", "1", "min"}));
      assertParametersAndReport(output,
            "   Number of outer loops: 20", "   Number of stress classes iterations: 12",
            "   Effective priority assigned: 38", "   Number of stress classes iterations: 11",
            "   Effective priority assigned: 20", "   Number of stress classes iterations: 10",
            "   Effective priority assigned: 1",
            "   Starting java.lang.Thread stress thread", "   Starting javax.Realtime bench thread",
            "   Starting javax.Realtime stress thread", "   Bench javax.Realtime thread terminated",
            "   Stress javax.Realtime thread terminated", "   Stress java.lang.Thread terminated");
      // The bench period must be its measured computation time plus exactly one millisecond.
      assertPeriodIsMeasuredCostPlus(output, 1000000L);
   }

   @Test
   void gcDeterministicAddsMarginToPeriodWithoutPause() {
      String output = captureOutput(() -> GCDeterministic.main(new String[] {
            "20", "3", "12", "50", "0", "max", "10", "2", "11", "40", "1", "norm",
            "10", "2", "10", "30", "1", "min"}));
      assertParametersAndReport(output,
            "   Number of outer loops: 20", "   Size of elementary array to allocate: 50",
            "   Effective priority assigned: 38", "   Size of elementary array to allocate: 40",
            "   Effective priority assigned: 20", "   Size of elementary array to allocate: 30",
            "   Effective priority assigned: 1",
            "   Starting java.lang.Thread stress thread", "   Starting javax.RealtimeThread bench thread",
            "   Starting javax.RealtimeThread stress thread", "   Bench javax.RealtimeThread terminated",
            "   Stress javax.RealtimeThread terminated", "   Stress java.lang.Thread terminated");
      // Here the added margin is 100000 ns, a tenth of Deterministic's.
      assertPeriodIsMeasuredCostPlus(output, 100000L);
   }

   // main calls System.exit, so each program runs in a child JVM.
   @Test
   void zeroBenchCountPrintsErrorAndExitsOne() throws Exception {
      // Each row is the main class, then arguments of that program's usual length, with zero outer
      // loops in the bench group.
      String[][] runs = {
         {"NonDeterministic", "0", "3", "12", "50", "1", "max", "0", "0", "0", "0", "0", "min"},
         {"Deterministic", "0", "3", "12", "1", "max", "0", "0", "0", "0", "min", "0", "0", "0", "0", "min"},
         {"GCDeterministic", "0", "3", "12", "50", "1", "max", "0", "0", "0", "0", "0", "min",
          "0", "0", "0", "0", "0", "min"}};
      for (String[] run : runs) {
         List<String> command = new ArrayList<>(Arrays.asList(
               System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
               "-cp", System.getProperty("java.class.path")));
         command.addAll(Arrays.asList(run));
         // Stderr is merged so the message is found on either stream. All output is read before
         // waitFor so the child cannot stall on a full pipe.
         Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
         String output = new String(process.getInputStream().readAllBytes());
         assertEquals(1, process.waitFor(), run[0]);
         assertTrue(output.toLowerCase().contains("invalid number of iterations specified for bench thread"), run[0]);
         // No thread may start once the count is rejected.
         assertFalse(output.contains("Starting"), run[0]);
      }
   }

   @Test
   void stressLoadsStressingObjectByName() {
      NonDeterministic non_deterministic = new NonDeterministic(false, 0, 1);
      Deterministic deterministic = new Deterministic(1);
      GCDeterministic gc_deterministic = new GCDeterministic(1);
      List<Consumer<String>> stress_calls = Arrays.asList(
            name -> non_deterministic.stress(name, 3, 12),
            name -> deterministic.stress(name, 3, 12),
            name -> gc_deterministic.stress(name, 3, 12));
      for (Consumer<String> stress : stress_calls) {
         // A StressingObject named by class runs without printing anything.
         assertEquals("", captureOutput(() -> stress.accept("Fibonacci1")));
         // The ClassCastException is printed to System.out rather than thrown; a throw would pass
         // out of captureOutput and fail the test.
         assertTrue(captureOutput(() -> stress.accept("java.lang.Object"))
               .startsWith("java.lang.ClassCastException: class java.lang.Object cannot be cast to class StressingObject"));
      }
   }
}
