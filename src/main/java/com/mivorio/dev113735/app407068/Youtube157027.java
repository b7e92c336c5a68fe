/*
 * Reads a URL string resource and, when it is non-empty, passes it to WallpaperSupport.openUrl.
 */
package com.mivorio.dev113735.app407068;

import android.content.Context;

public class Youtube157027
{
	public void runIntent(Context context)
	{
		String url = context.getApplicationContext().getResources().getString(R.string.Youtube157027_url);
		if (url != null && !url.equals(""))
		{
			WallpaperSupport.openUrl(context, url);
		}
	}

}
