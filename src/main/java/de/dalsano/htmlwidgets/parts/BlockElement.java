/*
 * Base for block-level containers. Each builder method creates a child element, links it to this
 * container, appends it to children and returns it for further chaining. Rendering passes a
 * two-space deeper prefix to the children, so nesting sets the indentation. endBodyEndHtml follows
 * parent links upward to get back to the root.
 */
package de.dalsano.htmlwidgets.parts;

import de.dalsano.htmlwidgets.Page;
import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.elements.Paragraph;
import de.dalsano.htmlwidgets.elements.form.Form;
import de.dalsano.htmlwidgets.elements.form.HiddenInput;
import de.dalsano.htmlwidgets.elements.form.SubmitInput;
import de.dalsano.htmlwidgets.elements.form.TextInput;
import de.dalsano.htmlwidgets.elements.list.DefinitionList;
import de.dalsano.htmlwidgets.elements.list.UnorderedList;
import de.dalsano.htmlwidgets.elements.table.Table;
import de.dalsano.htmlwidgets.page.Body;
import de.dalsano.htmlwidgets.page.Html;

@SuppressWarnings({"rawtypes","unchecked"})
public abstract class BlockElement<T extends BlockElement<T>> extends ElementWithChildren<T> implements ToHtml {
	
	public BlockElement(ToHtml parent, String tag, Attribute...attr) {
		super(parent, tag, attr);
	}

	public Paragraph paragraph(String content) {
		Paragraph p = new Paragraph(this, content);
		children.add(p);
		return p;
	}
	
	public DefinitionList definitionList() {
		DefinitionList dl = new DefinitionList(this);
		// The parent link set here is the one endBodyEndHtml follows upward.
		dl.parent = this;
		children.add(dl);
		return dl;
	}
	
	public UnorderedList unsortedList() {
		UnorderedList ul = new UnorderedList(this);
		ul.parent = this;
		children.add(ul);
		return ul;
	}
	
	public TextInput inputText(String labelText, String name, String contents) {
		TextInput inp = new TextInput(this, labelText, name, contents);
		inp.parent = this;
		children.add(inp);
		return inp;
	}
	
	public Form form(Form.METHOD method, String action) {
		Form form = new Form(this, method, action);
		form.parent = this;
		children.add(form);
		return form;
	}
	
	public SubmitInput inputSubmit(String labelText) {
		SubmitInput inp = new SubmitInput(this,labelText);
		inp.parent = this;
		children.add(inp);
		return inp;
	}
	
	public HiddenInput inputHidden(String name, String value) {
		HiddenInput inp =  new HiddenInput(this,name,value);
		inp.parent = this;
		children.add(inp);
		return inp;
	}
	
	// The Table constructor takes no parent, so the assignment below is its only link back to this
	// container.
	public Table<ToHtml> table() {
		Table<ToHtml> table = new Table<ToHtml>();
		table.parent = this;
		children.add(table);
		return table;
	}
	
	// Accepts any ToHtml, such as an HtmlNode with raw markup. It returns this typed as
	// BlockElement<T> rather than T, so subclass-specific chaining ends here.
	public BlockElement<T> html(ToHtml html) {
		children.add(html);
		return this;
	}
	
	// Walks parent links upward until the element directly under a Body, then returns that Body's
	// parent as the Html. Returns null when a null parent is reached first, e.g. on the Html
	// itself; called on a Body directly, it hands back that Body's own parent as well.
	public Html endBodyEndHtml() {
		if(this instanceof Body)
			return (Html) parent;
		if(parent==null)
			return null;
		else {
			assert parent!=null;
			if(parent instanceof Body) {
				Body body = ((Body)parent);
				return (Html) body.parent;
			} else {
				// Every ancestor between here and the Body must be a BlockElement; any other
				// parent type throws ClassCastException.
				return ((BlockElement)parent).endBodyEndHtml();
			}
		}
	}
	
	@Override
	public String toHtml(String prefix) {
		// Children are indented two spaces more than this element. Attributes come out in name
		// order because the map is a TreeMap.
		return Page.renderToHtml(prefix, first, Page.RenderMode.Block, tag, Page.toHtml(  "  " + prefix, children), attributes.values().toArray(new Attribute[attributes.size()]));
	}
	
}
