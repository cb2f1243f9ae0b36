/*
 * Serves REST endpoints over the shared MyBase store: a JSON context graph for an item, a
 * stylesheet built from items' CSS attributes, a CSV import from a server-side file, a plain-text
 * debug dump, and two template pages for the graph view and for shutdown. Each method that touches
 * MyBase first takes the MyBase component lock from the module manager, the read lock for queries
 * and the write lock for the import, and releases it in a finally block. The page methods fill a
 * DwzBaseVelocitySupport object and let RenderTool render a named template.
 */
package de.dalsano.dwz1.webgui.server.ext;

import com.valtevex.common.server.local.ShutdownServer;

import de.dalsano.cmodel.VocabularyForVocabularies;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.api.VocabularyContextGraph;
import de.dalsano.dwzmodel.graph2.Graphs;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.texthtml.text.EncTool;
import de.dalsano.texthtml.text.TextTool;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletResponse;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.value.XV;
import org.xydra.common.NanoClock;
import org.xydra.csv.impl.memory.CsvTable;
import org.xydra.csv.impl.memory.Row;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.RestlessUtils;

/**
 * A rest service providing access to Denkwerkzeug in undertaking some task.
 */
public class ExtResource {
	
	private static final Logger log = LoggerFactory.getLogger(ExtResource.class);
	
	/**
	 * Returns the graph around one item as JSON. The id arrives URL-encoded and is decoded before
	 * conversion, and the depth and node limits are parsed before the lock is taken, so a
	 * non-numeric value throws without locking.
	 */
	public void d3(IRestlessContext ctx, HttpServletResponse res, String itemIdStr, String maxDepthStr, String maxNodesStr) throws IOException {
		if(log.isTraceEnabled()) {
			log.trace("<< " + RestlessUtils.getFullRequestUri(ctx.getRequest()));
		}
		
		String itemIdStrDec = TextTool.urlDecode(itemIdStr);
		XId itemId = Base.toId(itemIdStrDec);
		int maxDepth = Integer.parseInt(maxDepthStr);
		int maxNodes = Integer.parseInt(maxNodesStr);
		res.setContentType("application/json");
		res.setCharacterEncoding("UTF-8");
		Writer w = res.getWriter();
		ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();
		String jsonString = null;
		try {
			IMyBase myBase = ModuleManager.get().getMyBase();
			/*
			 * if itemName is undetermined/not found with an item, just has an
			 * empty graph
			 */
			// do we have attributes on the item?
			IItem item = myBase.itemSet().getItemById(itemId);
			// Attributes stored on the item override the URL limits. A request with maxDepth 3 for
			// an item whose max-depth attribute is "5" builds the graph with depth 5, while an
			// unknown item keeps the URL values.
			if(item != null) {
				String md = Attributes.getStringAttribute(item, VocabularyContextGraph.ATTRIBUTE_MAX_DEPTH);
				if(md != null) {
					maxDepth = Integer.parseInt(md);
				}
				String mn = Attributes.getStringAttribute(item, VocabularyContextGraph.ATTRIBUTE_MAX_NODES);
				if(mn != null) {
					maxNodes = Integer.parseInt(mn);
				}
			}
			
			// The item is the only start node, and the second set passed in is empty.
			SortedSet<XId> startItemIds = new TreeSet<XId>();
			startItemIds.add(itemId);
			JON jon = Graphs.createGraphAsJSON(myBase, startItemIds, new TreeSet<XId>(), maxDepth,
					maxNodes);
			jsonString = jon.toJson(true);
		} catch(Throwable t) {
			// Any failure, including an unparsable attribute value, leaves jsonString null, so the
			// response becomes an empty body with JSON content type instead of an error.
			log.warn("ohoh", t);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
		}
		if(jsonString != null) {
			w.write(jsonString);
		}
		w.close();
	}
	
