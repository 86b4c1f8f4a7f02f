package Main;

import javax.microedition.lcdui.Graphics;
import unnamed.Sprite;


/**
 * One animal on a grid cell: row picks a set in arraySet, column picks a data item in it, so both
 * must stay in 0..2.
 */
public final class Animal
{

      
   private boolean m_bActive = false;
   
   
   
   private int m_nRow, m_nColumn;
   
   
   
   private Sprite m_Sprite;
   
   	
   /**
    * Shared by every animal; the last one constructed replaces it for all, including drawSwing and
    * takePendingBonus.
    */
   private static Swing m_Swing;
   
   
   private int centerX,centerY; 
   
   
   private int m_nLastBonus;
   
   // { tier value, minimum wait in seconds, maximum wait in seconds, number of bonus effects }
   private static final int[] arrayDataItem1 = { 15, 3, 6, 1 };
   private static final int[] arrayDataItem2 = { 15, 3, 6, 3 };
   private static final int[] arrayDataItem3 = { 20, 2, 7, 3 };
   private static final int[] arrayDataItem4 = { 15, 5, 7, 2 };
   private static final int[] arrayDataItem5 = { 20, 3, 7, 3 };
   private static final int[] arrayDataItem6 = { 25, 2, 7, 4 };
   private static final int[] arrayDataItem7 = { 20, 3, 6, 3 };
   private static final int[] arrayDataItem8 = { 25, 3, 8, 5 };
   private static final int[] arrayDataItem9 = { 30, 2, 8, 5 };
   
   private static final int[][] arraySet1 = { arrayDataItem1, arrayDataItem2, arrayDataItem3, };
   private static final int[][] arraySet2 = { arrayDataItem4, arrayDataItem5, arrayDataItem6, };
   private static final int[][] arraySet3 = { arrayDataItem7, arrayDataItem8, arrayDataItem9, };
   private static final int[][][] arraySet = { arraySet1, arraySet2, arraySet3 };
   
   private long m_nLastUpdateTime;
   private long m_nNextCallInterval;
   
   
   public Animal( int row, int column,  Swing swinger_group, int x, int y )
   {
   
      m_nRow = row;
      
      m_nColumn = column;
      
      m_Swing = swinger_group;
      
      m_bActive = false;
      
      centerX = x;
      
      centerY = y;
      
      // Sprite index is row + 3, so rows 0..2 use the last three animation files.
      m_Sprite = new Sprite( m_nRow + 3, ResourcePaths.dataFile5, ( AnimationFiles.animationFiles[ m_nRow + 3 ] ), centerX, centerY, AnimationFiles.animationFileCount );
      
      m_Sprite.gotoFrame( 0 );
   }
   
   public final void setCell( int row, int column )
   {
   
      m_nRow = row;
      
      m_nColumn = column;
      
   }
   
   public final void startAnimation()
   {
   
      m_Sprite.reset();
      
   }
   
   public final void stopAnimation()
   {
   
      m_Sprite.clearImages();
      
   }
   
   public final void update()
   {
   
      m_Sprite.advance();
      
      if( m_bActive )
      {
        // Effects start only from the idle frame 1, so a running effect (frame 2 and up) is never
        // cut short.
        if( m_Sprite.getFrame() == 1 )
       	{

            if(GameCanvas.now - this.m_nLastUpdateTime <= this.m_nNextCallInterval)
        	{         
		    	return;
        	}

           this.m_nLastUpdateTime = GameCanvas.now;

           this.m_nNextCallInterval = RandomUtil.randomInRange(arraySet[ m_nRow ][ m_nColumn ][1], arraySet[ m_nRow ][ m_nColumn ][2] ) * 1000;

           // Effect index runs 0..count-1 and is shown as frame index + 2, past the inactive and
           // idle frames; item { 20, 3, 7, 3 } gives frames 2..4.
           int nEffectFrame = RandomUtil.randomInRange(0, arraySet[ m_nRow ][ m_nColumn ][3] - 1);


		   m_Sprite.playTemporary( nEffectFrame + 2 );
		   
           // Effects 0, 1 and 2 pay 3, 4 and 5; effects 3 and 4 both pay 6.
           switch(nEffectFrame)
           {
              case 0:
                  m_nLastBonus = 3;
                  return;
              case 1:
                  m_nLastBonus = 4;
                  return;
              case 2:
                  m_nLastBonus = 5;
                  return;
              case 3:
                  m_nLastBonus = 6;
                  return;
              case 4:
                  m_nLastBonus = 6;
                  return;
              default:
                  m_nLastBonus = 0;
                  return;

        	}
           
		}
      
      }
      
   }
   
   public final void paint( Graphics g )
   {
   
      m_Sprite.paint( g );
      
   }
   
   public final void activate()
   {
   
      m_bActive = true;
      
      m_Sprite.gotoFrame( 1 );
      
      m_nLastBonus = 0;
      long nPreviousLastUpdateTime1 = GameCanvas.now;
      this.m_nLastUpdateTime = nPreviousLastUpdateTime1;
      // First wait is drawn between the minimum and maximum seconds, in milliseconds; item { 15,
      // 3, 6, 1 } gives 3000..6000.
      this.m_nNextCallInterval = RandomUtil.randomInRange( arraySet[ m_nRow ][ m_nColumn ][1], arraySet[ m_nRow ][ m_nColumn ][2]) * 1000;
      
   }
   
   public final void deactivate()
   {
   
      m_bActive = false;
      
      m_Sprite.gotoFrame( 0 );
      
   }
   
   final void dispose()
   {
   
      if( m_Sprite != null )
      {
      
         m_Sprite.dispose();
         
         m_Sprite = null;
      
      }
      
   }
   
   /**
    * Offsets are taken from the fixed center, so repeated jitter stays within 2 pixels of it
    * instead of drifting.
    */
   final void jitter()
   {
   
      int nItemX = RandomUtil.randomInRange( centerX - 2, centerX + 2);
      
      int nItemY = RandomUtil.randomInRange( centerY - 2, centerY + 2);
      
      m_Sprite.setPosition( nItemX, nItemY );
      
  
   }
   
   /**
    * Hands out the pending bonus once and clears it, so a second call returns 0 until a new effect
    * starts.
    */
   public final int takePendingBonus()
   {  

    // While the shared swing shows frames 1 to 3 any pending bonus is dropped.
    if(m_Swing.m_Sprite.getFrame() == 1 || m_Swing.m_Sprite.getFrame() == 2 || m_Swing.m_Sprite.getFrame() == 3)   
    	
        m_nLastBonus = 0;
    
    
    // Paid only once the effect animation is past sub-frame 4.
    if( !(m_nLastBonus == 0) && m_Sprite.getFrame() >= 2 && m_Sprite.getSubFrame() > 4 )
    {

	      int nBonus = m_nLastBonus;
	      m_nLastBonus = 0;
		  return nBonus;
    }
    else
      return 0;
   
   }
   
   public final int getTierValue()
   {
   
      return arraySet[ m_nRow ][ m_nColumn ][0];
      
   }
   
   /**
    * Draws nothing until some Animal has been constructed.
    */
   public static void drawSwing( Graphics g, int x, int y )
   {
   
      if( m_Swing != null )
      {
      
         m_Swing.m_Sprite.setPosition( x, y );
         
         m_Swing.m_Sprite.paint( g );
      
      }
   }
   
}
