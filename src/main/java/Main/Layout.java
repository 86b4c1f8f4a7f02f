/*
 * Holds fixed two-element layout arrays, such as board size and bull position, shared by
 * implementing classes.
 */
package Main;

public interface Layout
{

   int[] boardSize = { 200, 240 };

   int[] iconSize = { 18, 20 };

   int[] bullPosition = createBullPosition();

   int[] margin = { 10, 10 };

   int[] origin = { 0, 0 };

   static int[] createBullPosition()
   {
   
      return new int[]{ 120, 180 }; 
   
   }
   
}
