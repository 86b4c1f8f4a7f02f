package Main;

import javax.microedition.lcdui.Graphics;
import unnamed.Sprite;

/**
 * Tracks a position that drifts away from balance each move; below 0 it ends in the hurt
 * frame, above 140 in the dead frame.
 */
public final class Swing
{

		private static final int M_EASY = 0x00;
		private static final int M_MEDIUM = 0x01;
		private static final int M_HARD = 0x02;	
	
		// balanced position; values below or above make the swing drift away
		private final static int M_BALANCE = 0x46;
		
		/**
		 * Frame indices in the swing animation; frames 5 and 6 play once and then stay.
		 */
		private static final int M_DEFAULT = 4;
		private static final int M_HURT = 5;
		private static final int M_DEAD = 6;
		
		
		private static final int M_BALANCE_SUBFRAME = 7;
	
		private int m_nDrift;
		public int m_nPosition;
		
		private boolean m_bMoving;
		private boolean m_bRunning;
	
		public Sprite m_Sprite;
	
	
	public Swing( int nx, int ny, int nDifficulty )
	{
	
			m_Sprite = new Sprite( 2, ResourcePaths.dataFile27, ( AnimationFiles.animationFiles[ 2 ] ), nx, ny, AnimationFiles.animationFileCount );
			
			setState( nDifficulty );
		
	}
	
	protected final void setState( int nDifficulty )
	{
		
		reset();
		
		// Other values keep the previous drift; on a new swing that is 0, so it never drifts.
		switch( nDifficulty )
		{
		
			case M_EASY:
					this.m_nDrift = 1;
					break;
			
			case M_MEDIUM:
					this.m_nDrift = 2;
					break;
			
			case M_HARD:
					this.m_nDrift = 3;
					break;
			
		}
	
	}
	
	public final void reset()
	{
		
		m_bRunning = true;
		
		m_nPosition = randomStartPosition();
		
		m_Sprite.gotoFrame( 0 );
		m_Sprite.advance();
		
		m_bMoving = false;
	
	}
	
	public final void startMoving()
	{
	
		m_bMoving = true;
		
		m_Sprite.gotoFrame( M_DEFAULT );
		
		m_Sprite.setSubFrame( M_BALANCE_SUBFRAME );
		m_Sprite.advance();
	
	}
	
	private static int randomStartPosition()
	{
	
		// Starts one step off balance, at 69 or 71, so drift begins at once.
		int nShift = RandomUtil.randomInRange( 0, 1 ) == 0 ? -1 : 1;
		
		return M_BALANCE + nShift;
	
	}
	
	public final void move( int nMomentum )
	{
	
		if( m_bMoving )
		{
		
			if( nMomentum == 0 )
			{
			
				// A zero input at exact balance pushes the position to 69 or 71, so the swing can never
				// rest at balance.
				if( m_nPosition == M_BALANCE )
				
					m_nPosition = randomStartPosition();	
		
			}
			
			else
			
				m_nPosition += nMomentum;
			
			
			// Drift applies only strictly between 2 and 138; with drift 2, position 60 becomes 58
			// and position 80 becomes 82.
			if( m_nPosition < M_BALANCE && m_nPosition > 2  )
			
				m_nPosition -= m_nDrift;
				
			else 
				if( m_nPosition > M_BALANCE && m_nPosition < 138 )
				
					m_nPosition += m_nDrift;
			
		}
		
		// Frame 0 just advances; frames 1 to 3 play to the end and then hand over to the default
		// frame; frame 4 follows the position.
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
			
			m_Sprite.setSubFrame( M_BALANCE_SUBFRAME );
			
		}
		
		
		
		int nSubFrame =  0;
		
		// Sub-frame is the tens of the position, 0 up to 10; 75 and balance 70 both give 7,
		// matching M_BALANCE_SUBFRAME.
		if( m_nPosition >  10 )
		
			nSubFrame = ( m_nPosition / 10 );
		
		
		
		if( nSubFrame != m_Sprite.getSubFrame() )
		
			m_Sprite.setSubFrame( nSubFrame );
		
			
		
		// Leaving 0..140 clears the running flag, which stays false until reset.
		if( m_nPosition < 0 )
		{
		
			m_bRunning = false;
			
			m_Sprite.gotoFrame( M_HURT );
		
		}
		
		else 
			if( m_nPosition > 140 )
			{
			
				m_bRunning = false;
				
				m_Sprite.gotoFrame( M_DEAD );
			
			}
	
	}
	
	final boolean isRunning()
	{
	
		return m_bRunning;
		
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
