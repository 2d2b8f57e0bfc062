/**
 * Turns per-loop start and end timestamps into execution-time statistics and prints text reports
 * to standard output. computeAndPrintStatResults is the entry point. It first fills the per-loop
 * arrays through computeRawTimeResults, then groups identical execution times, then runs the
 * report methods, which all read those shared arrays. Loops 0 to 8 are converted but left out of
 * every statistic, so a running value at index i covers loops 9 to i, and the last index holds the
 * figures for the whole run. The arrays are sized once in the constructor and reused by every
 * method.
 */
public class Measurements {

    /**
     * Divisor for each end-minus-start difference, giving the microsecond values the reports
     * print. Integer division drops the remainder, so a difference of 1999 becomes 1.
     */
    static final int TIME_UNIT_OF_MICROSECONDS = 1000;

    /**
     * When true, the per-loop table, each large deviation and the ordered value list are printed
     * as well. The constructor leaves it false.
     */
    boolean verbosity;
    /**
     * Every array has this length. The timestamp arrays, and a non-null missed-deadline array,
     * must have at least this many entries.
     */
    int nb_loops;

    long[]   exec_time_array;                // absolute time in microseconds
    long[]   mean_exec_time_array;           // absolute time in microseconds
    /**
     * Per loop, execution time minus the running mean at that loop. Filled for loops 9 onward.
     */
    int[]    delta_to_mean_exec_time_array;
    /**
     * Per loop, execution time minus the most frequent value. Filled only in
     * computeAndPrintStatResults, after grouping.
     */
    int[]    delta_to_ref_time_array;
    /**
     * Execution time minus that of the loop before. At loop 9 it compares against loop 8, which
     * the other statistics leave out.
     */
    int[]    delta_to_previous_array;
    /**
     * Running mean of the absolute deltas to the previous loop, truncated to an integer.
     */
    int[]    mean_delta_to_previous_array;
    long[]   min_exec_time_array;            // absolute time in microseconds
    long[]   max_exec_time_array;            // absolute time in microseconds
    /**
     * Running population standard deviation over loops 9 to i.
     */
    double[] standard_deviation_array;
    /**
     * Distinct execution times in first-seen order. Only the first k entries, with k returned by
     * groupSimilarValues, hold data.
     */
    long[]   values_array;                   // absolute time in microseconds
    /**
     * Occurrence count of the entry at the same position in values_array.
     */
    int[]    nb_values_array;
    /**
     * Positions into values_array and nb_values_array, ordered by descending count. The two arrays
     * themselves are never reordered.
     */
    int[]    values_indexes;
    /**
     * Running maximum minus running minimum at each loop.
     */
    int[]    exec_time_jitter_array;        // difference of absolute times returned by above implementation

    /**
     * Java zero-fills each array. Entries 0 to 8 of the derived arrays are never written, so they
     * stay 0.
     */
    Measurements(int nb) {
        verbosity = false;
        nb_loops = nb;
        exec_time_array               = new long   [nb_loops];
        mean_exec_time_array          = new long   [nb_loops];
        delta_to_mean_exec_time_array = new int    [nb_loops];
        delta_to_ref_time_array       = new int    [nb_loops];
        delta_to_previous_array       = new int    [nb_loops];
        mean_delta_to_previous_array  = new int[nb_loops];
        min_exec_time_array           = new long[nb_loops];
        max_exec_time_array           = new long[nb_loops];
        standard_deviation_array      = new double[nb_loops];
        exec_time_jitter_array        = new int[nb_loops];
        values_array                  = new long[nb_loops];
        nb_values_array               = new int[nb_loops];
        values_indexes                = new int[nb_loops];
    }

    public void setVerbosity(boolean verbosity) {
        this.verbosity = verbosity;
    }

