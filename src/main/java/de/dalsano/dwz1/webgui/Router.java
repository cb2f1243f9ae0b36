/*
 * Builds the web GUI's absolute URL paths and, once at startup, maps them to resource methods.
 * restless() stores a shared instance for the given base path and registers an unload hook. It
 * then uses the same url_* methods, fed "{name}" placeholders, to declare each route's template,
 * target Java method and parameters through RouterBuilder, and hands them all to Restless with
 * done(). Afterwards get() returns that instance, so other code can build links that match the
 * registered templates. Every path starts from root(), which adds a segment and a trailing slash
 * to the base path; item ids and names pass through TextTool.urlEncode.
 */
package de.dalsano.dwz1.webgui;

import com.valtevex.common.server.util.DebugMode;
import com.valtevex.common.server.util.UrlUtils;

import de.dalsano.dwz1.webgui.RouterBuilder.Parameter;
import de.dalsano.dwz1.webgui.server.about.AboutResource;
import de.dalsano.dwz1.webgui.server.bootgui.BootGuiResource;
import de.dalsano.dwz1.webgui.server.ext.ExtResource;
import de.dalsano.dwz1.webgui.server.file.FileResource;
import de.dalsano.dwz1.webgui.server.guide.GuideResource;
import de.dalsano.dwz1.webgui.server.item.ItemCommand;
import de.dalsano.dwz1.webgui.server.item.ItemResource;
import de.dalsano.dwz1.webgui.server.items.ItemsResource;
import de.dalsano.dwz1.webgui.server.query.QueryResource;
import de.dalsano.dwz1.webgui.server.shell.ShellResource;
import de.dalsano.dwz1.webgui.server.stats.StatsResource;
import de.dalsano.dwz1.webgui.server.system.SystemResource;
import de.dalsano.dwz1.webgui.server.tagcloud.TagCloudResource;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.texthtml.text.TextTool;

import org.xydra.base.XId;
import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessUnloadHandler;

/**
 * RESTful URL router / URL builder
 */
public class Router {

    /**
     * Shared instance set by restless() or restless_surrogate_for_tests(); it stays null until one
     * of them runs, and a later call replaces it.
     */
    private static Router INSTANCE;

    /**
     * With assertions enabled, a call before restless() fails with the message below; without them
     * it returns null.
     */
    public static Router get() {
        assert INSTANCE != null : "restless() was not called";
        return INSTANCE;
    }

