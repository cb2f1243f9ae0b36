package com.valtevex.common.client.view.forms.impl;

/**
 * Notes on accessible HTML5 form validation.
 */
public interface Documentation {

    /*-
    <input type="text" required="required" pattern="[^0-9]" />
    <div class="form-error" aria-live="polite">no type selected</div>
    
    <span class="form-error" role="alert" aria-live="assertive">Please enter a number between 1 and 10</span>

    // form is submitting
    Set aria-busy="true".

    The form has finished submitting and the current view has changed
    Move focus to the successfully submitted field, and read back its
    contents (provide a success message alongside). Using the current
    example, this would mean moving to the updated name field,
    describing that it has now been set to the new value.
    // form cannot be submitted
    The form has finished submitting and it contains fields with invalid
    values
    Move focus to the erroneous fields in turn, giving an error message
    (and anything else you like) for each one. Place the error message
    either after the field, or after the description. Make use of
    aria-describedby to ensure it gets read out too, and append all
    the IDs of error messages related to your field, naming correction
    first.
    
    The system requires an immediate indication of validation problems

    Move focus to the erroneous field in question. From there output
    the error message for the field. If there’s a correction tied to
    this error, use aria-describedby to ensure you get the correction
    read out too.
    For each invalid form field, make use of aria-invalid="true".
    
    
    -*/

}
