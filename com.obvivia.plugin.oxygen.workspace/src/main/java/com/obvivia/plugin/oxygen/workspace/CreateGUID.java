/*
 * Returns a new random UUID in its 36-character hyphenated text form.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.util.UUID;

public class CreateGUID
{
	public static String createGUID()
	{
		return UUID.randomUUID().toString();			
	}
}
