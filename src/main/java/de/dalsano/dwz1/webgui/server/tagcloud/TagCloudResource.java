package de.dalsano.dwz1.webgui.server.tagcloud;

import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.p13n.shared.Personalisation;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;

/**
 * <h1>Tag Cloud</h1>
 */
public class TagCloudResource {
	
	private static final Logger log = LoggerFactory.getLogger(TagCloudResource.class);
	
	/**
	 * @param ctx
	 *            context
	 * @param res
	 *            response
	 * @param query
	 *            query
	 * @param minFreq
	 *            filter minimal occurrence frequency of tag, optional
	 * @param maxFreq
	 *            filter maximal occurrence frequency of tag, optional
	 * @param tagNumber
	 *            desired number of tags in output
	 * @param showBuiltIns
	 *            whether to include built-in tags
	 * @throws IOException
	 */
	public void tagcloud(IRestlessContext ctx, HttpServletResponse res, String query, String minFreq, String maxFreq,
			String tagNumber, String showBuiltIns) throws IOException {
		
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		
		// The query is passed both as the action here and as the state below.
		TagCloudVelocitySupport velocitySupport = new TagCloudVelocitySupport(this, p13n,
		        ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), Router.get(), query);
		
		velocitySupport.setState(query);
		velocitySupport.setTitle("All Items");
		
		// Each setter ignores an absent parameter, so the defaults in the support object stay: all
		// frequencies and the default tag number.
		velocitySupport.setDesiredTagNumber(tagNumber);
		velocitySupport.setMinFreq(minFreq);
		velocitySupport.setMaxFreq(maxFreq);
		
		// Only a case-insensitive "true" turns built-ins on; null, empty or any other value, such
		// as "yes" or "1", leaves them off.
		boolean showBuiltInsBool = showBuiltIns != null && showBuiltIns.toLowerCase().equals("true");
		velocitySupport.setShowBuiltIns(showBuiltInsBool);
		
		// Rendering happens last, after every filter is set, because the template reads the tag
		// cloud from this support object.
		RenderTool.renderPage(ctx, velocitySupport);
	}
}
