/*
 * Enumerates six animation kinds: NULL, FadeIn and one per screen side.
 */
package app.animation;

public enum AnimationType {
    NULL, FadeIn, FromLeft, FromRight, FromTop, FromBottom
}
