/*
 * Extends the KGIF item-set writer so that an item's wiki text is written as node content rather
 * than as metadata. Nodes with non-empty wiki text get a text/plain content block. Metadata for
 * content, wiki text and statement subject, predicate and object is dropped, because those
 * attributes are carried by the content or by the format's own structure.
 */
package de.dalsano.dwzmodel.io.export_to_x;

import com.valtevex.kgif.v1_1_0.gen.Content;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.google.common.collect.Sets;

import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.itemset.impl.Items;
import de.dalsano.kfacet.impl.wiki.VocabularyFacetWiki;
import de.dalsano.kgif.impl.itemset.KgifItemSetWrite;

import java.util.Set;

import org.xydra.base.XId;

public class KgifItemSetWriteWithWiki extends KgifItemSetWrite {


    @Override
    protected void onNode(IItem item, Node node) {
        String wikiSource = Items.getAttributeValue(item, VocabularyFacetWiki.ATTRIBUTE_WIKITEXT);

        // Null or empty wiki text adds no content and leaves the node as the base writer built it.
        if(wikiSource != null && wikiSource.length() > 0) {
            // Special handling of content
            Content content = new Content();
            content.setParseType("jspwiki+dwz");
            content.setContentType("text/plain");
            content.setContent(wikiSource);
            node.setContent(content);
        }

    }

    private static final Set<XId> attributeIdsPartOfDataFormat = Sets.newHashSet(
            VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI,
            VocabularyCModel.ATTRIBUTE_CONTENT_VALUE,
            VocabularyFacetWiki.ATTRIBUTE_WIKITEXT,
            VocabularyItemSet.PROP_STMT_SUBJECT,
            VocabularyItemSet.PROP_STMT_PREDICATE,
            VocabularyItemSet.PROP_STMT_OBJECT
        );


    @Override
    protected void onMetadata(IEntity entity, XId id, Metadata metadata) {

        // Every other attribute id goes to the base writer unchanged.
        if(attributeIdsPartOfDataFormat.contains(id)) {
            /*
             * ignore those meta-data, they belong to entity content or data format of KGIF
             */
            return;
        }
        super.onMetadata(entity, id, metadata);
    }

}