    /**
     * Truncates toward zero rather than rounding, and uses a comma as the decimal separator, with
     * always two decimals. For example, 3.14159f gives multiplier 31415, which prints as "3,14",
     * and 1.05f prints as "1,05".
     */
    private static String floatAsTwoDecimalString(float value) {
        // Scaling by 10000 and casting to long keeps four decimal places. The second part then
        // drops the last two of them by dividing by 100.
        long multiplier = (long) (value * 10000);
        return Long.toString(multiplier / 10000) + "," + String.format("%02d", multiplier % 10000 / 100);
    }

    /**
     * Builds a histogram of exact execution times and returns the number of distinct values k.
     * Each time is matched by linear search against the k values found so far, so the cost grows
     * with loops times distinct values.
     */
    private int groupSimilarValues() {
        int k = 0;

        // Loops 0 to 8 are not counted.
        for (int i = 9; i < nb_loops; i++) {
            boolean add_to_list_values = true;
            for (int j = 0; j < k; j++) {
                if (exec_time_array[i] == values_array[j]) {
                    nb_values_array[j] += 1;
                    add_to_list_values = false;
                    break;
                }
            }
            // A new value takes the next free slot with count 1. k cannot exceed nb_loops - 9, so
            // arrays sized nb_loops always have room.
            if (add_to_list_values) {
                values_array[k] = exec_time_array[i];
                nb_values_array[k] = 1;
                k += 1;
            }
        }

        // Create an array of indexes
        for (int i = 0; i < k; i++) {
            // The indexes start as the identity order, which is first-seen order.
            values_indexes[i] = i;
        }

        //Order indexes based on values in value_array based on nb_values_array (very slow but permit to keep
        // indexes)
        for (int i = 0; i < k; i++) {
            // After this inner loop, position i holds the largest count among positions i onward,
            // so values_indexes ends sorted by descending count. Because >= also swaps on ties,
            // equal counts do not keep first-seen order. For example, three values each counted 2
            // end as indexes 2, 1, 0, and position 0 holds the latest-seen value among those with
            // the top count.
            for (int j = i + 1; j < k; j++) {
                if (nb_values_array[values_indexes[j]] >= nb_values_array[values_indexes[i]]) {
                    int tmp = values_indexes[i];
                    values_indexes[i] = values_indexes[j];
                    values_indexes[j] = tmp;
                }
            }
        }
        // k is the number of valid entries in values_array, nb_values_array and values_indexes.
        return k;
    }

    /**
     * Scans the deltas to the previous loop from loop 9 on. It counts deltas above 500 and below
     * -500 microseconds and tracks the longest run of loops with an unchanged execution time. A
     * run of n zero deltas means n + 1 equal times.
     */
    private void computeAndPrintRawDeviationResults() {
        int nb_steady_state_same_value = 0;
        int nb_deviations_in_advance = 0;
        int nb_deviations_late = 0;
        int max_nb_consecutive_similar_values = 0;
        int max_nb_consecutive_similar_values_idx = 0;

        System.out.println("\n================================================================================");
        System.out.println("Noticeable deviations:");
        System.out.println("================================================================================");

        for (int i = 9; i < nb_loops; i++) {
            // Each zero delta extends the current run.
            if (delta_to_previous_array[i] == 0) {
                nb_steady_state_same_value += 1;
            }
            // The last loop also ends a run, so a run that lasts to the end is counted.
            if (delta_to_previous_array[i] != 0 || i == nb_loops - 1) {
                // Keep only latest occurence of the highest serie
                if (nb_steady_state_same_value >= max_nb_consecutive_similar_values) {
                    // Example: times 100, 100, 100, 105 at loops 9 to 12, with loop 9 differing
                    // from loop 8, give zero deltas at loops 10 and 11. At loop 12 the count is 2,
                    // so the maximum becomes 3 and the stored index is 11, whose value is 100.
                    max_nb_consecutive_similar_values = nb_steady_state_same_value + 1;
                    // Loop i - 1 is in the run that just ended, so exec_time_array at that index is
                    // the repeated value.
                    max_nb_consecutive_similar_values_idx = i - 1;
                }
                // Reset so the next run counts from zero.
                nb_steady_state_same_value = 0;
            }

            // The bounds are strict, so a delta of exactly 500 or -500 falls in neither count.
            if (delta_to_previous_array[i] > 500) {
                nb_deviations_in_advance += 1;
                if (verbosity) {
                    System.out.println(
                            "For loop " + i
                            + ", execution time: " + exec_time_array[i]
                            + " microseconds, deviation: " + delta_to_previous_array[i] + " microseconds"
                    );
                }
            }

            if (delta_to_previous_array[i] < -500) {
                nb_deviations_late += 1;
                if (verbosity) {
                    System.out.println(
                            "For loop " + i
                            + ", execution time: " + exec_time_array[i]
                            + " microseconds, deviation: " + delta_to_previous_array[i] + " microseconds"
                    );
                }
            }
        }

        System.out.println("\n================================================================================");
        System.out.println("Summary of deviations based on previous:");
        System.out.println("================================================================================");
        System.out.println(
                "Nb noticeable positive deviations ( > 500 microseconds) = " + nb_deviations_in_advance
        );
        System.out.println(
                "Nb noticeable negative deviations ( < -500 microseconds) = " + nb_deviations_late
        );
        System.out.print(
                "Nb max identical results = " + max_nb_consecutive_similar_values
        );

        // The value is read back through the stored index, since exec_time_array does not change
        // after computeRawTimeResults.
        System.out.println(
                " for value " + exec_time_array[max_nb_consecutive_similar_values_idx]
        );
        System.out.println();
    }

