package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.List;

/**
 * Utility holder for animator helpers; only static members, never instantiated.
 */
public abstract class AnimatorUtils {
	/**
	 * Plays the given animations together, preceded in the list by an empty
	 * ValueAnimator whose duration is the longest start delay plus duration
	 * of all animations.
	 *
	 * The animations list must be modifiable.
	 *
	 * @param animatorSet The set to play the animations in
	 * @param animators The animations to be played. This list will
	 *                  be modified.
	 */
	public static void playTogetherPadded(AnimatorSet animatorSet, List<Animator> animators) {
		int numAnimations = animators.size();
		long totalDuration = 0;
		for (int i = 0; i < numAnimations; i++) {
			Animator anim = animators.get(i);
			totalDuration = Math.max(totalDuration, anim.getStartDelay() + anim.getDuration());
		}

		// Empty animator spanning the longest start delay plus duration, so the set lasts at least
		// that long; delays/durations 100+300 and 0+500 give 500.
		Animator firstAnim = ValueAnimator.ofInt(0, 0);
		firstAnim.setDuration(totalDuration);
		// Inserted at index 0, so the list must support add.
		animators.add(0, firstAnim);

		animatorSet.playTogether(animators);
	}
}
