/*
 * Lists sprite animation paths by sprite index; Sprite constructors also receive the count.
 */
package Main;

public final class AnimationFiles
{

	public static final String[] animationFiles = {
	
		"/st.anu",
		"/tE.anu",
		"/cw.anu",
		"/bE.anu",
		"/bM.anu",
		"/bH.anu",
		};
		
	public static final int animationFileCount = animationFiles.length;

}
