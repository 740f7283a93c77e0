/*
 * Holds one page of game items, a separate list of bonus items and a count. The constructor stores
 * the given list references as they are, and both the public fields and the getters expose them.
 */
package app.payment.model;

import com.garbelix.sdk.payment.bean.GPCGameItem;

import java.util.List;

public class ItemPage {
    public List<GPCGameItem> items;
    public List<GPCGameItem> bonusItems;
    public int count;

    public ItemPage(List<GPCGameItem> items, List<GPCGameItem> bonusItems, int count) {
        this.items = items;
        this.bonusItems = bonusItems;
        this.count = count;
    }

    public List<GPCGameItem> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public List<GPCGameItem> getBonusItems() {
        return bonusItems;
    }
}
