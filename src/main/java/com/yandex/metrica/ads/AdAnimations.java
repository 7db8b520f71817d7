/*
 * Builds the view animations used to show and hide ads: a fade-out that slides down, a fade-in
 * that slides up, and a 3D flip around the Y axis whose depth rises or falls along a sine curve.
 * Both factory methods return an AnimationSet that lasts 200 ms, keeps its end state and draws
 * above sibling views. startAnimation applies one to a view and does nothing when either argument
 * is null. Flip3dAnimation creates its Camera in initialize, which the framework calls before
 * applyTransformation.
 */
package com.yandex.metrica.ads;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

final class AdAnimations {

    static Animation createDisappearAnimation() {
        // The Y delta runs from 0 to 1.0 relative to the parent, so the view slides down by one
        // full parent height while fading out.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 1f);
        Animation alpha = new AlphaAnimation(1, 0);

        // Passing true makes the children share the set's interpolator, and the duration set on
        // the set applies to both children.
        AnimationSet set = new AnimationSet(true);
        // Keeping the end state leaves the view transparent and moved away after the animation
        // instead of snapping back.
        set.setFillAfter(true);
        set.setZAdjustment(Animation.ZORDER_TOP);
        set.setDuration(200);
        set.addAnimation(translate);
        set.addAnimation(alpha);

        return set;
    }

    static Animation createAppearAnimation(Rect rect) {
        // The slide starts from the rect's pixel height below the resting place, or 50 px when
        // there is no rect; a rect 120 px tall starts 120 px down and rises to 0.
        float py = rect == null ? 50f : rect.height();
        TranslateAnimation translate = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, py, Animation.ABSOLUTE, 0);
        Animation alpha = new AlphaAnimation(0, 1);

        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.setZAdjustment(Animation.ZORDER_TOP);
        set.setDuration(200);
        set.addAnimation(translate);
        set.addAnimation(alpha);

        return set;
    }

    static void startAnimation(View view, Animation anim) {
        if (view != null && anim != null) {
            view.startAnimation(anim);
        }
    }

    static class Interpolators {
        static final Interpolator linearInterpolator = new LinearInterpolator();
        static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    }

    static class Flip3dAnimation extends Animation {
        private float fromDegrees;
        private float toDegrees;
        private float centerX;
        private float centerY;
        private Camera camera;
        private float depth;
        private float offset;

        public Flip3dAnimation(float fromDegrees, float toDegrees,
                               float centerX, float centerY, float depth, float offset) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.centerX = centerX;
            this.centerY = centerY;
            this.depth = depth;
            this.offset = offset;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // applyTransformation uses this camera, so it must be created before the first frame.
            camera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = this.fromDegrees;
            // Linear interpolation of the angle: from 0 to 90 degrees at time 0.5 gives 45.
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

            // With offset 0, d runs from 0 to 0.5 and the sine rises from 0 to 1, ending at full
            // depth; with offset 1, d runs from 0.5 to 1 and the depth falls back to 0.
            float d = (offset + interpolatedTime) / 2;
            final float centerX = this.centerX;
            final float centerY = this.centerY;
            final Camera camera = this.camera;

            final Matrix matrix = t.getMatrix();

            // save and restore keep one frame's translate and rotate from adding onto the next
            // frame's.
            camera.save();
            float depth = this.depth;
            // Z offset follows a sine arc scaled by depth
            float f = (float) (depth * Math.sin(Math.PI * d));
            camera.translate(0.0f, 0.0f, f);
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // Shifting before and after the camera matrix rotates the view about (centerX,
            // centerY) instead of its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
