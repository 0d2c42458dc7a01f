/*
 * Returns a Roboto Condensed typeface from FontCache whose file matches the style of the given
 * typeface, with Regular as the fallback.
 */
package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoCreator 
{
	/**
	 * A null typeface or a plain style gives Regular. BOLD, BOLD_ITALIC and ITALIC each pick their
	 * matching file. Any exception returns null instead of a font.
	 */
	public Typeface createFont(Context context, Typeface typeface)
	{		
		Typeface newTypeface = null;		
		
		try
		{
			if (typeface != null)
			{
				if (typeface.getStyle() == Typeface.BOLD)
				{
					newTypeface = FontCache.get(context, "RobotoCondensed-Bold.ttf");
				}
				else if (typeface.getStyle() == Typeface.BOLD_ITALIC)
				{
					newTypeface = FontCache.get(context, "RobotoCondensed-BoldItalic.ttf");
				}
				
				// getStyle returns a single value, so at most one of the style branches assigns a
				// font.
				if (typeface.getStyle() == Typeface.ITALIC)
				{
					newTypeface = FontCache.get(context, "RobotoCondensed-Italic.ttf");
				}
			}
			
			// Covers a null typeface, a style with no matching file, and a FontCache lookup that
			// returned null.
			if (newTypeface == null)
			{
				newTypeface = FontCache.get(context, "RobotoCondensed-Regular.ttf");
			}
		}
		catch(Exception ex)
		{			
			return null;
		}
		
		return newTypeface;
	}
}
