/*
 * Groups three attribute ids in one array, with constants naming each id's position in that array.
 */
package me.grantland.widget;

public final class AutofitResources {
	public static final class Styleable {
	      /**
	       * Each index constant must match the position of its entry in the array below.
	       */
	      public static final int AutofitTextView_minTextSize = 0;
	      public static final int AutofitTextView_precision = 1;
	      public static final int AutofitTextView_sizeToFit = 2;
	      public static final int[] AutofitTextView = {
	    		  2130772131, 
	    		  2130772132, 
	    		  2130772133
	    	  };
	  }
}
