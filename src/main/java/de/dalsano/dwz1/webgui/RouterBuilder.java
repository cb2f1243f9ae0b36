/*
 * Collects route declarations in memory and registers them with Restless in one pass. A Section
 * ties routes to one resource class. Each of its GET, POST and POST_AND_GET calls creates a
 * Method, appends it to the builder's list and returns it, so to(), the parameter calls and the
 * next route can be chained. Parameters keep their declaration order, and duplicate keys on one
 * route are rejected. Nothing reaches Restless until done(), which may run only once and turns
 * each POST_AND_GET entry into a POST and a GET registration.
 */
package de.dalsano.dwz1.webgui;

import de.dalsano.texthtml.text.TextTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;

public class RouterBuilder {

    /**
     * Either required, with no value (built by the private constructor), or optional with a
     * default value, which may be null.
     */
    public static class Parameter {
        private boolean isRequired = false;
        String key;
        String value;

        /**
         * The public constructor always makes an optional parameter, with value as its default.
         */
        public Parameter(String key, String value) {
            super();
            this.key = key;
            this.value = value;
        }

        private Parameter(String key) {
            this.key = key;
            this.isRequired = true;
        }

        public static Parameter with(String key, Enum<?> value) {
            // Enum values are stored by name().
            return with(key, value.name());
        }

        public static Parameter with(String key, String value) {
            return new Parameter(key, value);
        }

        public static Parameter withDefaultNull(String key) {
            // The cast picks the String overload; a bare null would match both overloads and not
            // compile.
            return with(key, (String)null);
        }

        public static Parameter withRequired(String key) {
            return new Parameter(key);
        }
    }

    /**
     * Marker stored as httpMethod for routes that done() registers under both verbs; it is not
     * itself sent as a verb.
     */
    private static final String POST_AND_GET = "POST_AND_GET";
    private final Restless restless;
    private final List<Section> sections = new ArrayList<Section>();
    /**
     * Every route from every section, in declaration order; done() registers them in this order.
     */
    private final List<Method> methods = new ArrayList<Method>();

    private boolean isDone = false;

    public RouterBuilder(Restless restless) {
        super();
        this.restless = restless;
    }

    /**
     * One route: its HTTP method or the marker, its decoded path template, the Java method name on
     * the section's class, and its parameters.
     */
    class Method {
        String httpMethod;
        String absoluteUrlPathTemplate;
        String javaMethodName;
        List<Parameter> parameters = new ArrayList<RouterBuilder.Parameter>();
        /**
         * Keys already added to this route, kept only to reject duplicates.
         */
        transient Set<String> parameterNames = new HashSet<String>();
        boolean isAdminOnly = false;
        private final Section section;

        private Method(Section section, String httpMethod) {
            this.section = section;
            this.httpMethod = httpMethod;
        }

        /**
         * Until this is called, the target method name stays null.
         */
        public Method to(String javaMethodName) {
            this.javaMethodName = javaMethodName;
            return this;
        }

        /**
         * @param parameter
         */
        private void add(Parameter parameter) {
            // Rejects a key already on this route; for example, adding the prepared itemId and
            // then withRequired("itemId") throws IllegalStateException.
            if (this.parameterNames.contains(parameter.key))
                throw new IllegalStateException("key '" + parameter.key + "' already defined");
            this.parameterNames.add(parameter.key);
            this.parameters.add(parameter);
        }

        public Method with(String key, Enum<?> value) {
            return with(key, value.name());
        }

        public Method with(String key, String value) {
            Parameter parameter = Parameter.with(key, value);
            add(parameter);
            return this;
        }

        public Method withDefaultNull(String key) {
            Parameter parameter = Parameter.withDefaultNull(key);
            add(parameter);
            return this;
        }

        public Method withRequired(String key) {
            Parameter parameter = Parameter.withRequired(key);
            add(parameter);
            return this;
        }

        /**
         * Starts the next route in the same section so declarations can chain; Method has no
         * POST_AND_GET shortcut.
         */
        public Method GET(String absoluteUrlPathTemplate) {
            return section.GET(absoluteUrlPathTemplate);
        }

        public Method POST(String absoluteUrlPathTemplate) {
            return section.POST(absoluteUrlPathTemplate);
        }

