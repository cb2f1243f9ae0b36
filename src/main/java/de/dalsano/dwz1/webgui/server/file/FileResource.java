/*
 * Serves the file pages of the web GUI: index turns the command string into a Command, runs the
 * matching FileManager operation from ModuleManager, and then renders a page through a
 * FileVelocitySupport, redirects, or leaves the response to the export. Multipart uploads go
 * through the handler that upload returns. That handler imports each streamed part and renders a
 * result page once the request ends. link builds escaped anchor tags for templates.
 */
package de.dalsano.dwz1.webgui.server.file;

import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.api.FileUpload;
import de.dalsano.dwzmodel.state.FileManager;
import de.dalsano.dwzmodel.state.FileMeta;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.texthtml.text.CamelCase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.xydra.annotations.Template;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IMultipartFormDataHandler;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.ProgressManager;
import org.xydra.restless.RestlessUtils;

public class FileResource {

	private static final Logger log = LoggerFactory.getLogger(FileResource.class);

	/**
	 * Each constant carries the template name handed to the page renderer, and upload and builtin
	 * share "import". Lookups by valueOf use the constant names, not these template strings.
	 */
	public enum Command {
		open("open"),
		/** Save the current dwzModel to disk under new name */
		copyTo("copyTo"),
		createNew("createNew"),
		/** Server upload into server file-system */
		upload("import"),
		/** Save the current dwzModel to disk under known name */
		export("export"),
		/** import builtin model */
		builtin("import"),
		versions("versions"),
		close("close");

		private final String template;

		private Command(final String template) {
			this.template = template;
		}

		public String getTemplate() {
			return this.template;
		}
	}

	public FileResource() {
	}

	/**
	 * Each case returns at its end, so commands never fall through into each other.
	 */
	public void index(final IRestlessContext ctx, final HttpServletResponse res,
			final String command, final String filename,
			final String format,
			final String progressToken) throws IOException {

		Personalisation p13n = ModuleManager.get().getPersonalisation();
		// The constructor calls Command.valueOf(command), so an unknown command throws
		// IllegalArgumentException here and a null one throws NullPointerException.
		FileVelocitySupport velocitySupport = new FileVelocitySupport(this, p13n,
				ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), Router.get(), false,
				command, filename);
		velocitySupport.setState("index");

		// The title comes from the raw command string, not from its template name.
		velocitySupport.setTitle("File " + CamelCase.convertTo__Word_Word_Word(command));

		boolean success = false;