    /**
     * Must run once at startup, before any get(): it fixes the base path for all URLs, declares
     * every route and registers them with Restless. Because it is synchronized on the class, two
     * calls cannot configure at the same time.
     */
    public static synchronized void restless(Restless restless, String path) {
        // When Restless unloads, ModuleManager runs its own onBeforeUnload hook.
        restless.addUnloadHandler(new RestlessUnloadHandler() {

            @Override
            public void onBeforeUnload() {
                ModuleManager.get().onBeforeUnload();
            }

        });

        // Created before any route is declared, because the route templates below come from this
        // instance's url_* methods.
        INSTANCE = new Router(path);

        DebugMode.restless(restless, path);

        // Routes declared on the builder are only collected; they reach Restless in rest.done() at
        // the end.
        RouterBuilder rest = new RouterBuilder(restless);

        RouterBuilder.Section _item = rest.section(ItemResource.class);
        // These Parameter objects are reused by several routes through withPrepared; the builder
        // only reads them, so one object can back many routes, but each key may appear only once
        // per route.
        RouterBuilder.Parameter idOrName = Parameter.withRequired("idOrName");
        RouterBuilder.Parameter output = Parameter.with("output",
                RestOutput.html.name());
        RouterBuilder.Parameter create = Parameter.with("create", "false");
        RouterBuilder.Parameter start = Parameter.with("start", "0");
        RouterBuilder.Parameter end = Parameter.with("end", "-1");
        RouterBuilder.Parameter version = Parameter.with("version", "-1");
        // With base path "/app" the template is "/app/item/{idOrName}/" once the builder has
        // URL-decoded whatever encoding url_item applied to the placeholder; the command is fixed
        // to view.
        _item.GET(INSTANCE.url_item("{idOrName}")).to("renderItem")
                .withPrepared(idOrName)
                .with("command", ItemCommand.view.toString())
                .withPrepared(output, create, start, end);
        // url_item with a command adds no trailing slash, so this template is
        // "/app/item/{idOrName}/{command}" and the command comes from the path; for example
        // url_entity_delete("42") yields "/app/item/42/delete".
        _item.GET(INSTANCE.url_item("{idOrName}", "{command}")).to("renderItem")
                .withPrepared(idOrName).withRequired("command")
                .withPrepared(output, create, start, end);

        // POST to "/app/item/{name}/edit"; name and text default to null, and start, end and
        // version to "0", "-1" and "-1".
        _item.POST(INSTANCE.url_item_edit("{name}")).to("editPage_POST")
                .withDefaultNull("name").withDefaultNull("text")
                .withPrepared(start, end, version);
        RouterBuilder.Parameter itemId = Parameter.withRequired("itemId");
        // POST_AND_GET registers the same target under both verbs when done() runs.
        _item.POST_AND_GET(INSTANCE.url_item_content("{itemId}"))
                .to("setStringContent_POST").withPrepared(itemId)
                .withRequired("contentString");

        RouterBuilder.Parameter attributeId = Parameter
                .withRequired("attributeId");
        RouterBuilder.Parameter attValue = Parameter
                .withDefaultNull("attValue");
        _item.POST_AND_GET(
                INSTANCE.url_item_attribute("{itemId}", "{attributeId}"))
                .to("attributeSetValueById_POST")
                .withPrepared(itemId, attributeId, attValue);
        // The plural attributes path has no attributeId placeholder, yet the prepared attributeId
        // is required, so the request has to supply it as a parameter.
        _item.POST(INSTANCE.url_item_attributes("{itemId}"))
                .to("attributeSetValueById_POST")
                .withPrepared(itemId, attributeId, attValue);

        _item.POST_AND_GET(
                INSTANCE.url_item_property("{itemId}", "{propertyId}"))
                .to("propertySetValueById_POST").withPrepared(itemId)
                .withRequired("propertyId").withDefaultNull("oValue");
        // The property can be named by pId or by pName; both default to null, as does the value.
        _item.POST(INSTANCE.url_item_properties("{item}"))
                .to("propertySetValueByNameOrId_POST").withRequired("item")
                .withDefaultNull("pId").withDefaultNull("pName")
                .withDefaultNull("oValue");

        RouterBuilder.Parameter relationId = Parameter
                .withRequired("relationId");
        RouterBuilder.Parameter targetId = Parameter.withRequired("targetId");
        RouterBuilder.Parameter pName = Parameter.withDefaultNull("pName");
        RouterBuilder.Parameter oName = Parameter.withDefaultNull("oName");
        // A GET route that removes a relation target, with the template
        // "/app/item/{itemId}/relation/{relationId}/{targetId}/".
        _item.GET(
                INSTANCE.url_item_relation_delete("{itemId}", "{relationId}",
                        "{targetId}")).to("relationRemoveTarget_POST")
                .withPrepared(itemId, relationId, targetId);
        // url_item_relation and url_item_relations share the singular relation segment; this route
        // has the pId placeholder and requires it, while the next one omits it and lets pId
        // default to null.
        _item.POST(INSTANCE.url_item_relation("{itemId}", "{pId}"))
                .to("relationAddTargetByIdNameOrId_POST").withPrepared(itemId)
                .withRequired("pId").withPrepared(pName).withDefaultNull("oId")
                .withPrepared(oName);
        _item.POST(INSTANCE.url_item_relations("{itemId}"))
                .to("relationAddTargetByIdNameOrId_POST").withPrepared(itemId)
                .withDefaultNull("pId").withPrepared(pName)
                .withDefaultNull("oId").withPrepared(oName);
        // Route under "/app/relation/{relId}/"; subject and object may each be given by id or by
        // name, and all of them are optional.
        _item.POST(INSTANCE.url_relation("{relId}")).to("relationAddSO_POST")
                .withRequired("relId").withDefaultNull("sId")
                .withDefaultNull("sName").withDefaultNull("oId")
                .withDefaultNull("oName");

        RouterBuilder.Section _query = rest.section(QueryResource.class);
        _query.GET(INSTANCE.url_query_items("index")).to("queryItemsIndex")
                .with("output", RestOutput.html);
        // One route per QueryResource.Command value; the path segment is the command's name and
        // the command parameter is fixed to that value.
        for (QueryResource.Command command : QueryResource.Command.values()) {
            _query.GET(INSTANCE.url_query_items(command.name())).to("queryItems")
                    .with("command", command).withDefaultNull("q")
                    .with("output", RestOutput.html).with("filter", "");
        }
        // No trailing slash is added here, so the template is
        // "/app/query/items/autocomplete/prefetch".
        _query.GET(INSTANCE.url_query_items_autocomplete() + "prefetch").to(
                "autocompletePrefetch").withDefaultNull("filter");
        _query.GET(INSTANCE.url_query_spo()).to("querySPOdo").with("s", "*")
                .with("p", "*").with("o", "*").withDefaultNull("sName")
                .withDefaultNull("pName").withDefaultNull("oName");
        // This route requires subjects and defaults predicates to "*"; it is declared before the
        // next one, which uses the same template.
        _query.GET(INSTANCE.url_query_table()).to("queryTableDo")
                .withRequired("subjects").with("predicates", "*");
        // Same template as the route above but with no parameters; done() hands both to Restless
        // in this order.
        _query.GET(INSTANCE.url_query_table()).to("queryTableIndex");
        _query.GET(INSTANCE.url_query_sparql()).to("querySparql")
                .withDefaultNull("sparql");

        RouterBuilder.Section _shell = rest.section(ShellResource.class);
        _shell.GET(INSTANCE.url_shell()).to("index").withDefaultNull("input")
                .withDefaultNull("script");

        RouterBuilder.Section _file = rest.section(FileResource.class);
        // Registered on Restless immediately, unlike the builder routes, which wait for done();
        // its file_upload segment is separate from the file/{command} route.
        restless.addPostMultipart(INSTANCE.url_file_upload(),
                FileResource.class, "upload", false);
        // Template "/app/file/{command}/"; command is also declared with a null default.
        _file.GET(INSTANCE.url_file("{command}")).to("index")
                .withDefaultNull("command").withDefaultNull("filename")
                .withDefaultNull("format").withDefaultNull("_progressToken_");

        RouterBuilder.Section _stats = rest.section(StatsResource.class);
        _stats.GET(INSTANCE.url_stats()).to("index").withDefaultNull("param");

        RouterBuilder.Section _system = rest.section(SystemResource.class);
        _system.GET(INSTANCE.url_system()).to("index")
                .with("command", "index").withDefaultNull("param");

        RouterBuilder.Section _ext = rest.section(ExtResource.class);
        // Template "/app/ext/d3.json/"; the "-1" defaults for maxDepth and maxNodes are strings
        // handed to the resource.
        _ext.GET(INSTANCE.url_ext("d3.json")).to("d3").withPrepared(itemId)
                .with("maxDepth", "-1").with("maxNodes", "-1");
        _ext.GET(INSTANCE.url_graph()).to("graph").withPrepared(itemId)
                .with("maxDepth", "-1").with("maxNodes", "-1");
        _ext.GET(INSTANCE.url_item_raw("{itemId}")).to("raw")
                .withPrepared(itemId);
        _ext.GET(INSTANCE.url_ext("css")).to("css");
        _ext.GET(INSTANCE.url_ext("importCsv")).to("importCsv")
                .withRequired("file").with("encoding", "utf-8");
        // Shutdown is reached at "/app/shutdown/" but served by ExtResource.
        _ext.GET(INSTANCE.root("shutdown")).to("shutdown");

        RouterBuilder.Section _about = rest.section(AboutResource.class);
        _about.GET(INSTANCE.root("about")).to("about");

        RouterBuilder.Section _guide = rest.section(GuideResource.class);
        _guide.GET(INSTANCE.url_guide("{section}")).to("guide")
                .withRequired("section");
        // With a null section the template is "/app/guide/", and the section defaults to start.
        _guide.GET(INSTANCE.url_guide(null)).to("guide").with("section", "start");

        // Declared here, but its routes follow after the tag cloud section; done() registers
        // methods in declaration order, not grouped by section.
        RouterBuilder.Section _items = rest.section(ItemsResource.class);

        RouterBuilder.Section _tagcloud = rest.section(TagCloudResource.class);
        // Template "/app/items/tagcloud/"; maxFreq defaults to "2147483647", the string form of
        // Integer.MAX_VALUE.
        _tagcloud.GET(INSTANCE.url_items_tagcloud()).to("tagcloud")
                .with("q", "*").with("minFreq", "0")
                .with("maxFreq", Integer.MAX_VALUE + "")
                .with("tags", "100").with("showBuiltIns", "true");

        // Template "/app/items/{command}/"; the tag cloud path above has the same shape and was
        // declared earlier.
        _items.POST_AND_GET(INSTANCE.url_items("{command}")).to("items_command")
                .withDefaultNull("command").withDefaultNull("name");
        // The bare "/app/items/" path takes content and create; url_items_create builds links with
        // create set to "true".
        _items.POST_AND_GET(INSTANCE.url_items()).to("items_POST")
                .withDefaultNull("content").withDefaultNull("create");

        RouterBuilder.Section _boot = rest.section(BootGuiResource.class);
        _boot.GET(INSTANCE.root("boot")).to("boot")
                .withDefaultNull("targetUrl");
        // The site root "/app/" shows the guide's start section, the same as "/app/guide/".
        _guide.GET(INSTANCE.root(null)).to("guide").with("section", "start");

        // Hands every collected route to Restless; a second call on this builder would throw
        // IllegalStateException.
        rest.done();

        restless.log("CONFIG DONE");
    }