	/**
	 * Builds one stylesheet from all properties that carry the CSS style attribute. Each rule body
	 * is a template whose "this" key is bound to the item's id escaped as a CSS class name, so
	 * each item's rules target its own class.
	 */
	public void css(IRestlessContext ctx) throws IOException {
		log.info("Generating CSS for D3 graph"); // e.g. d3Styles.css
		NanoClock clock = new NanoClock();
		clock.start();
		// TODO preprocess this .css with velocity?
		StringBuilder b = new StringBuilder();
		b.append("/* auto-generated CSS */\n");
		
		// All output is collected in a StringBuilder so that the read lock is released before
		// anything is written to the response.
		ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();
		try {
		IMyBase myBase = ModuleManager.get().getMyBase();
		// all items having this attributes have CSS styles to apply
		XId css_attributeId = VocabularyContextGraph.ATTRIBUTE_STYLE_CSS;
		// find all items with attribute css
		Set<IProperty> props = myBase.itemSet().getPropertiesFor(null, css_attributeId);
		clock.stopAndStart("getProps");
		log.info("Processing props");
		
		for(IProperty p : props) {
			assert p.getWritableContent().getContentValue() != null;
			// the "css" attribute is attached to this item:
			XId itemId = p.getSourceEntityId();
			// The vocabulary's dummy item is skipped and contributes no rule.
			if(itemId.equals(VocabularyForVocabularies.DUMMY_ITEM_ID)) {
				continue;
			}
			// get item
			IItem item = myBase.itemSet().getItemById(itemId);
			if(item != null) {
				log.info("Processing prop item " + item.getId());
				// make rule name (= css class name) from item ID
				String cssClass = EncTool.escapeCssIdOrClassname(itemId.toString());
				// get actual CSS
				String ruleBody = p.getContent().getContentAsString();
				if(ruleBody != null) {
					// replace placeholder in CSS template with actual item ID
					Map<String, String> simpleMap = new HashMap<String, String>();
					simpleMap.put("this", cssClass);
					String interpolated = TextTool.interpolate(ruleBody, simpleMap);
					b.append(interpolated);
				}
				// A newline is appended for every item that is found, even when its rule body is
				// null.
				b.append("\n");
			}
		}
		
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
		}
		// The clock stages record lookup time and processing time separately, and the totals are
		// logged after the response is closed.
		clock.stopAndStart("doneWithProps");
		// return CSS
		ctx.getResponse().setContentType("text/css");
		Writer w = ctx.getResponse().getWriter();
		w.write(b.toString());
		w.close();
		// TODO send out modification time - we *can* cache this !!!
		
		log.info("css timing " + clock.getStats());
	}
	
