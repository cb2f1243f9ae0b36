package de.dalsano.cmodel.fact;

/**
 * an X-data entity: CFact or CTriple
 */
public interface CEntity {

}
