/*
 * Page model used when a name lookup matches several items. It holds the searched name and the
 * matching ids, and resolves each id to a display string when the page asks.
 */
package de.dalsano.dwz1.webgui.server.items;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.impl.Items;
import de.dalsano.p13n.shared.Personalisation;

import java.util.Collection;

import org.xydra.base.XId;
import org.xydra.restless.IRestlessContext;

public class MultipleItemsByNameVelocitySupport extends DwzBaseVelocitySupport {

    public static MultipleItemsByNameVelocitySupport create(IRestlessContext ctx, String name,
            Collection<XId> itemIds) {
        Personalisation p13n = ModuleManager.get().getPersonalisation();
        // Passes the byName command name as the action, and the constructor sets "items-byName" as
        // the template prefix.
        MultipleItemsByNameVelocitySupport velocitySupport = new MultipleItemsByNameVelocitySupport(p13n,
                ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(),
                ItemsResource.Command.byName.toString(), name, itemIds);
        return velocitySupport;
    }

    private final Collection<XId> itemIds;
    private final String name;

    public MultipleItemsByNameVelocitySupport(Personalisation p13n, String[] messagePackages, String requestId,
            String command, String name, Collection<XId> itemIds) {
        super(p13n, messagePackages, requestId, "items-byName", command, false);
        this.name = name;
        this.itemIds = itemIds;
    }

    public Collection<XId> getItemIds() {
        return this.itemIds;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getTitle() {
        // The title quotes the name as searched, not its canonical form.
        return "Found multiple items with name '" + this.name + "'";
    }

    /**
     * Looks up the display string in the current item set on every call, with nothing cached.
     */
    public String getItemName(XId itemId) {
        return Items.getDisplayString(ModuleManager.get().getMyBase().itemSet(), itemId);
    }

}
