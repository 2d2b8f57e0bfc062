/*
 * Checks Measurements' statistics report against loop times whose figures are known. Each test
 * turns microsecond durations into begin and end timestamps, runs computeAndPrintStatResults with
 * System.out captured, and looks for whole report lines in the output.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Feeds computeAndPrintStatResults loop times chosen so that every figure of the report is known.
 * Loops 0 to 8 are left out of the statistics; loops 9 to 13 take 60, 59, 61, 60 and 85
 * microseconds, so the most frequent value is 60 and the mean is 65.
 */
class MeasurementsTest {

   /**
    * There are fourteen loops, so report percentages divide by 14: two loops give 14,28 %.
    */
   static final long[] LOOP_TIMES = {60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 59, 61, 60, 85};

   static String report(int[] missed_deadlines) {
      return report(LOOP_TIMES, missed_deadlines);
   }

   static String report(long[] loop_times, int[] missed_deadlines) {
      long[] begin = new long[loop_times.length];
      long[] end = new long[loop_times.length];
      for (int i = 0; i < loop_times.length; i++) {
         // Begins lie 5 ms apart in nanoseconds, which is longer than any loop given here, so
         // loops never overlap.
         begin[i] = 5000000L * i;
         end[i] = begin[i] + loop_times[i] * 1000;
      }
      return ProgramsTest.captureOutput(
            () -> new Measurements(loop_times.length).computeAndPrintStatResults(begin, end, missed_deadlines));
   }

   static void assertLines(String output, String... lines) {
      for (String line : lines) {
         // The newline stops a line from passing on a prefix, such as 10,01 inside 10,012.
         assertTrue(output.contains(line + "\n"), line);
      }
   }

   @Test
   void summaryFigures() {
      // From the mean 65 the deviations square to 25, 36, 16, 25 and 400; 502/5 = 100.4 has root
      // 10.0199, which is expected cut to 10,01.
      assertLines(report(null),
            "Mean execution time: 65 microseconds",
            "Best execution time: 59 microseconds",
            "Worst execution time: 85 microseconds",
            "Most frequent execution time: 60 microseconds, 2 occurences",
            "Execution time jitter: 26",
            "Standard deviation: 10,01");
   }

   @Test
   void longestRunOfIdenticalTimes() {
      assertLines(report(null), "Nb max identical results = 2 for value 60");
      // The longest run lasts to the last loop.
      long[] steady_end = {70, 70, 70, 70, 70, 70, 70, 70, 70, 60, 59, 61, 61, 61};
      assertLines(report(steady_end, null), "Nb max identical results = 3 for value 61");
   }

   @Test
   void deviationBucketsAndDeterminism() {
      String output = report(null);
      // Bucket labels repeat in both sections, so the output is split at the mean section's
      // header.
      int mean_section = output.indexOf("deviations based on mean execution time 65");
      assertTrue(mean_section > 0);
      String most_frequent = output.substring(0, mean_section);
      // From 60 the deviations are 0, 1, 1, 0 and 25, so "a to b" holds a < d <= b, and the two
      // exact matches count in no bucket.
      assertLines(most_frequent,
            "0 to 5 microseconds deviations: 2, 14,28 %",
            "5 to 10 microseconds deviations: 0, 0,00 %",
            "20 to 40 microseconds deviations: 1, 7,14 %",
            "20 microseconds determinism: 0.9916667",
            "40 microseconds determinism: 0.8875",
            " Overall determinism based on most frequent value 60 is: 0.8875");
      // From 65, the deviations 5, 4 and 5 fall in 0 to 5, 6 in 5 to 10, and 20 in 10 to 20.
      assertLines(output.substring(mean_section),
            "0 to 5 microseconds deviations: 3, 21,42 %",
            "5 to 10 microseconds deviations: 1, 7,14 %",
            "10 to 20 microseconds deviations: 1, 7,14 %",
            "20 to 40 microseconds deviations: 0, 0,00 %");
      assertFalse(output.substring(mean_section).contains("determinism"));
   }

   @Test
   void missedDeadlinesListedFromLoopNine() {
      int[] missed = new int[LOOP_TIMES.length];
      // Loop 3 is among the first nine loops the statistics skip, so it must not be listed.
      missed[3] = 4;
      missed[11] = 2;
      String output = report(missed);
      assertLines(output, " Deadline misses for Bench thread:", "For loop 11, number of deadline missed : 2");
      assertFalse(output.contains("For loop 3,"));
      assertFalse(report(null).contains("Deadline misses"));
   }
}
