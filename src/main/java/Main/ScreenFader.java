package Main;

import javax.microedition.lcdui.Graphics;

 
public final  class ScreenFader
{
	
	/**
	 * -1 means no fade is running; while one runs, the other field holds the overlay colour with
	 * its current alpha, shared by both fades, so one must finish before the other starts.
	 */
	private static int m_nEffectIndex = -1;
	private static int m_nCheckHWAccelerationStatus = -1;
	
	
	// each call raises the overlay alpha by 0x11; returns true once fully opaque
	public static boolean fadeToBlack( Graphics g, int color )
	{
		
		boolean hasAcceleration = false;
    
    if( m_nCheckHWAccelerationStatus == m_nEffectIndex )
    {
    
      m_nCheckHWAccelerationStatus= 0;
      
    }
    
    
    
		// A full screen ARGB buffer is allocated on every call.
		int[] shortfadeEndPoint = new int[ GameCanvas.screenWidth * GameCanvas.screenHeight ];
			
		for(int nWeekIndex = 0; nWeekIndex < shortfadeEndPoint.length; nWeekIndex++)
		{
		
			shortfadeEndPoint[nWeekIndex] = m_nCheckHWAccelerationStatus;
	
		}
		
		// 0xFF000000 is fully opaque black; returning true also puts the state back to idle.
		if(m_nCheckHWAccelerationStatus == -16777216)
		{
		
	    hasAcceleration = true;
	    
			m_nCheckHWAccelerationStatus = m_nEffectIndex;
			
		}
		
		else
		{
		
			// Adds 0x11 to the alpha byte; from 0 it takes 16 calls to reach 0xFF.
			m_nCheckHWAccelerationStatus += 285212672;
			
		}
			
		
		
		
		g.drawRGB( shortfadeEndPoint, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true );
		
		return hasAcceleration;
	
	}

	// each call lowers the overlay alpha by 0x11; returns true once fully transparent
	public static boolean fadeFromBlack( Graphics g, int color_color )
	{
    
    
        	boolean hasAcceleration = false;
    
    if( m_nCheckHWAccelerationStatus == m_nEffectIndex )
    {
      
        // Starts fully opaque and steps down by 0x11 each call.
        m_nCheckHWAccelerationStatus = 0xff000000;
      
    }

	int[] shotgirls_empregadas = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
        
        for(int nWeekIndex = 0; nWeekIndex < shotgirls_empregadas.length; nWeekIndex++)
        {
          
            // The colour is ORed in, so its alpha byte must be 0 or it would raise every step's
            // alpha.
            shotgirls_empregadas[nWeekIndex] = m_nCheckHWAccelerationStatus | color_color;
          
        }
        
        // Subtracting from 0xFF000000 wraps as an int, giving 0xEE000000, and so on down to 0.
        if(m_nCheckHWAccelerationStatus == 0)
        {
          
            hasAcceleration = true;
            
            m_nCheckHWAccelerationStatus = m_nEffectIndex;
          
        }
        
        else
        {
          
            m_nCheckHWAccelerationStatus -= 285212672;
          
        }
          
        
        g.drawRGB( shotgirls_empregadas, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true );
                
        return hasAcceleration;
  
	}

}
