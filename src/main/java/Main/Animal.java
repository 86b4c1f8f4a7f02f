/*
 * Models one bull: the constructor builds its sprite from the difficulty, and while the bull is
 * active each update call waits a random interval taken from the rounds table. When the interval
 * has passed, update plays an effect animation on the sprite and records a pending bonus.
 * takePendingBonus pays that bonus out once the effect has run past a few sub-frames, unless the
 * shared static Swing is in frames 1 to 3. Callers construct, activate, call update each tick,
 * poll takePendingBonus, then deactivate and dispose.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import unnamed.Sprite;


/**
 * One bull for a difficulty and a round: the difficulty picks a set in rounds, the round picks an
 * item in it, so both must stay in 0..2.
 */
public final class Animal
{

      
   private boolean m_bActive = false;
   
   
   
   private int m_nDifficulty, m_nRound;
   
   
   
   private Sprite m_Sprite;
   
   	
   /**
    * Static, so every Animal shares it and each new Animal replaces it for all of them, including
    * for drawSwing.
    */
   private static Swing m_Swing;
   
   
   private int centerX,centerY; 
   
   
   /**
    * Bonus waiting to be collected; 0 means none.
    */
   private int m_nPendingBonus;
   
   // { round time, minimum wait in seconds, maximum wait in seconds, number of bonus effects }
   private static final int[] easyRound1 = { 15, 3, 6, 1 };
   private static final int[] easyRound2 = { 15, 3, 6, 3 };
   private static final int[] easyRound3 = { 20, 2, 7, 3 };
   private static final int[] mediumRound1 = { 15, 5, 7, 2 };
   private static final int[] mediumRound2 = { 20, 3, 7, 3 };
   private static final int[] mediumRound3 = { 25, 2, 7, 4 };
   private static final int[] hardRound1 = { 20, 3, 6, 3 };
   private static final int[] hardRound2 = { 25, 3, 8, 5 };
   private static final int[] hardRound3 = { 30, 2, 8, 5 };
   
   /**
    * Indexed [difficulty][round][field]; rounds[1][2] is mediumRound3: a 25 second round, waits of
    * 2 to 7 seconds, effect indexes 0 to 3.
    */
   private static final int[][] easyRounds = { easyRound1, easyRound2, easyRound3, };
   private static final int[][] mediumRounds = { mediumRound1, mediumRound2, mediumRound3, };
   private static final int[][] hardRounds = { hardRound1, hardRound2, hardRound3, };
   private static final int[][][] rounds = { easyRounds, mediumRounds, hardRounds };
   
   /**
    * Both are in the units of GameCanvas.now; the wait is a whole number of seconds times 1000.
    */
   private long m_nLastEffectTime;
   private long m_nEffectWait;
   
   
   public Animal( int difficulty, int round,  Swing swing, int x, int y )
   {
   
      m_nDifficulty = difficulty;
      
      m_nRound = round;
      
      m_Swing = swing;
      
      m_bActive = false;
      
      centerX = x;
      
      centerY = y;
      
      // Sprite index is difficulty + 3, so difficulties 0..2 use the last three animation files.
      m_Sprite = new Sprite( m_nDifficulty + 3, ResourcePaths.dataFile5, ( AnimationFiles.animationFiles[ m_nDifficulty + 3 ] ), centerX, centerY, AnimationFiles.animationFileCount );
      
      m_Sprite.gotoFrame( 0 );
   }
   
   public final void setRound( int difficulty, int round )
   {
   
      m_nDifficulty = difficulty;
      
      m_nRound = round;
      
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
        if( m_Sprite.getFrame() == 1 )
       	{

            // Strictly more than the wait must pass, so with a 3000 ms wait the effect fires at
            // the first update 3001 or more units after the last one.
            if(GameCanvas.now - this.m_nLastEffectTime <= this.m_nEffectWait)
        	{         
		    	return;
        	}

           this.m_nLastEffectTime = GameCanvas.now;

           this.m_nEffectWait = RandomUtil.randomInRange(rounds[ m_nDifficulty ][ m_nRound ][1], rounds[ m_nDifficulty ][ m_nRound ][2] ) * 1000;

           // The effect index runs from 0 to count - 1; easyRound1 has count 1, so it always picks
           // 0 and a bonus of 3.
           int nEffectFrame = RandomUtil.randomInRange(0, rounds[ m_nDifficulty ][ m_nRound ][3] - 1);


		   // Effect frames start at 2, after idle frame 0 and active frame 1.
		   m_Sprite.playTemporary( nEffectFrame + 2 );
		   
           switch(nEffectFrame)
           {
              case 0:
                  m_nPendingBonus = 3;
                  return;
              case 1:
                  m_nPendingBonus = 4;
                  return;
              case 2:
                  m_nPendingBonus = 5;
                  return;
              case 3:
                  m_nPendingBonus = 6;
                  return;
              case 4:
                  m_nPendingBonus = 6;
                  return;
              default:
                  m_nPendingBonus = 0;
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
      
      // Frame 1 is what update checks before scheduling effects; the timer restarts so the first
      // effect waits a full random interval.
      m_Sprite.gotoFrame( 1 );
      
      m_nPendingBonus = 0;
      this.m_nLastEffectTime = GameCanvas.now;
      this.m_nEffectWait = RandomUtil.randomInRange( rounds[ m_nDifficulty ][ m_nRound ][1], rounds[ m_nDifficulty ][ m_nRound ][2]) * 1000;
      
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
    * Offsets are taken from the stored centre on each call, so repeated jitters never move more
    * than 2 pixels away on either axis.
    */
   final void jitter()
   {
   
      int nX = RandomUtil.randomInRange( centerX - 2, centerX + 2);
      
      int nY = RandomUtil.randomInRange( centerY - 2, centerY + 2);
      
      m_Sprite.setPosition( nX, nY );
      
  
   }
   
   public final int takePendingBonus()
   {  

    // Any pending bonus is forfeited while the Swing sprite is in frames 1 to 3.
    if(m_Swing.m_Sprite.getFrame() == 1 || m_Swing.m_Sprite.getFrame() == 2 || m_Swing.m_Sprite.getFrame() == 3)   
    	
        m_nPendingBonus = 0;
    
    
    // Pays only after the effect frame has passed sub-frame 4, and only once: a pending 5 returns
    // 5, then the next call returns 0.
    if( !(m_nPendingBonus == 0) && m_Sprite.getFrame() >= 2 && m_Sprite.getSubFrame() > 4 )
    {

	      int nBonus = m_nPendingBonus;
	      m_nPendingBonus = 0;
		  return nBonus;
    }
    else
      return 0;
   
   }
   
   public final int getRoundTime()
   {
   
      return rounds[ m_nDifficulty ][ m_nRound ][0];
      
   }
   
   public static void drawSwing( Graphics g, int x, int y )
   {
   
      if( m_Swing != null )
      {
      
         m_Swing.m_Sprite.setPosition( x, y );
         
         m_Swing.m_Sprite.paint( g );
      
      }
   }
   
}