	/**
	 * Import .csv file at given path. Note: the filepath is interpreted on the
	 * server, not on the client.
	 * 
	 * @param ctx
	 * @param absoluteLocalPath
	 *            absolute path to a local .csv file
	 * @param encoding
	 *            character encoding of the file
	 * @throws IOException
	 */
	public void importCsv(IRestlessContext ctx, String absoluteLocalPath, String encoding)
			throws IOException {
		// Each early exit writes a plain-text reason and closes the response: a missing file, a
		// table without a header row, or no "item" column.
		Writer w = ctx.getResponse().getWriter();
		File f = new File(absoluteLocalPath);
		if(!f.exists()) {
			w.write("File " + f.getAbsolutePath() + " not found.");
			w.close();
			return;
		}
		CsvTable table = new CsvTable(true);
		table.readFrom(f, encoding);
		Row header = table.getHeaderRow();
		if(header == null) {
			w.write("Found no header row (no first row = no rows?)");
			w.close();
			return;
		}
		if(!table.getColumnNames().contains("item")) {
			w.write("Found no column 'item'");
			w.close();
			return;
		}
		// One change record, created with the current time, is shared by every item, attribute and
		// relation made during this import.
		IChangeData changeData = ChangeDatas
				.createWithCreationDate_Now("ImportFromCsv", ExtResource.class
						.getSimpleName());
		// do all the import
		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();
		// The write lock is held across all rows, and the report lines are written while it is
		// held.
		try {
			IMyBase myBase = ModuleManager.get().getMyBase();
			Iterator<Row> rowIt = table.getDataRows();
			while(rowIt.hasNext()) {
				Row data = rowIt.next();
				String itemName = data.getValue("item");
				// Rows name their item in the "item" column; names are looked up or created, so a
				// name repeated in several rows adds to the same item.
				IItem item = MyBases.getOrCreateNameItem(myBase, itemName, changeData);
				w.write("\nItem '" + item.getDisplayString() + "': ");
				// The other columns are visited in sorted name order, and each column name itself
				// becomes a named item that serves as the attribute or relation type.
				Iterator<String> colIt = table.getColumnNamesSorted().iterator();
				while(colIt.hasNext()) {
					String relOrPropName = colIt.next();
					if(relOrPropName.equals("item")) {
						// skip
						continue;
					}
					IItem relOrProp = MyBases.getOrCreateNameItem(myBase, relOrPropName, changeData);
					String value = data.getValue(relOrPropName);
					// create property (with XV value) if column name starts with
					// 'prop'
					// else create item and relation with target name
					if(!value.equals("null")) {
						// Cells holding the text "null" are skipped. With columns item, propColor
						// and likes, the row apple, red, pear sets attribute propColor to "red" on
						// apple and relates apple by likes to a new or existing item pear.
						if(relOrPropName.startsWith("prop")) {
							item.setAttribute(relOrProp.getId(), XV.toValue(value));
						} else {
							IItem target = MyBases.getOrCreateNameItem(myBase, value, changeData);
							ItemSets.addRelated(myBase.itemSet(), item.getId(), relOrProp.getId(),
									target.getId(), changeData);
						}
						w.write(" '" + relOrProp.getDisplayString() + "' = '" + value + "';");
					}
				}
			}
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
		w.write("\nDone.");
		w.close();
	}
	
	/**
	 * Prints every charset the JVM offers and then the default one; charset names like these are
	 * what importCsv takes as its encoding.
	 */
	public static void main(String[] args) {
		for(Charset charset : Charset.availableCharsets().values()) {
			System.out.println(charset);
		}
		System.out.println(Charset.defaultCharset().toString());
	}
	
	/**
	 * @param ctx
	 * @param itemIdStr
	 *            the XId of the item to show
	 * @throws IOException
	 */
	public void graph(IRestlessContext ctx, String itemIdStr, String maxDepthStr,
			String maxNodesStr) throws IOException {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		GraphVelocitySupport velocitySupport = new GraphVelocitySupport(p13n,
				ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), "graph",
				itemIdStr);
		velocitySupport.setTitle("Context Graph");
		// The optional canvas request parameter is handed to the support object as given, and is
		// null when it is absent.
		velocitySupport.setCanvas(ctx.getRequest().getParameter("canvas"));
		RenderTool.renderPageWithTemplate(ctx, velocitySupport, "de.dalsano.dwz1.templates.graph");
	}
	
	public void raw(IRestlessContext ctx, String itemId) throws IOException {
		// The debug text is written to the response inside the read lock, so the lock is released
		// only after the response is closed.
		ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();
		try {
			IMyBase myBase = ModuleManager.get().getMyBase();
			StringBuilder b = MyBases.toDebugString(myBase, Base.toId(itemId));
			ctx.getResponse().setContentType("text/plain; charset=UTF-8");
			Writer w = ctx.getResponse().getWriter();
			w.write(b.toString());
			w.close();
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
		}
	}
	
	public void shutdown(IRestlessContext ctx) throws IOException {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		DwzBaseVelocitySupport velocitySupport = new DwzBaseVelocitySupport(p13n,
				ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), "shutdown",
				"shutdown", false);
		velocitySupport.setTitle("DenkWerkZeug");
		RenderTool.renderPageWithTemplate(ctx, velocitySupport,
				"de.dalsano.dwz1.templates.shutdown");
		
		// The page is rendered first so that the browser receives it before the stop signal goes
		// to the local port named by the shutDownServerPort setting. A socket error there is
		// treated as that server having already closed and is only logged.
		try {
			int shutdownPort = Env.get().conf().getInt("shutDownServerPort");
			
			ShutdownServer.sendStopToLocalhost(shutdownPort);
		} catch(SocketException e) {
			log.info("Shutdown Server socket was already closed");
		}
		
	}
	
}
