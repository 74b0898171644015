/*
 * Runnable holding a ChooseFriendActivity; running it calls refreshSkillGroups(false) on that
 * activity, on whichever thread runs it.
 */
package com.jd.im.seller.activity;

class SkillGroupTimeoutRunnable implements Runnable {
	final ChooseFriendActivity activity;

	SkillGroupTimeoutRunnable(ChooseFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Passes false; the page listener passes true after reading groups from the database.
		activity.refreshSkillGroups(false);
	}
}
