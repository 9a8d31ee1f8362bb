package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMVariant;

/**
 * Interface used as a callback to obtain the extracted resource XML files
 *
 */
interface FilenameCallback {
	public void extractCallback(COMVariant sMsg);
}