    /**
     * A null array prints nothing. The header is printed only before the first loop with a nonzero
     * count, so a run with no misses prints no section at all. Loops 0 to 8 are not checked.
     */
    private void computeAndPrintMissedDeadlines(final int[] missed_deadline_array) {
        if (missed_deadline_array != null) {
            boolean table_header = false;
            for (int i = 9; i < nb_loops; i++) {
                if (missed_deadline_array[i] != 0) {
                    if (!table_header) {
                        table_header = true;
                        System.out.println("\n================================================================================");
                        System.out.println(" Deadline misses for Bench thread:");
                        System.out.println("================================================================================");

                    }
                    System.out.println("For loop " + i + ", number of deadline missed : " + missed_deadline_array[i]);
                }
            }
        }
    }

    /**
     * Must run before every other computing or printing method, since they all read the arrays it
     * fills. Each running value stored at index i covers loops 9 to i.
     */
    private void computeRawTimeResults(final long[] start_time_array, final long[] end_time_array) {
        for (int i = 0; i < nb_loops; i++) {
            // Converted for all loops, including 0 to 8, so the verbose table can show their
            // times.
            exec_time_array[i] = (end_time_array[i] - start_time_array[i]) / TIME_UNIT_OF_MICROSECONDS;
        }

        // A maximum starting at 0 is replaced by the first positive time, because the comparison
        // below is strictly greater.
        long max_exec_time = 0;
        long min_exec_time = 0;
        long min_exec_time_previous = 0;
        long min_exec_time_tmp = 0;
        long total_exec_time = 0;
        long total_deltas = 0;
        long mean_deltas = 0;

        for (int i = 9; i < nb_loops; i++) {
            long current_exec_time = exec_time_array[i];

            total_exec_time += current_exec_time;
            // i - 8 is the number of loops summed so far, and the long division truncates.
            // Example: times 100, 110, 90 at loops 9 to 11 give means 100, 105 and 100.
            long current_mean = total_exec_time / (i - 8);
            mean_exec_time_array[i] = current_mean;
            delta_to_mean_exec_time_array[i] = (int) (current_exec_time - current_mean);
            delta_to_previous_array[i] = (int) (exec_time_array[i] - exec_time_array[i - 1]);

            // Absolute values keep rises and falls from cancelling. Deltas of +10 and -10 give a
            // mean of 10, not 0.
            total_deltas += Math.abs(delta_to_previous_array[i]);
            mean_deltas = total_deltas / (i - 8);
            mean_delta_to_previous_array[i] = (int) mean_deltas;

            if (current_exec_time > max_exec_time) {
                max_exec_time = current_exec_time;
            }
            // A min of 0 means no minimum has been set yet. Any lower value is a new minimum.
            if (current_exec_time < min_exec_time ||
                    min_exec_time == 0) {
                min_exec_time = current_exec_time;
            }
            // Stored per loop, so index nb_loops - 1 holds the whole-run minimum and maximum.
            min_exec_time_array[i] = min_exec_time;
            max_exec_time_array[i] = max_exec_time;

            // The spread of loops 9..i, loop i included, is measured against the running mean at i,
            // not against each sample's own mean at the time it was taken.
            double sum = 0;
            // The sum is recomputed from scratch at every loop, so the total work grows with the
            // square of the loop count.
            for (int j = 9; j <= i; j++) {
                long difference = exec_time_array[j] - mean_exec_time_array[i];
                sum += Math.pow(difference, 2);
            }
            // Divides by the sample count rather than the count minus one.
            standard_deviation_array[i] = Math.sqrt(sum / (i - 8));

            // Example: a running minimum of 90 and maximum of 110 give a jitter of 20.
            exec_time_jitter_array[i] = (int)(max_exec_time - min_exec_time);
        }
    }

