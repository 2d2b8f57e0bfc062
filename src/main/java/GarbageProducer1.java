/**
 * Allocates garbage: each produceGarbage call builds nb_allocations int and float arrays of the
 * constructor's size, replacing the previous batch so the old arrays become unreachable.
 */
public class GarbageProducer1 {
   int arrays_size = 0;
   int[][] int_arrays = null;
   float[][] float_arrays = null;

   public GarbageProducer1 (int arrays_size) {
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
