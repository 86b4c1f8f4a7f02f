package Main;

public interface Layout
{

   int[] screenSize = { 200, 240 };

   int[] iconSize = { 18, 20 };

   /**
    * Filled once when the interface is initialized and always { 120, 180 }.
    */
   int[] bounds = createBounds();

   int[] margin = { 10, 10 };

   int[] origin = { 0, 0 };

   static int[] createBounds()
   {
   
      int[] size = { 155, 120 };
      
      return new int[]{ 120, 180 }; 
   
   }
   
}
