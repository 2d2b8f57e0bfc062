/**
 * Creates collectable load: every produceGarbage call stores nb_allocations new int and float
 * arrays of arrays_size in its fields, dropping the earlier set for the collector.
 */
public class GarbageProducer2 {
   int arrays_size = 0;
   int[][] int_arrays = null;
   float[][] float_arrays = null;

   public GarbageProducer2 (int arrays_size) {
      this.arrays_size = arrays_size;
   }

   public void produceGarbage (int nb_allocations) {
      int i = 0;
      int_arrays = new int[nb_allocations][];
      float_arrays = new float[nb_allocations][];
      for (i=0; i<nb_allocations; i++) {
         int_arrays[i] = new int [arrays_size];
         float_arrays[i] = new float [arrays_size];
      }
   }
}
