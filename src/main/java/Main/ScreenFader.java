/*
 * Fades the screen by drawing a full-screen ARGB overlay whose alpha changes by one step per call.
 * The static m_nOverlayColour carries the alpha between calls, so a fade is driven by calling the
 * same method every frame until it returns true.
 */
package Main;

import javax.microedition.lcdui.Graphics;

 
public final  class ScreenFader
{
	
	/**
	 * -1 marks that no fade is in progress, so the next call of either method begins from its own
	 * starting alpha.
	 */
	private static int m_nIdle = -1;
	private static int m_nOverlayColour = -1;
	
	
	// each call raises the overlay alpha by 0x11; returns true once fully opaque
	public static boolean fadeToBlack( Graphics g, int color )
	{
		
		boolean bDone = false;
    
    if( m_nOverlayColour == m_nIdle )
    {
    
      m_nOverlayColour= 0;
      
    }
    
    
    
		// A fresh screen-sized buffer is built on every call.
		int[] nPixels = new int[ GameCanvas.screenWidth * GameCanvas.screenHeight ];
			
		for(int nIndex = 0; nIndex < nPixels.length; nIndex++)
		{
		
			nPixels[nIndex] = m_nOverlayColour;
	
		}
		
		// Starting at 0, fifteen steps of 0x11000000 reach 0xff000000, so the 16th call draws the
		// opaque overlay and returns true.
		if(m_nOverlayColour == -16777216)
		{
		
	    bDone = true;
	    
			m_nOverlayColour = m_nIdle;
			
		}
		
		else
		{
		
			m_nOverlayColour += 285212672;
			
		}
			
		
		
		
		g.drawRGB( nPixels, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true );
		
		return bDone;
	
	}

	// each call lowers the overlay alpha by 0x11; returns true once fully transparent
	public static boolean fadeFromBlack( Graphics g, int color )
	{
    
    
        	boolean bDone = false;
    
    if( m_nOverlayColour == m_nIdle )
    {
      
        m_nOverlayColour = 0xff000000;
      
    }

	int[] nPixels = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
        
        for(int nIndex = 0; nIndex < nPixels.length; nIndex++)
        {
          
            // ORing in the colour keeps its RGB under the stepped alpha.
            nPixels[nIndex] = m_nOverlayColour | color;
          
        }
        
        if(m_nOverlayColour == 0)
        {
          
            bDone = true;
            
            m_nOverlayColour = m_nIdle;
          
        }
        
        else
        {
          
            m_nOverlayColour -= 285212672;
          
        }
          
        
        g.drawRGB( nPixels, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true );
                
        return bDone;
  
	}

}