    /**
     * Prints one line per loop using the arrays from computeRawTimeResults, plus
     * delta_to_ref_time_array, which computeAndPrintStatResults fills just before calling this.
     */
    private void printTimeMeasurementsResults(final long[] start_time_array, final long[] end_time_array) {
        System.out.println("\n================================================================================");
        System.out.println("Time measurement results:");
        System.out.println("================================================================================");

        for (int i = 0; i < nb_loops; i++) {

            System.out.print("Loop_no: " + i + " | ");
            System.out.print("exec_time: " + exec_time_array[i] + " | ");

            // Following results are relevant only for loop index >= 9
            if (i >= 9) {
                System.out.print("start time: " + start_time_array[i] + " | ");
                System.out.print("end time: " + end_time_array[i] + " | ");
                System.out.print("mean_exec: " + mean_exec_time_array[i] + " | ");
                System.out.print("delta_previous: " + delta_to_previous_array[i] + " | ");
                System.out.print("mean_delta_previous: " + mean_delta_to_previous_array[i] + " | ");
                System.out.print(
                        "delta_mean_exec: " + delta_to_mean_exec_time_array[i] + " | "
                );
                System.out.print("delta_ref: " + delta_to_ref_time_array[i] + " | ");
                System.out.print("min_exec: " + min_exec_time_array[i] + " | ");
                System.out.print("max_exec: " + max_exec_time_array[i] + " | ");
                // Narrowed to float and printed truncated to two decimals with a comma separator.
                System.out.print("std_dev: " + floatAsTwoDecimalString((float)standard_deviation_array[i]) + " | ");
                System.out.print("exec_jitter: " + exec_time_jitter_array[i] + " | ");
            }
            System.out.println();
        }
    }

