/*
 * Holds the per-page state that Velocity templates read through getters. Prefix and action are set
 * at construction; state, title and canvas are set afterwards. The getters also expose shared
 * singletons: DWZ, the module manager's MyBase, and Router. RenderTool passes an instance to the
 * Velocity manager's toMap to build the template data.
 */
package de.dalsano.dwz1.webgui;

import com.valtevex.common.server.util.BasePageVelocitySupport;

import de.dalsano.dwz1.DWZ;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.search.SearchEngines;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.velocity.IVelocitySupport;

import org.xydra.restless.utils.HostUtils;

public class DwzBaseVelocitySupport extends BasePageVelocitySupport implements
        IVelocitySupport {

    private String action;
    private String prefix;
    private String state;
    /**
     * Placeholder returned by getTitle until setTitle is called.
     */
    private String title = "overwrite me";
    private String canvas;

    public void setCanvas(String canvas){
    	this.canvas = canvas;
    }
	/**
	 * Yields an empty string instead of null, so a template printing the canvas outputs nothing
	 * when it was never set.
	 */
	public String getCanvas() {
		if (canvas == null){
			return "";
		} else {
			return canvas;
		}
	}

    /**
     * Personalisation, message packages, request id and the markdown flag go to the base class;
     * prefix and action are stored here through their setters.
     */
    public DwzBaseVelocitySupport(Personalisation p13n, String[] messagePackages,
            String requestId, String prefix, String action, boolean interpretMarkdown) {
        super(p13n, messagePackages, requestId, interpretMarkdown);
        setPrefix(prefix);
        setAction(action);
    }

    public String getAction() {
        return this.action;
    }

    public DWZ getDWZ() {
        return DWZ.get();
    }

    public IMyBase getMyBase() {
        return ModuleManager.get().getMyBase();
    }

    public String getPrefix() {
        return this.prefix;
    }

    public SearchEngines.ResultFilter getResultFilterAll() {
        return SearchEngines.ResultFilter.All;
    }

    public Router getRouter() {
        return Router.get();
    }

    public String getState() {
        return this.state;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * True only when the local OS user name equals "devuser".
     */
    public boolean isJustATest() {
        return HostUtils.getLocalUserName().equals("devuser");
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String pageTitle) {
        this.title = pageTitle;
    }

    /**
     * Bootstrap grid classes; left 7 plus right 5 fill the 12-column row.
     */
    public String getColLeft() {
        return "col-md-7";
    }

    public String getColRight() {
        return "col-md-5";
    }
}
