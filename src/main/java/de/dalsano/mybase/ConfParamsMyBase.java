/*
 * Registers configuration defaults: the documented dirty-inference flag defaults to true, and the
 * wiki namespace scheme handler key defaults to a DummySchemeHandler instance.
 */
package de.dalsano.mybase;

import de.dalsano.mybase.model.names.WikiNamespaceRegistry;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

public class ConfParamsMyBase implements IConfigProvider {
    
    /**
     * The constant is the config key string; its annotations document the setting and declare that
     * its value is a Boolean.
     */
    @ConfDoc("if this feature is on, inference is no longer triggered automatically")
    @ConfType(Boolean.class)
    public static final String USE_DIRTY_INFERENCE = "useDirtyInference";
    
    @Override
    public void configureDefaults(IConfig conf) {
        
        conf.setDefault(USE_DIRTY_INFERENCE, true, true);
        
        conf.setDefault(WikiNamespaceRegistry.ISchemeHandler.class,
                new WikiNamespaceRegistry.DummySchemeHandler(), true);
    }
    
}
