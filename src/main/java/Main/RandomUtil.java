package Main;

import java.util.Random;

 
public final class RandomUtil
{
   
    private static Random random = new Random();
    
    private static int lastRandom;
    
    /**
     * Integer.MIN_VALUE comes back unchanged, since its negation overflows.
     */
    public static int absolute( int value )
    {
    
      if( value >= 0 )
      
         return value;
         
      return -value;
      
    }
    
    // draws again until the value is not below min (negative remainders are rejected too)
    public static int randomInRange(int min, int max)
    {

    	// Result lies in min..max inclusive; min must not exceed max or no draw qualifies, and max
    	// + 1 must not be 0.
    	do lastRandom = ( random.nextInt() % ( max + 1 ) );        	
      
	while(lastRandom < min);
      
    	return(lastRandom);

    	}
    
    // point is { x, y }, rect is { x, y, width, height }
    public static boolean isInside( int[] point, int[] rect )
    {
    
      // Edges count as inside.
      if( point[ 0 ] >= rect[ 0 ] && point[ 0 ] <= rect[ 0 ] + rect[ 2 ] && point[ 1 ] >= rect[ 1 ] && point[ 1 ] <= ( rect[ 1 ] + rect[ 3 ] ) )
      
         return true;
         
      return false;
      
   }
}
