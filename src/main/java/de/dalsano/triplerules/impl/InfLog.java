package de.dalsano.triplerules.impl;

/**
 * Names the logger of the inference trace (each inferred triple with the rule and binding that
 * gave it); enable its debug level to see it.
 */
public class InfLog {
}
