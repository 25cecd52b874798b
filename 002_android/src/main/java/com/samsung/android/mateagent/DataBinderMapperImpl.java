/*
 * Resolves which generated binding class to create for an inflated layout, and translates binding
 * tags back into layout resource ids. getDataBinder first turns the layout resource id into a
 * small index through layoutIdMap. It then reads the root view's tag to choose between the
 * portrait and landscape variant of that layout, and constructs the matching binding. getLayoutId
 * does the reverse lookup from tag to resource id through TagLayoutMap, which registers every tag
 * the switch accepts. The index table, the switch cases and the tag table must stay in step:
 * adding a layout means a new index, a new case and its tags in all three places.
 */
package com.samsung.android.mateagent;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.binding.AboutFriendsBinding;
import com.samsung.android.mateagent.binding.AboutGalaxyFriendsLandBinding;
import com.samsung.android.mateagent.binding.AboutGalaxyFriendsLegacyBinding;
import com.samsung.android.mateagent.binding.AboutGalaxyFriendsLegacyLandBinding;
import com.samsung.android.mateagent.binding.ActivityHelpForExclusiveContentBinding;
import com.samsung.android.mateagent.binding.ActivityImageViewerBinding;
import com.samsung.android.mateagent.binding.ContentListBinding;
import com.samsung.android.mateagent.binding.FastMenuBinding;
import com.samsung.android.mateagent.binding.GoToTopBinding;
import com.samsung.android.mateagent.binding.LayoutImagesListItemBinding;
import com.samsung.android.mateagent.binding.LayoutImageviewerNetworkFailedBinding;
import com.samsung.android.mateagent.binding.LayoutLiteSplashBinding;
import com.samsung.android.mateagent.binding.LayoutLiteStartBinding;
import com.samsung.android.mateagent.binding.LayoutLiteStartShortcutBinding;
import com.samsung.android.mateagent.binding.LayoutLiteStartTextShortcutBinding;
import com.samsung.android.mateagent.binding.SplashBinding;
import com.samsung.android.mateagent.binding.TitleToolbarBinding;
import com.samsung.android.mateagent.binding.VideoViewerBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps each layout resource id to a case index from 1 to 16, and the initial capacity equals
     * the number of entries. Index 0 is never assigned because SparseIntArray.get returns 0 for an
     * absent key, which getDataBinder reads as a layout this mapper does not handle.
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(16);

    static {
        // The portrait and landscape variants of about_galaxy_friends and of
        // about_galaxy_friends_legacy each share one resource id. Each pair therefore gets a
        // single index here, and the variant is picked later from the view tag.
        layoutIdMap.put(R.layout.about_galaxy_friends, 1);
        layoutIdMap.put(R.layout.about_galaxy_friends_legacy, 2);
        layoutIdMap.put(R.layout.activity_help_for_exclusive_content, 3);
        layoutIdMap.put(R.layout.activity_image_viewer, 4);
        layoutIdMap.put(R.layout.activity_viewer_main, 5);
        layoutIdMap.put(R.layout.layout_custom_toolbar, 6);
        layoutIdMap.put(R.layout.layout_fast_option, 7);
        layoutIdMap.put(R.layout.layout_go_to_top_button, 8);
        layoutIdMap.put(R.layout.layout_image_viewer, 9);
        layoutIdMap.put(R.layout.layout_images_list_item, 10);
        layoutIdMap.put(R.layout.layout_imageviewer_network_failed, 11);
        layoutIdMap.put(R.layout.layout_lite_splash, 12);
        layoutIdMap.put(R.layout.layout_lite_start, 13);
        layoutIdMap.put(R.layout.layout_lite_start_shortcut, 14);
        layoutIdMap.put(R.layout.layout_lite_start_text_shortcut, 15);
        layoutIdMap.put(R.layout.layout_setupwizard_splash, 16);
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For a layout id not in the table this is 0, so the method falls through to return null
        // without touching the view.
        int index = layoutIdMap.get(layoutId);
        if (index > 0) {
            // The tag names the resource directory and file the root view came from, for example
            // "layout-land/about_galaxy_friends_0" for the landscape variant. A missing tag on a
            // mapped layout is treated as an error rather than a miss.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only the exact tag strings of its layout and throws
            // IllegalArgumentException otherwise. A view from a different layout passed with this
            // id therefore fails at once instead of getting the wrong binding.
            switch (index) {
                case 1:
                    // Example: about_galaxy_friends gives index 1. The tag
                    // "layout-land/about_galaxy_friends_0" selects AboutGalaxyFriendsLandBinding,
                    // while "layout/about_galaxy_friends_0" yields AboutFriendsBinding.
                    if ("layout-land/about_galaxy_friends_0".equals(tag)) {
                        return new AboutGalaxyFriendsLandBinding(component, view);
                    }
                    if ("layout/about_galaxy_friends_0".equals(tag)) {
                        return new AboutFriendsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for about_galaxy_friends is invalid. Received: " + tag);
                case 2:
                    // Same two-variant choice as case 1, keyed on the legacy layout's tags.
                    if ("layout-land/about_galaxy_friends_legacy_0".equals(tag)) {
                        return new AboutGalaxyFriendsLegacyLandBinding(component, view);
                    }
                    if ("layout/about_galaxy_friends_legacy_0".equals(tag)) {
                        return new AboutGalaxyFriendsLegacyBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for about_galaxy_friends_legacy is invalid. Received: " + tag);
                case 3:
                    if ("layout/activity_help_for_exclusive_content_0".equals(tag)) {
                        return new ActivityHelpForExclusiveContentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_help_for_exclusive_content is invalid. Received: " + tag);
                case 4:
                    if ("layout/activity_image_viewer_0".equals(tag)) {
                        return new ActivityImageViewerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_image_viewer is invalid. Received: " + tag);
                case 5:
                    // The binding class created here is named differently from its layout; what
                    // ties them together is only this index and the tag string.
                    if ("layout/activity_viewer_main_0".equals(tag)) {
                        return new ContentListBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_viewer_main is invalid. Received: " + tag);
                case 6:
                    if ("layout/layout_custom_toolbar_0".equals(tag)) {
                        return new TitleToolbarBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_custom_toolbar is invalid. Received: " + tag);
                case 7:
                    if ("layout/layout_fast_option_0".equals(tag)) {
                        return new FastMenuBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_fast_option is invalid. Received: " + tag);
                case 8:
                    if ("layout/layout_go_to_top_button_0".equals(tag)) {
                        return new GoToTopBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_go_to_top_button is invalid. Received: " + tag);
                case 9:
                    if ("layout/layout_image_viewer_0".equals(tag)) {
                        return new VideoViewerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_image_viewer is invalid. Received: " + tag);
                case 10:
                    if ("layout/layout_images_list_item_0".equals(tag)) {
                        return new LayoutImagesListItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_images_list_item is invalid. Received: " + tag);
                case 11:
                    if ("layout/layout_imageviewer_network_failed_0".equals(tag)) {
                        return new LayoutImageviewerNetworkFailedBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_imageviewer_network_failed is invalid. Received: " + tag);
                case 12:
                    if ("layout/layout_lite_splash_0".equals(tag)) {
                        return new LayoutLiteSplashBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_lite_splash is invalid. Received: " + tag);
                case 13:
                    if ("layout/layout_lite_start_0".equals(tag)) {
                        return new LayoutLiteStartBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_lite_start is invalid. Received: " + tag);
                case 14:
                    if ("layout/layout_lite_start_shortcut_0".equals(tag)) {
                        return new LayoutLiteStartShortcutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_lite_start_shortcut is invalid. Received: " + tag);
                case 15:
                    if ("layout/layout_lite_start_text_shortcut_0".equals(tag)) {
                        return new LayoutLiteStartTextShortcutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_lite_start_text_shortcut is invalid. Received: " + tag);
                case 16:
                    if ("layout/layout_setupwizard_splash_0".equals(tag)) {
                        return new SplashBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_setupwizard_splash is invalid. Received: " + tag);
            }
        }
        // Reached only for layout ids absent from layoutIdMap; every mapped index either returns a
        // binding or throws inside the switch.
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here is bound from several root views, so this overload never builds a
        // binding. It only rejects a mapped layout whose first view lacks a tag, and otherwise
        // returns null, including for a null or empty array.
        if (views != null && views.length != 0 && layoutIdMap.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public final int getLayoutId(String tag) {
        // A null tag and an unknown tag both yield 0 rather than throwing.
        if (tag == null) {
            return 0;
        }
        // Example: "layout-land/about_galaxy_friends_legacy_0" and
        // "layout/about_galaxy_friends_legacy_0" both return R.layout.about_galaxy_friends_legacy,
        // since both variants share one resource id.
        Integer layoutId = TagLayoutMap.tagToLayoutId.get(tag);
        if (layoutId == null) {
            return 0;
        }
        return layoutId;
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList mappers = new ArrayList(1);
        // The data-binding base adapters mapper is the only dependency, and a new instance of it
        // is created on every call.
        mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return mappers;
    }

    /**
     * Holding the reverse table in a nested class means it is built on the first access from
     * getLayoutId rather than when the mapper class itself loads.
     */
    static final class TagLayoutMap {
        /**
         * Eighteen entries: sixteen layouts, two of which add a second, landscape tag.
         */
        static final HashMap<String, Integer> tagToLayoutId = new HashMap(18);

        static {
            // Each tag string here must match a case string in getDataBinder exactly. Otherwise a
            // view carrying that tag would resolve to a layout id here and then be rejected by the
            // switch.
            Integer layoutId = R.layout.about_galaxy_friends;
            tagToLayoutId.put("layout-land/about_galaxy_friends_0", layoutId);
            tagToLayoutId.put("layout/about_galaxy_friends_0", layoutId);
            layoutId = R.layout.about_galaxy_friends_legacy;
            tagToLayoutId.put("layout-land/about_galaxy_friends_legacy_0", layoutId);
            tagToLayoutId.put("layout/about_galaxy_friends_legacy_0", layoutId);
            tagToLayoutId.put("layout/activity_help_for_exclusive_content_0", R.layout.activity_help_for_exclusive_content);
            tagToLayoutId.put("layout/activity_image_viewer_0", R.layout.activity_image_viewer);
            tagToLayoutId.put("layout/activity_viewer_main_0", R.layout.activity_viewer_main);
            tagToLayoutId.put("layout/layout_custom_toolbar_0", R.layout.layout_custom_toolbar);
            tagToLayoutId.put("layout/layout_fast_option_0", R.layout.layout_fast_option);
            tagToLayoutId.put("layout/layout_go_to_top_button_0", R.layout.layout_go_to_top_button);
            tagToLayoutId.put("layout/layout_image_viewer_0", R.layout.layout_image_viewer);
            tagToLayoutId.put("layout/layout_images_list_item_0", R.layout.layout_images_list_item);
            tagToLayoutId.put("layout/layout_imageviewer_network_failed_0", R.layout.layout_imageviewer_network_failed);
            tagToLayoutId.put("layout/layout_lite_splash_0", R.layout.layout_lite_splash);
            tagToLayoutId.put("layout/layout_lite_start_0", R.layout.layout_lite_start);
            tagToLayoutId.put("layout/layout_lite_start_shortcut_0", R.layout.layout_lite_start_shortcut);
            tagToLayoutId.put("layout/layout_lite_start_text_shortcut_0", R.layout.layout_lite_start_text_shortcut);
            tagToLayoutId.put("layout/layout_setupwizard_splash_0", R.layout.layout_setupwizard_splash);
        }
    }
}
