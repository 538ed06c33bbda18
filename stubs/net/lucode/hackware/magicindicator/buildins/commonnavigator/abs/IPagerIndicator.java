// Stand-in for MagicIndicator (not served by any registry): the mark under the selected tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.ViewGroup;

public interface IPagerIndicator {

    /**
     * The mark stands under the title at position, moved by offset (0..1) towards the next one.
     */
    void onPositionChanged(ViewGroup titles, int position, float offset);
}
