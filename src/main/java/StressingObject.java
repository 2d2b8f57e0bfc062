/**
   This class is the interface implemented by classes which perform
   a computation load through a stress() method.
*/
public interface StressingObject {
 /** Launches loop executions of this class */
 public void stress();

 /** Specify the number of iterations assigned to each stress iterator */
 public void setStressClassIterations(int nb_iterations);
}
