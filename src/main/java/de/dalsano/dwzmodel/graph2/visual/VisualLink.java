/*
 * Represents a directed, typed edge between two VisualNode objects of a VisualGraph, identified by
 * source, relation type and target. Ordering sorts by source, then target, then higher relation
 * preference first, then relation type. Equality and hashing use those same three fields and
 * ignore label and link type. The JSON attributes and CSS classes describe the link for display,
 * and the label is computed from the graph unless one is set explicitly.
 */
package de.dalsano.dwzmodel.graph2.visual;

import com.google.common.collect.Sets;

import de.dalsano.json.JON;

import java.util.Set;

import org.xydra.base.XId;

public class VisualLink extends VisualEntity implements Comparable<VisualLink> {

    private final XId relationType;
    private final VisualNode source;
    private final VisualNode target;
    private VisualLinkType type = VisualLinkType.normal;
    /**
     * Optional override; while it is null, getLabel derives the text from the graph and the
     * relation type.
     */
    private String label;

    public VisualLink(VisualGraph visualGraph, VisualNode source, XId relationType, VisualNode target) {
        super(visualGraph);
        // sanity checks
        assert source != null;
        assert target != null;
        assert relationType != null;
        this.source = source;
        this.relationType = relationType;
        this.target = target;
    }

    @Override
    public int compareTo(VisualLink o) {
        int i = getSource().compareTo(o.getSource());
        if(i != 0) {
            return i;
        }
        i = getTarget().compareTo(o.getTarget());
        if(i != 0) {
            return i;
        }
        // preferred relations first
        double a = RelationPreferences.getRelationPreference(getRelationType());
        double b = RelationPreferences.getRelationPreference(o.getRelationType());
        // Subtracting this link's preference from the other's puts the more preferred relation
        // first: a=0.8 and b=0.3 give -0.5, signum -1, so this link sorts earlier.
        double comp = b - a;
        i = (int) Math.signum(comp);
        if(i != 0) {
            return i;
        }
        // last: by relation type
        return relationType.compareTo(o.getRelationType());
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof VisualLink) {
            VisualLink o = (VisualLink)other;
            return getSource().equals(o.getSource()) && getTarget().equals(o.getTarget())
                    && getRelationType().equals(o.getRelationType());
        }
        return false;
    }

    @Override
    public JON getJsonAttributes() {
        JON jsonAttributes = JON.create();
        jsonAttributes.putString("label", getLabel());
        // The ordinal is written, so reordering the VisualLinkType constants changes the exported
        // numbers; type3 exports 3.
        jsonAttributes.putInt("typenumber", type.ordinal());
        jsonAttributes.putString("xid", this.getRelationType().toString());
        return jsonAttributes;
    }

    @Override
    public Set<String> getCssClasses() {
        Set<String> css = Sets.newHashSet(super.getCssClasses());
        if(isFrontier()) {
            css.add("frontier");
        }
        return css;
    }

    private boolean isFrontier() {
        // A link counts as frontier when either endpoint does, and then gets the frontier CSS
        // class.
        return getSource().isFrontier() || getTarget().isFrontier();
    }

    public String getLabel() {
        if(this.label == null) {
            return VisualGraphs.toLabel(getVisualGraph(), getRelationType());
        }
        return label;
    }

    public XId getRelationType() {
        return this.relationType;
    }

    public VisualNode getSource() {
        return this.source;
    }

    public VisualNode getTarget() {
        return this.target;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal links always hash equally.
        return getSource().hashCode() * getRelationType().hashCode() * getTarget().hashCode();
    }

    @Override
    public String toString() {
        return "VisualLink " + getSource().toString() + "--(" + this.relationType + ")-->"
                + getTarget().toString();
    }

    public void setType(VisualLinkType type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
