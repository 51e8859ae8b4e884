/*
 * Hands out one lazily created ImccManager; getInstance checks for null, then checks again under a
 * class lock before constructing.
 */
package com.welvivik.manager;

public class ImccManager {

    
    private static ImccManager imccManager;

    private ImccManager() {

    }

    public static ImccManager getInstance() {
		if (imccManager == null) {
		    synchronized (ImccManager.class) {
				if (imccManager == null) {
				    imccManager = new ImccManager();
				}
		    }
		}
	
		return imccManager;
    }

}