    /**
     * Sets only the base path so the url_* methods work in tests; it registers no routes and no
     * unload handler.
     */
    public static void restless_surrogate_for_tests(String path) {
        INSTANCE = new Router(path);

    }

    private static final Logger log = LoggerFactory.getLogger(Router.class);
    private final String path;

    public Router(String path) {
        this.path = path;
    }

    /**
     * @param relativePathWithoutSlashes examples is "entity" or
     *            "query/sparql" or null
     * @return an ending-in-slash absolute path for the given sub-path
     */
    private String root(String relativePathWithoutSlashes) {
        // With path "/app", root("query/sparql") gives "/app/query/sparql/" and root(null) gives
        // "/app/"; path is used as given, so a trailing slash on it would produce a double slash.
        return path + "/"
                + (relativePathWithoutSlashes == null ? "" : relativePathWithoutSlashes + "/");
    }

    /**
     * @param idString
     * @return url for /item command=delete
     */
    public String url_entity_delete(String idString) {
        // Gives "/app/item/42/delete" with no trailing slash, because url_item(id, command) adds
        // none.
        return url_item(idString, "delete");
    }

    public String url_entity_delete(XId id) {
        return url_entity_delete(id.toString());
    }

    /**
     * @param path e.g. "d3.json" or "graph" or "graph/wiki"
     * @return from Router.root
     */
    public String url_ext(String path) {
        // The argument is appended without encoding, so "graph/wiki" keeps its slash:
        // "/app/ext/graph/wiki/".
        return root("ext") + path + "/";
    }

