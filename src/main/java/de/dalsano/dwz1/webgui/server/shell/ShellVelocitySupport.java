/*
 * Runs a submitted BeanShell script at most once and keeps its value, standard output and error
 * text for the page template. getResult, getOutStream and getErrStream each call execute first, so
 * evaluation happens on the first of them and later calls reuse the stored fields. Before the
 * script runs, the interpreter imports the itemset, mybase, wiki and Xydra types and binds MM,
 * DWZ, mybase, router and input as script variables.
 */
package de.dalsano.dwz1.webgui.server.shell;

import bsh.EvalError;
import bsh.Interpreter;

import com.valtevex.common.server.util.ExceptionUtils;

import de.dalsano.dwz1.DWZ;
import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.p13n.shared.Personalisation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.sharedutils.ReflectionUtils;

public class ShellVelocitySupport extends DwzBaseVelocitySupport {

	private static final Logger log = LoggerFactory.getLogger(ShellVelocitySupport.class);

	/**
	 * Set once evaluation was attempted or the script was blank; it stays false for a null script,
	 * so every getter re-checks and the defaults of empty strings and a null result remain.
	 */
	private boolean executed = false;

	private final String input;

	private Object resultObject;

	private final String script;

	private final ShellResource shellResource;

	private String strErr = "";

	private String strOut = "";

	public ShellVelocitySupport(final ShellResource shellResource, final Personalisation p13n, final String[] messagePackages,
	        final String requestId, final Router router, final boolean interpretMarkdown, final String input, final String script) {
		super(p13n, messagePackages, requestId, "shell", "index", false);
		this.shellResource = shellResource;
		this.input = input;
		this.script = script;

	}

	private void execute() {
		if(this.executed) {
			return;
		}
		if(this.script == null) {
			return;
		}
		// A blank script counts as executed without creating an interpreter, so its result stays
		// null and both streams stay empty.
		if(this.script.trim().length() == 0) {
			this.executed = true;
			return;
		}

		final Interpreter in = new Interpreter();
		try {
			final ByteArrayOutputStream baosErr = new ByteArrayOutputStream();
			// Both streams autoflush and use UTF-8, matching the toString("UTF-8") calls that
			// later read the buffers back.
			final PrintStream psErr = new PrintStream(baosErr, true, "UTF-8"); // SUPPRESS CHECKSTYLE
			final ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
			final PrintStream psOut = new PrintStream(baosOut, true, "UTF-8"); // SUPPRESS CHECKSTYLE
			in.setErr(psErr);
			in.setOut(psOut);
			in.setShowResults(true);
			try {
				in.eval("import " + XX.class.getCanonicalName());
				in.eval("import " + XId.class.getCanonicalName());
				in.eval("import " + IEntity.class.getCanonicalName());
				in.eval("import " + IItem.class.getCanonicalName());
				in.eval("import " + IStatement.class.getCanonicalName());
				in.eval("import " + IProperty.class.getCanonicalName());
				in.eval("import " + Items.class.getCanonicalName());
				in.eval("import " + ItemSets.class.getCanonicalName());
				in.eval("import " + MyBases.class.getCanonicalName());
				in.eval("import " + WikiItem.class.getCanonicalName());

				in.set("MM", ModuleManager.get());
				in.set("DWZ", DWZ.get());
				in.set("mybase", ModuleManager.get().getMyBase());
				in.set("router", super.getRouter());
				in.set("input", this.input);
				// The script's last value becomes the result; the buffers are copied into strErr
				// and strOut only after eval returns, so when eval throws, text the script printed
				// before failing is not kept.
				this.resultObject = in.eval(this.script);
				this.strErr = baosErr.toString("UTF-8");
				psErr.close();
				this.strOut = baosOut.toString("UTF-8");
				psOut.close();

			} catch(final EvalError e) {
				log.warn("error", e);
				// On a script error strErr holds only this report: message, line, error text,
				// script trace and each suppressed throwable followed by
				// ReflectionUtils.firstNLines with a limit of 200.
				this.strErr += "\nERROR: " + e.getMessage() + "\n";
				this.strErr += "Line " + e.getErrorLineNumber() + "\n";
				this.strErr += "Text " + e.getErrorText() + "\n";
				this.strErr += "Trace " + e.getScriptStackTrace() + "\n";
				this.strErr += "Causes:\n";
				for(final Throwable t : e.getSuppressed()) {
					this.strErr += t.toString() + "\n  " + ReflectionUtils.firstNLines(t, 200);
				}
				log.warn("EvalError = " + ExceptionUtils.toHtmlStringWithStacktrace(e));
			} catch(final Throwable t) {
				log.warn("Throable = " + ExceptionUtils.toHtmlStringWithStacktrace(t), t);
				// Any other throwable is logged and rethrown, and the finally block still marks
				// the shell as executed, so a later getter returns the values already stored
				// instead of running the script again.
				throw t;
			} finally {
				this.executed = true;
			}
		} catch(final UnsupportedEncodingException e1) {
			throw new RuntimeException(e1);
		}
	}

	public String getErrStream() {
		execute();
		return this.strErr;
	}

	public String getInput() {
		return this.input;
	}

	public String getOutStream() {
		execute();
		return this.strOut;
	}

	public Object getResult() {
		execute();
		return this.resultObject;
	}

	public String getScript() {
		return this.script;
	}

	public ShellResource getSemResource() {
		return this.shellResource;
	}

	public ShellResource getShellResource() {
		return this.shellResource;
	}

	public boolean isExecuted() {
		return this.executed;
	}

}
