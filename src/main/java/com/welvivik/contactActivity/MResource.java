package com.welvivik.contactActivity;

import android.content.Context;

/**
 * Looks a resource id up by its type and name, so the chat screens need no R constants.
 */
public class MResource {

	public static int getIdByName(Context context, String type, String name) {
		// Returns 0 when the package has no resource of that type and name.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
