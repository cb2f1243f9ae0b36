/*
 * Text area that grows in height to fit its text. The constructor subscribes it to its own
 * activation and deactivation events. While active it keeps an offscreen shadow TextArea styled
 * like itself; key, paste and cut events copy the text into the shadow, measure its scroll height
 * and size this area from it. onLoad computes which extra events to sink, and before that nothing
 * extra is sunk. Deactivation removes the shadow and restores the initial height if the area is
 * empty.
 */
package com.valtevex.common.client.view.forms.impl;

import com.valtevex.common.client.view.forms.activation.ActivationEvent;
import com.valtevex.common.client.view.forms.activation.ActivationHandler;
import com.valtevex.common.client.view.forms.activation.DeactivationEvent;
import com.valtevex.common.client.view.forms.activation.DeactivationHandler;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextArea;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/** A nice text area that grows if text is added that will not fit */
public class AutogrowTextArea extends Html5TextArea implements ActivationHandler, DeactivationHandler {

    private static final Logger log = LoggerFactory.getLogger(AutogrowTextArea.class);

    /**
     * Copies one inline style property when the source has a value. A rejected value is swallowed
     * so that the remaining copies still run.
     */
    private static void matchStyles(final String name, final Style src, final Style dst) {
        final String value = src.getProperty(name);
        if (value != null) {
            try {
                dst.setProperty(name, value);
            } catch(Exception e){
                // ignore invalid property
            }
        }
    }

    /**
     * Inline height captured on activation, which resetHeight restores.
     */
    private String initialHeight;

    /**
     * Non-null only between activation and deactivation; onBrowserEvent uses this as its active
     * flag.
     */
    private TextArea shadow;

    /**
     * Only the key, blur and paste bits that were not already sunk at load. Activation sinks them
     * and deactivation unsinks them, which leaves events the superclass sinks untouched.
     */
    private int additionalEventsToSink;

    public AutogrowTextArea() {
        addActivationHandler(this);
        addDeactivationHandler(this);
    }