    /**
     * For each distinct value except the one at sorted position 0, the deviation from the
     * reference is multiplied by its occurrence count. It is then added to every threshold total
     * whose bound exceeds the deviation, so the totals are cumulative: a deviation of 30 counts
     * toward 40, 50 and so on up to 1000, but not toward 5, 10 or 20. Each score is 1 minus its
     * total divided by (nb_loops - 10) × reference_value.
     */
    private void computeAndPrintDeterminism(int nb_similar_values, long reference_value,
                                                   final String reference_string ) {
        long total_values_deviations = 0;
        long total_5us_deviations = 0;
        long total_10us_deviations = 0;
        long total_20us_deviations = 0;
        long total_40us_deviations = 0;
        long total_50us_deviations = 0;
        long total_75us_deviations = 0;
        long total_100us_deviations = 0;
        long total_200us_deviations = 0;
        long total_300us_deviations = 0;
        long total_400us_deviations = 0;
        long total_500us_deviations = 0;
        long total_750us_deviations = 0;
        long total_1000us_deviations = 0;

        for (int i = 0; i < nb_similar_values; i++) {
            // Values are reached through values_indexes, so i = 0 is the most frequent value.
            long deviation_to_reference = Math.abs(values_array[values_indexes[i]] - reference_value);
            long weighted_deviation_to_reference = deviation_to_reference * nb_values_array[values_indexes[i]];

            // Skipping position 0 leaves out the most frequent value. When that value is the
            // reference, its deviation is 0 anyway.
            if (i > 0) {
                if (deviation_to_reference < 5) {
                    total_5us_deviations = total_5us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 10) {
                    total_10us_deviations = total_10us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 20) {
                    total_20us_deviations = total_20us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 40) {
                    total_40us_deviations = total_40us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 50) {
                    total_50us_deviations = total_50us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 75) {
                    total_75us_deviations = total_75us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 100) {
                    total_100us_deviations = total_100us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 200) {
                    total_200us_deviations = total_200us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 300) {
                    total_300us_deviations = total_300us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 400) {
                    total_400us_deviations = total_400us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 500) {
                    total_500us_deviations = total_500us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 750) {
                    total_750us_deviations = total_750us_deviations + weighted_deviation_to_reference;
                }
                if (deviation_to_reference < 1000) {
                    total_1000us_deviations = total_1000us_deviations + weighted_deviation_to_reference;
                }
                // The overall total has no bound, so deviations of 1000 or more count only here.
                total_values_deviations += weighted_deviation_to_reference;
            }
        }

        // The cast makes this a float division. Example: nb_loops 110, reference 100 and one other
        // value 103 seen 20 times give a weighted total of 60 over 10000, so every threshold
        // scores 0.994. A reference of 0 yields infinity or NaN rather than an exception.
        float deviation_5us = 1 - (float) total_5us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("5 microseconds determinism: " + deviation_5us);
        float deviation_10us = 1 - (float) total_10us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("10 microseconds determinism: " + deviation_10us);
        float deviation_20us = 1 - (float) total_20us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("20 microseconds determinism: " + deviation_20us);
        float deviation_40us = 1 - (float) total_40us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("40 microseconds determinism: " + deviation_40us);
        float deviation_50us = 1 - (float) total_50us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("50 microseconds determinism: " + deviation_50us);
        float deviation_75us = 1 - (float) total_75us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("75 microseconds determinism: " + deviation_75us);
        float deviation_100us = 1 - (float) total_100us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("100 microseconds determinism: " + deviation_100us);
        float deviation_200us = 1 - (float) total_200us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("200 microseconds determinism: " + deviation_200us);
        float deviation_300us = 1 - (float) total_300us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("300 microseconds determinism: " + deviation_300us);
        float deviation_400us = 1 - (float) total_400us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("400 microseconds determinism: " + deviation_400us);
        float deviation_500us = 1 - (float) total_500us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("500 microseconds determinism: " + deviation_500us);
        float deviation_750us = 1 - (float) total_750us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("750 microseconds determinism: " + deviation_750us);
        float deviation_1000us = 1 - (float) total_1000us_deviations / ((nb_loops - 10) * reference_value);
        System.out.println("1000 microseconds determinism: " + deviation_1000us);

        float deviation = 1 - (float) total_values_deviations / ((nb_loops - 10) * reference_value);
        // reference_string is printed directly before the number, so it carries its own trailing
        // space.
        System.out.println("\n Overall determinism based on " + reference_string + reference_value + " is: " + deviation);
        System.out.println("--------------------------------------------------------------------------------\n");
    }

