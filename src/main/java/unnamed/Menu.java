/*
 * Shows a vertical text menu whose items come from a fixed id list for each menu type: setMenuType
 * picks the ids, turns them into localized labels, measures each label and lays out the visible
 * window of items around an anchor point. Subclasses draw through paintItems using the labels,
 * bounds and layout arrays, and paintArrows marks hidden items. handlePointer feeds taps and keys
 * into moveSelection, which keeps selectedIndex inside a window of visibleCount items starting at
 * scrollOffset. setMenuType must run before setPosition or setAlignment, and paint and
 * handlePointer do nothing until it has.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import Main.GameCanvas;
import Main.RandomUtil;
import Main.ResourcePaths;
import Main.TextKeys;

 
public abstract class Menu
{
    
	/**
	 * Shared by all menus and loaded by the first constructor only.
	 */
	public static Image arrowImage;
	
	/**
	 * Anchor y as given; anchorY is derived from it when the menu is centered.
	 */
	private int baseY;
	private int menuType;
	/**
	 * Height of the visible window: the item heights plus one spacing between each pair.
	 */
	private int totalHeight;
	protected int anchorX;
	protected int anchorY;
	protected int fontIndex;

	/**
	 * Vertical gap in pixels between items.
	 */
	protected int itemSpacing;
	protected int width;
	private static long lastTick;
	private int maxWidth;
	private int maxHeight;
	
	protected int visibleCount;
	/**
	 * Index of the first visible item; the window runs from scrollOffset to scrollOffset +
	 * visibleCount - 1.
	 */
	protected int scrollOffset;
	/**
	 * Index into itemIds, not into the visible window.
	 */
	protected int selectedIndex;
	
	/**
	 * -1 means no limit; these minimums and maxHeight all start at -1.
	 */
	private int minItemWidth;
	private int minItemHeight;
	
	/**
	 * 0 aligns the items' left edges to anchorX, 1 centres them on it, and 2 aligns their right
	 * edges.
	 */
	protected int alignment;
	private boolean initialized;
	
	private int[] itemIds;
	protected String[] itemLabels;
	/**
	 * Per item: { measured width, measured height }.
	 */
	protected int[][] itemBounds;
	private int[][] layout;
    
	private boolean centered;
		
	/**
	 * Only stores settings; nothing is measured until setMenuType supplies items.
	 */
	public Menu(int anchorX, int anchorY, int reservedX, int reservedY, int maxWidth, int reservedWidth, int reservedHeight, int fontIndex, boolean centered, int alignment)
	{
	
		if(arrowImage == null)
		{	
		
			arrowImage = GameCanvas.loadImage(ResourcePaths.dataFile14);
			
		}

		this.initialized = false;

        this.fontIndex = fontIndex;

    	this.itemSpacing = 5;
    	this.anchorY = anchorY;
       	
       	this.anchorX = anchorX;
       	this.baseY = anchorY;

        this.centered = centered;

        this.minItemWidth = -1;
        this.maxWidth = maxWidth;
        this.minItemHeight = -1;
        this.maxHeight = -1;

        this.alignment = alignment;

	}
	
   /**
    * Returns the whole menu rectangle { x, y, width, height }; with alignment 1, anchorX 120 and
    * width 200, x is 20, and an unknown alignment leaves x at 0.
    */
   private int[] getBounds()
   {
   
      int[] coords = new int[4];
      
      switch(this.alignment)
      {
        case 0:
            coords[0] = this.anchorX;
            break;
        case 1:
            coords[0] =  this.anchorX - ( this.width >> 1 );
            break;
        case 2:
            coords[0] = this.anchorX - ( this.width );
            break;
        default:
            break;
      }
      
      coords[1] = this.anchorY;
      
      coords[2] = this.width;
      
      coords[3] = this.totalHeight;
      
      return coords;   
      
   }
   
   public final void setCentered(boolean center)
   {
   
      this.centered = center;
      
      // With baseY 160 and totalHeight 80, centering puts the top at 120.
      this.anchorY = ( this.centered ) ? this.baseY - ( this.totalHeight >> 1 ): this.baseY;
      
   }
   
  
   public final void setPosition(int x, int y)
   {
   
      this.anchorX = x;
      
      this.anchorY = y;
      
      // baseY moves too, so a later centering works from the new point.
      this.baseY = y;
      
      layoutItems();   
      
   }
   
   public final void setAlignment(int alignment)
   {
   
      this.alignment = alignment;
      
      layoutItems();   
      
  }
  

   public final void setMenuType(int menuType, int visibleCount)
   {

		int[] menuItems = null;
		
      this.menuType = menuType;
      
      // Each new type starts at the top item with no scroll.
      this.selectedIndex = 0;

		this.visibleCount = visibleCount;

			this.scrollOffset = this.selectedIndex;
		
		switch(this.menuType)
		{
		
			// one entry per language in the current language order
			case 0:
			
				// Language order values 0..7 become ids 1..8; any other value leaves 0, which gets
				// the default label.
				int[] options1 = new int[ GameCanvas.languageOrder.length ];
				
				for(int i0 = 0; i0 < GameCanvas.languageOrder.length; i0++)
				{
				
					switch( GameCanvas.languageOrder[ i0] )
					{
					
						case 0:
							options1[ i0 ] = 1;
							break;
						case 1:
							options1[ i0 ] = 2;
							break;
						case 2:
							options1[ i0 ] = 3;
							break;
						case 3:
							options1[ i0 ] = 4;
							break;	
						case 4:
							options1[ i0 ] = 5;
							break;	
						case 5:
							options1[ i0 ] = 6;
							break;	
						case 6:
							options1[ i0 ] = 7;
							break;	
						case 7:
							options1[ i0 ] = 8;
							break;			
					}
				
				}
				
				menuItems = options1;
				
				break;
			
			case 1:
			
				int[] options10 = { 11, 12 };
				menuItems = options10;
				break;
				
			case 2:
			
 				// Type 2 items in order: start, options, ranking, more games, exit.
 				int[] options22 = { 15, 18, 23, 20, 21 };
            
            	menuItems = options22;
				
				break;				
		
			case 3:
			
				// Difficulty choices; getItemLabel decides which of them show as locked.
				int[] options4 = { 50, 51, 52 };
				
				menuItems = options4;
				
				break;	
				
			case 4:
			
				// The language entry is offered only when more than one language exists.
				if(GameCanvas.languageOrder.length > 1)
				{
					int[] options9 = { 16, 17, 22, 19, 24 };
				
					menuItems = options9;
					
				}
				
				else
				{
		
					int[] options7 = { 16, 17, 19, 24 };
				
					menuItems = options7;
					
				}
				
				break;
				
			case 5:
			
				// Type 5 mixes resume, sound, vibration, main menu and exit.
				int[] options12 = { 30, 16, 17, 31, 21 };
				
				menuItems = options12;
				
				break;	
				
		}
		
		// A visibleCount of 0, or one larger than the list, shows every item.
		if(this.visibleCount == 0 || menuItems.length < this.visibleCount)
			this.visibleCount = menuItems.length;
		
		this.itemIds = menuItems;
		
		this.itemLabels = new String[ this.itemIds.length];
		
		for(int i =0; i < this.itemIds.length; i++)
		{
		
			this.itemLabels[ i ] = getItemLabel(this.itemIds[ i ]);
			
		}
		// Set before layout so that paint and handlePointer work from here on.
		this.initialized = true;
        
		layoutItems();
		this.setCentered(this.centered);
		
	}
	
	/**
	 * Maps an item id to display text. Ids 16 and 17 embed the current sound or vibration setting,
	 * and 51 and 52 show the locked text until maxChoice reaches 1 or 2.
	 */
	private static String getItemLabel(int itemIdentifier)
	{
	
		String label;
		
		switch(itemIdentifier)
		{
				
			case 1:
				label = GameCanvas.strings.getText(TextKeys.ENGLISH);
				break;
			case 2:
				label = GameCanvas.strings.getText(TextKeys.GERMAN);
				break;
			case 3:
				label = GameCanvas.strings.getText(TextKeys.SPANISH);
				break;
			case 4:
				label = GameCanvas.strings.getText(TextKeys.FRENCH);
				break;
			case 5:
				label = GameCanvas.strings.getText(TextKeys.ITALIAN);
				break;
			case 6:
				label = GameCanvas.strings.getText(TextKeys.PORTUGUESE);
				break;
			case 7:
				label = GameCanvas.strings.getText(TextKeys.POLISH);
				break;
			case 8:
				label = GameCanvas.strings.getText(TextKeys.RUSSIAN);
				break;
			case 11:
				label = GameCanvas.strings.getText(TextKeys.ON);
				break;
			case 12:
				label = GameCanvas.strings.getText(TextKeys.OFF);
				break;
			case 15:
				label = GameCanvas.strings.getText(TextKeys.START);
				break;
			case 16:
				{
				
				if(GameCanvas.soundEnabled)
					label = GameCanvas.strings.getText(TextKeys.SOUND) + ":" + GameCanvas.strings.getText(TextKeys.ON);				
				else
					label = GameCanvas.strings.getText(TextKeys.SOUND) + ":" + GameCanvas.strings.getText(TextKeys.OFF);
				
				break;
				}
			case 17:
				{
				
				if(GameCanvas.vibrationEnabled)
					label = GameCanvas.strings.getText(TextKeys.VIBRATION) + ":" + GameCanvas.strings.getText(TextKeys.ON);
				else
					label = GameCanvas.strings.getText(TextKeys.VIBRATION) + ":" + GameCanvas.strings.getText(TextKeys.OFF);
				
				break;
				}
			case 18:
				label = GameCanvas.strings.getText(TextKeys.OPTIONS);
				break;
			case 19:
				label = GameCanvas.strings.getText(TextKeys.ABOUT);
				break;
			case 20:
				label = GameCanvas.strings.getText(TextKeys.MORE_GAMES);
				break;
			case 21:
				label = GameCanvas.strings.getText(TextKeys.EXIT);
				break;
			case 22:
				label = GameCanvas.strings.getText(TextKeys.LANGUAGE);
				break;
			case 23:
				label = GameCanvas.strings.getText(TextKeys.RANKING);
				break;
			case 24:
				label = GameCanvas.strings.getText(TextKeys.HELP);
				break;
			case 30:
				label = GameCanvas.strings.getText(TextKeys.RESUME);
				break;
			case 31:
				label = GameCanvas.strings.getText(TextKeys.MAIN_MENU);
				break;
			case 50:
				label = GameCanvas.strings.getText(TextKeys.EASY);
				break;
			case 51:
			
                if (GameCanvas.maxChoice > 0)
				    label = GameCanvas.strings.getText(TextKeys.MEDIUM);
                else
      	   		        label = GameCanvas.strings.getText(TextKeys.LOCKED);
				break;
			case 52:
			
                if (GameCanvas.maxChoice >= 2)
					 label = GameCanvas.strings.getText(TextKeys.HARD);
                else
				     label = GameCanvas.strings.getText(TextKeys.LOCKED);
				break;
						
			// Unknown ids get a fixed placeholder label.
			default:
			
				label = "MENU ITEM INDEFINIDO";
			
		}
	
		return label;
		
	}
	
   /**
    * Rebuilds the labels from current settings, such as after toggling sound. Widths and layout
    * are not remeasured, so the old bounds stay until setPosition or setAlignment runs.
    */
   public final void refreshLabels()
   {
        
      this.itemLabels = new String[this.itemIds.length];
      
      for(int i = 0; i < this.itemIds.length; i++)
      {
        
         this.itemLabels[i] = getItemLabel(this.itemIds[i]);
      
      }
      
   }
	
	/**
	 * Measures every item, not only the visible ones, so scrolling needs no remeasure.
	 */
	private final void layoutItems()
	{
	    // -1 means use the screen size.
	    if (this.maxWidth == -1)
			this.maxWidth = GameCanvas.screenWidth;
            
	    if (this.maxHeight == -1)
			this.maxHeight = GameCanvas.screenHeight;
          
    	this.width = this.maxWidth;
		this.itemBounds = new int[ this.itemIds.length ][ 2 ];

        // Sets the renderer's font index so the measurements use this menu's font.
        TextRenderer.setFontIndex(this.fontIndex);
		for(int nE = 0; nE < this.itemIds.length; nE++)
		{

			this.itemBounds[ nE ][ 0 ] = GameCanvas.textRenderer.getMaxLineWidth( this.itemLabels[nE], this.maxWidth );
      
			if( minItemWidth != -1 && this.itemBounds[ nE ][ 0 ] < this.minItemWidth )
				this.itemBounds[ nE ][0] = this.minItemWidth;
	
			if( minItemHeight != -1 && this.itemBounds[ nE ][ 0 ] > this.maxWidth )
				this.itemBounds[ nE ][ 0 ] = this.maxWidth;

		}

		for(int nE = 0; nE < this.itemIds.length; nE++)
		{
                        
			this.itemBounds[ nE ][ 1 ] =  GameCanvas.textRenderer.getTextHeight( this.itemLabels[nE], this.maxWidth, 0 );
                        
			if( minItemHeight != -1 && this.itemBounds[ nE ][ 1 ] < minItemHeight )
				
				this.itemBounds[ nE ][1] = this.minItemHeight;
			 
                        
			if( minItemHeight != -1 && this.itemBounds[ nE ][ 1 ] > this.maxHeight )
				
				this.itemBounds[ nE ][ 1 ] = this.maxHeight;
                        
		}
	    
		computeLayout();	
            	
	}
	
	/**
	 * Sums the heights in the visible window, recentres, then stacks the window's items from
	 * anchorY downward.
	 */
	private void computeLayout()
	{	
		int totalHeight = 0;
		
		for(int nE = this.scrollOffset; nE < (this.scrollOffset + this.visibleCount); nE++)
		{
		
			totalHeight += this.itemBounds[ nE ][ 1 ];
			
			totalHeight += this.itemSpacing;
			
		}
		
		// The trailing spacing is removed: three items 16 high with spacing 5 give 63 - 5 = 58.
		this.totalHeight = (totalHeight - this.itemSpacing);
	
		// Centering must happen before positions are set, since item y starts from anchorY.
		setCentered( this.centered );
		
		// per visible item: { id, x, y, width, height }
      	this.layout = new int[ this.visibleCount ][ 5 ];
       	
       	int itemY = this.anchorY;        	
	    
		for(int nE = 0; nE < this.layout.length; nE++)
		{
		
	    		this.layout[ nE ][ 0 ] = this.itemIds[ nE ];
			     
	    		// With alignment 1, anchorX 120 and item width 40, x is 100.
	    		this.layout[ nE ][ 1 ] =   this.alignment == 1 ? ( this.anchorX - ( this.itemBounds[ this.scrollOffset + nE ][ 0 ] >> 1 ) ) : ( this.alignment == 0 ? this.anchorX : ( this.anchorX - this.itemBounds[this.scrollOffset+ nE][0] ) );
			     
	    		this.layout[ nE ][ 2 ] = itemY;
			     
	     		this.layout[ nE ][ 3 ] = this.itemBounds[ this.scrollOffset+ nE ][ 0 ];
			     
	     		this.layout[ nE ][ 4 ] = this.itemBounds[ this.scrollOffset+ nE ][ 1 ];
			     
	     		itemY += this.itemBounds[ this.scrollOffset + nE ][ 1 ];
			     
	     		itemY += this.itemSpacing;
		}
	     
   	}

   
	
	
	/**
	 * Direction 0 moves up and 1 moves down, scrolling the window to keep the selection visible
	 * and wrapping at either end; returns true only when it wraps. Other values just recompute the
	 * layout.
	 */
	private boolean moveSelection(int direction)
	{
	        
    	boolean wrapped = false;
        
    	boolean shouldScroll = ( this.visibleCount < this.itemIds.length );

    	if(direction == 0)
		{
			if( shouldScroll )
			{
	    		// Scrolls up only when the selection sits on the window's top row.
	    		if( this.scrollOffset > 0 && this.selectedIndex == this.scrollOffset )
                	
					this.scrollOffset--;
			}
		
	  		this.selectedIndex--;
                
	    	if(this.selectedIndex < 0)
			{
	      		this.selectedIndex = this.itemIds.length - 1;
	        
				wrapped = true;
				
				// Wrapping upward jumps to the last item with the window at the bottom: 6 items
				// with 4 visible give selectedIndex 5 and scrollOffset 2.
				if( shouldScroll )
				
					this.scrollOffset = this.itemIds.length - this.visibleCount;
				
				else
				
					this.scrollOffset = 0;
	        	
                
			}
			         
    	}
	         
		else if(direction == 1)
		{
	        
	    	this.selectedIndex++;
			        
	    	if( shouldScroll )
		    {
	         	// With 6 items, 4 visible and offset 0, moving from 3 to 4 scrolls to offset 1.
	         	if( this.selectedIndex >= ( this.scrollOffset + this.visibleCount ) && ( ( this.scrollOffset + this.visibleCount ) < this.itemIds.length ) )
                   
                
		    		this.scrollOffset++;
	    	}
	        
	              
      	if(this.selectedIndex >= this.itemIds.length)
		{
	        
	         this.selectedIndex = 0;
	         
	         this.scrollOffset = this.selectedIndex;
	         
	         wrapped = true;
                
      	}
	          
    	}
       
       
       	// The layout is recomputed because the window may have moved.
       	computeLayout();
       	
	    return wrapped;
	     
	}
	
   /**
    * Returns the item id, for example 50 for the easy entry of type 3.
    */
   public final int getSelectedItem()
   {
   
      return this.itemIds[this.selectedIndex];
      
   }
   
   public final int getSelectedIndex()
   {
   
      return this.selectedIndex;
      
   }
	
	/**
	 * Draws an arrow 5 pixels above the menu when items are hidden above, and 5 pixels below when
	 * items are hidden below. Both are centred on centerX and moved by GameCanvas.shake.
	 */
	protected final void paintArrows(Graphics g, int centerX)
	{
	
		if(this.visibleCount < this.itemIds.length)
		{
			if(this.scrollOffset > 0)
			{
			if( arrowImage != null )
				GameCanvas.drawImageAt(g, arrowImage, centerX - ( arrowImage.getWidth() >> 1 ), this.anchorY - arrowImage.getHeight() - 5 - GameCanvas.shake, 0);
			
			}
			
			if((this.scrollOffset + this.visibleCount) < this.itemIds.length)
			{
			if( arrowImage != null )
				GameCanvas.drawImage(g, arrowImage, centerX - ( arrowImage.getWidth() >> 1 ), ( this.anchorY + this.totalHeight + 5 + GameCanvas.shake ), 3, 0);
						
			}
			
		}
		
	}
	
	protected abstract void paintItems(Graphics g);
	
   public final void paint(Graphics g)
   {
        
      if( ! this.initialized )
		{
		
			return;
			
		}
        
		// lastTick is static, so it is shared by every menu and refreshed at most every 100 units
		// of GameCanvas.now.
		if(( GameCanvas.now - lastTick) > 100)
		{
		
			lastTick = GameCanvas.now;
			
		}
        
		paintItems(g);
	
	}
    
	/**
	 * Returns true when an item is chosen by tap or by a confirm; navigation returns false.
	 */
	public boolean handlePointer()
	{
	
		if( ! this.initialized )
			return false;
			
		int[] triggered = GameCanvas.emptyInts();

	    	// A non-null point is handled as a tap; otherwise up moves up, down
	    	// moves down and a confirm chooses.
	    	if( triggered != null )
	    	{
		  // A tap on a laid-out item selects it by absolute index and counts as a choice.
		  for(int i = 0; i < layout.length; i++)
		  {
		      if( RandomUtil.isInside( triggered, new int[]{ this.layout[ i ][ 1 ], this.layout[ i ][ 2 ], this.layout[ i ][ 3 ], this.layout[ i ][ 4 ]  } ) )
		      {
		          this.selectedIndex = this.scrollOffset + i;
                
                	GameCanvas.clearCache();
		      
				return true;
		      }
				             
		  }
          
            	// 20 pixel strip above the menu scrolls up
            	int[] bounds = getBounds();    
                // Strip from 20 pixels above the menu top down to the top; with anchorY 100 it
                // covers y 80 to 100.
                bounds[ 1 ] -= 20;
                bounds[ 3 ] = 20;
                            
                if(RandomUtil.isInside( triggered, bounds ) )
                {
                    this.moveSelection(0);
                    
                    GameCanvas.clearCache();
                    
                }
            
            	// 20 pixel strip below the menu scrolls down
            	bounds = getBounds();
                // Strip of 20 pixels starting at the menu's bottom edge.
                bounds[ 1 ] += bounds[ 3 ];
                bounds[ 3 ] = 20;
                
                if(RandomUtil.isInside( triggered, bounds ) )
                {
                    this.moveSelection(1);
                    
                    GameCanvas.clearCache();
                    
                }      
                

		}
		
		else 
			if(KeyState.isUp() )
			{
			
				this.moveSelection( 0 );
				
				return false; 
			}
			
			else 
				if(KeyState.isDown() )
				{
			
					this.moveSelection( 1 );
				
					return false;
				} 
				
				else 
					if(KeyState.isConfirm() )
					
						return true;
			
		// Reached by strip taps, misses and idle keys, none of which choose an item.
		return false;
		
	}

}