    /**
     * Runs after the current event completes, so pasted or cut text is already in the value when
     * it is measured.
     */
    public void adjustHeightDeferred() {
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                adjustHeightNow();
            }

        });
    }

    /**
     * Needs a shadow, so it only works while active. For example, a scroll width of 300 gives the
     * shadow 312px. If the text then measures 80, the shadow is set to 100px, and if the shadow
     * reports 100 the area becomes 118px.
     */
    private void adjustHeightNow() {
        final int w1 = getElement().getScrollWidth();
        final int w2 = w1 + 12;
        shadow.setWidth(w2 + "px");
        // measure initial size
        shadow.setHeight("auto");
        // and fill with new text
        shadow.setText(getValue());
        // adjust height in accordance with width
        final int h1 = shadow.getElement().getScrollHeight();
        final int wiggle = 20;
        final int h2 = h1 + wiggle;
        shadow.setHeight(h2 + "px");
        setHeight(shadow.getElement().getScrollHeight() + 18 + "px");
    }

    @Override
    public void onActivation(final ActivationEvent event) {
        log.trace("activating autogrow");

        // Each activation builds a fresh shadow. H5Activation fires activation only once until the
        // next deactivation, so only one shadow exists at a time.
        final Element element = getElement();

        final Style thisStyle = element.getStyle();
        {
            // scrollbar would lead to curved textarea ... avoid
            shadow = new TextArea();
            RootPanel.get().add(shadow);

            thisStyle.setOverflow(Style.Overflow.HIDDEN);
            thisStyle.setProperty("resize", "none");
            // FIXME resize depends on local stylesheet ...

            initialHeight = thisStyle.getProperty("height");

            final Style shadowStyle = shadow.getElement().getStyle();
            // Absolute positioning far off-screen keeps the shadow invisible and out of the page
            // flow.
            shadowStyle.setPosition(Style.Position.ABSOLUTE);

            // GESTURE TO AVOID FLASH
            shadowStyle.setTop(-9999, Style.Unit.PX);
            shadowStyle.setLeft(-9999, Style.Unit.PX);
            shadowStyle.setProperty("bottom", "auto");
            shadowStyle.setProperty("right", "auto");

            // copy styles
            matchStyles("display", thisStyle, shadowStyle);
            // Only inline styles are read from getStyle(); values that come from stylesheets are
            // not copied.
            matchStyles("fontFamily", thisStyle, shadowStyle);
            matchStyles("fontSize", thisStyle, shadowStyle);
            matchStyles("fontStyle", thisStyle, shadowStyle);
            matchStyles("fontWeight", thisStyle, shadowStyle);
            matchStyles("letterSpacing", thisStyle, shadowStyle);
            matchStyles("lineHeight", thisStyle, shadowStyle);
            matchStyles("overflow", thisStyle, shadowStyle);
            matchStyles("paddingBottom", thisStyle, shadowStyle);
            matchStyles("paddingLeft", thisStyle, shadowStyle);
            matchStyles("paddingRight", thisStyle, shadowStyle);
            matchStyles("paddingTop", thisStyle, shadowStyle);
            matchStyles("resize", thisStyle, shadowStyle);
            matchStyles("textIndent", thisStyle, shadowStyle);
            matchStyles("textTransform", thisStyle, shadowStyle);
            // The copied width is overridden on each measurement by the area's scroll width plus
            // 12.
            matchStyles("width", thisStyle, shadowStyle);
            matchStyles("wordSpacing", thisStyle, shadowStyle);
        }

        // Key and paste events now reach onBrowserEvent only while the area is active.
        sinkEvents(additionalEventsToSink);

        // Cut is handled by a native handler, which triggers a deferred resize.
        registerOnCut(getElement());
    }

    @Override
    public void onDeactivation(final DeactivationEvent event) {
        // Undoes activation; nulling the shadow last stops any further resizing in onBrowserEvent.
        deregisterOnCut(getElement());
        unsinkEvents(additionalEventsToSink);
        shadow.removeFromParent();
        resetHeight();
        shadow = null;
    }

    @Override
    public void onBrowserEvent(final Event event) {
        if (log.isTraceEnabled()) {
            log.trace("Autogrow event " + event.getType());
        }
        // The superclass handling for this event runs before the shadow check.
        super.onBrowserEvent(event);
        if (shadow != null) {
            final int type = event.getTypeInt();
            // Key events are measured at once, while pasted text arrives only after the event, so
            // paste is measured deferred.
            if ((type & (Event.ONKEYPRESS | Event.ONKEYUP)) != 0) {
                adjustHeightNow();
            } else if ((type & Event.ONPASTE) != 0) {
                adjustHeightDeferred();
            }
        }
    }

    @Override
    public void onLoad() {

        super.onLoad();

        final int sunkEvents = super.getSunkEvents();
        final int sinkEvents = 
                // key input, blur and paste events
                Event.ONKEYPRESS | Event.ONKEYUP | Event.ONBLUR | Event.ONPASTE;

        // find out which things, then sink them:

        int reqEvents = 0;

        // Keeps each wanted bit not yet sunk; for example, if KEYPRESS and BLUR are already sunk,
        // the result is KEYUP | PASTE.
        for (int n = 0; n < 32; n++) {
            final int marker = 1 << n;
            if (((sinkEvents & marker) > 0) && ((marker & ~sunkEvents) > 0)) {
                reqEvents |= marker;
            }
        }

        this.additionalEventsToSink = reqEvents;
    }

    /**
     * $entry routes exceptions from the native callback through GWT's handling.
     */
    private native void registerOnCut(Element el)
    /*-{
                var self = this;
                el.oncut = $entry(function() { self.@com.valtevex.common.client.view.forms.impl.AutogrowTextArea::adjustHeightDeferred()(); });
    }-*/;

    private native void deregisterOnCut(Element el)
    /*-{
                el.oncut = undefined
    }-*/;

    /**
     * Shrinks back only when the area is empty, so entered text keeps its grown height.
     */
    public void resetHeight() {
        if (getValue().isEmpty()) {
            getElement().getStyle().setProperty("height", initialHeight);
        }
    }
}
