/*
 * Narrows the generic validator to strings by redeclaring computeValidation with a String
 * parameter.
 */
package com.valtevex.common.shared.validation;

public interface IStringValidator extends IValidator<String> {

	ValidationMessage computeValidation(String obj);
}
