package com.valtevex.common.shared.validation;

/**
 * Computes a {@link ValidationMessage} for a given value.
 */
public interface IValidator<T> {
	
	/**
	 * Returns a message whose level tells valid from invalid, never a boolean.
	 */
	ValidationMessage computeValidation(T obj);
	
}