    /**
     * @param command e.g. "edit" or "upload"
     * @return from Router.root
     */
    public String url_file(String command) {
        // The command is appended unencoded; the assert only fires when assertions are enabled.
        assert command != null;
        return root("file") + command + "/";
    }

    /**
     * @param command e.g. "edit" or "upload"
     * @param filename is put as query parameter
     * @return command + query-parameters
     */
    public String url_file(String command, String filename) {
        assert command != null;
        // The filename goes into the query string built by UrlUtils, not into the path.
        return url_file(command) + UrlUtils.toQueryString(Pair.create("filename", filename));
    }

    public String url_file_upload() {
        return root("file_upload");
    }

    public String url_graph() {
        return root("graph");
    }

    /**
     * @param canvas can be null
     * @return url
     */
    public String url_graph_large(String entityIdStrOrName, String canvas, String maxDepth,
            String maxNodes) {
        // Points at the graph route with all four values as query parameters; itemId takes either
        // an id or a name.
        return root("graph")
                + UrlUtils.toQueryString(Pair.create("itemId", entityIdStrOrName),
                        Pair.create("canvas", canvas), Pair.create("maxDepth", maxDepth),
                        Pair.create("maxNodes", maxNodes));
    }

    public String url_guide(String section) {
        // The section is appended unencoded; null gives "/app/guide/", the path whose route
        // defaults the section to start.
        return root("guide") + (section == null ? "" : section + "/");
    }

