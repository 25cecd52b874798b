/*
 * Builds and animates the shortcut buttons and intro panel of a lite start screen for a host
 * activity. Shortcuts come from StartData's button list and are inflated either as icon tiles or
 * as up to three coloured text buttons. Each one gets its ShortCut as tag and an event id counting
 * from 5001, so one shared click listener can tell them apart. The animation methods drive the
 * intro's circular reveal and close, plus a staggered scale-in of the shortcut row, and the skip
 * button morph updates the skip label through its state.
 */
package com.samsung.android.mateagent.lite.presentation.start;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AnimationListenerHolder;
import com.samsung.android.mateagent.common.util.AppLauncher;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.MorphingAnimationUtil;
import com.samsung.android.mateagent.lite.domain.model.ShortCut;
import com.samsung.android.mateagent.lite.domain.model.StartData;
import com.samsung.android.mateagent.util.media.ThreadImageLoader;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.function.Consumer;

public final class ShortcutController {

    Activity activity;
    /**
     * Replaced by each openIntro or closeIntro call that finds the skip button shown;
     * updateSkipText reads its state, so it is only meaningful once one of those has set it.
     */
    MorphingAnimationUtil morphingAnimation;

    public ShortcutController(final Activity activity) {
        this.activity = activity;
    }

    public final void openApp(final String packageName, final String className) {
        // When the launcher reports failure, a short toast shows the invalid-package message
        // instead.
        if (!AppLauncher.launchApp(this.activity, packageName, className)) {
            Toast.makeText(this.activity, this.activity.getString(R.string.lite_invalid_package), Toast.LENGTH_SHORT).show();
        }
    }

    public final void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag starts the viewer in its own task; if no app can view the URL,
        // startActivity throws ActivityNotFoundException.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }

    /**
     * Parses pairs of hex digits into bytes, high nibble first, so "1F" gives (1 << 4) + 15 = 31.
     * The input must have an even length, since an odd one reads past the last character and
     * throws.
     */
    static byte[] getByteArrayFromHexString(final String hexValue) {
        final int len = hexValue.length();
        final byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexValue.charAt(i), 16) << 4) + Character.digit(hexValue.charAt(i + 1), 16));
        }
        return bytes;
    }

    public final void addVerticalShortcuts(final LinearLayout linearLayout, final StartData data, final View.OnClickListener clickListener) {
        Logger2.logVerbose("StartController", "setButtonToStart()");
        int color;

        final Display display = this.activity.getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        final int displayHeight = size.y;
        // Usable width is the display width minus the start and end margins. Each tile takes a
        // fifth of it and 14.3% of the display height, so 1000 px usable on a 2220 px tall display
        // gives tiles 200 by 317 px.
        int width = size.x - (int) this.activity.getResources().getDimension(R.dimen.lite_ux_margin_start);
        width -= (int) this.activity.getResources().getDimension(R.dimen.lite_ux_margin_end);
        // Event ids start at 5001 and rise by one per button in list order.
        int idx = 5001;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        for (ShortCut button : data.getButtonList()) {
            final View shortcut = this.activity.getLayoutInflater().inflate(R.layout.layout_lite_start_shortcut, null);
            final LinearLayout container = shortcut.findViewById(R.id.shortcut);
            final ImageView imageView = shortcut.findViewById(R.id.shortcut_image);
            final TextView textView = shortcut.findViewById(R.id.shortcut_text);

            container.setLayoutParams(new LinearLayout.LayoutParams(width / 5, (int) (displayHeight * 0.143)));

            switch (displayMetrics.densityDpi) {
                case 640:
                    color = (int) (displayHeight * 0.07);
                    break;
                case 720:
                    color = (int) (displayHeight * 0.073);
                    break;
                default:
                    color = (int) (displayHeight * 0.067);
                    break;
            }

            final int imageSize = color;
            textView.setText(button.getLabel());
            textView.setTextColor(this.activity.getColor(R.color.colorlist_fafafa));
            // The icon loads asynchronously, and its callback goes through postIconToUi so the
            // bitmap is applied on the UI thread.
            ThreadImageLoader.loadImageToView(button.getIconPath(), imageView, this::postIconToUi);

            final String buttonIdx = String.valueOf(idx);

            textView.setSelected(true);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            button.setEventId(buttonIdx);
            // The ShortCut is the tag, letting the shared click listener recover which button was
            // tapped, along with its new event id.
            container.setTag(button);
            container.setOnClickListener(clickListener);

            linearLayout.addView(shortcut);
            idx++;
        }
    }

    private void postIconToUi(final Bitmap bitmap, final View textView) {
        // The loader may call back off the main thread, and views may only be changed on the UI
        // thread.
        this.activity.runOnUiThread(() -> applyIconBitmap(bitmap, textView));
    }

    private void applyIconBitmap(final Bitmap bitmap, final View textView) {
        Logger2.logVerbose("StartController", "consumerButtonBitmap()");
        // The bitmap becomes the background of the view the loader handed back, not an image
        // source.
        textView.setBackground(new BitmapDrawable(this.activity.getResources(), bitmap));
    }

    public final void addHorizontalShortcuts(final LinearLayout linearLayout, final StartData data, final View.OnClickListener clickListener) {
        Logger2.logVerbose("StartController", "setTextButtonToStart()");

        int size = data.getButtonList().size();
        // At most three text buttons are shown; extra entries in the list are ignored.
        if (size > 3) {
            size = 3;
        }
        int idx = 0;
        int[] btnWidth = new int[]{(int) this.activity.getResources().getDimension(R.dimen.lite_shortcut_text_1_width), (int) this.activity.getResources()
                .getDimension(R.dimen.lite_shortcut_text_2_width), (int) this.activity.getResources().getDimension(R.dimen.lite_shortcut_text_3_width)};
        // The width table is indexed by count, so two buttons use the second width; the list must
        // hold at least one button, or index -1 throws.
        int width = btnWidth[size - 1];
        int height = (int) this.activity.getResources().getDimension(R.dimen.lite_shortcut_text_height);
        if (DeviceInfo2.isEasyModeOff(this.activity)) {
            int[] easyWidth = new int[]{(int) this.activity.getResources().getDimension(R.dimen.lite_shortcut_text_1_easy_width), (int) this.activity.getResources()
                    .getDimension(R.dimen.lite_shortcut_text_2_easy_width), (int) this.activity.getResources()
                    .getDimension(R.dimen.lite_shortcut_text_3_easy_width)};
            width = easyWidth[size - 1];
        }

        final int cnt = size;
        int startIdx = 5001;

        while (idx < cnt) {
            final ShortCut button = (ShortCut) data.getButtonList().get(idx);
            final View textShortcut = this.activity.getLayoutInflater().inflate(R.layout.layout_lite_start_text_shortcut, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.topMargin = (int) this.activity.getResources().getDimension(R.dimen.lite_shortcut_text_margin_top);
            // Every button but the last gets an end margin, so gaps fall only between buttons.
            if (idx != cnt - 1) {
                params.setMarginEnd((int) this.activity.getResources().getDimension(R.dimen.lite_shortcut_text_margin_horizontal));
            }

            final Drawable rippleDrawable = this.activity.getDrawable(R.drawable.raised_button_ripple);
            // The ripple is tinted with the button colour; SRC_ATOP keeps the drawable's shape and
            // alpha while replacing its colour.
            rippleDrawable.setColorFilter(button.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

            final Button textBtn = textShortcut.findViewById(R.id.text_btn);
            textBtn.setSelected(true);
            textBtn.setPadding(10, 0, 10, 0);
            textBtn.setTextColor(button.getLabelColor());
            textBtn.setBackground(rippleDrawable);
            textBtn.setText(button.getLabel());
            textBtn.setGravity(17);
            textBtn.setTag(button);
            textBtn.setOnClickListener(clickListener);
            textBtn.setLayoutParams(params);

            // Ids count from 5001 here too, so the text and icon rows give their first button the
            // same id.
            button.setEventId(String.valueOf(startIdx));

            linearLayout.addView(textBtn);

            idx++;
            startIdx++;
        }
    }

    private void startButtonScaleAnimation(final View button, final long duration) {
        final Animation scaleAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.lite_step4_start_button_scaling);
        final com.samsung.android.view.animation.b sineInOut80 = new com.samsung.android.view.animation.b();

        scaleAnimation.setInterpolator(sineInOut80);
        // The start offset delays the scale by duration milliseconds so callers can stagger
        // buttons.
        scaleAnimation.setStartOffset(duration);
        button.startAnimation(scaleAnimation);
    }

    /**
     * Scales buttons in from the middle outward. With five children, index 2 starts at 300 ms,
     * indices 1 and 3 at 500 ms, and 0 and 4 at 700 ms. With four, 1 and 2 start at 500 ms and 0
     * and 3 at 700 ms, while one or two children all start at 300 ms.
     */
    public final void openShortcuts(final LinearLayout buttonLayout) {
        final int childCount = buttonLayout.getChildCount();
        long duration = 300L;

        if (childCount <= 2) {
            for (int i = 0; i < childCount; i++) {
                this.startButtonScaleAnimation(buttonLayout.getChildAt(i), duration);
            }

        } else {
            int count = childCount / 2;
            if (childCount % 2 == 1) {
                this.startButtonScaleAnimation(buttonLayout.getChildAt(count), duration);
            }

            for (int i = count - 1; i >= 0; i--) {
                duration += 200L;
                this.startButtonScaleAnimation(buttonLayout.getChildAt(i), duration);
                this.startButtonScaleAnimation(buttonLayout.getChildAt(childCount - i - 1), duration);
            }
        }
    }

    public final void closeStart() {
        // Replaces the exit transition with the close animation and no enter animation; it only
        // takes effect when called right after finish or startActivity.
        this.activity.overridePendingTransition(0, R.anim.lite_step6_close);
    }

    public final void openIntro(Consumer<Animator> animatorEndCallback) {
        Logger2.logVerbose("StartController", "startIntroOpenAnimation() - Circular Reveal starts soon");

        final LinearLayout introContentsLayout = activity.findViewById(R.id.lite_intro_content);

        // Waits for layout so the panel's size and position are known; the listener removes
        // itself, so the reveal starts only once.
        introContentsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                introContentsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int centerX = introContentsLayout.getLeft() + (introContentsLayout.getWidth() / 2);
                final int centerY = introContentsLayout.getTop() + (introContentsLayout.getHeight() / 2);
                // The end radius is the full diagonal, for example 300 by 400 px gives 500, more
                // than enough to cover the panel from its center.
                final int radius = (int) Math.hypot(introContentsLayout.getWidth(), introContentsLayout.getHeight());
                final AnimationListenerHolder animationListenerHolder = new AnimationListenerHolder();
                animationListenerHolder.animatorEndCallback = animatorEndCallback;

                final Animator revealAnimator = ViewAnimationUtils.createCircularReveal(introContentsLayout, centerX, centerY, 0f, radius);
                revealAnimator.setDuration(600L);
                revealAnimator.addListener(animationListenerHolder);
                revealAnimator.start();

                View skipView = activity.findViewById(R.id.lite_intro_skip_btn);

                // The skip button morphs only when it is visible on screen; otherwise
                // morphingAnimation keeps its previous value.
                if (skipView.isShown()) {
                    morphingAnimation = new MorphingAnimationUtil(activity);
                    morphingAnimation.configure(skipView, true, 330, null, it -> updateSkipText(it));
                    morphingAnimation.start();
                }
            }
        });
    }

    /**
     * Hides the skip label when the morph starts in the non-collapsed direction and shows it when
     * the morph ends collapsed; other states leave it unchanged.
     */
    void updateSkipText(Boolean isCollapsed) {
        TextView skipText = activity.findViewById(R.id.lite_intro_skip_text);

        switch (morphingAnimation.state) {
            case Start:
                if (!isCollapsed) {
                    skipText.setVisibility(View.INVISIBLE);
                }
                break;
            case End:
                if (isCollapsed) {
                    skipText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Runs the intro close animation and reports its end through the callback. When the skip
     * button is shown, the listener is handed to the skip morph instead of the close animation;
     * otherwise it is set on the close animation.
     */
    public final void closeIntro(Consumer<Animation> animationEndCallback) {
        Logger2.logVerbose("StartController", "startAnimationIntroClose()");

        final LinearLayout introContentsLayout = this.activity.findViewById(R.id.lite_intro_content);
        AnimationListenerHolder l = new AnimationListenerHolder();
        l.animationEndCallback = animationEndCallback;

        final Animation intoCloseAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.lite_step4_intro_close);
        introContentsLayout.startAnimation(intoCloseAnimation);

        View skipView = this.activity.findViewById(R.id.lite_intro_skip_btn);

        if (skipView.isShown()) {
            morphingAnimation = new MorphingAnimationUtil(activity);
            morphingAnimation.configure(skipView, false, 200, l, this::updateSkipText);
            morphingAnimation.start();
        } else {
            intoCloseAnimation.setAnimationListener(l);
        }
    }
}
