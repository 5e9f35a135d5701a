/*
 * Unchecked exception with no fields, message or constructors of its own.
 */
package com.telratec.fuSoftware.ModelController.Exceptions;

public class NoPortFoundException extends RuntimeException {
}
