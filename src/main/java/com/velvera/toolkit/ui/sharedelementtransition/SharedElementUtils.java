package com.velvera.toolkit.ui.sharedelementtransition;

import android.animation.ObjectAnimator;
import android.view.View;

import java.util.Arrays;
import java.util.List;

public class SharedElementUtils {

    /**
     * Returns a list of ObjectAnimators which will be applied to receiver overall to complete an animation which would imply
     * sender.view === receiver
     */
    public static List<ObjectAnimator> prepareViewForAnimation(SharedTransitionElement sender, View receiver) {

        // getLocationOnScreen fills [x, y] in screen pixels, the same space the sender's
        // coordinates are read in.
        int[] receiverOffsetInWindow = new int[2];
        receiver.getLocationOnScreen(receiverOffsetInWindow);

        return prepareViewForAnimation(sender, receiver, receiverOffsetInWindow[0], receiverOffsetInWindow[1], receiver.getHeight());
    }

    /**
     * Returns a list of ObjectAnimators which will be applied to receiver overall to complete an animation which would imply
     * sender.view === receiver
     */
    private static List<ObjectAnimator> prepareViewForAnimation(SharedTransitionElement sender, View receiver, int receiverXInWindow, int receiverYInWindow, int receiverHeight) {

        int senderXInWindow = sender.getXLocationOnScreen();
        int senderYInWindow = sender.getYLocationOnScreen();

        float xOffset = senderXInWindow - receiverXInWindow;
        float yOffset = senderYInWindow - receiverYInWindow;

        // Start scale maps the receiver onto the sender's size; e.g. sender 100 px wide and
        // receiver 400 px gives 0.25.
        float scaleX = (float) sender.getWidth() / receiver.getWidth();
        float scaleY = (float) sender.getHeight() / receiverHeight;

        // Pivot at the top-left so scaling keeps the corner at the translated point and the scaled
        // view lines up with the sender's corner.
        receiver.setPivotX(0);
        receiver.setPivotY(0);
        receiver.setScaleX(scaleX);
        receiver.setScaleY(scaleY);
        receiver.setTranslationX(xOffset);
        receiver.setTranslationY(yOffset);
        receiver.setVisibility(View.VISIBLE);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(receiver, "scaleX", scaleX, 1);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(receiver, "scaleY", scaleY, 1);
        // With one value the animation starts from the translation set above and ends at 0, the
        // receiver's own layout position.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(receiver, "translationX", 0);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(receiver, "translationY", 0);

        return Arrays.asList(scaleXAnim, scaleYAnim, xAnim, yAnim);

    }
}
