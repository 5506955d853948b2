/*
 * One screen implements all four; onUnitClick carries the unit's type, position, current and total
 * counts, address and name, so the screen needs no lookup.
 */
package navlistener;

/**
 * What the unit screen's views ask of it: go back, show the units once the lesson is on the device,
 * open the bottom sheet, open a unit (posUnit -1 is the theory or introduction row).
 */
public interface UnitNavigationListener {
    void onBack();

    void onRefresh();

    void onShowBottomSheet();

    void onUnitClick(String type, int posUnit, int currentUnit, int totalUnit, String url, String nameUnit);
}
