/*
 * Contract for a provider of data items that can be updated and read back.
 */
package com.samsung.android.mateagentsvc.callback;

import com.samsung.android.matecommon.data.MateData;

import java.util.List;

public interface ItemSource {
    void update(List<MateData> list, List<Integer> exceptDataType);
    List<MateData> getItems();
}
