/*
 * Lets an object give its state as a Xydra XTransaction.
 */
package de.dalsano.itemset.impl.xydra;

import org.xydra.base.change.XTransaction;

public interface IHasTransaction {

    XTransaction toTransaction();

}
