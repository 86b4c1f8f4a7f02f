package Main;

import javax.microedition.lcdui.Graphics;
import unnamed.Sprite;

/**
 * Tracks a pen position that drifts away from balance each move; below 0 it ends in the hurt
 * frame, above 140 in the dead frame.
 */
public final class Swing
{

		private static final int M_WESTERN_SWING = 0x00;
		private static final int M_FOREST_SWING = 0x01;
		private static final int M_CASTLE_SWING = 0x02;	
	
		// balanced position; values below or above make the swing drift away
		private final static int M_NORTH_PEN = 0x46;
		
		/**
		 * Frame indices in the swing animation; frames 5 and 6 play once and then stay.
		 */
		private static final int M_DEFAULT = 4;
		private static final int M_HURT = 5;
		private static final int M_DEAD = 6;
		
		
		private static final int M_FLAVOR = 7;
	
		private int m_nFlavorPrice;
		public int m_nDefaultPen;
		
		private boolean m_bInRotation;
		private boolean m_bCompassFeature;
	
		public Sprite m_Sprite;
	
	
	public Swing( int nx, int ny, int theWood )
	{
	
			m_Sprite = new Sprite( 2, ResourcePaths.dataFile27, ( AnimationFiles.animationFiles[ 2 ] ), nx, ny, AnimationFiles.animationFileCount );
			
			setState( theWood );
		
	}
	
	protected final void setState( int theWood )
	{
		
		reset();
		
		// Other values keep the previous price; on a new swing that is 0, so it never drifts.
		switch( theWood )
		{
		
			case M_WESTERN_SWING:
					this.m_nFlavorPrice = 1;
					break;
			
			case M_FOREST_SWING:
					this.m_nFlavorPrice = 2;
					break;
			
			case M_CASTLE_SWING:
					this.m_nFlavorPrice = 3;
					break;
			
		}
	
	}
	
	public final void reset()
	{
		
		m_bCompassFeature = true;
		
		m_nDefaultPen = randomStartPosition();
		
		m_Sprite.gotoFrame( 0 );
		m_Sprite.advance();
		
		m_bInRotation = false;
	
	}
	
	public final void startMoving()
	{
	
		m_bInRotation = true;
		
		m_Sprite.gotoFrame( M_DEFAULT );
		
		m_Sprite.setSubFrame( M_FLAVOR );
		m_Sprite.advance();
	
	}
	
	private static int randomStartPosition()
	{
	
		// Starts one step off balance, at 69 or 71, so drift begins at once.
		int nShift = RandomUtil.randomInRange( 0, 1 ) == 0 ? -1 : 1;
		
		return M_NORTH_PEN + nShift;
	
	}
	
	public final void move( int theSwing )
	{
	
		if( m_bInRotation )
		{
		
			if( theSwing == 0 )
			{
			
				// A zero input at exact balance pushes the pen to 69 or 71, so the swing can never
				// rest at balance.
				if( m_nDefaultPen == M_NORTH_PEN )
				
					m_nDefaultPen = randomStartPosition();	
		
			}
			
			else
			
				m_nDefaultPen += theSwing;
			
			
			// Drift applies only strictly between 2 and 138; with price 2, pen 60 becomes 58 and
			// pen 80 becomes 82.
			if( m_nDefaultPen < M_NORTH_PEN && m_nDefaultPen > 2  )
			
				m_nDefaultPen -= m_nFlavorPrice;
				
			else 
				if( m_nDefaultPen > M_NORTH_PEN && m_nDefaultPen < 138 )
				
					m_nDefaultPen += m_nFlavorPrice;
			
		}
		
		// Frame 0 just advances; frames 1 to 3 play to the end and then hand over to the default
		// frame; frame 4 follows the pen.
		switch( m_Sprite.getFrame() )
		{
		
			case 0:
					m_Sprite.advance();
					break;

			case 1:
			case 2:
			case 3:
					m_Sprite.advance();
					
					if( m_Sprite.isFinished() )
					{
					
						updateSprite();
					
					}
					break;

			case 4:
					updateSprite();
							        	
					break;

			case 5:
			case 6:
					if( m_Sprite.isFinished() )
					
						return;
					
					m_Sprite.advance();
					
					break;
		
		
		}
		
	}
	
	private void updateSprite()
	{
	
		if( m_Sprite.getFrame() != M_DEFAULT )
		{
		
			m_Sprite.gotoFrame( M_DEFAULT );
			
			m_Sprite.setSubFrame( M_FLAVOR );
			
		}
		
		
		
		int nSubFrame =  0;
		
		// Sub-frame is the tens of the pen, 0 up to 10; pen 75 and balance 70 both give 7,
		// matching M_FLAVOR.
		if( m_nDefaultPen >  10 )
		
			nSubFrame = ( m_nDefaultPen / 10 );
		
		
		
		if( nSubFrame != m_Sprite.getSubFrame() )
		
			m_Sprite.setSubFrame( nSubFrame );
		
			
		
		// Leaving 0..140 clears the running flag, which stays false until reset.
		if( m_nDefaultPen < 0 )
		{
		
			m_bCompassFeature = false;
			
			m_Sprite.gotoFrame( M_HURT );
		
		}
		
		else 
			if( m_nDefaultPen > 140 )
			{
			
				m_bCompassFeature = false;
				
				m_Sprite.gotoFrame( M_DEAD );
			
			}
	
	}
	
	final boolean isRunning()
	{
	
		return m_bCompassFeature;
		
	}
	
	final void dispose()
	{
	
		if( m_Sprite != null )
		{
		
			m_Sprite.dispose();
			
			m_Sprite = null;
		
		}
	
	}
	
}
