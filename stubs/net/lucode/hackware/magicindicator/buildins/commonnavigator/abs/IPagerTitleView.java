// Stand-in for MagicIndicator (not served by any registry): a tab title that shows its state.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected();

    void onDeselected();
}