    /**
     * Counts occurrences by their distance from the reference, weighted by count. Values equal to
     * the reference are skipped. Each bucket excludes its lower bound and includes its upper bound
     * on both sides of the reference: with reference 100, both 105 and 95 go to 0 to 5, and 106
     * goes to 5 to 10. values_array is walked directly because order does not matter for counting.
     */
    private void computeAndPrintDeviations(int nb_similar_values, long reference_value) {
            int deviations_in_0_to_5us = 0;
            int deviations_in_5_to_10us = 0;
            int deviations_in_10_to_20us = 0;
            int deviations_in_20_to_40us = 0;
            int deviations_in_40_to_50us = 0;
            int deviations_in_50_to_75us = 0;
            int deviations_in_75_to_100us = 0;
            int deviations_in_100_to_200us = 0;
            int deviations_in_200_to_300us = 0;
            int deviations_in_300_to_400us = 0;
            int deviations_in_400_to_500us = 0;
            int deviations_in_500_to_750us = 0;
            int deviations_in_750_to_1000us = 0;
            int deviations_in_more_than_1000us = 0;

            for (int i  = 0 ; i < nb_similar_values ; i ++) {
                if (values_array[i] != reference_value) {
                    // Values above and below the reference fall into the same buckets by absolute
                    // distance.
                    if (values_array[i] >= reference_value) {
                        if (values_array[i] <= reference_value + 5) {
                            deviations_in_0_to_5us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 10) {
                            deviations_in_5_to_10us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 20) {
                            deviations_in_10_to_20us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 40) {
                            deviations_in_20_to_40us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 50) {
                            deviations_in_40_to_50us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 75) {
                            deviations_in_50_to_75us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 100) {
                            deviations_in_75_to_100us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 200) {
                            deviations_in_100_to_200us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 300) {
                            deviations_in_200_to_300us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 400) {
                            deviations_in_300_to_400us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 500) {
                            deviations_in_400_to_500us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 750) {
                            deviations_in_500_to_750us += nb_values_array[i];
                        } else if (values_array[i] <= reference_value + 1000) {
                            deviations_in_750_to_1000us += nb_values_array[i];
                        } else {
                            deviations_in_more_than_1000us += nb_values_array[i];
                        }
                    } else {
                        if (values_array[i] >= reference_value - 5) {
                            deviations_in_0_to_5us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 10) {
                            deviations_in_5_to_10us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 20) {
                            deviations_in_10_to_20us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 40) {
                            deviations_in_20_to_40us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 50) {
                            deviations_in_40_to_50us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 75) {
                            deviations_in_50_to_75us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 100) {
                            deviations_in_75_to_100us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 200) {
                            deviations_in_100_to_200us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 300) {
                            deviations_in_200_to_300us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 400) {
                            deviations_in_300_to_400us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 500) {
                            deviations_in_400_to_500us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 750) {
                            deviations_in_500_to_750us += nb_values_array[i];
                        } else if (values_array[i] >= reference_value - 1000) {
                            deviations_in_750_to_1000us += nb_values_array[i];
                        } else {
                            deviations_in_more_than_1000us += nb_values_array[i];
                        }
                    }
                }
            }

        System.out.println("Lower values below are exclusive, higher value are inclusive : ");
        // Percentages are taken over nb_loops, which includes loops 0 to 8 that never enter a
        // bucket. Example: 4 occurrences out of 200 loops print as "4, 2,00 %".
        System.out.println("0 to 5 microseconds deviations: " + deviations_in_0_to_5us + ", " + floatAsTwoDecimalString((float)deviations_in_0_to_5us / nb_loops * 100) + " %");
        System.out.println("5 to 10 microseconds deviations: " + deviations_in_5_to_10us + ", " + floatAsTwoDecimalString((float)deviations_in_5_to_10us / nb_loops * 100) + " %");
        System.out.println("10 to 20 microseconds deviations: " + deviations_in_10_to_20us + ", " + floatAsTwoDecimalString((float)deviations_in_10_to_20us / nb_loops * 100) + " %");
        System.out.println("20 to 40 microseconds deviations: " + deviations_in_20_to_40us + ", " + floatAsTwoDecimalString((float)deviations_in_20_to_40us / nb_loops * 100 )+ " %");
        System.out.println("40 to 50 microseconds deviations: " + deviations_in_40_to_50us + ", " + floatAsTwoDecimalString((float)deviations_in_40_to_50us / nb_loops * 100) + " %");
        System.out.println("50 to 75 microseconds deviations: " + deviations_in_50_to_75us + ", " + floatAsTwoDecimalString((float)deviations_in_50_to_75us / nb_loops * 100 )+ " %");
        System.out.println("75 to 100 microseconds deviations: " + deviations_in_75_to_100us + ", " + floatAsTwoDecimalString((float)deviations_in_75_to_100us / nb_loops * 100) + " %");
        System.out.println("100 to 200 microseconds deviations: " + deviations_in_100_to_200us + ", " + floatAsTwoDecimalString((float)deviations_in_100_to_200us / nb_loops * 100) + " %");
        System.out.println("200 to 300 microseconds deviations: " + deviations_in_200_to_300us + ", " + floatAsTwoDecimalString((float)deviations_in_200_to_300us / nb_loops * 100) + " %");
        System.out.println("300 to 400 microseconds deviations: " + deviations_in_300_to_400us + ", " + floatAsTwoDecimalString((float)deviations_in_300_to_400us / nb_loops * 100) + " %");
        System.out.println("400 to 500 microseconds deviations: " + deviations_in_400_to_500us + ", " + floatAsTwoDecimalString((float)deviations_in_400_to_500us / nb_loops * 100) + " %");
        System.out.println("500 to 750 microseconds deviations: " + deviations_in_500_to_750us + ", " + floatAsTwoDecimalString((float)deviations_in_500_to_750us / nb_loops * 100) + " %");
        System.out.println("750 to 1000 microseconds deviations: " + deviations_in_750_to_1000us + ", " + floatAsTwoDecimalString((float)deviations_in_750_to_1000us / nb_loops * 100) + " %");
        System.out.println("More than 1000 microseconds deviations: " + deviations_in_more_than_1000us  + ", " + floatAsTwoDecimalString((float)deviations_in_more_than_1000us/ nb_loops * 100) + " %");
    }