    /**
     * @param itemIdStr item id or name
     * @return URL with path /item/<itemIdStr>/ but without query parameters
     */
    public String url_item(String itemIdStr) {
        // The id or name passes through TextTool.urlEncode before it becomes the path segment, and
        // the result always ends in a slash.
        return root("item") + TextTool.urlEncode(itemIdStr) + "/";
    }

    /**
     * @param itemId can be item id or name
     * @param command can be null -> view url
     * @return absolute path for the given item and command, or view if command=null
     */
    public String url_item(String itemId, String command) {
        // itemId must not be null; a null command falls back to the one-argument form, which has a
        // trailing slash.
        assert itemId != null;
        if (command == null) {
            return url_item(itemId);
        }
        // Unlike the view URL, nothing follows the command: ("42", "edit") gives
        // "/app/item/42/edit".
        return root("item") + TextTool.urlEncode(itemId) + "/" + TextTool.urlEncode(command);
    }

    public String url_item(XId id) {
        return url_item(id.toString());
    }

    /**
     * @param itemIdString
     * @param attIdString
     * @return url for /item command=attribute
     */
    public String url_item_attribute(String itemIdString, String attIdString) {
        // Builds on the view URL: ("42", "a1") gives "/app/item/42/attribute/a1/", the shape of
        // the attribute route.
        return url_item(itemIdString) + ItemCommand.attribute.toString() + "/" + TextTool.urlEncode(attIdString) + "/";
    }

    public String url_item_attribute(XId itemId, XId attIt) {
        return url_item_attribute(itemId.toString(), attIt.toString());
    }

    public String url_item_attributes(String itemIdString) {
        return url_item(itemIdString) + ItemCommand.attributes.toString() + "/";
    }

    public String url_item_attributes(XId itemId) {
        return url_item_attributes(itemId.toString());
    }

    public String url_item_content(String itemIdString) {
        return url_item(itemIdString) + ItemCommand.content.toString() + "/";
    }

    public String url_item_edit(String idString) {
        // Same as url_item(id, "edit") through the ItemCommand name, so it matches the
        // editPage_POST template.
        return url_item(idString, ItemCommand.edit.toString());
    }

    /**
     * @param id
     * @param start start position
     * @param end end position
     * @return url_item_edit with query parameters
     */
    public String url_item_edit(String id, String start, String end) {
        // start and end are sent as query parameters, matching that route's prepared start and
        // end.
        return url_item_edit(id) + UrlUtils.toQueryString(Pair.create("start", start), Pair.create("end", end));
    }

    public String url_item_edit(XId id) {
        return url_item_edit(id.toString());
    }

    public String url_item_properties(String itemIdString) {
        return url_item(itemIdString) + ItemCommand.properties.toString() + "/";
    }

    public String url_item_properties(XId itemId) {
        return url_item_properties(itemId.toString());
    }

    /**
     * @return url
     */
    public String url_item_property(String itemIdString, String propIdString) {
        // ("42", "p1") gives "/app/item/42/property/p1/".
        return url_item(itemIdString) + ItemCommand.property.toString() + "/" + TextTool.urlEncode(propIdString) + "/";
    }

    public String url_item_property(XId itemId, XId propId) {
        return url_item_property(itemId.toString(), propId.toString());
    }

    public String url_item_raw(String itemId) {
        // Raw view at "/app/item/42/raw", which is served by ExtResource.raw.
        return url_item(itemId, ItemCommand.raw.toString());
    }

    public String url_item_raw(XId id) {
        return url_item_raw(id.toString());
    }

    public String url_item_relation(String itemIdString, String relIdString) {
        return url_item(itemIdString) + ItemCommand.relation.toString() + "/" + TextTool.urlEncode(relIdString) + "/";
    }

