/*
 * Opens its owner's URL with KeyboardUtil.openLink, passing true as the third argument.
 */
package com.calnonia.util;

class UrlOpenRunnable implements Runnable {
	   final UrlClickCallback owner;

	   UrlOpenRunnable(UrlClickCallback owner) {
	       this.owner = owner;
	   }

	   @Override
	   public void run() {
	       KeyboardUtil.openLink(owner.context,owner.url,true);
	   }
	}
