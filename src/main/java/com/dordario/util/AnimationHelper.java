/*
 * Plays a one-shot attention animation on a view. Over the given duration it scales to
 * scaleRangeSmall, then to scaleRangeBig, holds, and returns to 1. At the same time it swings
 * between -rotationRange and +rotationRange degrees through nine alternating extremes, starting
 * and ending at 0.
 */
package com.dordario.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimationHelper {

	public static void animate(View view, float scaleRangeSmall,
			float scaleRangeBig, float rotationRange, long duration) {
		// A null view is silently ignored.
		if (view != null) {
			// Keyframe times are fractions of duration. For 1000 ms, the small scale is reached at
			// 250 ms, and the big scale at 500 ms, held until 750 ms.
			PropertyValuesHolder p1 = PropertyValuesHolder.ofKeyframe(
					View.SCALE_X, Keyframe.ofFloat(0f, 1),
					Keyframe.ofFloat(.25f, scaleRangeSmall),
					Keyframe.ofFloat(.5f, scaleRangeBig),
					Keyframe.ofFloat(.75f, scaleRangeBig),
					Keyframe.ofFloat(1f, 1));
			PropertyValuesHolder p2 = PropertyValuesHolder.ofKeyframe(
					View.SCALE_Y, Keyframe.ofFloat(0f, 1),
					Keyframe.ofFloat(.25f, scaleRangeSmall),
					Keyframe.ofFloat(.5f, scaleRangeBig),
					Keyframe.ofFloat(.75f, scaleRangeBig),
					Keyframe.ofFloat(1f, 1));
			PropertyValuesHolder p3 = PropertyValuesHolder
					.ofKeyframe(
							View.ROTATION,
							Keyframe.ofFloat(0f, 0),
							Keyframe.ofFloat(.1f, -rotationRange),
							Keyframe.ofFloat(.2f, +rotationRange),
							Keyframe.ofFloat(.3f, -rotationRange),
							Keyframe.ofFloat(.4f, +rotationRange),
							Keyframe.ofFloat(.5f, -rotationRange),
							Keyframe.ofFloat(.6f, +rotationRange),
							Keyframe.ofFloat(.7f, -rotationRange),
							Keyframe.ofFloat(.8f, +rotationRange),
							Keyframe.ofFloat(.9f, -rotationRange),
							Keyframe.ofFloat(1f, 0));

			// All three holders share one animator, so scale and rotation stay in step over the
			// same duration.
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
					view, p1, p2, p3);
			animator.setDuration(duration);
			animator.start();
		}
	}
}
