package com.telratec.fuSoftware.ModelController.Exceptions;

/**
 * Exception to indicate that there is no open port
 */
public class NotConnectedException extends Exception {

}
