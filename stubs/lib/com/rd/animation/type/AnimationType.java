/*
 * Stand-in for PageIndicatorView's animation types (com.rd), which no registry here serves: the
 * one type the app sets.
 */
package com.rd.animation.type;

public enum AnimationType {
    FILL
}
