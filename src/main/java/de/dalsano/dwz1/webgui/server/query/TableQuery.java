package de.dalsano.dwz1.webgui.server.query;

import com.google.common.html.HtmlEscapers;

import de.dalsano.cmodel.util.CUtils;
import de.dalsano.dwz1.DWZ;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.htmlwidgets.elements.Link;
import de.dalsano.htmlwidgets.elements.Span;
import de.dalsano.htmlwidgets.elements.form.Form;
import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.index.IEntrySet;
import org.xydra.index.impl.MapIndex;
import org.xydra.index.impl.SerializableMapSetIndex;
import org.xydra.index.impl.SmallEntrySetFactory;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;

/**
 * One table
 * 
 */
public class TableQuery {

	private final List<XId> predicates;

	private final List<XId> subjects;
	private final IItemSet itemSet;
	private final IInfModel infModel;

	public TableQuery(IItemSet itemSet, IInfModel infModel, List<XId> subjects, List<XId> predicates) {
		this.subjects = subjects;
		this.predicates = predicates;
		this.itemSet = itemSet;
		this.infModel = infModel;
	}

	/**
	 * Subjects become columns when there are no more subjects than predicates; ties also put
	 * subjects in columns.
	 */
	public String toHtml() {
		/*
		 * heuristic to decide if columns and rows should be swapped
		 * 
		 * Swapping rows and columns is helpful if there are lots of subjects
		 * but only a few properties for each
		 */
		boolean columnsSubjects = this.subjects.size() <= this.predicates.size();
		return toHtml(columnsSubjects);
	}

	public String toHtml(boolean columnsSubjects) {
		StringBuilder b = new StringBuilder();
		b.append("<table class='table semantic-table'>\n");

		if(columnsSubjects) {
			appendHtmlColumnsSubjects(b);
		} else {
			appendHtmlColumnsPredicates(b);
		}
		b.append("</table>");
		return b.toString();
	}

	private void appendHtmlColumnsSubjects(StringBuilder b) {

		ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().lock();
		try {

			DWZ dwz = DWZ.get();

			// row 1: headers
			b.append("  <tr>\n");
			b.append("    <th>&nbsp;</th>\n");

			{
				for(XId s : this.subjects) {
					b.append("    <th>");
					b.append(DwzModel.toLink(s, linkCause));
					b.append("</th>\n");
				}
			}
			b.append("  </tr>\n");

			for(XId p : this.predicates) {
				b.append("  <tr>\n");
				b.append("    <td>");
				b.append(DwzModel.toLink(p, linkCause));
				b.append("</td>\n");

				// If any subject has this predicate as a property, every cell in the row gets at least
				// an empty add form, keeping the row editable.
				boolean this_p_isUsedAsProperty = false;
				for(XId s : this.subjects) {
					Set<IProperty> props = this.itemSet.getPropertiesFor(s, p);
					if(props.size() > 0) {
						this_p_isUsedAsProperty = true;
						break;
					}
				}

				for(XId s : this.subjects) {
					b.append("    <td>\n");

					boolean needLineBreak = false;
					{
						// optional property
						Set<IProperty> props = this.itemSet.getPropertiesFor(s, p);
						if(props.size() > 0) {
							/*
							 * SPEC support only one property per subject/predicate
							 * pair for now
							 */
							assert props.size() == 1;
							// Only the first property is rendered; with assertions off, extra
							// properties for the same pair are silently ignored.
							IProperty property = props.iterator().next();
							// edit
							Form form = new Form(null, Form.METHOD.POST, Router.get().url_item_property(s, p));
							// The value goes into an HTML attribute, so it is escaped before use.
							String propertyValueStr = HtmlEscapers.htmlEscaper().escape(
									property.getPropertyValue().toString());
							form.inputText("", "oValue", propertyValueStr).addAttribute("required", "required");
							Link link = new Link(null, "", Router.get().url_entity_delete(property.getId()),
									new Attribute("title", "Delete this property")).cssClasses("remove");
							Span span = new Span(link);
							span.cssClasses("glyphicon glyphicon-remove");
							link.html(span);
							form.html(link);
							form.inputSubmit("!");
							b.append(form.toHtml("  "));
							needLineBreak = true;	
						} else if(this_p_isUsedAsProperty) {
							// add
							Form form = new Form(null,Form.METHOD.POST,Router.get().url_item_property(s,p));
							String propertyValueStr = "";
							form.inputText("", "oValue", "").addAttribute("required", "required");
							form.inputSubmit("!");
							b.append(form.toHtml("  "));
							needLineBreak = true;
						}
					}
					if(needLineBreak) {
						b.append("<br/>\n");
					}

					/*
					 * FIXME also add item entries from InfModel where o is null but
					 * s and p are set
					 */
					{
						Iterator<ITriple<XId, XId, XId>> it = this.infModel.getTriples(s, p, null);
						List<XId> os = new ArrayList<XId>();
						while(it.hasNext()) {
							ITriple<XId, XId, XId> triple = it.next();
							/*
							 * sort out triples representing "property
							 * relationships.". In reality, those are not displayed
							 * as relationships, but as a cell entry. TODO check if
							 * we shouldn't just sort by property type and be done
							 * with it.
							 */
							if(!isPropertyTriple(triple)) {
								XId o = triple.o();
								os.add(o);
							}
						}

						appendObjects(dwz, b, os.iterator());
					}
					/*
					 * FIXME append an "add object"-link, so users can add objects
					 * that do not exist yet
					 */
					b.append("    </td>\n");
				}
				b.append("  </tr>\n");

			}

		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().unlock();
		}
	}