        /**
         * See javadoc for {@link Restless#done()}
         * 
         * @see Restless#done()
         */
        public RouterBuilder done() {
            return this.section.done();
        }

        /**
         * Converts the parameters in declaration order: required ones with a key only, optional
         * ones with key and default value. New objects are built on every call.
         */
        public Collection<? extends RestlessParameter> toRestlessParameters() {
            List<RestlessParameter> restlessParameters = new ArrayList<RestlessParameter>();
            for (Parameter p : this.parameters) {
                RestlessParameter restlessParameter;
                if (p.isRequired) {
                    restlessParameter = new RestlessParameter(p.key);
                } else {
                    restlessParameter = new RestlessParameter(p.key, p.value);
                }
                restlessParameters.add(restlessParameter);
            }
            return restlessParameters;
        }

        /**
         * @param parameters for easier re-use
         */
        public Method withPrepared(Parameter... parameters) {
            // Each element goes through add, so a duplicate key still throws.
            assert parameters != null;
            for (Parameter p : parameters) {
                add(p);
            }
            return this;
        }

    }

    class Section {

        /**
         * Passed unchanged to Restless as the target of each of this section's routes; section()
         * always stores a Class.
         */
        private final Object mappedInstanceOrClass;

        public Section(Object mappedInstanceOrClass) {
            this.mappedInstanceOrClass = mappedInstanceOrClass;
        }

        public Method GET(String absoluteUrlPathTemplate) {
            Method method = new Method(this, "GET");
            // URL-decoded so that placeholders encoded by Router's url_* methods come back as
            // {name} before Restless sees the template.
            method.absoluteUrlPathTemplate = TextTool.urlDecode(absoluteUrlPathTemplate);
            RouterBuilder.this.methods.add(method);
            return method;
        }

        public Method POST(String absoluteUrlPathTemplate) {
            Method method = new Method(this, "POST");
            method.absoluteUrlPathTemplate = TextTool.urlDecode(absoluteUrlPathTemplate);
            RouterBuilder.this.methods.add(method);
            return method;
        }

        /**
         * Adds one method that is registered for both POST and GET
         * 
         * @param absoluteUrlPathTemplate
         * @return the {@link Method}
         */
        public Method POST_AND_GET(String absoluteUrlPathTemplate) {
            // Stored with the marker instead of a verb; done() expands it into two registrations.
            Method method = new Method(this, POST_AND_GET);
            method.absoluteUrlPathTemplate = TextTool.urlDecode(absoluteUrlPathTemplate);
            RouterBuilder.this.methods.add(method);
            return method;
        }

        /**
         * See javadoc for {@link Restless#done()}
         * 
         * @see Restless#done()
         */
        public RouterBuilder done() {
            return RouterBuilder.this.done();
        }

    }

    public Section section(Class<?> mappedClass) {
        Section section = new Section(mappedClass);
        this.sections.add(section);
        return section;
    }

    /**
     * See javadoc for {@link Restless#done()}
     * 
     * @see Restless#done()
     */
    public RouterBuilder done() {
        // A second call throws IllegalStateException, so no route is registered twice.
        if (this.isDone)
            throw new IllegalStateException();
        this.isDone = true;

        for (Method m : this.methods) {
            List<RestlessParameter> restlessParameters = new ArrayList<RestlessParameter>();
            restlessParameters.addAll(m.toRestlessParameters());
            Object mappedInstanceOrClass = m.section.mappedInstanceOrClass;
            // Both registrations share the template, target and parameters, each with its own
            // array copy; POST is registered first.
            if (m.httpMethod.equals(POST_AND_GET)) {
                this.restless.addMethod(m.absoluteUrlPathTemplate, "POST", mappedInstanceOrClass, m.javaMethodName, m.isAdminOnly,
                        restlessParameters.toArray(new RestlessParameter[restlessParameters.size()]));
                this.restless.addMethod(m.absoluteUrlPathTemplate, "GET", mappedInstanceOrClass, m.javaMethodName, m.isAdminOnly,
                        restlessParameters.toArray(new RestlessParameter[restlessParameters.size()]));
            } else {
                this.restless.addMethod(m.absoluteUrlPathTemplate, m.httpMethod, mappedInstanceOrClass, m.javaMethodName, m.isAdminOnly,
                        restlessParameters.toArray(new RestlessParameter[restlessParameters.size()]));
            }
        }
        return this;
    }
}
