/*
 * When the button's scale animator ends, it creates a new Shimmer, stores it in the dialog's
 * shimmer field and starts it on the dialog's button; the other callbacks do nothing.
 */
package com.mineto.adwindow;

import android.animation.Animator;

import com.romainpiel.shimmer.Shimmer;

class ShimmerAnimatorListener implements Animator.AnimatorListener
{
	final AdDialog dialog;
	ShimmerAnimatorListener(AdDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onAnimationCancel(Animator animator) {
	}
	@Override
	public void onAnimationEnd(Animator animator) {	
		dialog.shimmer = new Shimmer();
		dialog.shimmer.start( dialog.button );
	}
	@Override
	public void onAnimationRepeat(Animator animator) {}
	@Override
	public void onAnimationStart(Animator animator) {}
}
