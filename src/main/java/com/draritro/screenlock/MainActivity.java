/*
 * Runs a single-screen menu as a chain of property animations. The chain goes from an intro
 * splash, to a card listing four options, to a page for the chosen option that slides in as a
 * fragment, and back again. Every transition method first cancels whatever set is stored in
 * currentAnimator, then builds and starts a new AnimatorSet that moves, scales, fades and
 * recolours the same shared views. The integer state records which stage is settled, and click and
 * back handlers act only in the stage they expect. The order is always intro, then showOptions,
 * then openOption, with closeFragment and hideOptions reversing the last two steps.
 */
package com.draritro.screenlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;
import android.widget.TextView;
import com.solranex.scroll.BounceTouchListener;

/**
 * Silences deprecation warnings such as those raised by Resources.getColor(int) and the framework
 * Fragment API used below.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends android.support.v7.app.AppCompatActivity implements OnClickListener {

    // UI stage: 1 splash shown, 3 options shown, 5 option page shown; 0, 2 and 4 are transitions
    private int state = 0;


    /**
     * Splash views; their sizes and pivots are set once in initViews, and their translation, scale
     * and alpha are then driven only by the animation methods.
     */
    private View splashBall, splashNext, splashPostBg, splashNextBg, splashScrollHouse;
    /**
     * optionsBg is the card that grows out of the splash scroll house; optionsHouse holds the four
     * option rows drawn over it.
     */
    private View optionsHouse, optionsBg, scrollHeader;

    /**
     * Bullets are hidden by scaling to 0 and shown by scaling to 1; option texts are hidden by
     * alpha 0 plus a leftward shift of options_pad.
     */
    private View optionBullet1, optionBullet2, optionBullet3, optionBullet4;
    private View option1, option2, option3, option4;
    /**
     * Assigned in onCreate and routed to this activity's onClick, where any of them jumps straight
     * to showOptions.
     */
    private View helpView1, helpView2, helpView3;
    private ScrollView splashScrollView;
    private View toolbar;

    /**
     * The transition currently running. Each transition method removes this set's listeners and
     * cancels it before replacing it, so the abandoned set's own end listener cannot change state.
     * Listeners added to inner sets are not removed this way.
     */
    private AnimatorSet currentAnimator;

    /**
     * Cubic bezier with control points (0.8, 0) and (0.2, 1): slow start, fast middle, slow
     * finish, used for the main movement in each transition.
     */
    private Interpolator interpolatorEaseInOut = android.support.v4.view.animation.PathInterpolatorCompat.create(0.8f, 0.0f, 0.2f, 1f);
    /**
     * Control points (0.01, 0) and (0.025, 1) make the curve reach nearly its end value almost at
     * once, so these animators jump early and then settle for the rest of their duration.
     */
    private Interpolator interpolatorDecelerate = android.support.v4.view.animation.PathInterpolatorCompat.create(0.01f, 0.0f, 0.025f, 1f);

    /**
     * Set by openOption, added to fragment_container when openOption's first phase ends, and
     * removed again by closeFragment.
     */
    private Fragment pendingFragment;

    /**
     * Looks up every view, sizes the splash and card from the screen size, and wires the click,
     * overscroll and layout listeners. It must run before playIntroAnimation, which reads every
     * field assigned here.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        splashBall = findViewById(R.id.splash_ball);
        splashScrollView = (ScrollView) findViewById(R.id.splash_scroll_view);
        splashScrollHouse = findViewById(R.id.splash_scroll_view_house);
        // The scroll house is half the screen in each direction, e.g. 540 x 960 on a 1080 x 1920
        // screen. Changing the params object alone does not relayout, so setLayoutParams is called
        // with the same object.
        splashScrollHouse.getLayoutParams().width = (int) (UiHelper.getScreenWidth(this) * 0.5f);
        splashScrollHouse.getLayoutParams().height = (int) (UiHelper.getScreenHeight(this) * 0.5f);
        splashScrollHouse.setLayoutParams(splashScrollHouse.getLayoutParams());
        optionsBg = findViewById(R.id.options_bg);
        // The card starts exactly the size of the splash house, so later scale factors can be
        // computed against these params as the base size.
        optionsBg.getLayoutParams().width = splashScrollHouse.getLayoutParams().width;
        optionsBg.getLayoutParams().height = splashScrollHouse.getLayoutParams().height;
        optionsBg.setLayoutParams(optionsBg.getLayoutParams());
        splashPostBg = findViewById(R.id.splash_post_bg);
        scrollHeader = findViewById(R.id.scroll_header);
        // The header is 40% of the house height, e.g. 0.4 * 960 = 384 px, and that height is the
        // divisor in the overscroll scale below.
        scrollHeader.getLayoutParams().height = (int) (splashScrollHouse.getLayoutParams().height * 0.4f);
        scrollHeader.setLayoutParams(scrollHeader.getLayoutParams());

        splashNext = findViewById(R.id.splash_next);
        splashNextBg = findViewById(R.id.splash_next_bg);
        // The next button only acts once the intro has settled in state 1, so taps during the
        // intro or any later stage are ignored.
        splashNextBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1) {
                    showOptions();
                }
            }
        });


        // The measured width is only known after layout, so the horizontal pivot is set here,
        // centring the header's overscroll zoom. The listener stays registered and re-applies the
        // pivot on every layout pass.
        scrollHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollHeader.setPivotX(scrollHeader.getMeasuredWidth() * 0.5f);
            }
        });

        // The bounce listener is given the scroll view and the id of its content and reports
        // overscroll distances back through the listener set below.
        BounceTouchListener bounceTouchListener = new BounceTouchListener(splashScrollView, R.id.splash_scroll_content);
        bounceTouchListener.setOverscrollListener(new BounceTouchListener.OverscrollListener() {
            @Override
            public void onOverscroll(float overscrollDifference) {
                // Only positive overscroll enlarges the header, by the distance relative to its
                // height: e.g. 96 px over a 384 px header gives 96 / 384 + 1 = 1.25 on both axes.
                if (overscrollDifference > 0) {
                    float scale = (overscrollDifference / scrollHeader.getLayoutParams().height) + 1;
                    scrollHeader.setScaleX(scale);
                    scrollHeader.setScaleY(scale);
                }
            }
        });
        splashScrollView.setOnTouchListener(bounceTouchListener);

        optionsHouse = findViewById(R.id.options_house);
        optionBullet1 = findViewById(R.id.options_bullet_1);
        optionBullet2 = findViewById(R.id.options_bullet_2);
        optionBullet3 = findViewById(R.id.options_bullet_3);
        optionBullet4 = findViewById(R.id.options_bullet_4);
        option1 = findViewById(R.id.options_1);
        option2 = findViewById(R.id.options_2);
        option3 = findViewById(R.id.options_3);
        option4 = findViewById(R.id.options_4);

        // Each row opens its option only in state 3, when the card is fully shown; rows map to
        // indexes 0 to 3 in openOption.
        findViewById(R.id.option_1_house).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 3)
                    openOption(0);
            }
        });
        findViewById(R.id.option_2_house).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 3)
                    openOption(1);
            }
        });
        findViewById(R.id.option_3_house).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 3)
                    openOption(2);
            }
        });
        findViewById(R.id.option_4_house).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 3)
                    openOption(3);
            }
        });
        // The toolbar back button only closes the page once it is fully open in state 5, matching
        // onBackPressed.
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 5)
                    closeFragment();
            }
        });
    }

    /**
     * Rows are made clickable by showOptions and closeFragment and unclickable by hideOptions and
     * at the end of openOption's first phase. The state checks in the listeners still gate the
     * actual action.
     */
    private void setOptionsClickable(boolean clickable) {
        findViewById(R.id.option_1_house).setClickable(clickable);
        findViewById(R.id.option_2_house).setClickable(clickable);
        findViewById(R.id.option_3_house).setClickable(clickable);
        findViewById(R.id.option_4_house).setClickable(clickable);
    }

    /**
     * Drops a ball onto the screen, bounces it once, expands it to fill the screen, then slides in
     * the splash background, scroll house and next button. It finishes in state 1, or moves
     * straight on to the options when the skiphelp preference is set.
     */
    private void playIntroAnimation() {
        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
        }
        // mediumDuration drives fades, mediumOffset delays the house, header and button, and
        // finalDuration drives the long decelerating slides of the second phase. The ball phase
        // keeps fixed timings either way.
        long mediumDuration = 500;
        long mediumOffset = 100;
        long finalDuration = 1600;

        // With skiphelp every intro timing is halved: 500→250, 100→50 and 1600→800 ms.
        if (myApplication.preferences.getBoolean("skiphelp", false)) {
            mediumDuration = 250;
            mediumOffset = 50;
            finalDuration = 800;
        }


        // The ball starts above its resting place by half the screen plus its own size, e.g. -(960
        // + 100) = -1060 px on a 1920 px screen with a 100 px ball.
        splashBall.setTranslationY(-(UiHelper.getScreenHeight(this) * 0.5f + getResources().getDimension(R.dimen.splash_ball_size)));
        ObjectAnimator ball1enterY = ObjectAnimator.ofFloat(splashBall, "translationY", 0f);
        ball1enterY.setDuration(400);
        ball1enterY.setInterpolator(new AccelerateInterpolator(2.5f));
        // The ball stretches vertically from 1 to 1.3 during the first 150 ms of its 400 ms fall.
        ObjectAnimator ball1scaleDown = ObjectAnimator.ofFloat(splashBall, "scaleY", 1f, 1.3f);
        ball1scaleDown.setDuration(150);
        ball1scaleDown.setInterpolator(new AccelerateInterpolator(2.5f));

        // On landing, scaleY returns to 1 while scaleX widens to 1.3, giving a squash on impact.
        ObjectAnimator ball2scaleDown = ObjectAnimator.ofFloat(splashBall, "scaleY", 1f);
        ball2scaleDown.setDuration(250);
        ball2scaleDown.setInterpolator(new DecelerateInterpolator(3f));
        ObjectAnimator ball2ScaleUp = ObjectAnimator.ofFloat(splashBall, "scaleX", 1.3f);
        ball2ScaleUp.setDuration(250);
        ball2ScaleUp.setInterpolator(new DecelerateInterpolator(3f));

        // The bounce rises to half the starting offset, e.g. -530 px in the example above, while
        // the squash reverses to scaleY 1.3 and scaleX 1.
        ObjectAnimator ball3AddingY = ObjectAnimator.ofFloat(splashBall, "translationY", -(UiHelper.getScreenHeight(this) * 0.5f + getResources().getDimension(R.dimen.splash_ball_size)) * 0.5f);
        ball3AddingY.setDuration(300);
        ball3AddingY.setInterpolator(new DecelerateInterpolator(2.5f));
        ObjectAnimator ball3SquishScaleY = ObjectAnimator.ofFloat(splashBall, "scaleY", 1.3f);
        ball3SquishScaleY.setDuration(300);
        ball3SquishScaleY.setInterpolator(new DecelerateInterpolator(3f));
        ObjectAnimator ball3SquishScaleX = ObjectAnimator.ofFloat(splashBall, "scaleX", 1.0f);
        ball3SquishScaleX.setDuration(300);
        ball3SquishScaleX.setInterpolator(new DecelerateInterpolator(3f));

        ObjectAnimator ball4ReturnY = ObjectAnimator.ofFloat(splashBall, "translationY", 0f);
        ball4ReturnY.setDuration(300);

        // The scale at which the ball's diameter equals the screen diagonal, so the expanded ball
        // covers every corner. For 1080 x 1920 and a 100 px ball: sqrt(1080² + 1920²) ≈ 2202.9,
        // giving a scale of about 22.03.
        double screenFillScale = Math.sqrt(Math.pow(UiHelper.getScreenHeight(this), 2) + Math.pow(UiHelper.getScreenWidth(this), 2)) / getResources().getDimension(R.dimen.splash_ball_size);

        ObjectAnimator ball5ExpandOnScreenY = ObjectAnimator.ofFloat(splashBall, "scaleY", (float) screenFillScale);
        ball5ExpandOnScreenY.setDuration(300);
        ball5ExpandOnScreenY.setInterpolator(new AccelerateInterpolator(3f));
        ObjectAnimator ball5ExpandOnScreenX = ObjectAnimator.ofFloat(splashBall, "scaleX", (float) screenFillScale);
        ball5ExpandOnScreenX.setDuration(300);
        ball5ExpandOnScreenX.setInterpolator(new AccelerateInterpolator(3f));

        // Moving both pivots to half the ball size makes the expansion grow about the ball's
        // centre.
        ObjectAnimator ball5PivotY = ObjectAnimator.ofFloat(splashBall, "pivotY", getResources().getDimension(R.dimen.splash_ball_size_half));
        ball5PivotY.setDuration(300);
        ObjectAnimator ball5PivotX = ObjectAnimator.ofFloat(splashBall, "pivotX", getResources().getDimension(R.dimen.splash_ball_size_half));
        ball5PivotX.setDuration(300);

        AnimatorSet ballAnimatorSet1 = new AnimatorSet();
        AnimatorSet ballAnimatorSet2 = new AnimatorSet();
        AnimatorSet ballAnimatorSet3 = new AnimatorSet();

        // Set 1 runs the 400 ms fall with the 150 ms stretch; the squash pair starts when the fall
        // ends, so the set lasts 650 ms. Set 2 lasts 300 ms and set 3 lasts 300 ms.
        ballAnimatorSet1.play(ball1enterY).with(ball1scaleDown).before(ball2ScaleUp).before(ball2scaleDown);
        ballAnimatorSet2.play(ball3AddingY).with(ball3SquishScaleY).with(ball3SquishScaleX);
        ballAnimatorSet3.play(ball4ReturnY).with(ball5ExpandOnScreenX).with(ball5ExpandOnScreenY).with(ball5PivotY).with(ball5PivotX);

        final AnimatorSet ballAnimatorSetFinal = new AnimatorSet();
        // Chains the three ball sets one after another: 0 to 650, 650 to 950, then 950 to 1250 ms.
        ballAnimatorSetFinal.play(ballAnimatorSet2).after(ballAnimatorSet1).before(ballAnimatorSet3);
        ballAnimatorSetFinal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Back becomes active and the next button becomes usable once the ball phase ends,
                // even though the splash slide is still running.
                state = 1;
            }
        });

        // Resets every view the later transitions reveal to its hidden starting value, so the
        // intro always begins from the same picture.
        splashPostBg.setAlpha(0f);
        splashScrollHouse.setAlpha(0f);

        splashNext.setTranslationY(getResources().getDimension(R.dimen.splash_next_button_height));
        splashNextBg.setTranslationY(getResources().getDimension(R.dimen.splash_next_button_height));

        optionsBg.setAlpha(0f);
        optionBullet1.setScaleX(0f);
        optionBullet1.setScaleY(0f);
        optionBullet2.setScaleX(0f);
        optionBullet2.setScaleY(0f);
        optionBullet3.setScaleX(0f);
        optionBullet3.setScaleY(0f);
        optionBullet4.setScaleX(0f);
        optionBullet4.setScaleY(0f);
        option1.setAlpha(0f);
        option2.setAlpha(0f);
        option3.setAlpha(0f);
        option4.setAlpha(0f);
        toolbar.setAlpha(0f);

        // The post background rises from half a screen below its place while fading in over
        // mediumDuration.
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(splashPostBg, "translationY", UiHelper.getScreenHeight(this) * 0.5f, 0f);
        slideUp.setInterpolator(new DecelerateInterpolator(4f));
        slideUp.setDuration(finalDuration);
        ObjectAnimator fadeInPost = ObjectAnimator.ofFloat(splashPostBg, "alpha", 0f, 1f);
        fadeInPost.setInterpolator(new DecelerateInterpolator(1.3f));
        fadeInPost.setDuration(mediumDuration);

        // The house drifts from 10% of the screen below to 10% above its layout position. That
        // -10% end value is the resting spot hideOptions returns to.
        ObjectAnimator houseSlideP1 = ObjectAnimator.ofFloat(splashScrollHouse, "translationY", UiHelper.getScreenHeight(this) * 0.1f, -UiHelper.getScreenHeight(this) * 0.1f);
        houseSlideP1.setInterpolator(new DecelerateInterpolator(4f));
        houseSlideP1.setStartDelay(mediumOffset);
        houseSlideP1.setDuration(finalDuration);
        ObjectAnimator houseFadeIn = ObjectAnimator.ofFloat(splashScrollHouse, "alpha", 0f, 1f);
        houseFadeIn.setInterpolator(new DecelerateInterpolator(1.3f));
        houseFadeIn.setStartDelay(mediumOffset);
        houseFadeIn.setDuration(mediumDuration);

        // The header starts stretched to twice its height and relaxes to normal over
        // finalDuration.
        ObjectAnimator scrollHeaderAnimate = ObjectAnimator.ofFloat(scrollHeader, "scaleY", 2f, 1f);
        scrollHeaderAnimate.setInterpolator(new DecelerateInterpolator(4f));
        scrollHeaderAnimate.setStartDelay(mediumOffset);
        scrollHeaderAnimate.setDuration(finalDuration);

        // Both the next label and its background slide up from one button height below to 0,
        // starting after mediumOffset.
        ObjectAnimator nextPosAnimate = ObjectAnimator.ofFloat(splashNext, "translationY", 0f);
        nextPosAnimate.setInterpolator(new DecelerateInterpolator(4f));
        nextPosAnimate.setStartDelay(mediumOffset);
        nextPosAnimate.setDuration(finalDuration);

        ObjectAnimator nextReturnPosAnimate = ObjectAnimator.ofFloat(splashNextBg, "translationY", 0f);
        nextReturnPosAnimate.setInterpolator(new DecelerateInterpolator(4f));
        nextReturnPosAnimate.setStartDelay(mediumOffset);
        nextReturnPosAnimate.setDuration(finalDuration);

        // The seven second-phase animators start together; the longest ends at mediumOffset +
        // finalDuration, i.e. 1700 ms, or 850 ms with skiphelp.
        AnimatorSet coreAnimatorSet = new AnimatorSet();
        coreAnimatorSet.play(slideUp).with(fadeInPost).with(houseSlideP1).with(houseFadeIn).with(scrollHeaderAnimate).with(nextPosAnimate).with(nextReturnPosAnimate);

        currentAnimator = new AnimatorSet();

        // The splash phase waits for the full 1250 ms ball phase, so the intro ends after 400 +
        // 1250 + 1700 = 3350 ms normally, or 1250 + 850 = 2100 ms with skiphelp, which also drops
        // the start delay.
        currentAnimator.play(coreAnimatorSet).after(ballAnimatorSetFinal);
        boolean isShowTutorial = !myApplication.preferences.getBoolean("skiphelp", false);
        if (isShowTutorial) {
            currentAnimator.setStartDelay(400);
        }

        // The listener goes on before start(): without a start delay, start() reports
        // onAnimationStart at once.
        currentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // splash_next must be a TextView for this cast; the label is only replaced when
                // skiphelp is set.
                if (myApplication.preferences.getBoolean("skiphelp", false)) {
                    ((TextView) splashNext).setText("SKIPPING....");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With skiphelp the menu opens by itself when the intro ends. Without it, the user
                // presses next or a help view.
                if (myApplication.preferences.getBoolean("skiphelp", false))
                    showOptions();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        currentAnimator.start();
    }


    /**
     * Reverses showOptions: shrinks the card back into the splash house, hides the rows and
     * returns the next button, ending in state 1 with the rows unclickable.
     */
    private void hideOptions() {
        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
        }
        // State 0 makes the back, next and row handlers ignore input until the end listener sets
        // state 1.
        state = 0;
        // The house is hidden at this point. It takes over the card's current vertical offset so
        // both move from the same place when they animate back to -10% of the screen.
        splashScrollHouse.setTranslationY(optionsBg.getTranslationY());

        // Second phase: the button background shrinks back to its own height, the label slides
        // back, house and card return to the intro resting offset, and the card fades out.
        ObjectAnimator nextBgReturnY = ObjectAnimator.ofFloat(splashNextBg, "scaleY", 1f);
        nextBgReturnY.setInterpolator(interpolatorDecelerate);
        ObjectAnimator nextReturnY = ObjectAnimator.ofFloat(splashNext, "translationY", 0f);
        nextReturnY.setInterpolator(interpolatorDecelerate);
        ObjectAnimator scrollHouseReturnY = ObjectAnimator.ofFloat(splashScrollHouse, "translationY", -UiHelper.getScreenHeight(this) * 0.1f);
        scrollHouseReturnY.setInterpolator(interpolatorDecelerate);
        ObjectAnimator optionsReturnY = ObjectAnimator.ofFloat(optionsBg, "translationY", -UiHelper.getScreenHeight(this) * 0.1f);
        optionsReturnY.setInterpolator(interpolatorDecelerate);
        ObjectAnimator optionsHideA = ObjectAnimator.ofFloat(optionsBg, "alpha", 0f);
        optionsHideA.setInterpolator(interpolatorDecelerate);
        AnimatorSet as1 = new AnimatorSet();
        as1.setDuration(600);
        as1.setInterpolator(interpolatorDecelerate);
        as1.setStartDelay(60);

        as1.play(nextBgReturnY).with(nextReturnY).with(scrollHouseReturnY).with(optionsReturnY).with(optionsHideA);

        // First phase: the card returns from its enlarged size to scale 1, the house size, and
        // both card and row holder drop to the lower elevation.
        ObjectAnimator optionScaleX = ObjectAnimator.ofFloat(optionsBg, "scaleX", 1f);
        optionScaleX.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionScaleY = ObjectAnimator.ofFloat(optionsBg, "scaleY", 1f);
        optionScaleY.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionsElevation = ObjectAnimator.ofFloat(optionsBg, "elevation", getResources().getDimension(R.dimen.elev_options_pre_animate));
        optionsElevation.setInterpolator(interpolatorEaseInOut);

        ObjectAnimator optionsHouseElevation = ObjectAnimator.ofFloat(optionsHouse, "elevation", getResources().getDimension(R.dimen.elev_options_pre_animate));
        optionsHouseElevation.setInterpolator(interpolatorEaseInOut);


        // The button background must still be a ColorDrawable here; the colour animators only ever
        // call setBackgroundColor, which keeps it one.
        Integer colorFrom = ((ColorDrawable) splashNextBg.getBackground()).getColor();
        Integer colorTo = getResources().getColor(R.color.splash_purple);
        ValueAnimator color1Animation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        color1Animation.setInterpolator(interpolatorEaseInOut);
        color1Animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                splashNextBg.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        ObjectAnimator optionBullet1HideX = ObjectAnimator.ofFloat(optionBullet1, "scaleX", 0f);
        optionBullet1HideX.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionBullet1HideY = ObjectAnimator.ofFloat(optionBullet1, "scaleY", 0f);
        optionBullet1HideY.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionBullet2HideX = ObjectAnimator.ofFloat(optionBullet2, "scaleX", 0f);
        optionBullet2HideX.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionBullet2HideY = ObjectAnimator.ofFloat(optionBullet2, "scaleY", 0f);
        optionBullet2HideY.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionBullet3HideX = ObjectAnimator.ofFloat(optionBullet3, "scaleX", 0f);
        optionBullet3HideX.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionBullet3HideY = ObjectAnimator.ofFloat(optionBullet3, "scaleY", 0f);
        optionBullet3HideY.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionBullet4HideX = ObjectAnimator.ofFloat(optionBullet4, "scaleX", 0f);
        optionBullet4HideX.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionBullet4HideY = ObjectAnimator.ofFloat(optionBullet4, "scaleY", 0f);
        optionBullet4HideY.setInterpolator(interpolatorEaseInOut);

        ObjectAnimator alphaOption0 = ObjectAnimator.ofFloat(option1, "alpha", 0f);
        alphaOption0.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator alphaOption1 = ObjectAnimator.ofFloat(option2, "alpha", 0f);
        alphaOption1.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator alphaOption2 = ObjectAnimator.ofFloat(option3, "alpha", 0f);
        alphaOption2.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator alphaOption3 = ObjectAnimator.ofFloat(option4, "alpha", 0f);
        alphaOption3.setInterpolator(interpolatorEaseInOut);

        // Rows slide left by options_pad as they fade, the reverse of the entrance in showOptions.
        ObjectAnimator transOption0 = ObjectAnimator.ofFloat(option1, "translationX", -getResources().getDimension(R.dimen.options_pad));
        transOption0.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator transOption1 = ObjectAnimator.ofFloat(option2, "translationX", -getResources().getDimension(R.dimen.options_pad));
        transOption1.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator transOption2 = ObjectAnimator.ofFloat(option3, "translationX", -getResources().getDimension(R.dimen.options_pad));
        transOption2.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator transOption3 = ObjectAnimator.ofFloat(option4, "translationX", -getResources().getDimension(R.dimen.options_pad));
        transOption3.setInterpolator(interpolatorEaseInOut);

        AnimatorSet as0 = new AnimatorSet();
        as0.setDuration(400);
        as0.setInterpolator(interpolatorEaseInOut);

        as0.play(color1Animation).with(optionScaleX).with(optionScaleY).with(optionsElevation).with(optionsHouseElevation)
                .with(optionBullet1HideX).with(optionBullet1HideY).with(optionBullet2HideX).with(optionBullet2HideY).with(optionBullet3HideX).with(optionBullet3HideY).with(optionBullet4HideX).with(optionBullet4HideY)
                .with(alphaOption0).with(alphaOption1).with(alphaOption2).with(alphaOption3).with(transOption0).with(transOption1).with(transOption2).with(transOption3);

        // A zero-length animator used as a timed switch: it shows the house only after the card
        // has shrunk to house size, so the swap is not visible.
        ObjectAnimator showScrollHouseA = ObjectAnimator.ofFloat(splashScrollHouse, "alpha", 1f);
        showScrollHouseA.setDuration(0);

        currentAnimator = new AnimatorSet();
        // as0 runs from 0 to 400 ms. The house reappears at 400 ms, and as1 starts alongside it,
        // running from 460 to 1060 ms after its 60 ms delay.
        currentAnimator.play(showScrollHouseA).after(as0).with(as1);
        currentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                state = 1;
                // Restores the house elevation that showOptions removed.
                UiHelper.setElevationCompat(splashScrollHouse, getResources().getDimension(R.dimen.elev_options_pre_animate));
            }
        });
        currentAnimator.start();

        setOptionsClickable(false);
    }

    /**
     * Grows the card out of the splash house into the option list while the next button background
     * stretches to cover the screen and turns yellow. The card is settled and state 3 is reached
     * when the first 400 ms phase ends.
     */
    private void showOptions() {
        // State is set before cancelling so handlers see a transition at once.
        state = 2;
        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
        }
        // Undoes what openOption and hideOptions leave on the row holder (alpha 0, shifted) and
        // sizes it to 85% by 53% of the screen, the size the card scales up to below.
        optionsHouse.setAlpha(1f);
        UiHelper.setElevationCompat(splashScrollHouse, 0f);
        // Pivot at the horizontal centre and bottom edge, so the vertical stretch grows the button
        // background upward from its bottom.
        splashNextBg.setPivotX(UiHelper.getScreenWidth(this) * 0.5f);
        splashNextBg.setPivotY(getResources().getDimension(R.dimen.splash_next_button_height));
        // The card starts at the house's current offset, so it appears to detach from it.
        optionsBg.setTranslationY(splashScrollHouse.getTranslationY());
        optionsHouse.setTranslationY(0);
        optionsHouse.getLayoutParams().width = (int) (UiHelper.getScreenWidth(this) * 0.85f);
        optionsHouse.getLayoutParams().height = (int) (UiHelper.getScreenHeight(this) * 0.53f);
        optionsHouse.setLayoutParams(optionsHouse.getLayoutParams());

        // Stretch factor is screen height over button height, e.g. 1920 / 168 ≈ 11.4, enough to
        // cover the whole screen.
        ObjectAnimator nextBgExtendY = ObjectAnimator.ofFloat(splashNextBg, "scaleY", UiHelper.getScreenHeight(this) / getResources().getDimension(R.dimen.splash_next_button_height));
        nextBgExtendY.setInterpolator(interpolatorEaseInOut);

        ObjectAnimator nextBgY = ObjectAnimator.ofFloat(splashNextBg, "translationY", 0f);
        nextBgY.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator postBg = ObjectAnimator.ofFloat(splashPostBg, "translationY", 0f);
        postBg.setInterpolator(interpolatorEaseInOut);
        // The label slides down by one button height while its background expands behind it.
        ObjectAnimator nextY = ObjectAnimator.ofFloat(splashNext, "translationY", getResources().getDimension(R.dimen.splash_next_button_height));
        nextY.setInterpolator(interpolatorEaseInOut);

        ObjectAnimator scrollHouseGoodPositionY = ObjectAnimator.ofFloat(splashScrollHouse, "translationY", 0f);
        scrollHouseGoodPositionY.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionsGoodPositionY = ObjectAnimator.ofFloat(optionsBg, "translationY", 0f);
        optionsGoodPositionY.setInterpolator(interpolatorEaseInOut);

        ObjectAnimator optionsShowA = ObjectAnimator.ofFloat(optionsBg, "alpha", 1f);
        optionsShowA.setInterpolator(interpolatorEaseInOut);

        // First phase, 400 ms: button background expands, splash background, house and card settle
        // at offset 0, and the card fades in over the house.
        AnimatorSet as1 = new AnimatorSet();
        as1.setDuration(400);
        as1.setInterpolator(interpolatorEaseInOut);

        as1.play(nextBgExtendY).with(postBg).with(nextBgY).with(nextY).with(scrollHouseGoodPositionY).with(optionsGoodPositionY).with(optionsShowA);

        // Rows accept taps once the card is in place, before the content animations finish.
        as1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                state = 3;
            }
        });


        // Scales are the target size over the card's base size, e.g. 918 / 540 = 1.7 wide and
        // 1017.6 / 960 = 1.06 tall on a 1080 x 1920 screen, matching optionsHouse.
        ObjectAnimator optionScaleX = ObjectAnimator.ofFloat(optionsBg, "scaleX", (UiHelper.getScreenWidth(this) * 0.85f) / optionsBg.getLayoutParams().width);
        optionScaleX.setInterpolator(interpolatorDecelerate);
        ObjectAnimator optionScaleY = ObjectAnimator.ofFloat(optionsBg, "scaleY", (UiHelper.getScreenHeight(this) * 0.53f) / optionsBg.getLayoutParams().height);
        optionScaleY.setInterpolator(interpolatorDecelerate);
        ObjectAnimator optionsElevation = ObjectAnimator.ofFloat(optionsBg, "elevation", getResources().getDimension(R.dimen.elev_options_post_animate));
        optionsElevation.setInterpolator(interpolatorDecelerate);
        ObjectAnimator optionsHouseElevation = ObjectAnimator.ofFloat(optionsHouse, "elevation", getResources().getDimension(R.dimen.elev_options_post_animate));
        optionsHouseElevation.setInterpolator(interpolatorDecelerate);
        // Second phase, 600 ms after a 60 ms delay: the card grows to the list size and both card
        // and rows rise to the higher elevation.
        AnimatorSet ass2 = new AnimatorSet();
        ass2.setDuration(600);
        ass2.setInterpolator(interpolatorDecelerate);
        ass2.setStartDelay(60);
        ass2.play(optionScaleX).with(optionScaleY).with(optionsElevation).with(optionsHouseElevation);

        // A gentler ease for the row content than the shared ease-in-out, with a faster start.
        Interpolator interpolatorEaseInOutContent = android.support.v4.view.animation.PathInterpolatorCompat.create(0.2f, 0.0f, 0.2f, 1f);
        ObjectAnimator optionBullet1ShowX = ObjectAnimator.ofFloat(optionBullet1, "scaleX", 1f);
        optionBullet1ShowX.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator optionBullet1ShowY = ObjectAnimator.ofFloat(optionBullet1, "scaleY", 1f);
        optionBullet1ShowY.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator optionBullet2ShowX = ObjectAnimator.ofFloat(optionBullet2, "scaleX", 1f);
        optionBullet2ShowX.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator optionBullet2ShowY = ObjectAnimator.ofFloat(optionBullet2, "scaleY", 1f);
        optionBullet2ShowY.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator optionBullet3ShowX = ObjectAnimator.ofFloat(optionBullet3, "scaleX", 1f);
        optionBullet3ShowX.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator optionBullet3ShowY = ObjectAnimator.ofFloat(optionBullet3, "scaleY", 1f);
        optionBullet3ShowY.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator optionBullet4ShowX = ObjectAnimator.ofFloat(optionBullet4, "scaleX", 1f);
        optionBullet4ShowX.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator optionBullet4ShowY = ObjectAnimator.ofFloat(optionBullet4, "scaleY", 1f);
        optionBullet4ShowY.setInterpolator(interpolatorEaseInOutContent);

        ObjectAnimator alphaOption1 = ObjectAnimator.ofFloat(option1, "alpha", 1f);
        alphaOption1.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator alphaOption2 = ObjectAnimator.ofFloat(option2, "alpha", 1f);
        alphaOption2.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator alphaOption3 = ObjectAnimator.ofFloat(option3, "alpha", 1f);
        alphaOption3.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator alphaOption4 = ObjectAnimator.ofFloat(option4, "alpha", 1f);
        alphaOption4.setInterpolator(interpolatorEaseInOutContent);

        // Explicit start values make each row slide in from options_pad on the left, however a
        // previous transition left it.
        ObjectAnimator transOption1 = ObjectAnimator.ofFloat(option1, "translationX", -getResources().getDimension(R.dimen.options_pad), 0);
        transOption1.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator transOption2 = ObjectAnimator.ofFloat(option2, "translationX", -getResources().getDimension(R.dimen.options_pad), 0);
        transOption2.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator transOption3 = ObjectAnimator.ofFloat(option3, "translationX", -getResources().getDimension(R.dimen.options_pad), 0);
        transOption3.setInterpolator(interpolatorEaseInOutContent);
        ObjectAnimator transOption4 = ObjectAnimator.ofFloat(option4, "translationX", -getResources().getDimension(R.dimen.options_pad), 0);
        transOption4.setInterpolator(interpolatorEaseInOutContent);

        // Fades the stretched button background from its current colour to yellow, starting 130 ms
        // into its phase.
        Integer colorFrom = ((ColorDrawable) splashNextBg.getBackground()).getColor();
        Integer colorTo = getResources().getColor(R.color.splash_yellow);
        ValueAnimator nextBgColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        nextBgColorAnimation.setInterpolator(interpolatorDecelerate);
        nextBgColorAnimation.setDuration(400);
        nextBgColorAnimation.setStartDelay(130);
        nextBgColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                splashNextBg.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        // All 16 row animators take the set's 400 ms duration and start 150 ms into the second
        // phase.
        AnimatorSet asX = new AnimatorSet();
        asX.setDuration(400);
        asX.setStartDelay(150);
        asX.setInterpolator(interpolatorEaseInOutContent);

        asX.play(optionBullet1ShowX).with(optionBullet1ShowY).with(optionBullet2ShowX).with(optionBullet2ShowY)
                .with(optionBullet3ShowX).with(optionBullet3ShowY).with(optionBullet4ShowX).with(optionBullet4ShowY)
                .with(alphaOption1).with(alphaOption2).with(alphaOption3).with(alphaOption4).with(transOption1).with(transOption2).with(transOption3).with(transOption4);


        // Zero-length switch that hides the house once the card covers it.
        ObjectAnimator hideScrollHouseA = ObjectAnimator.ofFloat(splashScrollHouse, "alpha", 0f);
        hideScrollHouseA.setDuration(0);


        currentAnimator = new AnimatorSet();
        // as1 runs from 0 to 400 ms. At 400 ms the house is hidden, the card grows from 460 to
        // 1060 ms, the colour changes from 530 to 930 ms, and the rows appear from 550 to 950 ms.
        currentAnimator.play(ass2).after(as1).with(hideScrollHouseA).with(nextBgColorAnimation).with(asX);

        currentAnimator.start();

        // Clickability is restored at once, but taps still do nothing until state 3.
        setOptionsClickable(true);
    }

    /**
     * Collapses the card into a toolbar strip coloured for the chosen option, then attaches that
     * option's fragment and widens the strip to full width with the title toolbar shown.
     */
    private void openOption(int option) {
        state = 4;
        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
        }
        float toolbarSize = getResources().getDimension(R.dimen.toolbar_size);
        // Offsets the card upward by half of the screen height minus the toolbar height, e.g.
        // -(1920 - 168) * 0.5 = -876 px.
        float trans = -(UiHelper.getScreenHeight(this) - toolbarSize) * 0.5f;
        // Vertical scale that makes the card as tall as the toolbar, relative to its base house
        // height, e.g. 168 / 960 = 0.175.
        float scale = toolbarSize / splashScrollHouse.getLayoutParams().height;
        int colorTo = getResources().getColor(R.color.splash_pink);

        // Defaults for the switch: an option outside 0 to 3 keeps the pink colour and option_a
        // title and leaves pendingFragment as it was.
        int titleResId = R.string.option_a;

        // Each option picks its strip colour, toolbar title and a fresh fragment instance; options
        // 2 and 3 share the green colour.
        switch (option) {
            case 0:
                colorTo = getResources().getColor(R.color.splash_pink);
                titleResId = R.string.option_a;
                pendingFragment = CreateShortcutFragment.newInstance();
                break;
            case 1:
                colorTo = getResources().getColor(R.color.splash_purple);
                titleResId = R.string.option_b;
                pendingFragment = SettingsFragment.newInstance();
                break;
            case 2:
                colorTo = getResources().getColor(R.color.splash_green);
                titleResId = R.string.txt_Aboutapp;
                pendingFragment = AboutFragment.newInstance();
                break;
            case 3:
                colorTo = getResources().getColor(R.color.splash_green);
                titleResId = R.string.txt_Exit;
                pendingFragment = ByeFragment.newInstance();
                break;
        }

        ((TextView) findViewById(R.id.title)).setText(titleResId);

        ObjectAnimator optionsGoodPositionY = ObjectAnimator.ofFloat(optionsBg, "translationY", trans);
        optionsGoodPositionY.setInterpolator(interpolatorEaseInOut);

        ObjectAnimator optionScaleY = ObjectAnimator.ofFloat(optionsBg, "scaleY", scale);
        optionScaleY.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionsElevation = ObjectAnimator.ofFloat(optionsBg, "elevation", getResources().getDimension(R.dimen.elev_options_pre_animate));
        optionsElevation.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator optionsHouseAlpha = ObjectAnimator.ofFloat(optionsHouse, "alpha", 0f);
        optionsHouseAlpha.setInterpolator(interpolatorEaseInOut);
        // The rows fade out while shifting down by one toolbar height.
        ObjectAnimator optionHouseTranY = ObjectAnimator.ofFloat(optionsHouse, "translationY", toolbarSize);
        optionHouseTranY.setInterpolator(interpolatorEaseInOut);
        // First phase, 400 ms: the card moves up, flattens to toolbar height and drops elevation
        // while the rows fade.
        AnimatorSet as1 = new AnimatorSet();
        as1.setDuration(400);
        as1.setInterpolator(interpolatorEaseInOut);
        as1.play(optionHouseTranY).with(optionsElevation).with(optionScaleY).with(optionsHouseAlpha).with(optionsGoodPositionY);

        as1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The page fragment is attached only once the card has shrunk into the toolbar,
                // even if the app was left meanwhile. State 5 then enables back handling.
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in, 0).replace(R.id.fragment_container, pendingFragment).commitAllowingStateLoss();
                // Row taps are blocked while the page covers them; closeFragment turns them back
                // on.
                setOptionsClickable(false);
                state = 5;
            }
        });


        // Horizontal scale from the house width to the full screen width, e.g. 1080 / 540 = 2.
        float scaleX = UiHelper.getScreenWidth(this) / splashScrollHouse.getLayoutParams().width;
        ObjectAnimator optionScaleX = ObjectAnimator.ofFloat(optionsBg, "scaleX", scaleX);
        optionScaleX.setInterpolator(interpolatorDecelerate);

        ObjectAnimator toolbarAlpha = ObjectAnimator.ofFloat(toolbar, "alpha", 1f);
        toolbarAlpha.setInterpolator(interpolatorDecelerate);
        // The toolbar fades in while sliding from options_pad to its place.
        ObjectAnimator toolbarTranX = ObjectAnimator.ofFloat(toolbar, "translationX", getResources().getDimension(R.dimen.options_pad), 0);
        toolbarTranX.setInterpolator(interpolatorDecelerate);

        // The card colour animates from the scroll content background to the colour chosen in the
        // switch.
        Integer colorFrom = getResources().getColor(R.color.splash_scroll_content_bg);
        ValueAnimator optionsBgColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        optionsBgColorAnimation.setInterpolator(interpolatorDecelerate);
        optionsBgColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                optionsBg.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        // The button background fades from the yellow showOptions left to white.
        Integer colorFrom0 = getResources().getColor(R.color.splash_yellow);
        Integer colorTo1 = getResources().getColor(R.color.bg_white);
        ValueAnimator nextBgColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom0, colorTo1);
        nextBgColorAnimation.setInterpolator(interpolatorDecelerate);
        nextBgColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                splashNextBg.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });


        // Second phase, 600 ms after a 60 ms delay, starting when the first ends at 400 ms.
        AnimatorSet ass2 = new AnimatorSet();
        ass2.setDuration(600);
        ass2.setInterpolator(interpolatorDecelerate);
        ass2.setStartDelay(60);
        ass2.play(optionScaleX).with(optionsBgColorAnimation).with(nextBgColorAnimation).with(toolbarAlpha).with(toolbarTranX);

        currentAnimator = new AnimatorSet();
        currentAnimator.play(ass2).after(as1);

        currentAnimator.start();
    }

    /**
     * Reverses openOption: removes the page fragment, widens the strip back into the option card,
     * restores its colours and rows, and returns to state 3 once the first 400 ms phase ends.
     */
    private void closeFragment() {

        state = 2;
        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
        }
        // The removal runs at once with the slide-out animation while the card animations below
        // play. pendingFragment is expected to be the fragment openOption added.
        getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.fragment_slide_out).remove(pendingFragment).commit();

        // Back to 85% of the screen width over the base width, the same factor showOptions uses.
        ObjectAnimator optionScaleX1 = ObjectAnimator.ofFloat(optionsBg, "scaleX", (UiHelper.getScreenWidth(this) * 0.85f) / optionsBg.getLayoutParams().width);
        optionScaleX1.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator toolbarAlpha1 = ObjectAnimator.ofFloat(toolbar, "alpha", 0f);
        toolbarAlpha1.setInterpolator(interpolatorEaseInOut);
        ObjectAnimator toolbarTranX1 = ObjectAnimator.ofFloat(toolbar, "translationX", getResources().getDimension(R.dimen.options_pad));
        toolbarTranX1.setInterpolator(interpolatorEaseInOut);


        // Starts from whatever colour the card has now, so closing partway through a colour change
        // does not jump.
        Integer colorFrom1 = ((ColorDrawable) optionsBg.getBackground()).getColor();
        Integer colorTo2 = getResources().getColor(R.color.splash_scroll_content_bg);
        ValueAnimator optionsBgColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom1, colorTo2);
        optionsBgColorAnimation.setInterpolator(interpolatorEaseInOut);
        optionsBgColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                optionsBg.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        Integer colorFrom01 = ((ColorDrawable) splashNextBg.getBackground()).getColor();
        Integer colorTo3 = getResources().getColor(R.color.splash_yellow);
        ValueAnimator nextBgColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom01, colorTo3);
        nextBgColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                splashNextBg.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        AnimatorSet ass21 = new AnimatorSet();
        ass21.setDuration(400);
        ass21.setInterpolator(interpolatorEaseInOut);
        // Rows become active once the strip has widened back, before the card finishes returning
        // to full height.
        ass21.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                state = 3;
            }
        });

        ass21.play(optionScaleX1).with(optionsBgColorAnimation).with(nextBgColorAnimation).with(toolbarAlpha1).with(toolbarTranX1);

        ObjectAnimator optionsGoodPositionY00 = ObjectAnimator.ofFloat(optionsBg, "translationY", 0f);
        optionsGoodPositionY00.setInterpolator(interpolatorDecelerate);
        ObjectAnimator optionScaleY00 = ObjectAnimator.ofFloat(optionsBg, "scaleY", (UiHelper.getScreenHeight(this) * 0.53f) / optionsBg.getLayoutParams().height);
        optionScaleY00.setInterpolator(interpolatorDecelerate);
        ObjectAnimator optionsElevation00 = ObjectAnimator.ofFloat(optionsBg, "elevation", getResources().getDimension(R.dimen.elev_options_post_animate));
        optionsElevation00.setInterpolator(interpolatorDecelerate);
        ObjectAnimator optionsHouseElevation0 = ObjectAnimator.ofFloat(optionsHouse, "elevation", getResources().getDimension(R.dimen.elev_options_post_animate));
        optionsHouseElevation0.setInterpolator(interpolatorDecelerate);

        // Bullets and row texts are put back to their shown values at once, since the card covers
        // them while it grows back.
        optionBullet1.setScaleX(1);
        optionBullet1.setScaleY(1);
        optionBullet2.setScaleX(1);
        optionBullet2.setScaleY(1);
        optionBullet3.setScaleX(1);
        optionBullet3.setScaleY(1);
        optionBullet4.setScaleX(1);
        optionBullet4.setScaleY(1);

        option1.setAlpha(1f);
        option2.setAlpha(1f);
        option3.setAlpha(1f);
        option4.setAlpha(1f);
        option1.setTranslationX(0);
        option2.setTranslationX(0);
        option3.setTranslationX(0);
        option4.setTranslationX(0);

        AnimatorSet ass21x = new AnimatorSet();
        ass21x.setDuration(600);
        ass21x.setInterpolator(interpolatorDecelerate);
        ass21x.setStartDelay(60);
        ass21x.play(optionsGoodPositionY00).with(optionsElevation00).with(optionsHouseElevation0).with(optionScaleY00);

        ObjectAnimator optionsHouseShowA1 = ObjectAnimator.ofFloat(optionsHouse, "alpha", 1f);
        optionsHouseShowA1.setInterpolator(interpolatorDecelerate);
        // The row holder starts half of options_pad below its place and rises to 0 while fading in
        // from the alpha 0 openOption left it at.
        optionsHouse.setTranslationY(getResources().getDimension(R.dimen.options_pad) * 0.5f);
        ObjectAnimator optionHouseTranY01 = ObjectAnimator.ofFloat(optionsHouse, "translationY", 0f);
        optionHouseTranY01.setInterpolator(interpolatorDecelerate);

        AnimatorSet as21 = new AnimatorSet();
        as21.setDuration(500);
        as21.setInterpolator(interpolatorDecelerate);
        as21.setStartDelay(100);
        as21.play(optionsHouseShowA1).with(optionHouseTranY01);


        currentAnimator = new AnimatorSet();
        // ass21 runs from 0 to 400 ms. After it, ass21x runs from 460 to 1060 ms and as21 from 500
        // to 1000 ms.
        currentAnimator.play(ass21x).after(ass21).with(as21);

        currentAnimator.start();
        // Rows are made clickable again, undoing the block applied when the page opened.
        setOptionsClickable(true);
    }

    /**
     * Back closes an open page in state 5, hides the option card in state 3, and leaves the
     * activity through the default handling only from the settled splash in state 1. In the
     * transition states 0, 2 and 4 the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (state == 5) {
            closeFragment();
        } else if (state == 3) {
            hideOptions();
        } else if (state == 1) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The help views open the option card straight away, with no state check.
        switch (v.getId()) {
            case R.id.viewHelp1:
            case R.id.viewHelp2:
            case R.id.viewHelp3:
                showOptions();
                break;
        }
    }

    /**
     * Sets up a full-screen window with no title, inflates the layout, wires the help views and
     * views, and starts the intro.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this and the fullscreen flag
        // come ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Publishes this instance through the application-wide field.
        myApplication.currentActivity = this;
        helpView1 = findViewById(R.id.viewHelp1);
        helpView2 = findViewById(R.id.viewHelp2);
        helpView3 = findViewById(R.id.viewHelp3);
        helpView1.setOnClickListener(this);
        helpView2.setOnClickListener(this);
        helpView3.setOnClickListener(this);

        // Views must be looked up before the intro runs, because playIntroAnimation reads the
        // fields initViews assigns.
        initViews();
        playIntroAnimation();
        RateAppPrompt.maybeShowPrompt(this);
        AppLinks.onLaunch(this);
        // The note dialog call receives the isShowNote preference, which is true when the
        // preference has never been saved.
        UiHelper.showNoteDialog(MainActivity.this, myApplication.preferences.getBoolean("isShowNote", true));
    }
}