    /**
     * This method relies on groupSimilarValues having sorted values_indexes by count.
     */
    private void computeAndPrintOrderedValues(int nb_similar_values, long reference_value, long mean_exec_time){
        //Print ordered list of values
        System.out.println("\n================================================================================");
        System.out.println("Ordered list of values:");
        System.out.println("================================================================================");

        // Loop based on nb_values_array
        int series_index = 0;
        // Walks groups of consecutive positions in values_indexes that share a count, from the
        // highest count to the lowest.
        while (series_index < nb_similar_values) {
            int curr_nb_value = nb_values_array[values_indexes[series_index]];
            int serie_start = series_index;
            long highest_value = values_array[values_indexes[serie_start]];
            int serie_end = serie_start;
            //Find the series end
            while ((serie_end < nb_similar_values) && (nb_values_array[values_indexes[serie_end]] == curr_nb_value)){
                serie_end++;
            }

            long previous_highest_value = 0;

            // Always print from highest to lowest value
            for (int i = serie_start; i < serie_end; i++) {
                // Each pass takes the largest value strictly below the previous pick, while the
                // first pass takes the plain maximum. Grouped values are distinct, so each pass
                // finds the next one. Example: a group holding 120, 100 and 130 prints 130, 120,
                // then 100.
                previous_highest_value = highest_value;
                highest_value = 0;
                int index_highest_value = 0;
                int index_lowest_value = 0;

                for (int j = serie_start; j < serie_end; j++){
                    long curr_value = values_array[values_indexes[j]];
                    if (i == serie_start) {
                        if (curr_value > highest_value) {
                            highest_value = curr_value;
                            index_highest_value = j;
                        }
                    } else {
                        if ((curr_value > highest_value) && (curr_value < previous_highest_value)) {
                            highest_value = curr_value;
                            index_highest_value = j;
                        }
                    }
                }
                System.out.print("   Execution time " + highest_value);
                System.out.print(" occurred " + nb_values_array[values_indexes[index_highest_value]] + " times, ");
                // Both deviations are signed: positive means slower than the reference or the
                // mean.
                System.out.print(" ref deviation is " + (int)(highest_value - reference_value) + " microseconds, ");
                System.out.print(" mean deviation is " + (int)(highest_value - mean_exec_time) + " microseconds");
                System.out.println();
            }
            // The next group starts where this one ended.
            series_index = serie_end;
            System.out.println();

        }
    }