		// The same string has already passed valueOf in the constructor above, so this lookup
		// cannot fail.
		Command cmd = Command.valueOf(command);
		switch (cmd) {
		case open:
			if (filename != null) {

				log.info("Opening " + filename);
				// The page is rendered before doOpen runs, and the outcome of the open goes to the
				// progress reporter tied to progressToken rather than to the page.
				RenderTool.renderPage(ctx, velocitySupport);
				IMultipartFormDataHandler.IProgressReporter pr = ProgressManager
						.createDefaultProgressReporter(progressToken);
				try {
					success = ModuleManager.get().getFiles().doOpen(filename, pr);
				} catch (Exception | Error e) {
					ProgressManager.reportException(pr, e);
				}
				return;
			} else {
				RenderTool.renderPage(ctx, velocitySupport);
				return;
			}

		case close:
			ModuleManager.get().getFiles().doClose();
			res.sendRedirect(Router.get().url_guide("close"));
			return;

		case copyTo:
			FileManager.CopyResult copyResult = null;
			// Without a filename only the page is shown, and success is false because copyResult
			// stays null.
			if (filename == null) {
				velocitySupport.setState("index");
			} else {
				velocitySupport.setState("copy");
				long rev;
				try {
					// If the rev parameter cannot be read as a long, the caught
					// IllegalArgumentException makes rev fall back to -30.
					rev = RestlessUtils.getUrlParameterAsLong(ctx.getRequest().getParameter("rev"));
				} catch (IllegalArgumentException e) {
					rev = -30L;
				}
				log.info("Saving as (make a copy) from " + filename);
				IMultipartFormDataHandler.IProgressReporter pr = ProgressManager
						.createDefaultProgressReporter(progressToken);
				// The result also serves as the success flag, so a null result is rendered as not
				// successful.
				copyResult = ModuleManager.get().getFiles().doCopyTo(rev, filename, format, pr);
			}
			velocitySupport.setSuccess(copyResult != null);
			velocitySupport.copyResult = copyResult;
			RenderTool.renderPage(ctx, velocitySupport);
			return;
		case createNew:
			log.info("Create New");
			success = ModuleManager.get().getFiles().doCreateNew();
			velocitySupport.setSuccess(success);
			RenderTool.renderPage(ctx, velocitySupport);
			return;

		case export:
			// Both a target filename and a format are needed; otherwise the page is shown with
			// success still false.
			if (filename == null || format == null) {
				// error => show page
				velocitySupport.setSuccess(success);
				RenderTool.renderPage(ctx, velocitySupport);
				return;
			}
			// No page is rendered on this path; doExportTo receives ctx, and its result is not
			// used afterwards.
			success = ModuleManager.get().getFiles().doExportTo(ctx, filename, format);
			return;

		case versions:
			velocitySupport.setSuccess(success);
			RenderTool.renderPage(ctx, velocitySupport);
			return;

		case upload:
			// This branch only renders the page with success false and performs no import.
			velocitySupport.setSuccess(success);
			RenderTool.renderPage(ctx, velocitySupport);
			return;

		case builtin:
			if (filename != null) {
				IMultipartFormDataHandler.IProgressReporter pr = ProgressManager
						.createDefaultProgressReporter(progressToken);
				success = ModuleManager.get().getFiles().doImportBuiltin(ctx, filename, pr);
				// Only a successful builtin import redirects to the tag cloud; otherwise nothing
				// is written here.
				if (success) {
					ctx.getResponse().sendRedirect(Router.get().url_items_tagcloud(null));
				}
			} else {
				velocitySupport.setSuccess(false);
				RenderTool.renderPage(ctx, velocitySupport);
			}
			return;
		}
	}

	/**
	 * The handler keeps per-request state: contentName from the last string part and success from
	 * the last stream part, both read in onEndOfRequest. A request with no stream part renders
	 * success false.
	 */
	public IMultipartFormDataHandler upload() throws IOException, FileUploadException {
		return new IMultipartFormDataHandler() {

			private boolean success = false;

			private String contentName;

			@Override
			public void onContentPartStream(String fieldName, String contentName,
					Map<String, String> headers, String contentType, InputStream in,
					IProgressReporter progress) throws IOException {
				FileUpload fileUpload = new FileUpload(contentName, headers, contentType, in);
				this.success = ModuleManager.get().getFiles().doImportUpload(fileUpload, progress);
			}

			@Override
			public void onContentPartString(String fieldName, String contentName,
					Map<String, String> headerMap, String contentType, String value,
					IProgressReporter progress) {
				// Only the part name is kept and the string value is ignored, so a later string
				// part overwrites an earlier name.
				this.contentName = contentName;
			}

			@Override
			public void onEndOfRequest(IRestlessContext ctx, IProgressReporter progress)
					throws IOException {
				Personalisation p13n = ModuleManager.get().getPersonalisation();
				FileVelocitySupport velocitySupport = new FileVelocitySupport(FileResource.this, p13n,
						ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), Router.get(), false,
						"upload", this.contentName == null ? "upload" : this.contentName);
				velocitySupport.setState("uploaded");
				velocitySupport.setTitle("File");
				velocitySupport.setSuccess(this.success);
				RenderTool.renderPage(ctx, velocitySupport);
			}

		};
	}

	/**
	 * fileMeta must not be null. For example, the filename a'b gives link text a&#39;b, while the
	 * URL with _progressToken_ appended is escaped as one string for the href attribute.
	 */
	@Template("link(..)")
	public static String link(final String command, final FileMeta fileMeta,
			final String progressToken) {
		StringBuilder b = new StringBuilder();
		b.append("<a href='");
		b.append(htmlEscape(Router.get().url_file(command, fileMeta.getFilename())
				+ "&_progressToken_=" + progressToken));
		b.append("'>");
		b.append(htmlEscape(fileMeta.getFilename()));
		b.append("</a>");
		return b.toString();
	}

	/**
	 * Escapes the five characters that are significant in HTML text and attributes. For example,
	 * a'b&c becomes a&#39;b&amp;c. A null input is returned as null.
	 */
	private static String htmlEscape(final String s) {
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				b.append("&amp;");
				break;
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '"':
				b.append("&quot;");
				break;
			case '\'':
				b.append("&#39;");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}

}
