/*
 * Tallies the nodes, links and captions of a graph together with their label character counts. q()
 * adds all six figures into one size measure.
 */
package de.dalsano.dwzmodel.graph2.calc;

public class GraphEntropy {

	public int captionCount = 0;
	public int captionLabelChars = 0;
	public int linkCount = 0;
	public int linkLabelChars = 0;
	public int nodeCount = 0;
	public int nodeLabelChars = 0;

	public double q() {
		return nodeCount + nodeLabelChars + linkCount + linkLabelChars + captionCount + captionLabelChars;
	}

}
