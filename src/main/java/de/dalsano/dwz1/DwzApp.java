/*
 * Looks up items by name while holding a shared read lock on the item set and the search engine,
 * so neither component changes during the lookup.
 */
package de.dalsano.dwz1;

import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;

import java.util.HashSet;
import java.util.Set;

import org.xydra.base.XId;

public class DwzApp {

    public static Set<IItem> getItemsByName(String itemName) {
        // The same lock pair is fetched again in finally to unlock, so both calls must name the
        // same components. Ids found by name are resolved one by one into a set.
        ModuleManager.get()
                .locks(MyBaseComponent.ItemSet, MyBaseComponent.SearchEngine)
                .readLock()
                .lock();
        try {
            IMyBase myBase = ModuleManager.get().getMyBase();
            IItemSet itemSet = myBase.itemSet();
            Set<XId> itemIds = MyBases.getItemIdsByName(myBase, itemName);
            Set<IItem> items = new HashSet<IItem>();
            for (XId id : itemIds) {
                IItem item = itemSet.getItemById(id);
                items.add(item);
            }
            return items;
        } finally {
            ModuleManager.get()
                    .locks(MyBaseComponent.ItemSet, MyBaseComponent.SearchEngine)
                    .readLock()
                    .unlock();
        }
    }
}
