package com.samsung.android.mateagent.lockscreen;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.mateagent.lockscreen.data.ShortcutData;

import java.util.ArrayList;

/**
 * Floating shortcut button of the lock screen. While collapsed only the button shows, with the
 * open item's icon; a tap expands the column of shortcut targets above it and switches the
 * button to the close item's icon. A tap on a target collapses the column and reports the target.
 */
public final class ShortcutFabController {
    private static final int FAB_SIZE_DP = 56;
    private static final int TARGET_SIZE_DP = 48;

    public interface TargetClickListener {
        void onTargetClick(int index, ShortcutData item);
    }

    public Context context;
    public boolean expanded;
    public TargetClickListener targetClickListener;
    public ImageView fabImage;
    public SparseArray<ShortcutData> targetItems;
    public ArrayList<View> targetViews;
    public ArrayList<TextView> targetLabels;
    private final LinearLayout fabLayout;
    private final LinearLayout targetColumn;
    private ShortcutData openItem;
    private ShortcutData closeItem;

    /**
     * The layout is not added to container here; the caller adds getFabLayout() to it. count is
     * the number of targets to expect.
     */
    public ShortcutFabController(Context context, FrameLayout container, int count) {
        this.context = context;
        targetItems = new SparseArray<>(count);
        targetViews = new ArrayList<>(count);
        targetLabels = new ArrayList<>(count);
        fabLayout = new LinearLayout(context);
        fabLayout.setOrientation(LinearLayout.VERTICAL);
        fabLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        fabLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        targetColumn = new LinearLayout(context);
        targetColumn.setOrientation(LinearLayout.VERTICAL);
        targetColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        targetColumn.setVisibility(View.GONE);
        fabLayout.addView(targetColumn);
        fabImage = new ImageView(context);
        int fabSize = dp(FAB_SIZE_DP);
        fabImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fabLayout.addView(fabImage, new LinearLayout.LayoutParams(fabSize, fabSize));
        fabImage.setOnClickListener(v -> {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
        });
    }

    /**
     * open true sets the item shown on the button while collapsed, false the one shown while
     * expanded.
     */
    public void setFabItem(boolean open, ShortcutData item) {
        if (open) {
            openItem = item;
        } else {
            closeItem = item;
        }
        updateFabImage();
    }

    /**
     * Targets are listed top to bottom in the order they are added; index is reported back on a
     * tap.
     */
    public void addShortcut(int index, ShortcutData item) {
        targetItems.put(index, item);
        LinearLayout target = new LinearLayout(context);
        target.setOrientation(LinearLayout.HORIZONTAL);
        target.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        TextView label = new TextView(context);
        label.setText(item.mLabel);
        label.setTextColor(0xFFFFFFFF);
        label.setPadding(0, 0, dp(8), 0);
        target.addView(label);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(item.icon);
        int size = dp(TARGET_SIZE_DP);
        target.addView(icon, new LinearLayout.LayoutParams(size, size));
        target.setContentDescription(item.mLabel);
        target.setOnClickListener(v -> {
            collapse();
            if (targetClickListener != null) {
                targetClickListener.onTargetClick(index, item);
            }
        });
        targetColumn.addView(target);
        targetViews.add(target);
        targetLabels.add(label);
    }

    public void setTargetClickListener(TargetClickListener listener) {
        targetClickListener = listener;
    }

    public View getFabLayout() {
        return fabLayout;
    }

    public View getFabBtn() {
        return fabImage;
    }

    public void collapse() {
        expanded = false;
        targetColumn.setVisibility(View.GONE);
        updateFabImage();
    }

    private void expand() {
        expanded = true;
        targetColumn.setVisibility(View.VISIBLE);
        updateFabImage();
    }

    private void updateFabImage() {
        ShortcutData item = expanded ? closeItem : openItem;
        if (item != null) {
            fabImage.setImageDrawable(item.icon);
            fabImage.setContentDescription(item.mLabel);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