    public String url_item_relation(XId itemId, XId relId) {
        return url_item_relation(itemId.toString(), relId.toString());
    }

    public String url_item_relation_delete(String itemIdString, String relIdString, String targetIdString) {
        // Appends the encoded target to the relation URL: ("42", "r", "t") gives
        // "/app/item/42/relation/r/t/".
        return url_item_relation(itemIdString, relIdString) + TextTool.urlEncode(targetIdString) + "/";
    }

    public String url_item_relation_delete(XId itemId, XId relId, XId targetId) {
        return url_item_relation_delete(itemId.toString(), relId.toString(), targetId.toString());
    }

    public String url_item_relations(String itemIdString) {
        // Uses the singular relation command, so this is the relation URL without a relation id.
        return url_item(itemIdString) + ItemCommand.relation.toString() + "/";
    }

    public String url_item_relations(XId itemId) {
        return url_item_relations(itemId.toString());
    }

    public String url_items() {
        return root("items");
    }

    /**
     * @param command
     * @return url
     */
    public String url_items(String command) {
        // The command is URL-encoded and followed by a slash.
        return url_items() + TextTool.urlEncode(command) + "/";
    }

    public String url_items_create(String content) {
        // create is always "true" here; the content goes into the query string.
        return url_items() + UrlUtils.toQueryString(Pair.create("content", content), Pair.create("create", "true"));
    }

    public String url_items_tagcloud() {
        return url_items("tagcloud");
    }

    public String url_items_byName(String name) {
        // Uses the byName command's name, landing on the items_command route with name as a query
        // parameter.
        return url_items(ItemsResource.Command.byName.name()) + UrlUtils.toQueryString(
                Pair.create("name", name));
    }

    /**
     * @param query
     * @return url with query parameters
     */
    public String url_items_tagcloud(String query) {
        // A null query becomes "*", the same default the tag cloud route declares for q.
        return url_items_tagcloud()
                + UrlUtils
                        .toQueryString(Pair.create("q", query == null ? "*" : query));
    }

    /**
     * @param command
     * @return url
     */
    private String url_query(String command) {
        // "sparql" gives "/app/query/sparql/"; the command is encoded.
        return root("query") + TextTool.urlEncode(command) + "/";
    }

    /**
     * @param command
     * @return url
     */
    public String url_query_items(String command) {
        // Nested under the items query segment: "fulltext" gives "/app/query/items/fulltext/".
        return url_query("items") + TextTool.urlEncode(command) + "/";
    }

    public String url_query_items_autocomplete() {
        return url_query_items("autocomplete");
    }

    public String url_query_items_fulltext() {
        return url_query_items("fulltext");
    }

    public String url_query_items_fulltext(String query) {
        return url_query_items_fulltext()
                + UrlUtils.toQueryString(Pair.create("q", query));
    }

    /**
     * @param prefix
     * @return url
     */
    public String url_query_items_subitems(String prefix) {
        assert prefix != null;
        // prefix must not be null; it is sent as the q parameter of the subitems command.
        return url_query_items("subitems") + UrlUtils.toQueryString(Pair.create("q", prefix));
    }

    /**
     * @return url to /query/sparql
     */
    public String url_query_sparql() {
        return url_query("sparql");
    }

    public String url_query_spo() {
        return url_query("spo");
    }

    public String url_query_spo(String sId, String pId, String oId) {
        // Null ids become "*", matching the spo route's defaults, so url_query_spo(null, null,
        // null) sends s, p and o all as "*".
        return url_query_spo()
                + UrlUtils.toQueryString(Pair.create("s", sId == null ? "*" : sId),
                    Pair.create("p", pId == null ? "*" : pId),
                    Pair.create("o", oId == null ? "*" : oId));

    }

    public String url_query_table() {
        return url_query("table");
    }

    public String url_relation(String relIdString) {
        // A top-level relation URL; the id is encoded, so "r1" gives "/app/relation/r1/".
        return root("relation") + TextTool.urlEncode(relIdString) + "/";
    }

    public String url_relation(XId relId) {
        return url_relation(relId.toString());
    }

    public String url_shell() {
        return root("shell");
    }

    public String url_stats() {
        return root("stats");
    }

    public String url_system() {
        return root("system");
    }

}
