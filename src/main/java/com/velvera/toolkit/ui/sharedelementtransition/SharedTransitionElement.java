package com.velvera.toolkit.ui.sharedelementtransition;

/**
 * A view's on-screen place and size, as the sender of a shared element transition.
 */
public interface SharedTransitionElement {
    int getXLocationOnScreen();

    int getYLocationOnScreen();

    int getWidth();

    int getHeight();
}
