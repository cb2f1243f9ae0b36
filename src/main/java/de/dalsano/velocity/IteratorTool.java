package de.dalsano.velocity;

/**
 * Put into every template context as $it. No code calls a member of it and no template of the
 * project is left to show which ones templates used, so it has none yet.
 */
public class IteratorTool {
}