    /**
     * The order of steps matters. Raw results come first, then grouping, which reads
     * exec_time_array. The deltas to the most frequent value come next, because they need position
     * 0 of the sorted indexes and the verbose table prints them. The timestamp arrays must hold at
     * least nb_loops entries, and missed_deadline_array may be null.
     */
    void computeAndPrintStatResults(final long start_time_array[], final long end_time_array[],
                                    final int[] missed_deadline_array) {

        computeRawTimeResults(start_time_array, end_time_array);

        // get last values of min, max, jitter, standard deviation and mean
        long mean = mean_exec_time_array[nb_loops - 1];
        long mean_deltas = mean_delta_to_previous_array[nb_loops - 1];
        long min_exec_time = min_exec_time_array[nb_loops - 1];
        long max_exec_time = max_exec_time_array[nb_loops - 1];
        int jitter = exec_time_jitter_array[nb_loops - 1];
        double standard_deviation = standard_deviation_array[nb_loops - 1];

        int nb_similar_values;
        nb_similar_values = groupSimilarValues();

        // Following array is relevant only for loop index >= 9
        long most_frequent_value = values_array[values_indexes[0]];
        // Loops 0 to 8 keep a delta of 0.
        for (int i = 9; i < nb_loops; i++) {
            delta_to_ref_time_array[i] = (int) (exec_time_array[i] - most_frequent_value);
        }

        if (verbosity) {
            printTimeMeasurementsResults(start_time_array, end_time_array);
        }

        computeAndPrintRawDeviationResults();

        computeAndPrintMissedDeadlines(missed_deadline_array);

        //------------------------------Start of print deviation section based on most frequent value
        System.out.println("\n======================================================================");
        System.out.println("Percentage report of deviations:");
        System.out.println("======================================================================\n");
        System.out.print("--------------- deviations based on most frequent value ");
        System.out.println(most_frequent_value +" ---------------");

        // Deviations are reported twice, against the most frequent value and against the mean.
        // Determinism is scored only against the most frequent value.
        computeAndPrintDeviations(nb_similar_values, most_frequent_value);

        computeAndPrintDeterminism(nb_similar_values, most_frequent_value, "most frequent value ");

        System.out.print("\n--------------- deviations based on mean execution time ");
        System.out.println(mean + " ---------------");

        // The mean is a truncated long, so only values exactly equal to it are skipped.
        computeAndPrintDeviations(nb_similar_values, mean);

        //------------------------------End of section deviation based on most frequent value

        if (verbosity) {
            computeAndPrintOrderedValues(nb_similar_values, most_frequent_value, mean);
        }

        //------------------------------ Summary of results
        System.out.println("\n======================================================================");
        System.out.println("Summary of results:");
        System.out.println("========================================================================");

        System.out.println("Mean execution time: " + mean + " microseconds");
        System.out.println("Best execution time: " + min_exec_time + " microseconds");
        System.out.println("Worst execution time: " + max_exec_time + " microseconds");

        // Repeats most_frequent_value together with its occurrence count.
        System.out.print("Most frequent execution time: " + values_array[values_indexes[0]] + " microseconds, ");
        System.out.println(nb_values_array[values_indexes[0]] + " occurences");

        // Maximum minus minimum execution time over loops 9 onward, in microseconds.
        System.out.println("Execution time jitter: " + jitter);

        System.out.println("Standard deviation: " + floatAsTwoDecimalString((float)standard_deviation));

        System.out.println("\n");
    }
}
