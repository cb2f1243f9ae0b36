package de.dalsano.mybase.model.names;

import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.id.XidCodec;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class IdManager {

	private static final Logger log = LoggerFactory.getLogger(IdManager.class);

	/**
	 * Returns the id text as is; no reverse decoding is done here.
	 */
	public static String toLabel(XId itemId) {
		String label = itemId.toString();
		return label;
	}

	public static XId toFastRawId(String idString) throws IllegalArgumentException {
		return Base.toId(idString);
	}

	public static void main(String[] args) {
		System.out.println(normalizeTruncateAndEncodeToId(
				CanonicalName.create("http://www.example.com"), false));
		System.out.println(normalizeTruncateAndEncodeToId(
				CanonicalName.create("joe@example.com"), false));
		System.out.println(normalizeTruncateAndEncodeToId(
				CanonicalName.create("Lide20"), false));
		System.out.println(normalizeTruncateAndEncodeToId(
				CanonicalName.create("lide20"), false));

	}

	private static XId truncateAndEncodeToId(String s) {
		assert s != null;
		assert s.length() > 0;

		String niceIdString = s;
		// Cut to 100 characters before encoding, matching the limit given to the codec.
		if (niceIdString.length() > 100) {
			niceIdString = niceIdString.substring(0, 100);
		}

		XId id = XidCodec.encodeAsXId(niceIdString, 100);
		if (id == null) {
			throw new IllegalArgumentException("Was totally unable to encode '"
					+ s + "', got it down to '" + niceIdString + "'");
		}
		return id;
	}

	/**
	 * @param cn
	 * @param forceLowercase
	 * @return a "nice" id corresponding to the name, e.g. for the name
	 *         "Hello Great World" -> "HelloGreatWorld". If the name is too
	 *         long, it is truncated. For IRIs, a "nice" version of the IRI is
	 *         used.
	 */
	public static XId normalizeTruncateAndEncodeToId(CanonicalName cn,
			boolean forceLowercase) {
		String niceName = cn.getCanonical(!forceLowercase);
		assert niceName != null;
		assert niceName.length() > 0 : cn + "";
		if (cn.isIri()) {
			niceName = niceName.replaceAll("[@:/\\\\]", "-");
		}
		return truncateAndEncodeToId(niceName);
	}

	/**
	 * @param itemSet
	 * @param cn
	 * @param forceLowercase
	 * @return a "nice" id corresponding to the name, e.g. for the name
	 *         "Hello Great World" -> "HelloGreatWorld". If the name is too
	 *         long, it is truncated.
	 */
	public static XId createNotYetUsedPrettyNiceId(IItemSet itemSet,
			CanonicalName cn, boolean forceLowercase) {
		// An id already taken by an item whose content has the same canonical name is reused
		// instead of getting a suffix.
		XId id = IdManager.normalizeTruncateAndEncodeToId(cn, forceLowercase);
		/* is the id already taken in the given collection? */
		if (itemSet.hasItemWithId(id)) {
			/*
			 * We found an id that is already taken..
			 */
			String offendingContent = ItemSets.getContent(itemSet, id);
			/* Does it correspond to the same name? */
			if (CanonicalName.canBeUsedAsName(offendingContent)) {
				assert offendingContent != null;
				CanonicalName offendingCn = CanonicalName.create(offendingContent);
				if (offendingCn.isSameAs(cn, !forceLowercase)) {
					/*
					 * .. It does correspond to the same name, therefore it is
					 * the right id!
					 */
					return id;
				}
			}
			/*
			 * We found an id that is already taken, but for the wrong name,
			 * looking for another one.. Try id-2, id-3, id-4 .. and so on.
			 */
			int count = 2;
			// The base is cut to 80 characters so that the "-n" suffix has room.
			String base = id.toString().substring(0, Math.min(id.toString().length(), 80));
			do {
				id = Base.toId(base + "-" + count);
				count++;
				// Logs at every tenth attempt while the loop probes suffixes up to the first free
				// id.
				if (count > 0 && count % 10 == 0) {
					log.warn("Encountered " + count
							+ " taken ids with same base string '" + base
							+ "' for canonical name '" + cn + "'");
				}
			} while (itemSet.hasItemWithId(id));
		}
		return id;
	}
}