	/**
	 * Consumes the iterator fully, sorts by content, and separates links with line breaks, with
	 * none after the last.
	 */
	private static void appendObjects(DWZ dwz, StringBuilder b, Iterator<XId> it) {
		List<XId> oList = Iterators.toArrayList(it);
		DwzModel.sortByContent(oList);
		Iterator<XId> oIt = oList.iterator();
		while(oIt.hasNext()) {
			XId oId = oIt.next();
			b.append(DwzModel.toLink(oId, linkCause));
			if(oIt.hasNext()) {
				b.append("<br/>\n");
			}
		}
	}

	/**
	 * @param triple
	 * @return true if the triple abstractly represents a "has property"
	 *         relation
	 */
	private boolean isPropertyTriple(ITriple<XId, XId, XId> triple) {
		Set<IProperty> props = this.itemSet.getPropertiesFor(triple.s(), triple.p());
		return !props.isEmpty();
	}

	private static final ILinkListener.LinkCause linkCause = ILinkListener.LinkCause.query;

	private void appendHtmlColumnsPredicates(StringBuilder b) {

		ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().lock();
		try {

			DWZ dwz = DWZ.get();

			// row 1: headers
			b.append("  <tr>\n");
			b.append("    <th>&nbsp;</th>\n");

			{
				for(XId p : this.predicates) {
					b.append("    <th>");
					b.append(DwzModel.toLink(p, linkCause));
					b.append("</th>\n");
				}
			}
			b.append("  </tr>\n");

			for(XId s : this.subjects) {

				MapIndex<XId, XValue> p_value = new MapIndex<XId, XValue>();
				SerializableMapSetIndex<XId, XId> p_o = new SerializableMapSetIndex<XId, XId>(new SmallEntrySetFactory());

				Set<IProperty> props = this.itemSet.getPropertiesFor(s, null);
				// Holds byte arrays wrapped in buffers, so contains compares their content.
				Set<ByteBuffer> propTriples = new HashSet<ByteBuffer>();
				for(IProperty prop : props) {
					assert prop.getWritableContent().getContentValue() != null;
					p_value.index(prop.getPropertyKey(), prop.getPropertyValue());
					// a triple has no value but only a property does
					propTriples.add(ByteBuffer.wrap(CUtils.combine(prop.getSourceEntityId(), prop.getPropertyKey())));
				}

				Iterator<ITriple<XId, XId, XId>> tit = this.infModel.getTriples(s, null, null);
				while(tit.hasNext()) {
					ITriple<XId, XId, XId> triple = tit.next();

					// Triples whose subject and predicate match a property's pair are dropped so
					// property values are not shown twice.
					if(propTriples.contains(ByteBuffer.wrap(CUtils.combine(triple.s(), triple.p())))) {
						// skip this triple as we have a property triple with the
						// same s,p (which we assume has only one value)
					} else {
						p_o.index(triple.p(), triple.o());
					}
				}

				b.append("  <tr>\n");
				b.append("    <td>");
				b.append(DwzModel.toLink(s, linkCause));
				b.append("</td>\n");
				for(XId p : this.predicates) {
					b.append("    <td>\n");

					{
						XValue value = p_value.lookup(p);
						// Every cell gets an edit form, even when the subject has no value for this
						// predicate.
						b.append("<form action='" + Router.get().url_item_property(s, p) + "' method='POST'>\n");
						b.append("<input type='text' name='oValue' value='"
								+ (value == null ? "" : HtmlEscapers.htmlEscaper().escape(value.toString()))
								+ "' size='15'>\n");
						b.append("<input type='submit' value='!'>\n");
						b.append("</form>");
					}

					b.append("<br/>\n");

					// Null when the subject has no non-property triple with this predicate.
					IEntrySet<XId> os = p_o.lookup(p);
					if(os != null) {
						appendObjects(dwz, b, os.iterator());
					}

					/* FIXME also add items that have p and o set but s is null */

					/*
					 * FIXME append an "add object"-link, so users can add objects
					 * that do not exist yet
					 */

					b.append("    </td>\n");
				}
				b.append("  </tr>\n");

			}

		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().unlock();
		}
	}

	public Iterator<XId> getPredicates() {
		return this.predicates.iterator();
	}

	/**
	 * Builds a fresh TableRow for each subject lazily, as the template iterates.
	 */
	public Iterator<TableRow> getRows() {
		return Iterators.transform(this.subjects.iterator(), new ITransformer<XId, TableRow>() {

			@Override
			public TableRow transform(XId s) {
				return new TableRow(TableQuery.this.itemSet, TableQuery.this.infModel, TableQuery.this, s);
			}

		});
	}

}
