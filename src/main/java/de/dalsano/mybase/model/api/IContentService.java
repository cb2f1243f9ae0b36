package de.dalsano.mybase.model.api;

import de.dalsano.service.IService;
import de.dalsano.vocabulary.Vocabulary;

/**
 * Super-interface for services that manage a vocabulary.
 *
 *
 */
public interface IContentService extends IService {

	/**
	 * Returns the vocabulary this service manages.
	 */
	Vocabulary getVocabulary();

}
