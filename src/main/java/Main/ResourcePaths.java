/*
 * Names the data resource paths read by loaders such as the bull and swing sprites and the menu
 * arrow image. The fields are not final, so any class can reassign a path before it is read.
 */
package Main;

public final class ResourcePaths
{
   

   public static String dataFile0 = "/a0.b";

   public static String dataFile1 = "/a1.b";

   public static String dataFile2 = "/a2.b";

   public static String dataFile3 = "/a3.b";

   public static String dataFile4 = "/a4.b";
	
   /**
    * Data file for every bull sprite built in Animal.
    */
   public static String dataFile5 = "/a5.b";

   public static String dataFile6 = "/a6.b";

   public static String dataFile7 = "/a7.b";

   public static String dataFile8 = "/a8.b";

   public static String dataFile9 = "/a9.b";

   public static String dataFile10 = "/a10.b";

   public static String dataFile11 = "/a11.b";

   /**
    * Loaded once, by the first Menu constructed, as the shared arrow image.
    */
   public static String dataFile12 = "/a12.b";

   public static String dataFile13 = "/a13.b";

   public static String dataFile14 = "/a14.b";

   public static String dataFile15 = "/a15.b";

   public static String dataFile16 = "/a16.b";

   public static String dataFile17 = "/a17.b";

   public static String dataFile18 = "/a18.b";

   public static String dataFile19 = "/a19.b";

   public static String dataFile20 = "/a20.b";

   public static String dataFile21 = "/a21.b";

   public static String dataFile22 = "/a22.b";

   public static String dataFile23 = "/a23.b";

   public static String dataFile24 = "/a24.b";

   public static String dataFile25 = "/a25.b";

   public static String dataFile26 = "/a26.b";

   /**
    * Data file for the Swing sprite.
    */
   public static String dataFile27 = "/a27.b";

   public static String dataFile28 = "/a28.b";

}
