/*
 * Supplies configuration defaults for resource loading: configureDefaults registers a
 * German-locale personalisation whose whole-hour GMT offset comes from the Europe/Berlin zone at
 * the moment of the call.
 */
package de.dalsano.resourceloader;

import de.dalsano.p13n.shared.MiniLocale;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.time.TimeProvider;

import org.joda.time.DateTimeZone;
import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

public class ConfParamsResourceLoader implements IConfigProvider {
	
	/**
	 * If true, loads P13n resources only from classpath (not file system).
	 */
	@ConfType(boolean.class)
	@ConfDoc("If true, loads P13n resources only from classpath (not file system)")
	public static final String RUN_LOCAL = "resource-runLocal";
	
	/**
	 * Personalisation (timezone,language)
	 */
	@ConfType(Personalisation.class)
	@ConfDoc("Personalisation (timezone,language)")
	public static final String P13N = "resource-p13n";
	
	private static final Personalisation createDefaultP13n() {
		
		DateTimeZone timeZone = DateTimeZone.forID("Europe/Berlin");
		long timeInMillis = TimeProvider.getCurrentTimeInMillis();
		// The offset includes daylight saving at that instant, so it varies by season, e.g.
		// 7200000 ms in summer gives 2 hours and 3600000 ms in winter gives 1.
		long gmtDiffInMillis = timeZone.getOffset(timeInMillis);
		// integer division truncates to full hours
		long gmtDiffInHourRounded = gmtDiffInMillis / 3600000L;
		return new Personalisation(MiniLocale.De_DE, (int) gmtDiffInHourRounded);
		
	}
	
	@Override
	public void configureDefaults(IConfig conf) {
		// The offset is computed when this runs, so it reflects the season at configuration time.
		conf.setDefault(P13N, createDefaultP13n(), true);
	}
}
