// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Named easing curves for chart animations.
package com.github.mikephil.charting.animation;

public class Easing {

    /**
     * Only these ten options exist here; the library's enum also has quartic, exponential,
     * circular, elastic, back and bounce curves.
     */
    public enum EasingOption {
        Linear,
        EaseInQuad, EaseOutQuad, EaseInOutQuad,
        EaseInCubic, EaseOutCubic, EaseInOutCubic,
        EaseInSine, EaseOutSine, EaseInOutSine
    }

    public static EasingFunction getEasingFunctionFromOption(EasingOption option) {
        // A null option falls back to linear here, where the library's switch on the option throws
        // a NullPointerException.
        if (option == null) {
            option = EasingOption.Linear;
        }
        switch (option) {
            case EaseInQuad:
                return new EasingFunction() {
                    public float getInterpolation(float t) {
                        return t * t;
                    }
                };
            case EaseOutQuad:
                return new EasingFunction() {
                    public float getInterpolation(float t) {
                        return -t * (t - 2f);
                    }
                };
            case EaseInOutQuad:
                return new EasingFunction() {
                    public float getInterpolation(float t) {
                        float p = t * 2f;
                        if (p < 1f) {
                            return 0.5f * p * p;
                        }
                        p -= 1f;
                        return -0.5f * (p * (p - 2f) - 1f);
                    }
                };
            case EaseInCubic:
                return new EasingFunction() {
                    public float getInterpolation(float t) {
                        return t * t * t;
                    }
                };
            case EaseOutCubic:
                return new EasingFunction() {
                    public float getInterpolation(float t) {
                        float p = t - 1f;
                        return p * p * p + 1f;
                    }
                };
            case EaseInOutCubic:
                return new EasingFunction() {
                    public float getInterpolation(float t) {
                        float p = t * 2f;
                        if (p < 1f) {
                            return 0.5f * p * p * p;
                        }
                        p -= 2f;
                        return 0.5f * (p * p * p + 2f);
                    }
                };
            case EaseInSine:
                return new EasingFunction() {
                    public float getInterpolation(float t) {
                        return 1f - (float) Math.cos(t * Math.PI / 2.0);
                    }
                };
            case EaseOutSine:
                return new EasingFunction() {
                    public float getInterpolation(float t) {
                        return (float) Math.sin(t * Math.PI / 2.0);
                    }
                };
            case EaseInOutSine:
                return new EasingFunction() {
                    public float getInterpolation(float t) {
                        return -0.5f * ((float) Math.cos(Math.PI * t) - 1f);
                    }
                };
            case Linear:
            default:
                return new EasingFunction() {
                    public float getInterpolation(float t) {
                        return t;
                    }
                };
        }
    }
}
