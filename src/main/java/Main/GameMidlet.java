/*
 * Runs the game as a MIDlet: the first startApp creates, starts and shows the GameCanvas, and
 * later calls resume. Pausing releases sounds and pauses the scene once, guarded by isGameWait.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import unnamed.SoundPlayer;

public class GameMidlet extends MIDlet
{
   
   public boolean isGameWait = false;
   
   public static boolean isPaused = false;
   
   public static Display midletDisplay = null;
   
   /**
    * Set by the constructor so other classes can reach this MIDlet.
    */
   public static MIDlet gameMidlet;
   
   public GameMidlet()
   {
   
      gameMidlet = this;
      
   }
   
   public void startApp()
   {
   
      // A null display marks the first start; later startApp calls only resume.
      if( midletDisplay == null )
      {
      
      	midletDisplay = Display.getDisplay(this);
      	
      	game_Canvas = new GameCanvas();

      	game_Canvas.start();
      	
      	midletDisplay.setCurrent( game_Canvas );
      
      }
      
      else resumeGameExternal();
   
   }
   
   public void pauseApp()
   {
   
      pauseGameExternal();
   
   }
   
   public void pauseGameExternal()
   {
   
      if( !isGameWait )
      {
      
         isGameWait = true;
        
         if( GameCanvas.audio != null ) 
         
            SoundPlayer.releaseAll();
	 
	 if(GameCanvas.scene != null)
	 
	    GameCanvas.scene.pause();	   
      
      }
      
   }
   
   public void resumeGameExternal()
   {
   
      if( isGameWait )
      {
      
         isGameWait = false;
         
         // Resuming only sets playPending; the canvas is left to restart play.
         GameCanvas.playPending = true;
      
      }
      
   }
   
   public void destroyApp( boolean unconditional )
   {
       
      exit();
      
   }
    
    public void exit()
    {
       
       // Settings are saved only while the game has not finished.
       if( ! GameCanvas.finished )
       {
       
          GameCanvas.persistSettings(true);
       
       }
       
      System.gc();
      notifyDestroyed();
      
   }
   
   public static GameCanvas game_Canvas;
   
}
